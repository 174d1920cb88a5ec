package com.belsavia.idq;

/**
 * IDQProfile returns an empty account name and the timeout it was given.
 */
public interface IIDQProfile {
  String getOrganizationName();
  String getProfileKey(); //system ID
  // getAccountName is not implemented at this time
  String getAccountName();
  int getTimeout();
}
