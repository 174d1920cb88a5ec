/*
 * Drives invitation registration end to end against the test server. scan feeds scanned text
 * straight into AuthActivity.onActivityResult, the tests click through the factor selector and PIN
 * screens, and AuthActivity then performs the registration. The failure cases go through register
 * instead, which sets the app's static payload, login method and local factor and then opens
 * AuthActivity directly. nextDialog captures the error dialog that an action produces and returns
 * it as one string, to compare with the formatted resources.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.belsavia.idq.IIDQProfile;
import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import app.scan.ScanResult;

public class RegistrationTest extends AppTestBase {

    /** A camera scan of text, delivered as the scanner returns it. */
    static void scan(AuthActivity auth, String text) {
        // Skips the scanner activity and hands AuthActivity a successful result carrying the text
        // in its SCAN_RESULT extra.
        auth.onActivityResult(49374, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Waits for a dialog newer than the one showing now and gives "title: message". */
    static String nextDialog(AppTestBase test, Runnable action) throws Exception {
        // The dialog already showing is kept so the wait ends only when a different dialog object
        // appears; a dialog left from an earlier step is then not mistaken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        test.awaitUi(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    private String text(int id, Object... args) {
        return app.getString(id, args);
    }

    @Test
    public void scannedInvitationRegistersThroughFactorChoiceAndPin() throws Exception {
        AuthActivity auth = start(AuthActivity.class);
        scan(auth, server.issueInvitation("Acme", 120));
        Intent selectorIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalFactorTypeSelectorActivity.class.getName(), selectorIntent.getComponent().getClassName());

        LocalFactorTypeSelectorActivity selector = launch(LocalFactorTypeSelectorActivity.class, selectorIntent).get();
        // Clicks the first entry of the factor list; the later loginMethod check shows that this
        // entry is the PIN factor.
        selector.localFactorList.performItemClick(null, 0, 0);
        Intent pinIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PinCreationActivity.class.getName(), pinIntent.getComponent().getClassName());

        PinCreationActivity pin = launch(PinCreationActivity.class, pinIntent).get();
        pin.createPinEdit.setText("2468");
        pin.confirmPinEdit.setText("2468");
        pin.rightButton.performClick(); // from the create field on to the confirm field
        pin.rightButton.performClick();
        Intent authIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());

        AuthActivity registering = launch(AuthActivity.class, authIntent).get();
        // awaitUi polls until loggedIn is set, and only then can the profile checks below run.
        awaitUi(() -> IdqConnectApplication.loggedIn);
        List<IIDQProfile> profiles = idQ.instance().getProfiles();
        assertEquals(1, profiles.size());
        assertEquals("Acme", profiles.get(0).getOrganizationName());
        assertEquals(120, profiles.get(0).getTimeout());
        assertEquals("pin", prefs().getString("loginMethod", null));

        // once the success view has gone, a second invitation is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(text(R.string.error_title_reg) + ": " + text(R.string.error_reason_reg_device_already_registered),
                nextDialog(this, () -> scan(registering, server.issueInvitation("Other", 60))));
        assertEquals(1, idQ.instance().getProfiles().size());
    }

    @Test
    public void registrationFailuresShowTheirReason() throws Exception {
        String unknown = text(R.string.error_title_reg) + ": "
                + text(R.string.error_message_reg_failed, text(R.string.error_reason_reg_invalid_credential));
        // An invitation the server does not know fails with the invalid credential reason inside
        // the registration failure message.
        assertEquals(unknown, nextDialog(this, () -> register(ScanResult.ScanSource.CAMERA_SCAN, "IDQ-INVITATION:unknown")));

        int closedPort;
        // Port 0 lets the system pick a free loopback port; closing the socket at the end of the
        // try block leaves nothing listening there, so the later connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // commit writes the preference synchronously, so the next registration already reads the
        // unreachable server URL.
        prefs().edit().putString("serverUrl", "http://127.0.0.1:" + closedPort + "/").commit();
        String unreachable = text(R.string.error_title_reg) + ": "
                + text(R.string.error_message_reg_failed, text(R.string.error_reason_connection_failed));
        assertEquals(unreachable, nextDialog(this, () -> register(ScanResult.ScanSource.CAMERA_SCAN, server.issueInvitation("Acme", 60))));
        assertTrue(idQ.instance().getProfiles().isEmpty());
    }

    @Test
    public void registrationFromLinkSendsTheTaskBackOnReturn() throws Exception {
        ActivityController<AuthActivity> auth = register(ScanResult.ScanSource.LINK_INTENT, server.issueInvitation("Acme", 60));
        awaitUi(() -> IdqConnectApplication.loggedIn);
        // A registration that came from a link leaves returnPending set once the user is logged
        // in.
        assertTrue(IdqConnectApplication.returnPending);
        // Pausing and resuming triggers the return: the task moves to the back, returnPending is
        // cleared and the payload is dropped.
        auth.pause().resume();
        assertTrue(shadowOf(auth.get()).isTaskMovedToBack());
        assertEquals(false, IdqConnectApplication.returnPending);
        assertNull(IdqConnectApplication.currentPayload);
    }

    /** AuthActivity with a PIN chosen for the payload, as PinCreationActivity opens it. */
    private ActivityController<AuthActivity> register(ScanResult.ScanSource source, String invitation) {
        IdqConnectApplication.currentPayload = new ScanResult(invitation, source);
        IdqConnectApplication.selectedLoginMethod = "pin";
        // Stores the bytes of "1234" under the name "test" so that a local factor exists for the
        // chosen PIN method.
        IdqConnectApplication.storeLocalFactor("test", "1234".getBytes());
        return launch(AuthActivity.class, new Intent(app, AuthActivity.class));
    }
}
