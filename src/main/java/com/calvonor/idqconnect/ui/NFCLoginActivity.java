/*
 * Turns the NFC scanning screen inherited from NfcActivity into a local login. A code derived from
 * a scanned tag, or a typed backup PIN of at least four characters, is stored as the local factor,
 * and the activity then finishes with RESULT_OK. The single button switches between the NFC prompt
 * and a backup PIN form. The backupPinShown flag records which of the two is visible, so the back
 * key returns from the form to the prompt instead of closing the screen.
 */
package com.calvonor.idqconnect.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ui.listeners.NfcBackupPinEditorActionListener;
import app.ui.listeners.NfcLoginClickListener;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idqaccess.R;

public class NFCLoginActivity extends NfcActivity {

    public EditText backupPinEditText;
    /**
     * True only while the backup PIN form is visible; the button handler sets it and showNfcPrompt
     * clears it.
     */
    public boolean backupPinShown = false;

    public RelativeLayout backupPinContainer;
    public LinearLayout nfcLoginContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupPinContainer = findViewById(R.id.backup_pin_container);
        nfcLoginContainer = findViewById(R.id.nfc_login_container);
        backupPinEditText = findViewById(R.id.edit_text_backup_pin);

        // titleView is assigned in NfcActivity.onCreate, so this line must come after the super
        // call.
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void showNfcPrompt() {
        this.backupPinShown = false;
        nfcLoginContainer.setVisibility(View.VISIBLE);
        backupPinContainer.setVisibility(View.GONE);
        titleView.setText(wrapMessage(R.string.title_local_authentication));

        okButton.setText(R.string.title_enter_backup_pin);
        // Pressing the button swaps in the PIN form and rebinds the same button as the login
        // action, so showNfcPrompt must install this handler again every time the prompt is shown.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupPinShown = true;
                nfcLoginContainer.setVisibility(View.GONE);
                backupPinContainer.setVisibility(View.VISIBLE);
                okButton.setText(R.string.btn_login);
                okButton.setOnClickListener(new NfcLoginClickListener(NFCLoginActivity.this));
                backupPinEditText.setOnEditorActionListener(new NfcBackupPinEditorActionListener(NFCLoginActivity.this));

                backupPinEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(backupPinEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
    /**
     * Static, so the login listeners need only an activity reference to submit. Input shorter than
     * four characters, such as "123", shows an inline error and stores nothing.
     */
    public static void submitBackupPin(NFCLoginActivity activity) {
        EditText backupPinEditText = activity.backupPinEditText;
        String backupPin = backupPinEditText.getText().toString();

        boolean validInput = backupPin.length() >= 4;
        if (!validInput) {
            backupPinEditText.setError(activity.getString(R.string.error_message_backup_pin_too_short));
        } else {
            IdqConnectApplication.storeLocalFactor(BaseActivity.TAG, backupPin.getBytes());
            activity.onLoginSucceeded();
        }
    }

    @Override
    public void showPinPad(String pin) {
        // Replaces the parent's confirmation dialog: the six-digit code from a scanned tag is
        // stored directly as the local factor, and login completes without asking the user
        // anything.
        IdqConnectApplication.storeLocalFactor(BaseActivity.TAG, pin.getBytes());
        onLoginSucceeded();
    }

    @Override
    public void onBackPressed() {
        if (backupPinShown) {
            // Go back to previous
            showNfcPrompt();
        }
        else {
            finish();
        }
    }

    @Override
    public void onLoginSucceeded() {
        // The launching intent is returned as the result data, so the caller gets its own extras
        // back along with RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
