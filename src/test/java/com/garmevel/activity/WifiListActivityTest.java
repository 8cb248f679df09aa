package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.config.BroadcastActions;
import com.garmevel.model.ExtendedWifiNetwork;
import com.garmevel.service.AppStore;
import com.garmevel.service.AppStoreFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiListActivityTest.PhoneWifiManager.class)
public class WifiListActivityTest {
	/** As on the phone, updateNetwork changes only the fields given (Robolectric's replaces the whole network). */
	@Implements(WifiManager.class)
	public static class PhoneWifiManager extends ShadowWifiManager {
		static int passiveScans;

		@Implementation
		protected boolean startScan() {
			passiveScans++;
			return super.startScan();
		}

		@Implementation
		protected int updateNetwork(WifiConfiguration config) {
			WifiConfiguration saved = getWifiConfiguration(config.networkId);
			if (saved == null || config.SSID != null) {
				return super.updateNetwork(config);
			}
			saved.priority = config.priority;
			return config.networkId;
		}
	}

	private static final String OPEN = "[ESS]", WEP = "[WEP][ESS]", WPA = "[WPA2-PSK-CCMP][ESS]";
	private WifiManager wifi;
	private ActivityController<WifiListActivity> screen;

	@Before
	public void setUp() throws Exception {
		boot();
		PhoneWifiManager.passiveScans = 0;
		wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		state(-1, SupplicantState.SCANNING, DetailedState.DISCONNECTED);
	}

