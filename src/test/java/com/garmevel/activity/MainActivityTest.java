package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.StubServer;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.service.AppStoreFactory;
import com.garmevel.util.JsonParser;
import com.garmevel.util.NetworkChecker;
import com.garmevel.util.WifiCheckCodes;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private TelephonyManager telephony;
	private WifiManager wifi;
	private PreferenceStore prefs;

	@ClassRule
	public static StubServer server = new StubServer();

	@Before
	public void setUp() throws Exception {
		boot();
		telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		telephony.setDataEnabled(false);
		wifi.setWifiEnabled(false);
		prefs = new PreferenceStore(app());
	}

	private MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		deliverServices();
		return main;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void menu(MainActivity a, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		idle();
	}

	private static void choose(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		idle();
	}

	private static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	private void connectWifi() {
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("office");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(3);
		shadowOf(wifi).setConnectionInfo(info);
		connect(ConnectivityManager.TYPE_WIFI, true);
		Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		state.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(state);
		idle();
	}

	@Test
	public void showsModesAndStatesAndRefreshesOnBroadcasts() {
		MainActivity main = launch();
		assertEquals("移动网络（自动）", text(main, R.id.mobileTitile));
		assertEquals("已关闭", text(main, R.id.mobileStatus));
		assertEquals(R.drawable.ic_network_off, shadowOf(((ImageView) main.findViewById(R.id.mobileImage)).getDrawable()).getCreatedFromResId());
		assertEquals("无线局域网（自动）", text(main, R.id.wifiTitile));
		assertEquals("已关闭", text(main, R.id.wifiStatus));
		assertFalse("mode 1 without apps hides the button", shown(main, R.id.changeMobile));

		connect(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals("关闭", ((Button) main.findViewById(R.id.changeMobile)).getText().toString());
		assertEquals(R.drawable.ic_network_on, shadowOf(((ImageView) main.findViewById(R.id.mobileImage)).getDrawable()).getCreatedFromResId());

		com.garmevel.util.ServiceController.startPackage(main, GlobalConstants.feedbackPackage);
		deliverServices();
		assertTrue("appInit refreshes: an active app shows the button", shown(main, R.id.changeMobile));
	}

	@Test
	public void buttonVisibilityFollowsModes() {
		prefs.putString(PreferenceKeys.modeNetworkKey, "0");
		prefs.putString(PreferenceKeys.modeWifiKey, "0");
		MainActivity main = launch();
		assertTrue(shown(main, R.id.changeMobile));
		assertTrue(shown(main, R.id.changeWifi));

		prefs.putString(PreferenceKeys.modeNetworkKey, "2");
		AppStoreFactory.getInstance(app()).getActiveApps().put("x", new com.garmevel.model.AppEntity());
		main.refreshMobileStatus();
		assertFalse("mode 2 hides the button even with active apps", shown(main, R.id.changeMobile));
		prefs.putString(PreferenceKeys.modeNetworkKey, "1");
		main.refreshMobileStatus();
		assertTrue(shown(main, R.id.changeMobile));
	}

	@Test
	public void buttonsSwitchMobileAndWifi() {
		prefs.putString(PreferenceKeys.modeNetworkKey, "0");
		prefs.putString(PreferenceKeys.modeWifiKey, "0");
		MainActivity main = launch();
		main.findViewById(R.id.changeMobile).performClick();
		assertTrue(telephony.isDataEnabled());
		main.findViewById(R.id.changeMobile).performClick();
		assertFalse(telephony.isDataEnabled());
		main.findViewById(R.id.changeWifi).performClick();
		assertTrue(wifi.isWifiEnabled());
		main.findViewById(R.id.changeWifi).performClick();
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void mobileButtonWhileWifiConnectedAsksAndDropsThatWifi() {
		prefs.putString(PreferenceKeys.modeNetworkKey, "0");
		MainActivity main = launch();
		connectWifi();
		main.findViewById(R.id.changeMobile).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(wifi.isWifiEnabled());
		assertTrue(shown(main, R.id.mobileOpening));
	}

	@Test
	public void mobileAreaChoosesModeAndLongPressOpensApnSettings() {
		telephony.setDataEnabled(true);
		MainActivity main = launch();
		main.findViewById(R.id.manualMobile).performClick();
		choose(2);
		assertEquals("2", prefs.getStringOrEmpty(PreferenceKeys.modeNetworkKey));
		assertFalse(telephony.isDataEnabled());
		assertEquals("移动网络（关闭）", text(main, R.id.mobileTitile));

		telephony.setDataEnabled(true);
		main.findViewById(R.id.manualMobile).performLongClick();
		assertEquals("android.settings.APN_SETTINGS", started().getAction());
	}

	@Test
	public void wifiAreaOpensListAndLongPressChoosesMode() {
		MainActivity main = launch();
		wifi.setWifiEnabled(true);
		main.findViewById(R.id.manualWifi).performClick();
		assertEquals(WifiListActivity.class.getName(), started().getComponent().getClassName());

		main.findViewById(R.id.manualWifi).performLongClick();
		choose(0);
		assertEquals("0", prefs.getStringOrEmpty(PreferenceKeys.modeWifiKey));
		assertEquals("无线局域网（手动）", text(main, R.id.wifiTitile));
	}

	private static HttpServer portal() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Location", "http://localhost/login");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void healthCheckAfterWifiConnectsMarksPortal() throws Exception {
		HttpServer server = portal();
		String[] hosts = NetworkChecker.HOSTS;
		NetworkChecker.HOSTS = new String[] { "localhost:" + server.getAddress().getPort() };
		try {
			MainActivity main = launch();
			connectWifi();
			waitUntil(() -> text(main, R.id.wifiStatus).endsWith("，需要网页登录"));
			assertEquals("office 已连接，需要网页登录", text(main, R.id.wifiStatus));
			assertFalse(shown(main, R.id.wifiHealthChecking));
		} finally {
			NetworkChecker.HOSTS = hosts;
			server.stop(0);
		}
	}

	@Test
	public void wifiCheckCodesClassifyHostAnswers() throws Exception {
		HttpServer server = portal();
		try {
			assertEquals(WifiCheckCodes.ok, NetworkChecker.checkHost(app().getString(R.string.dandelion_host).substring(7)));
			assertEquals(WifiCheckCodes.webAuth, NetworkChecker.checkHost("localhost:" + server.getAddress().getPort()));
		} finally {
			server.stop(0);
		}
		assertEquals(WifiCheckCodes.dnsError, NetworkChecker.checkHost("localhost:1"));
	}

	@Test
	public void gridShowsFiveAppsAndSmsShare() {
		MainActivity main = launch();
		GridView grid = (GridView) main.findViewById(R.id.myGrid);
		assertEquals(6, grid.getAdapter().getCount());
		TextView last = (TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.SubItemText);
		assertEquals("短信分享", last.getText().toString());

		grid.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		grid.performItemClick(null, 5, 5);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(main.getString(R.string.share_sms), sms.getStringExtra("sms_body"));
	}

	@Test
	public void menuOpensScreensSharesAndExits() {
		MainActivity main = launch();
		menu(main, 2);
		assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());
		menu(main, 3);
		assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
		menu(main, 6);
		assertEquals(Tour1Activity.class.getName(), started().getComponent().getClassName());
		menu(main, 5);
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.array_share_content))
				.contains(share.getStringExtra(Intent.EXTRA_TEXT)));

		menu(main, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void tourGoesForwardAndBack() {
		Tour1Activity tour1 = Robolectric.buildActivity(Tour1Activity.class).setup().get();
		assertEquals(View.INVISIBLE, tour1.prevButton.getVisibility());
		tour1.findViewById(R.id.tourNext).performClick();
		Intent next = started();
		assertEquals(Tour2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(tour1.isFinishing());

		Tour2Activity tour2 = Robolectric.buildActivity(Tour2Activity.class, next).setup().get();
		tour2.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(Tour1Activity.class.getName(), started().getComponent().getClassName());
		tour2.findViewById(R.id.tourNext).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		android.view.MotionEvent right = android.view.MotionEvent.obtain(0, 0, 0, 300, 0, 0);
		android.view.MotionEvent left = android.view.MotionEvent.obtain(0, 0, 0, 100, 0, 0);
		assertTrue(tour2.onFling(left, right, 0, 0));
		assertEquals(Tour1Activity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void feedbackRefusesEmptyContentAndSubmitsToServer() throws Exception {
		MainActivity main = launch();
		menu(main, 2);
		deliverServices();
		assertTrue(AppStoreFactory.getInstance(app()).getActiveApps().containsKey(GlobalConstants.feedbackPackage));
		org.robolectric.android.controller.ActivityController<FeedbackActivity> controller = Robolectric
				.buildActivity(FeedbackActivity.class, started()).setup();
		FeedbackActivity feedback = controller.get();
		feedback.findViewById(R.id.button_submit).performClick();
		assertEquals("请填写反馈内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		feedback.contentInput.setText("很好用");
		feedback.contactInput.setText("qq 10000");
		feedback.extraInput.setText("论坛");
		feedback.findViewById(R.id.button_submit).performClick();
		assertEquals("谢谢您的反馈！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("", feedback.contentInput.getText().toString());
		File stored = new File(StubServer.folder, "feedback.txt");
		waitUntil(() -> stored.exists());
		String body = java.net.URLDecoder.decode(new String(Files.readAllBytes(stored.toPath()), "UTF-8"), "UTF-8");
		assertTrue(body, body.startsWith("content=很好用&contact=qq 10000&from=论坛"));

		controller.destroy();
		deliverServices();
		assertFalse(AppStoreFactory.getInstance(app()).getActiveApps().containsKey(GlobalConstants.feedbackPackage));
	}

	private void apk(String version) throws Exception {
		Files.write(new File(StubServer.folder, "dandelion-" + version + ".apk").toPath(), new byte[3000]);
	}

	@Test
	public void updateCheckOpensUpdateScreenForNewerVersion() throws Exception {
		apk("9.0.1");
		telephony.setDataEnabled(true);
		MainActivity main = launch();
		menu(main, 4);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent update = started();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("9.0.1", update.getStringExtra("version"));
		assertEquals("3", update.getStringExtra("size"));
		new File(StubServer.folder, "dandelion-9.0.1.apk").delete();
	}

	@Test
	public void updateCheckSaysCurrentOrFailure() throws Exception {
		telephony.setDataEnabled(true);
		MainActivity main = launch();
		menu(main, 4);
		waitUntil(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.stop();
		try {
			menu(main, 4);
			waitUntil(() -> "更新异常!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void updateCheckWithNetworkOffWaitsForIt() throws Exception {
		apk("9.0.2");
		MainActivity main = launch();
		menu(main, 4);
		deliverServices();
		assertTrue("the update pseudo-package opened the network", telephony.isDataEnabled());
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("9.0.2", started().getStringExtra("version"));
		new File(StubServer.folder, "dandelion-9.0.2.apk").delete();
	}

	@Test
	public void storedNewerVersionOpensUpdateScreenOnceADay() {
		prefs.putString(PreferenceKeys.updateVersionKey, "9.9");
		prefs.putString(PreferenceKeys.updateUrlKey, "http://localhost/dandelion-9.9.apk");
		launch();
		assertEquals(UpdateActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(new SimpleDateFormat("yyyMMdd").format(new Date()), prefs.getStringOrEmpty(PreferenceKeys.showUpdateDialogKey));
		launch();
		assertNull(started());
	}

	@Test
	public void jsonParserRefusesBadAnswer() {
		assertNull(JsonParser.parse("<html>portal</html>"));
		assertEquals("100", JsonParser.parse("{\"code\":\"100\",\"size\":\"3\"}").get("code"));
	}
}
