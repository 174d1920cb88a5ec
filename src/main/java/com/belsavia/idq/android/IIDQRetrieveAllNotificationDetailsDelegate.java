package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQRetrieveAllNotificationDetailsResult;

/**
 * Told the outcome of IDQRetrieveAllNotificationDetailsTask; called from the task's worker thread.
 */
public interface IIDQRetrieveAllNotificationDetailsDelegate {
  void onRetrieveAllNotificationDetailsSuccess(IIDQRetrieveAllNotificationDetailsResult result);
  void onRetrieveAllNotificationDetailsFailure(IIDQError error);
}
