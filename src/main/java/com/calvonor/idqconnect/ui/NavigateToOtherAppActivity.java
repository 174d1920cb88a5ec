/*
 * Shows the outcome of an exchange with another app. The activity is launched with optional
 * appName and clipboardAuthErrorMessage extras. A non-empty error extra produces an error screen
 * that uses the message as its title; otherwise a success screen with an animated green checkmark
 * is shown. In both cases the shared message template is filled with the app name, or with an
 * empty name and collapsed whitespace when none is given. ScreenLayoutHelper sizes the header,
 * footer and success button, and text is enlarged when its screenDiagonal exceeds 6.
 */
package com.calvonor.idqconnect.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.listeners.ScreenLayoutHelper;

import com.calvonor.idqconnect.util.MessageUtil;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.belsavia.idqaccess.R;

import org.apache.commons.lang3.StringUtils;

public class NavigateToOtherAppActivity extends BaseActivity{

    public TextView titleView;
    public TextView navigateBackTitle;
    public TextView navigateBackMessage;

    public LinearLayout footerLayout;
    public LinearLayout footerLogoContainer;
    public Button okButton;

    public CircularProgressButton successButton;

    /**
     * Show a checkmark and display a green background to indicate a successful action
     */
    public final void showCheckmark() {
        // The button cannot animate before its first draw, so this method re-posts itself every 10
        // ms on the current thread's looper until the state changes. It is called only from
        // onCreate's success branch.
        if (successButton.getState() == CircularProgressButton.State.BEFORE_DRAW) {
            // Wait until the view is drawn
            new Handler().postDelayed(this::showCheckmark, 10);
        }
        else {
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.auth_checkmark);
            int color = getColor(R.color.checkmark_background_green);

            successButton.startAnimation();
            successButton.doneLoadingAnimation(color, icon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigate_to_other_app);

        titleView = findViewById(R.id.title);

        okButton = findViewById(R.id.button_ok);

        successButton = findViewById(R.id.success_button);
        navigateBackTitle = findViewById(R.id.navigate_back_title);
        navigateBackMessage = findViewById(R.id.navigate_back_message);
        footerLogoContainer = findViewById(R.id.container_footer_logo);
        footerLayout = findViewById(R.id.footer_layout);

        ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        layoutHelper.applyLayoutSpacing(headerLayout, footerLayout);
        layoutHelper.setButtonSize(successButton, 0.3333);

        float screenDiagonal = layoutHelper.screenDiagonal;
        if (screenDiagonal > 6) {
            titleView.setTextSize(32);
            okButton.setTextSize(32);
            navigateBackTitle.setTextSize(30);
            navigateBackTitle.setPadding(25, 0, 25, 0);
        }

        titleView.setText(wrapMessage(R.string.app_name));

        // Check if there was an error during clipboard communication with the other app
        String otherAppName = getIntent().getStringExtra("appName");
        String errorMessage = getIntent().getStringExtra("clipboardAuthErrorMessage");

        // Any non-empty error extra selects the error layout, whether or not an app name was
        // supplied.
        if (MessageUtil.isNotEmpty(errorMessage)) {
            if (MessageUtil.isNotEmpty(otherAppName)) {
                navigateBackMessage.setText(getString(R.string.message_navigate_to_other_app_error, otherAppName));
            }
            else {
                // With no app name, the template is filled with an empty string. normalizeSpace
                // then trims the text and collapses the leftover double space, so "Go back to
                // app" becomes "Go back to app".
                navigateBackMessage.setText(StringUtils.normalizeSpace(getString(R.string.message_navigate_to_other_app_error, "")));
            }

            // The error screen hides the checkmark and the footer logo but keeps footerLayout,
            // with okButton, visible.
            successButton.setVisibility(View.GONE);

            navigateBackTitle.setText(errorMessage);

            footerLogoContainer.setVisibility(View.GONE);
        }
        else {
            if (MessageUtil.isNotEmpty(otherAppName)) {
                navigateBackMessage.setText(getString(R.string.message_navigate_to_other_app_success, otherAppName));
            }
            else {
                navigateBackMessage.setText(StringUtils.normalizeSpace(getString(R.string.message_navigate_to_other_app_success, "")));
            }

            // On success the whole footer, including okButton, is hidden, leaving the checkmark
            // animation as the only feedback.
            footerLayout.setVisibility(View.GONE);

            showCheckmark();
        }
    }
}
