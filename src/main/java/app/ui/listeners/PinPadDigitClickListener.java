/*
 * Each click on a pad key appends that key's fixed digit to both the logon activity's entered PIN
 * and its confirmation text.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.LogonActivity;

/** Listener for clicking on the pin pad digits. */
public class PinPadDigitClickListener implements View.OnClickListener
{
    public final LogonActivity activity;
    public final String digit;

    public PinPadDigitClickListener(LogonActivity activity, String digit)
    {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public void onClick(View view)
    {
        // Caps the PIN at 10 characters: at length 9, a tap makes it 10, and from 10 on further
        // taps are ignored.
        if (activity.enteredPin.length() < 10)
        {
            activity.enteredPin = activity.enteredPin + digit;
            activity.confirmPinText.append(digit);
        }
    }
}
