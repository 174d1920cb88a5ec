package app.ui.listeners;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

public class NotificationRefreshTask implements Runnable {
    public final HandleNotificationActivity activity;

    public NotificationRefreshTask(HandleNotificationActivity activity) {
        this.activity = activity;
    }

    /**
     * retrieveDetails runs on whichever thread executes this task. No thread switch happens
     * here.
     */
    @Override
    public void run() {
        activity.retrieveDetails();
    }
}
