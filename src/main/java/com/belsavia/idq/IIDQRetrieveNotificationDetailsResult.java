/*
 * Exposes the single notification returned by a notification details request.
 */
package com.belsavia.idq;

public interface IIDQRetrieveNotificationDetailsResult {
  IIDQNotification getNotification();
}
