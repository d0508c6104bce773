/*
 * Blurs bitmaps in place with RenderScript's intrinsic blur on four-byte RGBA elements. One output
 * allocation is reused across calls while the bitmap size stays the same. Each blur creates and
 * destroys its own input allocation, runs the script into the cached output, and copies the result
 * back into the source bitmap, which is also returned. release destroys the script, the
 * RenderScript context and the cached allocation, so the engine cannot be used afterwards.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur engine backed by RenderScript
 */
public final class RenderScriptBlurEngine implements BlurEngine {

    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    /**
     * The value -1 never equals a real bitmap dimension, so the first blur always creates the
     * output allocation.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    public RenderScriptBlurEngine(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Both dimensions must match. For example, a 200x100 bitmap after a 100x200 one fails the
     * check and gets a new allocation.
     */
    private boolean matchesCachedSize(Bitmap sourceBitmap) {
        return sourceBitmap.getHeight() == cachedHeight
                && sourceBitmap.getWidth() == cachedWidth;
    }

    @Override
    public final void release() {
        blurScript.destroy();
        renderScript.destroy();
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
    }

    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public boolean supportsRenderScript() {
        return true;
    }

    @Override
    public final Bitmap blur(Bitmap source, float radius) {
        // ScriptIntrinsicBlur.setRadius accepts only radii greater than 0 and up to 25. Any other
        // value makes RenderScript throw.
        final Bitmap bitmap = source;
        // prepare input allocation
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);

        // check if allocation sizes matches
        if (!matchesCachedSize(bitmap)) {
            // prepare new sizes, destroy old
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }

            // The output is typed from the input allocation, so both share the same element and
            // dimensions.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            cachedWidth = bitmap.getWidth();
            cachedHeight = bitmap.getHeight();
        }
        // set script's radius
        blurScript.setRadius(radius);
        // set blur's input
        blurScript.setInput(inputAllocation);
        // set output allocation for blurring
        blurScript.forEach(outputAllocation);

        // copy blurred bitmap to source
        outputAllocation.copyTo(bitmap);

        // Only the per-call input allocation is destroyed here; the output allocation stays cached
        // for the next call with the same size.
        inputAllocation.destroy();

        // The returned bitmap is the source object itself, now holding the blurred pixels, so
        // callers get no separate copy.
        return bitmap;
    }
}
