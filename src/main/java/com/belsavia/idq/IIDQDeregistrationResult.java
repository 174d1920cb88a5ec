package com.belsavia.idq;

/**
 * IIDQDeregistrationResult
 * 
 * Interface that returns results of Deregistration request
 */
public interface IIDQDeregistrationResult {
  /**
   * Numeric outcome and its text. The DEREG_ values live in IDQResultCode.
   */
  int getCode();
  String getDescription();
}
