/*
 * Drives the screen that turns a scanned, linked or pasted payload into a device registration or
 * an authentication and shows the outcome. Payloads arrive from the camera scanner in
 * onActivityResult, from the clipboard dialog, or from IdqConnectApplication.currentPayload when
 * onEngineReady runs. handlePayload sorts them by type and hands them to startRegistration or
 * authenticateWith, which start IDQRegistrationTask or IDQAuthenticationTask with this activity as
 * delegate. Each delegate callback wraps its work in runOnUiThread, then shows a dialog or an
 * animation, or returns to the calling app. State is shared through static fields of
 * IdqConnectApplication (currentPayload, returnPending, loggedIn) and the inherited pendingPayload
 * and pendingData, which onSaveInstanceState and onCreate carry across recreation.
 */
package com.calvonor.idqconnect.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.util.MessageUtil;
import com.calvonor.idqconnect.service.FloatingScreenshotButtonService;
import com.belsavia.idq.IDQPayload;
import com.belsavia.idq.IIDQAuthenticationResult;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQRegistrationResult;
import com.belsavia.idq.android.IDQAuthenticationTask;
import com.belsavia.idq.android.IDQRegistrationTask;
import com.belsavia.idq.android.IIDQAuthenticationDelegate;
import com.belsavia.idq.android.IIDQRegistrationDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import app.scan.ScanResult;
import app.ui.listeners.*;

import java.nio.charset.StandardCharsets;

/**
 * Acts as both the authentication and the registration delegate, so the tasks started below report
 * back to the onAuthentication and onRegistration methods of this same instance.
 */
public class AuthActivity extends BaseActivity implements IIDQAuthenticationDelegate, IIDQRegistrationDelegate {

    public static final int NO_REQUEST_CODE = 0;
    public ImageButton btnSettings;
    public ImageButton btnNotifications;
    public ImageButton btnScreenCapture;
    public ImageView lockIcon;
    public Button btnAuth;
    public Button btnLogout;
    public TextView titleView;
    public CircularProgressButton progressButton;
    public MediaProjectionManager projectionManager;
    /**
     * Read by onEngineReady, which skips the delayed clipboard check while it is true.
     */
    public boolean paused = false;
    /**
     * Set by the authentication callbacks and by onEngineReady; completeFlow reads it to decide
     * whether a screen-capture flow sends the task to the back.
     */
    public boolean authSucceeded;

    // Login method chosen for the pending registration, saved once registration succeeds.
    public String pendingLoginMethod;

    /** A UI-thread step of a failed flow; its dialog listeners reach the activity through it. */
    public abstract class Callback implements Runnable {
        /**
         * Bound to the enclosing instance when the callback is created, so it names the same
         * activity for the callback's whole life.
         */
        public final AuthActivity activity = AuthActivity.this;
    }

    /**
     * Used for authentication failures, while onRegistrationFailure uses the plain Callback.
     */
    public abstract class FlowCallback extends Callback {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restore the payload saved in onSaveInstanceState
        if (savedInstanceState != null) {
            String payload = savedInstanceState.getString("tempPayloadString");
            int sourceInt = savedInstanceState.getInt("tempPayloadSource");
            // The source was saved as an ordinal, so values()[ordinal] rebuilds it; for example,
            // an ordinal of 2 yields the third declared ScanSource constant.
            ScanResult.ScanSource source = ScanResult.ScanSource.values()[sourceInt];
            this.pendingPayload = new ScanResult(payload, source);
        }
        // pendingPayload is already set when super.onCreate runs.
        super.onCreate(savedInstanceState);
        // Views can only be looked up after setContentView has inflated the layout.
        setContentView(R.layout.activity_authenticate);
        btnAuth = findViewById(R.id.btn_auth);
        btnSettings = findViewById(R.id.btn_settings);
        btnNotifications = findViewById(R.id.btn_notifications);
        btnScreenCapture = findViewById(R.id.btn_screen_capture);
        btnLogout = findViewById(R.id.btn_logout);
        titleView = findViewById(R.id.title);
        progressButton = findViewById(R.id.progress_button);
        lockIcon = findViewById(R.id.lock_icon);
        titleView.setText(wrapMessage(R.string.app_name));

