/*
 * Read-only view of an error: numeric code, diagnostic text and description.
 */
package com.belsavia.idq;

public interface IIDQError {
  int getErrorCode();
  String getDiagnosticInfo();
  String getErrorDescription();
}
