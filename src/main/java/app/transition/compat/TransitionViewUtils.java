/*
 * Gives transition code one entry point for per-view operations that differ across Android
 * versions: transition-only alpha, transition visibility, frame bounds, transform reset and
 * mapping matrices between view and global coordinates. A static initializer picks one
 * TransitionViewImpl for the running SDK level, and the version-dependent static methods forward
 * to it, while overlay and window-id handles are built directly. Two Property objects let
 * animators read and write transition alpha and clip bounds through the Property interface.
 */
package app.transition.compat;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

abstract class TransitionViewUtils {
    /**
     * Chosen once when the class loads and never replaced, so every call in the process uses the
     * same implementation.
     */
    private static final TransitionViewImpl IMPL;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Checks run from newest to oldest so the first match wins; for example SDK 26 fails the
        // 29 test and gets the Api23 implementation, and SDK 21 falls through to the base one.
        if (sdk >= 29) {
            IMPL = new TransitionViewImplApi29();
        } else if (sdk >= 23) {
            IMPL = new TransitionViewImplApi23();
        } else if (sdk >= 22) {
            IMPL = new TransitionViewImplApi22();
        } else {
            IMPL = new TransitionViewImplBase();
        }
    }

    /**
     * Routes get and set through getTransitionAlpha and setTransitionAlpha, so animating it takes
     * the same version-specific path as direct calls; targets must be View and values Float, or
     * the casts throw ClassCastException.
     */
    static final Property TRANSLATION_ALPHA = new Property(Float.class, "translationAlpha") {
        public Float readAlpha(View view) {
            return TransitionViewUtils.getTransitionAlpha(view);
        }

        public void writeAlpha(View view, Float value) {
            TransitionViewUtils.setTransitionAlpha(view, value);
        }

        @Override
        public Object get(Object object) {
            return this.readAlpha((View)object);
        }

        @Override
        public void set(Object object, Object value) {
            this.writeAlpha((View)object, (Float)value);
        }
    };

    static void clearNonTransitionAlpha(View view) {
        IMPL.clearNonTransitionAlpha(view);
    }

    /**
     * Builds a new handle on every call instead of going through IMPL.
     */
    static OverlayHandle createOverlay(View view) {
        return new ViewOverlayHandle(view);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    static WindowIdHandle getWindowId(View view) {
        return new ViewWindowIdHandle(view);
    }

    static void resetTransform(View view) {
        IMPL.resetTransform(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static void setTransitionVisibility(View view, int visibility) {
        IMPL.setTransitionVisibility(view, visibility);
    }

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        IMPL.transformMatrixToGlobal(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }

    /**
     * Delegates to ViewCompat instead of IMPL, so any version handling for clip bounds comes from
     * that library.
     */
    static final Property CLIP_BOUNDS = new Property(Rect.class, "clipBounds") {
        public Rect readClipBounds(View view) {
            return ViewCompat.getClipBounds(view);
        }

        public void writeClipBounds(View view, Rect value) {
            ViewCompat.setClipBounds(view, value);
        }

        @Override
        public Object get(Object object) {
            return this.readClipBounds((View)object);
        }

        @Override
        public void set(Object object, Object value) {
            this.writeClipBounds((View)object, (Rect)value);
        }
    };
}
