/*
 * Covers two ways a QR code reaches AuthActivity: the camera scanner, which opens only after the
 * camera permission is granted, and screen capture through a floating button service. There is no
 * camera or capture here, so the tests feed the results in by hand. They post a decoded-barcode
 * message to the barcode view's handler, return a capture grant with receiveResult, or set a
 * ScanResult on IdqConnectApplication.currentPayload before AuthActivity starts. A payload that
 * holds an invitation leads to LocalFactorTypeSelectorActivity in both the scan test and the
 * capture payload test.
 */
package com.calvonor.idqconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belsavia.idqaccess.R;
import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.service.FloatingScreenshotButtonService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.scan.ScanResult;

public class ScannerAndCaptureTest extends AppTestBase {

    private static List<View> floatingViews(FloatingScreenshotButtonService service) {
        // Lists the views the service added through its window manager, read from Robolectric's
        // shadow of that manager; the tests use it to check that the floating button is added and
        // later removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    @Test
    public void scannerOpensAfterCameraPermissionAndItsResultIsHandled() {
        AuthActivity auth = start(AuthActivity.class);
        auth.btnAuth.performClick();
        // Without the camera permission the click only requests it. Robolectric records this both
        // as a permission request and as an activity started for result with the
        // request-permissions action, and no scanner follows.
        ShadowActivity.PermissionsRequest ask = shadowOf(auth).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(auth).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(auth).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission in the shadow app first and then delivers the result to the
        // activity, which then starts the scanner for result.
        auth.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(IdqQrScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        IdqQrScannerActivity scanner = launch(IdqQrScannerActivity.class, scan.intent).get();
        assertTrue(scanner.findViewById(R.id.zxing_viewfinder_view) instanceof IdqQrScannerViewFinderView);
        // the camera gives no frames here: hand the view a decoded frame as its decoder thread would
        String invitation = server.issueInvitation("Scan Org", 300);
        // resultHandler is the private handler that the barcode view's decoder reports to; reading
        // it by reflection lets the test post a result on the main looper.
        Handler decoded = ReflectionHelpers.getField(scanner.barcodeView.getBarcodeView(), "resultHandler");
        // Posts a QR result for the invitation text with no raw bytes and no points; the scanner
        // finishes with RESULT_OK once idle() delivers the message.
        Message.obtain(decoded, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(invitation, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(auth).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(invitation, IdqConnectApplication.currentPayload.text);
        assertEquals(ScanResult.ScanSource.CAMERA_SCAN, IdqConnectApplication.currentPayload.source);
        assertEquals(LocalFactorTypeSelectorActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captureGrantShowsFloatingButtonAndTapWithoutProjectionKeepsIt() {
        // With hideCapturePrimer set, the next activity started for result after
        // requestScreenCapture is the capture grant itself.
        prefs().edit().putBoolean("hideCapturePrimer", true).commit();
        AuthActivity auth = start(AuthActivity.class);
        assertEquals(View.GONE, auth.btnScreenCapture.getVisibility());
        auth.requestScreenCapture();
        ShadowActivity.IntentForResult grant = shadowOf(auth).getNextStartedActivityForResult();
        // An OK result with an empty intent is enough for AuthActivity to start the floating
        // button service with that result.
        shadowOf(auth).receiveResult(grant.intent, Activity.RESULT_OK, new Intent());
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingScreenshotButtonService.class.getName(), serviceIntent.getComponent().getClassName());

        ServiceController<FloatingScreenshotButtonService> controller =
                Robolectric.buildService(FloatingScreenshotButtonService.class, serviceIntent).create().startCommand(0, 1);
        FloatingScreenshotButtonService service = controller.get();
        assertEquals(Activity.RESULT_OK, service.resultCode);
        assertTrue(floatingViews(service).contains(service.button));

        service.button.performClick();
        // Tapping the button hides it; with no MediaProjection obtained, it is shown again 200 ms
        // later on the main looper.
        assertEquals(View.GONE, service.button.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(service.mediaProjection);
        assertEquals(View.VISIBLE, service.button.getVisibility());

        // Destroying the service takes the button out of the window manager.
        controller.destroy();
        assertTrue(!floatingViews(service).contains(service.button));
    }

    /** A capture in which no QR code was found gets its message; one with a code is handled. */
    @Test
    public void screenCapturePayloadWithAndWithoutQr() {
        // A capture payload with null text means no QR code was found, so AuthActivity shows the
        // matching dialog on start.
        IdqConnectApplication.currentPayload = new ScanResult(null, ScanResult.ScanSource.SCREEN_CAPTURE);
        AlertDialog dialog = start(AuthActivity.class).dialog;
        assertEquals(app.getString(R.string.error_message_screen_capture_no_qr_detected),
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog and then running the main looper clears the payload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(IdqConnectApplication.currentPayload);

        IdqConnectApplication.currentPayload = new ScanResult(server.issueInvitation("Capture Org", 300),
                ScanResult.ScanSource.SCREEN_CAPTURE);
        start(AuthActivity.class);
        assertEquals(LocalFactorTypeSelectorActivity.class.getName(), nextStarted());
    }
}
