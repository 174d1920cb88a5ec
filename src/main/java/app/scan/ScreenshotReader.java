/*
 * Captures one screen frame for the floating screenshot service and decodes a barcode from it. The
 * constructor sizes an ImageReader to the display scaled under one megapixel and registers itself
 * to run on the service's handler. Each available frame is copied into a reusable bitmap. Only the
 * first frame, guarded by the service's captureHandled flag, stops the projection, is decoded with
 * ZXing, is stored as the current payload and is handed to StartupActivity before the service
 * shuts down.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.view.Display;

import com.calvonor.idqconnect.app.IdqConnectApplication;
import com.calvonor.idqconnect.service.FloatingScreenshotButtonService;
import com.calvonor.idqconnect.ui.StartupActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Serves as a callback for the ImageReader that is retrieving the latest screenshot RGB frame.
 */
public class ScreenshotReader implements ImageReader.OnImageAvailableListener {

    public final ImageReader imageReader;

    public final int width;
    public final int height;
    public final FloatingScreenshotButtonService service;

    /**
     * Reused across frames while its padded width and height stay the same.
     */
    public Bitmap frameBitmap = null;

    public ScreenshotReader(FloatingScreenshotButtonService service) {
        this.service = service;

        Display display = service.windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        // Halve the capture size until it holds at most one megapixel
        final int max = 1 << 20;
        // Both sides halve together so the aspect ratio holds; e.g. 1080×2340 is 2,527,200 pixels,
        // above 1,048,576, so one pass gives 540×1170 = 631,800 and the loop stops.
        int dx = size.x, dy = size.y;
        while (dx * dy > max) {
            dx >>= 1;
            dy >>= 1;
        }
        width = dx;
        height = dy;

        // Holds at most two images; each acquired image has to be closed to free its slot.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        imageReader.setOnImageAvailableListener(this, service.handler);
    }

    public void onImageAvailable(ImageReader reader) {
        // Skips any older queued frames; null when no new frame is ready.
        Image img = imageReader.acquireLatestImage();
        if (img != null) {
            Image.Plane[] planes = img.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the visible pixels; e.g. width 540 at 4 bytes per pixel with
            // a 2176-byte row stride leaves 16 bytes, so the bitmap is 544 pixels wide to match
            // the buffer layout, and the crop below trims it back to 540.
            int rowPadding = rowStride - pixelStride * width;

            int bitmapWidth = width + rowPadding / pixelStride;
            if (frameBitmap == null || frameBitmap.getWidth() != bitmapWidth || frameBitmap.getHeight() != height) {
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                }

                frameBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
            }

            frameBitmap.copyPixelsFromBuffer(buffer);
            img.close();

            ByteArrayOutputStream imageArrayStream = new ByteArrayOutputStream();
            Bitmap.createBitmap(frameBitmap, 0, 0, width, height)
                    .compress(Bitmap.CompressFormat.PNG, 100, imageArrayStream);

            byte[] pngImage = imageArrayStream.toByteArray();

            // The flag is set before the projection stops so frames still arriving do not trigger
            // a second decode.
            if (!service.captureHandled) {
                service.captureHandled = true;

                if (service.mediaProjection != null) {
                    service.mediaProjection.stop();
                    service.virtualDisplay.release();
                    service.mediaProjection = null;
                }

                Bitmap b = BitmapFactory.decodeByteArray(pngImage, 0 , pngImage.length);
                int bitmapW = b.getWidth();
                int bitmapH = b.getHeight();
                int[] pixels = new int[bitmapW * bitmapH];
                b.getPixels(pixels, 0, bitmapW, 0, 0, bitmapW, bitmapH);
                RGBLuminanceSource source = new RGBLuminanceSource(bitmapW, bitmapH, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader qrReader = new MultiFormatReader();
                Result result = null;
                try {
                    // Null hints let the reader try all its default formats; decodeWithState then
                    // reuses that setting.
                    qrReader.setHints(null);
                    result = qrReader.decodeWithState(binaryBitmap);
                } catch (NotFoundException e) {
                    Log.e(service.tag,"No QR code found: " + e.getClass()
                            .getSimpleName(), e);
                }

                String text = null;

                if(result != null) {
                    text = result.getText();
                }

                // The payload is set even when no code was found, with null text.
                IdqConnectApplication.currentPayload = new ScanResult(text, ScanResult.ScanSource.SCREEN_CAPTURE);

                Intent intent = new Intent(service.context, StartupActivity.class);
                // A new task is needed because the activity is started from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.context.startActivity(intent);
                service.stopForeground(true);
                service.stopSelf();
            }
        }
    }
}
