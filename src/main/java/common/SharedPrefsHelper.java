/*
 * Lazy singleton over the qb_prefs file. saveQbUser stores the QBUser as Gson JSON under qb_user,
 * and getQbUser maps it back, returning null when nothing is stored. Each call looks the file up
 * through App.getInstance, so App.onCreate must have run first.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quickblox.users.model.QBUser;
import com.valsanex.randomvideochatcall.App;

// The QuickBlox session's own preferences file.
public class SharedPrefsHelper {
    public static final String QB_USER = "qb_user";
    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences("qb_prefs", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void saveQbUser(QBUser user) {
        save(QB_USER, new Gson().toJson(user));
    }

    public QBUser getQbUser() {
        String json = preferences().getString(QB_USER, null);
        return json == null ? null : new Gson().fromJson(json, QBUser.class);
    }

    public void clearAllData() {
        // Empties only qb_prefs; app_prefs is left untouched.
        preferences().edit().clear().apply();
    }
}
