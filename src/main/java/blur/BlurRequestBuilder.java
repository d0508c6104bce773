package blur;

import android.graphics.drawable.Drawable;

/**
 * Each setter returns a builder, so calls can be chained.
 */
public interface BlurRequestBuilder {
    BlurRequestBuilder setPlaceholder(Drawable placeholder);

    BlurRequestBuilder setAnimated(boolean animated);

    /**
     * Set custom {@link BlurEngine} used for blurring the image
     */
    BlurRequestBuilder setEngine(BlurEngine engine);

    /**
     * Set blur radius
     */
    BlurRequestBuilder setRadius(float radius);

    BlurRequestBuilder setCrossFade(boolean crossFade);
}