        // The helper measures the screen once; its diagonal decides the text sizes below, and its
        // size methods scale the buttons by the given factors, 0.5 for the main buttons and 0.165
        // for the image buttons.
        ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
        float screenDiagonal = layoutHelper.screenDiagonal;

        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        LinearLayout footerLayout = findViewById(R.id.footer_layout);
        layoutHelper.applyLayoutSpacing(headerLayout, footerLayout);

        layoutHelper.setButtonSize(btnAuth, 0.5);
        layoutHelper.setButtonSize(progressButton, 0.5);

        layoutHelper.setImageButtonSize(btnSettings,0.165);
        layoutHelper.setImageButtonSize(btnNotifications,0.165);
        layoutHelper.setImageButtonSize(btnScreenCapture,0.165);

        // Larger text sizes on larger screens
        float textSizeButtons = 32;

        // setTextSize(float) takes scaled pixels, so on screens whose diagonal exceeds 6 the title
        // and both text buttons get 32sp; smaller screens keep the sizes from the layout.
        if(screenDiagonal > 6){
            titleView.setTextSize(textSizeButtons);
            btnLogout.setTextSize(textSizeButtons);
            btnAuth.setTextSize(textSizeButtons);
        }

        // activity and navigator are inherited fields that the listeners and later steps read;
        // they are set only after every view has been found.
        activity = this;
        navigator = ActivityNavigator.from(this);

        // Each listener is given this activity to act on when its button is clicked.
        btnAuth.setOnClickListener(new AuthButtonClickListener(this));
        btnSettings.setOnClickListener(new AuthSettingsClickListener(this));
        btnNotifications.setOnClickListener(new AuthNotificationsClickListener(this));
        btnScreenCapture.setOnClickListener(new OverlayPermissionButtonListener(this));

        // Notifications stay hidden until a profile exists, while the screen capture button starts
        // hidden in every case.
        if(!hasProfiles()) {
            btnNotifications.setVisibility(View.GONE);
        }
        btnScreenCapture.setVisibility(View.GONE);
    }

    /*
        Clears the clipboard so the payload it held is not used again
     */
    public static void clearClipboard(AuthActivity activity) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists only from API 28 (P); older versions overwrite the clip with an
        // empty plain-text clip, so the payload can no longer be pasted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else {
            ClipData clipData = ClipData.newPlainText("","");
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public static void showSuccessAnimation(AuthActivity activity, boolean authSucceeded){
        // The lock icon is hidden first so only the progress button with its checkmark remains
        // visible.
        activity.lockIcon.setVisibility(View.GONE);
        activity.announceForAccessibility(activity.getString(R.string.title_dar_response_success));
        // activity.activity is the inherited activity field, which onCreate sets to this same
        // instance.
        Bitmap icon = BitmapFactory.decodeResource(activity.activity.getResources(),
                R.drawable.auth_checkmark);
        int color = activity.getColor(R.color.checkmark_background_green);
        activity.progressButton.doneLoadingAnimation(color, icon);

        // Fades the button to transparent over 1500 ms; an interpolator factor of 4 makes the fade
        // start slowly and speed up sharply. AuthViewUpdateTask runs only when the fade ends and
        // receives authSucceeded.
        activity.progressButton.animate()
                .alpha(0f)
                .setDuration(1500).setInterpolator(new AccelerateInterpolator(4))
                .withEndAction(new AuthViewUpdateTask(activity, authSucceeded))
                .start();
    }

