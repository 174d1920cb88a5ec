/*
 * A click on the attached view invokes onBackPressed on the held HandleNotificationActivity,
 * exactly as BackButtonClickListener does; the clicked view is ignored.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

public class BackPressClickListener implements View.OnClickListener {
    public final HandleNotificationActivity activity;

    public BackPressClickListener(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
