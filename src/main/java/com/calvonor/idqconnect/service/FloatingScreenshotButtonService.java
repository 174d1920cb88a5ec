package com.calvonor.idqconnect.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.app.NotificationCompat;

import com.belsavia.idqaccess.R;

import app.capture.ProjectionStopCallback;
import app.scan.ScreenshotReader;

/**
 * Shows a floating button over other apps. A tap captures the screen once with the capture grant
 * (extras resultCode and resultIntent) and hands the first frame to ScreenshotReader, which decodes
 * it, opens the app and stops this service.
 */
public class FloatingScreenshotButtonService extends Service {

    public static final String CHANNEL_ID = "screen_capture";

    public final String tag = "FloatingScreenshotButtonService";
    public WindowManager windowManager;
    public Handler handler;
    public Context context;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /** Set by ScreenshotReader once a frame has been handled, so later frames are ignored. */
    public boolean captureHandled;

    public int resultCode;
    public Intent resultIntent;
    public ImageButton button;
    public ScreenshotReader screenshotReader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resultCode = intent.getIntExtra("resultCode", 0);
        resultIntent = intent.getParcelableExtra("resultIntent");

        // A media projection may only be taken while a foreground service runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(getString(R.string.app_name))
                .build());

        if (button == null) {
            button = new ImageButton(this);
            button.setImageResource(android.R.drawable.ic_menu_camera);
            button.setOnClickListener(v -> capture());
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(button, params);
        }
        return START_NOT_STICKY;
    }

    /** Hides the button and, once the screen has redrawn without it, captures the screen. */
    public void capture() {
        if (mediaProjection != null || captureHandled) {
            return;
        }
        button.setVisibility(View.GONE);
        handler.postDelayed(this::startCapture, 200);
    }

    /**
     * Mirrors the screen into ScreenshotReader's ImageReader. Without a projection (the grant
     * gives none) the button comes back and nothing is captured.
     */
    public void startCapture() {
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultIntent);
        if (mediaProjection == null) {
            Log.e(tag, "The screen capture grant gave no media projection");
            button.setVisibility(View.VISIBLE);
            return;
        }
        // The callback runs on handler, so virtualDisplay is set before it can run.
        mediaProjection.registerCallback(new ProjectionStopCallback(this), handler);
        screenshotReader = new ScreenshotReader(this);
        virtualDisplay = mediaProjection.createVirtualDisplay(tag,
                screenshotReader.width, screenshotReader.height,
                getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                screenshotReader.imageReader.getSurface(), null, handler);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (screenshotReader != null) {
            screenshotReader.imageReader.close();
        }
        if (button != null) {
            windowManager.removeView(button);
        }
        super.onDestroy();
    }
}
