package com.belsavia.idq;

/**
 * IIDQAuthorizationResponseResult
 * 
 * Interface that returns results of Authorization Response request
 */
public interface IIDQAuthorizationResponseResult {
  // Nothing for now
}
