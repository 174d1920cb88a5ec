/*
 * Fixed success result, code 1 and description "success", for authentication.
 */
package com.belsavia.idq;

public class IDQAuthenticationResult extends IDQResult implements IIDQAuthenticationResult 
{
  public IDQAuthenticationResult()
  {
    super(1, "success");
  }
}
