package com.belsavia.idq.android;

import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQAuthorizationResponseResult;

/**
 * Told the outcome of IDQAuthorizationResponseTask; called from the task's worker thread.
 */
public interface IIDQAuthorizationResponseDelegate {
  void onAuthorizationResponseSuccess(IIDQAuthorizationResponseResult result);
  void onAuthorizationResponseFailure(IIDQError error);
}
