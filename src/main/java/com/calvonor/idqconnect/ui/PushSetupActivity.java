/*
 * Registers the device for push notifications and shows the outcome on screen. onEngineReady
 * listens for the local "registrationComplete" broadcast and, when online and the Play services
 * check passes, starts the registration service while the OK button is disabled. TokenReceiver
 * takes the delivered token and runs the subscription task with the logged-in key or pendingData,
 * with this activity as the delegate. The success and failure callbacks save the result in
 * preferences, re-enable OK and show a status message. navigateNext then goes to SettingsActivity
 * or AuthActivity depending on launchedFrom.
 */
package com.calvonor.idqconnect.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.util.MessageUtil;
import com.calvonor.idqconnect.service.IdqGcmRegistrationIntentService;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQSubscribeToNotificationsResult;
import com.belsavia.idq.android.IDQSubscribeToNotificationsTask;
import com.belsavia.idq.android.IIDQSubscribeToPushNotificationsDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import app.ui.listeners.BaseDialogOkListener;
import app.ui.listeners.ScreenLayoutHelper;

public class PushSetupActivity extends BaseActivity implements IIDQSubscribeToPushNotificationsDelegate
{
	public static final int DEFAULT_CODE = 0;
	
	public Button okButton;
	public TextView statusText;
	/**
	 * Read from the launchedFrom extra, defaulting to 1. A value of 2 sends navigateNext to
	 * SettingsActivity, and only 1 moves on automatically after a successful subscription.
	 */
	public int launchedFrom;
	public TextView titleView;
	public String gcmToken;
	/**
	 * Registered in onEngineReady and unregistered in onPause, so tokens are handled only between
	 * those two calls.
	 */
	public BroadcastReceiver tokenReceiver;

	public class TokenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			gcmToken = intent.getStringExtra("GCM_TOKEN");

