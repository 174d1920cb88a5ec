package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Hands the server the push token to notify the registered profile at.
 */
public class IDQSubscribeToNotificationsTask {
  
  public static void run(Context context, String pushToken, byte[] key, IIDQSubscribeToPushNotificationsDelegate delegate) {
    ServerCall.start(Request.newBuilder().setSubscribe(Request.Subscribe.newBuilder().setPushToken(pushToken)), key, null, delegate);
  }
}
