/*
 * Routes Wi-Fi broadcasts to the list activity. Turning the engine on or off toggles the scan lock
 * and rebuilds the list, and scan or network-ID changes rebuild it too. Supplicant, network and
 * signal changes go through onDetailedStateChanged, which refreshes as well.
 */
package com.garmevel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {

    final WifiListActivity activity;
    
    /**
     * @param wifiListActivity
     */
    WifiStateReceiver(WifiListActivity wifiListActivity) {
        activity = wifiListActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
             // Intermediate states such as enabling, disabling or unknown match neither branch and
             // are ignored.
             int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
             if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                 activity.wifiLock.acquireLock();
                 activity.refreshList();
             } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                 activity.wifiLock.releaseLock();
                 activity.entities.clear();
                 activity.refreshList();
             }
         } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
             activity.refreshList();
         } else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
             activity.refreshList();
         } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
             // The supplicant state is mapped to a DetailedState, so supplicant and network events
             // feed the same handler.
             activity.onDetailedStateChanged(WifiInfo.getDetailedStateOf((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE)));
         } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
             activity.onDetailedStateChanged(((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getDetailedState());
         } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
             // Signal changes carry no state. Passing null keeps the last known state while the
             // connection info and the list are still refreshed.
             activity.onDetailedStateChanged(null);
         }
     }

}
