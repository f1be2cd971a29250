/*
 * Ends the session on this device: both login flags become false, and the user id and token are
 * removed.
 */
package utils;

import android.content.Context;

import common.SharedPrefsHelper;

public class SessionManager {
    public static void logout(Context context) {
        SharedPrefs.putBoolean(SharedPrefs.IS_LOGGED_IN, false, context);
        SharedPrefs.putBoolean(SharedPrefs.SESSION_ACTIVE, false, context);
        SharedPrefs.remove(SharedPrefs.USER_ID, context);
        SharedPrefs.remove(SharedPrefs.TOKEN, context);
        // A null value removes the key, so getQbUser returns null afterwards.
        SharedPrefsHelper.getInstance().save(SharedPrefsHelper.QB_USER, null);
    }
}
