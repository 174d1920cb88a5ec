/*
 * Signs a user up by email after first getting a push token, and also lets the user scan a code
 * instead. onCreate binds the views and builds the token receiver, and onEngineReady registers
 * that receiver and, when no token is held, starts the registration service behind a progress
 * dialog. The receiver stores the token in deviceToken, which submitEmail later sends with the
 * validated email to IDQSignupTask. The signup delegate callbacks switch to the UI thread, close
 * the progress dialog and either show an error or swap the default layout for the check-email
 * layout. onPause unregisters the receiver that onEngineReady registered.
 */
package com.calvonor.idqconnect.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.service.IdqGcmRegistrationIntentService;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQSignupResult;
import com.belsavia.idq.android.IDQSignupTask;
import com.belsavia.idq.android.IIDQSignupDelegate;
import com.belsavia.idqaccess.R;

import app.scan.ScanResult;
import app.ui.listeners.SignupClickListener;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.validator.routines.EmailValidator;

public class SignupActivity extends BaseActivity implements IIDQSignupDelegate {

    /**
     * Created in onCreate, registered for "registrationComplete" broadcasts in onEngineReady and
     * unregistered in onPause.
     */
    public BroadcastReceiver gcmReceiver;
    /** Push token sent along with the signup request. */
    public String deviceToken = null;
    /** The email edit text field. */
    public EditText emailField;
    /** Email envelope image. */
    public ImageView envelopeImage;
    /** Email field's continue button. */
    public Button continueButton;
    /** Button that starts the scanner. */
    public ImageButton scanButton;
    /** Legal text view with links. */
    public TextView termsView;
    /** Success text field to be shown once the signup succeeded. */
    public TextView successView;
    /** Relative layout container that holds the elements of the initial signup screen. */
    public RelativeLayout defaultLayout;
    /** Relative layout container that holds the elements of the check email screen. */
    public RelativeLayout emailLayout;
    /** Validates the entered email and starts the signup task. */
    public static void submitEmail(SignupActivity signupActivity) {
        String userInputEmail = signupActivity.emailField.getText().toString();
        EmailValidator emailValidator = EmailValidator.getInstance();
        // The Commons Validator check rejects malformed addresses, so no signup request is sent
        // until the text passes; on failure the field gets focus and an inline error instead.
        if (emailValidator.isValid(userInputEmail)) {
            InputMethodManager inputMethodManager = (InputMethodManager) signupActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggle the soft keyboard.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            // This progress dialog stays up until onSignupSuccess or onSignupFailure calls
            // removeDialogFragment.
            signupActivity.showDialogFragment(-108);
            try {
                URI signupURI = new URI("service.example/appsignup");
                // deviceToken is whatever the receiver has stored so far and is passed as it
                // stands; the results arrive through this activity's delegate methods, which is
                // why both wrap their work in runOnUiThread.
                IDQSignupTask.run(signupActivity.activity, signupURI, userInputEmail, signupActivity.deviceToken, signupActivity);
            } catch (URISyntaxException e) {
                // A malformed URI is only logged and no signup task is started.
                Log.e(TAG, "Configured signup URI was somehow invalid", e);
            }
        } else {
            signupActivity.emailField.requestFocus();
            signupActivity.emailField.setError(signupActivity.getString(R.string.error_message_invalid_email));
        }
    }

