/*
 * Fixed success result, code 1 and description "success", for authorization responses.
 */
package com.belsavia.idq;

public class IDQAuthorizationResponseResult extends IDQResult implements IIDQAuthorizationResponseResult 
{
  public IDQAuthorizationResponseResult()
  {
    super(1, "success");
  }
}
