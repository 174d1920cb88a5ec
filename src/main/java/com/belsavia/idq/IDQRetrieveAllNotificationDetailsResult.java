/*
 * Reports the result of fetching all notification details: success carries a notification list,
 * while errors carry a code, a description and optionally a challenge.
 */
package com.belsavia.idq;

import java.util.List;

public class IDQRetrieveAllNotificationDetailsResult extends IDQResult implements IIDQRetrieveAllNotificationDetailsResult {
  
  /**
   * Set only by the three-argument error constructor; null otherwise.
   */
  private String challenge;
  
  /**
   * Set only on success; error results return null from getNotifications.
   */
  private List<IIDQNotification> notificationList;
  
  public IDQRetrieveAllNotificationDetailsResult(List<IIDQNotification> notificationList) {
    super(IDQResultCode.SUCCESS, "success");
    
    this.notificationList = notificationList;
  }

  public IDQRetrieveAllNotificationDetailsResult(int errorCode, String errorDescription) {
    super(errorCode, errorDescription);
  }
  
  public IDQRetrieveAllNotificationDetailsResult(int errorCode, String errorDescription, String challenge) {
    super(errorCode, errorDescription);
    this.challenge = challenge;
  }
  
  public String getChallenge() {
    return challenge;
  }

  @Override
  public List<IIDQNotification> getNotifications() {
    return this.notificationList;
  }
}
