/*
 * Application object that other classes reach through getInstance, which returns null until
 * onCreate has run, so SharedPrefsHelper and ApiClient need the app started first. It caches
 * latestVersion from app_prefs, tells whether a network is up, shows the alert_dialog layout
 * through DialogPlus, empties the cache directory and logs the chat service out. showAlertDialog
 * and showUpdateDialog both go through showDialog and differ only in whether the dialog can be
 * cancelled and in what its button does.
 */
package com.valsanex.randomvideochatcall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.quickblox.chat.QBChatService;

import java.io.File;

import utils.SharedPrefs;

public class App extends Application {
    private static App instance;
    public String latestVersion;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Falls back to "0" when no version was ever stored; the field is public, so a caller can
        // overwrite it after start.
        latestVersion = SharedPrefs.getString("latest_version", "0", this);
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts here as
        // offline.
        return info != null && info.isConnected();
    }

    public void showAlertDialog(Context context, String title, String content) {
        showDialog(context, title, content, true, null);
    }

    public void showUpdateDialog(Activity activity, String title, String content) {
        // Takes an Activity because starting an activity from a plain Context requires
        // FLAG_ACTIVITY_NEW_TASK.
        showDialog(activity, title, content, false, () -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
    }

    // The update dialog stays until the app is updated; an alert's button closes it.
    private void showDialog(Context context, String title, String content, boolean cancelable, Runnable onButton) {
        DialogPlus dialog = DialogPlus.newDialog(context).setContentHolder(new ViewHolder(R.layout.alert_dialog))
                .setGravity(Gravity.CENTER).setCancelable(cancelable).setOnClickListener((d, v) -> {
                    if (v.getId() == R.id.btnDialog) {
                        if (onButton == null) {
                            d.dismiss();
                        } else {
                            onButton.run();
                        }
                    }
                }).create();
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tvContent)).setText(content);
        ((TextView) dialog.findViewById(R.id.dialogtitle)).setText(title);
    }

    public void clearUserData() {
        deleteContents(getCacheDir());
    }

    private static void deleteContents(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth-first: a directory's contents go first because File.delete fails on a
                // non-empty directory. For a plain file listFiles returns null and the recursion
                // stops. The cache directory itself is kept.
                deleteContents(child);
                child.delete();
            }
        }
    }

    public void disconnect() {
        QBChatService.getInstance().logout();
    }
}
