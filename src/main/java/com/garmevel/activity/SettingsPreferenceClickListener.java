/*
 * Preference click handler that opens the about dialog and returns false, so the click is not
 * reported as consumed.
 */
package com.garmevel.activity;

import android.preference.Preference;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    
    final SettingsActivity activity;

    SettingsPreferenceClickListener(SettingsActivity settingsActivity) {
        super();
        activity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference arg0) {
        SettingsActivity.showAboutDialog(activity);
        return false;
    }
    
}
