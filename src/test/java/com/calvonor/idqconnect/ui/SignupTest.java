/*
 * Checks signup by e-mail against the test server. submit opens SignupActivity, types the address
 * and presses continue. The tests then check the views, the error text and dialogs, and the
 * server's signup list, which they read under the server's lock.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.belsavia.idqaccess.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignupTest extends AppTestBase {

    /** Starts signup (no Play Services here, so no push token is awaited) and submits the address. */
    private SignupActivity submit(String email) {
        SignupActivity signup = start(SignupActivity.class);
        signup.emailField.setText(email);
        signup.continueButton.performClick();
        return signup;
    }

    @Test
    public void validAddressShowsCheckEmailView() throws Exception {
        SignupActivity signup = submit("alice@example.com");
        // Waits for the check-email view, which replaces the default layout and shows the
        // submitted address.
        awaitUi(() -> signup.emailLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, signup.defaultLayout.getVisibility());
        assertEquals("alice@example.com", signup.successView.getText().toString());
        synchronized (server) {
            assertTrue(server.signups.contains("alice@example.com"));
        }
    }

    @Test
    public void invalidAddressOrRefusedSignupShowsItsError() throws Exception {
        // Counts the signups before any submission, so the end of the test can show that neither
        // address was added.
        int sent;
        synchronized (server) {
            sent = server.signups.size();
        }
        SignupActivity invalid = submit("alice@");
        // An address without a domain is refused on the field itself, and no dialog is opened.
        assertEquals(app.getString(R.string.error_message_invalid_email), invalid.emailField.getError().toString());
        assertNull(invalid.dialogFragment);

        server.rejectSignup("bob@example.com");
        SignupActivity refused = submit("bob@example.com");
        String title = app.getString(R.string.error_title_signup); // not the progress dialog shown first
        awaitUi(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_signup, "The address bob@example.com was refused."),
                shadowOf(dialog).getMessage().toString());
        // After a refusal the check-email view stays hidden.
        assertEquals(View.GONE, refused.emailLayout.getVisibility());
        synchronized (server) {
            assertEquals(sent, server.signups.size());
        }
    }
}
