/*
 * Draws the scanner's viewfinder overlay itself: a blue prompt above the framing rectangle, a thin
 * white outline with thicker corner brackets, and a mask over everything outside the frame. onDraw
 * never calls the superclass drawing, so only these shapes appear.
 */
package com.calvonor.idqconnect.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.belsavia.idqaccess.R;
import com.journeyapps.barcodescanner.ViewfinderView;

public class IdqQrScannerViewFinderView extends ViewfinderView {

    public IdqQrScannerViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new Paint on each call: blue, anti-aliased, 50 px text aligned to the center, so
     * the x passed to drawText marks the middle of the text.
     */
    private Paint getTextPromptPaint() {

        Paint pt = new Paint();
        pt.setColor(this.getContext().getColor(R.color.blue));
        pt.setAntiAlias(true);
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setTextSize(50);
        return pt;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Called first so the inherited framing rectangles are up to date before they are checked.
        refreshSizes();
        Rect frame = this.framingRect;
        // Nothing is drawn until both framingRect and previewFramingRect are non-null.
        if(frame != null && previewFramingRect != null) {

            // The shared paint is left set to maskColor at the end of each draw, so white must be
            // set again here before the outline is drawn.
            this.paint.setColor(getContext().getColor(R.color.white));

            int side = Math.abs(frame.right - frame.left);
            // Corner brackets are 20% of the frame's side; for example, a 500 px frame gives part
            // 100.
            int part = (int) (side * 0.2);

            Paint pt = getTextPromptPaint();
            String message = getResources().getString(R.string.title_scanner);
            // The text is centered on the frame's middle, with its baseline 40 px above the
            // frame's top.
            canvas.drawText(message, frame.left + side/2 , frame.top - 40, pt);

            // Top side
            canvas.drawLine(frame.left, frame.top, frame.right, frame.top, this.paint);
            // Left side
            canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, this.paint);
            // Bottom side
            canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, this.paint);
            // Right side
            canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, this.paint);

            // Top left corner
            canvas.drawRect(frame.left - 3, frame.top - 3, frame.left + part, frame.top + 3, this.paint);
            // Each corner is two bars 6 px thick, centered on the frame lines (±3), one along each
            // edge for part pixels.
            canvas.drawRect(frame.left - 3, frame.top - 3, frame.left + 3, frame.top + part, this.paint);

            // Top right corner
            canvas.drawRect(frame.right - part, frame.top - 3, frame.right + 3, frame.top + 3, this.paint);
            canvas.drawRect(frame.right - 3, frame.top - 3, frame.right + 3, frame.top + part, this.paint);

            // Bottom left corner
            canvas.drawRect(frame.left - 3, frame.bottom - 3, frame.left + part, frame.bottom + 3, this.paint);
            canvas.drawRect(frame.left - 3, frame.bottom - part, frame.left + 3, frame.bottom + 3, this.paint);

            // Bottom right corner
            canvas.drawRect(frame.right - part, frame.bottom - 3, frame.right + 3, frame.bottom + 3, this.paint);
            canvas.drawRect(frame.right - 3, frame.bottom - part, frame.right + 3, frame.bottom + 3, this.paint);

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // The mask is four rectangles: full-width bands above and below the frame, and side
            // bands between frame.top and frame.bottom. Together they leave only the frame area
            // uncovered.
            this.paint.setColor(this.maskColor);
            canvas.drawRect(0.0F, 0.0F, width, frame.top, this.paint);
            canvas.drawRect(0.0F, frame.top, frame.left, frame.bottom, this.paint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, this.paint);
            canvas.drawRect(0.0F, frame.bottom, width, height, this.paint);
        }

    }
}
