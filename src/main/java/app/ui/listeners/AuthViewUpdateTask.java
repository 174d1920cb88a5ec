/*
 * After an authentication attempt, resets the progress button and brings back the auth button. On
 * success it completes the flow. On failure it clears the session, also shows the notifications
 * button and prompts for push setup.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.ui.AuthActivity;

public class AuthViewUpdateTask implements Runnable {
    public final AuthActivity activity;
    public final boolean success;

    public AuthViewUpdateTask(AuthActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void run() {
        // The progress button is hidden, made fully opaque and has its animation reverted, so the
        // next attempt starts from its initial look.
        this.activity.progressButton.setVisibility(View.GONE);
        this.activity.progressButton.setAlpha(1.0f);
        this.activity.progressButton.revertAnimation();
        if (success) {
            activity.btnAuth.setEnabled(true);
            activity.btnAuth.setVisibility(View.VISIBLE);
            activity.completeFlow();
        } else {
            IdqConnectApplication.clearSession();
            activity.btnAuth.setEnabled(true);
            activity.btnAuth.setVisibility(View.VISIBLE);
            activity.btnNotifications.setVisibility(View.VISIBLE);
            activity.promptPushSetup();
        }
    }
}
