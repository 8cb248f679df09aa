/*
 * Dialog handler that adds or updates a network from the entry's scan result and the typed
 * password. It then either reopens the connect dialog with a retry message or marks the entry as
 * the one being connected.
 */
package com.garmevel.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 连接新的Wi-Fi
 */
final class WifiPasswordListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork entry;

    private final EditText passwordInput;

    WifiPasswordListener(final WifiListActivity activity, final ExtendedWifiNetwork entry, final EditText passwordInput) {
        this.activity = activity;
        this.entry = entry;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int networkId = activity.networkManager.addOrUpdateNetwork(entry.scanResult, passwordInput.getText().toString());

        // A result of -1 reopens the dialog and leaves the entry unchanged. Any other id is
        // written into the entry's networkId, and connectingEntity is that same object, so both
        // see the new id.
        if (networkId == -1) {
            activity.showConnectDialog(entry, "密码可能错误，请重新输入");
        } else {
            activity.connectingEntity = entry;
            activity.connectingEntity.networkId = networkId;
            activity.needEnableNetworks = true;
        }
    }
}
