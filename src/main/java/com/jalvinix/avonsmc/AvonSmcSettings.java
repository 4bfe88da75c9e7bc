/*
 * Keeps the signed-in rep's details, the market id, the screen size and a pending deep link path
 * in public static fields, mirrored to the default SharedPreferences under fixed keys.
 * setSharedPreferencesFromAppContext must run before readSettings, saveSettings or any getter,
 * because they all use the stored reference; the application does this in onCreate. Getters reload
 * every field from preferences only when no read has happened since resetReadState. Until then
 * they return whatever was last assigned, saved or not. Push settings per rep are kept apart as
 * one JSON string, parsed and rewritten on each call.
 */
package com.jalvinix.avonsmc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.jalvinix.avonsmc.pojo.PushNotificationState;
import com.jalvinix.avonsmc.pojo.PushNotificationUserState;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The app's settings: static fields that the screens set and then save, kept in the default
 * SharedPreferences. They are read from there once, and again after resetReadState.
 */
public class AvonSmcSettings {

    private static final String KEY_MARKET_ID = "market_id";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_REPRESENTATIVE = "representative";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_PUBKEY = "pubkey";
    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";
    private static final String KEY_PENDING_DEEPLINK_PATH = "pending_deeplink_path";
    private static final String KEY_PUSH_SETTINGS = "push_notification_settings";

    public static int marketId;
    public static String displayName;
    public static String representative;
    public static String password;
    public static String firstName;
    public static String lastName;
    public static String pubkey;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Private and left out of saveSettings: it is only loaded by readSettings and removed by
     * clearPendingDeeplinkPath, so saving never writes or erases it.
     */
    private static String pendingDeeplinkPath;
    private static SharedPreferences sharedPreferences;
    private static boolean settingsRead;

    /**
     * The default preferences, the same store that the screens save into directly.
     */
    public static void setSharedPreferencesFromAppContext(Context context) {
        // The application context is taken so the stored reference does not hold on to an activity
        // that is passed in.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static void readSettings() {
        // Missing keys give 0 for the ints and null for the strings, so a fresh install reads
        // market id 0 and no rep.
        marketId = sharedPreferences.getInt(KEY_MARKET_ID, 0);
        displayName = sharedPreferences.getString(KEY_DISPLAY_NAME, null);
        representative = sharedPreferences.getString(KEY_REPRESENTATIVE, null);
        password = sharedPreferences.getString(KEY_PASSWORD, null);
        firstName = sharedPreferences.getString(KEY_FIRST_NAME, null);
        lastName = sharedPreferences.getString(KEY_LAST_NAME, null);
        pubkey = sharedPreferences.getString(KEY_PUBKEY, null);
        screenWidth = sharedPreferences.getInt(KEY_SCREEN_WIDTH, 0);
        screenHeight = sharedPreferences.getInt(KEY_SCREEN_HEIGHT, 0);
        pendingDeeplinkPath = sharedPreferences.getString(KEY_PENDING_DEEPLINK_PATH, null);
        // Any later call of readSettings, direct or through readSettingsOnce after a reset,
        // overwrites every field, including ones assigned but not yet saved.
        settingsRead = true;
    }

    /**
     * The next getter reads the preferences again, picking up what was stored since.
     */
    public static void resetReadState() {
        settingsRead = false;
    }

    private static void readSettingsOnce() {
        if (!settingsRead) {
            readSettings();
        }
    }

    public static void saveSettings() {
        saveSettings(sharedPreferences);
    }

    public static void saveSettings(SharedPreferences preferences) {
        // A null string here removes its key, so after performLogout the next read yields null
        // again. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        preferences.edit()
                .putInt(KEY_MARKET_ID, marketId)
                .putString(KEY_DISPLAY_NAME, displayName)
                .putString(KEY_REPRESENTATIVE, representative)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_FIRST_NAME, firstName)
                .putString(KEY_LAST_NAME, lastName)
                .putString(KEY_PUBKEY, pubkey)
                .putInt(KEY_SCREEN_WIDTH, screenWidth)
                .putInt(KEY_SCREEN_HEIGHT, screenHeight)
                .apply();
    }

    public static int getMarketId() {
        readSettingsOnce();
        return marketId;
    }

    public static String getPubkey() {
        readSettingsOnce();
        return pubkey;
    }

    public static String getRepresentative(Context context) {
        readSettingsOnce();
        return representative;
    }

    public static String getPendingDeeplinkPath(Context context) {
        readSettingsOnce();
        return pendingDeeplinkPath;
    }

    public static void clearPendingDeeplinkPath(Context context) {
        pendingDeeplinkPath = null;
        // Both the field and the stored key are cleared; clearing only the field would let the
        // next readSettings bring the path back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_PENDING_DEEPLINK_PATH).apply();
    }

    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Forgets the signed-in rep; the market and each rep's push settings stay.
     */
    public static void performLogout(Context context) {
        // The market id and screen size keep their values and are written back unchanged. The push
        // settings key is not part of saveSettings, so it survives the logout.
        pubkey = null;
        representative = null;
        password = null;
        firstName = null;
        lastName = null;
        saveSettings(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Push settings of every rep that signed in on this device, keyed by rep id; null when none.
     */
    public static PushNotificationUserState getPushNotificationSettingsByUser(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PUSH_SETTINGS, null);
        // Parsed afresh on every call and not cached; changes to the returned object only persist
        // through setPushNotificationSettingsByUser.
        return json == null ? null : new Gson().fromJson(json, PushNotificationUserState.class);
    }

    public static void setPushNotificationSettingsByUser(Context context, PushNotificationUserState state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_PUSH_SETTINGS, new Gson().toJson(state)).apply();
    }

    /**
     * Read, change, write: each missing level (the whole state, the users map, the rep's entry,
     * its pushState map) is created, then the whole JSON is saved again. For example, rep "12345",
     * key "share_visited_enabled" and false on an empty store give users {"12345": pushState
     * {"share_visited_enabled": false}}.
     */
    public static void updatePushNotificationSettingForUser(Context context, String repId, String key, boolean enabled) {
        PushNotificationUserState state = getPushNotificationSettingsByUser(context);
        if (state == null) {
            state = new PushNotificationUserState();
        }
        if (state.users == null) {
            state.users = new HashMap<>();
        }
        PushNotificationState userState = state.users.get(repId);
        if (userState == null) {
            userState = new PushNotificationState();
            state.users.put(repId, userState);
        }
        if (userState.pushState == null) {
            userState.pushState = new HashMap<>();
        }
        userState.pushState.put(key, enabled);
        setPushNotificationSettingsByUser(context, state);
    }
}
