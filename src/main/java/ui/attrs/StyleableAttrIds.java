/*
 * Static int arrays of attribute ids for custom views. The TypedArray from obtainStyledAttributes
 * holds each attribute at its position in these arrays, and the trailing comments give those
 * positions. Adding an attribute means keeping the ascending order and updating the readers'
 * indices.
 */
package ui.attrs;

import com.oblemex.tstarcs.R;

/**
 * Attribute sets read with obtainStyledAttributes. The index of each attribute is the one its
 * reader uses, and the ids ascend in that order, as obtainStyledAttributes requires.
 */
public final class StyleableAttrIds {

    /** ExpandPanel and IconExpandPanel. */
    public static final int[] expandPanel = {
            R.attr.expandPanelBackground,      // 0
            R.attr.expandPanelCollapsedIcon,   // 1
            R.attr.expandPanelExpandedIcon,    // 2
            R.attr.expandPanelPadding,         // 3
            R.attr.expandPanelPaddingBottom,   // 4
            R.attr.expandPanelPaddingLeft,     // 5
            R.attr.expandPanelPaddingRight,    // 6
            R.attr.expandPanelPaddingTop,      // 7
            R.attr.expandPanelTitleBold,       // 8
            R.attr.expandPanelTextColor,       // 9
            R.attr.expandPanelTextSize,        // 10
            R.attr.expandPanelTitle            // 11
    };

    /** UnLoginMaskLayout: 0 whether the mask shows from the start. */
    public static final int[] unLoginMaskLayout = {
            R.attr.maskVisible
    };

    /**
     * Private constructor, because the class only holds constants.
     */
    private StyleableAttrIds() {
    }
}
