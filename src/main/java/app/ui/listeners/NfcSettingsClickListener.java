/*
 * Opens the system NFC settings screen from the NFC activity when clicked, using the
 * ACTION_NFC_SETTINGS intent; no result comes back.
 */
package app.ui.listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.calvonor.idqconnect.ui.NfcActivity;

/** Click listener that launches NFC settings. */
public class NfcSettingsClickListener implements View.OnClickListener
{
    public final NfcActivity activity;

    public NfcSettingsClickListener(NfcActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        activity.startActivity(intent);
    }
}
