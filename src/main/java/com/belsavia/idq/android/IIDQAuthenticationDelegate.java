package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQAuthenticationResult;

/**
 * Told the outcome of IDQAuthenticationTask; called from the task's worker thread.
 */
public interface IIDQAuthenticationDelegate {
  void onAuthenticationSuccess(IIDQAuthenticationResult result);
  void onAuthenticationFailure(IIDQError error);
}
