/*
 * When the PIN field on the PIN creation screen loses focus, sets the right button label to Next,
 * marks the field as touched and validates it; gaining focus does nothing.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.PinCreationActivity;
import com.belsavia.idqaccess.R;

/** Focus listener for the pin edit text on the PIN creation screen. */
public class PinCreationFocusListener implements View.OnFocusChangeListener
{
    public final PinCreationActivity activity;

    public PinCreationFocusListener(PinCreationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean focused)
    {
        if (!focused)
        {
            activity.rightButton.setText(R.string.btn_next);
            activity.createPinTouched = true;
            activity.validateField(activity.createPinEdit);
        }
    }
}
