/*
 * Thin static wrappers over the private SharedPreferences file "gank_sdk". Each call fetches the
 * file from the given context, so any Context of the app reaches the same store.
 */
package com.renribex.sdkcommunication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the SDK in one SharedPreferences file.
 */
public class MvUtil {
    private static final String NAME = "gank_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk asynchronously, but the getters see the new value in memory at
        // once.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as "", false, 0 or 0L; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getString(context, key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }
}
