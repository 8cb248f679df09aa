package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.biz.BizManager;
import com.garmevel.model.AppEntity;
import com.garmevel.service.AppStore;
import com.garmevel.service.AppStoreFactory;
import com.garmevel.service.DandelionService;
import com.garmevel.util.ItemOrderComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetPolicyActivityTest {
	private static final String NOTES = "com.example.notes", READER = "com.example.reader";
	private AppStore store;
	private NetPolicyActivity list;
	private ExpandableListView listView;

	@Before
	public void setUp() throws Exception {
		boot();
		store = AppStoreFactory.getInstance(app());
		installApp(NOTES, "记事本", true);
		installApp(READER, "阅读器", true);
		installApp("com.example.daemon", "后台服务", false);
		// as if installed before the app's first start: it writes their rows, and a new process loads them into the map
		BizManager biz = new BizManager(app());
		biz.syncInstalledApps();
		app().appEntityMap.clear();
		biz.cleanUpRecords();
		app().startService(new Intent(app(), DandelionService.class));
		deliverServices();
	}

	private void startApp(String... packageNames) {
		runApps(packageNames);
		advance(3);
	}

	/** The main screen's header button opens the list. */
	private void openList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hdr_btn_applist).performClick();
		list = Robolectric.buildActivity(NetPolicyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		listView = list.getExpandableListView();
		deliverServices();
	}

	private View row(long packedPosition) {
		idle();
		return listView.getChildAt(listView.getFlatListPosition(packedPosition));
	}

	private View group(int g) {
		return row(ExpandableListView.getPackedPositionForGroup(g));
	}

	private View child(int g) {
		return row(ExpandableListView.getPackedPositionForChild(g, 0));
	}

	private void clickGroup(int g) {
		int flat = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		listView.performItemClick(group(g), flat, flat);
		idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void choose(View child, int button, int item) {
		child.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void listShowsLaunchableAppsRunningFirstThenByUseWithRulesAndCounts() {
		startApp(NOTES);
		startApp();
		startApp(READER);
		openList();

		assertEquals("the app itself runs too", "(2/3)", ((TextView) list.findViewById(R.id.num)).getText().toString());
		assertEquals("阅读器", text(group(0), R.id.appName));
		assertEquals("蒲公英上网助手", text(group(1), R.id.appName));
		assertEquals("记事本", text(group(2), R.id.appName));
		assertEquals("询问是否开启网络，熄屏1分钟后关闭网络", text(group(2), R.id.network_open_rule));
		assertEquals("从不开启网络", text(group(1), R.id.network_open_rule));

		clickGroup(0);
		assertTrue(listView.isGroupExpanded(0));
		assertEquals(View.GONE, group(0).findViewById(R.id.network_open_rule).getVisibility());
		assertEquals("正在运行", text(child(0), R.id.textview_run_app));
		clickGroup(1);
		assertFalse(listView.isGroupExpanded(0));
		assertEquals(View.VISIBLE, group(0).findViewById(R.id.network_open_rule).getVisibility());
		assertEquals(View.GONE, group(1).findViewById(R.id.network_open_rule).getVisibility());
	}

	@Test
	public void openLaunchesTheAppAndReturnAndBackGoToMainScreen() throws Exception {
		openList();
		clickGroup(1);
		child(1).findViewById(R.id.btn_open_app).performClick();
		assertEquals(NOTES + ".Main", shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.netpolicy_return).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());

		openList();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void openRuleDialogSavesRuleRefreshesMapAndTellsService() {
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		telephony.setDataEnabled(false);
		startApp(READER);
		openList();
		clickGroup(0);

		choose(child(0), R.id.btn_open_rule, 0);
		assertEquals(0, store.findApp(READER).openType);
		assertEquals(0, app().appEntityMap.get(READER).openType);
		assertEquals("启动应用时，自动开启网络", text(child(0), R.id.network_open_rule));
		deliverServices();
		assertTrue(store.getActiveApps().containsKey(READER));
		assertTrue(telephony.isDataEnabled());

		choose(child(0), R.id.btn_open_rule, 2);
		assertEquals(2, store.findApp(READER).openType);
		deliverServices();
		assertFalse(store.getActiveApps().containsKey(READER));

		choose(child(0), R.id.btn_open_rule, 1);
		assertEquals(1, app().appEntityMap.get(READER).openType);
		assertEquals("应用启动时将询问是否开启网络", ShadowToast.getTextOfLatestToast());
		assertNull("ask: nothing to tell", shadowOf(app()).getNextStartedService());
	}

	@Test
	public void screenOffDialogSavesTheTiming() {
		openList();
		clickGroup(1);
		choose(child(1), R.id.btn_screen_rule, 3);
		assertEquals(1800, store.findApp(NOTES).closeTiming);
		assertEquals("熄屏时，熄屏30分钟后关闭网络", text(child(1), R.id.screen_close_rule));
	}

	private static AppEntity entity(boolean running, int useCount, int openType) {
		AppEntity e = new AppEntity();
		e.running = running;
		e.useCount = useCount;
		e.openType = openType;
		return e;
	}

	@Test
	public void orderIsRunningFirstThenMostUsedThenOpenType() {
		AppEntity never = entity(false, 9, 2), ask = entity(false, 5, 1), open = entity(false, 5, 0), run = entity(true, 0, 2);
		List<AppEntity> apps = new ArrayList<AppEntity>(Arrays.asList(never, ask, open, run));
		Collections.sort(apps, new ItemOrderComparator());
		assertEquals(Arrays.asList(run, never, open, ask), apps);
	}
}
