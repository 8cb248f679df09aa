package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 忘记Wi-Fi，并取消所有已保存的Wi-Fi
 */
final class WifiCancelListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork T;

    WifiCancelListener(final WifiListActivity activity, final ExtendedWifiNetwork entry) {
        this.activity = activity;
        this.T = entry;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.networkManager.forgetNetwork(T.networkId);
        activity.disableAllNetworks();
    }
}
