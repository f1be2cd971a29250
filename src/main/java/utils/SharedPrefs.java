/*
 * Static helpers over one private file, app_prefs, fetched from the given Context on each call.
 * Writes use apply: the new value is visible to the next get at once and reaches disk in the
 * background. A get on an absent key returns the default. A get of the wrong type on an existing
 * key throws ClassCastException.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

// The app's preferences file: the user's state and the stored app config.
public class SharedPrefs {
    public static final String USER_ID = "USER_ID";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static final String SESSION_ACTIVE = "SESSION_ACTIVE";
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String TOKEN = "TOKEN";
    public static final String CUSTOM_BANNER_ENABLED = "CUSTOM_BANNER_ENABLED";
    public static final String CUSTOM_BANNER_IMAGE_URL = "CUSTOM_BANNER_IMAGE_URL";
    public static final String CUSTOM_BANNER_APP_ID = "CUSTOM_BANNER_APP_ID";

    private static SharedPreferences preferences(Context context) {
        // Android caches one SharedPreferences object per file name, so the repeated lookups share
        // it.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue, Context context) {
        return preferences(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void remove(String key, Context context) {
        preferences(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        // Wipes every key in app_prefs, the AppFlags keys included, but not qb_prefs.
        preferences(context).edit().clear().apply();
    }
}
