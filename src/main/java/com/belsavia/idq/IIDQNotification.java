/*
 * Read-only view of one notification: profile key, challenge, title and body.
 */
package com.belsavia.idq;

public interface IIDQNotification {
  String getProfileKey();
  String getChallenge();
  String getTitle();
  String getBody();
}
