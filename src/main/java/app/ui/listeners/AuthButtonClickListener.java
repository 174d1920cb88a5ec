/*
 * When the auth button is clicked, shows the activity's no-network error if it reports being
 * offline; otherwise starts the QR scanner.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.AuthActivity;

/** Click listener for the auth button. */
public class AuthButtonClickListener implements View.OnClickListener
{
    public final AuthActivity activity;

    public AuthButtonClickListener(AuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (activity.isOffline())
        {
            activity.showNoNetworkError();
        }
        else
        {
            activity.startQrScanner();
        }
    }
}
