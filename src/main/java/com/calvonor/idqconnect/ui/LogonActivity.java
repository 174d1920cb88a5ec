/*
 * Collects a PIN on the inherited pin pad and returns it as the session local factor.
 * onEngineReady wires the ten digit buttons through PinPadUtil, the login button, and the delete
 * button, where a tap removes one digit and a long press clears all. It also reuses the confirm
 * field as the only input and fades out the create-PIN separator. Hardware key presses are routed
 * to the same buttons in onKeyUp, so typed and tapped input follow one path. onCreate forwards an
 * already logged-in user elsewhere, and onStop wipes the entered PIN.
 */
package com.calvonor.idqconnect.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idqaccess.R;

import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.util.MessageUtil;
import app.support.widget.input.PinPadUtil;

public class LogonActivity extends PinPadActivity {

    public String retrieveToken;
    public View createPinSeparator;

    @Override
    public void onEngineReady() {
        super.onEngineReady();

        PinPadUtil.bindDigit(this, "0", pinButton0);
        PinPadUtil.bindDigit(this, "1", pinButton1);
        PinPadUtil.bindDigit(this, "2", pinButton2);
        PinPadUtil.bindDigit(this, "3", pinButton3);
        PinPadUtil.bindDigit(this, "4", pinButton4);
        PinPadUtil.bindDigit(this, "5", pinButton5);
        PinPadUtil.bindDigit(this, "6", pinButton6);
        PinPadUtil.bindDigit(this, "7", pinButton7);
        PinPadUtil.bindDigit(this, "8", pinButton8);
        PinPadUtil.bindDigit(this, "9", pinButton9);

        okButton.setOnClickListener(new SubmitClickListener());
        pinDeleteButton2.setOnClickListener(new BackspaceClickListener());
        pinDeleteButton2.setOnLongClickListener(new ClearPinLongClickListener());

        // The create-PIN field is hidden and the confirm field serves as the single PIN entry.
        createPinText.setVisibility(View.INVISIBLE);
        confirmPinText.requestFocus();
        confirmPinText.setHint(R.string.hint_enter_pin);
        confirmPinSeparator.setBackgroundColor(activity.getColor(R.color.calvonor_blue));

        pinDeleteButton2.setVisibility(View.VISIBLE);

        okButton.setText(R.string.btn_login);

        titleView.setText(wrapMessage(R.string.title_local_authentication));
        // Fades the create-PIN separator out over 700 ms; fillAfter keeps it transparent once the
        // fade ends.
        AlphaAnimation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
        animationFadeOut.setInterpolator(new AccelerateInterpolator());
        animationFadeOut.setDuration(700);
        animationFadeOut.setFillAfter(true);
        createPinSeparator.setAnimation(animationFadeOut);
    }


    @Override
    public void onLoginSucceeded() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Click listener for the login button. Checks the PIN length and stores the entered PIN
     * as the local factor.
     */
    public class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // PINs shorter than four digits are rejected; dismissing the dialog clears both the
            // shown text and enteredPin so the two stay in step.
            if (enteredPin.length() < 4) {
                showDialogWithResTitle(
                        R.string.error_title_local_authentication,
                        R.string.error_message_pin_too_short,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                confirmPinText.setText("");
                                enteredPin = "";
                            }
                        }
                );
            } else {
                // The PIN's bytes become the session local factor and the caller gets RESULT_OK;
                // no check of the PIN's value happens here.
                IdqConnectApplication.storeLocalFactor(TAG, enteredPin.getBytes());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * Click listener for the backspace button. Deletes the last entered digit.
     */
    public class BackspaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Removes the last character from enteredPin and, if the field is not empty, from the
            // shown text; an empty or blank PIN leaves both unchanged.
            if(!"".equals(enteredPin.trim())){
                CharSequence value = confirmPinText.getText();
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                if (value.length() != 0) {
                    confirmPinText.setText(value.subSequence(0, value.length() - 1));
                }
            }
        }
    }

    /**
     * Long click listener for the backspace button. Deletes all entered digits.
     */
    public class ClearPinLongClickListener implements View.OnLongClickListener {
        /**
         * Returning true consumes the long press, so the normal click that deletes one digit does
         * not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            confirmPinText.setText("");
            enteredPin = "";
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up here because onEngineReady animates it.
        createPinSeparator = findViewById(R.id.create_pin_separator);

        titleView.setGravity(Gravity.CENTER_HORIZONTAL);

        // The navigator is set for this activity before the hand-off below uses it.
        navigator = ActivityNavigator.from(this);

        retrieveToken = getIntent().getStringExtra("retrieveToken");

        // If already logged in, hands off to HandleNotificationActivity when a retrieveToken came
        // in, or to AuthActivity otherwise, and finishes this screen.
        if (IdqConnectApplication.loggedIn) {
            if (MessageUtil.isNotEmpty(retrieveToken)) {
                Intent intent = navigator.createIntent(HandleNotificationActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("retrieveToken", retrieveToken);
                startActivity(intent);
            } else {
                startActivity(navigator.createIntent(AuthActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Hardware keys press the on-screen buttons, so they go through the same listeners: digit
        // keycodes press the matching digit, ENTER submits and DEL deletes.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                pinButton0.performClick();
                break;
            case KeyEvent.KEYCODE_1:
                pinButton1.performClick();
                break;
            case KeyEvent.KEYCODE_2:
                pinButton2.performClick();
                break;
            case KeyEvent.KEYCODE_3:
                pinButton3.performClick();
                break;
            case KeyEvent.KEYCODE_4:
                pinButton4.performClick();
                break;
            case KeyEvent.KEYCODE_5:
                pinButton5.performClick();
                break;
            case KeyEvent.KEYCODE_6:
                pinButton6.performClick();
                break;
            case KeyEvent.KEYCODE_7:
                pinButton7.performClick();
                break;
            case KeyEvent.KEYCODE_8:
                pinButton8.performClick();
                break;
            case KeyEvent.KEYCODE_9:
                pinButton9.performClick();
                break;
            case KeyEvent.KEYCODE_ENTER:
                okButton.performClick();
                break;
            case KeyEvent.KEYCODE_DEL:
                pinDeleteButton2.performClick();
                break;
            default:
                // Other keys are mapped through the key character map with the current meta state,
                // so any key that types a digit on this layout still counts. A key with no
                // character maps to 0, becomes '\0', and matches no case.
                KeyCharacterMap keyCharacterMap = event.getKeyCharacterMap();
                switch (Character.toChars(keyCharacterMap.get(keyCode, event.getMetaState()))[0]) {
                    case '0':
                        pinButton0.performClick();
                        break;
                    case '1':
                        pinButton1.performClick();
                        break;
                    case '2':
                        pinButton2.performClick();
                        break;
                    case '3':
                        pinButton3.performClick();
                        break;
                    case '4':
                        pinButton4.performClick();
                        break;
                    case '5':
                        pinButton5.performClick();
                        break;
                    case '6':
                        pinButton6.performClick();
                        break;
                    case '7':
                        pinButton7.performClick();
                        break;
                    case '8':
                        pinButton8.performClick();
                        break;
                    case '9':
                        pinButton9.performClick();
                        break;
                }
                break;
        }

        // The superclass still receives every key-up, whether or not it was handled above.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStop() {
        // Clears the PIN each time the screen stops, so it is not still there when the user comes
        // back.
        super.onStop();
        confirmPinText.setText("");
        enteredPin = "";
    }
}
