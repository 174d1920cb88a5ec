/*
 * Confirms an NFC login request. It dismisses the dialog, stores the payload's bytes as the local
 * factor under BaseActivity's tag, records nfc as the selected login method and navigates to the
 * auth screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.ui.AuthActivity;
import com.calvonor.idqconnect.ui.BaseActivity;
import com.calvonor.idqconnect.ui.NfcActivity;

/** Click listener for confirmation of NFC login request. */
public class NfcConfirmClickListener implements DialogInterface.OnClickListener
{
    public final NfcActivity activity;
    public final String payload;

    public NfcConfirmClickListener(NfcActivity activity, String payload)
    {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        // String.getBytes with no argument uses the platform default charset, which is UTF-8 on
        // Android.
        IdqConnectApplication.storeLocalFactor(BaseActivity.TAG, payload.getBytes());
        IdqConnectApplication.selectedLoginMethod = "nfc";
        activity.navigator.navigateTo(activity, AuthActivity.class);
    }
}
