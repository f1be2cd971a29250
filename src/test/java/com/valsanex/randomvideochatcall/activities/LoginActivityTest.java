/*
 * End-to-end Robolectric checks of the login screen. Each test first sets preferences or queues
 * server replies, then launches through SplashActivity and acts on views. It then asserts on
 * started activities, dialogs, toasts, saved preferences and the requests the server received. The
 * terms dialog appears unless SHOW_TERMS_DIALOG is false, so tests that need the form turn it off
 * first.
 */
package com.valsanex.randomvideochatcall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.valsanex.randomvideochatcall.App;
import com.valsanex.randomvideochatcall.R;
import com.valsanex.randomvideochatcall.service.WatchService;

import common.RequestExecutor;
import common.SharedPrefsHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.AppFlags;
import utils.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppHost {
    @Test
    public void launchOpensLoginWithTermsDialog() {
        launch(new Intent());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals("Agree", text(terms.findViewById(R.id.tvAgree)));
    }

    @Test
    public void termsDialogLinksRefusesAndAgreesForGood() {
        LoginActivity activity = launch(new Intent());
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.tvTermsCondition).performClick();
        assertNextActivity(TermsAndConditionActivity.class);
        activity.findViewById(R.id.tvTermsCondition).performClick();
        assertNextActivity(TermsAndConditionActivity.class);
        terms.findViewById(R.id.tvRefuse).performClick();
        assertTrue(activity.isFinishing());
        // The activity is already finishing after Refuse, but its dialog still takes the click.
        terms.findViewById(R.id.tvAgree).performClick();
        assertFalse(terms.isShowing());
        assertFalse(AppFlags.getBoolean(AppFlags.SHOW_TERMS_DIALOG, true, app));
        launch(new Intent());
        // The dialog count stays at 1: the relaunch shows no new terms dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void letsGoChecksTheFormFirst() {
        AppFlags.putBoolean(AppFlags.SHOW_TERMS_DIALOG, false, app);
        LoginActivity activity = launch(new Intent());
        letsGo(activity);
        assertEquals("Username Requires", alertTitle(activity));
        tapAlertButton(activity);
        ((EditText) activity.findViewById(R.id.user_name)).setText("Bob");
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Marks the active network as disconnected, so isConnected on it returns false.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        letsGo(activity);
        assertEquals("Internet Requires!", alertTitle(activity));
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        letsGo(activity);
        assertEquals("Please accept the rules (Terms and conditions)", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.customCheckBox).performClick();
        letsGo(activity);
        assertEquals("Please confirm that you are 18+", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.customCheckBox2).performClick();
        // A fresh launch shows the age box still ticked, so the tick is saved.
        assertTrue(((android.widget.CheckBox) launch(new Intent()).findViewById(R.id.customCheckBox2)).isChecked());
        // No check passed the whole form, so nothing reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void loginOpensSearch() throws Exception {
        server.enqueue(json("{\"status\":true,\"output\":{\"user_id\":41}}"));
        server.enqueue(json("{\"status\":true}"));
        LoginActivity activity = loginForm("Bob");
        activity.findViewById(R.id.radioFemale).performClick();
        letsGo(activity);
        // The female radio button sends gender=0; takeRequest waits up to five seconds for it.
        assertEquals("android_id=" + ANDROID_ID + "&name=Bob&gender=0", body(server.takeRequest(5, TimeUnit.SECONDS)));
        deliverChatLogin(activity);
        // The screen finishes and opens SearchActivity only after the chat login answer arrives
        // through onActivityResult.
        waitFor(activity::isFinishing);
        assertNextActivity(SearchActivity.class);
        int qbId = SharedPrefsHelper.getInstance().getQbUser().getId();
        // The second request carries the id of the QBUser now saved in qb_prefs.
        assertEquals("android_id=" + ANDROID_ID + "&qb_id=" + qbId + "&name=Bob", body(server.takeRequest()));
        assertEquals(41, SharedPrefs.getInt(SharedPrefs.USER_ID, 0, app));
        assertTrue(SharedPrefs.getBoolean(SharedPrefs.IS_LOGGED_IN, false, app));
    }

    @Test
    public void failedSignUpOffersLogoutThatClearsEverything() {
        server.enqueue(json("{\"status\":true,\"output\":{\"user_id\":42}}"));
        LoginActivity activity = loginForm("Ann");
        // Planted in qb_prefs so the test can show that the logout empties that file too.
        SharedPrefsHelper.getInstance().save("current_room_name", "VideoChatRoom");
        // The field can be replaced here because it is protected and the test shares the
        // activity's package.
        activity.requestExecutor = new RequestExecutor() {
            @Override
            public void signUpNewUser(QBUser user, QBEntityCallback<QBUser> callback) {
                // Fails synchronously, inside the call, with a 500 error.
                callback.onError(new QBResponseException(500, "Internal Server Error"));
            }
        };
        letsGo(activity);
        waitFor(() -> "Something went wrong!".equals(alertTitle(activity)));
        tapAlertButton(activity);
        assertEquals(0, SharedPrefs.getInt(SharedPrefs.USER_ID, 0, app));
        assertFalse(AppFlags.getBoolean(AppFlags.RULES_ACCEPTED, false, app));
        assertNull(app.getSharedPreferences("qb_prefs", 0).getString("current_room_name", null));
        assertTrue(activity.isFinishing());
        Intent restart = assertNextActivity(SplashActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void moreIconOpensMore() {
        launch(new Intent()).findViewById(R.id.ivMore).performClick();
        assertNextActivity(MoreActivity.class);
    }

    @Test
    public void backShowsExitSheetWithCustomBanner() throws Exception {
        Buffer png = new Buffer().readFrom(getClass().getResourceAsStream("/banner.png"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(png));
        SharedPrefs.putBoolean(SharedPrefs.CUSTOM_BANNER_ENABLED, true, app);
        SharedPrefs.putString(SharedPrefs.CUSTOM_BANNER_IMAGE_URL, server.url("/banner.png").toString(), app);
        SharedPrefs.putString(SharedPrefs.CUSTOM_BANNER_APP_ID, "com.example.game", app);
        LoginActivity activity = launch(new Intent());
        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
        // No only closes the sheet; the activity stays.
        activity.exitDialog.findViewById(R.id.btn_no).performClick();
        assertFalse(activity.exitDialog.isShowing());
        View banner = activity.exitDialog.findViewById(R.id.relBanner);
        // The banner becomes visible only after its image has loaded off the main thread.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent store = assertNextActivity(null);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
        // The store link is addressed to the Play Store app's package.
        assertEquals("com.android.vending", store.getPackage());
        activity.onBackPressed();
        // A second back press reopens the sheet, and Yes finishes the activity.
        activity.exitDialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationExtrasOpenTheirTarget() {
        launch(new Intent().putExtra("package_name", "com.example.game"));
        assertEquals("market://details?id=com.example.game", assertNextActivity(null).getDataString());
        launch(new Intent().putExtra("browser_link", "https://example.com/news"));
        assertEquals("https://example.com/news", assertNextActivity(null).getDataString());
        launch(new Intent().putExtra("youtube_id", "abc123"));
        assertEquals("vnd.youtube:abc123", assertNextActivity(null).getDataString());
    }

    @Test
    public void olderVersionShowsUpdateDialog() {
        // Set after App.onCreate, so it overrides the stored value. With 1.1 the launch shows the
        // update alert.
        App.getInstance().latestVersion = "1.1";
        LoginActivity activity = launch(new Intent());
        assertEquals("Update Requires!", alertTitle(activity));
        tapAlertButton(activity);
        // The update button opens this app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.valsanex.randomvideochatcall",
                assertNextActivity(null).getDataString());
    }

    @Test
    public void appOpenDialogShowsPromotedApp() {
        // The four FAB_WEB_DIALOG keys turn the dialog on and give its title, app name and the
        // package to install.
        SharedPrefs.putBoolean("FAB_WEB_DIALOG_SHOW", true, app);
        SharedPrefs.putString("FAB_WEB_DIALOG_TITLE", "Try this", app);
        SharedPrefs.putString("FAB_WEB_DIALOG_APP_NAME", "Game", app);
        SharedPrefs.putString("FAB_WEB_DIALOG_URL", "com.example.game", app);
        launch(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try this", text(dialog.findViewById(R.id.tvTitle)));
        assertEquals("Game", text(dialog.findViewById(R.id.tvDescription1)));
        // The header image is the app_open_header drawable.
        assertEquals(R.drawable.app_open_header,
                shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.ivBanner)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.tvInstall).performClick();
        // Install closes the dialog and then opens the promoted package's store page.
        assertFalse(dialog.isShowing());
        Intent store = assertNextActivity(null);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
    }

    @Test
    public void mainBannerGoesToBannerAd() {
        // With fab_ad_banner_status_main true, the ad_view_container is expected to be hidden.
        SharedPrefs.putBoolean("fab_ad_banner_status_main", true, app);
        assertEquals(View.GONE, launch(new Intent()).findViewById(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void launchAsksForNotifications() {
        LoginActivity activity = launch(new Intent());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void taskRemovedLogsOut() throws Exception {
        server.enqueue(json("{\"status\":true}"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        SharedPrefs.putString(SharedPrefs.TOKEN, "tok-43", app);
        SharedPrefs.putBoolean(SharedPrefs.IS_LOGGED_IN, true, app);
        // The account is signed up and logged in asynchronously, so the test waits until chat
        // reports a login.
        QBChatService.getInstance().login(existingUser(43), ignore());
        waitFor(QBChatService.getInstance()::isLoggedIn);
        // SplashActivity started WatchService; that start is run here as a real service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), started.getComponent().getClassName());
        WatchService service = Robolectric.buildService(WatchService.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        RecordedRequest logout = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/logout", logout.getPath());
        assertEquals("tok-43", logout.getHeader("Authorization"));
        assertFalse(SharedPrefs.getBoolean(SharedPrefs.IS_LOGGED_IN, true, app));
        assertNull(SharedPrefs.getString(SharedPrefs.TOKEN, null, app));
        assertFalse(QBChatService.getInstance().isLoggedIn());
        // The service stops itself once logout is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
