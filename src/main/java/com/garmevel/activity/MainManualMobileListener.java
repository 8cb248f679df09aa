/*
 * Click handler that writes a debug line, then opens the network mode dialog through
 * MainActivity.showNetworkModeDialog for the held activity.
 */
package com.garmevel.activity;

import android.view.View;

import com.garmevel.util.Logger;

/**
 * 选择使用模式
 */
final class MainManualMobileListener implements View.OnClickListener {

    final MainActivity activity;

    MainManualMobileListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("manualMobile onclick");
        MainActivity.showNetworkModeDialog(activity);
    }
}
