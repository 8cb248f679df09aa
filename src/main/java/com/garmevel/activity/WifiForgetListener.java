/*
 * Dialog handler that only forgets the entry's network id through the network manager; unlike
 * WifiCancelListener, it does not call enableAllNetworks afterwards.
 */
package com.garmevel.activity;

import android.content.DialogInterface;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 忘记Wi-Fi
 */
final class WifiForgetListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork entry;

    WifiForgetListener(final WifiListActivity activity, final ExtendedWifiNetwork entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.networkManager.forgetNetwork(entry.networkId);
    }
}
