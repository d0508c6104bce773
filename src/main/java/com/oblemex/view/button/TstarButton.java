/*
 * AppCompatButton subclass with no behaviour of its own; its look comes from XML attributes or
 * from a style attribute given in code.
 */
package com.oblemex.view.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's filled button; its look comes from the style attribute it is made with.
 */
public class TstarButton extends AppCompatButton {

    public TstarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TstarButton(Context context, int defStyleAttr) {
        // Passes no XML attributes, so the given style attribute supplies the defaults.
        super(context, null, defStyleAttr);
    }
}
