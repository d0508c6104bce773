/*
 * AppCompatButton subclass with only the XML constructor, so it is made from layouts and styled
 * through its attributes.
 */
package com.oblemex.view.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's outlined (ring) button; callers set its background and text colour per state.
 */
public class TstarRingButton extends AppCompatButton {

    public TstarRingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
