/*
 * A notification subscription result holding only the success code and text.
 */
package com.belsavia.idq;

public class IDQSubscribeToNotificationsResult extends IDQResult implements IIDQSubscribeToNotificationsResult {

  public IDQSubscribeToNotificationsResult() {
    super(IDQResultCode.SUCCESS, "success");
  }
}
