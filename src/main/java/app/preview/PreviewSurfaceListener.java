/*
 * Relays TextureView surface events to a ScannerPreview, storing each new surface size in the
 * owner's surfaceSize before calling refreshPreview so the refresh sees the current dimensions.
 */
package app.preview;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.journeyapps.barcodescanner.Size;

public class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    public final ScannerPreview owner;

    public PreviewSurfaceListener(ScannerPreview owner) {

        this.owner = owner;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        this.owner.surfaceSize = new Size(width, height);
        this.owner.refreshPreview();
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        this.owner.surfaceSize = new Size(width, height);
        this.owner.refreshPreview();
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return false;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
