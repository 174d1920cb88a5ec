/*
 * Opens the notifications screen from the auth screen through the activity's navigator. Only after
 * navigation has been started does it request the slide-in-from-right transition.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.AuthActivity;
import com.calvonor.idqconnect.ui.NotificationsActivity;

/** Click listener for the auth notifications button. */
public class AuthNotificationsClickListener implements View.OnClickListener
{
    public final AuthActivity activity;

    public AuthNotificationsClickListener(AuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.navigator.navigateTo(activity, NotificationsActivity.class);
        activity.animateSlideInFromRight();
    }
}
