/*
 * Dialog button handler that, whichever button is pressed, has the activity behind the Callback
 * complete its flow; no session state is cleared here.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.AuthActivity;

public final class AuthRetryClickListener implements DialogInterface.OnClickListener {
    public final AuthActivity.Callback callback;

    public AuthRetryClickListener(AuthActivity.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.activity.completeFlow();
    }
}
