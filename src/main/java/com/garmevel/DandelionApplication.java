package com.garmevel;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.garmevel.biz.BizManager;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.crash.CrashHandler;
import com.garmevel.model.AppEntity;
import com.garmevel.prefs.PreferenceStore;

import java.util.concurrent.ConcurrentHashMap;

public final class DandelionApplication extends Application {
	/** packageName -> AppEntity */
	public ConcurrentHashMap<String, AppEntity> appEntityMap = new ConcurrentHashMap<String, AppEntity>();

	public boolean stopped = false;
	public boolean screenOff = false;
	public boolean closeMobileOnConnect = false;
	public boolean networkClosePending = false;
	public boolean wifiClosePending = false;
	public boolean wifiFoundCheckPending = false;
	public boolean ignoreScanResults = false;
	public boolean networkResetPending = false;
	public boolean wifiListVisible = false;

	public int signalDbm;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.MulticastLock multicastLock;

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		PreferenceManager.setDefaultValues(this, R.xml.settings_pref, false);

		BizManager bizManager = new BizManager(this);
		PreferenceStore settings = new PreferenceStore(this);
		if (!settings.getBoolean(PreferenceKeys.appsInitedKey, false)) {
			bizManager.syncInstalledApps();
			settings.putBoolean(PreferenceKeys.appsInitedKey, true);
		}
		bizManager.upgradeStoredApps();
		bizManager.cleanUpRecords();
		bizManager.startRefreshThread();
	}
}
