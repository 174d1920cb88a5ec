// Stand-in for the loading-button library's CircularProgressButton (not served here): a plain
// Button that records its state and shows it by its enabled state and background.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class CircularProgressButton extends Button {

    public enum State { BEFORE_DRAW, IDLE, PROGRESS, DONE }

    private State state = State.BEFORE_DRAW;
    private final Drawable idleBackground;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleBackground = getBackground();
    }

    /** BEFORE_DRAW until the button has been laid out for the first time. */
    public State getState() {
        return state;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (state == State.BEFORE_DRAW) {
            state = State.IDLE;
        }
    }

    public void startAnimation() {
        state = State.PROGRESS;
        setEnabled(false);
    }

    /** Fills the button with the colour and centres the bitmap (if any) on it. */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        state = State.DONE;
        Drawable fill = new ColorDrawable(fillColor);
        if (bitmap != null) {
            BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
            icon.setGravity(Gravity.CENTER);
            fill = new LayerDrawable(new Drawable[] {fill, icon});
        }
        setBackground(fill);
    }

    public void revertAnimation() {
        state = State.IDLE;
        setEnabled(true);
        setBackground(idleBackground);
    }
}
