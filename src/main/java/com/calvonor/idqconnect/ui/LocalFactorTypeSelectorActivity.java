/*
 * Lets the user choose a local factor (a PIN, NFC, or the device lock screen) and opens the setup
 * screen for that choice. onCreate builds a fixed three-item list, binds it through
 * LocalFactorAdapter, and attaches an ItemClickListener that dispatches on each item's title
 * resource. The static screenSizeInches is filled in onCreate from ScreenLayoutHelper and read by
 * the adapter, so rows get larger text on screens over six inches. Back navigation clears the
 * session and then branches on IdqConnectApplication.localFactorMode.
 */
package com.calvonor.idqconnect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.belsavia.idqaccess.R;

import app.ui.listeners.ScreenLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalFactorTypeSelectorActivity extends BaseActivity {
    /**
     * Static so the inner adapter can read it; it keeps the last value stored by any instance
     * until the next onCreate overwrites it.
     */
    public static float screenSizeInches;

    @Override
    public void onBackPressed() {
        // The pending payload and the session are dropped before either branch runs, so both ways
        // out of this screen discard them.
        IdqConnectApplication.currentPayload = null;
        IdqConnectApplication.clearSession();
        // Mode 0 goes back to AuthActivity with a left slide; any other mode is reset to 0 and
        // this activity finishes.
        if(IdqConnectApplication.localFactorMode == 0) {
            navigator.navigateTo(activity, AuthActivity.class);
            animateSlideInFromLeft();
        } else {
            IdqConnectApplication.localFactorMode = 0;
            finish();
        }
    }

    public TextView titleView;
    public ListView localFactorList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_factor_selection);

        titleView = findViewById(R.id.title);
        localFactorList = findViewById(R.id.local_factor_list);

        titleView.setText(wrapMessage(R.string.title_local_factor_selection));

        // The order here is only display order: the click handler matches on titleResId rather
        // than position, so reordering the rows does not change where a tap leads.
        final List<LocalFactorItem> localFactorItems = new ArrayList<>();

        localFactorItems.add(new LocalFactorItem(R.string.radio_pin, R.drawable.pin_pad_dark));
        localFactorItems.add(new LocalFactorItem(R.string.radio_nfc, R.drawable.nfc_dark));
        localFactorItems.add(new LocalFactorItem(R.string.radio_lock_screen, R.drawable.ic_fingerprint_black_48dp));

        final LocalFactorAdapter adapter = new LocalFactorAdapter(LocalFactorTypeSelectorActivity.this, localFactorItems);
        localFactorList.setAdapter(adapter);
        // The listener keeps the adapter so it can look up the tapped item by position.
        localFactorList.setOnItemClickListener(new ItemClickListener(adapter));

        ScreenLayoutHelper screenLayoutHelper = new ScreenLayoutHelper(this);
        // Stored before the size check below; rows are drawn during layout after onCreate returns,
        // so getView sees this value.
        screenSizeInches = screenLayoutHelper.screenDiagonal;
        screenLayoutHelper.applyLayoutSpacing(findViewById(R.id.header_layout), findViewById(R.id.footer_layout));

        if (screenSizeInches > 6) {
            titleView.setTextSize(32);
        }
    }

    /**
     * Maps a tapped row to its setup screen by the item's title resource: radio_nfc opens
     * NfcActivity, radio_lock_screen opens LockScreenSetupActivity, and anything else, including
     * radio_pin, opens PinCreationActivity.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public LocalFactorAdapter adapter;

        public ItemClickListener(LocalFactorAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View localFactorRow, int position, long id) {
            LocalFactorItem localFactor = adapter.getItem(position);
            switch (localFactor.titleResId) {
                case R.string.radio_nfc:
                    // NEW_TASK with CLEAR_TASK starts the target in a fresh task, so this selector
                    // does not stay underneath it; the slide animation is applied after finish().
                    startActivity(navigator.createIntent(NfcActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                    animateSlideInFromRight();
                    break;
                case R.string.radio_lock_screen:
                    startActivity(navigator.createIntent(LockScreenSetupActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                    animateSlideInFromRight();
                    break;
                default:
                    startActivity(navigator.createIntent(PinCreationActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                    animateSlideInFromRight();
                    break;
            }
        }
    }

    /**
     * Immutable pair of a string resource ID and a drawable resource ID for one row.
     */
    public class LocalFactorItem {

        public final int titleResId;
        public final int iconResId;

        public LocalFactorItem(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }
    }

    public class LocalFactorAdapter extends ArrayAdapter<LocalFactorItem> {
        public LayoutInflater inflater;
        public List<LocalFactorItem> items;

        public LocalFactorAdapter(Context context, List<LocalFactorItem> localFactorItems) {
            // Resource 0 is passed because getView inflates the row layout itself.
            super(context, 0, localFactorItems);
            this.inflater = LayoutInflater.from(context);
            items = localFactorItems;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            LocalFactorItem localFactorItem = getItem(position);

            //reference to the list item root view
            if (null == contentView) {
                // Inflates only when no recycled row is offered; a recycled row is refilled below,
                // so every field has to be set on each call.
                contentView = inflater.inflate(R.layout.local_factor_list_item, null);
            }

            TextView tv = contentView.findViewById(R.id.title);
            tv.setText(localFactorItem.titleResId);
            // Uses the same six-inch threshold as the title, read from the static field.
            if (screenSizeInches > 6) {
                tv.setTextSize(26);
            }

            ImageView imageView = contentView.findViewById(R.id.image);
            imageView.setImageResource(localFactorItem.iconResId);

            return contentView;
        }
    }
}
