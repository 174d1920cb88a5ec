/*
 * Robolectric tests of NFC registration and login. The package-manager shadow reports NFC as
 * present, the default adapter is switched on or off, and discovered-tag intents are delivered
 * through onNewIntent. NfcActivity turns a tag id into a six-digit PIN shown in
 * NfcPinDialogFragment; confirming it stores the PIN as the key and starts AuthActivity.
 * NFCLoginActivity accepts either a tag or a backup PIN, refusing three digits and accepting four.
 * The PIN rule is checked with worked ids.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belsavia.idqaccess.R;
import com.belsavia.idq.idQ;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.scan.ScanResult;
import app.ui.listeners.NfcPinDialogFragment;

public class NfcTest extends AppTestBase {

    private void setNfcEnabled(boolean enabled) {
        // The feature is always reported as present, so getDefaultAdapter returns an adapter whose
        // shadow can be toggled; only the enabled state varies.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    private static Intent tag(byte... id) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        // A null id array gives an intent without EXTRA_ID, which stands for a tag that has no id.
        return id == null ? intent : intent.putExtra(NfcAdapter.EXTRA_ID, id);
    }

    /** Hands a tag to the screen and returns the PIN dialog it shows. */
    private NfcPinDialogFragment scan(NfcActivity activity, byte... id) {
        activity.onNewIntent(tag(id));
        // Idling lets the fragment transaction commit before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when the screen showed no PIN dialog.
        return (NfcPinDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NfcDialogFragment");
    }

    @Test
    public void tagBecomesConfirmedPinAndRegisters() throws Exception {
        setNfcEnabled(true);
        IdqConnectApplication.currentPayload = new ScanResult(server.issueInvitation("Nfc Org", 300),
                ScanResult.ScanSource.CAMERA_SCAN);
        ActivityController<NfcActivity> screen = launch(NfcActivity.class, new Intent(app, NfcActivity.class));
        NfcActivity activity = screen.get();
        assertEquals(app.getString(R.string.message_nfc), activity.nfcTextView.getText().toString());
        // With NFC on, the footer that offers the settings button stays hidden.
        assertEquals(View.GONE, activity.footerLayout.getVisibility());

        // The id 12 34 56 78 gives the nibbles 1,2,3,4,5,6,7,8, which are cut to "123456".
        scan(activity, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78);
        // rotating the device re-creates the dialog with its PIN and buttons
        NfcPinDialogFragment dialog = (NfcPinDialogFragment) screen.recreate().get()
                .getSupportFragmentManager().findFragmentByTag("NfcDialogFragment");
        // The dialog is taken from the recreated activity, so the checks that follow run on the
        // restored instance.
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        TextView pin = alert.findViewById(R.id.hidden_pin);
        TextView label = alert.findViewById(R.id.visibility_label);
        assertEquals("123456", pin.getText().toString());
        // The first tap shows the PIN as visible text, and the second tap restores the password
        // input type and the "show" label.
        alert.findViewById(R.id.show_pin).performClick();
        assertEquals(app.getString(R.string.btn_hide_pin_android), label.getText().toString());
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pin.getInputType());
        alert.findViewById(R.id.show_pin).performClick();
        assertEquals(app.getString(R.string.btn_show_pin_android), label.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pin.getInputType());

        // Confirming stores the PIN's bytes as the key, selects "nfc" and hands over to
        // AuthActivity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("123456".getBytes(), IdqConnectApplication.getKey());
        assertEquals("nfc", IdqConnectApplication.selectedLoginMethod);
        assertEquals(AuthActivity.class.getName(), nextStarted());

        start(AuthActivity.class);
        // Registration runs asynchronously, so the test waits for the login flag.
        awaitUi(() -> IdqConnectApplication.loggedIn);
        assertEquals("nfc", prefs().getString("loginMethod", null));
        assertEquals("Nfc Org", idQ.instance().getProfiles().get(0).getOrganizationName());
    }

    @Test
    public void nfcOffOffersSettingsAndTagWithoutIdShowsError() {
        setNfcEnabled(false);
        NfcActivity activity = start(NfcActivity.class);
        // With NFC off, the footer is visible and its button opens the system NFC settings.
        assertEquals(View.VISIBLE, activity.footerLayout.getVisibility());
        assertEquals(app.getString(R.string.btn_nfc_settings), activity.okButton.getText().toString());
        activity.okButton.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A tag without an id shows no PIN dialog, only an error alert.
        assertNull(scan(activity, (byte[]) null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_personal_identifier_null_android),
                shadowOf(alert).getMessage().toString());
    }

    /** digitTable maps each hex nibble to one digit (A-F to 0-5); short ids are zero-padded, long ones cut to 6. */
    @Test
    public void tagIdToPinRule() {
        setNfcEnabled(true);
        NfcActivity activity = start(NfcActivity.class);
        // 0xAB gives the nibbles A and B, which map to 0 and 1; "01" is padded on the left to
        // "000001".
        assertEquals("000001", scan(activity, (byte) 0xAB).pin);
        // Four bytes of 0xFF give eight F nibbles, each mapping to 5, cut to six digits: "555555".
        assertEquals("555555", scan(activity, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF).pin);
        // 09 AB CD gives the nibbles 0,9,A,B,C,D, which map to "090123".
        assertEquals("090123", scan(activity, (byte) 0x09, (byte) 0xAB, (byte) 0xCD).pin);
    }

    @Test
    public void nfcLoginByTagOrBackupPin() {
        setNfcEnabled(true);
        NFCLoginActivity byTag = start(NFCLoginActivity.class);
        // Tag 01 02 03 becomes "010203"; the login screen stores it as the key, returns RESULT_OK
        // and finishes.
        byTag.onNewIntent(tag((byte) 0x01, (byte) 0x02, (byte) 0x03));
        assertEquals(Activity.RESULT_OK, shadowOf(byTag).getResultCode());
        assertTrue(byTag.isFinishing());
        assertArrayEquals("010203".getBytes(), IdqConnectApplication.getKey());

        IdqConnectApplication.setLoggedIn(false);
        NFCLoginActivity byPin = start(NFCLoginActivity.class);
        // The first OK tap only switches from the tag view to the backup-PIN view.
        byPin.okButton.performClick();
        assertEquals(View.VISIBLE, byPin.backupPinContainer.getVisibility());
        assertEquals(View.GONE, byPin.nfcLoginContainer.getVisibility());
        // A three-digit PIN sets an error on the field, keeps the screen open and stores no key.
        byPin.backupPinEditText.setText("123");
        byPin.okButton.performClick();
        assertEquals(app.getString(R.string.error_message_backup_pin_too_short), byPin.backupPinEditText.getError().toString());
        assertTrue(!byPin.isFinishing());
        assertNull(IdqConnectApplication.getKey());

        byPin.backupPinEditText.setText("1234");
        // The IME Done action submits the PIN just as the OK button does.
        byPin.backupPinEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Activity.RESULT_OK, shadowOf(byPin).getResultCode());
        assertArrayEquals("1234".getBytes(), IdqConnectApplication.getKey());
    }
}
