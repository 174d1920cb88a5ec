/*
 * Reports a registration outcome: either success carrying a profile, or an error code and
 * description; the remaining getters read their values from that profile.
 */
package com.belsavia.idq;

public class IDQRegistrationResult extends IDQResult implements IIDQRegistrationResult {
  
  /**
   * Set only by the success constructor, so getters that read through it need a result built with
   * a profile.
   */
  private IDQProfile profile;
  
  public IDQRegistrationResult(IDQProfile profile) {
    super(IDQResultCode.SUCCESS, "success");
    this.profile = profile;
  }
  
  public IDQRegistrationResult(int errorCode, String errorDescription) {
    super(errorCode, errorDescription);
  }

  public int getClientTimeout() {
    return this.profile.getTimeout();
  }

  public String getOrgName() {
    return this.profile.getOrganizationName();
  }

  public String getNickname() {
    // Not implemented
    return "";
  }

  public String getSystemId() {
    return this.profile.getProfileKey();
  }

  @Override
  public IDQProfile getProfile() {
    return this.profile;
  }

}
