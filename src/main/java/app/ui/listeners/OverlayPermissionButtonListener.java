package app.ui.listeners;

import android.provider.Settings;
import android.view.View;

import com.calvonor.idqconnect.ui.AuthActivity;
import com.belsavia.idqaccess.R;

import com.calvonor.idqconnect.util.MessageUtil;

/**
 * Checks run in order: no network first, then the overlay permission. Screen capture is requested
 * only once drawing over other apps is allowed; otherwise the user is sent through a primer
 * dialog.
 */
public class OverlayPermissionButtonListener implements View.OnClickListener {
    public final AuthActivity activity;

    public OverlayPermissionButtonListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isOffline()) {
            activity.showNoNetworkError();
        } else {
            // Settings.canDrawOverlays is an API 23 call, so this path assumes at least that
            // level.
            if (Settings.canDrawOverlays(activity)) {
                activity.requestScreenCapture();
            } else {
                // Since there is no runtime permission, we need to show a dialog to
                // ask the user to manually enable the permission on their device.
                activity.showConfirmDialog(
                        R.string.title_permission_primer_display_over_other_apps,
                        MessageUtil.getMessage(activity.activity, R.string.message_permission_primer_display_over_other_apps),
                        new OverlaySettingsDialogListener(activity),
                        false
                );
            }
        }
    }
}