    public static void returnToOtherApp(AuthActivity activity, boolean success, String appName, String error) {
        // NEW_TASK together with CLEAR_TASK removes the activities already in this task, so
        // NavigateToOtherAppActivity starts alone; the finish() call below ends this instance as
        // well.
        Intent returnIntent = activity.navigator.createIntent(NavigateToOtherAppActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        returnIntent.putExtra("appName", appName);
        // Only failures carry the error message; a success passes appName alone.
        if (!success) {
            returnIntent.putExtra("clipboardAuthErrorMessage", error);
        }
        activity.startActivity(returnIntent);
        activity.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see the newest launch
        // data instead of the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    public void onEngineReady() {
        // The auth button becomes usable only once the engine reports it is ready.
        btnAuth.setEnabled(true);
        btnAuth.setVisibility(View.VISIBLE);

        // When loginReturned is set, the routing below is skipped; the flag is cleared afterwards,
        // so only this one call is affected.
        if (!loginReturned) {
            // A pending return set by onRegistrationSuccess takes priority, and completeFlow
            // clears the session and sends the task to the back.
            if (IdqConnectApplication.returnPending) {
                completeFlow();
            } else if (hasSession()) {
                ScanResult currentPayload = IdqConnectApplication.currentPayload;
                // A screen capture that found no QR code arrives with null text and gets an error
                // dialog; currentPayload is cleared only when that dialog is dismissed, so the
                // payload stays set until then.
                if (currentPayload.source == ScanResult.ScanSource.SCREEN_CAPTURE && currentPayload.text == null) {
                    authSucceeded = false;
                    showDialogWithResTitle(R.string.error_title_invalid_authentication_qr,
                            R.string.error_message_screen_capture_no_qr_detected,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    IdqConnectApplication.currentPayload = null;
                                }
                            });
                } else {
                    handlePayload(currentPayload);
                }
            } else if (IdqConnectApplication.loggedIn) {
                // With no session but a logged-in user, push setup may be offered instead.
                promptPushSetup();
            }
        }

        loginReturned = false;

