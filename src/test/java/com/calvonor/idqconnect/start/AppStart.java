/*
 * Drives the app from a launcher intent through up to five screens. Each screen is built from the
 * intent the previous one started, and its visible texts are printed. The run stops when no
 * activity was started or the limit is reached. The server URL preference is written before the
 * first activity is built, so the app talks to the local server from its first request.
 */
package com.calvonor.idqconnect.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonor.idqconnect.core.ActivityNavigator;
import com.calvonor.idqconnect.ui.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

/**
 * The README's start command: runs the app under Robolectric as the launcher would, against the
 * stand-in server on 127.0.0.1, and prints each screen it reaches. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        int port = server.start(0);
        ActivityNavigator.from(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putString("serverUrl", "http://127.0.0.1:" + port + "/").commit();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        // The cap of five stops a chain of screens that keep starting one another from running
        // forever.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            // The class is loaded by the name in the started intent, and setup() takes the
            // activity through create, start and resume so its views are laid out before printing.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first. A shown TextView with text is printed on one line, with its
     * line breaks replaced by spaces, and is not descended into.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
