package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.policy.PolicyFactory;
import com.garmevel.policy.ProcessPolicy;
import com.garmevel.service.AppStore;
import com.garmevel.service.AppStoreFactory;
import com.garmevel.service.DandelionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkNotifyTest {
	private static final String MARKET = "com.android.vending", EMAIL = "com.android.email", QQ = "com.tencent.mobileqq";
	private AppStore store;
	private TelephonyManager telephony;

	@Before
	public void setUp() throws Exception {
		boot();
		store = AppStoreFactory.getInstance(app());
		telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		telephony.setDataEnabled(false);
		installApp(MARKET, "电子市场", true);
		installApp(EMAIL, "电子邮件", true);
		app().startService(new Intent(app(), DandelionService.class));
		deliverServices();
	}

	private void startApp(String... packageNames) {
		runApps(packageNames);
		advance(3);
	}

	/** The prompt of this class that the service opened. */
	private <T extends Activity> T prompt(Class<T> type) {
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private NeedNetworkNotifyActivity askPrompt(boolean dontAskAgain) {
		startApp(MARKET);
		NeedNetworkNotifyActivity prompt = prompt(NeedNetworkNotifyActivity.class);
		if (dontAskAgain) {
			prompt.findViewById(R.id.checkbox_not_notify_again).performClick();
		}
		return prompt;
	}

	/** QQ opened the network; the market and e-mail (ask) still run when QQ ends. */
	private TempNetworkNotifyActivity stillRunningPrompt() {
		startApp(QQ);
		startApp(QQ, MARKET, EMAIL);
		startApp(MARKET, EMAIL);
		return prompt(TempNetworkNotifyActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String label(String pkg) {
		return MARKET.equals(pkg) ? "电子市场" : "电子邮件";
	}

	private ProcessPolicy policy() {
		return (ProcessPolicy) PolicyFactory.getPolicy(GlobalConstants.policyProcess);
	}

	@Test
	public void askPromptShowsTheAppAndAllowOpensNetworkForIt() {
		NeedNetworkNotifyActivity prompt = askPrompt(false);
		assertNotNull(((ImageView) prompt.findViewById(R.id.app_icon)).getDrawable());
		assertEquals("电子市场", text(prompt, R.id.textview_app_name));
		assertEquals("电子市场，下载应用需要网络", text(prompt, R.id.textview_description));
		assertFalse(telephony.isDataEnabled());

		prompt.findViewById(R.id.button_ok).performClick();
		assertTrue(prompt.isFinishing());
		deliverServices();
		assertTrue(store.getActiveApps().containsKey(MARKET));
		assertTrue(telephony.isDataEnabled());
		assertEquals("still asks next time", 1, store.findApp(MARKET).openType);
	}

	@Test
	public void allowWithDontAskAgainSavesOpenByItself() {
		askPrompt(true).findViewById(R.id.button_ok).performClick();
		assertEquals(0, store.findApp(MARKET).openType);
		assertEquals(0, app().appEntityMap.get(MARKET).openType);
	}

	@Test
	public void denyClosesAndWithDontAskAgainSavesNever() {
		NeedNetworkNotifyActivity prompt = askPrompt(false);
		prompt.findViewById(R.id.button_cancel).performClick();
		assertTrue(prompt.isFinishing());
		assertNull("the service is not told", shadowOf(app()).getNextStartedService());
		assertEquals(1, store.findApp(MARKET).openType);

		startApp();
		askPrompt(true).findViewById(R.id.button_cancel).performClick();
		assertEquals(2, store.findApp(MARKET).openType);
		assertEquals(2, app().appEntityMap.get(MARKET).openType);
	}

	@Test
	public void stillRunningPromptAllowKeepsNetworkForTheShownApp() {
		TempNetworkNotifyActivity prompt = stillRunningPrompt();
		assertNotNull(alarm(BroadcastActions.networkCloseCheck));
		List<String> names = prompt.getIntent().getStringArrayListExtra("package_names");
		String shown = names.get(0);
		assertEquals("该应用仍在运行，是否继续保持网络开启？", text(prompt, R.id.textview_description));

		prompt.findViewById(R.id.button_ok).performClick();
		assertTrue(prompt.isFinishing());
		deliverServices();
		assertTrue(store.getActiveApps().containsKey(shown));
		assertNull("the close is called off", alarm(BroadcastActions.networkCloseCheck));
		assertTrue(telephony.isDataEnabled());
		assertEquals(1, store.findApp(shown).openType);
	}

	@Test
	public void stillRunningAllowWithDontAskAgainSavesOpenByItself() {
		TempNetworkNotifyActivity prompt = stillRunningPrompt();
		String shown = prompt.getIntent().getStringArrayListExtra("package_names").get(0);
		prompt.findViewById(R.id.checkbox_not_notify_again).performClick();
		prompt.findViewById(R.id.button_ok).performClick();
		assertEquals(0, store.findApp(shown).openType);
	}

	@Test
	public void stillRunningPromptNextRefusesShowsNextAppAndClosesAfterLast() throws Exception {
		TempNetworkNotifyActivity prompt = stillRunningPrompt();
		List<String> names = new ArrayList<String>(prompt.getIntent().getStringArrayListExtra("package_names"));
		assertEquals(label(names.get(0)), text(prompt, R.id.textview_app_name));
		prompt.findViewById(R.id.button_cancel).performClick();
		deliverServices();
		assertTrue(policy().deferredApps.containsKey(names.get(0)));
		assertFalse(prompt.isFinishing());
		assertEquals(label(names.get(1)), text(prompt, R.id.textview_app_name));
		// the short wait for a connection ends and the app is shown again
		waitUntil(() -> prompt.findViewById(R.id.app_icon).getVisibility() == View.VISIBLE);

		prompt.findViewById(R.id.checkbox_not_notify_again).performClick();
		prompt.findViewById(R.id.button_cancel).performClick();
		assertTrue(prompt.isFinishing());
		deliverServices();
		assertTrue(policy().deferredApps.containsKey(names.get(1)));
		assertEquals("not ticked: still asks", 1, store.findApp(names.get(0)).openType);
		assertEquals("ticked: never", 2, store.findApp(names.get(1)).openType);
	}
}
