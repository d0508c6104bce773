/*
 * Stand-in for the eightbitlab BlurView library view (not served by the registry). It keeps the
 * members the app calls and blurs with the app's own blur.BlurEngine.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import blur.BlurEngine;

/**
 * Draws a blurred copy of what lies under it in the root view, then its own children.
 */
public class BlurView extends FrameLayout {

    private static final float SCALE = 8f;

    private ViewGroup root;
    private Drawable frameClearDrawable;
    private BlurEngine engine;
    private float radius = 16f;
    private boolean autoUpdate;
    private Bitmap blurred;
    private boolean capturing;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        blurred = null;
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        return this;
    }

    public BlurView setBlurAlgorithm(BlurEngine engine) {
        this.engine = engine;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = radius;
        return this;
    }

    /** When on, the blur is taken again on every draw; otherwise once. */
    public BlurView setBlurAutoUpdate(boolean enabled) {
        autoUpdate = enabled;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return;
        }
        if (root != null && engine != null && getWidth() > 0 && getHeight() > 0 && (blurred == null || autoUpdate)) {
            blurred = engine.blur(capture(), radius);
        }
        if (blurred != null) {
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        super.draw(canvas);
    }

    private Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (getWidth() / SCALE)),
                Math.max(1, (int) (getHeight() / SCALE)), engine.getBitmapConfig());
        Canvas canvas = new Canvas(bitmap);
        int[] rootLocation = new int[2];
        int[] ownLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        getLocationInWindow(ownLocation);
        canvas.scale(1 / SCALE, 1 / SCALE);
        canvas.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.draw(canvas);
        }
        capturing = true;
        try {
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        return bitmap;
    }
}
