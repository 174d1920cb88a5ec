package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQSubscribeToNotificationsResult;

/**
 * Told the outcome of IDQSubscribeToNotificationsTask; called from the task's worker thread.
 */
public interface IIDQSubscribeToPushNotificationsDelegate {
  void onSubscribeToPushNotificationsSuccess(IIDQSubscribeToNotificationsResult result);
  void onSubscribeToPushNotificationsFailure(IIDQError error);
}
