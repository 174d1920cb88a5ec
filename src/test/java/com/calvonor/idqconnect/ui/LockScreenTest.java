/*
 * Robolectric tests of the lock-screen login method. The keyguard shadow is switched between
 * secure and insecure, an invitation is placed in `currentPayload` as a camera scan, and the
 * setup, login and AuthActivity screens are started in turn. One test registers with a lock-screen
 * factor and then logs in again to recover the same key. The others check the messages shown for
 * an insecure lock screen or a missing IV, and that AuthActivity refuses to register unless both
 * an IV and a key are present.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Test;

import app.scan.ScanResult;

public class LockScreenTest extends AppTestBase {

    private void setSecure(boolean secure) {
        // Robolectric's KeyguardManager shadow decides what the screens see as a secure device
        // lock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secure);
    }

    private void invite(String org) {
        // The invitation string from the server is wrapped as if it came from the camera, which is
        // the payload AuthActivity registers with.
        IdqConnectApplication.currentPayload = new ScanResult(server.issueInvitation(org, 300),
                ScanResult.ScanSource.CAMERA_SCAN);
    }

    @Test
    public void lockScreenRegistersThenLogsIn() throws Exception {
        setSecure(true);
        invite("Lock Org");
        LockScreenSetupActivity setup = start(LockScreenSetupActivity.class);
        // Starting the setup screen on a secure keyguard must already produce the factor, its IV
        // and its encrypted form.
        byte[] factor = IdqConnectApplication.getKey();
        assertEquals(36, factor.length);
        assertEquals("lockScreen", IdqConnectApplication.selectedLoginMethod);
        assertNotNull(IdqConnectApplication.localFactorIv);
        assertNotNull(IdqConnectApplication.encryptedLocalFactor);
        assertTrue(setup.isFinishing());
        // Setup finishes itself and hands over to AuthActivity, which is started next to complete
        // registration.
        assertEquals(AuthActivity.class.getName(), nextStarted());

        start(AuthActivity.class);
        // Registration runs asynchronously, so the test waits until the login flag turns true.
        awaitUi(() -> IdqConnectApplication.loggedIn);
        assertEquals("Lock Org", idQ.instance().getProfiles().get(0).getOrganizationName());
        assertEquals("lockScreen", prefs().getString("loginMethod", null));
        // Both the IV and the encrypted factor must be persisted; the login screen below depends
        // on them.
        assertTrue(prefs().contains("iv") && prefs().contains("deviceEncryptedLocalFactor"));

        IdqConnectApplication.setLoggedIn(false);
        // With the user logged out, the login screen must return RESULT_OK and restore exactly the
        // bytes generated during setup.
        LockScreenLoginActivity login = start(LockScreenLoginActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertArrayEquals(factor, IdqConnectApplication.getKey());
    }

    @Test
    public void insecureLockScreenAndMissingIv() {
        setSecure(false);
        LockScreenSetupActivity setup = start(LockScreenSetupActivity.class);
        assertEquals(app.getString(R.string.error_insecure_lock_screen), setup.messageView.getText().toString());
        assertEquals(app.getString(R.string.btn_open_security_settings), setup.okButton.getText().toString());
        // On an insecure device the OK button is relabelled to open the security settings, and no
        // key is stored.
        setup.okButton.performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        assertEquals(null, IdqConnectApplication.getKey());

        // The login screen reports disabled device protection while the keyguard is still
        // insecure.
        LockScreenLoginActivity insecure = start(LockScreenLoginActivity.class);
        assertEquals(app.getString(R.string.error_message_device_protection_disabled),
                insecure.messageView.getText().toString());

        setSecure(true);
        // Nothing was registered in this test, so with a secure lock there is no stored IV; the
        // screen shows the corrupt-data message and stays open.
        LockScreenLoginActivity noIv = start(LockScreenLoginActivity.class);
        assertEquals(app.getString(R.string.error_message_data_corrupt), noIv.messageView.getText().toString());
        assertTrue(!noIv.isFinishing());
    }

    private void assertRefused(AuthActivity auth) {
        assertEquals(app.getString(R.string.error_message_personal_identifier_null_android),
                shadowOf(auth.dialog).getMessage().toString());
    }

    /** AuthActivity registers a lock-screen factor only with both an IV and a key. */
    @Test
    public void lockScreenRegistrationNeedsIvAndKey() throws Exception {
        IdqConnectApplication.selectedLoginMethod = "lockScreen";
        IdqConnectApplication.storeLocalFactor("test", "factor".getBytes());
        // Both a null IV and an empty IV must be refused, each against a fresh invitation.
        for (byte[] iv : new byte[][]{null, new byte[0]}) {
            invite("Guard Org");
            IdqConnectApplication.localFactorIv = iv;
            assertRefused(start(AuthActivity.class));
        }
        // A 16-byte IV paired with a null key is refused as well.
        IdqConnectApplication.localFactorIv = new byte[16];
        IdqConnectApplication.storeLocalFactor("test", null);
        assertRefused(start(AuthActivity.class));
        // None of the refused attempts may leave a profile behind.
        assertTrue(idQ.instance().getProfiles().isEmpty());
    }
}
