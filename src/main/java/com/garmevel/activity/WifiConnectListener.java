/*
 * Dialog handler that connects to the entry's saved network id, then records the entry as
 * connectingEntity and sets needEnableNetworks. Both password listeners set these two shared
 * activity fields in the same way.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 连接Wi-Fi
 */
final class WifiConnectListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork entry;

    WifiConnectListener(final WifiListActivity activity, final ExtendedWifiNetwork entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.networkManager.connectNetwork(entry.networkId);
        activity.connectingEntity = entry;
        activity.needEnableNetworks = true;
    }
}
