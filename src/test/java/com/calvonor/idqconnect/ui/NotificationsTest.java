/*
 * Robolectric tests for the notification list and HandleNotificationActivity against the shared
 * `server`. Each test registers a profile with PIN 1234, and the server issues notifications that
 * are identified by a retrieve token. The helpers at the bottom read a token's challenge, and the
 * recorded answer for a challenge, from the server's maps under its lock. The tests cover
 * approving from the list, loading details from a token after a PIN login and then denying, the
 * try-again dialog for each of the three server calls on a wrong PIN, and the refusal of
 * incomplete or expired requests.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends LoginTestBase {

    @Test
    public void listShowsPendingItemsAndApproveAnswersTheTappedOne() throws Exception {
        registerWithPin("Notify Org", 300, "1234");
        String challenge = challengeOf(server.issueNotification("Sign in to Mail", "From Berlin"));
        NotificationsActivity list = start(NotificationsActivity.class);
        // The list loads asynchronously; the test waits until the issued title appears.
        awaitUi(() -> titles(list).contains("Sign in to Mail"));

        // The row index comes from the titles list, and the click starts the handler screen for a
        // result.
        list.notificationsList.performItemClick(null, titles(list).indexOf("Sign in to Mail"), 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(HandleNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(challenge, open.getStringExtra("challenge"));

        HandleNotificationActivity handle = launch(HandleNotificationActivity.class, open).get();
        assertEquals("Sign in to Mail", handle.notificationTitleView.getText().toString());
        assertEquals("From Berlin", handle.messageView.getText().toString());
        handle.approveButton.performClick();
        // The answer is sent asynchronously, so the test waits for the sent flag.
        awaitUi(() -> handle.responseSent);
        // The server records an approval as "1" and a denial as "0".
        assertEquals("1", authorization(challenge));
        assertEquals(app.getString(R.string.message_dar_response_success_approve), handle.messageView.getText().toString());
        // Once answered, the approve button is hidden.
        assertEquals(View.GONE, handle.approveButton.getVisibility());
    }

    @Test
    public void retrieveTokenFetchesTheDetailsAndDenyAnswers() throws Exception {
        registerWithPin("Notify Org", 300, "1234");
        String token = server.issueNotification("Pay 20 EUR", "To Corner Shop");
        String challenge = challengeOf(token);
        // as from a push message while logged out: the PIN first, then the details
        IdqConnectApplication.setLoggedIn(false);
        ActivityController<HandleNotificationActivity> screen = launch(HandleNotificationActivity.class,
                new Intent(app, HandleNotificationActivity.class).putExtra("retrieveToken", token));
        logIn(screen, "1234");
        HandleNotificationActivity handle = screen.get();
        // The details are fetched only after the PIN login, which is also what sets the login
        // flag.
        awaitUi(() -> handle.detailsLoaded);
        assertTrue(IdqConnectApplication.loggedIn);
        assertEquals("Pay 20 EUR", handle.notificationTitleView.getText().toString());
        assertEquals("To Corner Shop", handle.messageView.getText().toString());

        handle.denyButton.performClick();
        awaitUi(() -> handle.responseSent);
        assertEquals("0", authorization(challenge));
        assertEquals(app.getString(R.string.message_dar_response_success_deny), handle.messageView.getText().toString());
    }

    @Test
    public void aWrongPinFailsEachCallWithItsTryAgainDialog() throws Exception {
        registerWithPin("Notify Org", 300, "1234");
        IdqConnectApplication.setLoggedIn(false);

        ActivityController<NotificationsActivity> list = launch(NotificationsActivity.class, new Intent(app, NotificationsActivity.class));
        // The wrong PIN fails the list retrieval, so its dialog carries the list-retrieval title.
        logIn(list, "9999");
        assertTryAgain(list.get(), R.string.error_title_retrieve_dar_list);

        String token = server.issueNotification("Wrong PIN", "details");
        ActivityController<HandleNotificationActivity> details = launch(HandleNotificationActivity.class,
                new Intent(app, HandleNotificationActivity.class).putExtra("retrieveToken", token));
        // Opening from a token makes the details fetch the call that fails.
        logIn(details, "9999");
        assertTryAgain(details.get(), R.string.error_title_retrieve_dar);

        String challenge = challengeOf(server.issueNotification("Wrong PIN", "response"));
        // With the title, message and challenge already in the extras nothing is fetched, so the
        // PIN is requested only when approve is tapped.
        ActivityController<HandleNotificationActivity> response = launch(HandleNotificationActivity.class,
                new Intent(app, HandleNotificationActivity.class).putExtra("title", "Wrong PIN")
                        .putExtra("message", "response").putExtra("challenge", challenge));
        response.get().approveButton.performClick();
        logIn(response, "9999");
        assertTryAgain(response.get(), R.string.error_title_dar_response);
        // A failed response leaves no answer recorded for the challenge.
        assertNull(authorization(challenge));
    }

    @Test
    public void incompleteOrAnsweredRequestsAreRefused() throws Exception {
        registerWithPin("Notify Org", 300, "1234");
        // without a challenge the screen closes with RESULT_CANCELED
        HandleNotificationActivity incomplete = launch(HandleNotificationActivity.class,
                new Intent(app, HandleNotificationActivity.class).putExtra("title", "T").putExtra("message", "M")).get();
        // Without a challenge the screen finishes immediately.
        assertTrue(incomplete.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(incomplete).getResultCode());

        // a token the server no longer holds (answered or expired): the reason in the template, OK only
        HandleNotificationActivity answered = launch(HandleNotificationActivity.class,
                new Intent(app, HandleNotificationActivity.class).putExtra("retrieveToken", "answered-meanwhile")).get();
        awaitUi(() -> answered.dialog != null);
        assertEquals(app.getString(R.string.error_message_retrieve_dar, app.getString(R.string.error_reason_notification_expired)),
                shadowOf(answered.dialog).getMessage().toString());
        assertEquals(app.getString(R.string.btn_ok), answered.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // After the refusal only the refresh button remains; the approve button is hidden.
        assertEquals(View.VISIBLE, answered.refreshButton.getVisibility());
        assertEquals(View.GONE, answered.approveButton.getVisibility());
    }

    private static List<String> titles(NotificationsActivity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.notificationsList.getCount(); i++) {
            // Every row is cast to NotificationItem, so a row of any other type would throw.
            titles.add(((NotificationsActivity.NotificationItem) list.notificationsList.getItemAtPosition(i)).title);
        }
        return titles;
    }

    private static String challengeOf(String retrieveToken) {
        synchronized (server) {
            // This throws a NullPointerException for a token that the server never issued.
            return server.notifications.get(retrieveToken).challenge;
        }
    }

    private static String authorization(String challenge) {
        synchronized (server) {
            // The result is null while the challenge is still unanswered.
            return server.authorizations.get(challenge);
        }
    }
}
