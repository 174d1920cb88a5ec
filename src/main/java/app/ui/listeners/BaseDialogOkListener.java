package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.BaseActivity;

/**
 * Ignores which button was pressed and leaves closing the dialog to the dialog itself.
 */
public class BaseDialogOkListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BaseDialogOkListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * When the OK button is clicked,
     * run the startLoginActivity() method
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startLoginActivity();
    }
}