        // The clipboard check is posted 100 ms later, and only when the activity is not marked
        // paused, no session is active and a profile exists.
        if (!paused && !hasSession() && hasProfiles()) {
            new Handler().postDelayed(new ClipboardChallengeTask(this), 100);
        }
    }

    @Override
    public void onLoginSucceeded() {
        // Resumes the flow that authenticateWith parked in pendingPayload before it started login.
        authenticateWith(pendingPayload);
    }

    @Override
    public void onLoginFailed() {
        showDialogWithResTitle(R.string.title_authentication_result,
                R.string.error_message_login_cancelled, new AuthDismissListener(this));
    }

    public final void startAuthentication(String payload, byte[] key) {
        // The transaction token is the text before the first "###"; for "tok###extra" it is "tok",
        // and a payload without the separator is used whole.
        String transactionToken = payload.split("###")[0];
        announceForAccessibility(getString(R.string.message_authenticating));
        // The auth button is swapped for the spinning progress button and the lock icon until a
        // delegate callback reports the result.
        btnAuth.setEnabled(false);
        btnAuth.setVisibility(View.GONE);
        progressButton.startAnimation();
        progressButton.setVisibility(View.VISIBLE);
        lockIcon.setVisibility(View.VISIBLE);

        ActivityNavigator.storeKey(key);

        // Because this activity is passed as the delegate, the task reports back through
        // onAuthenticationSuccess or onAuthenticationFailure.
        IDQAuthenticationTask.run(this, transactionToken, key, this);
    }

    public final void promptPushSetup() {
        SharedPreferences preferences = navigator.getPreferences();
        // Push setup opens only when the user has not opted out and no token has been sent yet;
        // both flags default to false when absent, so a fresh install is prompted.
        if (!preferences.getBoolean("ignorePush", false) && !preferences.getBoolean("sentTokenToServer", false)) {
            // The new-task flags clear this task before PushSetupActivity starts, and the slide
            // animation is applied right after startActivity.
            Intent pushSetupIntent = navigator.createIntent(PushSetupActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushSetupIntent.putExtra("launchedFrom", 1);
            startActivity(pushSetupIntent);
            animateSlideInFromRight();
        }
    }

    public final void authenticateWith(ScanResult payload) {
        // Key sources are tried in order: the logged-in key, then pendingData. Otherwise the
        // payload is kept in pendingPayload and login starts; onLoginSucceeded resumes with pendingPayload.
        if (IdqConnectApplication.loggedIn) {
            startAuthentication(payload.text, IdqConnectApplication.getKey());
        } else if (pendingData != null) {
            startAuthentication(payload.text, pendingData);
        } else {
            this.pendingPayload = payload;
            startLoginActivity();
        }
    }

    public final void handlePayload(ScanResult payload) {
        IDQPayload idqpayload = new IDQPayload(payload.text);
        // Payload type ordinal: 1 is a registration, 2 an authentication
        int payloadType = idqpayload.getPayloadType().ordinal();
        // For example, a registration QR gives ordinal 1 and takes the registration branch; any
        // ordinal other than 1 or 2 gets the unsupported-QR dialog.
        switch (payloadType) {
            case 1: {
                // With no login method chosen, a device without profiles saves the payload to
                // currentPayload, sets localFactorMode to 0 and opens the factor type selector; a
                // device with profiles is shown the already-registered dialog instead.
                if (IdqConnectApplication.selectedLoginMethod == null) {
                    if (!hasProfiles()) {
                        IdqConnectApplication.currentPayload = payload;
                        IdqConnectApplication.localFactorMode = 0;
                        navigator.navigateTo(this.activity, LocalFactorTypeSelectorActivity.class);
                    } else {
                        showDialogWithResTitle(R.string.error_title_reg,
                                R.string.error_reason_reg_device_already_registered,
                                new AuthDismissListener(this));
                    }
                } else {
                    // The chosen method is kept in pendingLoginMethod so that
                    // onRegistrationSuccess can store it once registration succeeds.
                    pendingLoginMethod = IdqConnectApplication.selectedLoginMethod;
                    if ("lockScreen".equals(pendingLoginMethod)) {
                        byte[] iv = IdqConnectApplication.localFactorIv;
                        byte[] key = IdqConnectApplication.getKey();
                        // The lock-screen method needs both a non-empty IV and a non-empty key; if
                        // either is null or empty, an error dialog is shown and registration does
                        // not start.
                        if ((iv != null && iv.length > 0) && (key != null && key.length > 0)) {
                            startRegistration();
                        } else {
                            showDialogWithResTitle(R.string.error_title_personal_identifier_null_android,
                                    R.string.error_message_personal_identifier_null_android,
                                    new AuthDismissListener(this));
                        }
                    } else {
                        startRegistration();
                    }
                }
                break;
            }
            case 2: {
                // Authentication QR codes need an existing profile; without one, the user gets a
                // dialog that refers them to the administrator.
                if (hasProfiles()) {
                    authenticateWith(payload);
                } else {
                    showDialogWithResTitle(R.string.error_message_reg_auth_qr,
                            R.string.error_message_reg_auth_qr_contact_admin,
                            new AuthDismissListener(this));
                }
                break;
            }
            default: {
                showDialogWithResTitle(R.string.error_title_invalid_authentication_qr,
                        R.string.error_message_unsupported_qr, new AuthDismissListener(this));
                break;
            }
        }
    }

    /**
     * Clears the finished session and moves the task to the back when the flow was started from outside the app.
     */
    public void completeFlow() {
        // The source is read before currentPayload is cleared, because it decides below whether
        // the task goes to the back.
        if (hasSession()) {
            ScanResult.ScanSource src = IdqConnectApplication.currentPayload.source;
            IdqConnectApplication.currentPayload = null;
            IdqConnectApplication.clearSession();
            // && binds tighter than ||, so a link intent always moves the task back, while a
            // screen capture does so only after a successful authentication; other sources leave
            // the task in front.
            if (src == ScanResult.ScanSource.LINK_INTENT
                    || src == ScanResult.ScanSource.SCREEN_CAPTURE && authSucceeded) {
                this.moveTaskToBack(true);
                return;
            }
        } else if (IdqConnectApplication.returnPending) {
            IdqConnectApplication.clearSession();
            IdqConnectApplication.returnPending = false;
            this.moveTaskToBack(true);
            return;
        }
    }

    public final void startRegistration() {
        // Registration runs only while the device holds no profile; otherwise the
        // already-registered dialog is shown.
        if (!hasProfiles()) {
            announceForAccessibility(getString(R.string.message_registering));
            // The key always comes from IdqConnectApplication.getKey(), unlike authenticateWith,
            // which can fall back to pendingData.
            byte[] key = IdqConnectApplication.getKey();
            btnAuth.setEnabled(false);
            btnAuth.setVisibility(View.GONE);
            progressButton.startAnimation();
            progressButton.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.VISIBLE);

            // The token comes from IdqConnectApplication.currentPayload, not from pendingPayload, so
            // currentPayload must be set before this is called.
            String transactionToken = IdqConnectApplication.currentPayload.text;

            ActivityNavigator.storeKey(key);

            // Results come back through onRegistrationSuccess or onRegistrationFailure.
            IDQRegistrationTask.run(this, transactionToken, key, this);

        } else {
            showDialogWithResTitle(R.string.error_title_reg,
                    R.string.error_reason_reg_device_already_registered,
                    new AuthDismissListener(this));
        }
    }

    public final void showClipboardDialog(final ScanResult clipboardPayload,
                                          String clipboardErrorMessage,
                                          String appName) {
        dialogBuilder = new AlertDialog.Builder(this);
        // If either value is missing, the dialog falls back to the generic message with no title;
        // only when both are present does the error become the title and appName go into the
        // message.
        if (MessageUtil.isEmpty(appName) || MessageUtil.isEmpty(clipboardErrorMessage)) {
            dialogBuilder.setMessage(R.string.message_clipboard_dialog_default);
        } else {
            dialogBuilder.setTitle(clipboardErrorMessage);
            dialogBuilder.setMessage(getString(R.string.message_clipboard_dialog_with_app_info, appName));
        }
        dialogBuilder.setNegativeButton(R.string.btn_clipboard_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining still clears the clipboard, so the same payload is not offered
                        // again.
                        clearClipboard(AuthActivity.this);
                    }
                });
        dialogBuilder.setPositiveButton(R.string.btn_clipboard_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // currentPayload is set before handlePayload because startRegistration
                        // reads the token from it and the authentication callbacks read its source
                        // to detect a clipboard flow.
                        IdqConnectApplication.currentPayload = clipboardPayload;
                        clearClipboard(AuthActivity.this);
                        handlePayload(clipboardPayload);
                    }
                });

        dialog = dialogBuilder.create();
        dialog.show();
        centerDialogMessage(dialog);
    }

    public final void requestScreenCapture() {
        // Once the user has ticked the primer checkbox, the system capture prompt opens directly;
        // otherwise the primer dialog is shown first.
        if(navigator.getPreferences().getBoolean("hideCapturePrimer", false)) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Request code 59706 routes the user's answer to the screen-capture branch of
            // onActivityResult.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 59706);
        }else {
            showConfirmDialog(R.string.title_permission_primer_record_screen,
                    MessageUtil.getMessage(this.activity, R.string.message_permission_primer_record_screen),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checkbox state stored under primerCheckboxValue is copied into
                            // hideCapturePrimer; commit writes synchronously, so the next call
                            // already sees it.
                            boolean isChecked = navigator.getPreferences().getBoolean("primerCheckboxValue",
                                    false);
                            navigator.getPreferences().edit()
                                    .putBoolean("hideCapturePrimer", isChecked)
                                    .commit();
                            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                            startActivityForResult(projectionManager.createScreenCaptureIntent(), 59706);
                        }
                    }, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult;
        switch (requestCode) {
            // Overlay permission
            case 2084:
                // The permission is checked again here because returning from that request does
                // not by itself mean it was granted.
                if (Settings.canDrawOverlays(this)) {
                    requestScreenCapture();
                } else {
                    showDialogWithResTitle(R.string.error_title_permissions_check, R.string.error_message_display_over_apps_permission_denied, null);
                }
                break;
            // Screen capture permission
            case 59706:
                // A refused capture grant does nothing; an accepted one hands the result code and
                // the grant intent to FloatingScreenshotButtonService as extras, then moves this
                // task to the back.
                if (resultCode == RESULT_OK) {
                    Intent serviceIntent = new Intent(activity, FloatingScreenshotButtonService.class)
                            .putExtra("resultCode",resultCode)
                            .putExtra("resultIntent", data);

                    startService(serviceIntent);

                    this.moveTaskToBack(true);
                }
                break;
            // Camera scan
            case 49374:
                // A cancelled scan gives null contents and is ignored; otherwise the text becomes
                // pendingPayload with the CAMERA_SCAN source and is routed at once.
                scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    if (scanResult.getContents() != null) {
                        this.pendingPayload = new ScanResult(scanResult.getContents(), ScanResult.ScanSource.CAMERA_SCAN);
                        handlePayload(this.pendingPayload);
                    }
                }
                break;
            default:
                // Any other request code is passed on to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause()
    {
        paused = false;
        // When activityCount is below 1, leaving goes through onBackPressed, which logs the user
        // out and finishes the activity.
        if(!(IdqConnectApplication.activityCount >= 1)) {
            onBackPressed();
        }
        super.onPause();
    }

    @Override
    public void onAuthenticationFailure(final IIDQError error) {
        // The work is posted to the UI thread because it changes views and shows dialogs.
        runOnUiThread(new FlowCallback() {

            @Override
            public void run() {
                authSucceeded = false;
                lockIcon.setVisibility(View.GONE);
                progressButton.setVisibility(View.GONE);

                boolean signatureVerificationFailed = error.getErrorCode() == IDQResultCode.AUTH_SIGNATURE_VERIFICATION_FAILED;
                // A clipboard flow is detected from the source of the current session; such a flow
                // ends by returning to the calling app rather than by showing a dialog here.
                boolean isClipboard = hasSession() && IdqConnectApplication.currentPayload.source == ScanResult.ScanSource.CLIPBOARD;
                int errorCode = error.getErrorCode();
                int messageIndex;
                // Errors that MessageUtil knows are resolved there, with false selecting the
                // authentication set; the rest are mapped to strings here, and any unlisted code
                // gets the generic default.
                if (MessageUtil.isKnownError(errorCode)) {
                    messageIndex = MessageUtil.resolveErrorCode(errorCode, false);
                } else {
                    switch (errorCode) {
                        case IDQResultCode.AUTH_INTERNAL_SERVER_ERROR:
                            messageIndex = R.string.error_reason_server_error;
                            break;
                        case IDQResultCode.AUTH_SIGNATURE_VERIFICATION_FAILED:
                            messageIndex = R.string.error_message_signature_verification_failed;
                            break;
                        case IDQResultCode.AUTH_SESSION_NOT_FOUND:
                            messageIndex = R.string.error_reason_auth_session_not_found;
                            break;
                        case IDQResultCode.AUTH_DEVICE_SN_INVALID:
                        case IDQResultCode.AUTH_DEVICE_NOT_FOUND:
                            messageIndex = R.string.error_reason_device_not_recognized;
                            break;
                        case IDQResultCode.AUTH_DEVICE_NOT_ACTIVE:
                            messageIndex = R.string.error_reason_device_not_active;
                            break;
                        case IDQResultCode.AUTH_USER_NOT_FOUND:
                            messageIndex = R.string.error_reason_account_not_found;
                            break;
                        case IDQResultCode.AUTH_PAYLOAD_INVALID:
                            messageIndex = R.string.error_reason_invalid_token;
                            break;
                        case IDQResultCode.AUTH_SIGNATURE_INVALID:
                            messageIndex = R.string.error_reason_internal;
                            break;
                        case IDQResultCode.AUTH_FORBIDDEN:
                            messageIndex = R.string.error_message_forbidden_access;
                            break;
                        default:
                            messageIndex = R.string.error_message_authentication_default;
                            break;
                    }
                }
                SharedPreferences preferences = navigator.getPreferences();
                boolean isPinAuth = preferences.getString("loginMethod", "pin").equals("pin");

                String message;
                // A clipboard flow with a signature failure and the PIN login method, which is the
                // default when no method is stored, is reported as a wrong PIN.
                if (isClipboard && signatureVerificationFailed && isPinAuth) {
                    message = getString(R.string.error_message_incorrect_pin);
                } else if (messageIndex != R.string.error_message_authentication_default &&
                        messageIndex != R.string.error_message_signature_verification_failed) {
                    message = getString(R.string.error_toast_authentication_failed_android) + MessageUtil.getMessage(activity, messageIndex);
                } else {
                    message = MessageUtil.getMessage(activity, messageIndex);
                }

                // A forbidden result drops the parked payload, persists that change, then shows a
                // plain result dialog with no retry.
                if (error.getErrorCode() == IDQResultCode.AUTH_FORBIDDEN) {
                    pendingPayload = null;
                    persistPendingData();
                    showMessageDialog(R.string.title_authentication_result, message,
                            new AuthDismissListener(AuthActivity.this));
                } else {
                    if (signatureVerificationFailed) {
                        // A signature failure discards pendingData, so authenticateWith can no
                        // longer use that key and, without a login, starts the login screen
                        // instead.
                        pendingData = null;
                    }
                    if (isClipboard) {
                        String appName = IdqConnectApplication.currentPayload.title;
                        // currentPayload is cleared before the jump, after its title has been
                        // read, so the session is over when this activity finishes.
                        btnAuth.setVisibility(View.GONE);
                        IdqConnectApplication.currentPayload = null;
                        returnToOtherApp(AuthActivity.this, false, appName, message);
                    } else {
                        // Other flows get a dialog whose listeners either retry or handle the
                        // error, both given the same error and message.
                        showDialog(R.string.title_authentication_result, R.string.btn_ok, message,
                                error, null, new AuthRetryDialogListener(this),
                                new AuthErrorDialogListener(this, error, message));
                    }
                }
            }
        });
    }

    @Override
    public void onAuthenticationSuccess(final IIDQAuthenticationResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The parked payload has been used, so it is cleared and the change is persisted.
                authSucceeded = true;
                pendingPayload = null;
                persistPendingData();

                // A clipboard flow returns to the calling app with success; any other flow shows
                // the result after 800 ms and may offer push setup.
                if (hasSession() && IdqConnectApplication.currentPayload.source == ScanResult.ScanSource.CLIPBOARD) {
                    String appName = IdqConnectApplication.currentPayload.title;
                    returnToOtherApp(AuthActivity.this, true, appName, null);
                    // This runs after returnToOtherApp has already read the title from
                    // currentPayload.
                    IdqConnectApplication.currentPayload = null;
                }else {
                    new Handler().postDelayed(new AuthShowTask(AuthActivity.this), 800);
                    promptPushSetup();
                }
            }
        });
    }

    @Override
    public void onRegistrationFailure(final IIDQError error) {
        runOnUiThread(new Callback() {

            @Override
            public void run() {
                // Any dialog fragment still showing is removed before the error dialog appears.
                removeDialogFragment();
                int errorCode = error.getErrorCode();
                int messageIndex;
                if (MessageUtil.isKnownError(errorCode)) {
                    // Passing true selects the registration messages from MessageUtil.
                    messageIndex = MessageUtil.resolveErrorCode(errorCode, true);
                } else if (errorCode != IDQResultCode.SUCCESS) {
                    switch (errorCode) {
                        case IDQResultCode.REG_INTERNAL_SERVER_ERROR:
                            messageIndex = R.string.error_reason_server_error;
                            break;
                        case IDQResultCode.REG_DEVICE_DISABLED:
                            messageIndex = R.string.error_reason_device_disabled;
                            break;
                        case IDQResultCode.REG_DEVICE_ALREADY_REGISTERED:
                            messageIndex = R.string.error_reason_reg_device_already_registered;
                            break;
                        case IDQResultCode.REG_REG_TOKEN_NOT_FOUND:
                        case IDQResultCode.REG_TIME_EXCEEDED:
                            messageIndex = R.string.error_reason_reg_invalid_credential;
                            break;
                        case IDQResultCode.REG_LOCAL_FACTOR_EXCEEDS_LENGTH:
                        case IDQResultCode.REG_OS_INVALID:
                        case IDQResultCode.REG_LOCAL_FACTOR_MISSING:
                        case IDQResultCode.REG_DEVICE_ID_INVALID:
                        case IDQResultCode.REG_MAX_LICENSE_CAPACITY:
                            messageIndex = R.string.error_reason_internal;
                            break;
                        case IDQResultCode.REG_DEVICE_LIMIT_REACHED:
                            messageIndex = R.string.error_reason_reg_max_devices;
                            break;
                        case IDQResultCode.REG_NOT_ALLOWED:
                            messageIndex = R.string.error_reason_reg_not_allowed;
                            break;
                        case IDQResultCode.REG_UNSUPPORTED_CLIENT:
                            messageIndex = R.string.error_message_unsupported_client_access;
                            break;
                        default:
                            messageIndex = R.string.error_message_reg_default;
                            break;
                    }
                } else {
                    // A SUCCESS code that reaches this callback maps to the deregistration success
                    // message.
                    messageIndex = R.string.message_deregister_success;
                }
                String message;
                // These three messages are complete on their own; any other reason is inserted
                // into the error_message_reg_failed format string, so the max-devices reason, for
                // example, becomes the reason part of that sentence.
                if (messageIndex == R.string.error_message_reg_default
                        || messageIndex == R.string.error_message_not_reg_qr
                        || messageIndex == R.string.error_reason_reg_device_already_registered) {
                    message = MessageUtil.getMessage(activity, messageIndex);
                } else {
                    String reason = MessageUtil.getMessage(activity, messageIndex);
                    message = String.format(getResources().getString(R.string.error_message_reg_failed), reason);
                }

                // Only the unsupported-client error offers a download button; its dismiss listener
                // is set on the dialog itself, so it runs however the dialog closes.
                if (error.getErrorCode() == IDQResultCode.REG_UNSUPPORTED_CLIENT)
                {
                    // Unsupported client: offer to download the app from the store
                    String downloadLabel = MessageUtil.getMessage(activity, R.string.btn_download);
                    AuthDismissListener dismissListener = new AuthDismissListener(AuthActivity.this);
                    PlayStoreLinkListener playStoreLinkListener = new PlayStoreLinkListener(AuthActivity.this,
                            "https://play.google.com/store/apps/details?id=com.calvonor.idqconnect");
                    dialogBuilder = new AlertDialog.Builder(AuthActivity.this);
                    dialogBuilder.setTitle(R.string.error_title_reg);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(downloadLabel, playStoreLinkListener);
                    dialogBuilder.setNegativeButton(R.string.btn_ok, new BaseDismissListener(AuthActivity.this));
                    dialog = dialogBuilder.create();
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();
                    centerDialogMessage(dialog);
                }
                else
                {
                    // Other failures offer a try-again button wired to AuthRetryClickListener,
                    // plus AuthErrorClickListener carrying the error and the message.
                    showDialog(R.string.error_title_reg, R.string.btn_try_again, message, error,
                        null, new AuthRetryClickListener(this),
                        new AuthErrorClickListener(this, error, message));
                }
            }
        });
    }

    @Override
    public void onRegistrationSuccess(final IIDQRegistrationResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Link and screen-capture registrations set returnPending, which makes the next
                // onEngineReady call completeFlow and move the task to the back.
                if (hasSession()) {
                    ScanResult.ScanSource src = IdqConnectApplication.currentPayload.source;
                    if (src == ScanResult.ScanSource.LINK_INTENT
                            || src == ScanResult.ScanSource.SCREEN_CAPTURE) {
                        IdqConnectApplication.returnPending = true;
                    }
                }

                // Successful registration
                SharedPreferences.Editor editor = navigator.getPreferences().edit();
                // commit writes synchronously, so the login method is saved before the lock-screen
                // data below is written.
                editor.putString("loginMethod", pendingLoginMethod)
                        .commit();

                if ("lockScreen".equals(pendingLoginMethod)) {
                    byte[] encryptedLocalFactor = IdqConnectApplication.encryptedLocalFactor;
                    byte[] iv = IdqConnectApplication.localFactorIv;

                    // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so the bytes
                    // round-trip unchanged when read back with the same charset; for example, byte
                    // 0xE9 becomes U+00E9. Both encryptedLocalFactor and iv must be non-null here.
                    editor = navigator.getPreferences().edit();
                    editor.putString("deviceEncryptedLocalFactor",
                            new String(encryptedLocalFactor, StandardCharsets.ISO_8859_1))
                            .putString("iv",
                                    new String(iv, StandardCharsets.ISO_8859_1))
                            .commit();
                }

                // The session ends here; the hide task runs 800 ms later, and the user is marked
                // logged in right away.
                IdqConnectApplication.currentPayload = null;
                new Handler().postDelayed(new AuthHideTask(AuthActivity.this), 800);
                IdqConnectApplication.setLoggedIn(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Going back always logs the user out before finishing; onPause also reaches this path
        // when activityCount is below 1.
        IdqConnectApplication.setLoggedIn(false);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(pendingPayload != null) {
            // The source is saved as an ordinal and must match how onCreate restores it. Without a
            // pending payload nothing is saved.
            outState.putString("tempPayloadString", pendingPayload.text);
            outState.putInt("tempPayloadSource", pendingPayload.source.ordinal());
        }
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }
}
