/*
 * Captures an error object and a message at construction. When any dialog button is pressed, it
 * passes both unchanged to the BaseActivity's sendErrorReport, ignoring the button index.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.BaseActivity;
import com.belsavia.idq.IIDQError;

/**
 * Sends the error report when the dialog button is clicked.
 */
public class ErrorRetryListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final IIDQError error;
    public final String message;

    /**
     * The fields are final, so each instance reports exactly one error and message pair, whichever
     * dialog it is attached to.
     */
    public ErrorRetryListener(BaseActivity activity, IIDQError error, String message) {
        this.activity = activity;
        this.error = error;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendErrorReport(error, message);
    }
}
