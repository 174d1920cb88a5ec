/*
 * Collects the result codes used by the result classes as plain int constants, so nothing checks
 * that a stored code is one of them. SUCCESS is 1, and the other codes sit in blocks whose
 * hundreds digit names the request family, so code / 100 picks the block: for example 205 / 100 =
 * 2 for authentication, and 1024 / 100 = 10 for the 1000 block.
 */
package com.belsavia.idq;

/**
 * IDQResultCode
 * 
 * Stores most common used error code
 */
public class IDQResultCode {
  
  /**
   * Each success constructor in this package passes this value along with the text "success".
   */
  public static final int SUCCESS = 1;
  
  /**
   * The 1000 block covers failures named for network, payload, local factor and storage steps; its
   * values run from 1000 to 1034, with 1999 as the catch-all.
   */
  public static final int NO_NETWORK = 1000;
  public static final int CREATE_REQUEST_FAIL = 1001;
  public static final int INVALID_LOCAL_FACTOR = 1002;
  public static final int ORGANIZATION_NOT_FOUND = 1003;
  public static final int TRANSFORM_LOCAL_FACTOR_FAIL = 1004;
  public static final int DATABASE_IO_ERROR = 1005;
  public static final int HTTPS_CONNECTION_ERROR = 1006;
  public static final int INVALID_PAYLOAD = 1007;
  public static final int NEW_PAYLOAD_VERSION = 1008;
  public static final int DEPRECATED_PAYLOAD = 1009;
  public static final int AUTHENTICATE_PAYLOAD = 1010;
  public static final int REGISTER_PAYLOAD = 1011;
  public static final int VERIFY_TRC_FAIL = 1012;
  public static final int INVALID_DEVICE_TOKEN = 1013;
  public static final int INVALID_CHALLENGE = 1014;
  public static final int INVALID_NOTIFICATION_RESPONSE = 1015;
  public static final int INVALID_NOTIFICATION_CHALLENGE = 1016;
  public static final int INVALID_RESULT = 1017;
  public static final int ERROR_RESPONSE_VERSION = 1018;
  
  public static final int GENERAL_CONNECTION_ERROR = 1019;
  public static final int GENERAL_HTTP_ERROR = 1020;
  public static final int ALREADY_REGISTERED = 1021;
  public static final int PROFILE_NOT_SPECIFIED = 1022;
  public static final int UNRECOGNIZED_RESULT = 1023;
  public static final int CONNECTION_TIMEOUT = 1024;
  public static final int SERVER_NAME_NOT_RESOLVED = 1025;
  public static final int SERVER_CANNOT_CONNECT = 1026;
  public static final int ENGINE_NOT_INITIALIZED = 1027;
  public static final int WRITE_DATA_FOLDER_EXCEPTION = 1030;
  public static final int DATA_FOLDER_ACCESS_DENIED = 1029;
  public static final int REQUEST_QUEUE_FULL = 1031;
  public static final int INVALID_PRIVILEGE = 1032;
  public static final int SEMAPHORE_INTERRUPTED_EXCEPTION = 1033;
  public static final int MESSAGE_IO_ERROR = 1034;
  
  
  /**
   * Sits apart from the 1000 to 1034 run, so appending new codes to that run does not collide with
   * it.
   */
  public static final int UNKNOWN_INTERNAL_ERROR = 1999;
  
  /**
   * Registration failures run from 101 to 113. Each block from 100 to 700 starts with its internal
   * server error at x01, as 101, 201, 301, 401, 501, 601 and 701 show.
   */
  public static final int REG_INTERNAL_SERVER_ERROR = 101;
  public static final int REG_DEVICE_DISABLED = 102;
  public static final int REG_DEVICE_ALREADY_REGISTERED = 103;
  public static final int REG_REG_TOKEN_NOT_FOUND = 104;
  public static final int REG_LOCAL_FACTOR_EXCEEDS_LENGTH = 105;
  public static final int REG_OS_INVALID = 106;
  public static final int REG_DEVICE_LIMIT_REACHED = 107;
  public static final int REG_NOT_ALLOWED = 108;
  public static final int REG_TIME_EXCEEDED = 109;
  public static final int REG_LOCAL_FACTOR_MISSING = 110;
  public static final int REG_DEVICE_ID_INVALID = 111;
  public static final int REG_MAX_LICENSE_CAPACITY = 112;
  public static final int REG_UNSUPPORTED_CLIENT = 113;
  
