/*
 * Opens settings from the auth screen through the navigator, started for a result with the
 * activity's NO_REQUEST_CODE. It then requests the slide-in-from-right transition.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.AuthActivity;
import com.calvonor.idqconnect.ui.SettingsActivity;

/** Click listener for the auth settings button. */
public class AuthSettingsClickListener implements View.OnClickListener
{
    public final AuthActivity activity;

    public AuthSettingsClickListener(AuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.navigator.openForResult(activity, SettingsActivity.class, AuthActivity.NO_REQUEST_CODE);
        activity.animateSlideInFromRight();
    }
}
