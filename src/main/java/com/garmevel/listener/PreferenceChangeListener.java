/*
 * Keeps a preference screen and the app's scheduling in step with each preference change: it
 * refreshes list summaries to the chosen entry, enables or disables the matching close-timeout
 * option, and passes scheduling changes to the app store held by a BizManager. The context must be
 * a PreferenceActivity, because every change casts it to one before any key is checked. Changes to
 * the auto-startup, update-check and wifi-found-notification keys only reach the debug log.
 */
package com.garmevel.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.garmevel.biz.BizManager;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.util.Logger;
import com.garmevel.util.NotificationHelper;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{

  /**
   * Built once in the constructor from the same context, so every change goes through the same
   * BizManager.
   */
  private BizManager controller;

  private Context context;

  public PreferenceChangeListener(Context context)
  {
    this.context = context;
    this.controller = new BizManager(context);
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // The value comes from the full preference map, so a removed key logs as null.
    Logger.debug("preference change:" + key + "=" + sharedPreferences.getAll().get(key));
    PreferenceActivity activity = (PreferenceActivity)this.context;

    ListPreference pref;

    if (PreferenceKeys.showBarIconKey.equals(key))
    {
      // A missing value counts as true, so the status notification is shown unless the option is
      // explicitly off.
      if (sharedPreferences.getBoolean(key, true)) {
    	  NotificationHelper.showStatusNotification(this.context);
      }else{
    	  NotificationHelper.cancelNotification(this.context, GlobalConstants.msgTypeNetworkOpen);
      }
    }
    else if ((!PreferenceKeys.autoStartupKey.equals(key)) && (!PreferenceKeys.autoUpdateCheckKey.equals(key)))
    {
      if (PreferenceKeys.modeNetworkKey.equals(key)) {
    	  pref = (ListPreference)activity.findPreference(key);
    	  // Shows the human-readable entry label instead of the stored value.
    	  pref.setSummary(pref.getEntry());
        
    	  // Only the value "1" enables the network close timeout and applies close mode; any other
    	  // value, such as "0" or "2", disables the timeout option and applies nothing.
    	  if (!"1".equals(pref.getValue())){
    		  activity.findPreference(PreferenceKeys.networkCloseTimeoutKey).setEnabled(false);
          }else{
        	  activity.findPreference(PreferenceKeys.networkCloseTimeoutKey).setEnabled(true);
            // Applied only after the timeout option is enabled, so the mode runs with a timeout
            // the user can edit.
            this.controller.getAppStore().applyNetworkCloseMode();
          }
      } else if (PreferenceKeys.modeWifiKey.equals(key)) {
    	  pref = (ListPreference)activity.findPreference(key);
    	  pref.setSummary(pref.getEntry());
    		  
    	  // Same rule as the network mode: only "1" turns on the wifi timeout option.
    	  if (!"1".equals(pref.getValue())){
    		  activity.findPreference(PreferenceKeys.wifiCloseTimeoutKey).setEnabled(false);
    	  }else{
    		  activity.findPreference(PreferenceKeys.wifiCloseTimeoutKey).setEnabled(true);
    		  this.controller.getAppStore().applyWifiCloseMode();
    		  // Wifi mode also starts a wifi check after applying close mode.
    		  this.controller.getAppStore().scheduleWifiCheck();
    	  }
      }
      else if (!PreferenceKeys.notifyWifiFoundKey.equals(key)){
          if (PreferenceKeys.wifiCloseTimeoutKey.equals(key)) {
        	pref = (ListPreference)activity.findPreference(key);
            pref.setSummary(pref.getEntry());
          }else{
              if (PreferenceKeys.networkCloseTimeoutKey.equals(key)) {
            	pref = (ListPreference)activity.findPreference(key);
                pref.setSummary(pref.getEntry());
              } else if ("pref_timing_network_start".equals(key)) {
            	pref = (ListPreference)activity.findPreference(key);
                // These timing preferences may not exist on the current screen, so a missing one
                // only skips the summary update.
                if (pref != null) {
                  pref.setSummary(pref.getEntry());
                }
                // Both ends are always read, so a change to either one reschedules with the full
                // pair; with start set to "7" and no end saved, the call gets ("7", "21").
                String startTime = sharedPreferences.getString("pref_timing_network_start", "9");
                String endTime = sharedPreferences.getString("pref_timing_network_end", "21");
                this.controller.getAppStore().scheduleTimingNetwork(startTime, endTime);
              } else if ("pref_timing_network_end".equals(key)) {
            	pref = (ListPreference)activity.findPreference(key);
                if (pref != null) {
                  pref.setSummary(pref.getEntry());
                }
                String startTime = sharedPreferences.getString("pref_timing_network_start", "9");
                String endTime = sharedPreferences.getString("pref_timing_network_end", "21");
                this.controller.getAppStore().scheduleTimingNetwork(startTime, endTime);
              }
              else if ("pref_use_timing_network".equals(key))
              {
                // Turning timing on schedules it with the saved start and end, or "9" and "21" if
                // unset; turning it off cancels it.
                if (sharedPreferences.getBoolean(key, false)){
                  String startTime = sharedPreferences.getString("pref_timing_network_start", "9");
                  String endTime = sharedPreferences.getString("pref_timing_network_end", "21");
                  this.controller.getAppStore().scheduleTimingNetwork(startTime, endTime);
                }
                else {	
                  this.controller.getAppStore().cancelTimingNetwork();
                }	
              }	
           }
       }	
    }
  }
}
