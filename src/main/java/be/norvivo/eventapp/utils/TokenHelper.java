/*
 * Keeps the Firebase token in the default shared preferences under a single key. The messaging
 * service writes it and MainActivity reads it. apply() writes to disk asynchronously, but hasToken
 * and getToken see the new value at once.
 */
package be.norvivo.eventapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class TokenHelper {

    private static final String FCM_TOKEN_KEY = "fcm_token";

    public static void save(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(FCM_TOKEN_KEY, token)
                .apply();
    }

    public static boolean hasToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(FCM_TOKEN_KEY);
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN_KEY, null);
    }
}
