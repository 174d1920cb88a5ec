/*
 * Base screen for reading NFC tags. Once the engine reports ready, it registers foreground
 * dispatch for tag intents. If NFC is missing or switched off, it turns the button into a link to
 * the settings instead. Scanned tags arrive through onNewIntent, where the tag UID bytes become a
 * six-digit code that is handed to showPinPad, which opens a confirmation PIN dialog. Subclasses
 * such as NFCLoginActivity override showNfcPrompt and showPinPad, reusing the layout, titleView,
 * okButton and footerLayout set up in onCreate.
 */
package com.calvonor.idqconnect.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.dialogs.AlertDialogFragment;

import app.ui.listeners.NfcConfirmClickListener;
import app.ui.listeners.NfcDismissClickListener;
import app.ui.listeners.NfcPinDialogFragment;
import app.ui.listeners.NfcSettingsClickListener;
import app.ui.listeners.ScreenLayoutHelper;

import com.belsavia.idqaccess.R;

public class NfcActivity extends BaseActivity {

    public TextView titleView;

    public LinearLayout footerLayout;
    public TextView nfcTextView;
    public Button okButton;

    /**
     * Maps each 4-bit nibble to one decimal character. Values 0 to 9 map to themselves and 10 to
     * 15 map to "0" to "5", so the derived code contains only digits.
     */
    public static final String[] digitTable = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "1", "2", "3", "4", "5"};

    /**
     * A single technology list, passed to enableForegroundDispatch together with the intent
     * filters built in onEngineReady.
     */
    public static final String[][] techLists = new String[][]{ new String[]{ NfcA.class.getName(),NfcB.class.getName(),NfcF.class.getName(),NfcV.class.getName(),IsoDep.class.getName(),MifareClassic.class.getName(),MifareUltralight.class.getName(), Ndef.class.getName()}};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout and UI components
        setContentView(R.layout.activity_nfc);
        ImageView nfcImage = findViewById(R.id.nfc_image);
        nfcTextView = findViewById(R.id.textview_nfc);
        okButton = findViewById(R.id.button_ok);
        titleView = findViewById(R.id.title);
        footerLayout = findViewById(R.id.footer_layout);

        titleView.setText(wrapMessage(R.string.title_nfc));

        ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
        float screenDiagonal = layoutHelper.screenDiagonal;
        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        layoutHelper.applyLayoutSpacing(headerLayout, footerLayout);
        if (screenDiagonal > 6) {
            titleView.setTextSize(32);
            okButton.setTextSize(32);
        }
    }

    @Override
    public void onEngineReady() {

        // The pending intent targets this same class with SINGLE_TOP, so a scanned tag is
        // delivered to the running instance through onNewIntent rather than starting a new one.
        Intent nfcIntent = new Intent(this, getClass());
        nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfcIntent, 0);
        final IntentFilter[] filters = new IntentFilter[1];
        // One filter covers the tag, NDEF and tech discovery actions, but onNewIntent acts only on
        // ACTION_TAG_DISCOVERED; intents with the other two actions are ignored there.
        IntentFilter tech = new IntentFilter (NfcAdapter.ACTION_TAG_DISCOVERED);
        tech.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tech.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0] = tech;

        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on devices without NFC, so both a missing adapter and a
        // disabled one fall into the settings branch.
        if (nfc != null && nfc.isEnabled()) {
            showNfcPrompt();

            nfc.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        } else {
            // NFC is disabled, update the layout
            nfcTextView.setText(R.string.message_nfc_disabled);
            footerLayout.setVisibility(View.VISIBLE);
            okButton.setText(R.string.btn_nfc_settings);
            okButton.setOnClickListener(new NfcSettingsClickListener(this));
        }
    }

    /**
     * Subclasses override this hook; NFCLoginActivity replaces it with its own switching between
     * the prompt and the PIN form.
     */
    public void showNfcPrompt() {
        // Update the layout for scanning
        nfcTextView.setText(R.string.message_nfc);
        footerLayout.setVisibility(View.GONE);
    }

    public void showPinPad(String pin) {
        // Remove existing dialog if it exists
        DialogFragment oldFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("NfcDialogFragment");
        if (oldFragment != null) {
            oldFragment.dismiss();
        }

        // Create new pinpad
        NfcConfirmClickListener confirmListener = new NfcConfirmClickListener(this, pin);
        NfcDismissClickListener dismissListener = new NfcDismissClickListener(this);

        NfcPinDialogFragment fragment = new NfcPinDialogFragment(pin, confirmListener, dismissListener, activity);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, "NfcDialogFragment");
        transaction.commit();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            byte[] uid;
            if ((uid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)) != null) {
                String uidString = "";
                // Each byte yields two characters, high nibble first. For a UID of 04 A2 1B 7C
                // this gives "04", "02", "11" and "72", so uidString is "04021172".
                for (int i = 0; i < uid.length; i++) {
                    int v = uid[i] & 0xff;
                    uidString += digitTable[(v >> 4) & 0xf] + digitTable[v & 0xf];
                }
                // Pad with leading zeros to create a 6-char string
                while (uidString.length() < 6) {
                    uidString = "0" + uidString;
                }
                // Only the first six characters are kept, so "04021172" yields the code "040211".
                String pin = uidString.substring(0, 6);

                showPinPad(pin);
            }
            else {
                // Found an NFC chip, but it doesn't include a UID - show an error
                Fragment alert = new AlertDialogFragment();
                Bundle args = new Bundle();
                args.putInt("DialogFlag", 115);
                alert.setArguments(args);
                // cancelListener is a static field shared by all AlertDialogFragment instances, so
                // it is reset here before this alert is added.
                AlertDialogFragment.cancelListener = null;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(alert, "pinPadErrorDialogFragment");
                transaction.commit();
            }
        }
    }
}
