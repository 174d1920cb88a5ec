package com.calvonor.idqconnect.ui;

import android.content.Intent;
import android.net.Uri;

import com.calvonor.idqconnect.app.IdqConnectApplication;

import app.scan.ScanResult;

/**
 * The launcher. Asks for the privacy policy first, takes a payload handed in as a link, then opens
 * AuthActivity when there is a profile or a payload to handle, and signup otherwise.
 */
public class StartupActivity extends BaseActivity {

    @Override
    public void onEngineReady() {
        if (isFinishing()) {
            return;
        }
        if (!navigator.getPreferences().getBoolean("privacyPolicyAgreed", false)) {
            navigator.openForResult(this, PrivacyPolicyActivity.class, 0);
            return;
        }
        Uri link = getIntent().getData();
        if (link != null) {
            IdqConnectApplication.currentPayload = new ScanResult(link.toString(), ScanResult.ScanSource.LINK_INTENT);
        }
        navigator.navigateTo(this, hasProfiles() || hasSession() ? AuthActivity.class : SignupActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the privacy policy without accepting it leaves the app.
        if (resultCode != RESULT_OK) {
            finish();
        }
    }
}
