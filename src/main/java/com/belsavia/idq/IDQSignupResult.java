/*
 * A signup result that carries only the success code and text.
 */
package com.belsavia.idq;

public class IDQSignupResult extends IDQResult implements IIDQSignupResult {

  public IDQSignupResult() {
    super(IDQResultCode.SUCCESS, "success");
  }

}
