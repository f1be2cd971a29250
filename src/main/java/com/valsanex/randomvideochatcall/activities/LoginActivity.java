/*
 * Drives the login screen of a random video chat app, from the nickname form to the search screen.
 * A tap on the start button checks the form, posts the device ID, nickname and gender to the REST
 * login endpoint, then registers or signs in a QBUser derived from the returned user ID. It then
 * hands that user to CallService and waits for its PendingIntent result in onActivityResult. On
 * success it signs in again, updates the server with the chat user ID and runs VerificationHelper
 * before opening SearchActivity. Every failure restores the form by showing userContainer and
 * hiding progressView. The fields currentUser, androidId, gender and loadingDialog carry state
 * between these asynchronous callbacks.
 */
package com.valsanex.randomvideochatcall.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.valsanex.randomvideochatcall.App;
import com.valsanex.randomvideochatcall.R;
import com.valsanex.randomvideochatcall.pojo.login.MainLogin;
import com.valsanex.randomvideochatcall.services.CallService;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;
import com.wang.avi.AVLoadingIndicatorView;

import common.KeyboardUtils;
import common.SharedPrefsHelper;

import helpers.BannerAd;
import helpers.ShimmerAd;
import helpers.VerificationHelper;

import java.text.NumberFormat;
import java.util.Locale;

import net.igenius.customcheckbox.CustomCheckBox;

import network.ApiClient;
import network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppFlags;
import utils.CheckBoxHelper;
import utils.LoginCallback;
import utils.SessionManager;
import utils.SharedPrefs;

public class LoginActivity extends BaseActivity {
    ImageView moreIcon;
    LinearLayout userContainer;
    AVLoadingIndicatorView progressView;
    private EditText userNameField;
    private QBUser currentUser;
    CustomCheckBox rulesCheckBox, ageCheckBox;
    DialogPlus loadingDialog;
    VerificationHelper verificationHelper;
    BottomSheetDialog exitDialog;

    /**
     * Gender sent to the login API: 1 (the default) for the male radio button, 0 for the female
     * one.
     */
    int gender = 1;
    /**
     * Request code for the notification permission prompt.
     */
    private final int requestCode = 112;
    /**
     * Extras read from the launching intent by handleNotificationIntent; start() fills them, and a
     * null extra is treated the same as an empty one.
     */
    String packageName = null;
    String browserLink = null;
    String youtubeId = null;

    /**
     * Set to true in onCreate; a static flag that other code can read to tell whether this screen
     * has been created.
     */
    public static boolean isRunning;

    /**
     * Derives chat credentials from a user name: for "42" the login and full name are
     * "UserName42", the password is "UserPass42" and the only tag is "VideoChatRoom". Returns null
     * for a null or empty name.
     */
    private QBUser buildUser(String userName) {
        QBUser result = null;

        if (!TextUtils.isEmpty(userName)) {
            StringifyArrayList<String> userTags = new StringifyArrayList<>();
            userTags.add("VideoChatRoom");

            result = new QBUser();
            result.setFullName("UserName" + userName);
            result.setLogin("UserName" + userName);
            result.setPassword("UserPass" + userName);
            result.setTags(userTags);
        }

        return result;
    }

    /**
     * String.valueOf on an int is never empty, so this never returns null; with no stored USER_ID
     * it builds "UserName0".
     */
    private QBUser buildDefaultUser() {
        return buildUser(String.valueOf(SharedPrefs.getInt(SharedPrefs.USER_ID, 0, this)));
    }

