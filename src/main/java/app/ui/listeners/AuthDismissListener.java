/*
 * Calls completeFlow on the held AuthActivity whenever the dialog it is attached to is dismissed,
 * whichever button or action caused the dismissal.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.AuthActivity;

/**
 * Completes the flow once the dialog is dismissed.
 */
public class AuthDismissListener implements DialogInterface.OnDismissListener {
    public final AuthActivity activity;

    public AuthDismissListener(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.completeFlow();
    }
}
