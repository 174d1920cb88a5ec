/*
 * Timer task that, when it fires, marks the whole application as logged out through its static
 * setter.
 */
package app.common;

import com.calvonor.idqconnect.app.IdqConnectApplication;

import java.util.TimerTask;

public class ApplicationTimerTask extends TimerTask {
    public ApplicationTimerTask(IdqConnectApplication app) { }

    @Override
    public void run() {
        IdqConnectApplication.setLoggedIn(false);
    }
}
