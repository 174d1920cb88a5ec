package com.calvonor.idqconnect.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belsavia.idq.IDQException;
import com.belsavia.idq.IIDQProfile;
import com.belsavia.idq.idQ;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import app.common.ApplicationTimerTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the screens, gives the app's preferences and engine settings, and runs the unlock window:
 * once the registered profile's timeout passes without a touch, the user is logged out.
 */
public class ActivityNavigator {

    /** The key handed to the running task. */
    public static byte[] taskKey;

    /** One timer thread for the app; each touch replaces only its task. */
    private static final Timer unlockTimer = new Timer("unlock-window", true);
    private static TimerTask unlockTask;

    public final Context context;

    public ActivityNavigator(Context context) {
        this.context = context;
    }

    public static ActivityNavigator from(Context context) {
        return new ActivityNavigator(context);
    }

    public static void storeKey(byte[] key) {
        taskKey = key;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The server's base URL: the "serverUrl" preference, or the built-in default. */
    public String loadEngineConfig() {
        String serverUrl = getPreferences().getString("serverUrl", context.getString(R.string.server_url));
        idQ.instance().setServerUrl(serverUrl);
        return serverUrl;
    }

    public Intent createIntent(Class<?> activityClass, int flags) {
        return new Intent(context, activityClass).addFlags(flags);
    }

    public void navigateTo(Activity activity, Class<?> activityClass) {
        navigateToWithFlags(activity, activityClass, 0);
    }

    public void navigateToWithFlags(Activity activity, Class<?> activityClass, int flags) {
        activity.startActivity(new Intent(activity, activityClass).addFlags(flags));
        activity.finish();
    }

    public void openForResult(Activity activity, Class<?> activityClass, int requestCode) {
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }

    /** Restarts the unlock window with the registered profile's timeout, in seconds. */
    public synchronized void touch() {
        pauseSessionTimer();
        try {
            List<IIDQProfile> profiles = idQ.instance().getProfiles();
            if (!profiles.isEmpty()) {
                unlockTask = new ApplicationTimerTask((IdqConnectApplication) context.getApplicationContext());
                unlockTimer.schedule(unlockTask, profiles.get(0).getTimeout() * 1000L);
            }
        } catch (IDQException e) {
            Log.e(IdqConnectApplication.TAG, "Profiles unavailable, unlock window not started", e);
        }
    }

    /** Stops the unlock window around a server call or the credential screen. */
    public synchronized void pauseSessionTimer() {
        if (unlockTask != null) {
            unlockTask.cancel();
            unlockTask = null;
            unlockTimer.purge();
        }
    }

    public void resumeSessionTimer() {
        touch();
    }
}
