/*
 * Builds a success-only result wrapping one notification made from the given title, body,
 * challenge and profile key.
 */
package com.belsavia.idq;

public class IDQRetrieveNotificationDetailsResult extends IDQResult implements IIDQRetrieveNotificationDetailsResult {
  
  private IIDQNotification notification;
  
  /**
   * No error constructor exists, so every instance reports SUCCESS.
   */
  public IDQRetrieveNotificationDetailsResult(String title, String body, String challenge, String profileKey) {
    super(IDQResultCode.SUCCESS, "success");
    
    this.notification = new IDQNotification(title, body, challenge, profileKey);
  }

  @Override
  public IIDQNotification getNotification() {
    return this.notification;
  }
}
