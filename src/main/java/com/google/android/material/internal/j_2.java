package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with its own anti-aliased TextPaint and caches the width until something marks it
 * dirty, telling a weakly held delegate when that happens.
 */
public class j_2 {
    private TextAppearance f;
    private float c;
    // Set whenever the cached width in c must be measured again.
    private boolean d = true;
    /**
     * Weak, so this helper never keeps the delegate alive; every get() result is null-checked
     * before use.
     */
    private WeakReference e = new WeakReference(null);
    private final TextPaint a = new TextPaint(1);
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() { // from class: com.google.android.material.internal.j_2.1
        @Override
        public void onFontRetrievalFailed(int reason) {
            j_2.this.d = true;
            b_2 delegate = (b_2) j_2.this.e.get();
            if (delegate != null) {
                delegate.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // When resolution was synchronous nothing is marked dirty or reported here; h marks
            // the width dirty itself after its calls.
            if (fontResolvedSynchronously) {
                return;
            }
            j_2.this.d = true;
            b_2 delegate = (b_2) j_2.this.e.get();
            if (delegate != null) {
                delegate.a();
            }
        }
    };

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public j_2(b_2 delegate) {
        g(delegate);
    }

    private float c(CharSequence text) {
        if (text == null) {
            return 0.0f;
        }
        return this.a.measureText(text, 0, text.length());
    }

    public TextAppearance d() {
        return this.f;
    }

    public TextPaint e() {
        return this.a;
    }

    // Returns the cached width, measuring the text again only when it was marked dirty.
    public float f(String text) {
        if (!this.d) {
            return this.c;
        }
        float textWidthMeasureText = c(text);
        this.c = textWidthMeasureText;
        this.d = false;
        return textWidthMeasureText;
    }

    public void g(b_2 delegate) {
        this.e = new WeakReference(delegate);
    }

    public void h(TextAppearance textAppearance, Context context) {
        // Passing the same appearance again is a no-op and the delegate is not notified.
        if (this.f != textAppearance) {
            this.f = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.a, this.b);
                b_2 delegate = (b_2) this.e.get();
                if (delegate != null) {
                    // The delegate's state is copied into the paint between the two calls, so only
                    // the later call sees it.
                    this.a.drawableState = delegate.getState();
                }
                textAppearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            // The delegate is notified even when the appearance is cleared to null.
            b_2 delegate2 = (b_2) this.e.get();
            if (delegate2 != null) {
                delegate2.a();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public void i(boolean textWidthDirty) {
        this.d = textWidthDirty;
    }

    public void j(Context context) {
        // Requires an appearance set through h; with none, f is null and this call throws.
        this.f.updateDrawState(context, this.a, this.b);
    }
}
