/*
 * Shows the privacy policy as HTML with tappable links. When the accept button is pressed, it
 * records acceptance and returns RESULT_OK to the caller.
 */
package com.calvonor.idqconnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavia.idqaccess.R;

import app.ui.listeners.ScreenLayoutHelper;

public class PrivacyPolicyActivity extends BaseActivity
{
	public Button acceptButton;
	public TextView titleView;
	public TextView policyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		acceptButton = findViewById(R.id.accept);
		policyText = findViewById(R.id.policy);
		titleView = findViewById(R.id.title);

		titleView.setText(wrapMessage(R.string.title_privacy_policy));

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// commit writes the privacyPolicyAgreed flag synchronously, so it is saved before
				// the result is set and the activity finishes.
				navigator.getPreferences().edit().putBoolean("privacyPolicyAgreed", true).commit();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		// The policy string is parsed as HTML, and LinkMovementMethod makes its links respond to
		// taps.
		policyText.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
		
		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		float diagonal = layoutHelper.screenDiagonal;
		layoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout),findViewById(R.id.footer_layout));
		// increase the font size of some items for large screens
		if(diagonal > 6.0f) {
			titleView.setTextSize(32.0f);
			acceptButton.setTextSize(32.0f);
		}
	}
}
