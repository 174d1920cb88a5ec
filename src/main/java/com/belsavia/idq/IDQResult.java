/*
 * Holds a numeric result code and its description, set once by the constructor and then only read
 * through the two getters.
 */
package com.belsavia.idq;

/**
 * A result code (IDQResultCode) and its description.
 */
public class IDQResult {
  
  private int code;
  private String description;
  
  public IDQResult(int code, String description) {
    this.code = code;
    this.description = description;
  }
  
  public int getCode() {
    return code;
  }
  
  public String getDescription() {
    return description;
  }
}
