/*
 * Stores session values under one named preference store, such as the server address, push id,
 * login details and version-check results. Each getter and setter turns an enum constant into its
 * name() string and passes it to the base class.
 */
package com.mall.wine.preference;

import android.content.Context;

/**
 * 基本的preference
 * 
 */

public class SessionPreference extends BasePreference {
    /**
     * Name of the backing store; changing it points every instance at a different store.
     */
    private static final String SESSION_PREFERENCE_NAME = "WINE_SESSION_PREFERENCE";

    /**
     * Each constant's name() is the stored key, so renaming a constant leaves values saved under
     * the old name unreachable.
     */
    public enum SessionPreferenceType {
        // 酒业商城后台服务器地址
        WINE_SERVER_URL,
        // 接收推送push_id
        PUSH_REGISTER_ID,
        // 登录偏好
        LOGIN_PREFERENCE_LOGIN_NAME, LOGIN_PREFERENCE_USER_NAME, LOGIN_PREFERENCE_PASSWORD,
        LOGIN_PREFERENCE_PHONE_NUMBER, LOGIN_PREFERENCE_KEY, LOGIN_PREFERENCE_EXPIRED_TIME,
        // 图像地址
        LOGIN_PREFERENCE_PIC_THUMB_URL, LOGIN_PREFERENCE_PIC_URL,
        // 版本信息
        VERSION_PREFERENCE_HAS_UPDATE,
        VERSION_PREFERENCE_FORCE_UPDATE,
        VERSION_PREFERENCE_DOWNLOAD_URL,
        VERSION_PREFERENCE_NEW_VERSION,
        VERSION_PREFERENCE_SIZE,
        VERSION_PREFERENCE_FEATURE_DESCRIPTION
    }

    public SessionPreference(Context context) {
        super(context, SESSION_PREFERENCE_NAME);
    }

    public void setString(SessionPreferenceType keyType, String value) {
        super.setString(keyType.name(), value);
    }

    public String getString(SessionPreferenceType keyType) {
        return super.getString(keyType.name());
    }

    /**
     * Writes null for each key in the enum, one setString call per constant; keys outside the enum
     * are not touched.
     */
    public void clearAllData() {
        SessionPreferenceType[] types = SessionPreferenceType.values();
        for (SessionPreferenceType type : types) {
            setString(type, null);
        }
    }

}
