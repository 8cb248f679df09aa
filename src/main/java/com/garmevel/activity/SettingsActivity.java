/*
 * Preference screen built from settings_pref. onResume sets each list preference's summary to its
 * selected entry. It also enables the network and wifi close-timeout preferences only when their
 * matching mode value is "1". A shared PreferenceChangeListener is registered with the
 * PreferenceStore in onResume and unregistered in onPause. Clicking the about item opens a dialog
 * that shows the version of the base package.
 */
package com.garmevel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.garmevel.R;
import com.garmevel.config.GlobalConstants;
import com.garmevel.config.PreferenceKeys;
import com.garmevel.listener.PreferenceChangeListener;
import com.garmevel.prefs.PreferenceStore;
import com.garmevel.util.AppUtils;

public class SettingsActivity extends PreferenceActivity {
	private PreferenceStore preferences;

	/**
	 * Builds the about dialog from the about layout. The version is filled into the wplus_version
	 * format string. The close button has a null listener, so tapping it just dismisses the
	 * dialog.
	 */
	static void showAboutDialog(SettingsActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_logo);
		builder.setTitle(R.string.about);
		builder.setNegativeButton(R.string.btn_close, null);
		View view = activity.getLayoutInflater().inflate(R.layout.about, null);
		TextView versionView = (TextView) view.findViewById(R.id.wplus_version);
		String version = AppUtils.getPackageVersion(activity, GlobalConstants.basePackage);
		versionView.setText(String.format(activity.getString(R.string.wplus_version), version));
		((TextView) view.findViewById(R.id.about_info)).setText(activity.getString(R.string.about_info));
		builder.setView(view);
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_pref);

		// Both the listener and the store are created here because onResume and onPause use them
		// and must not find them null.
		changeListener = new PreferenceChangeListener(this);
		preferences= new PreferenceStore(this);

		findPreference(PreferenceKeys.aboutKey).setOnPreferenceClickListener(
				new SettingsPreferenceClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with registering in onResume, so the listener only receives
		// changes while the screen is in the foreground.
		this.preferences.unregisterListener(changeListener);
	}

	private PreferenceChangeListener changeListener;

	@Override
	protected void onResume() {
		super.onResume();

		preferences.registerListener(changeListener);

		ListPreference netModePref = (ListPreference) findPreference(PreferenceKeys.modeNetworkKey);
		// The summary mirrors the selected entry. It is set here, so it is refreshed each time the
		// screen resumes.
		netModePref.setSummary(netModePref.getEntry());
		// Calling "1".equals tolerates a null value: any value other than "1", including none,
		// disables the network close-timeout preference.
		if ("1".equals(netModePref.getValue())) {
			findPreference(PreferenceKeys.networkCloseTimeoutKey).setEnabled(true);
		} else {
			findPreference(PreferenceKeys.networkCloseTimeoutKey).setEnabled(false);
		}

		ListPreference wifiModePref = (ListPreference) findPreference(PreferenceKeys.modeWifiKey);
		wifiModePref.setSummary(wifiModePref.getEntry());
		// Same rule for wifi: mode "1" enables the wifi close-timeout preference, and anything
		// else disables it.
		if ("1".equals(wifiModePref.getValue())) {
			findPreference(PreferenceKeys.wifiCloseTimeoutKey).setEnabled(true);
		} else {
			findPreference(PreferenceKeys.wifiCloseTimeoutKey).setEnabled(false);
		}

		ListPreference networkCloseTimeoutPref = (ListPreference) findPreference(PreferenceKeys.networkCloseTimeoutKey);
		networkCloseTimeoutPref.setSummary(networkCloseTimeoutPref.getEntry());

		ListPreference wifiCloseTimeoutPref = (ListPreference) findPreference(PreferenceKeys.wifiCloseTimeoutKey);
		wifiCloseTimeoutPref.setSummary(wifiCloseTimeoutPref.getEntry());

		// These two timing preferences are looked up by literal keys, not through PreferenceKeys.
		ListPreference networkTimingStart = (ListPreference) findPreference("pref_timing_network_start");
		networkTimingStart.setSummary(networkTimingStart.getEntry());
		ListPreference networkTimingEnd = (ListPreference) findPreference("pref_timing_network_end");
		networkTimingEnd.setSummary(networkTimingEnd.getEntry());

	}
}
