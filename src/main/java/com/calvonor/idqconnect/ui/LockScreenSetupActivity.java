/*
 * Sets up the device lock screen as the local factor. onResume creates a keystore key and calls
 * createLocalFactor. createLocalFactor stores a random UUID as the local factor, encrypts it,
 * publishes the iv and ciphertext to IdqConnectApplication, and moves on to AuthActivity. A
 * missing authentication opens the system credential screen once; a confirmed credential retries
 * through onActivityResult. Key errors are retried every 250 ms up to a limit, and backing out
 * returns to LocalFactorTypeSelectorActivity.
 */
package com.calvonor.idqconnect.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;
import android.view.View;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idqaccess.R;

import com.calvonor.idqconnect.util.MessageUtil;
import app.ui.listeners.LockScreenSetupTask;
import app.scan.KeystoreUtil;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.util.UUID;

public class LockScreenSetupActivity extends LockScreenActivity {

    /**
     * Set once the user confirms the device credential. It stops onResume, which runs again after
     * the credential screen closes, from starting over, and it turns a second authentication
     * failure into an error dialog instead of another prompt.
     */
    public boolean credentialPrompted = false;

    @Override
    public void showSecureLockScreen() {
        titleView.setText(wrapMessage(R.string.title_local_authentication));
        messageView.setText("");
        okButton.setText("");
    }

    public final void createLocalFactor() {
        try {
            // The local factor is the bytes of a random UUID string; it is stored for the session
            // and then encrypted with the keystore key.
            byte[] data = UUID.randomUUID().toString().getBytes();
            IdqConnectApplication.storeLocalFactor(TAG, data);
            cipherHolder.encrypt();
            // The lock-screen method, iv and ciphertext are published to the application fields
            // before moving on to AuthActivity.
            IdqConnectApplication.selectedLoginMethod = "lockScreen";
            IdqConnectApplication.localFactorIv = cipherHolder.iv;
            IdqConnectApplication.encryptedLocalFactor = cipherHolder.encryptedData;
            startActivity(navigator.createIntent(AuthActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            animateSlideInFromRight();
        } catch (UserNotAuthenticatedException e) {
            Log.e(TAG, "User not authenticated", e);
            // The first failure asks for the device credential with request code 1;
            // onActivityResult then sets credentialPrompted and calls this method again.
            if (!credentialPrompted) {
                navigator.pauseSessionTimer();
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                        getString(R.string.title_local_authentication),
                        getString(R.string.message_lock_screen_dialog)
                );
                if (intent != null) {
                    announceForAccessibility(getString(R.string.title_local_authentication));
                    startActivityForResult(intent, 1);
                }
            } else {
                // If authentication still fails after a confirmed prompt, an error dialog is
                // shown, and dismissing it goes back to the selector.
                showMessageDialog(R.string.error_title_keystore_error, MessageUtil.getMessage(activity, R.string.error_message_lock_screen_loop),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onBackPressed();
                            }
                        }
                );
            }
        } catch (KeyStoreException | InvalidKeyException e) {
            Log.e(TAG, "Failed to encrypt data due to a key exception", e);
            // Same pacing as login: counts 1 through 12 pass the 3000 ms check, so up to twelve
            // retries run 250 ms apart, and then the counter resets and a keystore error dialog
            // appears.
            if (250L * attemptCount <= 3000L) {
                attemptCount++;
                new Handler().postDelayed(new LockScreenSetupTask(this), 250L);
            } else {
                attemptCount = 1;
                showMessageDialog(R.string.error_title_keystore_error, MessageUtil.getMessage(activity, R.string.error_message_keystore_error), null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        navigator.resumeSessionTimer();
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                credentialPrompted = true;
                createLocalFactor();
            } else {
                // Cancelling the credential prompt returns to the factor selector.
                onBackPressed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Restarts the selector in a cleared task, so going back from setup does not return to
        // this screen.
        startActivity(navigator.createIntent(LocalFactorTypeSelectorActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        animateSlideInFromLeft();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageView is bound in super.onCreate, so this line has to follow that call.
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates the key and local factor only before any credential prompt, and only after
        // onEngineReady has recorded a secure keyguard.
        if (!credentialPrompted) {
            if (keyguardSecure) {
                KeystoreUtil.createKey();
                createLocalFactor();
            }
        }
    }
}
