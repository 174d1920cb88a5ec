/*
 * Covers the first screens. StartupActivity sends a user who has not agreed to the privacy policy
 * to PrivacyPolicyActivity for a result and goes on to SignupActivity once it is accepted.
 * ManageSpaceActivity refuses to clear the app's data. Removing privacyPolicyAgreed first makes
 * each policy test start as a fresh install.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestBase {

    @Test
    public void freshInstallAgreesToPolicyThenSignsUp() {
        prefs().edit().remove("privacyPolicyAgreed").commit();
        // setup() runs create, start and resume, and by then the policy has been requested.
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        Intent policyIntent = shadowOf(startup.get()).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyPolicyActivity.class.getName(), policyIntent.getComponent().getClassName());

        PrivacyPolicyActivity policy = launch(PrivacyPolicyActivity.class, policyIntent).get();
        // Accepting stores the agreement and returns RESULT_OK.
        policy.acceptButton.performClick();
        assertTrue(prefs().getBoolean("privacyPolicyAgreed", false));
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());

        // The result is delivered between pause and resume, as when returning from the policy
        // screen.
        startup.pause();
        shadowOf(startup.get()).receiveResult(policyIntent, Activity.RESULT_OK, null);
        startup.resume();
        assertEquals(SignupActivity.class.getName(), nextStarted());
        assertTrue(startup.get().isFinishing());

        // a second start goes past the policy
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(SignupActivity.class.getName(), nextStarted());
    }

    @Test
    public void leavingThePolicyLeavesTheApp() {
        prefs().edit().remove("privacyPolicyAgreed").commit();
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        Intent policyIntent = shadowOf(startup.get()).getNextStartedActivityForResult().intent;
        startup.pause();
        // A cancelled policy result finishes StartupActivity without starting anything else.
        shadowOf(startup.get()).receiveResult(policyIntent, Activity.RESULT_CANCELED, null);
        startup.resume();
        assertTrue(startup.get().isFinishing());
        // the policy was opened once and is not opened again
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted());
        assertEquals(null, nextStarted());
    }

    @Test
    public void manageSpaceRefusesToClearData() {
        // The refusal toast is shown and the activity finishes during setup.
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        assertEquals(app.getString(com.belsavia.idqaccess.R.string.alert_message_clear_data_not_allowed),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
