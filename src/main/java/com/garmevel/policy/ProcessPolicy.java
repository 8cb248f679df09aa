/*
 * Tracks which apps currently need the network and turns app start, finish, allow, refuse and init
 * broadcasts into network start or stop decisions and user prompts. activeApps holds the apps
 * granted the network, keyed by package name; deferredApps holds apps refused with type 1, which
 * are left out of later temporary-network prompts. handle stores the context and controller into
 * fields before dispatching, and the private helpers rely on those fields. PolicyFactory caches
 * the instance, so both maps persist across broadcasts.
 */
package com.garmevel.policy;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.garmevel.DandelionApplication;
import com.garmevel.activity.NeedNetworkNotifyActivity;
import com.garmevel.activity.TempNetworkNotifyActivity;
import com.garmevel.biz.BizManager;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.model.AppEntity;
import com.garmevel.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ProcessPolicy implements Policy
{
  private BizManager controller;
  
  private Context context;
  
  public ConcurrentHashMap activeApps = new ConcurrentHashMap();
  
  public ConcurrentHashMap deferredApps = new ConcurrentHashMap();
  
  /**
   * Reapplies network settings only when removing an app has left no active apps.
   */
  private void stopIfIdle() {
    if (this.activeApps.size() == 0)
      this.controller.applyNetworkSettings(); 
  }
 
  /**
   * Keys come from the controller's app map, but entities are looked up in the application's
   * appEntityMap, so every key must exist there or the openType read fails. activeApps is not
   * cleared first, so earlier entries stay; stateIdle apps are added. After the loop the network
   * starts if any app is active, otherwise settings are reapplied, and appInit is broadcast.
   */
  private void refreshApps(Context context)
  {
    ArrayList randomList = new ArrayList();
    Iterator iterator = this.controller.getAppMap().keySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        if (this.activeApps.size() > 0){
          this.controller.startNetwork();
        } else {
          this.controller.applyNetworkSettings();
        }
        
        Intent broadcast = new Intent(BroadcastActions.appInit);
        context.sendBroadcast(broadcast);
        return;
      }
      
      String appKey = (String)iterator.next();
      AppEntity app = ((DandelionApplication)context.getApplicationContext()).appEntityMap.get(appKey);

      if (app.openType == GlobalConstants.stateIdle){
        addActiveApp(appKey, app);
      }else{
        if (app.openType != GlobalConstants.stateActive){
          continue;
        }

        randomList.add(appKey);
      }
    }	
  }

  private void onAppFinished(Context context, Intent intent){
    // The size before removal is kept so the prompt fires only when this finish emptied a one-app
    // set: with activeApps {A}, A finishing gives size 1 and then 0; if B is active and A
    // finishes, no prompt.
    int size = this.activeApps.size();
    String pkgName = intent.getStringExtra("package_name");

    // Removed from the deferred set even when the package is unknown below.
    this.deferredApps.remove(pkgName);
    AppEntity app = ((DandelionApplication)context.getApplicationContext()).appEntityMap.get(pkgName);

    if (app == null){
      return;
    }
    
    Logger.debug("finish app:" + pkgName + "|" + app.appName + "|" + app.openType);

    if (this.activeApps.get(pkgName) != null) {
      this.activeApps.remove(pkgName);
      stopIfIdle();
    }
    
    if ((this.activeApps.size() == 0) && (size == 1)){
      // Sharable packages minus the deferred ones are offered in TempNetworkNotifyActivity; the
      // cast requires the returned list to be an ArrayList.
      List sharablePkgs = this.controller.getSharablePackages();
      Iterator iterator = this.deferredApps.keySet().iterator();
      
      while (iterator.hasNext()){
        String key = (String)iterator.next();
        sharablePkgs.remove(key);
      }

      if (sharablePkgs.size() > 0){
        Intent notifyIntent = new Intent(context, TempNetworkNotifyActivity.class);
        notifyIntent.putStringArrayListExtra("package_names", (ArrayList)sharablePkgs);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a receiver.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(notifyIntent);
      }
    }
  }

  private void addActiveApp(String key, AppEntity app){
    this.activeApps.put(key, app);
  }

  /**
   * Clears closeMobileOnConnect first so the next mobile connect is not switched off. A forced
   * call always starts the network; with no active apps it starts only if the screen is on and
   * unlocked; otherwise it starts only when neither mobile nor wifi is connected.
   */
  private void restoreNetwork(boolean isForced){
    ((DandelionApplication)this.context.getApplicationContext()).closeMobileOnConnect = false;
    if (isForced) {
      this.controller.startNetwork();
    }else if (activeApps.size() == 0){
      KeyguardManager keyguardManager = (KeyguardManager)this.context.getSystemService(Context.KEYGUARD_SERVICE);

      boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
      if ((((DandelionApplication)this.context.getApplicationContext()).screenOff) || (isLocked)){
        Logger.info("忽略屏幕关闭时打开网络操作！");
      }else{
        this.controller.startNetwork();
      }
    }else{
    	if (!this.controller.getAppStore().isMobileConnected())
            if (!this.controller.getAppStore().isWifiConnected())
              this.controller.startNetwork();	
    }
  }

  public final void handle(Context context, Intent intent, BizManager controller)
  {
    this.controller = controller;
    this.context = context;

    Intent notifyIntent;
    String action = intent.getAction();
    Logger.debug("ProcPolicy action:" + action);

    // Start time for the elapsed-time log at the end of handle.
    long timer = System.currentTimeMillis();
    if (BroadcastActions.procNewApp.equals(action)){
      String pkgName = intent.getStringExtra("package_name");

      AppEntity app = ((DandelionApplication)context.getApplicationContext()).appEntityMap.get(pkgName);  
      // An unknown package is ignored entirely.
      if (app != null){
        // The use count is saved before the app is applied, so the stored count includes this
        // launch.
        app.useCount += 1;
        this.controller.getAppStore().saveApp(app);

        this.controller.getAppStore().applyApp(app);

        Logger.debug("new app:" + pkgName + "|" + app.appName + "|" + app.openType);
        int openType = app.openType;

        if (openType == GlobalConstants.stateIdle) {
          // restoreNetwork runs before the app is added, so the first idle app goes through the
          // screen and lock check.
          restoreNetwork(false);
          addActiveApp(app.packageName, app);
        } else if (openType == GlobalConstants.stateActive){
          // A stateActive app prompts only when no app is active yet; otherwise nothing is done.
          if (this.activeApps.size() == 0){
            notifyIntent = new Intent(context, NeedNetworkNotifyActivity.class);
            notifyIntent.putExtra("package_name", pkgName);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(notifyIntent);
          }
        }else {
          Logger.debug("never use network");
        }
      }
    } else if (BroadcastActions.procFinishApp.equals(action)){
      onAppFinished(context, intent);
    } else if (BroadcastActions.procAllowApp.equals(action)){
      String pkgName = intent.getStringExtra("package_name");
      boolean isDirect = intent.getBooleanExtra("direct", false);
      if (isDirect){
        // A direct allow forces the network on first, even if the app is not added below.
        restoreNetwork(true);

        AppEntity app = ((DandelionApplication)context.getApplicationContext()).appEntityMap.get(pkgName);
        if (app != null){
          addActiveApp(pkgName, app);
        }
        else{
          // Unknown packages get a temporary entity with closeTiming 3600, but are added only if
          // packageTitles has a title for them.
          app = new AppEntity();
          app.packageName = pkgName;
          app.closeTiming = 3600;

          if (GlobalConstants.packageTitles.get(pkgName) != null){
            app.appName = ((String)GlobalConstants.packageTitles.get(pkgName));
            addActiveApp(pkgName, app);
          }
        }
      } else {
        // A non-direct allow only acts for apps in the controller's app map.
        AppEntity app = (AppEntity)this.controller.getAppMap().get(pkgName);
        if (app != null){
          restoreNetwork(false);
          addActiveApp(pkgName, app);
        }
      }
      
      // appInit is broadcast after every allow, even when nothing was added.
      Intent broadcast = new Intent(BroadcastActions.appInit);
      context.sendBroadcast(broadcast);
    } else if (BroadcastActions.procRefuseApp.equals(action)){
      String pkgName = intent.getStringExtra("package_name");
      // The type defaults to 0; only 1 defers the app.
      int refuseMode = intent.getIntExtra("type", 0);

      AppEntity activeApp = (AppEntity)this.activeApps.get(pkgName);
      if (activeApp != null){
        Logger.debug("refuse app:" + pkgName + "|" + activeApp.appName + "|" + activeApp.openType);
        this.activeApps.remove(pkgName);
        stopIfIdle();
      }

      // A refused app is deferred only if it is in the controller's app map.
      if (refuseMode == 1){
        AppEntity app = (AppEntity)this.controller.getAppMap().get(pkgName);
        if (app != null){
          this.deferredApps.put(pkgName, app);
        }
      }
      Intent broadcast = new Intent(BroadcastActions.appInit);
      context.sendBroadcast(broadcast);
    } else if (BroadcastActions.procInitApp.equals(action)){
      refreshApps(context);
    }

    Logger.debug("action:" + action + ", expend:" + (System.currentTimeMillis() - timer));
  }
}
