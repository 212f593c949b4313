package com.lorvono.rajgolden.Utitly;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store for the logged-in user's details, kept in the SharedPreferences file "keystore".
 * It is Java so that get() returns a platform type: some screens test the value for null, others
 * assign it straight to a non-null String.
 */
public class Keystore {

    private static Keystore store;
    private final Context appContext;
    private final SharedPreferences preferences;

    private Keystore(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("keystore", Context.MODE_PRIVATE);
    }

    /** One instance per application; a new application (as in each test) gets a new one. */
    public static synchronized Keystore getInstance(Context context) {
        // The application context is kept so the static store never holds an activity.
        Context appContext = context.getApplicationContext();
        // Identity check: a different application object replaces the store.
        if (store == null || store.appContext != appContext) {
            store = new Keystore(appContext);
        }
        return store;
    }

    /** Returns the stored value, or def when the key is missing. */
    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public void put(String key, String value) {
        // apply writes to disk later, but a get in this process sees the value at once, e.g.
        // "pinenter" before MainActivity starts.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
