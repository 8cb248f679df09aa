/*
 * Click handler that opens WifiListActivity only when the app store reports Wi-Fi as enabled. With
 * Wi-Fi off, the click is logged and nothing else happens, and the user sees no message.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.view.View;

import com.garmevel.util.Logger;

/**
 * 打开手机Wi-Fi列表
 */
final class MainManualWifiListener implements View.OnClickListener {

    final MainActivity activity;

    MainManualWifiListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("manualWifi onclick");
        if (activity.networkController.getAppStore().isWifiEnabled()) {
            activity.startActivity(new Intent(activity, WifiListActivity.class));
        }
    }
}
