/*
 * Unlocks the stored lock-screen local factor with a keystore key that requires device
 * authentication, and returns RESULT_OK to the caller on success. onEngineReady decrypts the
 * ciphertext and iv read from preferences. If the user has not authenticated recently,
 * promptDeviceCredential opens the system credential screen, and onActivityResult then decrypts
 * again, or re-encrypts when repairMode is set. Key errors that cannot be recovered switch the
 * screen to repair mode through showErrorMessage, and passing key errors are retried every 250 ms
 * through scheduleRetry. repairMode survives recreation through the saved instance state.
 */
package com.calvonor.idqconnect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQRetrieveAllNotificationDetailsResult;
import com.belsavia.idq.android.IIDQRetrieveAllNotificationDetailsDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import com.calvonor.idqconnect.util.MessageUtil;
import app.ui.listeners.LockScreenLoginTask;
import app.scan.KeystoreUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

public class LockScreenLoginActivity extends LockScreenActivity implements IIDQRetrieveAllNotificationDetailsDelegate {

    /**
     * Set true by showErrorMessage and saved across recreation; while it is true, onEngineReady
     * skips decryption and a confirmed device credential leads to encryption instead of
     * decryption.
     */
    public boolean repairMode = false;
    public String retrieveToken;

    @Override
    public void onEngineReady() {
        super.onEngineReady();
        // When the keyguard is not secure, the super call has already gone through the overridden
        // showInsecureLockScreen to this same error.
        if (!keyguardSecure) {
            showErrorMessage(R.string.error_message_device_protection_disabled);
        } else {
            if (!repairMode) {
                decryptLocalFactor();
            }
        }
    }

    @Override
    public void onLoginSucceeded() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void showSecureLockScreen() {
        titleView.setText(wrapMessage(R.string.title_local_authentication));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        okButton.setVisibility(View.GONE);
    }

    @Override
    public void showInsecureLockScreen() {
        showErrorMessage(R.string.error_message_device_protection_disabled);
    }

    /**
     * ISO-8859-1 turns each char in the range 0–255 into exactly one byte, which rebuilds the
     * stored ciphertext as a byte array.
     */
    public final byte[] getEncryptedLocalFactor() {
        return navigator.getPreferences()
                .getString("deviceEncryptedLocalFactor", "")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Retries while 250 × attemptCount ≤ 3000. Counts 1 through 12 pass (12 × 250 = 3000), so at
     * most twelve retries run, each 250 ms apart; at 13, 3250 is over the limit, the counter
     * resets to 1 and a keystore error dialog appears. The encrypt flag is passed on to
     * LockScreenLoginTask.
     */
    public final void scheduleRetry(boolean encrypt) {
        if (250L * attemptCount <= 3000L) {
            attemptCount++;
            new Handler().postDelayed(new LockScreenLoginTask(this, encrypt), 250L);
        } else {
            attemptCount = 1;
            showMessageDialog(R.string.error_title_keystore_error, MessageUtil.getMessage(activity, R.string.error_message_keystore_error), null);
        }
    }

    public void promptDeviceCredential() {
        // The session timer is paused while the system credential screen is open and resumed in
        // onActivityResult.
        navigator.pauseSessionTimer();
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                getString(R.string.title_local_authentication),
                MessageUtil.getMessage(activity, R.string.message_lock_screen_dialog)
        );
        // KeyguardManager returns null when the device has no secure lock screen; in that case no
        // prompt is started.
        if (intent != null) {
            announceForAccessibility(getString(R.string.title_local_authentication));
            // Request code 1 is the code that onActivityResult matches.
            startActivityForResult(intent, 1);
        }
    }

    public final void showErrorMessage(int messageResId) {
        // Entering repair mode here makes a later confirmed credential re-encrypt instead of
        // decrypt, and it is saved for recreation.
        repairMode = true;
        titleView.setText(wrapMessage(R.string.error_title_keystore_error));

        messageView.setText(messageResId);
        messageView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText("");
        okButton.setOnClickListener(null);
    }

