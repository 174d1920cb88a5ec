/*
 * Runnable that reloads the notifications list by calling the activity's loadNotifications on
 * whatever thread runs it.
 */
package app.ui.listeners;

import com.calvonor.idqconnect.ui.NotificationsActivity;

/** Task to refresh the notifications list. */
public class NotificationsRefreshTask implements Runnable
{
    public final NotificationsActivity activity;

    public NotificationsRefreshTask(NotificationsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadNotifications();
    }
}
