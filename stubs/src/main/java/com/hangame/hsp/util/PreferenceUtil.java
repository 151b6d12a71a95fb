// Stand-in for the host SDK's preferences: the app's shared preferences named "hsp".
package com.hangame.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hangame.hsp.ui.ResourceUtil;

public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    public static SharedPreferences getPreferences() {
        return ResourceUtil.getContext().getSharedPreferences("hsp", Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
