/*
 * Tests the authentication flows against the server. It covers a scanned challenge that needs the
 * PIN login screen, a wrong PIN, clipboard challenges with and without an app's name, a challenge
 * handed in as a link, payloads a device without a profile cannot use, and deregistration with a
 * wrong key. Most tests first register with PIN 1234 for Acme, then swap the stored key to make
 * the engine succeed or fail. The main looper is advanced by hand so delayed UI steps can be
 * checked at given times.
 */
package com.calvonor.idqconnect.ui;

import static com.calvonor.idqconnect.ui.RegistrationTest.nextDialog;
import static com.calvonor.idqconnect.ui.RegistrationTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.belsavia.idq.IIDQDeregistrationResult;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.android.IDQDeregistrationTask;
import com.belsavia.idq.android.IIDQDeregistrationDelegate;
import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class AuthenticationTest extends AppTestBase {

    @Before
    public void noPushPrompt() {
        prefs().edit().putBoolean("ignorePush", true).commit();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by this many milliseconds, running each task that falls
        // due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Registered with PIN 1234, the registration's success view gone; still logged in. */
    private AuthActivity registered() throws Exception {
        AuthActivity auth = registerWithPin("Acme", 300, "1234");
        idleFor(3000);
        return auth;
    }

    /** Scans a challenge while logged out and returns the login screen's request. */
    private ShadowActivity.IntentForResult scanLoggedOut(AuthActivity auth) {
        // Logging out first makes the scanned challenge need the login screen. This returns that
        // screen's request, or null if none was started.
        IdqConnectApplication.setLoggedIn(false);
        scan(auth, server.issueChallenge());
        return shadowOf(auth).getNextStartedActivityForResult();
    }

    @Test
    public void scannedChallengeAsksForPinThenSucceeds() throws Exception {
        AuthActivity auth = registered();
        ShadowActivity.IntentForResult login = scanLoggedOut(auth);
        assertEquals(LogonActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is requested with code 1234, the same code CoreScreensTest looks for.
        assertEquals(1234, login.requestCode);

        // The right PIN is stored as if the login screen had taken it, then the screen's OK result
        // is delivered to AuthActivity.
        IdqConnectApplication.storeLocalFactor("test", "1234".getBytes());
        shadowOf(auth).receiveResult(login.intent, Activity.RESULT_OK, null);
        awaitUi(() -> IdqConnectApplication.loggedIn);
        // Idling 799 ms stops just short of the 800 ms step, so runOneTask runs that step and the
        // button's DONE state is checked right after it.
        idleFor(799);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the success view, 800 ms on
        assertEquals(CircularProgressButton.State.DONE, auth.progressButton.getState());
        assertTrue(auth.authSucceeded);
    }

    @Test
    public void wrongPinFailsAndAsksAgain() throws Exception {
        AuthActivity auth = registered();
        ShadowActivity.IntentForResult login = scanLoggedOut(auth);
        // 9999 differs from the registered 1234, so the engine's signature check fails. The
        // expected text joins the result title and that failure message with ": ".
        IdqConnectApplication.storeLocalFactor("test", "9999".getBytes());
        assertEquals(app.getString(R.string.title_authentication_result) + ": "
                        + app.getString(R.string.error_message_signature_verification_failed),
                nextDialog(this, () -> shadowOf(auth).receiveResult(login.intent, Activity.RESULT_OK, null)));
        assertFalse(IdqConnectApplication.loggedIn);
        // Confirming the dialog leaves the session logged out, so a second scan opens the login
        // screen again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LogonActivity.class.getName(), scanLoggedOut(auth).intent.getComponent().getClassName());
    }

    @Test
    public void clipboardChallengeAcceptedReturnsToTheOtherApp() throws Exception {
        registered();
        // The challenge is on the clipboard before AuthActivity starts, and the activity offers it
        // in a dialog within the 100 ms idled below.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", server.issueChallenge()));
        AuthActivity auth = start(AuthActivity.class);
        idleFor(100);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_clipboard_dialog_default), shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting finishes AuthActivity and starts NavigateToOtherAppActivity with no error
        // text. That screen then shows DONE and leaves the clipboard empty.
        awaitUi(auth::isFinishing);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigateToOtherAppActivity.class.getName(), back.getComponent().getClassName());
        assertNull(back.getStringExtra("clipboardAuthErrorMessage"));
        NavigateToOtherAppActivity done = launch(NavigateToOtherAppActivity.class, back).get();
        idleFor(100);
        assertEquals(CircularProgressButton.State.DONE, done.successButton.getState());
        assertFalse(app.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void clipboardChallengeFromAnAppFailsWithItsName() throws Exception {
        registered();
        // 0000 is not the registered PIN, but the session stays logged in. No login screen comes,
        // and the failure shows on the next screen.
        IdqConnectApplication.storeLocalFactor("test", "0000".getBytes()); // a wrong key, still logged in
        // Fields separated by ### follow the challenge; the assertions show the third field giving
        // the dialog title and the fourth the app's name.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newPlainText("", server.issueChallenge() + "###a###Sign in###Shop"));
        AuthActivity auth = start(AuthActivity.class);
        idleFor(100);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign in", shadowOf(offer).getTitle().toString());
        assertEquals(app.getString(R.string.message_clipboard_dialog_with_app_info, "Shop"), shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUi(auth::isFinishing);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("Shop", back.getStringExtra("appName"));
        NavigateToOtherAppActivity failed = launch(NavigateToOtherAppActivity.class, back).get();
        // The wrong key reaches the user as the incorrect-PIN message, with the app's name in the
        // text and no success button.
        assertEquals(app.getString(R.string.error_message_incorrect_pin), failed.navigateBackTitle.getText().toString());
        assertEquals(app.getString(R.string.message_navigate_to_other_app_error, "Shop"), failed.navigateBackMessage.getText().toString());
        assertEquals(View.GONE, failed.successButton.getVisibility());
    }

    @Test
    public void linkedChallengeIsHandledThenTheTaskMovesBack() throws Exception {
        registered();
        String challenge = server.issueChallenge();
        // A link intent makes StartupActivity store the challenge as the current payload and, with
        // a profile present, start AuthActivity.
        launch(StartupActivity.class, new Intent(app, StartupActivity.class).setData(Uri.parse(challenge)));
        Intent authIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        assertEquals(challenge, IdqConnectApplication.currentPayload.text);

        AuthActivity auth = launch(AuthActivity.class, authIntent).get();
        awaitUi(() -> auth.authSucceeded);
        // The task is moved back only after a delay: not right at success, but after 3000 ms more,
        // by which time the payload has been cleared.
        assertFalse(shadowOf(auth).isTaskMovedToBack());
        idleFor(3000);
        assertTrue(shadowOf(auth).isTaskMovedToBack());
        assertNull(IdqConnectApplication.currentPayload);
    }

    @Test
    public void payloadsTheDeviceCannotUseAreRefused() throws Exception {
        // Nothing is registered here, so even a real challenge is refused with the
        // contact-your-admin message, while text that is no payload gets the unsupported-QR
        // message.
        AuthActivity auth = start(AuthActivity.class);
        assertEquals(app.getString(R.string.error_title_invalid_authentication_qr) + ": "
                + app.getString(R.string.error_message_unsupported_qr), nextDialog(this, () -> scan(auth, "hello")));
        assertEquals(app.getString(R.string.error_message_reg_auth_qr) + ": "
                        + app.getString(R.string.error_message_reg_auth_qr_contact_admin),
                nextDialog(this, () -> scan(auth, server.issueChallenge())));
    }

    @Test
    public void deregistrationWithAWrongKeyIsRefused() throws Exception {
        registerWithPin("Acme", 300, "1234");
        AtomicReference<IIDQError> failure = new AtomicReference<>();
        // Runs the engine's deregistration directly with a key other than the registered 1234, and
        // records the failure delivered to the delegate.
        IDQDeregistrationTask.run(app, "9999".getBytes(), new IIDQDeregistrationDelegate() {
            public void onDeregistrationSuccess(IIDQDeregistrationResult result) {
            }

            public void onDeregistrationFailure(IIDQError error) {
                failure.set(error);
            }
        });
        awaitUi(() -> failure.get() != null);
        // The failure carries code 302 and the profile stays, so a refused deregistration removes
        // nothing locally.
        assertEquals(302, failure.get().getErrorCode());
        assertEquals(1, idQ.instance().getProfiles().size());
    }
}
