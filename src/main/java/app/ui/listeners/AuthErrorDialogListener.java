/*
 * Dialog button handler for an authentication error reached through FlowCallback. On any button,
 * it clears the application's current payload and session, then has the activity send a report
 * with the stored error and details.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.ui.AuthActivity;
import com.belsavia.idq.IIDQError;

public final class AuthErrorDialogListener implements DialogInterface.OnClickListener {
    public final AuthActivity.FlowCallback callback;
    public final IIDQError error;
    public final String details;

    public AuthErrorDialogListener(AuthActivity.FlowCallback callback, IIDQError error, String details) {
        this.callback = callback;
        this.error = error;
        this.details = details;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // State is cleared first, so the report is sent with no current payload or session.
        IdqConnectApplication.currentPayload = null;
        IdqConnectApplication.clearSession();
        callback.activity.sendErrorReport(error, details);
    }
}
