package com.belsavia.idq;

/**
 * Marker type with no methods. IDQSignupResult always reports SUCCESS.
 */
public interface IIDQSignupResult {
  // nothing for now
}
