/*
 * Stores four values (login user name, order check time, VoIP config and paying flag) in the
 * app-wide default SharedPreferences of MainApp.app, through a singleton created eagerly at class
 * load. Each setter writes with apply(), which updates the in-memory preferences at once and saves
 * to disk in the background. Each getter reads back with a fixed default when the key is missing:
 * "" for the strings, 0 for the time and false for the paying flag.
 */
package me.torrenor.papagame.util;

import android.preference.PreferenceManager;

import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.util.interfaces.IKeyManager;

public class KeyManager implements IKeyManager {

    public static final String KEY_LOGIN_USER_NAME = "login_user_name";
    public static final String KEY_ORDER_CHECK_TIME = "order_check_time";
    public static final String KEY_VOIP_CONFIG = "voip_config";
    public static final String KEY_IS_PAYING = "is_paying";

    /**
     * Built at class initialisation, so getInstance never returns null. MainApp.app must be set
     * before any getter or setter is used.
     */
    private static KeyManager instance = new KeyManager();

    public static KeyManager getInstance() {
        return instance;
    }

    private KeyManager() {
    }

    @Override
    public void setLoginUserName(String nickname) {
        PreferenceManager.getDefaultSharedPreferences(MainApp.app).edit().putString(KEY_LOGIN_USER_NAME, nickname).apply();
    }

    @Override
    public String getLoginUserName() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.app).getString(KEY_LOGIN_USER_NAME, "");
    }

    @Override
    public void setOrderCheckTime(long time) {
        PreferenceManager.getDefaultSharedPreferences(MainApp.app).edit().putLong(KEY_ORDER_CHECK_TIME, time).apply();
    }

    @Override
    public long getOrderCheckTime() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.app).getLong(KEY_ORDER_CHECK_TIME, 0l);
    }

    @Override
    public void setVoipConfig(String voipConfig) {
        PreferenceManager.getDefaultSharedPreferences(MainApp.app).edit().putString(KEY_VOIP_CONFIG, voipConfig).apply();
    }

    @Override
    public String getVoipConfig() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.app).getString(KEY_VOIP_CONFIG, "");
    }

    @Override
    public boolean isPaying() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.app).getBoolean(KEY_IS_PAYING, false);
    }

    @Override
    public void setPaying(boolean isPaying) {
        PreferenceManager.getDefaultSharedPreferences(MainApp.app).edit().putBoolean(KEY_IS_PAYING, isPaying).apply();
    }
}
