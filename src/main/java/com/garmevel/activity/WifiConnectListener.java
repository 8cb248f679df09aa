package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 连接Wi-Fi
 */
final class WifiConnectListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork T;

    WifiConnectListener(final WifiListActivity activity, final ExtendedWifiNetwork entry) {
        this.activity = activity;
        this.T = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.networkManager.connectNetwork(T.networkId);
        activity.connectingEntity = T;
        activity.needDisableNetworks = true;
    }
}
