/*
 * Whenever the dialog is dismissed, by any means, re-enables the SettingsActivity's OK button. The
 * button is read at dismiss time, and nothing happens if that field is null.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Button;

import com.calvonor.idqconnect.ui.SettingsActivity;

public class SettingsDismissEnableListener implements DialogInterface.OnDismissListener {
    public final SettingsActivity activity;

    public SettingsDismissEnableListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Button okButton = activity.okButton;
        if (okButton != null) {
            okButton.setEnabled(true);
        }
    }
}
