/*
 * Checks how LoginActivity reacts to bad answers from the test HTTP server, to a failed chat login
 * or update, and to two launch options. Each test first queues canned responses on the AppHost's
 * server in the order the activity will send its requests. It then drives the form through the
 * AppHost helpers and waits for an alert title, a request count or the chat state before it
 * asserts. After an error, assertFormBack checks that the form is back.
 */
package com.valsanex.randomvideochatcall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quickblox.chat.QBChatService;
import com.valsanex.randomvideochatcall.App;
import com.valsanex.randomvideochatcall.R;

import common.SharedPrefsHelper;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The rules and error paths that the login and the launch rest on.
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends AppHost {
    @Test
    public void loginAnswersFailBlockOrFail() {
        // MockWebServer answers in queue order, so these three responses go to the three attempts
        // below: a server error, a ban with a message, then a plain refusal.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(json("{\"status\":false,\"is_banned\":true,\"message\":\"Banned for spam\"}"));
        server.enqueue(json("{\"status\":false,\"is_banned\":false}"));
        LoginActivity activity = loginForm("Eve");
        letsGo(activity);
        waitFor(() -> "Something went wrong!".equals(alertTitle(activity)));
        // A count of 1 shows that the 500 was not retried before the alert came up.
        assertEquals(1, server.getRequestCount());
        assertFormBack(activity);
        // Dismissing the alert leaves the form ready, and the next attempt takes the next queued
        // response.
        tapAlertButton(activity);
        letsGo(activity);
        waitFor(() -> "You are blocked!".equals(alertTitle(activity)));
        // A ban puts the server's own message in the alert body.
        assertEquals("Banned for spam", text(activity.findViewById(R.id.tvContent)));
        assertFormBack(activity);
        tapAlertButton(activity);
        letsGo(activity);
        // A status of false without is_banned gets the same generic alert as the 500.
        waitFor(() -> "Something went wrong!".equals(alertTitle(activity)));
        assertFormBack(activity);
    }

    @Test
    public void takenLoginSignsInInstead() {
        existingUser(44);
        // The only queued answer is the login, so every later step, whether it signs up or signs
        // in, must go through the QuickBlox stubs.
        server.enqueue(json("{\"status\":true,\"output\":{\"user_id\":44}}"));
        LoginActivity activity = loginForm("Sam");
        letsGo(activity);
        deliverChatLogin(activity);
        // The user_id 44 from the answer becomes the login UserName44, which existingUser(44) set
        // up first, and the test expects that user to still end up saved.
        assertEquals("UserName44", SharedPrefsHelper.getInstance().getQbUser().getLogin());
    }

    @Test
    public void failedChatLoginOrUpdateBringsFormBack() {
        // These are queued in request order: the login succeeds with id 45, the request after the
        // chat login is refused, and the one from checkUserStatus(45) below gets the 500.
        server.enqueue(json("{\"status\":true,\"output\":{\"user_id\":45}}"));
        server.enqueue(json("{\"status\":false}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        LoginActivity activity = loginForm("Kim");
        letsGo(activity);
        deliverChatLogin(activity);
        waitFor(() -> "Something went wrong!".equals(alertTitle(activity)));
        assertFormBack(activity);
        tapAlertButton(activity);
        // This is called directly so that the status check meets its own error path with the
        // queued 500.
        activity.checkUserStatus(45);
        waitFor(() -> "Something went wrong!".equals(alertTitle(activity)));
        tapAlertButton(activity);
        // A false login_result for request code 1002 shows the alert within this call, so it is
        // asserted without waiting.
        activity.onActivityResult(1002, 1002, new Intent().putExtra("login_result", false));
        assertEquals("Something went wrong!", alertTitle(activity));
    }

    @Test
    public void verificationWithoutSavedUserStaysOnLogin() {
        server.enqueue(json("{\"status\":true,\"output\":{\"user_id\":46}}"));
        server.enqueue(json("{\"status\":true}"));
        LoginActivity activity = loginForm("Lee");
        letsGo(activity);
        deliverChatLogin(activity);
        // Wiping the stored data after the chat login means the step after the second request
        // finds no saved user.
        SharedPrefsHelper.getInstance().clearAllData();
        // The test waits until the second request is made and the chat is logged out; the activity
        // must then still be open with its loading dialog closed.
        waitFor(() -> server.getRequestCount() == 2 && !QBChatService.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void sameVersionShowsNoUpdateDialog() {
        // The test treats this as the installed version, so no update alert may appear on launch.
        App.getInstance().latestVersion = "1.0";
        assertNull(alertTitle(launch(new Intent())));
    }

    @Test
    public void linkWithoutBrowserShowsToast() {
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, so no browser is found.
        shadowOf(app).checkActivities(true);
        launch(new Intent().putExtra("browser_link", "https://example.com/news"));
        assertEquals("No application can handle this request. Please install a webbrowser", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both must hold after every error: the input container is visible again, and the progress
     * view is GONE, not just INVISIBLE.
     */
    static void assertFormBack(LoginActivity activity) {
        assertEquals(View.VISIBLE, activity.userContainer.getVisibility());
        assertEquals(View.GONE, activity.progressView.getVisibility());
    }
}
