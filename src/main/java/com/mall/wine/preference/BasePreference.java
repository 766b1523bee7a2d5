/*
 * Wraps one private SharedPreferences file chosen by name and stores strings in it. Writing null
 * removes the key, so getString then returns null again.
 */
package com.mall.wine.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 私有SharedPreferences的基础读写
 */
public class BasePreference {
    private SharedPreferences preferences;

    public BasePreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // null值时删除该key
    public void setString(String key, String value) {
        if (value == null) {
            // commit writes synchronously, so the change is persisted before setString returns.
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