			// A null token means registration failed; the else branch shows the failure and
			// appends the GCM_ERROR detail when one is present.
			if(gcmToken != null){
				// The key comes from the logged-in session first, then from pendingData; with
				// neither, there is no key to subscribe with and the login screen is started
				// instead. Whichever key is used is stored through ActivityNavigator before the
				// task runs.
				if (IdqConnectApplication.loggedIn)
				{
					byte[] key = IdqConnectApplication.getKey();
					ActivityNavigator.storeKey(key);
					IDQSubscribeToNotificationsTask.run( PushSetupActivity.this, gcmToken, key, PushSetupActivity.this);
				} else if (pendingData != null)
				{
					ActivityNavigator.storeKey(pendingData);
					IDQSubscribeToNotificationsTask.run( PushSetupActivity.this, gcmToken, pendingData, PushSetupActivity.this);
				} else
				{
					startLoginActivity();
				}
			}
			else
			{
				String errorText = getString(R.string.error_message_push_setup_failed);
				String errorString = intent.getStringExtra("GCM_ERROR");
				if(errorString != null) {
					errorText += "\n" + errorString;
				}
				statusText.setText(errorText);
				saveSubscriptionState(false);
				enableOkButton(PushSetupActivity.this);
			}
		}
	}

	/**
	 * Reverses the waiting look set in onEngineReady: the button is enabled again, labeled OK and
	 * given white text.
	 */
	public static void enableOkButton(PushSetupActivity activity) {
		activity.okButton.setEnabled(true);
		activity.okButton.setText(R.string.btn_ok);
		activity.okButton.setTextColor(activity.activity.getColor(R.color.white));
	}

	@Override
	public void onEngineReady()
	{
		LocalBroadcastManager.getInstance(PushSetupActivity.this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
		// While waiting, the OK button is disabled and blank, so neither it nor Back can leave
		// mid-registration.
		if (!isOffline()) {
			okButton.setEnabled(false);
			okButton.setText("");
			okButton.setTextColor(activity.getColor(R.color.calvonor_dark_grey));
			if (checkPlayServices()) {
				Intent intent = new Intent(this, IdqGcmRegistrationIntentService.class);
				startService(intent);
			}
		} else {
			// Offline, the subscription is saved as not sent with push ignored before the dialog
			// offers a way forward.
			saveSubscriptionState(false);
			showNoNetworkError();
		}
	}

	/**
	 * true stores sentTokenToServer true and ignorePush false; false stores the opposite. commit
	 * writes both values synchronously.
	 */
	public final void saveSubscriptionState(boolean ok) {
		navigator.getPreferences().edit()
			.putBoolean("sentTokenToServer", ok)
			.putBoolean("ignorePush", !ok).commit();
	}

	@Override
	public void onBackPressed() {
		// Do not accept back press if button is disabled
		if (okButton.isEnabled()) navigateNext();
	}

	@Override
	public void showNoNetworkError() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.error_title_no_network);
		dialogBuilder.setMessage(R.string.error_message_push_setup_no_network_android);
		dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogDismissListener());
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Dismissing the no-network dialog still moves on, so the offline path leaves this screen the
	 * same way the OK button does.
	 */
	public class DialogDismissListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			navigateNext();
		}
	}

	/**
	 * launchedFrom 2 goes to SettingsActivity; any other value, including the default 1, goes to
	 * AuthActivity. Both clear the task, so this screen is not kept behind.
	 */
	public final void navigateNext() {
		Intent intent;
		if(launchedFrom == 2) {
			intent = navigator.createIntent(SettingsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			animateSlideInFromLeft();
		} else  {
			intent = navigator.createIntent(AuthActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			animateSlideInFromLeft();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setup);

		launchedFrom = getIntent().getIntExtra("launchedFrom", 1);

		titleView = findViewById(R.id.title);
		statusText = findViewById(R.id.textbox_text);
		okButton = findViewById(R.id.button_ok);

		titleView.setText(wrapMessage(R.string.title_setup_push_notification));

		tokenReceiver = new TokenReceiver();
		
		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		
		layoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout),findViewById(R.id.footer_layout));
		float diagonal = layoutHelper.screenDiagonal;
		// increase the font size of some items for large screens
		if(diagonal > 6.0f) {
			titleView.setTextSize(32.0f);
			okButton.setTextSize(32.0f);
			statusText.setTextSize(30.0f);
			
			statusText.setPadding(25,0,25, 0);
		}

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				navigateNext();
			}
		});
	}

	@Override
	public void onPause()
	{
		// Unregistering here pairs with the registration in onEngineReady, so a token broadcast
		// sent while paused is not delivered to this receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
		super.onPause();
	}
	
	@Override
	public void onSubscribeToPushNotificationsFailure(final IIDQError error)
	{
		// runOnUiThread moves the view updates to the main thread, running them at once if the
		// callback is already on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				saveSubscriptionState(false);
				enableOkButton(PushSetupActivity.this);
				int errorCode = error.getErrorCode();
				int messageId;
				// Codes that MessageUtil knows are resolved there. The rest are mapped here, and
				// any unlisted code falls back to the generic push setup failure message.
				if(MessageUtil.isKnownError(errorCode))
				{
					messageId = MessageUtil.resolveErrorCode(errorCode, false);
				} else  {
					switch(errorCode)
					{
						case IDQResultCode.PUSHSUB_DEVICE_NOT_ACTIVE:
							messageId = R.string.error_reason_device_not_active;
							break;

						case IDQResultCode.PUSHSUB_DEVICE_SN_INVALID:
						case IDQResultCode.PUSHSUB_DEVICE_NOT_FOUND:
							messageId = R.string.error_reason_device_not_recognized;
							break;
							
						case IDQResultCode.PUSHSUB_SIGNATURE_INVALID:
						case IDQResultCode.PUSHSUB_DEVICE_TOKEN_INVALID:
							messageId = R.string.error_reason_internal;
							break;
							
						case IDQResultCode.PUSHSUB_INTERNAL_SERVER_ERROR:
							messageId = R.string.error_reason_server_error;
							break;

						case IDQResultCode.PUSHSUB_SIGNATURE_VERIFICATION_FAILED:
							messageId = R.string.error_message_signature_verification_failed;
							break;

						default:
							messageId = R.string.error_message_push_setup_failed;
					}
				}

				String errorMsg;
				// The generic failure and signature messages are shown as they are. Every other
				// reason is put into the error_message_push_setup template; for example
				// PUSHSUB_DEVICE_NOT_ACTIVE, if MessageUtil does not know it, puts the
				// device-not-active reason text into that template.
				if(messageId == R.string.error_message_push_setup_failed || messageId == R.string.error_message_signature_verification_failed) {
					errorMsg = MessageUtil.getMessage(PushSetupActivity.this.activity, messageId);
				} else {
					String reason = MessageUtil.getMessage(PushSetupActivity.this.activity, messageId);
					errorMsg = getString(R.string.error_message_push_setup,reason);
				}

				// This check uses the raw code, not messageId, so a signature failure clears
				// pendingData and shows a try-again dialog even when MessageUtil resolved its
				// message. Other failures only update the status text.
				if( error.getErrorCode() == IDQResultCode.PUSHSUB_SIGNATURE_VERIFICATION_FAILED) {
					pendingData = null;
					showErrorDialog(R.string.title_authentication_result,R.string.btn_try_again,errorMsg,error,null,new BaseDialogOkListener(PushSetupActivity.this));
				} else {
					statusText.setText(errorMsg);
				}
			}
		});
	}

	@Override
	public void onSubscribeToPushNotificationsSuccess(IIDQSubscribeToNotificationsResult result)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				saveSubscriptionState(true);
				enableOkButton(PushSetupActivity.this);
				statusText.setText(getString(R.string.message_push_set_up_success));
				// Only the default launch moves on automatically; when launched with 2, the user
				// reads the success message and taps OK.
				if(launchedFrom == 1) {
					navigateNext();
				}
			}
		});
	}
}
