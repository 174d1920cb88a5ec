/*
 * On any dialog button press, opens the system overlay-permission page for this app's own package.
 * The target is a "package:" URI built from the SettingsActivity's package name.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calvonor.idqconnect.ui.SettingsActivity;

public class OverlayPermissionSettingsListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public OverlayPermissionSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));

        // Started for a result under request code 2084. Any code that handles the result has to
        // match this same value.
        activity.startActivityForResult(intent, 2084);
    }
}
