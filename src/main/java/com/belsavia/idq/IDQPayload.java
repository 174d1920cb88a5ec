/*
 * Wraps an encoded payload in a handle built by native code, then reports its kind by mapping the
 * native type number to IDQPayloadType.
 */
package com.belsavia.idq;

import java.nio.ByteBuffer;

public class IDQPayload {
  
  static {
    // Loads the native library once, before any native method is called.
    System.loadLibrary("idqpayload");
  }
  
  private ByteBuffer hNative;
  
  public IDQPayload(String encodedData) {
    hNative = nativePayloadConstruct(encodedData);
  }
  
  public enum IDQPayloadType {
    INVALID (0),
    INVITATION (1),
    CHALLENGE (2);
    private int val;
    private IDQPayloadType(int val) {
      this.val = val;
    }
  }
  
  public IDQPayloadType getPayloadType() {
    int type = nativePayloadTypeGet(hNative);
    
    switch (type) {
    case 0:
      return IDQPayloadType.INVALID;
    case 1:
      return IDQPayloadType.INVITATION;
    case 2:
      return IDQPayloadType.CHALLENGE;
    default:
      // Numbers outside 0 to 2 throw, carrying the number as the message.
      throw new IndexOutOfBoundsException(Integer.toString(type));
    }
  }
  
  private native ByteBuffer nativePayloadConstruct(String encodedData);
  private native int nativePayloadTypeGet(ByteBuffer hNative_);
}
