package com.belsavia.idq;

/**
 * IIDQAuthenticationResult
 * 
 * Interface that returns results of Authentication request
 */
public interface IIDQAuthenticationResult {
  // nothing for now
}
