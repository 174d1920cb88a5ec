package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.PinCreationActivity;
import com.belsavia.idqaccess.R;

/**
 * Listens for changes to the pin confirm field focus.
 */
public class PinFocusListener implements View.OnFocusChangeListener {
    public final PinCreationActivity activity;

    public PinFocusListener(PinCreationActivity activity) {
        this.activity = activity;
    }

    /**
     * When the field loses focus, we want to set the label to the confirm text,
     * set confirmPinTouched to true and fire the validateField() method
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus leaves the field. Gaining focus does nothing.
        if (!hasFocus) {
            activity.rightButton.setText(R.string.btn_confirm_pin);
            // The flag is set before validateField runs, so validation already sees the field as
            // touched.
            activity.confirmPinTouched = true;
            activity.validateField(activity.confirmPinEdit);
        }
    }
}
