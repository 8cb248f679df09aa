/*
 * Maintains the app catalogue and switches the phone's network radios, working through an AppStore
 * and a PreferenceStore. App records come from installed packages and a built-in rule table.
 * Running processes are matched against the application's shared appEntityMap to pick visible apps
 * and share targets. Network methods read the mode and timeout preferences to turn wifi and mobile
 * data on, off at once, or off after a delay. startRefreshThread hands this manager to
 * DelayedRefresher, which fills in app names on its own thread.
 */
package com.garmevel.biz;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.garmevel.DandelionApplication;
import com.garmevel.R;
import com.garmevel.config.AppRules;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.AppEntity;
import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.model.ProcessEntity;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.service.AppStore;
import com.garmevel.service.AppStoreFactory;
import com.garmevel.util.AppUtils;
import com.garmevel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BizManager {
	/**
	 * Package-visible, like settings, so DelayedRefresher can reach both through the manager it is
	 * given.
	 */
	final AppStore appStore;
	private Context context;
	final PreferenceStore settings;

	public BizManager(Context context) {
		this.context = context;
		appStore = AppStoreFactory.getInstance(context);
		settings = new PreferenceStore(context);
	}

	/**
	 * Keeps an app only when it has both a process and an appEntityMap entry. levelMid apps need
	 * bit 4 of runStatus set, levelLow apps always pass, and any other level also needs an
	 * importance other than IMPORTANCE_BACKGROUND or IMPORTANCE_SERVICE. For example, with
	 * runStatus 5, an app of another level passes in the foreground but is dropped at
	 * IMPORTANCE_SERVICE.
	 */
	private List getVisibleAppItems() {
		List retList = new ArrayList();
		HashMap runningProcesses = appStore.getRunningProcesses();
		for (Iterator it = runningProcesses.keySet().iterator(); it.hasNext();) {
			String pname = (String) it.next();
			ProcessEntity p = (ProcessEntity) runningProcesses.get(pname);
			AppEntity curApp = ((DandelionApplication) context
					.getApplicationContext()).appEntityMap.get(pname);
			if (p == null || curApp == null)
				continue;

			if (curApp.runBackgroundType == GlobalConstants.levelMid) {
				if ((p.runStatus & 4) == 4) {
					retList.add(curApp);
				}
			} else if (curApp.runBackgroundType == GlobalConstants.levelLow) {
				retList.add(curApp);
			} else {
				if (p.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND && p.importance != RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					if ((p.runStatus & 4) == 4) {
						retList.add(curApp);
					}
				}
			}
		}
		return retList;
	}

	public final ExtendedWifiNetwork getWifiRecord(String bssid) {
		return this.appStore.getWifiNetwork(bssid);
	}

	public final AppStore getAppStore() {
		return this.appStore;
	}

	public final void saveWifiRecord(ExtendedWifiNetwork wifi) {
		this.appStore.saveWifiNetwork(wifi);
	}

	/**
	 * Only packages the store does not yet contain are added. Each gets startupType 1 if it has a
	 * launcher activity, otherwise startupType 0 and the blocked open type.
	 */
	public final void syncInstalledApps() {
		// sync all apps installed in system
		List installedPagckageList = this.appStore
				.getInstalledPackages();
		HashMap launcherActivities = AppUtils
				.getLauncherActivities(context);
		for (String pname : (List<String>) installedPagckageList) {
			if (!this.appStore.containsApp(pname)) {
				AppEntity app = new AppEntity();
				app.packageName = pname;
				if (launcherActivities.get(pname) != null) {
					app.startupType = 1;
				} else {
					app.startupType = 0;
					app.openType = GlobalConstants.stateBlocked;
				}
				this.appStore.saveApp(app);
			}
		}

		// Every rule row is saved, even when its package was stored by the loop above. A row needs
		// five columns with integer text in columns 1 to 3, or parseInt throws
		// NumberFormatException.
		String[][] defaultApps = AppRules.defaultAppRules;
		for (int i = 0; i < defaultApps.length; i++) {
			String[] val = defaultApps[i];
			AppEntity app = new AppEntity();
			app.packageName = val[0];
			app.openType = Integer.parseInt(val[1]);
			app.closeTiming = Integer.parseInt(val[2]);
			app.runBackgroundType = Integer.parseInt(val[3]);
			app.desc = val[4];
			app.setupType = GlobalConstants.typeWifi;
			this.appStore.saveApp(app);
		}
	}

	/**
	 * Acts only when the store reports zero records, and then runs applyApp on each app that
	 * getApps(-1) returns; otherwise it does nothing.
	 */
	public final void cleanUpRecords() {
		if (this.appStore.getRecordCount() == 0) {
			List packageList = this.appStore
					.getApps(-1);
			Iterator iter = packageList.iterator();
			while (iter.hasNext()) {
				this.appStore.applyApp((AppEntity) iter.next());
			}
			return;
		}
	}

	/**
	 * Returns at once; the name fill-in runs on a separate thread and may finish well after the
	 * caller moves on.
	 */
	public final void startRefreshThread() {
		DelayedRefresher updater = new DelayedRefresher(
				this);
		updater.start();
	}

	/**
	 * Uses the same filter as getVisibleAppItems but keys the result by package name. It also
	 * marks every app with a running process as visible, even one the filter then leaves out.
	 */
	public final HashMap getAppMap() {
		HashMap retMap = new HashMap();
		HashMap runningProcesses = appStore.getRunningProcesses();
		for (Iterator it = runningProcesses.keySet().iterator(); it.hasNext();) {
			String pname = (String) it.next();
			ProcessEntity p = (ProcessEntity) runningProcesses.get(pname);
			AppEntity curApp = ((DandelionApplication) context
					.getApplicationContext()).appEntityMap.get(pname);
			if (p == null || curApp == null)
				continue;
			curApp.visible = true;
			if (curApp.runBackgroundType == GlobalConstants.levelMid) {
				if ((p.runStatus & 4) == 4) {
					retMap.put(curApp.packageName, curApp);
				}
			} else if (curApp.runBackgroundType == GlobalConstants.levelLow) {
				retMap.put(curApp.packageName, curApp);
			} else {
				if (p.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND && p.importance != RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					if ((p.runStatus & 4) == 4) {
						retMap.put(curApp.packageName, curApp);
					}
				}
			}
		}
		return retMap;
	}

	public final List getRecentApps() {
		return this.appStore.getApps(1);
	}

	/**
	 * Package names of visible apps whose open type is stateActive; null entries are skipped.
	 */
	public final List getSharablePackages() {
		List shareList = new ArrayList();
		List rpkgs = getVisibleAppItems();
		Iterator iterator = rpkgs.iterator();
		while (iterator.hasNext()) {
			AppEntity sae = (AppEntity) iterator.next();
			if (sae != null
					&& sae.openType == GlobalConstants.stateActive) {
				shareList.add(sae.packageName);
			}
		}
		return shareList;
	}

	public final List getShareTargets() {
		List targets = this.appStore.getShareTargets();
		boolean hasBrowser = false;
		AppEntity appTmp;
		for (Iterator iterator = targets.iterator(); iterator.hasNext();) {
			appTmp = (AppEntity) iterator.next();
			if (appTmp.packageName.equals("com.android.browser")) {
				hasBrowser = true;
				break;
			}
		}

		// If the platform browser is missing, the entry at index 4 is swapped for a browser entry,
		// which expects the store to return at least five targets.
		if (!hasBrowser) {
			targets.remove(4);
			AppEntity browserTarget = new AppEntity();
			browserTarget.appName = context
					.getString(R.string.txt_browser_app_name);
			browserTarget.packageName = "com.android.browser";
			targets.add(4, browserTarget);
		}
		
		// The SMS share entry is appended last on every call.
		AppEntity smsShareTarget = new AppEntity();
		smsShareTarget.appName = context.getString(R.string.txt_sms_share_app_name);
		smsShareTarget.packageName = GlobalConstants.smsSharePackage;
		targets.add(smsShareTarget);
		
		return targets;
	}

	public final void startNetwork() {
		Logger.debug("BizManager startNetwork");
		String modeNetwork = this.settings.getStringOrEmpty(PreferenceKeys.modeNetworkKey);
		String modeWifi = this.settings.getStringOrEmpty(PreferenceKeys.modeWifiKey);
		
		this.appStore.initWifiState();
		this.appStore.initMobileState();
		this.appStore.initNetworkMonitor();
		
		// Wifi is turned on only when the wifi mode is "1" and it is not the case that the network
		// mode is "1" with mobile connected. For example, modeWifi "1" with modeNetwork "0" turns
		// wifi on, while modeNetwork "1" with mobile up leaves it as is.
		if((!"1".equals(modeWifi)) || ("1".equals(modeNetwork) && this.appStore.isMobileConnected())){
		}else{
			this.appStore.setWifiEnabled( true );
		}
		if("1".equals(modeNetwork)){
			this.appStore.setMobileDataEnabled( true );
		}
	}

	public final void applyNetworkSettings() {
		String modeNetwork = this.settings.getStringOrEmpty(PreferenceKeys.modeNetworkKey);
		String modeWifi = this.settings.getStringOrEmpty(PreferenceKeys.modeWifiKey);
		// Both timeouts must be stored as integer text; other text makes parseInt throw before any
		// radio is touched.
		int wifiCloseTimeout = Integer.parseInt(this.settings
				.getStringOrEmpty(PreferenceKeys.wifiCloseTimeoutKey));
		int networkCloseTimeout = Integer.parseInt(this.settings
				.getStringOrEmpty(PreferenceKeys.networkCloseTimeoutKey));
		// A network timeout of 0 cuts mobile data now; any other value, such as 60, is handed to
		// the store as a delayed switch-off.
		if("1".equals(modeNetwork)){
			if(networkCloseTimeout == 0)
				this.disableNetwork();
			else this.appStore.scheduleMobileDataOff( networkCloseTimeout );
		}
		if ("1".equals(modeWifi)) {
			// Wifi goes off at once when its timeout is 0 or it is not connected; a connected wifi
			// with a timeout of 30 is scheduled off with 30 instead.
			if (wifiCloseTimeout == 0 || !this.appStore.isWifiConnected()) {
				updateNetworkState();
			} else {
				this.appStore.scheduleWifiOff( wifiCloseTimeout );
			}
		}
	}

	/**
	 * disable mobile data immediately
	 */
	public final void disableNetwork() {
		this.appStore.setMobileDataEnabled( false );
	}

	/**
	 * Turns wifi off; below SDK 9 with mobile data mode not "0", also flags
	 * the application.
	 */
	public final void updateNetworkState() {
		if (this.appStore.isWifiConnected()) {
			this.appStore.setWifiEnabled( false );
			// An SDK version of -1 is excluded, so the flag is only set for a known version below
			// 9.
			if (AppUtils.getSdkVersion() < 9
					&& AppUtils.getSdkVersion() != -1
					&& !"0".equals(this.settings.getStringOrEmpty(PreferenceKeys.modeNetworkKey))) {

				((DandelionApplication) context.getApplicationContext()).networkResetPending = true;
			}
		} else {
			this.appStore.setWifiEnabled( false );
		}
	}
	
	public final void upgradeStoredApps(){
		// The store is opened for the whole method and closed at its end.
		this.appStore.open();
		int oldDbVersion = this.settings.getInt(PreferenceKeys.oldDbVersionKey);
		int newDbVersion = this.settings.getInt(PreferenceKeys.newDbVersionKey);
		// Only the move from stored version 24 to 25 recomputes every app's startup type, by the
		// same launcher rule as syncInstalledApps; any other pair leaves records untouched.
		if (oldDbVersion == 24 && newDbVersion == 25) {
			Logger.warn("start upgrade");
			List allAppEntities = this.appStore.getAllApps();
			HashMap launcherActivities = AppUtils
					.getLauncherActivities(context);
			for (Iterator iterator = allAppEntities.iterator(); iterator
					.hasNext();) {
				AppEntity ae = (AppEntity) iterator.next();
				if(launcherActivities.get(ae.packageName) != null){
					ae.startupType = 1;
				}else{
					ae.startupType = 0;
					ae.openType = GlobalConstants.stateBlocked;
				}
				this.appStore.saveApp(ae);
			}
		}
		this.appStore.close();
	}
}
