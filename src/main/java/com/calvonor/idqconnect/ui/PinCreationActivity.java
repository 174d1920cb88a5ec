/*
 * Collects a new PIN twice, checks it, and on success stores it as the local factor before moving
 * to the authentication screen. Each edit runs validateField through a PinTextWatcher, which flags
 * a too-short entry only once that field's touched flag is set. The right button and the confirm
 * field's Done or Enter action both lead to submitPin. submitPin re-checks both fields and saves
 * only when both are long enough and equal. Back goes to the local factor type selector.
 */
package com.calvonor.idqconnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idqaccess.R;

import app.ui.listeners.PinCreationFocusListener;
import app.ui.listeners.PinFocusListener;
import app.ui.listeners.ScreenLayoutHelper;

public class PinCreationActivity extends BaseActivity
{
	/**
	 * Until a flag is true, validateField skips the length check for its field, so an untouched
	 * field shows no error while the other one is edited.
	 */
	public boolean createPinTouched = false;
	public boolean confirmPinTouched = false;
	public EditText createPinEdit;
	public EditText confirmPinEdit;
	/**
	 * When false, onEngineReady leaves focus where it is instead of moving it to the create field.
	 */
	public boolean autoFocusEnabled = true;

	public TextView titleView;
	public Button rightButton;

	@Override
	public void onEngineReady()
	{
		if(autoFocusEnabled)
		{
			createPinEdit.requestFocus();
		}
	}

	/**
	 * Both fields must hold at least four characters before they are compared. Each short field
	 * gets its own error, and a mismatch error goes on the confirm field only when both are long
	 * enough. For example "1234" and "123" marks the confirm field as too short and skips the
	 * comparison, while "1234" and "1235" gives the mismatch error.
	 */
	public void submitPin()
	{
		String pin1 = createPinEdit.getText().toString();
		String pin2 = confirmPinEdit.getText().toString();
		boolean isValidPIN1 = (pin1.length() >= 4);
		boolean isValidPIN2 = (pin2.length() >= 4);
		boolean isValid = false;
		if(isValidPIN1)
			isValid = isValidPIN2;

		boolean match = isValid && pin1.equals(pin2);

		if (!isValidPIN1)
		{
			createPinEdit.setError(getShortPinError());
		}
		if (!isValidPIN2)
		{
			confirmPinEdit.setError(getShortPinError());
		}
		if (isValid)
		{
			if (match)
			{
				// The PIN is stored as bytes in the platform default charset. The two task flags
				// clear the back stack, so Back from AuthActivity cannot return to this screen.
				IdqConnectApplication.storeLocalFactor(TAG, pin1.getBytes());
				IdqConnectApplication.selectedLoginMethod = "pin";
				Intent intent = navigator.createIntent(AuthActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else
			{
				confirmPinEdit.setError(getString(R.string.error_message_pin_mismatch));
			}
		}
	}

	public CharSequence getShortPinError()
	{
		return getString(R.string.error_message_pin_too_short);
	}

	public void validateField(TextView field)
	{
		// A field counts as empty only if it is one of the two PIN fields and its touched flag is
		// still false; any other view passed in is always checked.
		boolean empty =(field.equals(createPinEdit) && !createPinTouched) || (field.equals(confirmPinEdit) && !confirmPinTouched);

		if( empty == false )
		{
			String pin = field.getText().toString();
			boolean isValidPIN = (pin.length() >= 4);
			if( isValidPIN == false )
			{
				field.setError(getShortPinError());
			}
		}
	}

	/**
	 * Runs validateField after every change to its field, so a too-short error is set again on
	 * each edit that leaves fewer than four characters.
	 */
	public class PinTextWatcher implements TextWatcher {
		public final TextView field;

		public PinTextWatcher( TextView v ){
			field = v;
		}

		@Override
		public final void afterTextChanged(Editable editable) {
			validateField( field );
		}

		@Override
		public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

		@Override
		public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
	}

	@Override
	public void onBackPressed() {
		// Clearing the task means this screen is not kept behind the selector; the slide animation
		// is applied after finish.
		Intent intent = navigator.createIntent(LocalFactorTypeSelectorActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		animateSlideInFromLeft();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_pin);

		titleView = findViewById(R.id.title);
		createPinEdit = findViewById(R.id.edit_text_create_pin);
		confirmPinEdit = findViewById(R.id.edit_text_confirm_pin);
		rightButton = findViewById(R.id.button_right);
		TextView pinMessage = findViewById(R.id.pin_message);
		TextView createPinTextview = findViewById(R.id.textview_create_pin);
		TextView confirmPinTextview = findViewById(R.id.textview_confirm_pin);

		titleView.setText(wrapMessage(R.string.title_pin));

		confirmPinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Submits on a hardware Enter key or the IME Done action. The event is null for
				// IME actions, which is why it is null-checked. A hardware Enter key comes as a
				// key-down and a key-up; both are consumed, and only the key-down submits.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						PinCreationActivity.this.submitPin();
					}
					return true;
				} else
				{
					return false;
				}
			}
		});

		rightButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button moves focus from the create field to the confirm field, and
				// submits from anywhere else, including when nothing has focus.
				if (PinCreationActivity.this.getWindow().getCurrentFocus() == createPinEdit) {
					confirmPinEdit.requestFocus();
				} else {
					submitPin();
				}
			}
		});


		createPinEdit.addTextChangedListener(new PinTextWatcher(createPinEdit));
		confirmPinEdit.addTextChangedListener(new PinTextWatcher(confirmPinEdit));

		createPinEdit.setOnFocusChangeListener(new PinCreationFocusListener(this));

		confirmPinEdit.setOnFocusChangeListener(new PinFocusListener(this));

		// Header and footer spacing comes from the helper; the title and button grow to 32 only
		// when the reported screen diagonal exceeds 6.0.
		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		float diagonal = layoutHelper.screenDiagonal;
		layoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout),findViewById(R.id.footer_layout));
		// increase the font size of some items for large screens
		if (diagonal > 6.0f) {
			titleView.setTextSize(32.0f);
			rightButton.setTextSize(32.0f);
		}
	}
}
