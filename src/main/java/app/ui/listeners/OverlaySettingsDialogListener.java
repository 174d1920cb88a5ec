package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calvonor.idqconnect.ui.AuthActivity;

/**
 * Allows menu navigation to the "Display over other apps" permission setting page.
 */
public class OverlaySettingsDialogListener implements DialogInterface.OnClickListener {
    public final AuthActivity activity;

    public OverlaySettingsDialogListener(AuthActivity activity) {
        this.activity = activity;
    }

    /**
     * Launches a settings page where the "Display over other apps" feature can be enabled.
     *
     * @param dialog A {@link DialogInterface} that presents an options dialog menu to the user.
     * @param id     The selected option.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // The "package:" URI opens the overlay page for this app only, not the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));

        // The result returns to AuthActivity's onActivityResult with request code 2084, the same
        // code OverlayPermissionSettingsListener uses.
        activity.startActivityForResult(intent, 2084);
    }
}
