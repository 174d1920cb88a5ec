/*
 * Holds fixed message texts, one for calls made before engine initialization and one for request
 * serialization failures.
 */
package com.belsavia.idq;

/**
 * IDQResultMessage
 * 
 * Stores common used message
 */
public class IDQResultMessage {
  
  public static final String NotInitializedMessage = "Please initialize the sdk engine before call any other request.";
  public static final String GoogleProtoIOException = "An error occured while try serialize the request.";
}
