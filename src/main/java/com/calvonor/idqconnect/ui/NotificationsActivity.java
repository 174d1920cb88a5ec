/*
 * Lists the notifications that the IDQ engine retrieves with a key, and lets the user open one in
 * HandleNotificationActivity or return to AuthActivity. loadNotifications picks the key: the
 * unlocked application key first, then pendingData; with neither, it starts login, and
 * onLoginSucceeded loads again. retrieveNotifications clears the system notifications and the
 * list, shows a dialog, pauses the session timer and starts the asynchronous task. The success or
 * failure callback then runs on the UI thread to remove the dialog, rebuild the adapter items from
 * the notifications field and resume the timer. Rows are built in the same order as notifications,
 * so a row position indexes that list directly.
 */
package com.calvonor.idqconnect.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.listeners.BaseDialogOkListener;
import app.ui.listeners.NotificationsRefreshTask;
import app.ui.listeners.ScreenLayoutHelper;

import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.util.MessageUtil;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idq.IIDQError;
import com.belsavia.idq.IIDQNotification;
import com.belsavia.idq.IIDQRetrieveAllNotificationDetailsResult;
import com.belsavia.idq.android.IDQRetrieveAllNotificationDetailsTask;
import com.belsavia.idq.android.IIDQRetrieveAllNotificationDetailsDelegate;
import com.belsavia.idq.IDQResultCode;
import com.belsavia.idqaccess.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends BaseActivity implements IIDQRetrieveAllNotificationDetailsDelegate {

    /**
     * The source for row clicks; the adapter's items are rebuilt from this list after every
     * change, which keeps the indices aligned.
     */
    public List<IIDQNotification> notifications;
    public IIDQNotification selectedNotification;

    public ListView notificationsList;
    public NotificationAdapter adapter;


    public Button refreshButton;
    /**
     * Static so the static NotificationAdapter can read it. It is written in onCreate, so it holds
     * the value of the most recently created instance.
     */
    public static float screenDiagonal;
    public Button okButton;
    public TextView titleView;
    public TextView emptyView;

    /**
     * Load notifications after login
     */
    @Override
    public void onEngineReady() {
        // While loginReturned is set, nothing is loaded here. In both cases the flag is cleared
        // afterwards, so only one engine-ready call is skipped.
        if (!loginReturned) {
            // login did not occur - load notifications
            if (isOffline()) {
                showNoNetworkError();
            }
            else if (isTouchExplorationOn()) {
                // Add a short delay before loading the notifications
                new Handler().postDelayed(new NotificationsRefreshTask(this), 100);
            }
            else {
                loadNotifications();
            }
        }
        loginReturned = false;
    }

    @Override
    public void onLoginSucceeded() {
        loadNotifications();
    }

    @Override
    public void onLoginFailed() {
        // A cancelled login leaves the list empty, so this message is shown through the empty
        // view.
        emptyView.setText(R.string.error_message_login_cancelled);
    }


    @Override
    public void showNoNetworkError(){
        // The listener runs on any dismissal of the dialog, so closing it in any way navigates
        // back to AuthActivity.
        showDialogWithResTitle(R.string.error_title_no_network, R.string.error_message_no_network, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Return to the main menu
                navigator.navigateTo(NotificationsActivity.this, AuthActivity.class);
                animateSlideInFromLeft();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout
        setContentView(R.layout.activity_notifications);

        titleView = findViewById(R.id.title);
        notificationsList = findViewById(R.id.notifications_list);
        emptyView = findViewById(R.id.notifications_empty_list_view);
        // The ListView shows emptyView whenever the adapter has zero items, which is where the
        // later status messages appear.
        notificationsList.setEmptyView(emptyView);

        okButton = findViewById(R.id.notifications_button_ok);
        refreshButton = findViewById(R.id.notifications_button_refresh);

        titleView.setText(wrapMessage(R.string.title_dar_list));

        ScreenLayoutHelper layoutHelper = new ScreenLayoutHelper(this);
        RelativeLayout headerLayout = findViewById(R.id.header_layout);
        LinearLayout footerLayout = findViewById(R.id.footer_layout);
        layoutHelper.applyLayoutSpacing(headerLayout, footerLayout);

        // screenDiagonal is static since it is needed by the NotificationsAdapter, which is a different class
        screenDiagonal = layoutHelper.screenDiagonal;
        if (screenDiagonal > 6) {
            titleView.setTextSize(32);
            emptyView.setTextSize(30);
            emptyView.setPadding(25, 0, 25, 0);
            okButton.setTextSize(32);
            refreshButton.setTextSize(32);
        }

        // The adapter starts empty; retrieveNotifications and the two callbacks later replace its
        // items wholesale.
        adapter = new NotificationAdapter(this, new ArrayList<NotificationItem>());
        notificationsList.setAdapter(adapter);
        notificationsList.setOnItemClickListener(new NotificationClickListener(adapter));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Return to the main menu

                navigator.navigateToWithFlags(NotificationsActivity.this, AuthActivity.class, 0);
                animateSlideInFromLeft();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNotifications();
            }
        });
    }

    /**
     * Load notifications if possible.
     */
    public final void loadNotifications() {
        if (IdqConnectApplication.loggedIn) {
            // IDQ is unlocked, proceed with retrieving notifications
            retrieveNotifications(IdqConnectApplication.getKey());
        }
        else {
            // IDQ not unlocked, check for pending password
            if (pendingData != null) {
                retrieveNotifications(pendingData);
            }
            else {
                startLoginActivity();
            }
        }
    }

    public final void retrieveNotifications(byte[] password) {

        // Clear any notifications in the notification manager
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every status-bar notification posted by this app before the fresh list
        // is fetched.
        notificationMgr.cancelAll();

        // The dialog shown here stays on screen until one of the two callbacks calls
        // removeDialogFragment.
        showDialogFragment(-107);

        // The session timer is paused for the whole request and resumed in both callbacks.
        navigator.pauseSessionTimer();
        // Clear the current data
        notifications = new ArrayList<IIDQNotification>();
        adapter.items = buildNotificationItems();
        adapter.notifyDataSetChanged();

        ActivityNavigator.storeKey(password);

        // Retrieve notifications
        IDQRetrieveAllNotificationDetailsTask.run(NotificationsActivity.this, password, NotificationsActivity.this);
    }

    /**
     * Builds one item per notification in the same order, so item i shows the title of
     * notifications.get(i); the click listener relies on this.
     */
    public List<NotificationItem> buildNotificationItems() {
        List<NotificationItem> result = new ArrayList<>();
        for (IIDQNotification notification : notifications) {
            result.add(new NotificationItem(notification.getTitle()));
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Return to the main menu
        startActivity(navigator.createIntent(AuthActivity.class, 0));
        finish();
        animateSlideInFromLeft();
    }

    @Override
    public void onRetrieveAllNotificationDetailsFailure(IIDQError error) {
        // All view updates go through runOnUiThread, which runs the work immediately when already
        // on the UI thread and queues it otherwise.
        NotificationsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogFragment();

                // Clear the local data
                adapter.items = buildNotificationItems();
                adapter.notifyDataSetChanged();

                navigator.resumeSessionTimer();

                // Display an alert with an error message
                int errorResId = MessageUtil.getErrorMessageResId(error.getErrorCode());
                String errorMessage;
                // The default message and the signature-failure message stand alone. Any other
                // specific message is inserted as the argument of the generic
                // error_message_retrieve_dar_list text.
                if (errorResId == R.string.error_message_retrieve_dar_list_default || errorResId == R.string.error_message_signature_verification_failed) {
                    // If the error code is not recognized, or if the verification failed, just print the message
                    errorMessage = MessageUtil.getMessage(activity, errorResId);
                }
                else {
                    // Otherwise add the specific message to the generic message
                    errorMessage = getString(R.string.error_message_retrieve_dar_list, MessageUtil.getMessage(activity, errorResId));
                }

                // A signature failure clears pendingData. Unless the application is already
                // unlocked, the next loadNotifications therefore finds no key and starts login
                // instead of retrying the same data. The dialog's try-again button is handled by
                // BaseDialogOkListener.
                if (error.getErrorCode() == IDQResultCode.DAR_LIST_SIGNATURE_VERIFICATION_FAILED) {
                    // Clear the stored password
                    pendingData = null;
                    // Offer to try entering the password again
                    showErrorDialog(R.string.error_title_retrieve_dar_list, R.string.btn_try_again, errorMessage, error, null, new BaseDialogOkListener(NotificationsActivity.this));
                }
                else {
                    // Some other error has occurred
                    showErrorMessage(R.string.error_title_retrieve_dar_list, errorMessage, error);
                }
            }
        });
    }

    @Override
    public void onRetrieveAllNotificationDetailsSuccess(IIDQRetrieveAllNotificationDetailsResult result) {
        NotificationsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogFragment();

                // Update the local data
                notifications = result.getNotifications();
                adapter.items = buildNotificationItems();
                adapter.notifyDataSetChanged();

                // All notifications have been loaded, update the empty list message
                emptyView.setText(R.string.message_dar_list);

                persistPendingData();
                navigator.resumeSessionTimer();
            }
        });
    }

    public class NotificationClickListener implements AdapterView.OnItemClickListener {

        public NotificationClickListener(NotificationAdapter adapter) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes notifications directly, which works because the adapter rows are
            // built from that list in the same order.
            selectedNotification = notifications.get(position);

            Intent intent = new Intent(NotificationsActivity.this, HandleNotificationActivity.class);
            // The body, title and challenge are passed as extras, and the result returns to this
            // activity with request code 0.
            intent.putExtra("message", selectedNotification.getBody());
            intent.putExtra("title", selectedNotification.getTitle());
            intent.putExtra("challenge", selectedNotification.getChallenge());
            startActivityForResult(intent, 0);
            animateSlideInFromRight();
        }
    }

    /** View Adapter to display notifications list */
    public static class NotificationAdapter extends BaseAdapter {

        public List<NotificationItem> items;
        public LayoutInflater inflater;

        public NotificationAdapter(Context context, List<NotificationItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since an item carries no id of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NotificationItem item = items.get(position);

            View row = convertView;

            // Rows are recycled: a convertView supplied by the ListView is reused and a new row is
            // inflated only when it is null. The title is set on every call, so a reused row never
            // shows stale text.
            if (row == null) {
                row = inflater.inflate(R.layout.notifications_list_item, null);
            }

            TextView title = row.findViewById(R.id.title);
            title.setText(item.title);
            // Reads the static value set in the activity's onCreate, because this static class
            // holds no reference to the activity.
            if (screenDiagonal > 6) {
                title.setTextSize(26);
            }

            return row;
        }
    }

    public static class NotificationItem {
        public final String title;

        public NotificationItem(String title) {
            // Any title that MessageUtil.isNotEmpty rejects is replaced by the literal text
            // "null", so the title field is never left null.
            if (MessageUtil.isNotEmpty(title)) {
                this.title = title;
            }
            else {
                this.title = "null";
            }
        }
    }
}
