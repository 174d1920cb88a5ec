/*
 * Decodes a protobuf Event from raw bytes and, when it holds a Response, branches on the
 * response's oneof selector to one handler per kind. Each handler branches on that kind's own
 * selector and calls the delegate callback for the outcome, passing the header's correlator so the
 * caller can match it to its request. Rejections of every kind go to the shared onRejection
 * callback with a diagnostic string built from the correlator. Failures go to kind-specific
 * callbacks carrying the server's own diagnostics. Register and deregister successes first update
 * the profile store reached through idQ.instance(). Started events and unset selectors produce no
 * callback.
 */
package com.belsavia.idq;

import com.google.protobuf.InvalidProtocolBufferException;
import com.belsavia.idq.api.Event;
import com.belsavia.idq.api.Header;
import com.belsavia.idq.api.Profile;
import com.belsavia.idq.api.Response;
import com.belsavia.idq.api.Response.Authenticate;
import com.belsavia.idq.api.Response.Authorize;
import com.belsavia.idq.api.Response.Deregister;
import com.belsavia.idq.api.Response.Failure;
import com.belsavia.idq.api.Response.Notification;
import com.belsavia.idq.api.Response.Notification.Item;
import com.belsavia.idq.api.Response.Register;
import com.belsavia.idq.api.Response.Rejection;
import com.belsavia.idq.api.Response.Signup;
import com.belsavia.idq.api.Response.Subscribe;
import com.belsavia.idq.api.Started;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class EventHandler parses binary events and forwards the responses they contain
 * to an idQDelegate.
 */
public class EventHandler 
{
  /**
   * Receives every callback; no handler checks it for null, so a null delegate throws
   * NullPointerException on the first response that reaches a callback.
   */
  private idQDelegate delegate;
  
  /**
   * Instantiates a new Event handler.
   *
   * @param delegate the idQDelegate to inform of observed events.
   */
  public EventHandler(idQDelegate delegate)
  {
    this.delegate = delegate;
  }

