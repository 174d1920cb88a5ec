package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQRegistrationResult;

/**
 * Told the outcome of IDQRegistrationTask; called from the task's worker thread.
 */
public interface IIDQRegistrationDelegate {
  void onRegistrationSuccess(IIDQRegistrationResult result);
  void onRegistrationFailure(IIDQError error);
}