    public final void decryptLocalFactor() {
        byte[] iv = navigator.getPreferences()
                .getString("iv", "")
                .getBytes(StandardCharsets.ISO_8859_1);
        // A missing iv preference gives an empty array, which is reported as corrupt data instead
        // of being passed to decrypt.
        if (iv.length == 0) {
            showErrorMessage(R.string.error_message_data_corrupt);
        } else {
            try {
                byte[] data = KeystoreUtil.decrypt(getEncryptedLocalFactor(), iv);
                if (attemptCount > 1) {
                    Log.e(TAG, "Succeeded after " + attemptCount + " tries.");
                    attemptCount = 1;
                }

                attemptCount = 1;
                // The decrypted bytes become the session's local factor before success is
                // reported.
                IdqConnectApplication.storeLocalFactor(TAG, data);
                onLoginSucceeded();
            } catch (UserNotAuthenticatedException e) {
                Log.e(TAG, "User not authenticated", e);
                promptDeviceCredential();
            } catch (KeyPermanentlyInvalidatedException e){
                Log.e(TAG, "Key permanently invalidated", e);
                showErrorMessage(R.string.error_message_device_protection_disabled);
            } catch (UnrecoverableKeyException e) {
                Log.e(TAG, "Unrecoverable key", e);
                showErrorMessage(R.string.error_message_device_protection_disabled);
            } catch (KeyStoreException | InvalidKeyException e) {
                Log.e(TAG, "Failed to decrypt data due to a key exception", e);
                scheduleRetry(false);
            }
        }
    }

    /**
     * Called in repair mode after the user confirms the device credential; it encrypts again
     * through cipherHolder and reports success, with the same prompt and retry handling as
     * decryption.
     */
    public final void encryptLocalFactor() {
        try {
            cipherHolder.encrypt();
            if (attemptCount > 1) {
                Log.e(TAG, "Succeeded after " + attemptCount + " tries.");
                attemptCount = 1;
            }

            onLoginSucceeded();
        } catch (UserNotAuthenticatedException e) {
            Log.e(TAG, "User not authenticated", e);
            promptDeviceCredential();
        } catch (KeyStoreException | InvalidKeyException e) {
            Log.e(TAG, "Failed to encrypt data due to a key exception", e);
            scheduleRetry(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resumed for every result, matching the pause in promptDeviceCredential.
        navigator.resumeSessionTimer();
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (repairMode) {
                    encryptLocalFactor();
                } else {
                    decryptLocalFactor();
                }
            } else {
                // A cancelled or failed credential prompt finishes the screen without setting
                // RESULT_OK.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retrieveToken = getIntent().getStringExtra("retrieveToken");

        // If already logged in, hands off to HandleNotificationActivity when a retrieveToken came
        // in, or to AuthActivity otherwise, and finishes this screen.
        if (IdqConnectApplication.loggedIn) {
            if(MessageUtil.isNotEmpty(retrieveToken)){
                Intent intent = navigator.createIntent(HandleNotificationActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("retrieveToken", retrieveToken);
                startActivity(intent);
            } else {
                startActivity(navigator.createIntent(AuthActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
        }

        // After recreation, the previous screen is rebuilt from the saved repairMode flag.
        if (savedInstanceState != null) {
            repairMode = savedInstanceState.getBoolean("repairMode");
            if (repairMode) {
                showErrorMessage(R.string.error_message_device_protection_disabled);
            } else {
                showSecureLockScreen();
            }
        }
    }

    @Override
    public void onRetrieveAllNotificationDetailsSuccess(final IIDQRetrieveAllNotificationDetailsResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always fails with a NullPointerException.
                throw new NullPointerException();
            }
        });
    }

    @Override
    public void onRetrieveAllNotificationDetailsFailure(final IIDQError error) {
        // The delegate callback is moved onto the UI thread before it touches dialogs and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogFragment();
                navigator.resumeSessionTimer();
                String errorMessage;

                int messageId = MessageUtil.getErrorMessageResId(error.getErrorCode());

                // These two messages are shown as they are; the message for any other code is
                // wrapped in the error_message_retrieve_dar_list template.
                if (messageId == R.string.error_message_retrieve_dar_list_default || messageId == R.string.error_message_signature_verification_failed) {
                    errorMessage = MessageUtil.getMessage(activity, messageId);
                } else {
                    errorMessage = getString(R.string.error_message_retrieve_dar_list, MessageUtil.getMessage(activity, messageId));
                }

                // A signature verification failure also clears pendingData before the dialog is
                // shown.
                if (error.getErrorCode() == IDQResultCode.DAR_LIST_SIGNATURE_VERIFICATION_FAILED) {
                    pendingData = null;
                    showMessageDialog(R.string.error_message_authentication_default, errorMessage, null);
                } else {
                    showMessageDialog(R.string.error_message_authentication_default, errorMessage, null);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore repair mode after the activity is recreated.
        outState.putBoolean("repairMode", repairMode);
        super.onSaveInstanceState(outState);
    }
}
