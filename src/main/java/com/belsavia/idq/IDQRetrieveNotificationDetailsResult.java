package com.belsavia.idq;

public class IDQRetrieveNotificationDetailsResult extends IDQResult implements IIDQRetrieveNotificationDetailsResult {
  
  private IIDQNotification notification;
  
  /**
   * Always a success result. The four strings go to IDQNotification in this same order.
   */
  public IDQRetrieveNotificationDetailsResult(String body, String challenge, String profileKey, String title) {
    super(IDQResultCode.SUCCESS, "success");
    
    this.notification = new IDQNotification(body, challenge, profileKey, title);
  }

  @Override
  public IIDQNotification getNotification() {
    return this.notification;
  }
}
