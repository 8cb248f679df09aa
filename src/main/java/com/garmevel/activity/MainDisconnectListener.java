/*
 * Dialog handler that removes the current Wi-Fi connection. It reads the connection info from the
 * app store, forgets that network id, calls setWifiEnabled(false), then shows the mobile opening
 * bar and hides the change-mobile button.
 */
package com.garmevel.activity;

import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.view.View;

import com.garmevel.wifi.WifiConnector;

/**
 * 清除已保存的Wi-Fi
 */
final class MainDisconnectListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDisconnectListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WifiInfo wifiInfo = activity.networkController.getAppStore().getConnectionInfo();
        // With no connection info nothing happens, and the bar and button visibility also stay as
        // they were.
        if (null != wifiInfo) {
            new WifiConnector(activity).forgetNetwork(wifiInfo.getNetworkId());
            activity.networkController.getAppStore().setWifiEnabled(false);
            activity.mobileOpeningBar.setVisibility(View.VISIBLE);
            activity.changeMobileButton.setVisibility(View.GONE);
        }
    }
}
