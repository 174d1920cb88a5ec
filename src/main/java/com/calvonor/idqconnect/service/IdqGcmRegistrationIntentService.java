package com.calvonor.idqconnect.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import stub.push.PushTokenProvider;

/**
 * Gets the push token on a worker thread and reports it with the local broadcast
 * "registrationComplete": GCM_TOKEN carries the token, or GCM_ERROR why none could be had.
 */
public class IdqGcmRegistrationIntentService extends IntentService {

    public static final String TAG = "IdqGcmRegistration";

    public IdqGcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent("registrationComplete");
        try {
            result.putExtra("GCM_TOKEN", PushTokenProvider.getToken(this));
        } catch (RuntimeException e) {
            // The receivers wait for this broadcast, so a failure is reported rather than dropped.
            Log.e(TAG, "Failed to get a push token", e);
            result.putExtra("GCM_ERROR", e.toString());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
