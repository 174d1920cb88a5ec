/*
 * Shows one of a fixed set of dialogs, chosen by the integer DialogFlag in the fragment's
 * arguments. Negative flags give a cancelable, indeterminate progress spinner with a message and
 * no title. Positive flags give an alert with a title, a message and an OK button. progressDialog
 * and cancelListener are static, so every instance shares them. cancelListener must therefore be
 * set before the dialog is built for it to apply, and progressDialog always holds the most recent
 * spinner.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belsavia.idqaccess.R;

import androidx.fragment.app.DialogFragment;

import com.calvonor.idqconnect.util.MessageUtil;

public class AlertDialogFragment extends DialogFragment {
	public static ProgressDialog progressDialog = null;
	public static DialogInterface.OnCancelListener cancelListener = null;

	public final ProgressDialog showProgressDialog(int title, int message) {
		// A title of -1 means no title. The spinner gets an empty string instead of a resource
		// lookup, which would throw for -1.
		if (title == -1) {
			progressDialog = ProgressDialog.show(getActivity(), "", requireContext().getResources().getString(message), true, true, cancelListener);
		} else {
			progressDialog = ProgressDialog.show(getActivity(), requireContext().getResources().getString(title), requireContext().getResources().getString(message), true, true, cancelListener);
		}
		// Back still cancels the spinner and calls cancelListener, but a touch outside it does
		// not.
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// A fixed entry is written before the superclass saves its state, so the saved bundle
		// always holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	public final AlertDialog createAlertDialog(int title, int message, boolean cancelable)
	{
		// The message is built by MessageUtil from the activity and resource id, not by a plain
		// getString call.
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(MessageUtil.getMessage(getActivity(), message))
				.setCancelable(cancelable)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK dismisses this fragment and with it the dialog.
						dismiss();
					}
				})
				.create();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog localAlertDialog = null;
		// Bundle.getInt returns 0 for a missing key, which matches no case. ProgressDialog is a
		// subclass of AlertDialog, so both kinds of dialog fit the same variable.
		switch (getArguments().getInt("DialogFlag")) {
			case -109:
				localAlertDialog = showProgressDialog(-1, R.string.message_getting_push_token);
				break;
			case -108:
				localAlertDialog = showProgressDialog(-1, R.string.message_signing_up);
				break;
			case -107:
				localAlertDialog = showProgressDialog(-1, R.string.message_loading_dar_list);
				break;
			case -106:
				localAlertDialog = showProgressDialog(-1, R.string.message_dar_response);
				break;
			case -105:
				localAlertDialog = showProgressDialog(-1, R.string.message_loading_dar);
				break;
			case -104:
				localAlertDialog = showProgressDialog(-1, R.string.message_subscribing_push);
				break;
			case -103:
				localAlertDialog = showProgressDialog(-1, R.string.message_deregistering);
				break;
			case -102:
				localAlertDialog = showProgressDialog(-1, R.string.message_authenticating);
				break;
			case -101:
				localAlertDialog = showProgressDialog(-1, R.string.message_registering);
				break;
			// Flag 1, like any flag not listed, leaves the result null.
			case 1:
				break;
			case 100:
				localAlertDialog = createAlertDialog(R.string.error_title_personal_identifier_creation, R.string.error_message_pin_too_short, true);
				break;
			case 109:
				localAlertDialog = createAlertDialog(R.string.error_title_personal_identifier_creation, R.string.error_message_pin_mismatch, true);
				break;
			case 111:
				localAlertDialog = createAlertDialog(R.string.error_title_local_authentication, R.string.error_message_incorrect_pin, true);
				break;
			case 114:
				localAlertDialog = createAlertDialog(R.string.error_title_no_network, R.string.error_message_no_network, true);
				break;
			case 115:
				localAlertDialog = createAlertDialog(R.string.error_title_personal_identifier_null_android, R.string.error_message_personal_identifier_null_android, true);
				break;
			// Both flags show the same not-registered message.
			case 118:
			case 119:
				localAlertDialog = createAlertDialog(R.string.error_title_reg, R.string.error_message_not_reg_qr, true);
				break;
			// These two alerts are built non-cancelable, so only OK closes them.
			case 202:
				localAlertDialog = createAlertDialog(R.string.error_title_timeout, R.string.error_reason_connection_failed, false);
				break;
			case 203:
				localAlertDialog = createAlertDialog(R.string.error_title_reg, R.string.error_reason_internal, false);
				break;
		}
		return localAlertDialog;
	}
}