    /** Custom listener to send the user to an email app. */
    public class EmailAppOpener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Builds a launcher intent for the main activity of an app in the email category,
                // so the user can open their inbox and read the confirmation mail.
                Intent mailClient = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                startActivity(mailClient);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Couldn't launch email client", e);
            }
        }
    }

    /** Receives the result of the push token registration. */
    public class GcmTokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the progress dialog shown while the registration service ran, before the
            // result is handled.
            removeDialogFragment();
            String token = intent.getStringExtra("GCM_TOKEN");
            if (token != null) {
                // Storing the token here is what lets a later submitEmail send it; focus then
                // moves to the email field for input.
                SignupActivity.this.deviceToken = token;
                emailField.requestFocus();
            } else {
                String message = getString(R.string.error_message_push_setup_failed);
                String detailMessage = intent.getStringExtra("GCM_ERROR");
                if (detailMessage != null) {
                    // The error detail from the broadcast is appended for the log only; the dialog
                    // below shows the fixed resource message.
                    message =
                        message + "\n" + detailMessage;
                }
                Log.e(TAG, message);
                showDialogWithResTitle(R.string.error_title_push_google_play_services_not_installed_android,
                        R.string.error_message_push_setup_failed, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the error dialog leaves signup and returns to AuthActivity,
                        // since signup goes on only with a token.
                        navigator.navigateTo(SignupActivity.this, AuthActivity.class);
                        animateSlideInFromLeft();
                    }
                });
            }
        }
    }

    @Override
    public void onEngineReady() {
        // The receiver is registered before the service starts, so a broadcast sent on completion
        // is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver,
                new IntentFilter("registrationComplete"));

        // A null token means none has been received yet; when one is already held, no new
        // registration is started and the user can type straight away.
        if (deviceToken == null) {
            if (!isOffline()) {
                // When checkPlayServices returns false, neither the progress dialog nor the
                // service is started here.
                if (checkPlayServices()) {
                    showDialogFragment(-109);
                    startService(new Intent(this, IdqGcmRegistrationIntentService.class));
                }
            } else {
                showNoNetworkError();
            }
        } else {
            emailField.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK sets launchState and reaches super; other results are dropped. A scanned
        // payload is handed on to AuthActivity, as a camera scan there is.
        if (resultCode == Activity.RESULT_OK) {
            IdqConnectApplication.launchState = 1;
            super.onActivityResult(requestCode, resultCode, data);
            // super gets the result first, then the scanner library parses the same result; a null
            // scan or empty contents leaves the user on this screen.
            IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scan != null && scan.getContents() != null) {
                // The scanned text is stored application-wide as a camera scan, so AuthActivity
                // can pick it up as if it had scanned it itself.
                IdqConnectApplication.currentPayload = new ScanResult(scan.getContents(), ScanResult.ScanSource.CAMERA_SCAN);
                navigator.navigateTo(this, AuthActivity.class);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK starts the privacy policy screen in a fresh task, and finish()
        // closes this screen as well, so back does not return to signup.
        startActivity(navigator.createIntent(PrivacyPolicyActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        animateSlideInFromLeft();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        emailField = findViewById(R.id.edittext_email);
        envelopeImage = findViewById(R.id.img_envelope);
        continueButton = findViewById(R.id.btn_continue);
        scanButton = findViewById(R.id.btn_scan);
        termsView = findViewById(R.id.terms);
        successView = findViewById(R.id.textview_success_2);
        defaultLayout = findViewById(R.id.default_layout_container);
        emailLayout = findViewById(R.id.email_layout_container);

        envelopeImage.setOnClickListener(new EmailAppOpener());
        successView.setOnClickListener(new EmailAppOpener());
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key (event present) or the keyboard's Done action submits;
                // returning true consumes the action, false keeps the default handling.
                if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    submitEmail(SignupActivity.this);
                    return true;
                }
                return false;
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOffline()) {
                    showNoNetworkError();
                } else {
                    startQrScanner();
                }
            }
        });

        // Clears the field, so each new screen starts with an empty email.
        emailField.setText("");

        continueButton.setOnClickListener(new SignupClickListener(this));
        // Built here so the receiver exists before onEngineReady registers it.
        gcmReceiver = new GcmTokenReceiver();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onEngineReady, so token broadcasts are
        // handled only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
        super.onPause();
    }

    @Override
    public void onSignupFailure(final IIDQError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogFragment();

            // Removes the fixed hint sentence from the library's error description before it is
            // set into the localized signup error template.
            String details = error.getErrorDescription().replace("More details may be available via getDiagnosticInfo()", "");
            String format = getResources().getString(R.string.error_message_signup);
            String message = String.format(format, details);
            showMessageDialog(R.string.error_title_signup, message, null);
            }
        });
    }

    @Override
    public void onSignupSuccess(IIDQSignupResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogFragment();

                // Hide the initial signup elements.
                defaultLayout.setVisibility(View.GONE);
                // Show the check email elements.
                emailLayout.setVisibility(View.VISIBLE);

                // Setting the email within the success text view.
                String email = emailField.getText().toString();
                // The entered email is shown on the success view, which also opens the email app
                // when tapped.
                successView.setText(email);
                // The content description joins the email with the check-email prompt, so a screen
                // reader speaks both together.
                successView.setContentDescription(email + ". " + getString(R.string.btn_check_email));
                // Announces the layout change, because swapping the visible containers does not by
                // itself tell a screen reader that the screen has changed.
                announceForAccessibility(getString(R.string.title_check_email));
            }
        });
    }
}
