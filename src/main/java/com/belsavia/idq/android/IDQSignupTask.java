package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

import java.net.URI;

/**
 * Asks the signup service at uri (resolved against the server's base URL) to invite an address.
 */
public class IDQSignupTask {
  
  /**
   * @param deviceToken the push token, or null if there is none yet.
   */
  public static void run(Context context, URI uri, String email, String deviceToken, IIDQSignupDelegate delegate) {
    Request.Signup.Builder signup = Request.Signup.newBuilder().setEmail(email);
    if (deviceToken != null)
      signup.setDeviceToken(deviceToken);
    ServerCall.start(Request.newBuilder().setSignup(signup), null, uri, delegate);
  }
}
