/*
 * Helpers for tests whose screens request the PIN from LogonActivity before they call the server.
 * `logIn` completes that pending request by typing keys into a real LogonActivity and feeding its
 * result back to the waiting screen. `assertTryAgain` checks the failure dialog and that its retry
 * button issues a new PIN request.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens that ask for the PIN (LogonActivity, request 1234) before they talk to the server. */
public abstract class LoginTestBase extends AppTestBase {

    /** Answers the screen's pending login request by typing the PIN into LogonActivity. */
    protected void logIn(ActivityController<? extends BaseActivity> screen, String pin) {
        // This reads the pending start-for-result that the screen issued; it must target
        // LogonActivity with request code 1234.
        IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(LogonActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1234, request.requestCode);
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, request.intent).setup().get();
        // A newline is appended so that Enter submits the PIN; for example "12" becomes
        // KEYCODE_0+1, KEYCODE_0+2 and then KEYCODE_ENTER. Only the digits 0 to 9 map correctly.
        for (char digit : (pin + "\n").toCharArray()) {
            int code = digit == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + digit - '0';
            logon.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Pausing before the result and resuming after it mirrors the lifecycle of returning from
        // another activity, so onActivityResult runs between those callbacks.
        screen.pause();
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(logon).getResultCode(),
                shadowOf(logon).getResultIntent());
        screen.resume();
    }

    /** The signature failure dialog: its texts, the key dropped, and "Try again" asks for the PIN. */
    protected void assertTryAgain(BaseActivity screen, int title) throws Exception {
        // The failure is reported asynchronously; waiting until the dialog is showing avoids
        // reading a null or hidden dialog.
        awaitUi(() -> screen.dialog != null && screen.dialog.isShowing());
        ShadowAlertDialog shown = shadowOf(screen.dialog);
        assertEquals(app.getString(title), shown.getTitle().toString());
        assertEquals(app.getString(R.string.error_message_signature_verification_failed), shown.getMessage().toString());
        assertNull(screen.pendingData);
        Button retry = screen.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.btn_try_again), retry.getText().toString());
        // Clicking the retry button and idling the looper must issue a new LogonActivity request
        // from the same screen.
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LogonActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    protected String profileKey() throws Exception {
        // This takes the first profile, so it throws if nothing has been registered.
        return idQ.instance().getProfiles().get(0).getProfileKey();
    }
}
