/*
 * Keeps the kiosk's settings in a private SharedPreferences file: login details, device and table
 * identifiers, restaurant details and two database version numbers. Each setter opens a fresh
 * editor and commits it at once, so the value is stored by the time the setter returns. Getters
 * fall back to an empty string, or to a fixed number for the version keys, when a key was never
 * written.
 */
package com.evretor.dini.feedbackkiosk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private SharedPreferences prefs;
    /**
     * Shared by all setters and replaced on every call, so no pending edit carries over from one
     * setter to the next.
     */
    private SharedPreferences.Editor editor;

    private final String restaurantNameKey = "RestaurantName";
    private final String restaurantAddressKey = "RestaurantAddress";
    private final String serverSessionTokenKey = "ServerSessionToken";
    private final String tableIdKey = "TableID";
    private final String savedDbVersionKey = "SavedDbVersion";
    private final String currentDbVersionKey = "CurrentDbVersion";
    private final String deviceIdKey = "DeviceId";
    private final String homeBgImageKey = "HomeBgImage";
    private final String thankingBgImageKey = "ThankingBgImage";
    private final String logoKey = "Logo";
    private final String themeKey = "Theme";

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("DiniFeedback", Context.MODE_PRIVATE);
    }

    /**
     * Username and password use literal keys instead of the key fields; both default to an empty
     * string when unset.
     */
    public String getUsername() {
        return prefs.getString("DiniUsername", "");
    }

    /**
     * Compared with the saved version in isDbUpToDate; reads back as 0 until first set.
     */
    public void setCurrentDbVersion(int value) {
        editor = prefs.edit();
        editor.putInt(currentDbVersionKey, value);
        // commit writes synchronously and returns only once the value is stored, so a getter
        // called right after sees it.
        editor.commit();
    }

    public void setUsername(String userName) {
        editor = prefs.edit();
        editor.putString("DiniUsername", userName);
        editor.commit();
    }

    public String getPassword() {
        return prefs.getString("DiniPassword", "");
    }

    public void setSavedDbVersion(int value) {
        editor = prefs.edit();
        editor.putInt(savedDbVersionKey, value);
        editor.commit();
    }

    public void setPassword(String password) {
        editor = prefs.edit();
        editor.putString("DiniPassword", password);
        editor.commit();
    }

    public String getDeviceId() {
        return prefs.getString(deviceIdKey, "");
    }

    public void setDeviceId(String value) {
        editor = prefs.edit();
        editor.putString(deviceIdKey, value);
        editor.commit();
    }

    public String getRestaurantName() {
        return prefs.getString(restaurantNameKey, "");
    }

    public void setRestaurantName(String value) {
        editor = prefs.edit();
        editor.putString(restaurantNameKey, value);
        editor.commit();
    }

    public String getRestaurantAddress() {
        return prefs.getString(restaurantAddressKey, "");
    }

    public void setRestaurantAddress(String value) {
        editor = prefs.edit();
        editor.putString(restaurantAddressKey, value);
        editor.commit();
    }

    public String getTableId() {
        return prefs.getString(tableIdKey, "");
    }

    public void setTableId(String value) {
        editor = prefs.edit();
        editor.putString(tableIdKey, value);
        editor.commit();
    }

    public int getCurrentDbVersion() {
        return prefs.getInt(currentDbVersionKey, 0);
    }

    public int getSavedDbVersion() {
        // Defaults to -1, one below the current version's default of 0, so a device that never
        // saved a version always counts as out of date.
        return prefs.getInt(savedDbVersionKey, -1);
    }

    /**
     * On a fresh install saved is -1 and current is 0, so -1 >= 0 is false; after
     * setSavedDbVersion(3) with current 3, 3 >= 3 gives true, and a saved value above current also
     * passes.
     */
    public boolean isDbUpToDate() {
        return (getSavedDbVersion() >= getCurrentDbVersion());
    }
}
