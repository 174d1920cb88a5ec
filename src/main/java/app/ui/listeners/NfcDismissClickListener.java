/*
 * Dialog button handler that only dismisses its dialog, leaving login state and navigation
 * untouched.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.NfcActivity;

/** Click listener to dismiss an NFC dialog. */
public class NfcDismissClickListener implements DialogInterface.OnClickListener
{
    public NfcDismissClickListener(NfcActivity activity) {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
