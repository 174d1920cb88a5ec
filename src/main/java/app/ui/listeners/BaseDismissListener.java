/*
 * Closes the dialog on any button press; the BaseActivity passed to the constructor is not stored,
 * and the button index is ignored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.calvonor.idqconnect.ui.BaseActivity;

public class BaseDismissListener implements DialogInterface.OnClickListener {
    public BaseDismissListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
