/*
 * Looks for an authentication challenge on the clipboard and offers it to the auth activity
 * through its clipboard dialog. The text is used only when IDQPayload classifies it as a
 * challenge. The text may carry extra fields separated by ###.
 */
package app.ui.listeners;

import android.content.ClipboardManager;
import android.content.Context;

import com.calvonor.idqconnect.ui.AuthActivity;
import com.belsavia.idq.IDQPayload;

import app.scan.ScanResult;

public final class ClipboardChallengeTask implements Runnable {
    public final AuthActivity activity;

    public ClipboardChallengeTask(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Set first, even when no challenge is found.
        activity.paused = true;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String clipboardChallenge = null;
        if (clipboard.hasPrimaryClip()) {
            // Only the first clip item's text is read; a clip with no text leaves the challenge
            // null and ends the task.
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (text != null) {
                clipboardChallenge = text.toString();
            }
        }
        if (clipboardChallenge != null && new IDQPayload(clipboardChallenge).getPayloadType() == IDQPayload.IDQPayloadType.CHALLENGE) {
            String[] parts = clipboardChallenge.split("###");
            ScanResult clipboardResult = new ScanResult(parts[0], ScanResult.ScanSource.CLIPBOARD);
            // A bare challenge has one part. Four parts add two fields shown by the dialog, and
            // the fourth also becomes the result title: for "abc###w###x###y", the challenge is
            // abc and the dialog gets x and y. Two or three parts show nothing.
            if (parts.length == 1) {
                activity.showClipboardDialog(clipboardResult, null, null);
            } else if (parts.length == 4) {
                clipboardResult.title = parts[3];
                activity.showClipboardDialog(clipboardResult, parts[2], parts[3]);
            }
        }
    }
}
