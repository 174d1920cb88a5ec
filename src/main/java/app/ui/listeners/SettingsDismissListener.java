/*
 * Dismisses the dialog on any button press. The SettingsActivity argument is accepted but not
 * stored, and the button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.SettingsActivity;

public class SettingsDismissListener implements DialogInterface.OnClickListener {
    public SettingsDismissListener(SettingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
