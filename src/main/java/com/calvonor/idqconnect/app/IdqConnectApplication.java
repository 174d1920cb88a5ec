package com.calvonor.idqconnect.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belsavia.idq.IDQException;
import com.belsavia.idq.android.IDQUtil;

import app.scan.ScanResult;

/**
 * Holds the app-wide state of the screens: the payload being handled, the logged-in flag with the
 * unlocked local factor, and the login method chosen for a registration.
 */
public class IdqConnectApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "IdqConnect";

    public static Context appContext;

    /** The payload in hand (scanned, linked, captured or from the clipboard); null when none. */
    public static ScanResult currentPayload;

    /** Set when a flow started from outside the app should send the task back once it ends. */
    public static boolean returnPending;

    /** True while the local factor is unlocked; the unlock-window timer clears it. */
    public static boolean loggedIn;

    /** "pin", "nfc" or "lockScreen": the local factor chosen for the pending registration. */
    public static String selectedLoginMethod;

    /** 0 when the local factor selector was not opened from the device-protection flow. */
    public static int localFactorMode;

    public static byte[] localFactorIv;
    public static byte[] encryptedLocalFactor;
    public static int launchState;

    /** Activities started and not yet stopped. */
    public static int activityCount;

    /** The engine settings: the server's base URL. */
    public String engineConfig;

    private static byte[] localFactor;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        registerActivityLifecycleCallbacks(this);
        // Screens restored ahead of the launcher read the profiles before their first resume.
        try {
            IDQUtil.initialize(this);
        } catch (IDQException e) {
            Log.e(TAG, "Engine failed to initialize", e);
        }
    }

    /** Drops the finished flow's payload and the login method chosen for it. */
    public static void clearSession() {
        currentPayload = null;
        selectedLoginMethod = null;
    }

    /** Logging out forgets the unlocked local factor. */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        if (!value) {
            localFactor = null;
        }
    }

    public static void storeLocalFactor(String tag, byte[] factor) {
        localFactor = factor;
    }

    public static byte[] getKey() {
        return localFactor;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
