/*
 * Reacts to screen on and off, unlock, and the screen-close-check broadcast by setting the screen
 * and close flags on the DandelionApplication and by scheduling or cancelling close alarms through
 * the app store. Turning the screen off with active apps schedules one network close; with none,
 * settings are applied at once. Screen on while locked only clears screenOff; alarms and pending
 * flags are reset on an unlocked screen on or on USER_PRESENT.
 */
package com.garmevel.policy;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.garmevel.DandelionApplication;
import com.garmevel.biz.BizManager;
import com.garmevel.config.BroadcastActions;
import com.garmevel.model.AppEntity;
import com.garmevel.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenPolicy
  implements Policy
{
  private BizManager controller;
  /**
   * Uses the longest closeTiming among active apps: timings 600 and 3600 schedule 3600. If every
   * timing is 0, nothing is scheduled, yet settings are still not applied.
   */
  private void onScreenOff(Context context)
  {
    ((DandelionApplication)context.getApplicationContext()).screenOff = true;
    int timing = 0;

    ConcurrentHashMap activeApps = this.controller.getAppStore().getActiveApps();

    if (activeApps.size() > 0)
    {
      Iterator iterator = activeApps.keySet().iterator();

      while (iterator.hasNext())
      {
        String key = (String)iterator.next();

        AppEntity app = (AppEntity)activeApps.get(key);  
        Logger.debug("entity:" + app.appName + "|" + app.closeTiming);
        if (app.closeTiming > timing){
          timing = app.closeTiming;
        }
      }
      if (timing != 0) {
        this.controller.getAppStore().scheduleNetworkClose(timing);
      }

      return;
    }

    this.controller.applyNetworkSettings();
  }

  public final void handle(Context context, Intent intent, BizManager controller)
  {
    String action;
    this.controller = controller;

    action = intent.getAction();
    Logger.debug("ScreenPolicy execute action:" + action);

    if ("android.intent.action.SCREEN_ON".equals(action)){
      ((DandelionApplication)context.getApplicationContext()).screenOff = false;

      KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

      boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
      // Locked screens keep the close alarms, so a close still happens until the user unlocks.
      if (isLocked){
        return;
      }

      // Cancelling alarms and clearing both pending flags keeps a later close check from acting as
      // if a close were still pending.
      this.controller.getAppStore().cancelCloseAlarms();

      ((DandelionApplication)context.getApplicationContext()).networkClosePending = false;

      ((DandelionApplication)context.getApplicationContext()).wifiClosePending = false;

    } else if ("android.intent.action.SCREEN_OFF".equals(action)){
      onScreenOff(context);
    } else if ("android.intent.action.USER_PRESENT".equals(action)) {
      this.controller.getAppStore().cancelCloseAlarms();

      ((DandelionApplication)context.getApplicationContext()).networkClosePending = false;

      ((DandelionApplication)context.getApplicationContext()).wifiClosePending = false;

      ((DandelionApplication)context.getApplicationContext()).closeMobileOnConnect = false;

      if (this.controller.getAppStore().getActiveApps().size() > 0){
        this.controller.startNetwork();
      }
     
    } else if (BroadcastActions.screenCloseCheck.equals(action)) {
      ((DandelionApplication)context.getApplicationContext()).networkClosePending = true;

      ((DandelionApplication)context.getApplicationContext()).wifiClosePending = true;

      this.controller.applyNetworkSettings();
    }
  }
}
