package blur;

import android.graphics.Bitmap;

/**
 * Implementations may hand back the source bitmap itself, as RenderScriptBlurEngine does.
 */
public interface BlurEngine {
    void release();

    /* @return Bitmap config used by this engine */
    Bitmap.Config getBitmapConfig();

    /* @return true if this engine supports RenderScript */
    boolean supportsRenderScript();

    /**
     * Blur the source image.
     */
    Bitmap blur(Bitmap source, float radius);
}
