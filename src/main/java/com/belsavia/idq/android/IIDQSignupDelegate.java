package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQSignupResult;

/**
 * Told the outcome of IDQSignupTask; called from the task's worker thread.
 */
public interface IIDQSignupDelegate {
  void onSignupSuccess(IIDQSignupResult result);
  void onSignupFailure(IIDQError error);
}
