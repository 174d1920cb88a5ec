/*
 * Forwards a text field's editor actions to NFCLoginActivity.submitBackupPin, always passing the
 * activity given at construction.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calvonor.idqconnect.ui.NFCLoginActivity;

/** Submits the backup PIN on a hardware Enter key or the IME Done action. */
public class NfcBackupPinEditorActionListener implements TextView.OnEditorActionListener {
    public final NFCLoginActivity activity;

    public NfcBackupPinEditorActionListener(NFCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null when the action comes from the soft keyboard, so it is checked before
        // its key code is read.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            NFCLoginActivity.submitBackupPin(activity);
            return true;
        }
        // Returning false leaves every other action to the field's default handling.
        return false;
    }
}
