/*
 * Click handler for the NFC login button that passes its activity to NFCLoginActivity's static
 * submitBackupPin; it does nothing else on click.
 */
package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.NFCLoginActivity;

/** Click listener for the NFC login button. */
public class NfcLoginClickListener implements View.OnClickListener
{
    public final NFCLoginActivity activity;

    public NfcLoginClickListener(NFCLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        NFCLoginActivity.submitBackupPin(activity);
    }
}
