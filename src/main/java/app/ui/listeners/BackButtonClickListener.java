/*
 * Routes a click on any view it is attached to into the held HandleNotificationActivity's
 * onBackPressed, so the click runs the same handler as a back press.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

// Adding Listener to the back button... merely calling onBackPressed();
public class BackButtonClickListener implements View.OnClickListener {
    public final HandleNotificationActivity activity;

    public BackButtonClickListener(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
