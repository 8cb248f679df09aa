/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, so callers need only
 * a Context. Every setter writes through commit(), which blocks until the value is stored. The
 * plain getters fall back to 0, an empty string or false when a key is missing. Change listeners
 * are passed straight to the underlying preferences.
 */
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
        return prefs.getInt(key, 0);
    }

    public final String getStringOrEmpty(String key) {
        return prefs.getString(key, "");
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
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
        return prefs.getBoolean(key, defValue);
    }

    public final boolean isEnabled(String key) {
        return prefs.getBoolean(key, false);
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every key in the default preferences, not only keys written through this class, and
     * returns whether the commit succeeded.
     */
    public final boolean clear() {
        return prefs.edit().clear().commit();
    }

    /**
     * True for a key holding a value of any type, which tells a stored 0 or false apart from a
     * missing key.
     */
    public final boolean hasKey(String key) {
        return prefs.contains(key);
    }
}
