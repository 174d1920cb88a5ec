/*
 * Sends the user's answer to a challenge as an Authorize request holding the challenge and
 * response.toString(), then returns while a ServerCall thread does the work.
 */
package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.IDQAuthorizationResponse;
import com.belsavia.idq.api.Request;

/**
 * Sends the user's approval or denial of a notification's challenge.
 */
public class IDQAuthorizationResponseTask {
  
  public static void run(Context context, IDQAuthorizationResponse response, String challenge, byte[] key,
                         IIDQAuthorizationResponseDelegate delegate) {
    // A null uri posts to the base URL, and the key yields an HMAC proof because this is no
    // Register request.
    ServerCall.start(Request.newBuilder().setAuthorize(Request.Authorize.newBuilder()
        .setChallenge(challenge).setResponse(response.toString())), key, null, delegate);
  }
}
