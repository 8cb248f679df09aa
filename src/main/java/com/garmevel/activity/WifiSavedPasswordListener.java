/*
 * Dialog handler that adds or updates the entry's network with an empty password and marks the
 * entry as connecting. Unlike WifiPasswordListener, it has no branch on the returned id, so
 * whatever addOrUpdateNetwork returns, -1 included, is stored in networkId.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 以空密码连接Wi-Fi
 */
final class WifiSavedPasswordListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork entry;

    WifiSavedPasswordListener(final WifiListActivity activity, final ExtendedWifiNetwork entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int networkId = activity.networkManager.addOrUpdateNetwork(entry.scanResult, "");
        activity.connectingEntity = entry;
        activity.connectingEntity.networkId = networkId;
        activity.needEnableNetworks = true;
    }
}
