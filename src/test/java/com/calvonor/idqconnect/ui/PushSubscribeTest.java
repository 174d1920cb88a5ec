/*
 * Exercises the push setup screen through token registration against the test server.
 * installPlayServices makes the Play Services check pass, and the screen then queues the
 * registration service. runRegistrationService takes that queued start and runs it by hand, so
 * each call needs a start by the screen before it. The tests then check the sentTokenToServer and
 * ignorePush preferences, the token the server holds, the screen's status text or dialog, and
 * where the app goes next.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.service.IdqGcmRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class PushSubscribeTest extends LoginTestBase {

    @Test
    public void theTokenIsSubscribedAfterRegistrationAndTheAppMovesOn() throws Exception {
        installPlayServices();
        registerWithPin("Push Org", 300, "1234");
        // Advances the paused main looper's clock 3 seconds so that delayed posts run; only after
        // that is the push screen among the started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent pushIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushSetupActivity.class.getName(), pushIntent.getComponent().getClassName());

        PushSetupActivity push = launch(PushSetupActivity.class, pushIntent).get();
        // Opened from registration, the screen has launchedFrom 1 and its OK button starts
        // disabled.
        assertEquals(1, push.launchedFrom);
        assertFalse(push.okButton.isEnabled());
        runRegistrationService();
        // Waits until the service's result has been saved; sentTokenToServer true with ignorePush
        // false means the token reached the server.
        awaitUi(() -> prefs().getBoolean("sentTokenToServer", false));
        assertFalse(prefs().getBoolean("ignorePush", true));
        assertNotNull(push.gcmToken);
        synchronized (server) {
            assertEquals(push.gcmToken, server.devices.get(profileKey()).pushToken);
        }
        assertEquals(AuthActivity.class.getName(), nextStarted());
        assertTrue(push.isFinishing());
    }

    @Test
    public void serverFailuresShowTheirMessage() throws Exception {
        installPlayServices();
        registerWithPin("Push Org", 300, "1234");
        // logged out, the token waits for the PIN; a wrong one: the key is dropped, "Try again" offered
        IdqConnectApplication.setLoggedIn(false);
        ActivityController<PushSetupActivity> screen = launch(PushSetupActivity.class, new Intent(app, PushSetupActivity.class));
        PushSetupActivity push = screen.get();
        runRegistrationService();
        // While logged out, the screen asks for the PIN through an activity started for result;
        // the wait ends once that request is queued.
        awaitUi(() -> shadowOf(push).peekNextStartedActivityForResult() != null);
        logIn(screen, "9999");
        // Entering the PIN queued a second start of the registration service; running it gets the
        // refusal that leaves the Try again state checked below.
        runRegistrationService();
        assertTryAgain(push, R.string.title_authentication_result);
        assertFalse(prefs().getBoolean("sentTokenToServer", true));
        assertTrue(prefs().getBoolean("ignorePush", false));
        assertTrue(push.okButton.isEnabled());

        // a device the server no longer knows: the reason in the status text
        IdqConnectApplication.setLoggedIn(true);
        IdqConnectApplication.storeLocalFactor("test", "1234".getBytes());
        // Removing this profile's device on the server makes the next token upload fail as an
        // unknown device.
        synchronized (server) {
            server.devices.remove(profileKey());
        }
        PushSetupActivity unknown = start(PushSetupActivity.class);
        runRegistrationService();
        String expected = app.getString(R.string.error_message_push_setup, app.getString(R.string.error_reason_device_not_recognized));
        awaitUi(() -> expected.equals(unknown.statusText.getText().toString()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void withoutPlayServicesOrNetworkNoTokenIsAsked() throws Exception {
        registerWithPin("Push Org", 300, "1234");
        PushSetupActivity push = start(PushSetupActivity.class);
        // With no com.google.android.gms package the availability check fails, and no registration
        // service is queued.
        assertNull(shadowOf(app).getNextStartedService());
        // the button stays disabled and Back is ignored
        assertFalse(push.okButton.isEnabled());
        push.onBackPressed();
        assertFalse(push.isFinishing());

        installPlayServices();
        // With Play Services present, a null active network counts as offline, so again no service
        // starts and push is marked as ignored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PushSetupActivity offline = start(PushSetupActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(prefs().getBoolean("sentTokenToServer", true));
        assertTrue(prefs().getBoolean("ignorePush", false));
        assertEquals(app.getString(R.string.error_message_push_setup_no_network_android), shadowOf(offline.dialog).getMessage().toString());
        offline.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog click posted before the next started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), nextStarted());
    }

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The availability check only asks the package manager for this package name, so a bare
        // PackageInfo is enough.
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** Runs the token service the screen started; its broadcast reaches the screen. */
    private void runRegistrationService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IdqGcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // create() runs before startCommand, as on a device; flags 0 and start id 1 match a first
        // start.
        Robolectric.buildService(IdqGcmRegistrationIntentService.class, started).create().startCommand(0, 1);
    }
}
