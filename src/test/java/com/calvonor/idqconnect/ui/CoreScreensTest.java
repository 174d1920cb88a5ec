/*
 * Tests single screens through their fields and views rather than whole flows. It covers the local
 * factor selector, PIN creation, the PIN pad, the settings list, the bug report mail, the session
 * unlock window and its pause, login screen routing, and message wrapping. Some tests register a
 * profile first through registerWithPin, because the settings actions and the unlock timeout
 * depend on one. Started activities are read back from the shadow queues: by class name for plain
 * starts, and by request code 1234 for the login screen.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belsavia.idq.IDQError;
import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.core.ActivityNavigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.scan.ScanResult;

public class CoreScreensTest extends AppTestBase {

    @Test
    public void selectorOpensEachSetupScreenAndBackClearsTheSession() {
        // titles and screens are parallel arrays: row i of the list must show titles[i] and open
        // screens[i].
        int[] titles = {R.string.radio_pin, R.string.radio_nfc, R.string.radio_lock_screen};
        Class<?>[] screens = {PinCreationActivity.class, NfcActivity.class, LockScreenSetupActivity.class};
        ListAdapter rows = start(LocalFactorTypeSelectorActivity.class).localFactorList.getAdapter();
        assertEquals(3, rows.getCount());
        for (int i = 0; i < 3; i++) {
            TextView title = rows.getView(i, null, null).findViewById(R.id.title);
            assertEquals(app.getString(titles[i]), title.getText().toString());
            // A fresh selector is started for each row, because a click finishes the selector it
            // was made on.
            LocalFactorTypeSelectorActivity selector = start(LocalFactorTypeSelectorActivity.class);
            selector.localFactorList.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), nextStarted());
            assertTrue(selector.isFinishing());
        }

        // With a registration payload pending, pressing back returns to AuthActivity and drops the
        // payload.
        IdqConnectApplication.currentPayload = new ScanResult(server.issueInvitation("Back Org", 60),
                ScanResult.ScanSource.CAMERA_SCAN);
        start(LocalFactorTypeSelectorActivity.class).onBackPressed();
        assertEquals(AuthActivity.class.getName(), nextStarted());
        assertNull(IdqConnectApplication.currentPayload);
    }

    @Test
    public void pinCreationChecksLengthAndMatchThenStoresThePin() {
        PinCreationActivity screen = start(PinCreationActivity.class);
        // Two and three digits both fail the length check, so each field gets the too-short error.
        submit(screen, "12", "123");
        assertEquals(app.getString(R.string.error_message_pin_too_short), screen.createPinEdit.getError().toString());
        assertEquals(app.getString(R.string.error_message_pin_too_short), screen.confirmPinEdit.getError().toString());
        // Long enough but different digits put the mismatch error on the confirmation field only,
        // and nothing is started.
        submit(screen, "1234", "4321");
        assertEquals(app.getString(R.string.error_message_pin_mismatch), screen.confirmPinEdit.getError().toString());
        assertNull(nextStarted());

        // A valid matching pair becomes the key with login method pin; then AuthActivity opens and
        // this screen finishes.
        submit(screen, "2580", "2580");
        assertArrayEquals("2580".getBytes(), IdqConnectApplication.getKey());
        assertEquals("pin", IdqConnectApplication.selectedLoginMethod);
        assertEquals(AuthActivity.class.getName(), nextStarted());
        assertTrue(screen.isFinishing());
    }

    private void submit(PinCreationActivity screen, String pin, String confirmation) {
        screen.createPinEdit.setText(pin);
        screen.confirmPinEdit.setText(confirmation);
        // The done action on the confirmation field is what submits the form.
        screen.confirmPinEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void pinPadBuildsTheLoginPin() {
        LogonActivity logon = start(LogonActivity.class);
        // Six rounds of button 1 and key 2 would make twelve digits, yet only 1212121212 is kept.
        // Entry stops at ten digits, and later presses are dropped.
        for (int i = 0; i < 6; i++) {
            logon.pinButton1.performClick();
            logon.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        }
        assertEquals("1212121212", logon.enteredPin);
        assertEquals("1212121212", logon.confirmPinText.getText().toString());
        // A click on the delete button removes the last digit (leaving 121212121), and a long
        // click clears both the entry and the shown text.
        logon.pinDeleteButton2.performClick();
        assertEquals("121212121", logon.enteredPin);
        logon.pinDeleteButton2.performLongClick();
        assertEquals("", logon.enteredPin);
        assertEquals("", logon.confirmPinText.getText().toString());

        logon.pinButton9.performClick();
        // A one-digit PIN is refused with a dialog. Dismissing it empties the entry, and the
        // screen stays open.
        logon.okButton.performClick();
        AlertDialog tooShort = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_pin_too_short), shadowOf(tooShort).getMessage().toString());
        tooShort.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", logon.enteredPin);
        assertFalse(logon.isFinishing());

        // Hardware digit keys build 4073 and Enter submits it. That sets RESULT_OK, finishes the
        // screen and stores the digits as the key.
        for (int key : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_ENTER}) {
            logon.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
        assertTrue(logon.isFinishing());
        assertArrayEquals("4073".getBytes(), IdqConnectApplication.getKey());
    }

    @Test
    public void settingsListTheVersionAndTheProfileActions() throws Exception {
        String version = app.getString(R.string.title_app_version);
        String push = app.getString(R.string.btn_setup_push_notification);
        String deregister = app.getString(R.string.btn_deregister);
        SettingsActivity settings = start(SettingsActivity.class);
        // Without a profile only the version action is listed; the row at adapter index 1 is the
        // version item with its detail text.
        assertEquals(Arrays.asList(version), actions(settings));
        assertEquals("2.0.48.300", ((SettingsActivity.ActionItem) settings.settingsList.getAdapter().getItem(1)).detailText);

        registerWithPin("Settings Org", 60, "1234");
        // After registering, push setup and deregister are added; once sentTokenToServer is true,
        // the push action is left out.
        assertEquals(Arrays.asList(version, push, deregister), actions(start(SettingsActivity.class)));
        prefs().edit().putBoolean("sentTokenToServer", true).commit();
        settings = start(SettingsActivity.class);
        assertEquals(Arrays.asList(version, deregister), actions(settings));

        // Starts queued by the registration are cleared, so nextStarted sees only the one from the
        // OK button.
        shadowOf(app).clearNextStartedActivities();
        settings.okButton.performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted());
        assertTrue(settings.isFinishing());
        start(SettingsActivity.class).onBackPressed();
        assertEquals(AuthActivity.class.getName(), nextStarted());
    }

    /**
     * Keeps the labels of ActionItem rows in list order and skips items of any other type.
     */
    private List<String> actions(SettingsActivity settings) {
        List<String> labels = new ArrayList<>();
        ListAdapter items = settings.settingsList.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof SettingsActivity.ActionItem) {
                labels.add(((SettingsActivity.ActionItem) items.getItem(i)).labelText);
            }
        }
        return labels;
    }

    @Test
    public void bugReportButtonMailsTheError() throws Exception {
        // A compose activity that accepts mailto SENDTO intents is registered with the package
        // manager, so the mail intent has somewhere to resolve.
        ComponentName mailer = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailer, mailto);

        SettingsActivity screen = start(SettingsActivity.class);
        screen.showErrorMessage(R.string.error_title_reg, "Shown to the user", new IDQError(1005, "disk failed"));
        // The negative button of the error dialog sends the report, which carries the code, the
        // description and the message shown to the user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("Error code: 1005\nError description: disk failed\n"
                + "Error message displayed to user: Shown to the user"));
    }

    @Test
    public void unlockWindowClosesAfterTheProfileTimeout() throws Exception {
        // The profile's timeout is one second. While the window is open, the first challenge
        // succeeds without any login screen.
        AuthActivity auth = registerWithPin("Window Org", 1, "1234");
        auth.onUserInteraction(); // a tap restarts the unlock window
        auth.authenticateWith(new ScanResult(server.issueChallenge(), ScanResult.ScanSource.CAMERA_SCAN));
        awaitUi(() -> auth.authSucceeded);
        assertNull(loginScreen(auth));

        // Once the window closes, the session is logged out and the key cleared, so the next
        // challenge requests LogonActivity.
        awaitUi(() -> !IdqConnectApplication.loggedIn);
        assertNull(IdqConnectApplication.getKey());
        auth.authenticateWith(new ScanResult(server.issueChallenge(), ScanResult.ScanSource.CAMERA_SCAN));
        assertEquals(LogonActivity.class.getName(), loginScreen(auth));
    }

    /** The login screen the activity started for its login result, or null. */
    private String loginScreen(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Drains the for-result queue, skipping starts with other request codes, so later calls
        // see only what was started after.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == 1234) {
                return started.intent.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void pausedUnlockWindowStaysOpenUntilResumed() throws Exception {
        registerWithPin("Pause Org", 1, "1234");
        ActivityNavigator navigator = ActivityNavigator.from(app);
        // touch opens the window. With the timer paused, 1.5 s passes the one-second timeout and
        // the session stays logged in; only after resuming does it log out.
        navigator.touch();
        navigator.pauseSessionTimer();
        Thread.sleep(1500);
        assertTrue(IdqConnectApplication.loggedIn);
        navigator.resumeSessionTimer();
        awaitUi(() -> !IdqConnectApplication.loggedIn);
    }

    @Test
    public void loginScreenFollowsTheSavedLoginMethod() {
        SettingsActivity screen = start(SettingsActivity.class);
        // Each pair is a loginMethod value and the login screen it should open; unknown values and
        // null fall back to LogonActivity.
        String[][] routes = {{"nfc", NFCLoginActivity.class.getName()},
                {"lockScreen", LockScreenLoginActivity.class.getName()},
                {"pin", LogonActivity.class.getName()}, {"other", LogonActivity.class.getName()},
                {null, LogonActivity.class.getName()}};
        for (String[] route : routes) {
            prefs().edit().putString("loginMethod", route[0]).commit();
            screen.startLoginActivity();
            // route[0] is the assertion message, so a failure names the method that was routed
            // wrongly.
            assertEquals(route[0], route[1], loginScreen(screen));
        }
    }

    @Test
    public void wrapMessageBreaksLinesAtFifteenCharacters() {
        // Each line, the last one included, ends with the system line separator.
        BaseActivity screen = start(SettingsActivity.class);
        String n = System.lineSeparator();
        // a line of exactly 15 characters stays whole; one more moves the word to the next line
        assertEquals("The PINs do not" + n + "match." + n, screen.wrapMessage(R.string.error_message_pin_mismatch));
        assertEquals("Check your" + n + "email" + n, screen.wrapMessage(R.string.title_check_email));
        // a single longer word keeps a line of its own
        assertEquals("https://service.example/" + n, screen.wrapMessage(R.string.server_url));
    }
}