  private void onAuthenticateResponse(Header header, Authenticate auth)
  {
    // Used only for rejections, because Rejection supplies just a code and message. The correlator
    // becomes their diagnostic text, so a correlator of 7 gives "RequestID: 7".
    String diagnosticInfo = "RequestID: " + header.getCorrelator();
    
    // A message with no selector set falls to default and the delegate hears nothing about this
    // request.
    switch (auth.getSelectorCase())
    {
    case SUCCESS:
      delegate.onAuthenticationSuccess(header.getCorrelator(), new IDQAuthenticationResult());
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    // Unlike rejections, failures keep the server-supplied diagnostics instead of the RequestID
    // string.
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onAuthenticationFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }
  
  private void onAuthorizeResponse(Header header, Authorize auth)
  {
    String diagnosticInfo = "RequestID: " + header.getCorrelator();

    switch (auth.getSelectorCase())
    {
    case SUCCESS:
      delegate.onAuthorizationResponseSuccess(header.getCorrelator(), new IDQAuthorizationResponseResult());
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onAuthorizationResponseFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }
  
  private void onDeregisterResponse(Header header, Deregister auth)
  {
    String diagnosticInfo = "RequestID: " + header.getCorrelator();

    switch (auth.getSelectorCase())
    {
    case SUCCESS:
      try
      {
        // The profile is removed before success is reported, so the delegate never sees success
        // for a profile still in the store. If removal throws IDQException, the exception itself
        // (an IIDQError) is sent as the failure and no success callback is made.
        idQ.instance().removeProfile(header.getProfile());
        delegate.onDeregistrationSuccess(header.getCorrelator(), new IDQDeregistrationResult());
      }
      catch (IDQException e)
      {
        delegate.onDeregistrationFailure(header.getCorrelator(), e);
      }
      
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onDeregistrationFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }
  
  private void onNotificationResponse(Header header, Notification auth)
  {
    // Copied into every notification built below so the delegate knows which profile they belong
    // to.
    String profileKey = header.getProfile();
    String diagnosticInfo = "RequestID: " + header.getCorrelator();

    switch (auth.getSelectorCase())
    {
    // A single item produces a details result, while ITEMS produces a list result through a
    // different callback.
    case ITEM:
      Item item = auth.getItem();
      delegate.onRetrieveNotificationDetailsSuccess(header.getCorrelator(), new IDQRetrieveNotificationDetailsResult(
                                                      item.getTitle(), item.getMessage(), 
                                                      item.getChallenge(), profileKey));
      break;
    case ITEMS:
      // An empty item list still produces a success callback, carrying an empty result.
      ArrayList<IIDQNotification> allNotifications = new ArrayList<IIDQNotification>();
      List<Item> items = auth.getItems().getItemList();
      
      for (Item i : items)
        allNotifications.add(new IDQNotification(i.getTitle(), i.getMessage(), i.getChallenge(), profileKey));

      delegate.onRetrieveAllNotificationDetailsSuccess(header.getCorrelator(), new IDQRetrieveAllNotificationDetailsResult(allNotifications));
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      // Failures for both single-item and all-items requests go to this one callback.
      delegate.onRetrieveNotificationDetailsFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }
  
  private void onRegisterResponse(Header header, Register auth)
  {
    String diagnosticInfo = "RequestID: " + header.getCorrelator();
    
    switch (auth.getSelectorCase())
    {
    case PROFILE:
      try
      {
        Profile response = auth.getProfile();
        // Only the maximum unlock window is taken from the profile's policies.
        IDQProfile idQProfile = new IDQProfile(response.getSystemID(), response.getSystemName(), response.getPolicies().getMaxUnlockWindow());
        // Added to the store before the success callback so the delegate can already find the new
        // profile. If adding throws IDQException, registration failure is reported with that
        // exception instead.
        idQ.instance().addProfile(idQProfile);
        delegate.onRegistrationSuccess(header.getCorrelator(), new IDQRegistrationResult(idQProfile));
      }
      catch (IDQException e)
      {
        delegate.onRegistrationFailure(header.getCorrelator(), e);
      }
      
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onRegistrationFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }
  
  /**
   * Each branch hands the shared header and its own sub-message to the matching handler, which
   * reads the correlator and profile key from that header.
   */
  private void onResponse(Response response)
  {
    switch (response.getSelectorCase())
    {
    case AUTHENTICATE:
      onAuthenticateResponse(response.getHeader(), response.getAuthenticate());
      break;
    case AUTHORIZE:
      onAuthorizeResponse(response.getHeader(), response.getAuthorize());
      break;
    case DEREGISTER:
      onDeregisterResponse(response.getHeader(), response.getDeregister());
      break;
    case NOTIFICATION:
      onNotificationResponse(response.getHeader(), response.getNotification());
      break;
    case REGISTER:
      onRegisterResponse(response.getHeader(), response.getRegister());
      break;
    case SIGNUP:
      onSignupResponse(response.getHeader(), response.getSignup());
      break;
    case SUBSCRIBE:
      onSubscribeResponse(response.getHeader(), response.getSubscribe());
      break;
    default:
      break;
    }
  }
 
  private void onSignupResponse(Header header, Signup auth)
  {
    String diagnosticInfo = "RequestID: " + header.getCorrelator();
    
    switch (auth.getSelectorCase())
    {
    case SUCCESS:
      delegate.onSignupSuccess(header.getCorrelator(), new IDQSignupResult());
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onSignupFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }

  private void onSubscribeResponse(Header header, Subscribe auth)
  {
    String diagnosticInfo = "RequestID: " + header.getCorrelator();
    
    switch (auth.getSelectorCase())
    {
    case SUCCESS:
      delegate.onSubscribeToPushNotificationsSuccess(header.getCorrelator(), new IDQSubscribeToNotificationsResult());
      break;
    case REJECTION:
      Rejection reject = auth.getRejection();
      delegate.onRejection(header.getCorrelator(), new IDQError(reject.getCode(), reject.getMessage(), diagnosticInfo));
      break;
    case FAILURE:
      Failure failure = auth.getFailure();
      delegate.onSubscribeToPushNotificationsFailure(header.getCorrelator(), new IDQError(failure.getCode(), failure.getMessage(), failure.getDiagnostics()));
      break;
    default:
      break;
    }
  }

  /**
   * Started events are parsed and accepted but nothing is forwarded to the delegate.
   */
  private void onStarted(Started started)
  {
  }
  
  /**
   * Parses a binary event and forwards the response it contains, if any, to the delegate.
   * @param packet The binary event data.
   */
  public void onEvent(byte[] packet)
  {
    try
    {
      // Malformed bytes make parseFrom throw InvalidProtocolBufferException, caught below, so a
      // bad packet produces no callback and no error for the caller.
      Event event = Event.parseFrom(packet);

      // An event with neither selector set is silently dropped.
      switch (event.getSelectorCase())
      {
      case RESPONSE:
        onResponse(event.getResponse());
        break;
      case STARTED:
        onStarted(event.getStarted());
        break;
      default:
        break;
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      // malformed events are ignored
    }
  }
}
