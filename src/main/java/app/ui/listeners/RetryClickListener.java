/*
 * A click on the attached view makes the held HandleNotificationActivity call readIntentExtras;
 * the clicked view is ignored.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

public class RetryClickListener implements View.OnClickListener {
    public final HandleNotificationActivity activity;

    public RetryClickListener(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readIntentExtras();
    }
}
