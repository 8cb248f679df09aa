package com.garmevel.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.garmevel.DandelionApplication;
import com.garmevel.R;
import com.garmevel.callback.HttpTask;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.db.DatabaseHelper;
import com.garmevel.model.AppEntity;
import com.garmevel.model.BaseStationEntity;
import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.model.ProcessEntity;
import com.garmevel.policy.PolicyFactory;
import com.garmevel.policy.ProcessPolicy;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.AppUtils;
import com.garmevel.wifi.WifiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用数据存储及网络开关的统一入口
 */
public final class AppStore {
	final Context context;
	private final DatabaseHelper dbHelper;
	private final PreferenceStore settings;
	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;
	private final TelephonyManager telephonyManager;
	private final AlarmManager alarmManager;
	private HashMap<String, String> appNames = new HashMap<String, String>();

	AppStore(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		settings = new PreferenceStore(context);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private DandelionApplication getApplication() {
		return (DandelionApplication) context;
	}

	/*******************
	 * 数据库
	 ******************/

	public final void open() {
		dbHelper.getWritableDatabase();
	}

	public final void close() {
		dbHelper.close();
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	private static AppEntity readApp(Cursor c) {
		AppEntity app = new AppEntity();
		app.packageName = c.getString(c.getColumnIndex("package_name"));
		app.appName = c.getString(c.getColumnIndex("app_name"));
		app.openType = c.getInt(c.getColumnIndex("open_type"));
		app.closeTiming = c.getInt(c.getColumnIndex("close_timing"));
		app.runBackgroundType = c.getInt(c.getColumnIndex("run_backgroud_type"));
		app.useCount = c.getInt(c.getColumnIndex("use_count"));
		app.setupType = c.getInt(c.getColumnIndex("setup_type"));
		app.enabled = c.getInt(c.getColumnIndex("enabled"));
		app.startupType = c.getInt(c.getColumnIndex("startup_type"));
		app.desc = c.getString(c.getColumnIndex("desc"));
		return app;
	}

	private static void putIfSet(ContentValues values, String column, int value) {
		if (value != -1) {
			values.put(column, value);
		}
	}

	public final List<String> getInstalledPackages() {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	public final AppEntity findApp(String packageName) {
		List apps = queryApps("package_name=?", new String[] { packageName });
		return apps.size() > 0 ? (AppEntity) apps.get(0) : null;
	}

	public final boolean containsApp(String packageName) {
		return findApp(packageName) != null;
	}

	public final List getAllApps() {
		return getApps(-1);
	}

	/**
	 * @param startupType 启动类型，-1为全部
	 */
	public final List getApps(int startupType) {
		if (startupType == -1) {
			return queryApps(null, null);
		}
		return queryApps("startup_type=?", new String[] { "" + startupType });
	}

	private List queryApps(String selection, String[] args) {
		List apps = new ArrayList();
		Cursor c = db().query(DatabaseHelper.appConfigTable, null, selection, args, null, null, "use_count desc, _id");
		while (c.moveToNext()) {
			apps.add(readApp(c));
		}
		c.close();
		return apps;
	}

	/**
	 * 保存应用，只写入已设置的字段；新应用默认询问联网
	 */
	public final void saveApp(AppEntity app) {
		ContentValues values = new ContentValues();
		values.put("package_name", app.packageName);
		if (app.appName != null) {
			values.put("app_name", app.appName);
		}
		if (app.desc != null) {
			values.put("desc", app.desc);
		}
		putIfSet(values, "open_type", app.openType);
		putIfSet(values, "close_timing", app.closeTiming);
		putIfSet(values, "run_backgroud_type", app.runBackgroundType);
		putIfSet(values, "use_count", app.useCount);
		putIfSet(values, "setup_type", app.setupType);
		putIfSet(values, "enabled", app.enabled);
		putIfSet(values, "startup_type", app.startupType);
		if (db().update(DatabaseHelper.appConfigTable, values, "package_name=?", new String[] { app.packageName }) == 0) {
			if (app.openType == -1) {
				values.put("open_type", GlobalConstants.stateActive);
			}
			if (app.closeTiming == -1) {
				values.put("close_timing", Integer.parseInt(context.getResources().getStringArray(R.array.array_screen_close_rule_value)[0]));
			}
			if (app.useCount == -1) {
				values.put("use_count", 0);
			}
			db().insert(DatabaseHelper.appConfigTable, null, values);
		}
	}

	public final int getNetworkAppCount() {
		return (int) DatabaseUtils.queryNumEntries(db(), DatabaseHelper.appConfigTable, "open_type!=?",
				new String[] { "" + GlobalConstants.stateBlocked });
	}

	/**
	 * 使用最多的五个应用
	 */
	public final List getShareTargets() {
		List apps = getApps(-1);
		return new ArrayList(apps.subList(0, Math.min(5, apps.size())));
	}

	public final ExtendedWifiNetwork getWifiNetwork(String bssid) {
		ExtendedWifiNetwork wifi = null;
		Cursor c = db().query(DatabaseHelper.wifiConfigTable, DatabaseHelper.wifiConfigColumns, "bssid=?",
				new String[] { bssid }, null, null, null);
		if (c.moveToFirst()) {
			wifi = new ExtendedWifiNetwork();
			wifi.bssid = c.getString(0);
			wifi.priority = c.getInt(1);
			wifi.note = c.getString(2);
			wifi.lastSeenTime = c.getInt(3);
		}
		c.close();
		return wifi;
	}

	public final void saveWifiNetwork(ExtendedWifiNetwork wifi) {
		ContentValues values = new ContentValues();
		values.put("bssid", wifi.bssid);
		values.put("internet_type", wifi.priority);
		values.put("alias", wifi.note);
		values.put("use_count", wifi.lastSeenTime);
		if (db().update(DatabaseHelper.wifiConfigTable, values, "bssid=?", new String[] { wifi.bssid }) == 0) {
			db().insert(DatabaseHelper.wifiConfigTable, null, values);
		}
	}

	public final void saveWifiLocation(ExtendedWifiNetwork wifi, BaseStationEntity station) {
		ContentValues values = new ContentValues();
		values.put("bssid", wifi.bssid);
		values.put("cell_id", station.cellId);
		values.put("mcc", station.mcc);
		values.put("mnc", station.mnc);
		values.put("lac", "" + station.lac);
		values.put("radio_type", station.radioType);
		values.put("signal_strength", station.signalStrength);
		db().insert(DatabaseHelper.wifiCellTable, null, values);
	}

	public final BaseStationEntity getBaseStation() {
		BaseStationEntity station = new BaseStationEntity();
		String operator = telephonyManager.getNetworkOperator();
		if (operator != null && operator.length() > 3) {
			station.mcc = operator.substring(0, 3);
			station.mnc = operator.substring(3);
		}
		CellLocation location = telephonyManager.getCellLocation();
		if (location instanceof GsmCellLocation) {
			station.cellId = ((GsmCellLocation) location).getCid();
			station.lac = ((GsmCellLocation) location).getLac();
			station.radioType = "gsm";
		} else if (location instanceof CdmaCellLocation) {
			station.cellId = ((CdmaCellLocation) location).getBaseStationId();
			station.lac = ((CdmaCellLocation) location).getNetworkId();
			station.radioType = "cdma";
		}
		station.signalStrength = getApplication().signalDbm;
		return station;
	}

	/*******************
	 * 应用记录 (DandelionApplication中的应用表)
	 ******************/

	public final int getRecordCount() {
		return getApplication().appEntityMap.size();
	}

	public final void applyApp(AppEntity app) {
		getApplication().appEntityMap.put(app.packageName, app);
	}

	public final void updateAppLabel(AppEntity app) {
		applyApp(app);
		AppUtils.saveAppIcon(context, app.packageName);
	}

	public final void loadAppNames() {
		PackageManager pm = context.getPackageManager();
		HashMap<String, String> names = new HashMap<String, String>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			names.put(info.packageName, pm.getApplicationLabel(info.applicationInfo).toString());
		}
		appNames = names;
	}

	public final Map<String, String> getAppNames() {
		return appNames;
	}

	public final HashMap getRunningProcesses() {
		HashMap processes = new HashMap();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		// 没有运行中的进程时为null
		for (int i = 0; running != null && i < running.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = running.get(i);
			String[] packages = info.pkgList != null ? info.pkgList : new String[] { info.processName };
			for (String pkg : packages) {
				ProcessEntity p = new ProcessEntity();
				p.packageName = pkg;
				p.runStatus = info.flags;
				p.importance = info.importance;
				processes.put(pkg, p);
			}
		}
		return processes;
	}

	/**
	 * 已为其打开网络的应用
	 */
	public final ConcurrentHashMap getActiveApps() {
		return ((ProcessPolicy) PolicyFactory.getPolicy(GlobalConstants.policyProcess)).activeApps;
	}

	/*******************
	 * Wi-Fi
	 ******************/

	public final void setWifiEnabled(boolean enabled) {
		wifiManager.setWifiEnabled(enabled);
	}

	public final boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public final int getWifiState() {
		return wifiManager.getWifiState();
	}

	public final NetworkInfo.DetailedState getWifiDetailedState() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState();
	}

	public final boolean isWifiConnected() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	public final boolean isWifiConnecting() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING;
	}

