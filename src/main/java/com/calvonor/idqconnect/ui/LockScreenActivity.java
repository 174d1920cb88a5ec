/*
 * Base class for the lock-screen setup and login screens. onCreate inflates a title, message and
 * button layout. onEngineReady asks KeyguardManager whether the device has a secure lock screen,
 * stores the answer, and calls either the abstract showSecureLockScreen or the overridable
 * showInsecureLockScreen. Subclasses inherit the KeystoreUtil holder, the keyguard manager, the
 * stored keyguardSecure flag and attemptCount, which they use to pace key-operation retries.
 */
package com.calvonor.idqconnect.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavia.idqaccess.R;

import app.scan.KeystoreUtil;
import app.ui.listeners.ScreenLayoutHelper;

public abstract class LockScreenActivity extends BaseActivity {

    public KeystoreUtil cipherHolder = new KeystoreUtil();
    public KeyguardManager keyguardManager;
    public Button okButton;
    public boolean keyguardSecure;
    public TextView messageView;
    public TextView titleView;
    /**
     * Starts at 1 because the subclasses' retry limit multiplies 250 ms by this count.
     */
    public int attemptCount = 1;

    @Override
    public void onEngineReady() {
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // The assignment inside the condition keeps the result, so subclasses can test
        // keyguardSecure later without asking again.
        if (keyguardSecure = keyguardManager.isKeyguardSecure()) {
            showSecureLockScreen();
        } else {
            showInsecureLockScreen();
        }
    }

    public abstract void showSecureLockScreen();

    /**
     * The default insecure screen shows the error text and turns the button into a shortcut to the
     * system security settings; it depends on the views bound in onCreate.
     */
    public void showInsecureLockScreen() {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.error_insecure_lock_screen);
        titleView.setText(wrapMessage(R.string.title_insecure_lock_screen));
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.btn_open_security_settings);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSecuritySettings(LockScreenActivity.this);
            }
        });
    }

    private void openSecuritySettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    activity,
                    "Couldn't open Security Settings. Please open them manually.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textbox);
        okButton = findViewById(R.id.button_ok);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.textbox_text);

        ScreenLayoutHelper screenLayoutHelper = new ScreenLayoutHelper(this);
        screenLayoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout), findViewById(R.id.footer_layout));

        // Screens with a diagonal over six inches get larger text and side padding on the message.
        if (screenLayoutHelper.screenDiagonal > 6) {
            titleView.setTextSize(32);
            okButton.setTextSize(32);
            messageView.setTextSize(30);
            messageView.setPadding(25,0,25,0);
        }
    }
}
