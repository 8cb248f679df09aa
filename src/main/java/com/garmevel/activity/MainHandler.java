/*
 * Handler that maps message codes to MainActivity refreshes: what 0 refreshes the mobile status,
 * what 1 refreshes the Wi-Fi status, and any other code is ignored.
 */
package com.garmevel.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新网络信号状态
 */
final class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.refreshMobileStatus();
                break;
            case 1:
                activity.refreshWifiStatus();
                break;
        }
    }
}
