package com.evvivel.android.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Remembers, per table, whether the server lets this user sync it. A table nothing was recorded
 * for counts as permitted.
 */
public class PermissionStore {

    private final SharedPreferences preferences;

    public PermissionStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPermission(String table, boolean granted) {
        preferences.edit().putBoolean(table + "_permitted", granted).commit();
    }

    public boolean hasPermission(String table) {
        return preferences.getBoolean(table + "_permitted", true);
    }
}
