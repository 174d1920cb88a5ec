/*
 * Plain JUnit checks of MessageUtil's three lookups from idQ result codes to string resources.
 * `resolveErrorCode` covers general codes and takes a registering flag, `mapErrorCode` covers
 * deregistration, and `getErrorMessageResId` covers the notification list. Each test tries codes
 * listed in a table, unlisted codes that get the table's default, and general codes that fall
 * through to the shared messages.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.util.MessageUtil;

import org.junit.Test;

/** The result-code tables; they need no Android runtime. */
public class MessageUtilTest {

    @Test
    public void generalCodesFromOneThousandUp() {
        // 999 sits just below the general range, so it is not a known error.
        assertFalse(MessageUtil.isKnownError(999));
        assertTrue(MessageUtil.isKnownError(IDQResultCode.NO_NETWORK));
        // The boolean is the registering flag; for these codes the result is the same either way.
        assertEquals(R.string.error_message_no_network, MessageUtil.resolveErrorCode(IDQResultCode.NO_NETWORK, false));
        assertEquals(R.string.error_message_incorrect_pin,
                MessageUtil.resolveErrorCode(IDQResultCode.INVALID_LOCAL_FACTOR, true));
        assertEquals(R.string.error_reason_connection_failed,
                MessageUtil.resolveErrorCode(IDQResultCode.CONNECTION_TIMEOUT, false));
        // a payload of the wrong kind reads as "not a registration code" only when registering
        assertEquals(R.string.error_message_not_reg_qr,
                MessageUtil.resolveErrorCode(IDQResultCode.AUTHENTICATE_PAYLOAD, true));
        // Outside registration, the same wrong-kind payload reads as an unsupported code.
        assertEquals(R.string.error_message_unsupported_qr,
                MessageUtil.resolveErrorCode(IDQResultCode.AUTHENTICATE_PAYLOAD, false));
        // An internal error yields the internal-reason string even while registering.
        assertEquals(R.string.error_reason_internal,
                MessageUtil.resolveErrorCode(IDQResultCode.UNKNOWN_INTERNAL_ERROR, true));
    }

    @Test
    public void deregistrationCodes() {
        assertEquals(R.string.message_deregister_success, MessageUtil.mapErrorCode(IDQResultCode.SUCCESS));
        assertEquals(R.string.error_message_signature_verification_failed,
                MessageUtil.mapErrorCode(IDQResultCode.DEREG_SIGNATURE_VERIFICATION_FAILED));
        assertEquals(R.string.error_reason_device_disabled, MessageUtil.mapErrorCode(IDQResultCode.DEREG_DEVICE_DISABLED));
        // 307 is not listed in the deregistration table, so it gets the default deregistration
        // message.
        assertEquals(R.string.error_message_deregister_default, MessageUtil.mapErrorCode(307));
        // A general code passed to the deregistration lookup still resolves to its general
        // message.
        assertEquals(R.string.error_message_no_network, MessageUtil.mapErrorCode(IDQResultCode.NO_NETWORK));
    }

    @Test
    public void notificationListCodes() {
        assertEquals(R.string.error_message_signature_verification_failed,
                MessageUtil.getErrorMessageResId(IDQResultCode.DAR_LIST_SIGNATURE_VERIFICATION_FAILED));
        assertEquals(R.string.error_reason_device_not_active,
                MessageUtil.getErrorMessageResId(IDQResultCode.DAR_LIST_DEVICE_NOT_ACTIVE));
        // 709 is unlisted, so it falls back to the list-retrieval default.
        assertEquals(R.string.error_message_retrieve_dar_list_default, MessageUtil.getErrorMessageResId(709));
        // Unlike `mapErrorCode`, this lookup has no success message: SUCCESS gets the
        // list-retrieval default.
        assertEquals(R.string.error_message_retrieve_dar_list_default, MessageUtil.getErrorMessageResId(IDQResultCode.SUCCESS));
        // A general connection code gets the shared connection-failed reason.
        assertEquals(R.string.error_reason_connection_failed,
                MessageUtil.getErrorMessageResId(IDQResultCode.SERVER_CANNOT_CONNECT));
    }
}
