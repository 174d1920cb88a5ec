/*
 * Shows one pending authorization request and lets the user approve or deny it. The details come
 * either as title, message and challenge intent extras, or are fetched with a retrieve token
 * through IDQRetrieveNotificationDetailsTask. The chosen answer goes back through
 * IDQAuthorizationResponseTask. Both requests pick their key the same way: the app key when logged
 * in, then pendingData, otherwise login. The detailsLoaded and responseSent flags decide which
 * step onEngineReady and onLoginSucceeded pick up again. Each task callback moves to the UI
 * thread, removes the progress dialog, resumes the session timer paused before the request, and
 * then redraws the buttons for the new state.
 */
package com.calvonor.idqconnect.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.util.MessageUtil;
import com.belsavia.idq.IDQAuthorizationResponse;
import com.belsavia.idq.IIDQAuthorizationResponseResult;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQNotification;
import com.belsavia.idq.IIDQRetrieveNotificationDetailsResult;
import com.belsavia.idq.android.IDQAuthorizationResponseTask;
import com.belsavia.idq.android.IDQRetrieveNotificationDetailsTask;
import com.belsavia.idq.android.IIDQAuthorizationResponseDelegate;
import com.belsavia.idq.android.IIDQRetrieveNotificationDetailsDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ApproveClickListener;
import app.ui.listeners.BackButtonClickListener;
import app.ui.listeners.BackPressClickListener;
import app.ui.listeners.BaseDialogOkListener;
import app.ui.listeners.DenyClickListener;
import app.ui.listeners.HandleNotificationTask;
import app.ui.listeners.NotificationRefreshTask;
import app.ui.listeners.RetryClickListener;
import app.ui.listeners.ScreenLayoutHelper;

/**
 * The activity is its own delegate for both tasks, so the success and failure of each request
 * arrive in the four callbacks below.
 */
