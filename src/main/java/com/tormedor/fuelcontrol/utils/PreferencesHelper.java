/*
 * Wraps one private SharedPreferences file behind a single shared instance. initHelper must run
 * before getInstance, which returns null until then; a second call replaces the instance. Writes
 * use apply, so they return before the file is written, while reads on the same instance already
 * see the new value.
 */
package com.tormedor.fuelcontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and sign-in state, kept in one SharedPreferences file; a null String value
 * removes the key.
 */
public class PreferencesHelper {

    private static PreferencesHelper instance;
    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        // Holding the application context keeps the static instance from holding on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences("fuel_control", Context.MODE_PRIVATE);
    }

    public static void initHelper(Context context) {
        instance = new PreferencesHelper(context);
    }

    public static PreferencesHelper getInstance() {
        return instance;
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
