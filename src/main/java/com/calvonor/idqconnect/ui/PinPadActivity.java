/*
 * Sets up a numeric pin pad screen with two PIN display fields, ten digit buttons, two delete
 * buttons and an OK button. onCreate looks up the views and sizes the pad rows and the OK button
 * from the screen's height-to-width ratio. onEngineReady clears the entered PIN and the confirm
 * display. onPause turns off NFC foreground dispatch, and onStop hides both delete buttons.
 */
package com.calvonor.idqconnect.ui;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavia.idqaccess.R;

import app.ui.listeners.ScreenLayoutHelper;

public class PinPadActivity extends BaseActivity
{
	public TextView titleView;
	public Button okButton;
	public TextView createPinText;
	public TextView confirmPinText;
	public View confirmPinSeparator;
	/**
	 * Digits entered so far; onEngineReady resets it to an empty string.
	 */
	public String enteredPin;
	public ImageButton pinButton1;
	public ImageButton pinButton2;
	public ImageButton pinButton3;
	public ImageButton pinButton4;
	public ImageButton pinButton5;
	public ImageButton pinButton6;
	public ImageButton pinButton7;
	public ImageButton pinButton8;
	public ImageButton pinButton9;
	public ImageButton pinButton0;
	public ImageButton pinDeleteButton1;
	public ImageButton pinDeleteButton2;

	@Override
	public void onEngineReady() {
		// Resetting the PIN, blanking the confirm text and setting the separator color returns the
		// confirm step to its starting look.
		enteredPin = "";
		confirmPinText.setText("");
		confirmPinSeparator.setBackgroundColor(this.activity.getColor(R.color.calvonor_separator));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pin_pad);

		titleView = findViewById(R.id.title);
		createPinText = findViewById(R.id.create_pin_edittext);
		confirmPinText = findViewById(R.id.confirm_pin_edittext);
		confirmPinSeparator = findViewById(R.id.confirm_pin_separator);
		
		titleView.setText(wrapMessage(R.string.title_pin));
		pinButton1 = findViewById(R.id.pin_button_1);
		pinButton2 = findViewById(R.id.pin_button_2);
		pinButton3 = findViewById(R.id.pin_button_3);
		pinButton4 = findViewById(R.id.pin_button_4);
		pinButton5 = findViewById(R.id.pin_button_5);
		pinButton6 = findViewById(R.id.pin_button_6);
		pinButton7 = findViewById(R.id.pin_button_7);
		pinButton8 = findViewById(R.id.pin_button_8);
		pinButton9 = findViewById(R.id.pin_button_9);
		pinButton0 = findViewById(R.id.pin_button_0);
		okButton = findViewById(R.id.pin_button_ok);

		pinDeleteButton1 = findViewById(R.id.pin_delete_button_1);
		pinDeleteButton2 = findViewById(R.id.pin_delete_button_2);

		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		// The width stays an int for the integer divisions below, while the height is a double so
		// the ratio is computed in floating point.
		int originalWidth = layoutHelper.getScreenSize().x;
		double originalHeight = layoutHelper.getScreenSize().y;

		float screenDiagonal = layoutHelper.screenDiagonal;

		layoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout),findViewById(R.id.footer_layout));
		LinearLayout pinPadLayout1 = findViewById(R.id.pinpad_layout_1);
		LinearLayout pinPadLayout2 = findViewById(R.id.pinpad_layout_2);
		LinearLayout pinPadLayout3 = findViewById(R.id.pinpad_layout_3);
		LinearLayout pinPadLayout4 = findViewById(R.id.pinpad_layout_4);
		LinearLayout pinTextLayout1 = findViewById(R.id.text_field_layout_1);
		LinearLayout pinTextLayout2 = findViewById(R.id.text_field_layout_2);

		// A ratio from 0.75 to 1.34 marks a near-square screen, which gets row fraction 0.111111
		// (one ninth) and an OK button width/9 tall. Other shapes get 0.16666 (one sixth) and
		// width/6. For 1080x1200 the ratio is about 1.11, giving a button 120 tall; for 1080x2340
		// it is about 2.17, giving 180.
		double ratio = originalHeight / originalWidth;
		if (ratio >= 0.75d && ratio <= 1.34d) {
			layoutHelper.setLinearLayoutHeight(pinPadLayout1, 0.111111);
			layoutHelper.setLinearLayoutHeight(pinPadLayout2, 0.111111);
			layoutHelper.setLinearLayoutHeight(pinPadLayout3, 0.111111);
			layoutHelper.setLinearLayoutHeight(pinPadLayout4, 0.111111);
			layoutHelper.setLinearLayoutHeight(pinTextLayout1, 0.111111);
			layoutHelper.setLinearLayoutHeight(pinTextLayout2, 0.111111);
			// Integer division truncates, so a width of 1000 gives a button height of 111.
			int buttonHeight = originalWidth / 9;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(originalWidth,buttonHeight);
			okButton.setLayoutParams(params);
		} else {
			layoutHelper.setLinearLayoutHeight(pinPadLayout1, 0.16666);
			layoutHelper.setLinearLayoutHeight(pinPadLayout2, 0.16666);
			layoutHelper.setLinearLayoutHeight(pinPadLayout3, 0.16666);
			layoutHelper.setLinearLayoutHeight(pinPadLayout4, 0.16666);
			layoutHelper.setLinearLayoutHeight(pinTextLayout1, 0.16666);
			layoutHelper.setLinearLayoutHeight(pinTextLayout2, 0.16666);
			int buttonHeight = originalWidth / 6;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(originalWidth,buttonHeight);
			okButton.setLayoutParams(params);
		}

		// increase the font size of some items for large screens
		if(screenDiagonal > 6.0f) {
			titleView.setTextSize(32.0f);
			okButton.setTextSize(32.0f);
			createPinText.setTextSize(28.0f);
			confirmPinText.setTextSize(28.0f);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop NFC foreground dispatch
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Both delete buttons are hidden whenever the activity stops, so they are not visible when
		// it comes back until something shows them again.
		pinDeleteButton1.setVisibility(View.INVISIBLE);
		pinDeleteButton2.setVisibility(View.INVISIBLE);
	}
}
