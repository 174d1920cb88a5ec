package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Registers this device with an invitation payload; the key becomes the profile's local factor.
 */
public class IDQRegistrationTask {
  
  public static void run(Context context, String invitation, byte[] key, IIDQRegistrationDelegate delegate) {
    ServerCall.start(Request.newBuilder().setRegister(Request.Register.newBuilder().setToken(invitation)), key, null, delegate);
  }
}
