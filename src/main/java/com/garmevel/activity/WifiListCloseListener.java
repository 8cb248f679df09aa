/*
 * Return-button handler of the Wi-Fi list that finishes the activity, which then unregisters its
 * receiver in onPause.
 */
package com.garmevel.activity;

import android.view.View;

final class WifiListCloseListener implements View.OnClickListener {

     final WifiListActivity activity;

    /**
     * @param wifiListActivity
     */
    WifiListCloseListener(WifiListActivity wifiListActivity) {
        activity = wifiListActivity;
    }

   @Override
    public final void onClick(View v) {
        // 直接关闭
        activity.finish();
    }
}
