/*
 * Static helpers over one private SharedPreferences file, opened again on every call. The getters
 * first check contains, so a missing key yields null for strings and the caller's default for ints
 * and longs. The setters use apply, which writes to disk asynchronously, so a value read back
 * right away comes from the in-memory copy.
 */
package com.zalsaren.photoframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String getString(Context context, String key) {
        SharedPreferences prefs =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        }
        // Returning null rather than an empty string lets callers tell a key that was never stored
        // from one stored as empty.
        return null;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor prefEditor =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE).edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor prefEditor =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE).edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor prefEditor =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE).edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs =
                context.getSharedPreferences("nagole_preferences", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            // If the key was saved with a different type, SharedPreferences throws
            // ClassCastException instead of returning defValue.
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }
}
