/*
 * Abstract base for the app's screens that ties engine startup, login, dialogs and QR scanning
 * into the activity lifecycle. onCreate caches the activity, its navigator and the application;
 * every onResume then initializes the engine, loads its config into the application, restarts the
 * unlock window and calls the onEngineReady hook. Login runs as a round trip: startLoginActivity
 * launches a login screen with request code 1234, onActivityResult captures the stored key into
 * pendingData, and persistPendingData later marks the app logged in and stores it. The dialog
 * helpers all write the shared dialog and dialogBuilder fields, so onPause and onDestroy dismiss
 * only the most recently built dialog.
 */
package com.calvonor.idqconnect.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import app.common.ByteConstants;
import com.calvonor.idqconnect.core.ActivityNavigator;
import app.ui.dialogs.AlertDialogFragment;
import app.ui.listeners.BaseDismissListener;
import app.ui.listeners.ErrorRetryListener;
import app.scan.ScanResult;
import com.calvonor.idqconnect.util.MessageUtil;
import com.belsavia.idq.IDQException;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.android.IDQUtil;
import com.belsavia.idq.idQ;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import java.util.Date;

public abstract class BaseActivity extends FragmentActivity {

    public ActivityNavigator navigator;
    /**
     * Set to this in onCreate; the helpers use it as their Context and fragment manager.
     */
    public FragmentActivity activity;
    /**
     * Overwritten by every dialog helper, so it only references the latest AlertDialog; earlier
     * ones are no longer tracked.
     */
    public AlertDialog dialog;
    public AlertDialog.Builder dialogBuilder;
    public DialogFragment dialogFragment;
    public static String TAG;
    public boolean loginReturned = false;
    /**
     * Key captured after a successful login, held until persistPendingData stores it and clears it
     * back to null.
     */
    public byte[] pendingData;

    public ScanResult pendingPayload;
    public IdqConnectApplication application;

    @Override
    public void onDestroy() {
        if (dialog!= null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            IDQUtil.initialize(activity);
            // If initialize or loadEngineConfig throws IDQException, the remaining steps are
            // skipped and onEngineReady is not called; the user sees the init error dialog
            // instead.
            application.engineConfig = navigator.loadEngineConfig();
            navigator.touch();
            onEngineReady();
        } catch (IDQException e) {
            Log.e(TAG, "Engine failed to initialize", e);
            showInitError(e);
        }
    }

