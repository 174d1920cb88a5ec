package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Answers a challenge payload's token as the registered profile.
 */
public class IDQAuthenticationTask {
  
  public static void run(Context context, String token, byte[] key, IIDQAuthenticationDelegate delegate) {
    ServerCall.start(Request.newBuilder().setAuthenticate(Request.Authenticate.newBuilder().setToken(token)), key, null, delegate);
  }
}
