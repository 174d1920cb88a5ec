package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQDeregistrationResult;

/**
 * Told the outcome of IDQDeregistrationTask; called from the task's worker thread.
 */
public interface IIDQDeregistrationDelegate {
  void onDeregistrationSuccess(IIDQDeregistrationResult result);
  void onDeregistrationFailure(IIDQError error);
}