    @Override
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is static, so it holds the name of the most recently created activity. It is
        // the log tag and the key passed to storeLocalFactor.
        TAG = getClass().getSimpleName();
        activity = this;
        navigator = ActivityNavigator.from(this);
        application = (IdqConnectApplication) getApplicationContext();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1234) {
            // Set for any result of the login request, success or not, so subclasses can tell that
            // the login screen has come back.
            loginReturned = true;
            if (resultCode == Activity.RESULT_OK) {
                // Pending data is loaded from the factor the login just stored, only while not
                // logged in. While logged in, pendingData keeps whatever it held before.
                if (!IdqConnectApplication.loggedIn) {
                    pendingData = IdqConnectApplication.getKey();
                }
                onLoginSucceeded();
            } else {
                onLoginFailed();
            }
        }
    }

    /**
     * Hook for subclasses, empty here; called after pendingData has been captured.
     */
    public void onLoginSucceeded() {
    }

    public void onLoginFailed() {
    }

    /**
     * Hook for subclasses, empty here; runs on every resume once the engine and its config are
     * loaded.
     */
    public void onEngineReady() {
    }

    @Override
    public void onUserInteraction() {
        // The unlock window is restarted only while logged in and the activity is not
        // finishing.
        if (!isFinishing() && IdqConnectApplication.loggedIn) {
            navigator.touch();
        }
    }


    // breaks the text into lines of at most about 15 characters
    public String wrapMessage(int messageId) {
        String toWrap = getString(messageId);
        StringBuilder line = new StringBuilder(), fullMsg = new StringBuilder();
        String[] split = toWrap.split(" ");

        for (int i = 0; i < split.length; i++) {
            line.append(split[i]).append(" ");
            // The length test includes the trailing space, so a line never exceeds 15 characters
            // unless one word alone is longer. Example "Please scan the code now": "Please scan "
            // (12) plus "the" (3) is 15, not over, so it stays; "Please scan the " (16) plus
            // "code" goes over, giving "Please scan the" then "code now". Each line, including the
            // last, ends with a line separator.
            if (i + 1 == split.length || line.length() + split[i + 1].length() > 15) {
                line.deleteCharAt(line.length() - 1);
                fullMsg.append(line.toString());
                fullMsg.append(System.lineSeparator());
                line = new StringBuilder();
            }
        }
        return fullMsg.toString();
    }

    public void sendErrorReport(IIDQError e, String userMessage) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient
        // comes from EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue report!");
        // The report combines the error's code, description and diagnostic info with the message
        // the user saw, so support can match the report to the dialog.
        String errorReport = "Timestamp: " + new Date().toString()
                + "\nBundle ID: " + getPackageName()
                + "\nPlatform: Android"
                + "\nApp version: 2.0.48.300"
                + "\nError code: " + e.getErrorCode()
                + "\nError description: " + e.getErrorDescription()
                + "\nError message displayed to user: " + userMessage
                + "\nDiagnostic info: " + e.getDiagnosticInfo();
        emailIntent.putExtra(Intent.EXTRA_TEXT, errorReport);
        // in case no email client is found
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    public void persistPendingData() {
        // Runs only once per captured key: it needs a logged-out state and a non-null key that is
        // not the shared EMPTY_BYTES instance (compared by reference), and it clears pendingData
        // afterwards.
        if (!IdqConnectApplication.loggedIn && pendingData != null && pendingData != ByteConstants.EMPTY_BYTES) {
            IdqConnectApplication.setLoggedIn(true);
            // The key is stored under TAG, which holds the simple class name of the most recently
            // created activity.
            IdqConnectApplication.storeLocalFactor(TAG, pendingData);
            navigator.touch();
            pendingData = null;
        }
    }

    public void startLoginActivity() {
        Class activityClass;
        // The "loginMethod" preference picks the login screen; it defaults to "pin", and any
        // unknown value also falls back to LogonActivity.
        switch (navigator.getPreferences().getString("loginMethod", "pin")) {
            case "nfc":
                activityClass = NFCLoginActivity.class;
                break;
            case "lockScreen":
                activityClass = LockScreenLoginActivity.class;
                break;
            case "pin":
                activityClass = LogonActivity.class;
                break;
            default:
                activityClass = LogonActivity.class;
                break;
        }
        // Request code 1234 is the value onActivityResult checks to recognize this login result.
        startActivityForResult(new Intent(BaseActivity.this, activityClass), 1234);
    }

    public void animateSlideInFromRight() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void animateSlideInFromLeft() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void startQrScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches onRequestPermissionsResult, which calls startQrScanner again
            // once the camera is granted, so the scan starts without a second tap.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            // Restricts scanning to QR formats in the app's own capture screen, with the beep
            // turned off.
            integrator.setCaptureActivity(IdqQrScannerActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.addExtra("BEEP_ENABLED", false);
            integrator.initiateScan();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void showErrorDialog(int titleResId, int buttonResId, String message,
        IIDQError e,
        DialogInterface.OnDismissListener onDismissListener,
        DialogInterface.OnClickListener buttonClickListener) {
        showDialog(titleResId, buttonResId, message, e, onDismissListener,
                buttonClickListener, null);
    }

    public void showDialog(int titleResId, int buttonResId, String message,
        IIDQError e,
        DialogInterface.OnDismissListener onDismissListener,
        DialogInterface.OnClickListener buttonClickListener,
        DialogInterface.OnClickListener reportBugListener) {

        // With no listener given, the negative bug-report button falls back to an
        // ErrorRetryListener built from the same error and message.
        if (reportBugListener == null) {
            reportBugListener = new ErrorRetryListener(this, e, message);
        }
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleResId);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(buttonResId, buttonClickListener);
        dialogBuilder.setNegativeButton(R.string.btn_bug_report, reportBugListener);
        dialog = dialogBuilder.create();
        // Only a non-null dismiss listener is set, so the dialog keeps its default dismiss
        // handling otherwise.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
        // Runs after show() so the dialog's views exist when findViewById looks up the message and
        // title.
        centerDialogMessage(dialog);
    }

    public void showInitError(IDQException e) {
        final String message;
        // These two codes show the resolved message on its own; every other code is wrapped in the
        // engine-initialization-failed text with the resolved message filled in.
        switch (e.getErrorCode()) {
            case IDQResultCode.ENGINE_NOT_INITIALIZED:
            case IDQResultCode.INVALID_PRIVILEGE:
                message = MessageUtil.getMessage(activity,
                        MessageUtil.resolveErrorCode(e.getErrorCode(), false));
                break;
            default:
                message = getString(R.string.error_message_engine_initialization_failed,
                        MessageUtil.getMessage(activity,
                                MessageUtil.resolveErrorCode(e.getErrorCode(), false)));
                break;
        }
        showErrorMessage(R.string.error_title_initialize, message, e);
    }

    public void showErrorMessage(int titleResId, String message, IIDQError e) {
        // An OK button that closes through BaseDismissListener, with no extra dismiss listener;
        // the bug-report button uses the default ErrorRetryListener.
        showErrorDialog(titleResId, R.string.btn_ok, message, e, null, new BaseDismissListener(this));
    }

    public void showNoNetworkError() {
        showDialogWithResTitle(R.string.error_title_no_network, R.string.error_message_no_network, null);
    }

    public void showDialogWithResTitle(int titleId, int messageId, DialogInterface.OnDismissListener onDismissListener) {
        // Resolves the message resource through MessageUtil before handing it on as a plain
        // string.
        showMessageDialog(titleId, MessageUtil.getMessage(activity, messageId), onDismissListener);
    }

    @SuppressWarnings("SameParameterValue")
    public void showMessageDialog(int titleId, String message, DialogInterface.OnDismissListener onDismissListener) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.btn_ok, new BaseDismissListener(this));
        dialog = dialogBuilder.create();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
        centerDialogMessage(dialog);
    }

    public void showConfirmDialog(int titleResId, String message,
        DialogInterface.OnClickListener onClickListener, boolean rememberChoice) {

        LinearLayout layout = new LinearLayout(this);

        if (rememberChoice) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(R.string.checkbox_dont_show_again);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit() writes synchronously, so the stored choice tracks the checkbox as
                    // soon as it is toggled.
                    navigator.getPreferences().edit().putBoolean("primerCheckboxValue", isChecked).commit();
                }
            });
            // Resets the stored choice to false each time the checkbox is shown, so the preference
            // only reflects the dialog currently open; without rememberChoice it is left
            // untouched.
            navigator.getPreferences().edit().putBoolean("primerCheckboxValue", false).commit();

            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(checkBox);
        }

        dialogBuilder = new AlertDialog.Builder(this);
        if (rememberChoice) {
            dialogBuilder.setView(layout);
        }
        dialogBuilder.setTitle(titleResId);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, new BaseDismissListener(this));
        dialogBuilder.setPositiveButton(R.string.btn_ok, onClickListener);
        dialog = dialogBuilder.create();
        dialog.show();
        // Only the title is centered here; the message keeps its default alignment.
        centerDialogTitle(dialog);
    }

    public void showDialogFragment(int flag) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("DialogFlag", flag);
        dialogFragment.setArguments(args);
        // Clears the static cancel listener before adding the fragment, so a listener left over
        // from an earlier dialog fragment is not reused.
        AlertDialogFragment.cancelListener = null;
        // The local instance is kept in the field so removeDialogFragment can find it later.
        this.dialogFragment = dialogFragment;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(this.dialogFragment, "dialogFragment");
        fragmentTransaction.commit();
    }

    public boolean hasSession() {
        // Session state comes from the application-wide static payload, not from this activity.
        return IdqConnectApplication.currentPayload != null;
    }

    public boolean isOffline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Offline means no active network at all, or one that is neither connected nor connecting.
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    public boolean hasProfiles() {
        boolean hasProfiles = false;
        try {
            // Returns true only when the engine reports at least one profile; on IDQException it
            // shows the init error and returns false.
            hasProfiles = !idQ.instance().getProfiles().isEmpty();
        } catch (IDQException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            showInitError(e);
        }
        return hasProfiles;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // an interrupted request delivers empty results
                boolean granted = grantResults.length > 0;
                // The scan starts again only if every requested permission was granted; a single
                // denial keeps granted false.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    startQrScanner();
                }
            }
        }
    }

    public void removeDialogFragment() {
        if (dialogFragment != null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // The field is not cleared, so a later call issues another remove for the same
            // fragment.
            fragmentTransaction.remove(dialogFragment);
            fragmentTransaction.commit();
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isTouchExplorationOn() {
        AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(ACCESSIBILITY_SERVICE);
        // True while a screen reader's touch exploration mode is active, letting callers adapt
        // their layout or interaction.
        return manager.isTouchExplorationEnabled();
    }

    public void announceForAccessibility(String message) {
        AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(ACCESSIBILITY_SERVICE);
        // The announcement is only built and sent when some accessibility service is enabled;
        // otherwise the call does nothing.
        if (manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(activity.getPackageName());
            event.getText().add(message);
            manager.sendAccessibilityEvent(event);
        }
    }

    public void centerDialogTitle(AlertDialog dialog){
        // The platform title view is found by its resource name; getIdentifier returns 0 when no
        // such id exists, so that case and a missing view are skipped.
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");

        if(titleId > 0) {
            TextView dialogTitle = dialog.findViewById(titleId);

            if(dialogTitle != null) {
                dialogTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    public void centerDialogMessage(AlertDialog dialog) {
        TextView dialogContent= dialog.findViewById(android.R.id.message);
        dialogContent.setGravity(Gravity.CENTER);

        centerDialogTitle(dialog);
    }

    public boolean checkPlayServices() {
        // Only SUCCESS counts as available; any other result is logged with its numeric code and
        // the method returns false without prompting the user.
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application);
        if (availability != ConnectionResult.SUCCESS) {
            Log.e(IdqConnectApplication.TAG, "Google Play Services check failed with code: "
                    + availability);

            return false;
        }

        return true;
    }


}
