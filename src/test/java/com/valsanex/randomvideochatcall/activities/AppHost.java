/*
 * Base for Robolectric tests of the login flow. The @Before methods start the server and prepare
 * the host. The helpers drive the app as a user would: launch goes through SplashActivity,
 * loginForm fills the form, and deliverChatLogin completes the chat step. waitFor lets replies
 * from Retrofit's background thread reach the paused main looper. setUpHost logs out the QuickBlox
 * chat singleton, since its state carries over between tests.
 */
package com.valsanex.randomvideochatcall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valsanex.randomvideochatcall.R;
import com.valsanex.randomvideochatcall.services.CallService;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.AppFlags;

// Does the host's part that Robolectric lacks: content providers, an Android ID, and the
// delivery of CallService's PendingIntent to LoginActivity.onActivityResult. The app's API
// server is a MockWebServer on base_url's port.
public abstract class AppHost {
    /**
     * Written as the device's Android ID, so every form body the app posts is expected to start
     * with it.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    final MockWebServer server = new MockWebServer();
    Application app;

    @Before
    public void startServer() throws IOException {
        // A fixed port rather than a free one, because ApiClient takes its base URL from a string
        // resource, not from the test.
        server.start(8080);
    }

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not start content providers on its own. This one initialises
        // FirebaseApp, and tearDownHost clears it so the next test can initialise it again.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.valsanex.randomvideochatcall.firebaseinitprovider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Chat state lives in a singleton that can outlive a test; logging out first makes every
        // test start offline.
        QBChatService.getInstance().logout();
    }

    @After
    public void tearDownHost() throws IOException {
        server.shutdown();
        FirebaseApp.clearInstancesForTest();
    }

    // Starts the app from its launcher, as a phone would, and returns the LoginActivity it opens.
    LoginActivity launch(Intent extras) {
        // setup takes SplashActivity through create, start and resume, where it starts
        // WatchService and LoginActivity and finishes.
        Robolectric.buildActivity(SplashActivity.class, extras).setup();
        // Robolectric only records the start, so LoginActivity is built from that same intent,
        // with its extras.
        Intent login = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    // Runs the CallService that the login started and hands its answer to the activity.
    void deliverChatLogin(LoginActivity activity) {
        // CallService is only recorded as started, not run, so this waits until the login step has
        // asked for it.
        waitFor(() -> startedCallService() != null);
        Intent service = startedCallService();
        // Swapped for a broadcast PendingIntent so the answer lands in Robolectric's broadcast
        // list. FLAG_MUTABLE lets send merge in the login_result and login_error_message extras,
        // which an immutable PendingIntent would drop.
        service.putExtra("pending_intent", PendingIntent.getBroadcast(app, 0, new Intent("chat"), PendingIntent.FLAG_MUTABLE));
        // startCommand runs onStartCommand, which begins the QuickBlox chat login.
        Robolectric.buildService(CallService.class, service).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list is live, so waiting on it catches the broadcast that the login callback sends
        // later.
        waitFor(() -> !sent.isEmpty());
        // The newest broadcast carries the answer. It goes in with 1002 as both the request code
        // and the result code, matching the code CallService passes to send.
        shadowOf(activity).callOnActivityResult(1002, 1002, sent.get(sent.size() - 1));
    }

    Intent startedCallService() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Robolectric records every started service, so the CallService start is picked out by
            // class name.
            if (CallService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    // Runs the main looper until the condition holds; Retrofit answers from another thread.
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds, before the final
        // assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    LoginActivity loginForm(String name) {
        // With the terms dialog off, the form takes clicks directly.
        AppFlags.putBoolean(AppFlags.SHOW_TERMS_DIALOG, false, app);
        LoginActivity activity = launch(new Intent());
        // Ticks the rules box, then the age box.
        activity.findViewById(R.id.customCheckBox).performClick();
        activity.findViewById(R.id.customCheckBox2).performClick();
        ((EditText) activity.findViewById(R.id.user_name)).setText(name);
        return activity;
    }

    static void letsGo(Activity activity) {
        activity.findViewById(R.id.tvLetsGO).performClick();
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    static String body(RecordedRequest request) {
        return request.getBody().readUtf8();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // DialogPlus shows one alert at a time, in the activity's own content.
    static String alertTitle(Activity activity) {
        View title = activity.findViewById(R.id.dialogtitle);
        return title == null ? null : text(title);
    }

    static void tapAlertButton(Activity activity) {
        activity.findViewById(R.id.btnDialog).performClick();
        // idleFor runs main-looper tasks scheduled up to a second ahead, so anything the tap posts
        // with a delay has run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Checks that the activity started last is of the given class; for null, finds the last one started with data.
    Intent assertNextActivity(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        // With null, takes started activities one by one until one carries a data URI, passing
        // over screen starts without data.
        return type != null || intent.getData() != null ? intent : assertNextActivity(null);
    }

    // An account that the QuickBlox stand-in already holds, as the app makes them.
    static QBUser existingUser(int userId) {
        QBUser user = new QBUser();
        // For 43 this gives login UserName43 and password UserPass43.
        user.setLogin("UserName" + userId);
        user.setPassword("UserPass" + userId);
        user.setTags(new StringifyArrayList<>());
        user.getTags().add("VideoChatRoom");
        // The sign-up answer is dropped, so a failure here only shows later, when a chat login
        // with this user fails.
        QBUsers.signUp(user).performAsync(ignore());
        return user;
    }

    // A callback for the tests' own set-up calls, whose answer they don't need.
    static <T> QBEntityCallback<T> ignore() {
        return new QBEntityCallback<T>() {
            @Override
            public void onSuccess(T result, Bundle params) {
            }

            @Override
            public void onError(QBResponseException exception) {
            }
        };
    }
}
