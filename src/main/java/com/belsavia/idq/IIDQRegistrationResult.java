/*
 * Exposes the profile obtained by a registration through its interface type.
 */
package com.belsavia.idq;

public interface IIDQRegistrationResult {
  IIDQProfile getProfile();
}
