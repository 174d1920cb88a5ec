package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.SettingsActivity;

public class SettingsRefreshListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public SettingsRefreshListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is closed before startDeregistration starts, and the button index is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startDeregistration();
    }
}
