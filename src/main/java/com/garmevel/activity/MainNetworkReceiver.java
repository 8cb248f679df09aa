/*
 * Broadcast receiver that hands each intent first to MainActivity.handleNetworkEvent and then to
 * handleWifiEvent, so one registration feeds both handlers in that fixed order.
 */
package com.garmevel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 将广播同时交给网络和状态处理
 */
final class MainNetworkReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainNetworkReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.handleNetworkEvent(activity, intent);
        MainActivity.handleWifiEvent(activity, intent);
    }
}
