package com.belsavia.idq;

/**
* The Class IDQException is derived from the standard <tt>java.lang.Exception</tt> class
* and carries an error code and an error description as an <tt>IIDQError</tt>.
*/
public class IDQException extends java.lang.Exception implements IIDQError 
{
  /**
   * The serialization version.
   */
  public static final long serialVersionUID = 1L;

  /**
   * The diagnostic info.
   */
  private String diagnosticInfo;

  /**
   * The error code.
   */
  private int errorCode;

  /**
   * The error description.
   */
  private String errorDescription;

  /**
   * Used to construct an instance of the <tt>IDQException</tt> class with the supplied error code and 
   * error description.
   * @param errorCode An "int" value representing the error code intended to map to a certain known error
   * @param errorDescription A human readable String describing the error
   */
  public IDQException(int errorCode, String errorDescription)
  {
    // The superclass gets no message here, so getMessage() returns null; the text is available
    // only through getErrorDescription().
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }

  /* (non-Javadoc)
   * @see com.belsavia.idq.IIDQError#getDiagnosticInfo()
   */
  public String getDiagnosticInfo()
  {
    // No constructor in this class assigns this field, so this returns null.
    return diagnosticInfo;
  }

  /* (non-Javadoc)
   * @see com.belsavia.idq.IIDQError#getErrorCode()
   */
  public int getErrorCode()
  {
    return errorCode;
  }

  /* (non-Javadoc)
   * @see com.belsavia.idq.IIDQError#getErrorDescription()
   */
  public String getErrorDescription()
  {
    return errorDescription;
  }
  
  /**
   * Converts a result into a throwable error. As with the other constructor, no message or cause
   * reaches Exception, and the diagnostic info stays null.
   */
  public IDQException(IDQResult result)
  {
    errorCode = result.getCode();
    errorDescription = result.getDescription();
  }
}
