/*
 * Shows a long toast saying clearing data is not allowed, then finishes at once, so the screen
 * closes as soon as it is created.
 */
package com.calvonor.idqconnect.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belsavia.idqaccess.R;

public class ManageSpaceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Toast.makeText(getApplicationContext(), R.string.alert_message_clear_data_not_allowed, Toast.LENGTH_LONG).show();
        finish();
    }
}