	public final WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	public final String getWifiSsid() {
		return WifiUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID());
	}

	public final List getScanResults() {
		return wifiManager.getScanResults();
	}

	public final List getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * 忘记该SSID的全部已保存网络
	 */
	public final void forgetWifi(String ssid) {
		if (wifiManager.getConfiguredNetworks() == null) {
			return;
		}
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			if (ssid.equals(WifiUtils.stripQuotes(config.SSID))) {
				wifiManager.removeNetwork(config.networkId);
			}
		}
		wifiManager.saveConfiguration();
	}

	public final void onWifiEnabled() {
		wifiManager.startScan();
	}

	/*******************
	 * 移动网络
	 ******************/

	public final void setMobileDataEnabled(boolean enabled) {
		telephonyManager.setDataEnabled(enabled);
	}

	public final boolean isNetworkEnabled() {
		return telephonyManager.isDataEnabled();
	}

	public final NetworkInfo.State getMobileState() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	}

	public final boolean isMobileConnected() {
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
	}

	public final String getApnName() {
		String apn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
		return apn == null ? "" : apn;
	}

	/*******************
	 * 定时关闭 (秒)
	 ******************/

	private PendingIntent alarmIntent(String action) {
		return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
	}

	private void schedule(String action, int seconds) {
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarmIntent(action));
	}

	private void cancel(String action) {
		alarmManager.cancel(alarmIntent(action));
	}

	private int getTimeout(String key) {
		return Integer.parseInt(settings.getStringOrEmpty(key));
	}

	public final void scheduleWifiClose(int seconds) {
		schedule(BroadcastActions.wifiTimeoutCloseCheck, seconds);
	}

	public final void scheduleWifiOff(int seconds) {
		schedule(BroadcastActions.wifiCloseCheck, seconds);
	}

	public final void scheduleWifiCheck() {
		scheduleWifiOff(getTimeout(PreferenceKeys.wifiCloseTimeoutKey));
	}

	public final void scheduleMobileDataOff(int seconds) {
		schedule(BroadcastActions.networkCloseCheck, seconds);
	}

	public final void scheduleNetworkClose(int seconds) {
		schedule(BroadcastActions.screenCloseCheck, seconds);
	}

	public final void cancelCloseAlarms() {
		cancel(BroadcastActions.wifiCloseCheck);
		cancel(BroadcastActions.networkCloseCheck);
		cancel(BroadcastActions.screenCloseCheck);
	}

	public final void clearWifiCloseState() {
		cancel(BroadcastActions.wifiCloseCheck);
		cancel(BroadcastActions.wifiTimeoutCloseCheck);
	}

	public final void resetWifiState() {
		getApplication().wifiClosePending = false;
	}

	public final void initWifiState() {
		clearWifiCloseState();
		resetWifiState();
	}

	public final void initMobileState() {
		cancel(BroadcastActions.networkCloseCheck);
		getApplication().networkClosePending = false;
	}

	public final void initNetworkMonitor() {
		getApplication().closeMobileOnConnect = false;
	}

	public final void enableNetworkAlways() {
		setMobileDataEnabled(true);
		cancel(BroadcastActions.networkCloseCheck);
	}

	public final void applyNetworkCloseMode() {
		if (getActiveApps().size() == 0) {
			scheduleMobileDataOff(getTimeout(PreferenceKeys.networkCloseTimeoutKey));
		}
	}

	public final void applyWifiCloseMode() {
		if (getActiveApps().size() == 0) {
			scheduleWifiCheck();
		}
	}

	private void scheduleDaily(String action, String hour) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		if (time.getTimeInMillis() <= System.currentTimeMillis()) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				alarmIntent(action));
	}

	public final void scheduleTimingNetwork(String startHour, String endHour) {
		scheduleDaily(BroadcastActions.timingNetworkStartup, startHour);
		scheduleDaily(BroadcastActions.networkTimingCloseCheck, endHour);
	}

	public final void cancelTimingNetwork() {
		cancel(BroadcastActions.timingNetworkStartup);
		cancel(BroadcastActions.networkTimingCloseCheck);
	}

	/*******************
	 * 网络连接后
	 ******************/

	public final void updateConnectionState() {
		getApplication().networkResetPending = false;
	}

	/**
	 * 把尚未载入的应用记录补入应用表
	 */
	public final void updateNetworkRecords() {
		for (Iterator it = getApps(-1).iterator(); it.hasNext();) {
			AppEntity app = (AppEntity) it.next();
			if (!getApplication().appEntityMap.containsKey(app.packageName)) {
				applyApp(app);
			}
		}
	}

	/**
	 * 记录当前Wi-Fi最近一次连接的时间
	 */
	public final void updateWifiRecords() {
		if (isWifiConnected()) {
			ExtendedWifiNetwork wifi = getWifiNetwork(getConnectionInfo().getBSSID());
			if (wifi != null) {
				wifi.lastSeenTime = (int) (System.currentTimeMillis() / 1000);
				saveWifiNetwork(wifi);
			}
		}
	}

	public final void syncApps(Map apps) {
		for (Iterator it = apps.values().iterator(); it.hasNext();) {
			saveApp((AppEntity) it.next());
		}
	}

	/**
	 * 每天一次的自动更新检测
	 */
	public final void syncAfterConnect() {
		if (!settings.getBoolean(PreferenceKeys.autoUpdateCheckKey, PreferenceKeys.defaultAutoUpdateCheck)) {
			return;
		}
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (today.equals(settings.getStringOrEmpty(PreferenceKeys.lastUpdateCheckKey))) {
			return;
		}
		settings.putString(PreferenceKeys.lastUpdateCheckKey, today);
		String url = context.getString(R.string.dandelion_host) + context.getString(R.string.url_update)
				+ "appVersion=" + AppUtils.getVersionName(context) + "&platform=" + context.getString(R.string.client_platform);
		HttpTask task = new HttpTask(url, "", "get");
		task.setListener(new UpdateCheckListener(settings));
		task.execute();
	}
}