  /**
   * Authentication failures run from 201 to 211; signature verification failure (202) and invalid
   * signature (209) are separate codes, so callers that treat signature problems alike must check
   * both.
   */
  public static final int AUTH_INTERNAL_SERVER_ERROR = 201;
  public static final int AUTH_SIGNATURE_VERIFICATION_FAILED = 202;
  public static final int AUTH_SESSION_NOT_FOUND = 203;
  public static final int AUTH_DEVICE_SN_INVALID = 204;
  public static final int AUTH_DEVICE_NOT_FOUND = 205;
  public static final int AUTH_DEVICE_NOT_ACTIVE = 206;
  public static final int AUTH_USER_NOT_FOUND = 207;
  public static final int AUTH_PAYLOAD_INVALID = 208;
  public static final int AUTH_SIGNATURE_INVALID = 209;
  public static final int AUTH_FORBIDDEN = 210;
  public static final int AUTH_LICENSE_EXPIRED = 211;
  
  /**
   * Deregistration failures run from 301 to 306.
   */
  public static final int DEREG_INTERNAL_SERVER_ERROR = 301;
  public static final int DEREG_SIGNATURE_VERIFICATION_FAILED = 302;
  public static final int DEREG_DEVICE_NOT_FOUND = 303;
  public static final int DEREG_CHALLENGE_NOT_FOUND = 304;
  public static final int DEREG_USER_NOT_FOUND = 305;
  public static final int DEREG_DEVICE_DISABLED = 306;
  
  /**
   * Push subscription failures run from 401 to 407.
   */
  public static final int PUSHSUB_INTERNAL_SERVER_ERROR = 401;
  public static final int PUSHSUB_SIGNATURE_INVALID = 402;
  public static final int PUSHSUB_DEVICE_SN_INVALID = 403;
  public static final int PUSHSUB_SIGNATURE_VERIFICATION_FAILED = 404;
  public static final int PUSHSUB_DEVICE_NOT_FOUND = 405;
  public static final int PUSHSUB_DEVICE_NOT_ACTIVE = 406;
  public static final int PUSHSUB_DEVICE_TOKEN_INVALID = 407;
  
  /**
   * Signup has a single code, 801, the highest block; it appears before the 700, 600 and 500
   * blocks, so source order does not follow numeric order.
   */
  public static final int SIGNUP_REQUEST_FAIL = 801;
  
  /**
   * The DAR list failures run from 701 to 708.
   */
  public static final int DAR_LIST_INTERNAL_SERVER_ERROR = 701;
  public static final int DAR_LIST_SIGNATURE_INVALID = 702;
  public static final int DAR_LIST_DEVICE_SN_INVALID = 703;
  public static final int DAR_LIST_CHALLENGE_INVALID = 704;
  public static final int DAR_LIST_SIGNATURE_VERIFICATION_FAILED = 705;
  public static final int DAR_LIST_DEVICE_NOT_FOUND = 706;
  public static final int DAR_LIST_DEVICE_NOT_ACTIVE = 707;
  public static final int DAR_LIST_USER_NOT_FOUND = 708;
  
  /**
   * The DAR response failures run from 601 to 608.
   */
  public static final int DAR_RESPONSE_INTERNAL_SERVER_ERROR = 601;
  public static final int DAR_RESPONSE_SIGNATURE_INVALID = 602;
  public static final int DAR_RESPONSE_RESPONSE_INVALID = 603;
  public static final int DAR_RESPONSE_CHALLENGE_INVALID = 604;
  public static final int DAR_RESPONSE_SIGNATURE_VERIFICATION_FAILED = 605;
  public static final int DAR_RESPONSE_SESSION_NOT_FOUND = 606;
  public static final int DAR_RESPONSE_DEVICE_NOT_FOUND = 607;
  public static final int DAR_RESPONSE_DEVICE_NOT_ACTIVE = 608;
  
  /**
   * The DAR retrieve failures run from 501 to 508.
   */
  public static final int DAR_RETRIEVE_INTERNAL_SERVER_ERROR = 501;
  public static final int DAR_RETRIEVE_SIGNATURE_INVALID = 502;
  public static final int DAR_RETRIEVE_DEVICE_SN_INVALID = 503;
  public static final int DAR_RETRIEVE_RETRIEVE_TOKEN_INVALID = 504;
  public static final int DAR_RETRIEVE_SIGNATURE_VERIFICATION_FAILED = 505;
  public static final int DAR_RETRIEVE_DEVICE_NOT_FOUND = 506;
  public static final int DAR_RETRIEVE_SESSION_NOT_FOUND = 507;
  public static final int DAR_RETRIEVE_DEVICE_NOT_ACTIVE = 508;

}
