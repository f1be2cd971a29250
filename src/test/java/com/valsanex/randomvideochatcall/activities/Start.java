/*
 * Runs the real launch path and prints what a user would see, talking to whatever server base_url
 * names, since startServer starts nothing. Without the name property it stops after printing the
 * visible text of the login screen and the dialog over it. With the property it accepts that
 * dialog, ticks both boxes, types the name and taps to log in. It finishes the chat login only if
 * no alert came first, then prints where the login ended and fires the service's task-removed
 * hook.
 */
package com.valsanex.randomvideochatcall.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsanex.randomvideochatcall.R;
import com.valsanex.randomvideochatcall.service.WatchService;

import network.ApiClient;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The app's start on its host, run as the README says: launches the app from its launcher and prints
// the first screen. With -Dname=NAME it then logs in as NAME against the server at base_url, prints
// where the login ends and removes the app's task, so WatchService logs out.
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHost {
    @Override
    public void startServer() {
        // The server is the one at base_url, such as stubs/ApiServer.java.
    }

    @Test
    public void start() {
        LoginActivity activity = launch(new Intent());
        System.out.println("LoginActivity:");
        print(activity.getWindow().getDecorView());
        System.out.println("Dialog over it:");
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String name = System.getProperty("name");
        if (name == null) {
            return;
        }
        // The dialog printed above is the one whose tvAgree is tapped here.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick();
        activity.findViewById(R.id.customCheckBox).performClick();
        activity.findViewById(R.id.customCheckBox2).performClick();
        ((TextView) activity.findViewById(R.id.user_name)).setText(name);
        letsGo(activity);
        // Either an alert or a started call service ends this wait, and only when no alert showed
        // is the chat login delivered and waited on.
        waitFor(() -> alertTitle(activity) != null || startedCallService() != null);
        if (alertTitle(activity) == null) {
            deliverChatLogin(activity);
            waitFor(() -> activity.isFinishing() || alertTitle(activity) != null);
        }
        // If the activity is finishing, the short class name of the next started activity is
        // printed; otherwise the alert's title and body are printed.
        System.out.println(activity.isFinishing() ? "Opened " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()
                : "Alert: " + alertTitle(activity) + " / " + text(activity.findViewById(R.id.tvContent)));
        // The service is built and onTaskRemoved is called directly, as if the user had removed
        // the app's task.
        Robolectric.buildService(WatchService.class).create().get().onTaskRemoved(new Intent());
        // The logout goes out through ApiClient's OkHttp client, so the test waits until that
        // dispatcher reports no running calls before printing the last line.
        waitFor(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        System.out.println("Task removed: WatchService sent its logout");
    }

    /**
     * This walks the view tree depth first and prints each visible TextView's text, with [x] or [
     * ] before check boxes; a view that is not VISIBLE skips its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String box = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("  " + box + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
