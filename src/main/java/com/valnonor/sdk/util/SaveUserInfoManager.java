package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the user's saved values; a missing key reads as "".
 */
public class SaveUserInfoManager {
    private final SharedPreferences preferences;

    private SaveUserInfoManager(Context context) {
        preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static SaveUserInfoManager getInstance(Context context) {
        return new SaveUserInfoManager(context);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }
}
