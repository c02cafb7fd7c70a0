/*
 * Reads and writes app flags and the remembered user in the same "setting" preferences file that
 * AppHelper uses. Profile strings and the password are saved through AppHelper.encrypt; getters
 * pass the stored value, or "" when the key is absent, through AppHelper.decrypt. Boolean flags
 * are stored unencrypted, and each setter applies its changes asynchronously.
 */
package com.dortalix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortalix.items.UserProfile;

public class SettingsStore {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * AppHelper.logout and setRememberMe also write uid, pass and rem, so both classes change the
     * same entries.
     */
    private static String KEY_UID = "uid", KEY_NAME = "name", KEY_EMAIL = "email", KEY_MOBILE = "mobile",
            KEY_ADDRESS = "address", KEY_CITY = "city", KEY_REM = "rem", KEY_PASS = "pass", KEY_AUTOLOGIN = "autologin";

    public SettingsStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Notifications count as enabled until setNotificationEnabled(false) is stored.
     */
    public Boolean getNotificationEnabled() {
        return prefs.getBoolean("noti", true);
    }

    /**
     * Each string goes through encrypt before storage. A null field or null pass throws
     * NullPointerException inside encrypt before apply runs.
     */
    public void saveUser(UserProfile user, Boolean rem, String pass) {
        prefsEditor.putBoolean(KEY_REM, rem);
        prefsEditor.putString(KEY_UID, AppHelper.encrypt(user.getId()));
        prefsEditor.putString(KEY_NAME, AppHelper.encrypt(user.getName()));
        prefsEditor.putString(KEY_MOBILE, AppHelper.encrypt(user.getMobile()));
        prefsEditor.putString(KEY_EMAIL, AppHelper.encrypt(user.getEmail()));
        prefsEditor.putString(KEY_CITY, AppHelper.encrypt(user.getCity()));
        prefsEditor.putString(KEY_ADDRESS, AppHelper.encrypt(user.getAddress()));
        prefsEditor.putBoolean(KEY_REM, rem);
        prefsEditor.putString(KEY_PASS, AppHelper.encrypt(pass));
        prefsEditor.apply();
    }

    public void setNotificationEnabled(Boolean val) {
        prefsEditor.putBoolean("noti", val);
        prefsEditor.apply();
    }

    /**
     * Reads true until setFirstOpen(false) is stored; kept separate from the appfirstopen key.
     */
    public Boolean isFirstOpen() {
        return prefs.getBoolean("firstopen", true);
    }

    public void setFirstOpen(Boolean val) {
        prefsEditor.putBoolean("firstopen", val);
        prefsEditor.apply();
    }

    /**
     * Reads true until setAppFirstOpen(false) is stored.
     */
    public Boolean isAppFirstOpen() {
        return prefs.getBoolean("appfirstopen", true);
    }

    public void setAppFirstOpen(Boolean val) {
        prefsEditor.putBoolean("appfirstopen", val);
        prefsEditor.apply();
    }

    public String getEmail() {
        return AppHelper.decrypt(prefs.getString(KEY_EMAIL, ""));
    }
    public String getPassword() {
        return AppHelper.decrypt(prefs.getString(KEY_PASS, ""));
    }
    /**
     * Also overwrites the stored password with an empty string, so getPassword no longer yields
     * the saved password after this call.
     */
    public void setRemember(Boolean rem) {
        prefsEditor.putBoolean(KEY_REM, rem);
        prefsEditor.putString(KEY_PASS, "");
        prefsEditor.apply();
    }

    public String getMobile() {
        return AppHelper.decrypt(prefs.getString(KEY_MOBILE, ""));
    }

    public void setAutoLogin(Boolean rem) {
        prefsEditor.putBoolean(KEY_AUTOLOGIN, rem);
        prefsEditor.apply();
    }

    public String getAddress() {
        return AppHelper.decrypt(prefs.getString(KEY_ADDRESS, ""));
    }

    public String getCity() {
        return AppHelper.decrypt(prefs.getString(KEY_CITY, ""));
    }

    /**
     * Auto-login reads false until setAutoLogin(true) is stored.
     */
    public Boolean isAutoLogin() {
        return prefs.getBoolean(KEY_AUTOLOGIN, false);
    }

    /**
     * Reads false when rem was never stored.
     */
    public Boolean isRemembered() {
        return prefs.getBoolean(KEY_REM, false);
    }
}
