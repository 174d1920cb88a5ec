/*
 * Shared setup for the screen tests. Before each test it starts the server once, writes its URL
 * and the accepted privacy policy into the app's preferences, and clears the application's static
 * session fields. Helpers then build activities, read the next started activity, register a device
 * with a PIN, and pump the main looper until a condition holds while worker threads deliver server
 * replies.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.core.ActivityNavigator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.scan.ScanResult;

import stub.keystore.AndroidKeyStoreProvider;
import stub.server.StandInServer;

/**
 * Runs the app against the stand-in server on 127.0.0.1, with the server setting pointed at it and
 * the app's static state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the first test starts the server and later tests reuse it and its port; nothing
     * here stops it.
     */
    protected static StandInServer server;
    protected static int port;
    protected IdqConnectApplication app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new StandInServer();
            port = server.start(0);
        }
        AndroidKeyStoreProvider.install();
        app = (IdqConnectApplication) RuntimeEnvironment.getApplication();
        // privacyPolicyAgreed is set so StartupActivity goes past the policy screen.
        prefs().edit().putString("serverUrl", "http://127.0.0.1:" + port + "/")
                .putBoolean("privacyPolicyAgreed", true).commit();
        // These fields are static on the application class and outlive a single test. Each is
        // reset so one test's payload, login state or key does not reach the next.
        IdqConnectApplication.currentPayload = null;
        IdqConnectApplication.returnPending = false;
        IdqConnectApplication.setLoggedIn(false);
        IdqConnectApplication.selectedLoginMethod = null;
        IdqConnectApplication.localFactorMode = 0;
        IdqConnectApplication.localFactorIv = null;
        IdqConnectApplication.encryptedLocalFactor = null;
        IdqConnectApplication.activityCount = 0;
    }

    protected SharedPreferences prefs() {
        return ActivityNavigator.from(app).getPreferences();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass)).get();
    }

    /** The class name of the next activity the app started, or null. */
    protected String nextStarted() {
        // Each call takes one intent off the shadow's queue, so a second call sees the following
        // start, or null.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Registers this device with a PIN through AuthActivity, as after the factor choice. */
    protected AuthActivity registerWithPin(String org, int timeoutSeconds, String pin) throws Exception {
        // A fresh invitation is issued for this organisation and timeout, and the PIN is stored as
        // the key before AuthActivity starts.
        IdqConnectApplication.currentPayload = new ScanResult(server.issueInvitation(org, timeoutSeconds),
                ScanResult.ScanSource.CAMERA_SCAN);
        IdqConnectApplication.selectedLoginMethod = "pin";
        IdqConnectApplication.storeLocalFactor("test", pin.getBytes());
        AuthActivity auth = start(AuthActivity.class);
        // Returns only once the app reports being logged in, or fails the test at the awaitUi
        // deadline.
        awaitUi(() -> IdqConnectApplication.loggedIn);
        return auth;
    }

    /** Runs the main looper until the condition holds: server replies arrive on worker threads. */
    protected void awaitUi(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all, polling every 20 ms. Each round first runs every task waiting on the
        // main looper, so callbacks posted from worker threads take effect before the check.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
