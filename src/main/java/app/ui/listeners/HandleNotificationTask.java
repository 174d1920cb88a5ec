package app.ui.listeners;

import com.calvonor.idqconnect.ui.HandleNotificationActivity;

/** Task that is run to respond to a push notification. */
public class HandleNotificationTask implements Runnable
{
    /**
     * Posted to run the activity's response step.
     */
    public final HandleNotificationActivity activity;

    public HandleNotificationTask(HandleNotificationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.sendResponse();
    }
}
