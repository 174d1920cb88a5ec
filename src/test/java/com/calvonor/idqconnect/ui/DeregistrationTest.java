/*
 * Robolectric tests drive the settings screen's deregister action against the shared `server`. The
 * `deregister` helper at the bottom finds the deregister row, clicks it and confirms the dialog,
 * and then `logIn` answers the PIN request. One test follows a successful deregistration to its
 * result dialog, the cleared preferences and the hand-off to AuthActivity. The other checks that a
 * wrong PIN, and a device the server no longer knows, both leave the profile, the key and the
 * login method in place. Both tests start logged out, so the first deregistration has to ask for
 * the PIN.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class DeregistrationTest extends LoginTestBase {

    @Test
    public void deregisteringAfterLoginRemovesTheProfileAndKeepsOnlyThePolicyAgreement() throws Exception {
        registerWithPin("Leaving Org", 300, "1234");
        String key = profileKey();
        // Logging out forces the deregistration to go through LogonActivity before it reaches the
        // server.
        IdqConnectApplication.setLoggedIn(false);
        // Seeding one more preference lets the assertion below show that deregistering removes
        // keys other than the policy agreement.
        prefs().edit().putBoolean("sentTokenToServer", true).commit();
        ActivityController<SettingsActivity> settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        deregister(settings.get());
        logIn(settings, "1234");

        String done = app.getString(R.string.message_deregister_success);
        // The result arrives asynchronously, so the wait is for a dialog carrying the success
        // message, not just any dialog.
        awaitUi(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(idQ.instance().getProfiles().isEmpty());
        // The server's map is read under its lock, as the helpers in the other tests also do.
        synchronized (server) {
            assertFalse(server.devices.containsKey(key));
        }
        // The key set must equal exactly this single key, so any leftover entry, including the
        // seeded one, fails the test.
        assertEquals(Collections.singleton("privacyPolicyAgreed"), prefs().getAll().keySet());
        assertFalse(IdqConnectApplication.loggedIn);

        // Confirming the success dialog and draining the main looper must start AuthActivity and
        // finish the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), nextStarted());
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void refusalsKeepTheProfile() throws Exception {
        registerWithPin("Staying Org", 300, "1234");
        String key = profileKey();
        IdqConnectApplication.setLoggedIn(false);
        ActivityController<SettingsActivity> settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        // a wrong PIN (302): the key is dropped and "Try again" asks for the PIN again
        deregister(settings.get());
        logIn(settings, "9999");
        assertTryAgain(settings.get(), R.string.title_deregister);

        // a device the server no longer knows (303): the reason in the template, with OK only
        IdqConnectApplication.setLoggedIn(true);
        // Logged in with a stored local factor, this attempt skips the PIN screen and goes
        // straight to the server.
        IdqConnectApplication.storeLocalFactor("test", "1234".getBytes());
        synchronized (server) {
            // Dropping the device from the server's map is what produces the unrecognized-device
            // refusal.
            server.devices.remove(key);
        }
        deregister(settings.get());
        String expected = app.getString(R.string.error_message_deregister, app.getString(R.string.error_reason_device_not_recognized));
        awaitUi(() -> expected.equals(shadowOf(settings.get().dialog).getMessage().toString()));
        assertEquals(app.getString(R.string.btn_ok),
                settings.get().dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // After a refusal the same profile key, the PIN login method and an enabled OK button must
        // all remain.
        assertEquals(key, profileKey());
        assertEquals("pin", prefs().getString("loginMethod", null));
        assertTrue(settings.get().okButton.isEnabled());
    }

    /** Taps "deregister" in the settings list and confirms. */
    private void deregister(SettingsActivity settings) {
        String label = app.getString(R.string.btn_deregister);
        // Every row is scanned, and only an ActionItem whose label equals the deregister text is
        // clicked; the position doubles as the id.
        for (int i = 0; i < settings.settingsList.getCount(); i++) {
            Object item = settings.settingsList.getItemAtPosition(i);
            if (item instanceof SettingsActivity.ActionItem && label.equals(((SettingsActivity.ActionItem) item).labelText)) {
                settings.settingsList.performItemClick(null, i, i);
            }
        }
        // The confirmation dialog is read from a static field on SettingsActivity, so it must
        // already be showing when this line runs.
        AlertDialog confirm = SettingsActivity.confirmDialog;
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