	private static ScanResult ap(String ssid, String bssid, String capabilities, int level) {
		return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2412);
	}

	private void found(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	/** A scan ends and the system says so. */
	private void scan(ScanResult... results) {
		found(results);
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	/** A network saved in the system's Wi-Fi settings. */
	private int save(String ssid, int status) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.status = status;
		return wifi.addNetwork(config);
	}

	/** Sticky, as the system's Wi-Fi broadcasts are. */
	private void wifiState(int state) {
		app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	/** The supplicant is on this network in this state, and the system says so (sticky). */
	private void state(int networkId, SupplicantState supplicant, DetailedState state) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setSupplicantState(supplicant);
		shadowOf(info).setRssi(-60);
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		idle();
	}

	/** From the main screen's Wi-Fi area. */
	private void open() {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.manualWifi).performClick();
		screen = Robolectric.buildActivity(WifiListActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
	}

	/** Rows as "name", "+" when green (saved), then the state shown. */
	private String rows() {
		ListView list = screen.get().getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView ssid = (TextView) row.findViewById(R.id.ssid);
			String state = ((TextView) row.findViewById(R.id.status)).getText().toString();
			s.append(i > 0 ? "|" : "").append(ssid.getText())
					.append(ssid.getCurrentTextColor() == app().getResources().getColor(R.color.green) ? "+" : "")
					.append(state.length() > 0 ? " " + state : "");
		}
		return s.toString();
	}

	private String count() {
		TextView status = (TextView) screen.get().findViewById(R.id.status);
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	private AlertDialog tap(int position) {
		screen.get().getListView().performItemClick(null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** title|description|positive|neutral as the dialog shows them. */
	private static String shown(AlertDialog d) {
		TextView desc = (TextView) d.findViewById(R.id.description);
		return shadowOf(d).getTitle() + "|" + (desc.getVisibility() == View.VISIBLE ? desc.getText() : "") + "|"
				+ d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + d.getButton(AlertDialog.BUTTON_NEUTRAL).getText();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** Taps a secured network, types the password and presses 连接. */
	private void connect(int position, String password) {
		AlertDialog d = tap(position);
		((EditText) d.findViewById(R.id.password)).setText(password);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** The network last enabled to connect to. */
	private WifiConfiguration enabled() {
		assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
		return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void listShowsScannedNetworksAndFollowsWifiBroadcasts() throws Exception {
		int office = save("office", WifiConfiguration.Status.ENABLED);
		found(ap("cafe", "b1", OPEN, -40), ap("office", "b2", WPA, -80));
		open();
		assertEquals("office+|cafe", rows());
		assertEquals("(2)", count());
		// the open list keeps scanning actively, turn after turn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(0, PhoneWifiManager.passiveScans);

		scan(ap("cafe", "b1", OPEN, -40), ap("office", "b2", WPA, -80), ap("", "b3", OPEN, -30),
				ap("adhoc", "b4", "[IBSS]", -30), ap("home", "b5", WPA, -50));
		assertEquals("office+|cafe|home", rows());
		assertEquals("(3)", count());

		state(office, SupplicantState.COMPLETED, DetailedState.CONNECTED);
		assertEquals("office+ 已连接|cafe|home", rows());

		wifi.setWifiEnabled(false);
		found(); // no scan results while Wi-Fi is off
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals("", rows());
		assertEquals("", count());
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void mergeKeepsStrongestOfOneSsidAndSecurity() {
		found(ap("home", "b1", WPA, -60), ap("cafe", "b2", OPEN, -50), ap("home", "b3", WPA, -30), ap("home", "b4", OPEN, -70),
				ap("home", "b5", WPA, -90));
		open();
		assertEquals("home|cafe|home", rows());
		assertEquals("b3", screen.get().entities.get(0).bssid);
		assertEquals("b4", screen.get().entities.get(2).bssid);
	}

	@Test
	public void sortPutsConnectedThenSavedThenLastSeenThenSignal() throws Exception {
		int office = save("office", WifiConfiguration.Status.ENABLED);
		save("lib", WifiConfiguration.Status.ENABLED);
		ExtendedWifiNetwork seen = new ExtendedWifiNetwork();
		seen.bssid = "b2";
		seen.lastSeenTime = 1000;
		AppStoreFactory.getInstance(app()).saveWifiNetwork(seen);
		found(ap("cafe", "b1", OPEN, -40), ap("old", "b2", OPEN, -80), ap("park", "b3", OPEN, -70),
				ap("lib", "b4", WEP, -90), ap("office", "b5", WPA, -85));
		state(office, SupplicantState.COMPLETED, DetailedState.CONNECTED);
		open();
		assertEquals("office+ 已连接|lib+|old|cafe|park", rows());
	}

	@Test
	public void tapOffersConnectAndForgetForSavedConnectForOpenForgetWithSpeedAndIpForConnected() throws Exception {
		int office = save("office", WifiConfiguration.Status.ENABLED);
		int lib = save("lib", WifiConfiguration.Status.ENABLED);
		found(ap("office", "b1", WPA, -50), ap("lib", "b2", WEP, -60), ap("cafe", "b3", OPEN, -70));
		state(office, SupplicantState.COMPLETED, DetailedState.CONNECTED);
		open();

		AlertDialog d = tap(1);
		assertEquals("lib|系统已配置，请选择操作|连接|忘记", shown(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Pair.create(lib, true), shadowOf(wifi).getLastEnabledNetwork());

		d = tap(2);
		assertEquals("cafe|开放网络，请选择操作|连接|", shown(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("\"cafe\"", enabled().SSID);

		d = tap(0);
		assertEquals("office|连接速度：54Mbps\nIP地址：192.168.1.5|忘记|", shown(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(wifi).getWifiConfiguration(office));
	}

	@Test
	public void securedNetworkAsksPasswordConnectsAndReenablesSavedOnesOnceSettled() throws Exception {
		int home = save("home", WifiConfiguration.Status.DISABLED);
		found(ap("home", "b1", WPA, -50), ap("cafe", "b2", WPA, -60), ap("corp", "b3", "[WPA2-EAP-CCMP][ESS]", -70));
		open();
		assertEquals("cafe|请输入密码|连接|", shown(tap(1)));
		connect(1, "secret99");
		WifiConfiguration cafe = enabled();
		assertEquals("\"cafe\"", cafe.SSID);
		assertEquals("\"secret99\"", cafe.preSharedKey);

		state(cafe.networkId, SupplicantState.COMPLETED, DetailedState.CONNECTED);
		assertEquals(Pair.create(home, false), shadowOf(wifi).getLastEnabledNetwork());

		// an enterprise network takes the password as its own credential, not as a pre-shared key
		connect(2, "corp-pass");
		WifiConfiguration corp = enabled();
		assertEquals("\"corp\"", corp.SSID);
		assertEquals("corp-pass", corp.enterpriseConfig.getPassword());
		assertNull(corp.preSharedKey);
	}

	@Test
	public void refusedPasswordAsksAgain() {
		found(ap("cafe", "b1", WPA, -60));
		open();
		shadowOf(wifi).setAddNetworkFailure();
		connect(0, "secret99");
		assertEquals("cafe|密码可能错误，请重新输入|连接|", shown(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void wrongWpaPasswordForgetsNetworkAndAsksAgain() throws Exception {
		found(ap("cafe", "b1", WPA, -60));
		open();
		connect(0, "wrong");
		int cafe = enabled().networkId;
		state(cafe, SupplicantState.FOUR_WAY_HANDSHAKE, DetailedState.AUTHENTICATING);
		assertEquals("cafe+ 正在验证…", rows());
		state(cafe, SupplicantState.DISCONNECTED, DetailedState.DISCONNECTED);
		assertNull(shadowOf(wifi).getWifiConfiguration(cafe));
		assertEquals("cafe|密码可能错误，请重新输入|连接|", shown(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void wrongWepPasswordForgetsNetworkAndAsksAgain() throws Exception {
		found(ap("lib", "b1", WEP, -60));
		open();
		connect(0, "wrong");
		int lib = enabled().networkId;
		state(lib, SupplicantState.DORMANT, DetailedState.FAILED);
		assertNotNull(shadowOf(wifi).getWifiConfiguration(lib));
		state(lib, SupplicantState.DORMANT, DetailedState.DISCONNECTED);
		assertNull(shadowOf(wifi).getWifiConfiguration(lib));
		assertEquals("lib|密码可能错误，请重新输入|连接|", shown(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void longPressRenamesNetwork() {
		found(ap("home", "b1", WPA, -60));
		open();
		ListView list = screen.get().getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("home的备注名", shadowOf(d).getTitle());
		EditText remark = (EditText) d.findViewById(R.id.password);
		assertEquals("home", remark.getText().toString());
		remark.setText("家");
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("家", AppStoreFactory.getInstance(app()).getWifiNetwork("b1").note);
		assertEquals("家(home)", rows());
	}

	@Test
	public void openingCancelsPendingWifiCloseAndReturnSchedulesCloseCheck() {
		AppStore store = AppStoreFactory.getInstance(app());
		store.scheduleWifiOff(30);
		store.scheduleWifiClose(30);
		open();
		assertNull(alarm(BroadcastActions.wifiCloseCheck));
		assertNull(alarm(BroadcastActions.wifiTimeoutCloseCheck));

		screen.get().findViewById(R.id.wifilist_return).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertEquals(60, fire(BroadcastActions.wifiCloseCheck));
	}
}
