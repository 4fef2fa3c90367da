/*
 * Hands out one SharedPreferences-backed store per file name and keeps it in a static map, so
 * every caller asking for the same name shares one object. Writes go through apply(), and reads
 * fall back to the caller's default, or to an empty string or false, when a key is absent.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences wrapper, one cached instance per file name.
 */
public class PreferenceStore {
    /**
     * Keyed by the file name after blank names are replaced, so null and all-whitespace names
     * share the default entry.
     */
    private static Map<String, PreferenceStore> instances = new HashMap<>();
    private SharedPreferences preferences;

    public static PreferenceStore getInstance(Context context, String filename) {
        // a blank file name falls back to the default file
        if (isBlank(filename)) {
            filename = "spUtils";
        }
        // Only the first call for a name uses its context to open the file; later calls get the
        // cached store back whatever context they pass.
        PreferenceStore store = instances.get(filename);
        if (null == store) {
            store = new PreferenceStore(context, filename);
            instances.put(filename, store);
        }
        return store;
    }

    private PreferenceStore(Context context, String filename) {
        preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String string) {
        preferences.edit().putString(key, string).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int i) {
        preferences.edit().putInt(key, i).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean b) {
        preferences.edit().putBoolean(key, b).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Example: null and "  " give true; " a" gives false at the first non-whitespace character.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }

        final int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

}
