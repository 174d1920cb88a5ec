/*
 * Handles an approve click. If the held HandleNotificationActivity reports it is offline, only the
 * no-network error is shown and no response is stored.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;
import com.belsavia.idq.IDQAuthorizationResponse;

public class ApproveClickListener implements View.OnClickListener {
    public final HandleNotificationActivity activity;

    public ApproveClickListener(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isOffline()) {
            activity.showNoNetworkError();
        } else {
            // Otherwise APPROVE is written into the activity's response field first, so the field
            // already holds it when sendResponse is called.
            activity.response = IDQAuthorizationResponse.APPROVE;
            activity.sendResponse();
        }
    }
}
