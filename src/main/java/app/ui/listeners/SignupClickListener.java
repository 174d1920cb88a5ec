package app.ui.listeners;

import android.view.View;

import com.calvonor.idqconnect.ui.SignupActivity;

public class SignupClickListener implements View.OnClickListener {
    public final SignupActivity activity;

    public SignupClickListener(SignupActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls the static submitEmail with the stored activity. The clicked view is ignored.
     */
    @Override
    public void onClick(View v) {
        SignupActivity.submitEmail(activity);
    }
}
