/*
 * Dialog that shows an NFC PIN, lets the user switch between masked and visible, and offers
 * use-NFC and cancel buttons. Built through the full constructor, it uses the listeners and
 * context passed in. Re-created by the framework through the empty constructor, it reads the PIN
 * from its arguments and builds its listeners for the hosting activity, which must then be an
 * NfcActivity. Each show/hide tap changes the input type and label and sends an accessibility
 * announcement through the stored context.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavia.idqaccess.R;

import androidx.fragment.app.DialogFragment;

import com.calvonor.idqconnect.ui.NfcActivity;
import com.calvonor.idqconnect.util.MessageUtil;

public class NfcPinDialogFragment extends DialogFragment
{
    public String pin;
    /**
     * False means the next tap on the show button reveals the PIN; true means it masks it.
     */
    public boolean pinVisible = false;
    public TextView hiddenPin;
    public TextView visibilityLabel;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * Null after framework re-creation, which is the signal onCreateDialog checks; it is then set
     * to the hosting activity.
     */
    public Context context;

    /** Used by the framework when it re-creates the dialog, for example after a rotation. */
    public NfcPinDialogFragment()
    {
    }

    /**
     * The PIN, listeners and context are held as fields; the PIN is also kept in the arguments,
     * so a re-created dialog can build its listeners again.
     */
    public NfcPinDialogFragment(String pin, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, Context context)
    {
        // Only the arguments bundle survives re-creation, because the framework builds a new
        // instance with the empty constructor; the listener and context fields start null in that
        // instance.
        this.pin = pin;
        positiveListener = positive;
        negativeListener = negative;
        this.context = context;
        Bundle args = new Bundle();
        args.putString("pin", pin);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Re-created by the framework: the PIN comes from the arguments and the listeners are
        // built for the new activity.
        if (context == null)
        {
            // The cast requires the host to be an NfcActivity; any other host throws a
            // ClassCastException here.
            NfcActivity activity = (NfcActivity) getActivity();
            pin = getArguments().getString("pin");
            positiveListener = new NfcConfirmClickListener(activity, pin);
            negativeListener = new NfcDismissClickListener(activity);
            context = activity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_nfc_android)
                .setPositiveButton(R.string.btn_use_nfc_android, positiveListener)
                .setNegativeButton(R.string.btn_cancel, negativeListener);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.nfc_dialog, null);
        TextView text = dialogView.findViewById(R.id.textView);
        hiddenPin = dialogView.findViewById(R.id.hidden_pin);
        hiddenPin.setText(pin);
        visibilityLabel = dialogView.findViewById(R.id.visibility_label);
        LinearLayout showButton = dialogView.findViewById(R.id.show_pin);

        // The message is built with the stored context, while the builder and inflater use getActivity().
        text.setText(MessageUtil.getMessage(context, R.string.message_nfc_android));

        showButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (pinVisible)
                {
                    // Masks the PIN using the text class with the password variation.
                    hiddenPin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    visibilityLabel.setText(R.string.btn_show_pin_android);
                    announceForAccessibility(getString(R.string.btn_show_pin_android));
                }
                else
                {
                    hiddenPin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    visibilityLabel.setText(R.string.btn_hide_pin_android);
                    // Revealing reads out the PIN itself followed by the hide label: for PIN 1234,
                    // the text spoken is "1234. " followed by that label.
                    announceForAccessibility(hiddenPin.getText().toString() + ". " + getString(R.string.btn_hide_pin_android));
                }
                // Flipped after the branch, so the next tap takes the other path.
                pinVisible = !pinVisible;
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * Sends one announcement event only while the accessibility manager reports it is enabled;
     * otherwise the call does nothing.
     */
    public void announceForAccessibility(String announcement) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            // The event is filled as an announcement attributed to this fragment's class and the
            // app's package before it is sent.
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(NfcPinDialogFragment.class.getName());
            event.setPackageName(context.getPackageName());
            event.getText().add(announcement);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
