/*
 * Hands out one key per install: the first call makes a random one and saves it in the app's
 * private preferences, and later calls read it back.
 */
package common.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the key this install sends as auth_key: made once and kept in the app's preferences.
 */
public class AuthKeyManager {
    private static final String KEY = "auth_key";
    private static AuthKeyManager instance = null;

    public static synchronized AuthKeyManager getInstance() {
        if (instance == null) {
            instance = new AuthKeyManager();
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot both find no key and save different ones.
     */
    public synchronized String getAuthKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String authKey = prefs.getString(KEY, null);
        if (authKey == null) {
            authKey = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the key is saved before it is returned.
            prefs.edit().putString(KEY, authKey).commit();
        }
        return authKey;
    }
}
