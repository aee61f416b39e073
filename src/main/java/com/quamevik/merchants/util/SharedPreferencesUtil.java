/*
 * Reads and writes single values in one private preferences file named merchants, opening it
 * through the given context on every call.
 */
package com.quamevik.merchants.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String FILE_NAME = "merchants";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, so later reads see the value at once even though
        // it may not be on disk yet.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
