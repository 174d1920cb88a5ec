package com.calvonor.idqconnect.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.util.MessageUtil;
import com.belsavia.idq.IIDQDeregistrationResult;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.android.IDQDeregistrationTask;
import com.belsavia.idq.android.IIDQDeregistrationDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import app.ui.listeners.BaseDialogOkListener;
import app.ui.listeners.BaseDismissListener;
import app.ui.listeners.OverlayPermissionSettingsListener;
import app.ui.listeners.ScreenLayoutHelper;
import app.ui.listeners.SettingsDialogNavigationListener;
import app.ui.listeners.SettingsDismissEnableListener;
import app.ui.listeners.SettingsDismissListener;
import app.ui.listeners.SettingsRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements IIDQDeregistrationDelegate {
	/**
	 * Light-weight data encapsulation class. Keeps the content of one list view
	 * item - a basic unit of a list view.
	 */
	public interface ListItem {

		/** Return integer value, representing this item's view type. */
		int getViewType();

		/** Inflate this item's view. Returns the inflated object. */
		View inflateView(LayoutInflater inflater, View convertView);
	}

	public enum ItemType {
		LIST_ITEM, HEADER_ITEM
	}

	/** List adapter - prepares and returns custom item view for display. */
	public static class SettingsAdapter extends ArrayAdapter<ListItem> {
		/** Reference to the used layout inflater. */
		public LayoutInflater inflater;

		/**
		 * Default and only constructor for this class.
		 *
		 * @param context
		 *          The current context.
		 * @param objects
		 *          The settings list items.
		 */
		public SettingsAdapter(Context context, List<ListItem> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Two types, one per ItemType constant. Each getViewType() returns an ordinal that
			// must stay within [0, count), so a new item kind needs a new constant here.
			return ItemType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			// ListView recycles views only between positions of the same type, so each
			// inflateView() gets back a view from its own layout.
			return getItem(position).getViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Invoke 'inflate view' on the list item, providing the inflater module
			// that're internally used to create the item view.
			return getItem(position).inflateView(inflater, convertView);
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers stay enabled and are ignored in the click listener; an action item is
			// disabled only when its label equals versionName. The cast holds because only
			// ActionItem reports LIST_ITEM. While versionName is null, equals() is false and every
			// item stays enabled.
			return (getItem(position).getViewType() != ItemType.LIST_ITEM.ordinal()
				|| !((ActionItem) getItem(position)).labelText.equals(versionName));
		}
	}

	/**
	 * Action list item. An |ActionItem| is one, that represents an action
	 * that a listener can generate when clicked.
	 */
	public class ActionItem implements ListItem {
		/** Its instance-label text display. */
		public final String labelText;
		/** This item's associated detail text display. */
		public final String detailText;

		/**
		 * Constructor.
		 * <p/>
		 * All parameters should already be in their localized form - no translation
		 * will take place inside this class.
		 *
		 * @param labelText
		 *          The label text displayed in this action item.
		 * @param detailText
		 *          The info text
		 */
		public ActionItem(String labelText, String detailText) {
			this.labelText = labelText;
			this.detailText = detailText;
		}

		@Override
		public int getViewType() {
			return ItemType.LIST_ITEM.ordinal();
		}

		@Override
		public View inflateView(LayoutInflater inflater, View convertView) {
			// Inflate a new view on demand.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.settings_list_item, null);

			TextView txtListContent1 = convertView.findViewById(R.id.list_content1);
			TextView txtListContent2 = convertView.findViewById(R.id.list_content2);
			txtListContent1.setText(labelText);
			txtListContent2.setText(detailText);

			// Above a screen diagonal of 6, the larger text sizes apply.
			if (screenDiagonal > 6.0f) {
				txtListContent1.setTextSize(26.0f);
				txtListContent2.setTextSize(26.0f);
			}

			// The color is set on every bind, including the final else, because a recycled view
			// may still carry the red of the deregister item.
			if (getString(R.string.btn_deregister).equals(labelText))
				txtListContent1.setTextColor(activity.getColor(R.color.settings_list_content_red));
			else if (getString(R.string.btn_setup_push_notification).equals(labelText))
				txtListContent1.setTextColor(activity.getColor(R.color.calvonor_blue));
			else if (getString(R.string.btn_capture_enable).equals(labelText))
				txtListContent1.setTextColor(activity.getColor(R.color.calvonor_blue));
			else if (getString(R.string.btn_capture_disable).equals(labelText))
				txtListContent1.setTextColor(activity.getColor(R.color.calvonor_blue));
			else
				txtListContent1.setTextColor(activity.getColor(R.color.calvonor_blue));

			return convertView;
		}
	}

	/**
	 * Header list item. Clicks on it take no action; it keeps a piece of text
	 * that groups the action items below it.
	 */
	public static class HeaderItem implements ListItem {
		/** Its display text. */
		public final String title;

		/**
		 * Constructor.
		 *
		 * @param title
		 *          This item's text for display.
		 */
		public HeaderItem(String title) {
			this.title = title;
		}

		@Override
		public int getViewType() {
			return ItemType.HEADER_ITEM.ordinal();
		}

		@Override
		public View inflateView(LayoutInflater inflater, View convertView) {
			// Inflate a new view on demand.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.settings_list_header, null);

			TextView txtTitle = convertView.findViewById(R.id.separator);
			txtTitle.setText(title);
			if (screenDiagonal > 6.0f)
				txtTitle.setTextSize(24.0f);
			// The heading string is appended to the title so screen readers announce the row as a
			// heading.
			convertView.setContentDescription(title + IdqConnectApplication.appContext.getString(R.string.message_heading));

			return convertView;
		}
	}

	/** Stored button reference for easier management. */
	public Button okButton;
	/** Title text view of the screen. */
	public TextView titleView;
	/** Label of the app version item, which is kept disabled in the list. */
	public static String versionName;
	/** Stored dialog instance to be used for verifying deregistration. */
	public static AlertDialog confirmDialog;
	/** Settings list UI component. */
	public ListView settingsList;
	/* Screen size reported by the layout helper; above 6 larger text is used. */
	public static float screenDiagonal;

	/**
	 * Item click listener handler for the settings list view.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		/** Keeps the reference to the adapter associated with the context-related list view. */
		public SettingsAdapter adapter = null;

		public ItemClickListener(SettingsAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListItem item = adapter.getItem(position);
			// Ignore clicks on HeaderItems - no action to be taken.
			if (item.getViewType() == ItemType.HEADER_ITEM.ordinal())
				return;

			ActionItem action = (ActionItem) item;
			// Labels are matched against the localized resource strings, so a renamed label has to
			// change both here and in onEngineReady(). An unmatched label, such as the version
			// item, does nothing; break stops at the first match.
			for (String s : new String[] {
				getString(R.string.btn_deregister), getString(R.string.btn_setup_push_notification),
				getString(R.string.btn_capture_enable), getString(R.string.btn_capture_disable)
			}) {
				if (s.equals(action.labelText)) {
					if (s.equals(getString(R.string.btn_deregister))) {
						if (isOffline()) {
							showNoNetworkError();
						} else {
							promptUserForDeregistration();
						}
					}
					else if (s.equals(getString(R.string.btn_setup_push_notification))) {
						if (isOffline()) {
							showNoNetworkError();
						} else {
							// The task is cleared, so PushSetupActivity replaces this screen;
							// launchedFrom 2 tells it where it was started from.
							Intent intent = navigator.createIntent(PushSetupActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("launchedFrom", 2);
							startActivity(intent);
							animateSlideInFromRight();
						}
					}
					else if (s.equals(getString(R.string.btn_capture_enable))) {
						if (Settings.canDrawOverlays(SettingsActivity.this)) {
							enableCapture();
						} else {
							showConfirmDialog(R.string.title_permission_primer_display_over_other_apps,
									MessageUtil.getMessage(activity, R.string.message_permission_primer_display_over_other_apps), new OverlayPermissionSettingsListener(SettingsActivity.this), false);
						}
					}
					else if (s.equals(getString(R.string.btn_capture_disable))) {
						// commit() writes synchronously, so the rebuilt list in onEngineReady()
						// sees the new values. Disabling also resets hideCapturePrimer, so the
						// primer can show again.
						navigator.getPreferences().edit()
								.putBoolean("captureEnabled", false)
								.putBoolean("hideCapturePrimer", false)
										.commit();
						onEngineReady();
					}
					break;
				}
			}
		}
	}

	/**
	 * Displays a confirmation dialog for deregistration.
	 */
	private void promptUserForDeregistration() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_attention);
		builder.setMessage(MessageUtil.getMessage(activity, R.string.title_message_deregister_confirmation));
		builder.setPositiveButton(R.string.btn_deregister, new SettingsRefreshListener(this));
		builder.setNegativeButton(R.string.btn_cancel, new SettingsDismissListener(this));
		// Kept in a static field so the listeners created with this activity can reach the open
		// dialog.
		confirmDialog = builder.create();
		confirmDialog.setOnDismissListener(new SettingsDismissEnableListener(this));
		confirmDialog.show();
		// Runs after show(), once the dialog's views exist.
		centerDialogMessage(confirmDialog);
	}

	/**
	 * Rebuilds the whole list and a new adapter on every call; the capture handlers call it to
	 * refresh.
	 */
	@Override
	public void onEngineReady() {
		// Store the app version label.
		versionName = getString(R.string.title_app_version);

		// About section.
		List<ListItem> items = new ArrayList<>();
		String title = getString(R.string.title_about);
		items.add(new HeaderItem(title));

		// Create item with the determined app version and add it to the list.
		title = getString(R.string.title_app_version);
		String detail = null;
		try {
			// If the lookup fails, the version item shows a null detail instead of aborting the
			// list.
			detail = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException: " + e.getMessage(), e);
		}

		items.add(new ActionItem(title, detail));

		boolean hasProfiles = hasProfiles();
		// The settings section appears only with at least one profile. Push setup is offered only
		// until the token is recorded as sent to the server.
		if (hasProfiles) {
			title = getString(R.string.title_settings);
			items.add(new HeaderItem(title));
			boolean sentTokenToServer = navigator.getPreferences().getBoolean("sentTokenToServer", false);

			if (!sentTokenToServer) {
				title = getString(R.string.btn_setup_push_notification);
				items.add(new ActionItem(title, ""));
			}

			title = getString(R.string.btn_deregister);
			items.add(new ActionItem(title, ""));
		}

		// Create a list and add it to the ListView.
		SettingsAdapter adapter = new SettingsAdapter(this, items);
		settingsList.setAdapter(adapter);

		// Add click listener for the settings list.
		settingsList.setOnItemClickListener(new ItemClickListener(adapter));
	}

	@Override
	public void onLoginSucceeded() {
		startDeregistration();
	}

	@Override
	public void onLoginFailed() {
		showDialogWithResTitle(R.string.title_deregister, R.string.error_message_login_cancelled, null);
	}

	/**
	 * Initiate the deregistration process.
	 */
	public final void startDeregistration() {
		// Order of sources: the collected token when enabled, then pendingData, else log in first.
		// onLoginSucceeded() re-enters here.
		if (IdqConnectApplication.loggedIn){
			deregisterWith(IdqConnectApplication.getKey());
		} else if (pendingData != null) {
			deregisterWith(pendingData);
		} else {
			startLoginActivity();
		}
	}

	/**
	 * Kick off IDQ deregistration with given data.
	 *
	 * @param data
	 *          Data handed to the deregistration task.
	 */
	public final void deregisterWith(byte[] data) {
		// Disable buttons before starting deregistration task.
		if (okButton != null)
			okButton.setEnabled(false);

		showDialogFragment(-103);

		// Start clearing session data.
		navigator.pauseSessionTimer();
		// The session is cleared before the new data is stored and the task starts.
		ActivityNavigator.storeKey(data);

		// Launch the deregistration task.
		IDQDeregistrationTask.run(this, data, this);
	}

	/**
	 * Enable the capture feature and refresh the list.
	 */
	public final void enableCapture() {
		navigator.getPreferences().edit().putBoolean("captureEnabled", true).commit();
		onEngineReady();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; the overlay permission itself is re-checked.
		if (requestCode == 2084) {
			if (Settings.canDrawOverlays(this)) {
				enableCapture();
			} else {
				showDialogWithResTitle(R.string.error_title_permissions_check, R.string.error_message_display_over_apps_permission_denied, null);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(navigator.createIntent(AuthActivity.class, 0));
		finish();
		animateSlideInFromLeft();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		titleView = findViewById(R.id.title);
		settingsList = findViewById(R.id.settings_list);
		okButton = findViewById(R.id.settings_button_ok);

		// Set text on the title.
		String title = wrapMessage(R.string.title_settings);
		titleView.setText(title);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigator.navigateToWithFlags(SettingsActivity.this, AuthActivity.class, 0);
				animateSlideInFromLeft();
			}
		});

		RelativeLayout headerView = findViewById(R.id.header_layout);
		LinearLayout footerView = findViewById(R.id.footer_layout);
		ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
		layoutHelper.applyLayoutSpacing(headerView, footerView);
		screenDiagonal = layoutHelper.screenDiagonal;
		if (screenDiagonal > 6.0f) {
			titleView.setTextSize(32.0f);
			okButton.setTextSize(32.0f);
		}
	}

	@Override
	public void onDeregistrationFailure(IIDQError error) {
		// The delegate may run off the UI thread, so all view and dialog work is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialogFragment();
				navigator.resumeSessionTimer();
				// Re-enable the OK button
				okButton.setEnabled(true);

				int messageId = MessageUtil.mapErrorCode(error.getErrorCode());
				String errorMessage;
				// These three messages are shown as-is. Any other message is inserted into the
				// error_message_deregister template through String.format.
				if (messageId != R.string.error_message_deregister_default && messageId != R.string.message_deregister_success && messageId != R.string.error_message_signature_verification_failed) {
					String diagnostics = MessageUtil.getMessage(activity, messageId);
					String template = getString(R.string.error_message_deregister);
					errorMessage = String.format(template, diagnostics);
				} else {
					errorMessage = MessageUtil.getMessage(activity, messageId);
				}

				// For code 302, pendingData is cleared, so a retry through startDeregistration()
				// needs a new login unless collected tokens are enabled.
				if (error.getErrorCode() == IDQResultCode.DEREG_SIGNATURE_VERIFICATION_FAILED) {
					// Forget the pending deregistration data before offering a retry.
					pendingData = null;
					showErrorDialog(
							R.string.title_deregister,
							R.string.btn_try_again,
							errorMessage,
							error,
							null,
							new BaseDialogOkListener(SettingsActivity.this));
				} else {
					showErrorDialog(
							R.string.title_deregister,
							R.string.btn_ok,
							errorMessage,
							error,
							null,
							new BaseDismissListener(SettingsActivity.this));
				}
			}
		});
	}

	@Override
	public void onDeregistrationSuccess(IIDQDeregistrationResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clear all the preferences except the privacy policy status.
				SharedPreferences.Editor editor = navigator.getPreferences().edit();
				// Every stored key except privacyPolicyAgreed is removed, and commit() finishes
				// before the registered flag is reset and the dialog appears.
				Map<String, ?> all = navigator.getPreferences().getAll();
				all.remove("privacyPolicyAgreed");
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					editor.remove(entry.getKey());
				}
				editor.commit();

				removeDialogFragment();

				IdqConnectApplication.setLoggedIn(false);

				String message;

				int messageId = MessageUtil.mapErrorCode(result.getCode());
				// Unlike the failure path, the signature-verification message is wrapped in the
				// template here.
				if (messageId == R.string.error_message_deregister_default || messageId == R.string.message_deregister_success) {
					message = getString(messageId);
				} else {
					String diagnostics = getString(messageId);
					String template = getString(R.string.error_message_deregister);
					message = String.format(template, diagnostics);
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getString(R.string.title_deregister))
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_ok, new SettingsDialogNavigationListener(SettingsActivity.this, true));
				AlertDialog dialog = alert.create();
				dialog.show();
				centerDialogMessage(dialog);
			}
		});
	}
}
