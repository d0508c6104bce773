/*
 * Measures and styles text through one shared TextPaint that a TextAppearance configures, and
 * tells a weakly held delegate when the measured size may have changed. setTextAppearance writes
 * the measure state and the draw state into the paint and marks the cached width dirty.
 * getTextWidth then measures once and reuses the result until something sets the dirty flag again.
 * A font that arrives asynchronously, or a font load that fails, comes back through fontCallback,
 * which marks the width dirty and asks the delegate to react.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class j_2 {
    /**
     * Compared by reference in setTextAppearance, so only a different instance triggers
     * re-styling.
     */
    private TextAppearance textAppearance;
    private float textWidth;
    // Set whenever the cached width in textWidth must be measured again.
    private boolean textWidthDirty = true;
    /**
     * Every read goes through get() with a null check, so a delegate that has been collected is
     * skipped instead of notified.
     */
    private WeakReference delegate = new WeakReference(null);
    /**
     * The one paint that both measurement and drawing use; every appearance update writes into it
     * in place.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Passed to both update calls in setTextAppearance and to updateTextPaintDrawState, so a late
     * font from any of them lands here.
     */
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            j_2.this.textWidthDirty = true;
            TextDrawableDelegate delegate = (TextDrawableDelegate) j_2.this.delegate.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // When resolution was synchronous nothing is marked dirty or reported here;
            // setTextAppearance marks the width dirty itself after its calls.
            if (fontResolvedSynchronously) {
                return;
            }
            j_2.this.textWidthDirty = true;
            TextDrawableDelegate delegate = (TextDrawableDelegate) j_2.this.delegate.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }
    };

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public j_2(TextDrawableDelegate delegate) {
        setDelegate(delegate);
    }

    /**
     * Measures the full range from 0 to length() with the paint's current typeface and size; null
     * counts as zero width.
     */
    private float calculateTextWidth(CharSequence text) {
        if (text == null) {
            return 0.0f;
        }
        return this.textPaint.measureText(text, 0, text.length());
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    // Returns the cached width, measuring the text again only when it was marked dirty.
    public float getTextWidth(String text) {
        // The cache is not keyed by the string, so a clean call with different text returns the
        // earlier width; a caller that changes the text must call setTextWidthDirty(true) first.
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        this.textWidth = calculateTextWidth(text);
        this.textWidthDirty = false;
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate delegate) {
        // Replaces the reference outright; passing null leaves the callbacks with nothing to
        // notify.
        this.delegate = new WeakReference(delegate);
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                // Measure state goes in first, then drawableState is copied from the delegate, so
                // the draw state applied next can resolve against the delegate's current state.
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate delegate = (TextDrawableDelegate) this.delegate.get();
                if (delegate != null) {
                    this.textPaint.drawableState = delegate.getState();
                }
                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.textWidthDirty = true;
            }
            // Runs even when the appearance was cleared to null, so the delegate still re-measures
            // and re-applies its state.
            TextDrawableDelegate delegate2 = (TextDrawableDelegate) this.delegate.get();
            if (delegate2 != null) {
                delegate2.onTextSizeChange();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean textWidthDirty) {
        this.textWidthDirty = textWidthDirty;
    }

    public void updateTextPaintDrawState(Context context) {
        // Requires an appearance set through setTextAppearance; with none, textAppearance is null
        // and this call throws.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
