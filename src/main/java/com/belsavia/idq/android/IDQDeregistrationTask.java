package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.api.Request;

/**
 * Deregisters the registered profile; on success the engine forgets it.
 */
public class IDQDeregistrationTask {
  
  public static void run(Context context, byte[] key, IIDQDeregistrationDelegate delegate) {
    ServerCall.start(Request.newBuilder().setDeregister(Request.Deregister.getDefaultInstance()), key, null, delegate);
  }
}
