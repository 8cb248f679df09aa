/*
 * Broadcast receiver that passes every intent to MainActivity.handleNetworkEvent along with its
 * activity; it does no filtering, so its registration decides which broadcasts arrive.
 */
package com.garmevel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 将广播交给主界面处理
 */
final class MainConnectivityReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainConnectivityReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.handleNetworkEvent(activity, intent);
    }
}
