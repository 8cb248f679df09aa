package com.garmevel.service;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.garmevel.activity.NeedNetworkNotifyActivity;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.model.AppEntity;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.ServiceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DandelionServiceTest {
	private AppStore store;
	private TelephonyManager telephony;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		boot();
		store = AppStoreFactory.getInstance(app());
		telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		telephony.setDataEnabled(false);
		wifi.setWifiEnabled(false);
		installApp("com.tencent.mobileqq", "QQ", true);
		installApp("com.sina.weibo", "微博", true);
		// the main screen asks for the service; the system starts it
		app().startService(new Intent(app(), DandelionService.class));
		deliverServices();
	}

	private int count(String table, String where) {
		SQLiteDatabase db = app().openOrCreateDatabase("dandelion.db", 0, null);
		Cursor c = db.rawQuery("select count(*) from " + table + " where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private void startApp(String... packageNames) {
		runApps(packageNames);
		advance(3);
	}

	private void send(String action) {
		app().sendBroadcast(new Intent(action));
		idle();
	}

	@Test
	public void firstStartStoresInstalledAppsAndDefaultRulesThenFillsNames() throws Exception {
		assertEquals(1, count("t_app_config", "package_name='com.garmevel' and startup_type=1"));
		assertEquals(1, count("t_app_config", "package_name='com.tencent.mobileqq' and open_type=0 and close_timing=1800"));
		assertTrue(new PreferenceStore(app()).getBoolean(PreferenceKeys.appsInitedKey, false));
		assertEquals(GlobalConstants.stateIdle, app().appEntityMap.get("com.tencent.mobileqq").openType);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("DelayedRefresher")) {
				t.join();
			}
		}
		assertEquals(1, count("t_app_config", "package_name='com.garmevel' and app_name='蒲公英上网助手'"));
	}

	@Test
	public void openByItselfAppOpensNetworkAndItsEndClosesItAfterTimeout() {
		startApp("com.tencent.mobileqq");
		assertTrue(telephony.isDataEnabled());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(store.getActiveApps().containsKey("com.tencent.mobileqq"));

		startApp();
		assertFalse(store.getActiveApps().containsKey("com.tencent.mobileqq"));
		assertFalse("Wi-Fi not connected: closed at once", wifi.isWifiEnabled());
		assertTrue(telephony.isDataEnabled());
		assertEquals(15, fire(BroadcastActions.networkCloseCheck));
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void wifiStaysOffWhenMobileIsAlreadyConnected() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		startApp("com.tencent.mobileqq");
		assertTrue(telephony.isDataEnabled());
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void askAppOpensPromptAndNeverAppLeavesNetworkAlone() {
		startApp("com.android.vending");
		Intent prompt = shadowOf(app()).getNextStartedActivity();
		assertEquals(NeedNetworkNotifyActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("com.android.vending", prompt.getStringExtra("package_name"));
		assertFalse(telephony.isDataEnabled());

		AppEntity never = app().appEntityMap.get("com.sina.weibo");
		never.openType = GlobalConstants.stateBlocked;
		startApp("com.sina.weibo");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(telephony.isDataEnabled());
		assertTrue(store.getActiveApps().isEmpty());
	}

	@Test
	public void screenOffClosesAfterLongestTimingOfActiveAppsAndScreenOnCancels() {
		startApp("com.tencent.mobileqq", "com.sina.weibo");
		send(Intent.ACTION_SCREEN_OFF);
		assertNotNull(alarm(BroadcastActions.screenCloseCheck));
		send(Intent.ACTION_SCREEN_ON);
		assertNull(alarm(BroadcastActions.screenCloseCheck));

		send(Intent.ACTION_SCREEN_OFF);
		assertEquals(1800, fire(BroadcastActions.screenCloseCheck));
		assertTrue(app().networkClosePending);
		fire(BroadcastActions.networkCloseCheck);
		assertFalse("closes although apps are active", telephony.isDataEnabled());
	}

	@Test
	public void screenOffWithoutActiveAppsClosesAsSettingsSay() {
		telephony.setDataEnabled(true);
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(alarm(BroadcastActions.screenCloseCheck));
		assertEquals(15, fire(BroadcastActions.networkCloseCheck));
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void mobileConnectingInModeOffIsSwitchedOff() {
		new PreferenceStore(app()).putString(PreferenceKeys.modeNetworkKey, "2");
		telephony.setDataEnabled(true);
		connect(ConnectivityManager.TYPE_MOBILE, true);
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void mobileConnectingInManualModeStays() {
		new PreferenceStore(app()).putString(PreferenceKeys.modeNetworkKey, "0");
		telephony.setDataEnabled(true);
		connect(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(telephony.isDataEnabled());
		send(BroadcastActions.networkCloseCheck);
		assertTrue(telephony.isDataEnabled());
	}

	@Test
	public void wifiConnectingSavesRecordAndCellAndSchedulesCloseCheck() {
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setSSID("office");
		shadowOf(wifi).setConnectionInfo(info);
		Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		state.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(state);
		idle();
		assertEquals(1, count("t_wifi_config", "bssid='00:11:22:33:44:55' and alias='office'"));
		assertEquals(1, count("t_wifi_cell", "bssid='00:11:22:33:44:55'"));

		connect(ConnectivityManager.TYPE_WIFI, true);
		assertEquals(60, fire(BroadcastActions.wifiCloseCheck));
		assertFalse("no active app: Wi-Fi closes", wifi.isWifiEnabled());
	}

	@Test
	public void wifiTurnedOnJoiningNothingClosesAfterTimeout() {
		wifi.setWifiEnabled(true);
		Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		app().sendBroadcast(state);
		idle();
		assertEquals(30, fire(BroadcastActions.wifiTimeoutCloseCheck));
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void timingNetworkOpensAtStartHourAndClosesAtEndHour() {
		store.scheduleTimingNetwork("9", "21");
		assertTrue(fire(BroadcastActions.timingNetworkStartup) <= 24 * 3600);
		deliverServices();
		assertTrue(telephony.isDataEnabled());
		assertTrue(store.getActiveApps().containsKey(GlobalConstants.timingNetworkPackage));
		send(Intent.ACTION_SCREEN_OFF);
		assertEquals(3600, (alarm(BroadcastActions.screenCloseCheck).triggerAtTime - System.currentTimeMillis() + 500) / 1000);
		send(Intent.ACTION_SCREEN_ON);
		assertNull(alarm(BroadcastActions.screenCloseCheck));

		fire(BroadcastActions.networkTimingCloseCheck);
		deliverServices();
		assertTrue(store.getActiveApps().isEmpty());
		fire(BroadcastActions.networkCloseCheck);
		assertFalse(telephony.isDataEnabled());
	}

	@Test
	public void notificationShowsRunningNetworkAppsAndGoesWhenNoneRuns() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		startApp("com.tencent.mobileqq");
		connect(ConnectivityManager.TYPE_MOBILE, true);
		Notification n = shadowOf(nm).getNotification(GlobalConstants.msgTypeNetworkOpen);
		assertEquals("移动网络：开    无线网络：开", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("“QQ”正在运行", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		startApp();
		fire(BroadcastActions.networkCloseCheck);
		connect(ConnectivityManager.TYPE_MOBILE, false);
		assertNull(shadowOf(nm).getNotification(GlobalConstants.msgTypeNetworkOpen));
	}

	@Test
	public void exitStopsTheService() {
		ServiceController.enableAll(app());
		idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		ServiceController.startPackage(app(), GlobalConstants.feedbackPackage);
		assertNull("a stopped app starts no service", shadowOf(app()).getNextStartedService());
	}
}