public class HandleNotificationActivity extends BaseActivity implements
		IIDQRetrieveNotificationDetailsDelegate, IIDQAuthorizationResponseDelegate {

	public TextView titleView;
	public Button approveButton;
	public Button denyButton;
	public Button backButton;
	public Button refreshButton;
	public TextView notificationTitleView;
	public TextView messageView;

	public String title;
	public String message;
	public String challenge;
	/**
	 * Stays null until an answer is chosen; showResponseSuccess shows the deny text for any value
	 * other than APPROVE, null included.
	 */
	public IDQAuthorizationResponse response;

	public static final int RESULT_NONE = RESULT_CANCELED;

	/**
	 * With detailsLoaded unset the details still need fetching, and with it set the screen waits
	 * for a choice; responseSent set means the answer went through. Both flags are saved and
	 * restored when the activity is recreated.
	 */
	public boolean detailsLoaded = false;
	public boolean responseSent = false;


	@Override
	public void onEngineReady() {

		// When loginReturned is set, nothing here runs; the flag is cleared afterwards either way,
		// so only this one call is skipped.
		if (!loginReturned) {

			if (!detailsLoaded) {
				if (isOffline()) {
					showNoNetworkError();

				} else {
					readIntentExtras();
				}

			} else

			if (responseSent) {
				// With the details loaded but no answer sent, the screen is left as it is; only a
				// sent answer redraws the success view.
				showResponseSuccess();
			}
		}
		loginReturned = false;
	}

	@Override
	public void onLoginSucceeded() {

		if (!detailsLoaded) {

			// With touch exploration on, a NotificationRefreshTask is posted 100 ms later instead
			// of fetching at once; readIntentExtras makes the same choice.
			if(isTouchExplorationOn()) {
				new Handler().postDelayed(new NotificationRefreshTask(this), 100);

			}else {
				retrieveDetails();
			}
		} else {

			// Once the details are loaded, a successful login goes on to send the stored response,
			// again posted 100 ms later under touch exploration.
			if(isTouchExplorationOn()) {
				new Handler().postDelayed(new HandleNotificationTask(this), 100);

			}else {
				sendResponse();
			}
		}
	}

	@Override
	public void onLoginFailed() {

		// The title and message fields are reused for the cancellation text. Back becomes a
		// try-again action, and Approve and Deny stay hidden until the details load successfully
		// again.
		title = getString(R.string.title_local_authentication);
		message = getString(R.string.error_message_login_cancelled);

		showNotificationText();
		hideResponseButtons();
		backButton.setText(R.string.btn_try_again);
		backButton.setOnClickListener(new ActionClickListener(this));
	}

	@Override
	public void showNoNetworkError() {

		// However the dialog is dismissed, the user is sent on to AuthActivity instead of staying
		// on this screen.
		showDialogWithResTitle(R.string.error_title_no_network,
				R.string.error_message_no_network, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						navigator.navigateTo(HandleNotificationActivity.this, AuthActivity.class);
						animateSlideInFromLeft();
					}
				});
	}

	@Override
	public void showDialogFragment(int type) {
		super.showDialogFragment(type);

		// All four buttons are disabled while a dialog is up so no second request can start.
		// removeDialogFragment enables them again, which does not change visibility, so hidden
		// buttons stay hidden.
		backButton.setEnabled(false);
		approveButton.setEnabled(false);
		denyButton.setEnabled(false);
		refreshButton.setEnabled(false);
	}

	@Override
	public void removeDialogFragment() {
		super.removeDialogFragment();

		backButton.setEnabled(true);
		approveButton.setEnabled(true);
		denyButton.setEnabled(true);
		refreshButton.setEnabled(true);
	}

	/**
	 * Key order: the app key when logged in, else pendingData. Without either, login
	 * starts, and onLoginSucceeded re-enters here or sendResponse.
	 */
	public final void retrieveDetails() {

		if (IdqConnectApplication.loggedIn) {
			retrieveDetailsWithKey(IdqConnectApplication.getKey());

		} else {

			if (pendingData != null) {
				retrieveDetailsWithKey(pendingData);

			} else {
				startLoginActivity();
			}
		}
	}

	/**
	 * Uses the same key order as retrieveDetails and resends the response field, which must
	 * already hold a value or sendAuthorizationResponse throws.
	 */
	public final void sendResponse() {

		if (IdqConnectApplication.loggedIn) {
			sendAuthorizationResponse(response, IdqConnectApplication.getKey());

		} else {

			if (pendingData != null) {
				sendAuthorizationResponse(response, pendingData);

			} else {
				startLoginActivity();
			}
		}
	}

	public final void retrieveDetailsWithKey(byte[] key) {

		// Once an answer has been sent, no further fetch is started.
		if (!responseSent) {
			// progress dialog while retrieving details
			showDialogFragment(-105);

			// Paired with resumeSessionTimer in both the success and failure callbacks.
			navigator.pauseSessionTimer();
			// Reset before the request so that, until the success callback sets it again, a login
			// in between leads back to fetching rather than to sendResponse.
			detailsLoaded = false;

			ActivityNavigator.storeKey(key);
			// At this point challenge can still hold the retrieve token from the intent; the
			// success callback replaces it with the notification's own challenge.
			IDQRetrieveNotificationDetailsTask.run(this, challenge, key, this);
		}
	}

	public final void hideResponseButtons() {
		denyButton.setVisibility(View.GONE);
		approveButton.setVisibility(View.GONE);
	}

	public final void readIntentExtras() {

		// A challenge restored from saved state is kept; only an empty one is filled from the
		// retrieveToken extra.
		if (MessageUtil.isEmpty(challenge)) {
			challenge = getIntent().getStringExtra("retrieveToken");
		}

		if (MessageUtil.isNotEmpty(challenge)) {

			if(isTouchExplorationOn()) {
				new Handler().postDelayed(new NotificationRefreshTask(this), 100);

			}else {
				retrieveDetails();
			}

		} else {

			// Without a retrieve token the notification must arrive complete, with title, message
			// and challenge all non-empty. For example, a missing message finishes the activity
			// with RESULT_NONE instead of showing a partial screen.
			title = getIntent().getStringExtra("title");
			message = getIntent().getStringExtra("message");
			challenge = getIntent().getStringExtra("challenge");

			if (MessageUtil.isNotEmpty(title) && MessageUtil.isNotEmpty(message)
					&& MessageUtil.isNotEmpty(challenge)) {
				// No fetch is needed here, so the details count as loaded at once.
				detailsLoaded = true;
				showNotificationText();

			} else {

				Log.e(TAG, "Invalid Notification parameters.");

				setResult(RESULT_NONE, getIntent());
				finish();
				animateSlideInFromLeft();
			}
		}
	}

	public final void sendAuthorizationResponse(IDQAuthorizationResponse response, byte[] key) {
		// progress dialog while sending the response
		showDialogFragment(-106);

		// Paired with resumeSessionTimer in both response callbacks.
		navigator.pauseSessionTimer();
		this.response = response;
		// Cleared so that a failed send leaves the screen in the not-yet-sent state.
		responseSent = false;

		// throws if no response was chosen
		response.name();

		ActivityNavigator.storeKey(key);
		// Sends this.response, the value just stored, so a later retry through sendResponse sends
		// the same choice.
		IDQAuthorizationResponseTask.run(this, this.response, challenge, key, this);
	}

	public final void showResponseSuccess() {

		notificationTitleView.setText(R.string.title_dar_response_success);

		if (response == IDQAuthorizationResponse.APPROVE) {
			messageView.setText(R.string.message_dar_response_success_approve);

		} else {
			messageView.setText(R.string.message_dar_response_success_deny);
		}

		backButton.setText(R.string.btn_back);
		backButton.setOnClickListener(new BackButtonClickListener(this));
		hideResponseButtons();
		// Refresh is hidden as well, so only Back remains once the answer is recorded.
		refreshButton.setVisibility(View.GONE);
	}

	public final void showNotificationText() {
		notificationTitleView.setText(title);
		messageView.setText(message);
	}


	@Override
	public void onAuthorizationResponseFailure(final IIDQError error) {

		// The view changes are posted through runOnUiThread, so they run on the main thread
		// whichever thread makes the callback.
		runOnUiThread(new Runnable() {
			public void run() {

				navigator.resumeSessionTimer();
				removeDialogFragment();

				// Hide response buttons, show Refresh button
				hideResponseButtons();
				refreshButton.setVisibility(View.VISIBLE);
				// Back becomes a try-again action, the same as after a failed login.
				backButton.setText(R.string.btn_try_again);
				backButton.setOnClickListener(new ActionClickListener(HandleNotificationActivity.this));

				String message;
				// Once mapped, errorCode holds a string resource ID instead of the result code,
				// which is why the signature check further down calls error.getErrorCode() again.
				int errorCode = error.getErrorCode();

				// Codes that MessageUtil recognises are resolved there; the rest go through the
				// switch. For example, DAR_RESPONSE_SESSION_NOT_FOUND becomes the expired reason.
				if (MessageUtil.isKnownError(errorCode)) {
					errorCode = MessageUtil.resolveErrorCode(errorCode, false);

				} else {
					switch (errorCode) {
						case IDQResultCode.DAR_RESPONSE_INTERNAL_SERVER_ERROR:
							errorCode = R.string.error_reason_server_error;
							break;
						case IDQResultCode.DAR_RESPONSE_SIGNATURE_INVALID:
							errorCode = R.string.error_reason_internal;
							break;
						case IDQResultCode.DAR_RESPONSE_RESPONSE_INVALID:
							errorCode = R.string.error_message_invalid_response;
							break;
						case IDQResultCode.DAR_RESPONSE_CHALLENGE_INVALID:
						case IDQResultCode.DAR_RESPONSE_SESSION_NOT_FOUND:
							errorCode = R.string.error_reason_dar_response_expired;
							break;
						case IDQResultCode.DAR_RESPONSE_SIGNATURE_VERIFICATION_FAILED:
							errorCode = R.string.error_message_signature_verification_failed;
							break;
						case IDQResultCode.DAR_RESPONSE_DEVICE_NOT_FOUND:
							errorCode = R.string.error_reason_device_not_recognized;
							break;
						case IDQResultCode.DAR_RESPONSE_DEVICE_NOT_ACTIVE:
							errorCode = R.string.error_reason_device_not_active;
							break;
						default:
							errorCode = R.string.error_message_dar_response_default;
							break;
					}
				}

				// The default and signature-failure messages are shown as they are. Any other ID
				// is a reason formatted into the error_message_dar_response sentence, for example
				// the expired reason.
				if (errorCode == R.string.error_message_dar_response_default
						|| errorCode == R.string.error_message_signature_verification_failed) {
					message = MessageUtil.getMessage(activity, errorCode);

				} else {
					String reason = MessageUtil.getMessage(activity, errorCode);
					message = String.format(getString(R.string.error_message_dar_response), reason);
				}

				// signature failure: clear the stored key before retrying
				if (error.getErrorCode() == IDQResultCode.DAR_RESPONSE_SIGNATURE_VERIFICATION_FAILED) {
					// With pendingData null and not logged in, the next retry goes through
					// startLoginActivity.
					pendingData = null;

					// Signature failures get a dialog with a try-again button and a
					// BaseDialogOkListener; all other failures go through showErrorMessage.
					showErrorDialog(R.string.error_title_dar_response, R.string.btn_try_again,
							message, error, null, new BaseDialogOkListener(HandleNotificationActivity.this));

				} else {
					showErrorMessage(R.string.error_title_dar_response, message, error);
				}
			}
		});
	}

	@Override
	public void onAuthorizationResponseSuccess(IIDQAuthorizationResponseResult result) {

		runOnUiThread(new Runnable() {
			public void run() {

				// Set before the view is redrawn, so a later onEngineReady or state save sees the
				// answer as sent.
				responseSent = true;
				showResponseSuccess();

				navigator.resumeSessionTimer();
				removeDialogFragment();
				persistPendingData();
			}
		});
	}

	@Override
	public void onBackPressed() {

		// The result is set first. Both branches then start a new activity in a cleared task:
		// AuthActivity when the screen was opened with a retrieve token, NotificationsActivity
		// otherwise.
		setResult(RESULT_NONE, getIntent());

		Intent intent;

		if (MessageUtil.isNotEmpty(getIntent().getStringExtra("retrieveToken"))) {
			intent = navigator.createIntent(AuthActivity.class,
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

		} else {
			intent = navigator.createIntent(NotificationsActivity.class,
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

		animateSlideInFromLeft();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_notification);

		titleView = findViewById(R.id.title);
		notificationTitleView = findViewById(R.id.notification_title);
		messageView = findViewById(R.id.message);
		approveButton = findViewById(R.id.button_approve);
		denyButton = findViewById(R.id.button_deny);
		backButton = findViewById(R.id.button_back);
		refreshButton = findViewById(R.id.button_refresh);

		titleView.setText(wrapMessage(R.string.title_dar_details));

		approveButton.setOnClickListener(new ApproveClickListener(this));
		denyButton.setOnClickListener(new DenyClickListener(this));
		backButton.setOnClickListener(new BackPressClickListener(this));
		refreshButton.setOnClickListener(new RetryClickListener(this));
		// Refresh is shown only after a failed request.
		refreshButton.setVisibility(View.GONE);

		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		layoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout),
				findViewById(R.id.footer_layout));

		// Screens whose diagonal is above 6.0 get larger text. For example, 7.0 sets 32 for the
		// title, notification title and Back, Approve and Deny, and 30 for the message; exactly
		// 6.0 keeps the layout sizes.
		if (layoutHelper.screenDiagonal > 6.0f) {
			titleView.setTextSize(32);
			backButton.setTextSize(32);
			approveButton.setTextSize(32);
			denyButton.setTextSize(32);
			notificationTitleView.setTextSize(32);
			notificationTitleView.setPadding(25, 25, 25, 25);
			messageView.setTextSize(30);
			messageView.setPadding(25,0,25,0);
		}

		// On restore the flags choose the view: a sent answer shows the success text, and loaded
		// details show the saved title and message.
		if(savedInstanceState != null) {
			challenge = savedInstanceState.getString("notificationToken");
			detailsLoaded = savedInstanceState.getBoolean("detailsLoaded");
			responseSent = savedInstanceState.getBoolean("responseSent");

			// -1 marks an absent response. The bounds check keeps an out-of-range ordinal from
			// indexing past values(), which leaves response null.
			int response = savedInstanceState.getInt("response", -1);
			if (response >= 0 && response < IDQAuthorizationResponse.values().length) {
				this.response = IDQAuthorizationResponse.values()[response];
			}

			if(responseSent) {
				showResponseSuccess();

			}else if(detailsLoaded) {
				title = savedInstanceState.getString("title");
				message = savedInstanceState.getString("message");
				showNotificationText();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("notificationToken", challenge);
		outState.putBoolean("detailsLoaded", detailsLoaded);
		outState.putBoolean("responseSent", responseSent);

		// Title, message and response are saved only when the details are loaded. The response is
		// stored by ordinal and checked against values() in onCreate.
		if (detailsLoaded) {
			outState.putString("title", title);
			outState.putString("message", message);

			if (response != null) {
				outState.putInt("response", this.response.ordinal());
			}
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRetrieveNotificationDetailsFailure(final IIDQError error) {

		runOnUiThread(new Runnable() {
			public void run() {

				navigator.resumeSessionTimer();
				removeDialogFragment();

				// The failure text replaces the notification text; Back keeps whatever action it
				// had before.
				notificationTitleView.setText(R.string.error_title_retrieve_dar_list);
				messageView.setText(R.string.error_title_retrieve_dar);

				hideResponseButtons();
				refreshButton.setVisibility(View.VISIBLE);

				String message;
				int errorCode = error.getErrorCode();

				// Uses the same mapping scheme as the response failure, with DAR_RETRIEVE codes.
				// For example, an invalid retrieve token or a missing session becomes the
				// notification-expired reason.
				if (MessageUtil.isKnownError(errorCode)) {
					errorCode = MessageUtil.resolveErrorCode(errorCode, false);

				} else {
					switch (errorCode) {
						case IDQResultCode.DAR_RETRIEVE_INTERNAL_SERVER_ERROR:
							errorCode = R.string.error_reason_server_error;
							break;
						case IDQResultCode.DAR_RETRIEVE_SIGNATURE_INVALID:
						case IDQResultCode.DAR_RETRIEVE_DEVICE_SN_INVALID:
							errorCode = R.string.error_reason_internal;
							break;
						case IDQResultCode.DAR_RETRIEVE_RETRIEVE_TOKEN_INVALID:
						case IDQResultCode.DAR_RETRIEVE_SESSION_NOT_FOUND:
							errorCode = R.string.error_reason_notification_expired;
							break;
						case IDQResultCode.DAR_RETRIEVE_SIGNATURE_VERIFICATION_FAILED:
							errorCode = R.string.error_message_signature_verification_failed;
							break;
						case IDQResultCode.DAR_RETRIEVE_DEVICE_NOT_FOUND:
							errorCode = R.string.error_reason_device_not_recognized;
							break;
						case IDQResultCode.DAR_RETRIEVE_DEVICE_NOT_ACTIVE:
							errorCode = R.string.error_reason_device_not_active;
							break;
						default:
							errorCode = R.string.error_message_retrieve_dar_default;
							break;
					}
				}

				// As above, only the default and signature-failure messages are shown whole; any
				// other reason fills the error_message_retrieve_dar sentence.
				if (errorCode == R.string.error_message_retrieve_dar_default
						|| errorCode == R.string.error_message_signature_verification_failed) {
					message = MessageUtil.getMessage(activity, errorCode);

				} else {
					String reason = MessageUtil.getMessage(activity, errorCode);
					message = String.format(getString(R.string.error_message_retrieve_dar), reason);
				}

				// signature failure: clear the stored key before retrying
				if (error.getErrorCode() == IDQResultCode.DAR_RETRIEVE_SIGNATURE_VERIFICATION_FAILED) {
					pendingData = null;

					showErrorDialog(R.string.error_title_retrieve_dar, R.string.btn_try_again,
							message, error, null, new BaseDialogOkListener(HandleNotificationActivity.this));

				} else {
					showErrorMessage(R.string.error_title_retrieve_dar, message, error);
				}
			}
		});
	}

	@Override
	public void onRetrieveNotificationDetailsSuccess(final IIDQRetrieveNotificationDetailsResult result) {

		runOnUiThread(new Runnable() {
			public void run() {

				// Set first, so a later login goes on to sending the response instead of fetching
				// again.
				detailsLoaded = true;

				navigator.resumeSessionTimer();
				removeDialogFragment();

				IIDQNotification notification = result.getNotification();
				title = notification.getTitle();
				message = notification.getBody();
				// From here challenge holds the notification's challenge, which
				// sendAuthorizationResponse sends and onSaveInstanceState saves.
				challenge = notification.getChallenge();
				showNotificationText();

				// Approve and Deny become visible only here. Refresh, left over from an earlier
				// failure, is hidden, and Back goes back to its plain action.
				denyButton.setVisibility(View.VISIBLE);
				approveButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);

				backButton.setText(R.string.btn_back);
				backButton.setOnClickListener(new BackButtonClickListener(HandleNotificationActivity.this));

				persistPendingData();
			}
		});
	}
}
