package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brareno.core.internal.PPCore;

/**
 * Small values that the SDK keeps between steps and runs (the purchase gate flag, the cached
 * login info), in the "pp_data_cache" preferences.
 */
public class PPDataCacheManager {

    private static SharedPreferences prefs() {
        return PPCore.getInstance().getCtx().getSharedPreferences("pp_data_cache", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
