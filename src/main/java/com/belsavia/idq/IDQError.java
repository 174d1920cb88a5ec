/*
 * Error value holding a code, a description and optional diagnostic text; its three constructors
 * differ only in which of these they fill.
 */
package com.belsavia.idq;

/**
 * Non-throwable counterpart of IDQException.
 */
public class IDQError implements IIDQError 
{
  private int errorCode;
  private String errorDescription;
  /**
   * Stays null unless the three-argument constructor is used.
   */
  private String diagnosticInfo;
  
  public IDQError(int errorCode, String errorDescription)
  {
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }
  
  public String getDiagnosticInfo()
  {
    return diagnosticInfo;
  }
  
  public int getErrorCode()
  {
    return errorCode;
  }
  
  public String getErrorDescription()
  {
    return errorDescription;
  }
  
  public IDQError(int errorCode, String errorDescription, String diagnosticInfo)
  {
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
    this.diagnosticInfo = diagnosticInfo;
  }
  
  /**
   * Copies code and description from the result; diagnostic info is left null.
   */
  public IDQError(IDQResult result)
  {
    errorCode = result.getCode();
    errorDescription = result.getDescription();
  }

}
