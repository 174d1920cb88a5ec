/*
 * Gives a pin pad button a click listener built from the logon activity and that button's digit.
 */
package app.support.widget.input;

import android.view.View;

import com.calvonor.idqconnect.ui.LogonActivity;

import app.ui.listeners.PinPadDigitClickListener;

/** Wires the pin pad's digit buttons. */
public class PinPadUtil {

    public static void bindDigit(LogonActivity activity, String digit, View button) {
        button.setOnClickListener(new PinPadDigitClickListener(activity, digit));
    }
}
