/*
 * Carries one request from a task's builder to the server and back, on a thread of its own. run
 * fills the header with a fresh correlator and the first stored profile's key, adds a verifier or
 * an HMAC proof when a key is given, POSTs the Command and gives the reply bytes to an
 * EventHandler with this object as its idQDelegate. Each callback sets answered and casts delegate
 * to the interface of one operation, so delegate must implement the interface that matches the
 * request's selector. If no callback fires, or any step throws, fail picks the failure method by
 * selector.
 */
package com.belsavia.idq.android;

import com.belsavia.idq.EventHandler;
import com.belsavia.idq.IDQError;
import com.belsavia.idq.IDQException;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idq.IDQResultMessage;
import com.belsavia.idq.IIDQAuthenticationResult;
import com.belsavia.idq.IIDQAuthorizationResponseResult;
import com.belsavia.idq.IIDQDeregistrationResult;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQProfile;
import com.belsavia.idq.IIDQRegistrationResult;
import com.belsavia.idq.IIDQRetrieveAllNotificationDetailsResult;
import com.belsavia.idq.IIDQRetrieveNotificationDetailsResult;
import com.belsavia.idq.IIDQSignupResult;
import com.belsavia.idq.IIDQSubscribeToNotificationsResult;
import com.belsavia.idq.api.Command;
import com.belsavia.idq.api.Header;
import com.belsavia.idq.api.Request;
import com.belsavia.idq.idQ;
import com.belsavia.idq.idQDelegate;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request on its own worker thread: POSTs a Command to the server, hands the reply Event to an
 * EventHandler and relays its callbacks to the task's delegate. A failure of any kind, a rejection
 * included, reaches the delegate as the failure of the request's operation.
 */
final class ServerCall implements idQDelegate, Runnable {
  
  /**
   * Changed in run: the header, and then the verifier or the proof, are set on it before it is
   * wrapped in a Command.
   */
  private final Request.Builder request;
  /**
   * The raw local factor, or null; run sends only its SHA-256 hash, or an HMAC keyed by that hash.
   */
  private final byte[] key;
  private final URI uri;
  /**
   * Cast without a check, both in fail and in the success callbacks.
   */
  private final Object delegate;
  /**
   * Set by every callback and by fail; if it is still false once the EventHandler returns, the
   * reply answered nothing.
   */
  private boolean answered;
  
  /**
   * Private, so calls begin only through start, and each instance runs on a thread of its own.
   */
  private ServerCall(Request.Builder request, byte[] key, URI uri, Object delegate) {
    this.request = request;
    this.key = key;
    this.uri = uri;
    this.delegate = delegate;
  }
  
  /**
   * @param key the local factor: its SHA-256 is the verifier sent at registration, and later
   * requests carry HMAC-SHA256(verifier, correlator) as proof. Null sends neither.
   * @param uri resolved against the server's base URL; null posts to the base URL itself.
   */
  static void start(Request.Builder request, byte[] key, URI uri, Object delegate) {
    // Returns at once; every call gets a new thread, so calls can overlap and can finish in any
    // order.
    new Thread(new ServerCall(request, key, uri, delegate), "idq-server-call").start();
  }
  
