package com.garmevel.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceStore {
    private final SharedPreferences prefs;
    private final Context context;

    public PreferenceStore(Context c) {
        context = c;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void registerListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.registerOnSharedPreferenceChangeListener(l);
    }

    public final int getInt(String key) {
        int v = prefs.getInt(key, 0);
        return v;
    }

    public final String getStringOrEmpty(String key) {
        String v = prefs.getString(key, "");
        return v;
    }

    public final String getString(String key, String defValue) {
        String v = prefs.getString(key, defValue);
        return v;
    }
    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public final void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        boolean enabled = prefs.getBoolean(key, defValue);
        return enabled;
    }

    public final boolean isEnabled(String key) {
        boolean enabled = prefs.getBoolean(key, false);
        return enabled;
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public final boolean clear() {
        return prefs.edit().clear().commit();
    }

    public final boolean hasKey(String key) {
        return prefs.contains(key);
    }
}
