package com.belsavia.idq;

/**
 * A string enumeration used to indicate user response to an authentication challenge. 
 */
public enum IDQAuthorizationResponse
{
  /**
   * Indicates user approval of the authentication challenge.
   */
  APPROVE {
    // toString gives the wire value: "1" for APPROVE and "0" for DENY.
    @Override
    public String toString()
    {
      return "1";
    }
  },
  /**
   * Indicates user denial of the authentication challenge.
   */
  DENY {
    @Override
    public String toString()
    {
      return "0";
    }
  }
}