  @Override
  public void run() {
    String baseUrl = idQ.instance().getServerUrl();
    // With no setServerUrl yet (loadEngineConfig sets it), the call fails with
    // ENGINE_NOT_INITIALIZED before anything is read or sent.
    if (baseUrl == null) {
      fail(new IDQError(IDQResultCode.ENGINE_NOT_INITIALIZED, IDQResultMessage.NotInitializedMessage));
      return;
    }
    try {
      // A new random correlator for each call; it goes in the header and is also the message the
      // proof signs, so no two proofs match.
      String correlator = UUID.randomUUID().toString();
      Header.Builder header = Header.newBuilder().setCorrelator(correlator);
      // Throws IDQException if initialize was never called, which reaches fail below; only the
      // first stored profile is named, and with none the header has no profile.
      List<IIDQProfile> profiles = idQ.instance().getProfiles();
      if (!profiles.isEmpty())
        header.setProfile(profiles.get(0).getProfileKey());
      request.setHeader(header);
      if (key != null) {
        // SHA-256 gives a 32-byte verifier, whatever the length of the key.
        byte[] verifier = MessageDigest.getInstance("SHA-256").digest(key);
        // Registration carries the verifier itself; every other selector gets a proof instead.
        if (request.hasRegister()) {
          request.getRegisterBuilder().setVerifier(ByteString.copyFrom(verifier));
        } else {
          // Proof is HMAC-SHA256 keyed by the verifier over the correlator's UTF-8 bytes; a UUID
          // string has 36 characters, so 36 bytes go in and 32 come out.
          Mac mac = Mac.getInstance("HmacSHA256");
          mac.init(new SecretKeySpec(verifier, "HmacSHA256"));
          request.setProof(ByteString.copyFrom(mac.doFinal(correlator.getBytes(StandardCharsets.UTF_8))));
        }
      }
      // uri is resolved as a relative reference: with base path /api/ and uri signup the post goes
      // to /api/signup, while a base without the trailing slash loses its last segment.
      URL url = uri == null ? new URL(baseUrl) : new URL(new URL(baseUrl), uri.toString());
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // The connect limit is 15 s and the read limit is 30 s; if either runs out, a
      // SocketTimeoutException is thrown and mapped to CONNECTION_TIMEOUT below.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      // With output enabled, writing the body makes the request a POST.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-protobuf");
      // The stream is closed before the status is asked for, which ends the request body.
      try (OutputStream out = connection.getOutputStream()) {
        Command.newBuilder().setRequest(request).build().writeTo(out);
      }
      // Any status but 200 fails with text such as "HTTP 500", and the body is never read.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        fail(new IDQError(IDQResultCode.GENERAL_HTTP_ERROR, "HTTP " + connection.getResponseCode()));
        return;
      }
      byte[] reply;
      try (InputStream in = connection.getInputStream()) {
        // Reads the whole body into memory, up to the end of the stream.
        reply = ByteString.readFrom(in).toByteArray();
      }
      // Any idQDelegate callback the handler makes on this object sets answered.
      new EventHandler(this).onEvent(reply);
      // An empty or unmatched reply leaves answered false, so the delegate still hears back, as
      // UNRECOGNIZED_RESULT.
      if (!answered)
        fail(new IDQError(IDQResultCode.UNRECOGNIZED_RESULT, "The server's reply answered no request"));
    } catch (IDQException e) {
      // Passed to fail as it is, so IDQException also serves as an IIDQError.
      fail(e);
    } catch (GeneralSecurityException e) {
      // A missing SHA-256 or HmacSHA256 algorithm, or a rejected MAC key, counts as a failure to
      // transform the local factor.
      fail(new IDQError(IDQResultCode.TRANSFORM_LOCAL_FACTOR_FAIL, e.toString()));
    } catch (IOException e) {
      // Picks the most specific code; a MalformedURLException from a bad base URL or uri ends up
      // as GENERAL_CONNECTION_ERROR.
      int code = e instanceof UnknownHostException ? IDQResultCode.SERVER_NAME_NOT_RESOLVED
          : e instanceof ConnectException ? IDQResultCode.SERVER_CANNOT_CONNECT
          : e instanceof SocketTimeoutException ? IDQResultCode.CONNECTION_TIMEOUT
          : IDQResultCode.GENERAL_CONNECTION_ERROR;
      fail(new IDQError(code, e.toString()));
    }
  }
  
  /**
   * Sets answered first, then calls the failure method of the interface the selector implies; with
   * no selector the delegate hears nothing.
   */
  private void fail(IIDQError error) {
    answered = true;
    switch (request.getSelectorCase()) {
    case REGISTER:
      ((IIDQRegistrationDelegate) delegate).onRegistrationFailure(error);
      break;
    case SUBSCRIBE:
      ((IIDQSubscribeToPushNotificationsDelegate) delegate).onSubscribeToPushNotificationsFailure(error);
      break;
    case AUTHENTICATE:
      ((IIDQAuthenticationDelegate) delegate).onAuthenticationFailure(error);
      break;
    case DEREGISTER:
      ((IIDQDeregistrationDelegate) delegate).onDeregistrationFailure(error);
      break;
    case FETCHONE:
      ((IIDQRetrieveNotificationDetailsDelegate) delegate).onRetrieveNotificationDetailsFailure(error);
      break;
    case FETCHALL:
      ((IIDQRetrieveAllNotificationDetailsDelegate) delegate).onRetrieveAllNotificationDetailsFailure(error);
      break;
    case AUTHORIZE:
      ((IIDQAuthorizationResponseDelegate) delegate).onAuthorizationResponseFailure(error);
      break;
    case SIGNUP:
      ((IIDQSignupDelegate) delegate).onSignupFailure(error);
      break;
    default:
      break;
    }
  }
  
  /**
   * The correlator is not compared with the one sent; any callback is taken as the answer to this
   * call.
   */
  public void onRejection(String correlator, IIDQError error) {
    fail(error);
  }
  
  /**
   * The success callbacks assume the reply matches the request, so here delegate must implement
   * IIDQAuthenticationDelegate.
   */
  public void onAuthenticationSuccess(String correlator, IIDQAuthenticationResult result) {
    answered = true;
    ((IIDQAuthenticationDelegate) delegate).onAuthenticationSuccess(result);
  }
  
  public void onAuthenticationFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onAuthorizationResponseSuccess(String correlator, IIDQAuthorizationResponseResult result) {
    answered = true;
    ((IIDQAuthorizationResponseDelegate) delegate).onAuthorizationResponseSuccess(result);
  }
  
  public void onAuthorizationResponseFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onDeregistrationSuccess(String correlator, IIDQDeregistrationResult result) {
    answered = true;
    ((IIDQDeregistrationDelegate) delegate).onDeregistrationSuccess(result);
  }
  
  public void onDeregistrationFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onRetrieveNotificationDetailsSuccess(String correlator, IIDQRetrieveNotificationDetailsResult result) {
    answered = true;
    ((IIDQRetrieveNotificationDetailsDelegate) delegate).onRetrieveNotificationDetailsSuccess(result);
  }
  
  public void onRetrieveAllNotificationDetailsSuccess(String correlator, IIDQRetrieveAllNotificationDetailsResult result) {
    answered = true;
    ((IIDQRetrieveAllNotificationDetailsDelegate) delegate).onRetrieveAllNotificationDetailsSuccess(result);
  }
  
  /**
   * idQDelegate has no FetchAll failure callback, so a failed FETCHALL reaches its delegate only
   * through onRejection or the errors caught in run, both by way of fail.
   */
  public void onRetrieveNotificationDetailsFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onRegistrationSuccess(String correlator, IIDQRegistrationResult result) {
    answered = true;
    ((IIDQRegistrationDelegate) delegate).onRegistrationSuccess(result);
  }
  
  public void onRegistrationFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onSignupSuccess(String correlator, IIDQSignupResult result) {
    answered = true;
    ((IIDQSignupDelegate) delegate).onSignupSuccess(result);
  }
  
  public void onSignupFailure(String correlator, IIDQError error) {
    fail(error);
  }
  
  public void onSubscribeToPushNotificationsSuccess(String correlator, IIDQSubscribeToNotificationsResult result) {
    answered = true;
    ((IIDQSubscribeToPushNotificationsDelegate) delegate).onSubscribeToPushNotificationsSuccess(result);
  }
  
  public void onSubscribeToPushNotificationsFailure(String correlator, IIDQError error) {
    fail(error);
  }
}
