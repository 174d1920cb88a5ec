package app.ui.listeners;

import com.calvonor.idqconnect.ui.LockScreenSetupActivity;

/** Task that is run to set up lock screen authentication. */
public class LockScreenSetupTask implements Runnable
{
    public final LockScreenSetupActivity activity;

    /**
     * Run to create the local factor for lock screen setup.
     */
    public LockScreenSetupTask(LockScreenSetupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.createLocalFactor();
    }
}
