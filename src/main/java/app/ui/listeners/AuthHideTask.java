package app.ui.listeners;

import com.calvonor.idqconnect.ui.AuthActivity;

/** Task that runs the auth animation step with {@code false}. */
public class AuthHideTask implements Runnable
{
    public final AuthActivity activity;

    /**
     * Runs the success animation with false.
     */
    public AuthHideTask(AuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        AuthActivity.showSuccessAnimation(activity, false);
    }
}
