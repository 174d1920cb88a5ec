/*
 * Measures the default display once, at construction, through an Activity's WindowManager. From
 * that it derives a physical diagonal in inches and two spacing sizes that are fractions of the
 * screen width, with the fractions chosen by the height-to-width ratio. applyLayoutSpacing and the
 * three size setters read the stored width and spacings and write pixel sizes into the given
 * views' layout params. Those sizes therefore reflect the screen as it was when the helper was
 * built. The context must be an Activity, or the casts throw ClassCastException.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// ----------------------------------------------------------------------------
// Helper class
// Organising padding/margins/size of elements
// ----------------------------------------------------------------------------

public class ScreenLayoutHelper {
    public Context context;
    public float screenDiagonal;

    public int spacingLarge, spacingSmall;
    public int screenWidth;

    public ScreenLayoutHelper(Context context) {
        this.context = context;
        // screenWidth is read once here. Every setter below scales from this snapshot, not from
        // the current display.
        screenWidth = getScreenSize().x;

        // determine the physical inch size of the screen
        int width = screenWidth;
        int height = getScreenSize().y;
        // The ratio is height over width. A 1080x1920 portrait screen gives about 1.78, and a
        // 1920x1080 landscape screen gives 0.5625.
        double aspectRatio = ( (double) height / (double) width);

        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Each pixel dimension is divided by its own dpi to give inches. For example, 1080x1920 at
        // 480 dpi gives 2.25 by 4.0, and hypot makes a diagonal of about 4.59.
        float x = (float) width / dm.xdpi;
        float y = (float) height / dm.ydpi;
        screenDiagonal = (float) Math.hypot(y, x);

        // Portrait    -   Landscape
        // 0.562         1.77       -> 16:9
        // 0.75          1.33       -> 4:3
        // 0.8           1.25       -> 16:10
        // 0.666666      1.5        -> 3:2
        // 0.6           1.67       -> 5:3
        if (0.75 <= aspectRatio && aspectRatio <= 1.34) { // << Really REALLY wide range...
            // If we are round to the 4:3 ratio then lets treat the screen like a standard phone...
            spacingSmall = (int) (0.111111 * width);
            // This branch covers ratios from 0.75 to 1.34 inclusive and uses 1/9 and 2/9 of the
            // width, truncated. For example, 1536 wide by 2048 high gives 1.33, so the values are
            // 170 and 341.
            spacingLarge = (int) (0.222222 * width);
        } else  {
            // Every other ratio uses roughly 1/6 and 1/3. A 1080x1920 screen gives (int)179.99 =
            // 179 and (int)359.96 = 359, because the casts truncate rather than round.
            spacingSmall = (int) (0.16666 * width);
            spacingLarge = (int) (0.3333 * width);
        }
    }

    /**
     * Queries the display on every call and returns a new Point holding the width in x and the
     * height in y.
     */
    public Point getScreenSize() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        return displaySize;
    }

    /**
     * The top container gets spacingLarge and the bottom one gets spacingSmall as its height. Both
     * views must carry RelativeLayout.LayoutParams, or the casts throw.
     */
    public void applyLayoutSpacing(RelativeLayout topContainer, LinearLayout bottomContainer) {
        // Setting heights of spacing elements based on a percentage of the screen width
        RelativeLayout.LayoutParams topContainerLayoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        topContainerLayoutParams.height = spacingLarge;
        // The mutated params are set back on the view so that it requests a new layout with the
        // changed height.
        topContainer.setLayoutParams(topContainerLayoutParams);

        RelativeLayout.LayoutParams bottomContainerLayoutParams =
                (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        bottomContainerLayoutParams.height = spacingSmall;
        bottomContainer.setLayoutParams(bottomContainerLayoutParams);
    }

    public void setButtonSize(Button button, double buttonProportion) {
        // Square buttons is usual
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Width and height both become screenWidth times the proportion, truncated. For example,
        // 1080 * 0.25 gives a 270-pixel square.
        int size = (int) (screenWidth * buttonProportion);
        params.width = params.height = size;
        button.setLayoutParams(params);
    }

    public void setImageButtonSize(ImageButton imageBtn, double buttonProportion) {
        // Square buttons is usual
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageBtn.getLayoutParams();
        // Same arithmetic as setButtonSize, but the cast requires the image button to carry
        // RelativeLayout.LayoutParams.
        int size = (int) (screenWidth * buttonProportion);
        params.width = params.height = size;
        imageBtn.setLayoutParams(params);
    }

    public void setLinearLayoutHeight(LinearLayout container, double buttonProportion) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Only the height changes, and it is still scaled from the width: 0.1 on a 1080-wide
        // screen gives 108 pixels. The cast requires LinearLayout.LayoutParams.
        int height = (int) (screenWidth * buttonProportion);
        params.height = height;
        container.setLayoutParams(params);
    }
}
