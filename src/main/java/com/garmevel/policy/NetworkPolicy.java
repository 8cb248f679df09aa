/*
 * Sorts system network broadcasts and the app's own close and timing broadcasts by intent action
 * and turns each into calls on the BizManager, its app store and the status notification. State
 * shared with the other policies lives in flags on the DandelionApplication; several branches read
 * a flag once, act on it and clear it. Each handle call stores the context and controller into
 * fields first, and the delayed recheck task reads that stored context. PolicyFactory caches one
 * instance, so the scheduler and fields live as long as that cache entry.
 */
package com.garmevel.policy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garmevel.DandelionApplication;
import com.garmevel.biz.BizManager;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.BaseStationEntity;
import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.Logger;
import com.garmevel.util.NotificationHelper;
import com.garmevel.util.ServiceController;
import com.garmevel.wifi.WifiConnector;
import com.garmevel.wifi.WifiUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class NetworkPolicy implements Policy
{
  private BizManager controller;
  /**
   * Package-private so DelayedNetworkCheck can read the context of the most recent broadcast.
   */
  Context context;
  private Runnable recheckTask = new DelayedNetworkCheck(this);
  /**
   * A single background thread used only for the delayed wifi-found recheck.
   */
  private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  public final void handle(Context context, Intent intent, BizManager controller)
  {
    this.context = context;
    this.controller = controller;

    String action = intent.getAction();
    Logger.debug("NetworkPolicy execute action:" + action);

    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)){
      // The branch depends on the "networkInfo" extra for both the connection state and the
      // network type.
      NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
      
      Logger.debug("networkInfo:" + networkInfo);
      boolean isConnected = networkInfo.isConnected();	
      // On any connect, state and records are refreshed and apps are synced from the application's
      // appEntityMap, before the per-type rules below.
      if (isConnected){
        this.controller.getAppStore().updateConnectionState();
        this.controller.getAppStore().updateNetworkRecords();
        this.controller.getAppStore().updateWifiRecords();
        this.controller.getAppStore().syncApps(((DandelionApplication)context.getApplicationContext()).appEntityMap);
        this.controller.getAppStore().syncAfterConnect();
      }

      PreferenceStore prefStore = new PreferenceStore(context);
      // Network mode values compared below are "0", "1" and "2"; other values match none of the
      // mobile rules.
      String modeNetwork = prefStore.getStringOrEmpty(PreferenceKeys.modeNetworkKey);

      // All mobile subtypes (default, DUN, HIPRI, MMS, SUPL) follow the same rules.
      if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
    		  || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) 
    		  || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) 
    		  || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS) 
    		  || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)){
    	if (isConnected){
          // Mode "2" switches mobile data off as soon as it connects, whatever else is set; the
          // return also skips the notification refresh at the end of the branch.
          if ("2".equals(modeNetwork)){
            this.controller.getAppStore().setMobileDataEnabled(false);
            return;
          }
          // One-shot flag: mobile data is switched off on this connect and the flag is cleared so
          // the next connect is not affected.
          if (((DandelionApplication)context.getApplicationContext()).closeMobileOnConnect){
            this.controller.getAppStore().setMobileDataEnabled(false);
            ((DandelionApplication)context.getApplicationContext()).closeMobileOnConnect = false;
            return;
          }
          // Mode "1" keeps mobile data only while at least one app is active; with no active apps
          // it is switched off at once.
          if (this.controller.getAppStore().getActiveApps().size() == 0 && "1".equals(modeNetwork)) {
            this.controller.getAppStore().setMobileDataEnabled(false);
            return;
          }
        }
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
        if (isConnected){
          this.controller.getAppStore().scheduleWifiCheck();
        }
      }else{
    	  Logger.debug("other network type");
        }

      // Reached by every connectivity case that did not return early above.
      NotificationHelper.showStatusNotification(context);
    } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)){
      // A missing extra gives -1, which matches no state and is logged as unknown.
      int wifiState = intent.getIntExtra("wifi_state", -1);
      Logger.debug("onWifiStateChanged wifiState:" + wifiState);
      PreferenceStore prefStore = new PreferenceStore(context);
      String modeWifi = prefStore.getStringOrEmpty(PreferenceKeys.modeWifiKey);

      // The enabling state is deliberately a no-op apart from the notification refresh below.
      if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
      }else{
          if (wifiState == WifiManager.WIFI_STATE_ENABLED){
            WifiConnector wifiConnector = new WifiConnector(context);
            // Order: tell the store first, then re-enable every configured network, then in mode
            // "1" schedule a wifi close with 30.
            this.controller.getAppStore().onWifiEnabled();

            wifiConnector.enableAllNetworks();
            if ("1".equals(modeWifi))
              this.controller.getAppStore().scheduleWifiClose(30);
          }	
          else {
        	if (wifiState == WifiManager.WIFI_STATE_DISABLING){
              ((DandelionApplication)context.getApplicationContext()).wifiFoundCheckPending = true;
              NotificationHelper.cancelNotification(context, GlobalConstants.msgTypeWifiClose);
            }else{
              // A disabled state needs no action; only states outside the four known ones are
              // logged.
              if (wifiState == WifiManager.WIFI_STATE_DISABLED){
                }else{
                 Logger.debug("onWifiStateChanged: unkown wifi state");
                }
            }
          }
      }

      NotificationHelper.showStatusNotification(context);
    } else if ("android.net.wifi.STATE_CHANGE".equals(action)){
      NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
      NetworkInfo.DetailedState state = networkInfo.getDetailedState();
      Logger.debug("NetworkPolicy: onNetworkStateChanged, state:" + state.name());

      WifiInfo wifinfo;
      if (state == NetworkInfo.DetailedState.CONNECTED){
        wifinfo = this.controller.getAppStore().getConnectionInfo();
        Logger.debug("wifiInfo:" + wifinfo);

        // Only a CONNECTED state records the network; DISCONNECTED re-enables networks and other
        // states only refresh the notification.
        WifiConnector wifiConnector = new WifiConnector(context);
        ExtendedWifiNetwork extWifi = new ExtendedWifiNetwork();
        extWifi.bssid = wifinfo.getBSSID();
        extWifi.note = this.controller.getAppStore().getWifiSsid();
        extWifi.lastSeenTime = 0;
        extWifi.priority = -1;
        
        // securityType and ssid are assigned only after this call, so they are set only for the
        // saveWifiLocation call below.
        this.controller.saveWifiRecord(extWifi);

        extWifi.securityType = wifiConnector.getSecurityTypeOf(wifinfo.getNetworkId());

        extWifi.ssid = wifinfo.getSSID();

        BaseStationEntity baseStation = this.controller.getAppStore().getBaseStation();
        this.controller.getAppStore().saveWifiLocation(extWifi, baseStation);

        // A live wifi connection makes any pending wifi-close notice obsolete.
        NotificationHelper.cancelNotification(context, GlobalConstants.msgTypeWifiClose);
      }
      else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
        WifiConnector wifiConnector = new WifiConnector(context);
        wifiConnector.enableAllNetworks();
      }
      
      NotificationHelper.showStatusNotification(context);
    } else if ("android.net.wifi.SCAN_RESULTS".equals(action)){
      // Scan results are ignored while wifi is connected or while the application's
      // ignoreScanResults flag is set.
      if (this.controller.getAppStore().isWifiConnected()){
        return;
      }

      if (((DandelionApplication)context.getApplicationContext()).ignoreScanResults){
        return;
      }

      PreferenceStore prefStore = new PreferenceStore(context);
      String modeWifi = prefStore.getStringOrEmpty(PreferenceKeys.modeWifiKey);
      // In mode "1" each such scan schedules a wifi close with 90, before the result list is even
      // checked.
      if ("1".equals(modeWifi)) {
        this.controller.getAppStore().scheduleWifiClose(90);
      }
   
      List wifiList = this.controller.getAppStore().getScanResults();
      // Every check below stops processing early, so the recheck at the end runs only when all of
      // them pass.
      if ((wifiList == null) || (wifiList.size() == 0)) {
        return;
      }

      List wifiConfiguredList = this.controller.getAppStore().getConfiguredNetworks();
      // Stops if WifiUtils.hasCommonBssid matches a scanned network to a configured one.
      if (WifiUtils.hasCommonBssid(wifiList, wifiConfiguredList)) {
        return;
      }

      // Stops if no scanned network survives WifiUtils.filterByLevel.
      if (WifiUtils.filterByLevel(wifiList).size() == 0) {
        return;
      }

      // Schedules at most one recheck per armed flag: the flag set on wifi disabling is cleared
      // here.
      if (((DandelionApplication)context.getApplicationContext()).wifiFoundCheckPending){
        this.scheduler.schedule(this.recheckTask, 90L, TimeUnit.SECONDS);
        ((DandelionApplication)context.getApplicationContext()).wifiFoundCheckPending = false;
        return;
      }
    } else if ((!"android.net.wifi.supplicant.STATE_CHANGE".equals(action))
      && (!"android.net.wifi.supplicant.CONNECTION_CHANGE".equals(action))
      && (!"android.net.wifi.NETWORK_IDS_CHANGED".equals(action))
      && (!"android.intent.action.AIRPLANE_MODE".equals(action))) {
      // The four supplicant, network-id and airplane-mode actions above are ignored; the remaining
      // branches handle the app's own check broadcasts.
      if (BroadcastActions.wifiCloseCheck.equals(action)){
        PreferenceStore prefStore = new PreferenceStore(context);
        String modeWifi = prefStore.getStringOrEmpty(PreferenceKeys.modeWifiKey);

        // A pending wifi close, set by the screen-close check or timing startup, acts regardless
        // of active apps and is then cleared.
        if (((DandelionApplication)context.getApplicationContext()).wifiClosePending){
          if ("1".equals(modeWifi)) {
            this.controller.updateNetworkState();
          }
          
          ((DandelionApplication)context.getApplicationContext()).wifiClosePending = false;
          return;
        }

        // Without a pending flag, wifi state is updated only when no app is active and the wifi
        // mode is "1".
        if (this.controller.getAppStore().getActiveApps().size() == 0){
          if ("1".equals(modeWifi))
            this.controller.updateNetworkState();
        }
      } else if (BroadcastActions.networkCloseCheck.equals(action)){
        PreferenceStore prefStore = new PreferenceStore(context);
        String modeNetwork = prefStore.getStringOrEmpty(PreferenceKeys.modeNetworkKey);

        // A pending network close disables the network unless the mode is "0" and is then cleared.
        if (((DandelionApplication)context.getApplicationContext()).networkClosePending){
          if (!"0".equals(modeNetwork)){
            this.controller.disableNetwork();
          }
          ((DandelionApplication)context.getApplicationContext()).networkClosePending = false;
          return;
        }

        // Without a pending flag, the network is disabled only when no app is active and the mode
        // is not "0".
        if (this.controller.getAppStore().getActiveApps().size() != 0) {
          return;
        }

        if ("0".equals(modeNetwork)) {
          return;
        }

        this.controller.disableNetwork();
      } else if (BroadcastActions.wifiTimeoutCloseCheck.equals(action)){
        // The timeout close leaves wifi on while it is connected; otherwise it turns wifi off and
        // removes the wifi-close notice.
        if (this.controller.getAppStore().isWifiConnected()){
          return;
        }

        this.controller.getAppStore().setWifiEnabled(false);

        NotificationHelper.cancelNotification(context, GlobalConstants.msgTypeWifiClose);
      }
      else if (BroadcastActions.timingNetworkStartup.equals(action)){
        // Timing startup does nothing while mobile or wifi is already connected.
        if (this.controller.getAppStore().isMobileConnected()){
          return;
        }
        if (this.controller.getAppStore().isWifiConnected()){
          return;
        }
        // Both close flags are set before starting the network so the next close checks act even
        // if apps are active.
        ServiceController.startPackage(context, GlobalConstants.timingNetworkPackage);
        ((DandelionApplication)context.getApplicationContext()).networkClosePending = true;
        ((DandelionApplication)context.getApplicationContext()).wifiClosePending = true;
        this.controller.startNetwork();
      }
      else if (BroadcastActions.networkTimingCloseCheck.equals(action)){
        // Timing close stops the timing package and reapplies the user's network settings.
        ServiceController.stopPackage(context, GlobalConstants.timingNetworkPackage);
        this.controller.applyNetworkSettings();
      }
    }
  }
}