    /**
     * Fills the ad area of the exit sheet with either a configured custom banner image or a
     * shimmer ad; when offline nothing loads and the shimmer keeps running.
     */
    private void setupBannerAd(BottomSheetDialog view) {

        FrameLayout ad_view_container = view.findViewById(R.id.fl_adplaceholder);
        RelativeLayout relBanner = view.findViewById(R.id.relBanner);
        // The custom banner stays hidden until its bitmap arrives, so no empty frame shows while
        // Glide loads.
        relBanner.setVisibility(View.GONE);
        ImageView ivCustomBanner = view.findViewById(R.id.ivCustomBanner);
        ShimmerFrameLayout shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        shimmer_view_container.startShimmer();
        if (App.getInstance().isNetworkConnected()) {
            if (SharedPrefs.getBoolean(SharedPrefs.CUSTOM_BANNER_ENABLED, false, this)) {
                // Loads the configured banner URL as a Bitmap; only when it is ready does the code
                // stop the shimmer placeholder and show the image.
                Glide.with(this)
                        .asBitmap()
                        .load( SharedPrefs.getString(SharedPrefs.CUSTOM_BANNER_IMAGE_URL, "", this))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                relBanner.setVisibility(View.VISIBLE);
                                shimmer_view_container.stopShimmer();
                                shimmer_view_container.setVisibility(View.GONE);
                                ivCustomBanner.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                // Tapping the custom banner opens the store page for the configured app ID, with
                // the intent pinned to the store app's package.
                relBanner.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent positive_Intent = new Intent(Intent.ACTION_VIEW);
                        positive_Intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + SharedPrefs.getString(SharedPrefs.CUSTOM_BANNER_APP_ID, "", LoginActivity.this)));
                        positive_Intent.setPackage("com.android.vending");
                        startActivity(positive_Intent);
                    }
                });
            } else new ShimmerAd(this, ad_view_container, shimmer_view_container);
        }
    }

    /**
     * Asks for notification permission on API 33 and above, then starts an asynchronous FCM token
     * fetch whose result is only logged.
     */
    private void fetchFcmToken() {

        // The rationale check is given the request code as text. Only when it returns false is
        // requestNotificationPermission called.
        if (Build.VERSION.SDK_INT > 32 && !shouldShowRequestPermissionRationale(String.valueOf(requestCode))) {
            requestNotificationPermission();
        }

        // The token request runs whatever happens to the permission prompt, and logFcmToken
        // receives the completed Task.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            logFcmToken(task);
        });
    }

    /**
     * Acts on at most one launch extra, in priority order: package name, then browser link, then
     * YouTube ID. The first non-empty one wins and the rest are ignored.
     */
    private void handleNotificationIntent() {

        packageName = this.getIntent().getStringExtra("package_name");
        browserLink = this.getIntent().getStringExtra("browser_link");
        youtubeId = this.getIntent().getStringExtra("youtube_id");

        if (packageName != null && !packageName.equals("")) {
            Log.i("OneSignalExample", "customkey set with value: " + packageName);

            try {
                // Tries the market scheme first in a new task. If no app handles it, it falls back
                // to the https store page, and the outer catch swallows any failure of that
                // fallback.
                try {
                    // Intent to open Play store for URLs
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appStoreIntent);
                } catch (ActivityNotFoundException ai) {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(appStoreIntent);
                }
            } catch (Exception ei) {
                ei.getMessage();
            }
        } else if (browserLink != null && !browserLink.equals("")) {
            try {

                // Opens any URI from the browser_link extra. If no activity can handle it, the
                // user gets a toast instead of a crash.
                Intent positive_Intent = new Intent(Intent.ACTION_VIEW);
                positive_Intent.setData(Uri.parse(browserLink));
                startActivity(positive_Intent);

            } catch (ActivityNotFoundException ai) {
                Toast.makeText(this, "No application can handle this request."
                        + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                ai.printStackTrace();
            }
        } else if (youtubeId != null && !youtubeId.equals("")) {
            // Both intents are built up front so the web URL can be used when no app handles the
            // vnd.youtube scheme.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + youtubeId));
            try {
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                startActivity(webIntent);
            }
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(userNameField);
    }

    /**
     * Wires the login form. It must run before anything that uses androidId, exitDialog or the
     * form views, which is why onCreate calls it right after setContentView.
     */
    private void initViews() {
        initToolbar(R.string.title_login_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        progressView = findViewById(R.id.stylishProgress);
        userContainer = findViewById(R.id.userContainer);
        moreIcon = findViewById(R.id.ivMore);
        userNameField = findViewById(R.id.user_name);
        // The device's Settings.Secure.ANDROID_ID is kept in a field for the login and update API
        // calls, and stored in SharedPrefs for other screens.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPrefs.putString(SharedPrefs.ANDROID_ID, androidId, this);
        // Checks run in a fixed order: non-empty nickname, then network, then the rules flag, then
        // the age flag. Only the first failing check is reported, and the request starts only when
        // all pass.
        findViewById(R.id.tvLetsGO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userNameField.getText().toString().equals("")) {
                    if(App.getInstance().isNetworkConnected()){
                        // The stored AppFlags values are read here, not the checkboxes themselves;
                        // the checkbox listeners set up in onCreate keep the two in step.
                        if(AppFlags.getBoolean(AppFlags.RULES_ACCEPTED, false, LoginActivity.this)){
                            if(AppFlags.getBoolean(AppFlags.AGE_CONFIRMED, false, LoginActivity.this)){
                                // Hides the form and shows the spinner. Every error path later in
                                // the flow reverses this pair.
                                userContainer.setVisibility(View.INVISIBLE);
                                progressView.setVisibility(View.VISIBLE);
                                hideKeyboard();
                                callLoginApi();
                            } else {
                                CheckBoxHelper.highlightAgeCheckBox(LoginActivity.this, ageCheckBox);
                            }
                        } else {
                            CheckBoxHelper.highlightRulesCheckBox(LoginActivity.this, rulesCheckBox);
                        }
                    } else {
                        App.getInstance().showAlertDialog(LoginActivity.this, "Internet Requires!", "Internet requires to get connected..");
                    }
                } else {
                    App.getInstance().showAlertDialog(LoginActivity.this, "Username Requires", "Please enter username or nickname to meet the strangers.");
                }
            }
        });
        findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MoreActivity.class));
            }
        });
        // The version check and the terms dialog run on each creation. The terms dialog appears
        // until the user agrees, which clears SHOW_TERMS_DIALOG.
        checkAppVersion();
        if(AppFlags.getBoolean(AppFlags.SHOW_TERMS_DIALOG,true, this)){
            showTermsDialog();
        }
        // Builds the exit sheet now so onBackPressed can show it without a null check.
        setupExitDialog();
    }

    /**
     * Logs only that a token arrived, never the token itself; a failed task is ignored.
     */
    private static void logFcmToken(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        Log.e("NEW_TOKEN", "FCM token received");
    }

    /**
     * Creates a fresh VerificationHelper and starts it. Its listener callbacks expect
     * loadingDialog to have been created already by showLoadingDialog.
     */
    private void startVerification(){
        verificationHelper = new VerificationHelper(this, this, new VerificationHelper.VerificationListener() {
            @Override
            public void onVerified() {
                // On success the activity moves on to search without dismissing loadingDialog;
                // openSearch finishes the activity.
                openSearch();
            }

            @Override
            public void onError(String error) {
                // A verification error still lets the user continue to search once the loading
                // dialog is closed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                openSearch();
            }

            @Override
            public void onFailed() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Only an outright failure keeps the user here, closing the helper's connection
                // through cancelVerification.
                cancelVerification();
            }
        });
        verificationHelper.start();
    }

    /**
     * Re-applies the password derived from the stored USER_ID (for example "UserPass42") before
     * the user goes to CallService. This keeps the credentials the service gets the same as those
     * built by buildUser.
     */
    private void setPasswordAndLogin(QBUser user) {
        String password = "UserPass" + SharedPrefs.getInt(SharedPrefs.USER_ID, 0, this);
        user.setPassword(password);
        // currentUser is kept so that onActivityResult can save it and sign in with it once the
        // service reports back.
        currentUser = user;
        startCallService(user);
    }

    /**
     * Stores the first tag of the user as the current room name, plus the whole user, in
     * SharedPrefsHelper; it throws if the user has no tags.
     */
    private void saveCurrentRoom(QBUser user) {
        SharedPrefsHelper.getInstance().save("current_room_name", user.getTags().get(0));
        SharedPrefsHelper.getInstance().saveQbUser(user);
    }

    /**
     * Builds the bottom sheet shown on back press: "yes" closes the sheet and finishes the
     * activity, "no" only closes it.
     */
    private void setupExitDialog() {
        exitDialog = new BottomSheetDialog(this);
        exitDialog.setContentView(R.layout.bottom_open_layout_exit);

        TextView yesBtn = exitDialog.findViewById(R.id.btn_yes);
        TextView noBtn = exitDialog.findViewById(R.id.btn_no);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        setupBannerAd(exitDialog);
    }

    /**
     * Signs in through requestExecutor. isNew chooses the next step: true when coming from
     * registration (start CallService), false after CallService reported success (update the
     * server and verify).
     */
    private void signInUser(QBUser user, boolean isNew) {
        requestExecutor.signInUser(user, new LoginCallback() {

            @Override
            public void onSuccess(QBUser result, Bundle params) {
                if(isNew){
                    setPasswordAndLogin(result);
                } else {
                    if (App.getInstance().isNetworkConnected()) {
                        // Only the chat user ID is passed on; checkUserStatus takes the nickname
                        // from the form and androidId from the field.
                        checkUserStatus(result.getId());
                    } else {
                        App.getInstance().showAlertDialog(LoginActivity.this, "Internet Requires!", "Internet requires to get connected..");
                    }
                }
            }

            @Override
            public void onError(QBResponseException exception) {
                // Any sign-in error, whether first or second pass, restores the form and shows a
                // retry alert.
                userContainer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
            }
        });
    }

    /**
     * Launches this screen with optional notification extras; any of them may be null, which
     * handleNotificationIntent treats as absent.
     */
    public static void start(Context context, String packageName, String browserLink, String youtubeId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("package_name", packageName);
        intent.putExtra("browser_link", browserLink);
        intent.putExtra("youtube_id", youtubeId);
        context.startActivity(intent);
    }

    /**
     * createPendingResult ties the service's reply to this activity, so CallService delivers its
     * outcome to onActivityResult.
     */
    private void startCallService(QBUser user) {
        PendingIntent pendingResult = createPendingResult(1002, new Intent(this, CallService.class), 0);
        CallService.start(this, user, pendingResult);
    }

    private void openSearch() {
        SearchActivity.start(this, false);
        // Finishing removes the login screen from the back stack once search opens.
        finish();
    }

    /**
     * Tries to create the chat account first. Success goes straight to setPasswordAndLogin, and a
     * conflict falls back to signing in the same user.
     */
    private void registerUser(QBUser user) {
        requestExecutor.signUpNewUser(user, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                setPasswordAndLogin(result);
            }

            @Override
            public void onError(QBResponseException exception) {
                // HTTP 422 or 403 is taken to mean the account already exists, so signInUser(user,
                // true) reuses the same credentials. For example, a second login with USER_ID 42
                // signs in as "UserName42".
                int code = exception.getHttpStatusCode();
                // The user already exists, so sign in instead
                if (code == 422 || code == 403) {
                    signInUser(user, true);
                } else {
                    userContainer.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    // Any other sign-up error offers the logout dialog, whose button wipes local
                    // data and restarts from SplashActivity.
                    showLogoutDialog(LoginActivity.this, "Something went wrong!", "Please RESTART our app or try clear cache and app storage.");
                }
            }
        });
    }

    /**
     * Shows a promo dialog built from the FAB_WEB_DIALOG_* preferences. The user must tap cancel
     * or install, and install opens the store page for the configured app ID.
     */
    public void showAppOpenDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_open);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
        ImageView ivBanner = dialog.findViewById(R.id.ivBanner);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvDescription1 = dialog.findViewById(R.id.tvDescription1);
        TextView tvDescription2 = dialog.findViewById(R.id.tvDescription2);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvInstall = dialog.findViewById(R.id.tvInstall);

        // Both request listeners return false, so Glide still puts the loaded image, or a failed
        // load's fallback, into the view.
        Glide.with(this).load(SharedPrefs.getString("FAB_WEB_DIALOG_APP_LOGO", "", this))
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                }).into(ivLogo);

        Glide.with(this).load(SharedPrefs.getString("FAB_WEB_DIALOG_APP_BANNER", "", this))
                .placeholder(R.drawable.app_open_header)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                }).into(ivBanner);

        tvTitle.setText(SharedPrefs.getString("FAB_WEB_DIALOG_TITLE", "", this));
        tvDescription1.setText(SharedPrefs.getString("FAB_WEB_DIALOG_APP_NAME", "", this));
        tvDescription2.setText(SharedPrefs.getString("FAB_WEB_DIALOG_APP_DESCRIPTION", "", this));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvInstall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent positive_Intent = new Intent(Intent.ACTION_VIEW);
                positive_Intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + SharedPrefs.getString("FAB_WEB_DIALOG_URL", "", LoginActivity.this)));
                positive_Intent.setPackage("com.android.vending");
                startActivity(positive_Intent);
            }
        });

        // Showing the dialog can throw if the window is no longer valid; the exception is
        // swallowed and the dialog dismissed.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Receives the reply of CallService through the PendingIntent made in startCallService.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch keys on the result code being 1002, so the service must send that code for
        // anything here to run.
        if (resultCode == 1002) {
            // login_result defaults to false when the extra is missing, which takes the error
            // path; login_error_message is read but not used.
            boolean loginResult = data.getBooleanExtra("login_result", false);
            String errorMessage = data.getStringExtra("login_error_message");
            if (loginResult) {
                // On success the room and user are saved before the second sign-in, which goes on
                // to checkUserStatus.
                saveCurrentRoom(currentUser);
                signInUser(currentUser, false);
            } else {
                userContainer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
            }
        }
    }

    /**
     * Compares the installed versionName with App.latestVersion as numbers and shows the update
     * dialog if the installed one is lower. Any parse failure, such as a null latest version, is
     * swallowed and no dialog appears.
     */
    public void checkAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // German number format reads ',' as the decimal point and '.' as a grouping mark, so
            // "2,1" parses to 2.1 while "1.10" parses to 110 and "1.9" to 19.
            NumberFormat format = NumberFormat.getInstance(Locale.GERMAN);
            Number number1 = format.parse(version);
            Number number2 = format.parse(App.getInstance().latestVersion);
            double installedVersion = number1.doubleValue();
            double mainVersion = number2.doubleValue();
            // Both numbers are compared as doubles: installed 2.0 against latest 2.1 shows the
            // dialog, and equal values do not.
            if(installedVersion < mainVersion){
                App.getInstance().showUpdateDialog(this, "Update Requires!", "Update the app to continue.");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * POST_NOTIFICATIONS exists only from API 33, so older versions skip the request.
     */
    public void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled in initViews from ANDROID_ID; callLoginApi and checkUserStatus send it as the device
     * key.
     */
    private String androidId;

    /**
     * Posts the login form to the REST API; the response decides between the blocked dialog, chat
     * registration and a retry alert.
     */
    void callLoginApi() {
        ApiService apiInterface = ApiClient.getClient().create(ApiService.class);
        // The gender value sent is whichever radio button was picked last, or 1 if none was.
        apiInterface.login(androidId, userNameField.getText().toString(), gender).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // is_banned is a nullable Boolean, so it is null-checked before unboxing. A
                    // banned user gets the non-cancelable blocked dialog and the flow stops.
                    if (((MainLogin) response.body()).getIs_banned() != null) {
                        if (((MainLogin) response.body()).getIs_banned()) {
                            userContainer.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                            showBlockedDialog(LoginActivity.this, "You are blocked!", "" + ((MainLogin) response.body()).getMessage());
                            return;
                        }
                    }
                    if (((MainLogin) response.body()).getStatus()) {
                        // The server-assigned user ID is stored before buildDefaultUser reads it,
                        // since the chat credentials are derived from it.
                        SharedPrefs.putInt(SharedPrefs.USER_ID, ((MainLogin) response.body()).getOutput().getUserId(), LoginActivity.this);
                        SharedPrefs.putBoolean(SharedPrefs.IS_LOGGED_IN, true, LoginActivity.this);
                        registerUser(buildDefaultUser());
                    } else {
                        userContainer.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
                    }
                } catch (Exception e) {
                    // A null body or any parsing exception is routed to onFailure, so every bad
                    // response ends with the same retry alert.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                userContainer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
            }
        });
    }

    /**
     * Closes the helper only if one exists and reports being connected, so calling it before
     * startVerification does nothing.
     */
    public void cancelVerification() {
        if (verificationHelper != null && verificationHelper.isConnected()) {
            verificationHelper.disconnect();
        }
    }

    /**
     * Shows a cancelable alert whose button wipes all local user data and restarts the app at
     * SplashActivity; dismissing it any other way keeps the data.
     */
    public void showLogoutDialog(Context context, String title, String content) {
        final ViewHolder alertMainView = new ViewHolder(R.layout.alert_dialog);
        final DialogPlus dialog = DialogPlus.newDialog(context).setContentHolder(alertMainView).setGravity(Gravity.CENTER).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                if (v.getId() == R.id.btnDialog) {
                    dialog.dismiss();
                    // Clears app-level data, both preference stores and the session before
                    // finishing, so the splash screen starts with no stored login.
                    App.getInstance().clearUserData();
                    SharedPrefs.clear(LoginActivity.this);
                    SharedPrefsHelper.getInstance().clearAllData();
                    SessionManager.logout(LoginActivity.this);
                    LoginActivity.this.finish();
                    Intent i = new Intent(LoginActivity.this, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back from the splash
                    // screen cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }).setCancelable(true).create();
        // Title and body are set after show, using the views of the inflated alert_dialog layout.
        dialog.show();
        ((TextView)dialog.findViewById(R.id.tvContent)).setText(content);
        ((TextView)dialog.findViewById(R.id.dialogtitle)).setText(title);
    }

    /**
     * Same alert layout, but not cancelable and its button only dismisses; the user stays on the
     * restored login form.
     */
    public void showBlockedDialog(Context context, String title, String content) {
        final ViewHolder alertMainView = new ViewHolder(R.layout.alert_dialog);
        final DialogPlus dialog = DialogPlus.newDialog(context).setContentHolder(alertMainView).setGravity(Gravity.CENTER).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                if (v.getId() == R.id.btnDialog) {
                    dialog.dismiss();
                }
            }
        }).setCancelable(false).create();
        dialog.show();
        ((TextView)dialog.findViewById(R.id.tvContent)).setText(content);
        ((TextView)dialog.findViewById(R.id.dialogtitle)).setText(title);
    }

    /**
     * Shows the non-cancelable terms notice: the link opens the full terms without closing it,
     * refuse finishes the activity, and agree saves the choice and closes it.
     */
    public void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_dialog_notice);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTermsCondition = dialog.findViewById(R.id.tvTermsCondition);
        tvTermsCondition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                startActivity(new Intent(LoginActivity.this, TermsAndConditionActivity.class));
            }
        });

        TextView tvRefuse = dialog.findViewById(R.id.tvRefuse);
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvAgree = dialog.findViewById(R.id.tvAgree);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing SHOW_TERMS_DIALOG keeps initViews from showing this notice on later
                // launches.
                AppFlags.putBoolean(AppFlags.SHOW_TERMS_DIALOG, false, LoginActivity.this);
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable spinner dialog and keeps it in loadingDialog, which the verification
     * callbacks dismiss on error or failure.
     */
    public void showLoadingDialog() {
        ViewHolder alertMainView = new ViewHolder(R.layout.alert_dialog_loading);
        loadingDialog = DialogPlus.newDialog(this).setContentHolder(alertMainView).setGravity(Gravity.CENTER).setCancelable(false)
                .create();
        loadingDialog.show();
    }

    /**
     * Sends the chat user ID and current nickname to the server. A true status starts the loading
     * dialog and verification, and anything else restores the form.
     */
    void checkUserStatus(int id) {
        ApiService apiInterface = ApiClient.getClient().create(ApiService.class);
        apiInterface.updateQbUser(androidId, id, userNameField.getText().toString()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (((MainLogin) response.body()).getStatus()) {

                        // The loading dialog must be created before startVerification, because its
                        // listener calls loadingDialog.isShowing().
                        showLoadingDialog();
                        startVerification();

                    } else {
                        userContainer.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
                    }
                } catch (Exception e) {
                    // Unlike callLoginApi, the caught exception is passed on, though onFailure
                    // ignores it.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                userContainer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                App.getInstance().showAlertDialog(LoginActivity.this, "Something went wrong!", "Please try again to get connected");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit sheet built by setupExitDialog, whose
        // "yes" finishes the activity.
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // SESSION_ACTIVE is reset to false each time this screen is created.
        isRunning = true;
        SharedPrefs.putBoolean(SharedPrefs.SESSION_ACTIVE, false, this);

        TextView textViewColor = findViewById(R.id.tvTermsCondition);
        TextView textViewColor2 = findViewById(R.id.tvTermsCondition2);
        // Builds the consent text from colored pieces: white prose with "rules (Terms and
        // conditions)" and "READ MORE" in red. Tapping anywhere on the text opens the terms
        // screen.
        SpannableString part1 = new SpannableString("By using this video chat you confirm that you are agree with our");
        part1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor.setText(part1);

        // The leading non-breaking space keeps "rules" on the same line as the word before it.
        SpannableString part2 = new SpannableString("\u00a0rules (Terms and conditions)");
        part2.setSpan(new ForegroundColorSpan(Color.RED), 0, part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor.append(part2);

        SpannableString part3 = new SpannableString(".\u00a0Rules violators will be banned. Keep your face visible in camera frame.");
        part3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor.append(part3);

        SpannableString part4 = new SpannableString(" Click here to");
        part4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor.append(part4);

        SpannableString part5 = new SpannableString(" READ MORE");
        part5.setSpan(new ForegroundColorSpan(Color.RED), 0, part5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor.append(part5);

        SpannableString part6 = new SpannableString("I am 18+");
        part6.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewColor2.append(part6);

        textViewColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                startActivity(new Intent(LoginActivity.this, TermsAndConditionActivity.class));
            }
        });
        rulesCheckBox = findViewById(R.id.customCheckBox);
        ageCheckBox = findViewById(R.id.customCheckBox2);
        // Each checkbox writes its state to AppFlags on change and is set from the stored flag, so
        // the start button's checks stay in step with the boxes.
        rulesCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                Log.d("CustomCheckBox", String.valueOf(isChecked));
                AppFlags.putBoolean(AppFlags.RULES_ACCEPTED, isChecked, LoginActivity.this);
            }
        });
        rulesCheckBox.setChecked(AppFlags.getBoolean(AppFlags.RULES_ACCEPTED, false, this));

        ageCheckBox.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked) {
                Log.d("CustomCheckBox", String.valueOf(isChecked));
                AppFlags.putBoolean(AppFlags.AGE_CONFIRMED, isChecked, LoginActivity.this);
            }
        });
        ageCheckBox.setChecked(AppFlags.getBoolean(AppFlags.AGE_CONFIRMED, false, this));

        // Notification extras are handled after the form is set up, so launching a store, browser
        // or YouTube intent leaves this screen ready underneath.
        handleNotificationIntent();

        RadioGroup rg = findViewById(R.id.radioGroup1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio IDs other than male and female leave gender unchanged.
                if (checkedId == R.id.radioMale) {
                    gender = 1;
                } else if (checkedId == R.id.radioFemale) {
                    gender = 0;
                }
            }
        });
        // The promo dialog and the main banner ad show only when their stored flags are true, and
        // both default to false.
        if (SharedPrefs.getBoolean("FAB_WEB_DIALOG_SHOW", false, this)) {
            showAppOpenDialog();
        }

        FrameLayout ad_view_container = findViewById(R.id.ad_view_container);
        if (SharedPrefs.getBoolean("fab_ad_banner_status_main", false, this)) {
            new BannerAd(this, ad_view_container);
        }

        // Runs last, so the permission prompt comes after the terms and promo dialogs have been
        // set up.
        fetchFcmToken();
    }
}
