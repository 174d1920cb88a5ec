/*
 * When a dialog button is pressed, opens the stored URL with an ACTION_VIEW intent that only the
 * com.android.vending package may handle.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calvonor.idqconnect.ui.BaseActivity;

// Opens the given link in the Play Store app
public class PlayStoreLinkListener implements DialogInterface.OnClickListener
{
    public final BaseActivity activity;
    public final String url;

    public PlayStoreLinkListener(BaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Launching the url
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // With the package set, only that app can resolve the intent. If it is not installed,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }
}
