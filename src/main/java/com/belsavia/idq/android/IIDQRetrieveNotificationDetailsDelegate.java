package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQRetrieveNotificationDetailsResult;

/**
 * Told the outcome of IDQRetrieveNotificationDetailsTask; called from the task's worker thread.
 */
public interface IIDQRetrieveNotificationDetailsDelegate {
  void onRetrieveNotificationDetailsSuccess(IIDQRetrieveNotificationDetailsResult result);
  void onRetrieveNotificationDetailsFailure(IIDQError error);
}
