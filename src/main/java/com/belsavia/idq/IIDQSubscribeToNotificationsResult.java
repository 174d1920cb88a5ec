package com.belsavia.idq;

/**
 * Marker type with no methods. IDQSubscribeToNotificationsResult always reports SUCCESS.
 */
public interface IIDQSubscribeToNotificationsResult {
  // nothing for now
}
