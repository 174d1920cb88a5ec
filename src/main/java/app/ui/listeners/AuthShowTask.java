package app.ui.listeners;

import com.calvonor.idqconnect.ui.AuthActivity;

/** Task that runs the auth animation step with {@code true}. */
public class AuthShowTask implements Runnable
{
    public final AuthActivity activity;

    /**
     * Runs the success animation with true.
     */
    public AuthShowTask(AuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        AuthActivity.showSuccessAnimation(activity, true);
    }
}
