package com.garmevel.activity;

import static com.garmevel.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Window;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.config.BroadcastActions;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.util.ServiceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		boot();
		// opened from the main menu
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		deliverServices();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(3));
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
	}

	private ListPreference list(String key) {
		return (ListPreference) settings.findPreference(key);
	}

	@Test
	public void showsEntriesAndEnablesTimeoutsInAutomaticMode() {
		assertEquals("自动", list(PreferenceKeys.modeNetworkKey).getSummary().toString());
		assertEquals("15秒", list(PreferenceKeys.networkCloseTimeoutKey).getSummary().toString());
		assertEquals("1分钟", list(PreferenceKeys.wifiCloseTimeoutKey).getSummary().toString());
		assertEquals("9点", list("pref_timing_network_start").getSummary().toString());
		assertTrue(list(PreferenceKeys.networkCloseTimeoutKey).isEnabled());
		assertTrue(list(PreferenceKeys.wifiCloseTimeoutKey).isEnabled());
	}

	@Test
	public void modeChangeUpdatesSummaryAndTimeoutAndAutomaticAppliesCloseMode() {
		list(PreferenceKeys.modeNetworkKey).setValue("0");
		assertEquals("手动", list(PreferenceKeys.modeNetworkKey).getSummary().toString());
		assertFalse(list(PreferenceKeys.networkCloseTimeoutKey).isEnabled());

		list(PreferenceKeys.networkCloseTimeoutKey).setValue("300");
		assertEquals("5分钟", list(PreferenceKeys.networkCloseTimeoutKey).getSummary().toString());
		list(PreferenceKeys.modeNetworkKey).setValue("1");
		assertTrue(list(PreferenceKeys.networkCloseTimeoutKey).isEnabled());
		assertEquals(300, fire(BroadcastActions.networkCloseCheck));

		list(PreferenceKeys.modeWifiKey).setValue("0");
		assertFalse(list(PreferenceKeys.wifiCloseTimeoutKey).isEnabled());
		list(PreferenceKeys.modeWifiKey).setValue("1");
		assertEquals(60, fire(BroadcastActions.wifiCloseCheck));
	}

	private int hourOf(String action) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(a.triggerAtTime);
		return time.get(Calendar.HOUR_OF_DAY);
	}

	@Test
	public void timingNetworkSchedulesDailyAndCancels() {
		((CheckBoxPreference) settings.findPreference("pref_use_timing_network")).setChecked(true);
		assertEquals(9, hourOf(BroadcastActions.timingNetworkStartup));
		assertEquals(21, hourOf(BroadcastActions.networkTimingCloseCheck));
		list("pref_timing_network_end").setValue("23");
		assertEquals("23点", list("pref_timing_network_end").getSummary().toString());
		assertEquals(23, hourOf(BroadcastActions.networkTimingCloseCheck));

		((CheckBoxPreference) settings.findPreference("pref_use_timing_network")).setChecked(false);
		assertNull(alarm(BroadcastActions.timingNetworkStartup));
		assertNull(alarm(BroadcastActions.networkTimingCloseCheck));
	}

	@Test
	public void barIconSwitchRemovesAndShowsNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController.startPackage(settings, GlobalConstants.feedbackPackage);
		deliverServices();
		CheckBoxPreference barIcon = (CheckBoxPreference) settings.findPreference(PreferenceKeys.showBarIconKey);
		barIcon.setChecked(false);
		assertNull(shadowOf(nm).getNotification(GlobalConstants.msgTypeNetworkOpen));
		barIcon.setChecked(true);
		assertNotNull(shadowOf(nm).getNotification(GlobalConstants.msgTypeNetworkOpen));
	}

	@Test
	public void aboutShowsVersion() {
		Preference about = settings.findPreference(PreferenceKeys.aboutKey);
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		TextView version = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.wplus_version);
		assertEquals("版本：2.0.1", version.getText().toString());
	}
}
