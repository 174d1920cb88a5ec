package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.AuthActivity;
import com.calvonor.idqconnect.ui.SettingsActivity;

public class SettingsDialogNavigationListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final boolean navigateToAuth;

    public SettingsDialogNavigationListener(SettingsActivity activity, boolean navigateToAuth) {
        this.activity = activity;
        this.navigateToAuth = navigateToAuth;
    }

    /**
     * The dialog closes first. Then either AuthActivity is opened through the navigator, or the OK
     * button is enabled again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (navigateToAuth) {
            activity.navigator.navigateTo(activity.activity, AuthActivity.class);
        } else {
            activity.okButton.setEnabled(true);
        }
    }
}
