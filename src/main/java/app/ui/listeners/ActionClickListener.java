/*
 * Forwards a click on whatever view it is attached to into the held HandleNotificationActivity's
 * onLoginSucceeded, ignoring the view itself.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

public class ActionClickListener implements View.OnClickListener {
    public final HandleNotificationActivity activity;

    public ActionClickListener(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onLoginSucceeded();
    }
}
