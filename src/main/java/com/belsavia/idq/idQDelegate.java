/*
 * Sixteen callbacks: onRejection, which names no operation, and then a success and failure pair
 * for each operation, except FetchAll, which has only a success. Each passes the correlator, so an
 * implementer can match a reply to its call; ServerCall does not use it.
 */
package com.belsavia.idq;

/**
 * Receives the callbacks an EventHandler makes, each with the correlator of the request answered.
 */
public interface idQDelegate {
  /**
   * ServerCall takes a rejection as the failure of whichever request it sent.
   */
  void onRejection(String correlator, IIDQError error);
  void onAuthenticationSuccess(String correlator, IIDQAuthenticationResult result);
  void onAuthenticationFailure(String correlator, IIDQError error);
  void onAuthorizationResponseSuccess(String correlator, IIDQAuthorizationResponseResult result);
  void onAuthorizationResponseFailure(String correlator, IIDQError error);
  void onDeregistrationSuccess(String correlator, IIDQDeregistrationResult result);
  void onDeregistrationFailure(String correlator, IIDQError error);
  void onRetrieveNotificationDetailsSuccess(String correlator, IIDQRetrieveNotificationDetailsResult result);
  void onRetrieveAllNotificationDetailsSuccess(String correlator, IIDQRetrieveAllNotificationDetailsResult result);
  void onRetrieveNotificationDetailsFailure(String correlator, IIDQError error);
  void onRegistrationSuccess(String correlator, IIDQRegistrationResult result);
  void onRegistrationFailure(String correlator, IIDQError error);
  void onSignupSuccess(String correlator, IIDQSignupResult result);
  void onSignupFailure(String correlator, IIDQError error);
  void onSubscribeToPushNotificationsSuccess(String correlator, IIDQSubscribeToNotificationsResult result);
  void onSubscribeToPushNotificationsFailure(String correlator, IIDQError error);
}
