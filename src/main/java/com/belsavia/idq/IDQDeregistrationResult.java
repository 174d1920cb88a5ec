/*
 * Fixed success result, code 1 and description "success", for deregistration.
 */
package com.belsavia.idq;

public class IDQDeregistrationResult extends IDQResult implements IIDQDeregistrationResult 
{
  public IDQDeregistrationResult()
  {
    super(1, "success");
  }
}
