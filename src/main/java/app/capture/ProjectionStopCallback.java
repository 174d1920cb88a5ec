/*
 * When the media projection stops, releases the virtual display held by the given service; that
 * display must already exist when the stop arrives.
 */
package app.capture;

import android.media.projection.MediaProjection;

import com.calvonor.idqconnect.service.FloatingScreenshotButtonService;

public class ProjectionStopCallback extends MediaProjection.Callback {
    public final FloatingScreenshotButtonService service;

    public ProjectionStopCallback(FloatingScreenshotButtonService service) {
        this.service = service;
    }

    @Override
    public void onStop() {
        service.virtualDisplay.release();
    }
}
