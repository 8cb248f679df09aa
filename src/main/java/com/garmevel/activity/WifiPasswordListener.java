package com.garmevel.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garmevel.model.ExtendedWifiNetwork;

/**
 * 连接新的Wi-Fi
 */
final class WifiPasswordListener implements DialogInterface.OnClickListener {

    final WifiListActivity activity;

    private final ExtendedWifiNetwork T;

    private final EditText tv;

    WifiPasswordListener(final WifiListActivity activity, final ExtendedWifiNetwork entry, final EditText tv) {
        this.activity = activity;
        this.T = entry;
        this.tv = tv;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int networkId = activity.networkManager.addOrUpdateNetwork(T.scanResult, tv.getText().toString());

        if (networkId == -1) {
            activity.showConnectDialog(T, "密码可能错误，请重新输入");
        } else {
            activity.connectingEntity = T;
            activity.connectingEntity.networkId = networkId;
            activity.needDisableNetworks = true;
        }
    }
}
