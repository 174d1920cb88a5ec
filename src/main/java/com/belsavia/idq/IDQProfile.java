/*
 * Holds a profile's key, organization name and timeout, fixed at construction and read back
 * through IIDQProfile.
 */
package com.belsavia.idq;

public class IDQProfile implements IIDQProfile {
  
  private String organizationName, profileKey;
  private int timeout;

  public IDQProfile(String profileKey, String orgName, int timeout) {
    this.profileKey = profileKey;
    this.organizationName = orgName;
    this.timeout = timeout;
  }
  
  @Override
  public String getOrganizationName() {
    return this.organizationName;
  }

  @Override
  public String getProfileKey() {
    return this.profileKey;
  }

  @Override
  public String getAccountName() {
    // Account name is not stored; every call returns an empty string.
    return "";
  }

  @Override
  public int getTimeout() {
    return this.timeout;
  }

}
