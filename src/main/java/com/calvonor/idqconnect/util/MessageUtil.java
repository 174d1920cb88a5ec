/*
 * Maps engine result codes to string resource ids for three kinds of outcome, and offers small
 * text helpers. resolveErrorCode holds the failures shared by every operation. mapErrorCode
 * (deregistration) and getErrorMessageResId (notification list) first send any code that
 * isKnownError accepts to resolveErrorCode, and look up their own tables only for the codes below
 * that. Codes a table does not list fall to that table's default message, so every int yields some
 * resource id.
 */
package com.calvonor.idqconnect.util;

import android.content.Context;

import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

/**
 * Turns result codes into message resources, and reads messages and checks texts for the screens.
 */
public class MessageUtil {

    /**
     * Looks the id up in the context's resources, so the text follows the context's current
     * configuration.
     */
    public static String getMessage(Context context, int messageId) {
        return context.getString(messageId);
    }

    /**
     * Null counts as empty, so callers need not check for null first; a string made only of spaces
     * is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Codes from 1000 up are the engine's own local failures, shared by every operation. */
    public static boolean isKnownError(int code) {
        // This is a lower bound with no upper one. Any code at or above NO_NETWORK counts,
        // including codes that resolveErrorCode does not list; those get error_reason_internal.
        return code >= IDQResultCode.NO_NETWORK;
    }

    /** The message of a local failure; forRegistration tells a wrong payload kind for registration. */
    public static int resolveErrorCode(int code, boolean forRegistration) {
        // Several codes share one message: the four payload-kind codes give one QR message, and
        // the six transport failures give error_reason_connection_failed. For example,
        // INVALID_PAYLOAD with forRegistration true gives error_message_not_reg_qr, and with false
        // it gives error_message_unsupported_qr.
        switch (code) {
            case IDQResultCode.NO_NETWORK:
                return R.string.error_message_no_network;
            case IDQResultCode.ORGANIZATION_NOT_FOUND:
                return R.string.error_reason_account_not_found;
            case IDQResultCode.INVALID_LOCAL_FACTOR:
                return R.string.error_message_incorrect_pin;
            case IDQResultCode.INVALID_PAYLOAD:
            case IDQResultCode.DEPRECATED_PAYLOAD:
            case IDQResultCode.AUTHENTICATE_PAYLOAD:
            case IDQResultCode.REGISTER_PAYLOAD:
                return forRegistration ? R.string.error_message_not_reg_qr : R.string.error_message_unsupported_qr;
            case IDQResultCode.NEW_PAYLOAD_VERSION:
                return R.string.error_message_unsupported_client_access;
            case IDQResultCode.VERIFY_TRC_FAIL:
            case IDQResultCode.INVALID_DEVICE_TOKEN:
            case IDQResultCode.INVALID_CHALLENGE:
                return R.string.error_reason_invalid_token;
            case IDQResultCode.INVALID_NOTIFICATION_RESPONSE:
                return R.string.error_message_invalid_response;
            case IDQResultCode.INVALID_NOTIFICATION_CHALLENGE:
                return R.string.error_reason_notification_expired;
            case IDQResultCode.INVALID_RESULT:
            case IDQResultCode.ERROR_RESPONSE_VERSION:
            case IDQResultCode.UNRECOGNIZED_RESULT:
                return R.string.error_reason_server_error;
            case IDQResultCode.HTTPS_CONNECTION_ERROR:
            case IDQResultCode.GENERAL_CONNECTION_ERROR:
            case IDQResultCode.GENERAL_HTTP_ERROR:
            case IDQResultCode.CONNECTION_TIMEOUT:
            case IDQResultCode.SERVER_NAME_NOT_RESOLVED:
            case IDQResultCode.SERVER_CANNOT_CONNECT:
                return R.string.error_reason_connection_failed;
            case IDQResultCode.ALREADY_REGISTERED:
                return R.string.error_reason_reg_device_already_registered;
            case IDQResultCode.PROFILE_NOT_SPECIFIED:
                return R.string.error_reason_device_not_recognized;
            case IDQResultCode.INVALID_PRIVILEGE:
                return R.string.error_message_forbidden_access;
            default:
                return R.string.error_reason_internal;
        }
    }

    /** The message of a deregistration result. */
    public static int mapErrorCode(int code) {
        // The shared range is checked before the deregistration table, so a code in it never
        // reaches the switch below. Its payload messages use the non-registration wording.
        if (isKnownError(code)) {
            return resolveErrorCode(code, false);
        }
        // Only codes below the shared range get here. SUCCESS is the one that yields a success
        // message, and any unlisted code gives the generic deregistration failure.
        switch (code) {
            case IDQResultCode.SUCCESS:
                return R.string.message_deregister_success;
            case IDQResultCode.DEREG_INTERNAL_SERVER_ERROR:
                return R.string.error_reason_server_error;
            case IDQResultCode.DEREG_SIGNATURE_VERIFICATION_FAILED:
                return R.string.error_message_signature_verification_failed;
            case IDQResultCode.DEREG_DEVICE_NOT_FOUND:
                return R.string.error_reason_device_not_recognized;
            case IDQResultCode.DEREG_CHALLENGE_NOT_FOUND:
                return R.string.error_reason_invalid_token;
            case IDQResultCode.DEREG_USER_NOT_FOUND:
                return R.string.error_reason_account_not_found;
            case IDQResultCode.DEREG_DEVICE_DISABLED:
                return R.string.error_reason_device_disabled;
            default:
                return R.string.error_message_deregister_default;
        }
    }

    /** The message of a notification list result. */
    public static int getErrorMessageResId(int code) {
        // Same order as mapErrorCode: shared failures first, then the notification list's own
        // codes.
        if (isKnownError(code)) {
            return resolveErrorCode(code, false);
        }
        switch (code) {
            case IDQResultCode.DAR_LIST_INTERNAL_SERVER_ERROR:
                return R.string.error_reason_server_error;
            // An invalid signature from this call is shown as an internal error, while a failed
            // signature verification gets its own message below.
            case IDQResultCode.DAR_LIST_SIGNATURE_INVALID:
                return R.string.error_reason_internal;
            case IDQResultCode.DAR_LIST_DEVICE_SN_INVALID:
            case IDQResultCode.DAR_LIST_DEVICE_NOT_FOUND:
                return R.string.error_reason_device_not_recognized;
            case IDQResultCode.DAR_LIST_CHALLENGE_INVALID:
                return R.string.error_reason_invalid_token;
            case IDQResultCode.DAR_LIST_SIGNATURE_VERIFICATION_FAILED:
                return R.string.error_message_signature_verification_failed;
            case IDQResultCode.DAR_LIST_DEVICE_NOT_ACTIVE:
                return R.string.error_reason_device_not_active;
            case IDQResultCode.DAR_LIST_USER_NOT_FOUND:
                return R.string.error_reason_account_not_found;
            default:
                return R.string.error_message_retrieve_dar_list_default;
        }
    }
}
