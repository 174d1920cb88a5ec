/*
 * Starts a ServerCall with an empty FetchAll request and a key-based proof, then returns at once;
 * the outcome reaches the delegate on the worker thread.
 */
package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Fetches every pending notification of the registered profile.
 */
public class IDQRetrieveAllNotificationDetailsTask {
  
  public static void run(Context context, byte[] key, IIDQRetrieveAllNotificationDetailsDelegate delegate) {
    ServerCall.start(Request.newBuilder().setFetchAll(Request.FetchAll.getDefaultInstance()), key, null, delegate);
  }
}
