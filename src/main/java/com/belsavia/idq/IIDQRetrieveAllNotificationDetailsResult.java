/*
 * Exposes the notifications returned by a fetch-all-notifications request as a list.
 */
package com.belsavia.idq;

import java.util.List;

public interface IIDQRetrieveAllNotificationDetailsResult {
  List<IIDQNotification> getNotifications();
}
