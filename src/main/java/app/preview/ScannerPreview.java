package app.preview;

import com.journeyapps.barcodescanner.Size;

/**
 * A preview that PreviewSurfaceListener keeps told of its surface size, and that lays itself out
 * again in refreshPreview.
 */
public abstract class ScannerPreview {
    public Size surfaceSize;

    public abstract void refreshPreview();
}
