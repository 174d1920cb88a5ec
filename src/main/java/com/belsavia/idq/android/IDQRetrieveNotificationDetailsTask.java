package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Fetches one pending notification by the retrieve token a push message carries.
 */
public class IDQRetrieveNotificationDetailsTask {
  
  public static void run(Context context, String retrieveToken, byte[] key, IIDQRetrieveNotificationDetailsDelegate delegate) {
    ServerCall.start(Request.newBuilder().setFetchOne(Request.FetchOne.newBuilder().setToken(retrieveToken)), key, null, delegate);
  }
}
