package com.garmevel.activity;

import android.view.View;

/**
 * 设置网络
 */
final class MainSettingsClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainSettingsClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.toggleWifi(activity);
    }
}
