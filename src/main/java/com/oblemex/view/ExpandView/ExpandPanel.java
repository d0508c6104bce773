/*
 * Builds a vertical LinearLayout whose first child is an inflated header row (title text plus
 * arrow image) and whose second child, if there is one, is content that a header click shows or
 * hides. Construction inflates the header, applies styled attributes when an AttributeSet is
 * given, then takes the starting expanded flag from the content's visibility. The expanded flag,
 * the arrow icon array and contentView are shared state. toggle and collapse change the content's
 * visibility and call updateArrow while the flag still holds the old state. They then flip the
 * flag and notify the optional listener.
 */
package com.oblemex.view.ExpandView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Analytics;
import com.oblemex.tstarcs.R;
import ui.attrs.StyleableAttrIds;

public class ExpandPanel extends LinearLayout implements View.OnClickListener {

    public interface OnStateChangeListener {
        public void onStateChanged(ExpandPanel panel, boolean expanded);
    }

    /**
     * Mirrors whether content is shown. initPanel sets it from the content's visibility, and
     * toggle and collapse flip it only after the arrow has been updated.
     */
    private boolean expanded = false;
    private View headerView;
    private View contentView;
    private OnStateChangeListener stateListener;

    private String eventCategory = "", eventLabel = "";
    /**
     * Index 0 holds the expanded-state arrow and index 1 the collapsed-state arrow. The icon
     * setters overwrite these slots without refreshing the image, so a new icon shows on the next
     * updateArrow or initPanel call.
     */
    private int[] arrowIcons = new int[]{R.drawable.ic_arrow_up, R.drawable.ic_arrow_down};
    private ImageView arrowView;
    private TextView titleView;
    private Context context;

    public void setPanelTextColor(final int colour) {
        this.titleView.setTextColor(colour);
    }
    public void setPanelTextColor(ColorStateList colour) {
        this.titleView.setTextColor(colour);
    }

    public ExpandPanel(Context context) {
        super(context);
        this.context = context;
        // With no AttributeSet, attribute parsing is skipped and the header keeps the padding,
        // text and icons of its inflated layout.
        initPanel(null, 0, 0);
    }

    private void initPanel(AttributeSet attrs, int defStyle, int defStyleRes) {

        inflateHeader();

        if (attrs != null) {
            applyAttributes(attrs, defStyle, defStyleRes);
        }

        // With no child at index 1 the panel starts collapsed; otherwise the content's current
        // visibility decides and the matching arrow is set. GONE rather than INVISIBLE is used, so
        // collapsed content takes no space.
        boolean expanded = (contentView != null && contentView.getVisibility() == View.VISIBLE);
        this.expanded = expanded;
        if (this.expanded) {
            this.arrowView.setImageResource(arrowIcons[0]);
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        } else {
            this.arrowView.setImageResource(arrowIcons[1]);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads the expandPanel styleable by fixed index. Each value is applied only when present, so
     * a missing attribute leaves the header's inflated default; icon setters run here before
     * initPanel draws the first arrow.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {

        // Get the TypedArray styleAble id's
        TypedArray styles = context.obtainStyledAttributes(attrs, StyleableAttrIds.expandPanel, defStyle, defStyleRes);

        setPanelTitle(styles.getString(11));

        Drawable backgroundDrawable = styles.getDrawable(0);
        if (backgroundDrawable != null) {
            setPanelBackgroundDrawable(backgroundDrawable);
        }

        int expandedIconResource = styles.getResourceId(2, -1);
        if (expandedIconResource != -1) {
            setPanelExpandedIconResource(expandedIconResource);
        }

        int collapsedIconResource = styles.getResourceId(1, -1);
        if (collapsedIconResource != -1) {
            setPanelCollapsedIconResource(collapsedIconResource);
        }

        // getDimension returns pixels as a float. The cast truncates it (10.7 becomes 10), and -1
        // doubles as the not-set marker.
        int padding = (int) styles.getDimension(3, -1);
        if (padding != -1) {
            setPanelPadding(padding, padding, padding, padding);
        }

        // Each side falls back to the header's current padding, which the uniform value above may
        // just have set, so per-side attributes override it: padding 8 with top 16 gives left 8,
        // top 16, right 8, bottom 8. Indices 5, 7, 6 and 4 feed left, top, right and bottom.
        setPanelPadding(
                (int) styles.getDimension(5, headerView.getPaddingLeft()),
                (int) styles.getDimension(7, headerView.getPaddingTop()),
                (int) styles.getDimension(6, headerView.getPaddingRight()),
                (int) styles.getDimension(4, headerView.getPaddingBottom()));

        ColorStateList textColor = styles.getColorStateList(9);
        if (textColor != null) {
            setPanelTextColor(textColor);
        }

        // getDimension already yields pixels, which matches setPanelTextSize applying the size in
        // COMPLEX_UNIT_PX.
        int textSize = (int) styles.getDimension(10, -1);
        if (textSize != -1) {
            setPanelTextSize(textSize);
        }

        boolean isTitleBold = styles.getBoolean(8, false);
        if (isTitleBold) {
            setPanelTitleBold();
        }
    }

    /**
     * contentView is read before the header is inserted at index 0. With the Context-only
     * constructor there are no children yet, so it starts null and is filled later by onLayout or
     * setContentView.
     */
    private void inflateHeader() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.view_expand, this, false);
        
        contentView = getChildAt(1);
        arrowView = (ImageView) headerView.findViewById(R.id.expandArrow);
        titleView = (TextView) headerView.findViewById(R.id.expandTitle);
        addView(headerView, 0);
        headerView.setOnClickListener(this);
    }

    /**
     * Picks the icon for the state being entered. Callers run this while expanded still holds the
     * old value, so true selects index 1 (collapsed) and false selects index 0 (expanded).
     */
    private void updateArrow() {
        int pos = expanded ? 1 : 0;
        ImageView img = (ImageView) headerView.findViewById(R.id.expandArrow);
        img.setImageResource(arrowIcons[pos]);
    }

    public void collapse() {
        // Returning early keeps the listener from firing when nothing changes.
        if (!expanded) {
            return;
        }

        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        updateArrow();

        expanded = false;
        if (stateListener != null) {
            stateListener.onStateChanged(this, false);
        }
    }

    /**
     * Only detaches the header's click listener; toggle and collapse still work when called from
     * code.
     */
    public void disableClick(){
        if(headerView == null)
            return;
        headerView.setOnClickListener(null);
    }

    public void setPanelPadding(int left, int top, int right, int bottom) {
        headerView.setPadding(left, top, right, bottom);
    }

    public void setPanelTitleBold() {
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Also runs when there is no content: the arrow, flag and listener still change, so a listener
     * can attach content once the flag reads true.
     */
    public void toggle() {
        if (contentView != null) {
            int visibilityMode = expanded ? View.GONE : View.VISIBLE;
            contentView.setVisibility(visibilityMode);
            // Logs only on opening, and only when the category or the label is non-empty.
            if (visibilityMode == View.VISIBLE && (!eventCategory.isEmpty() || !eventLabel.isEmpty())) {
                Analytics.logEvent(eventCategory, eventLabel);
            }
        }
        // This must come before the flag flips; see updateArrow.
        updateArrow();
        expanded = !expanded;
        if (stateListener != null) {
            stateListener.onStateChanged(this, expanded);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == headerView.getId()) {
            toggle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-reading child 1 after the base layout means a view added as the second child after
        // construction becomes what toggle shows or hides. An absent child 1 sets contentView to
        // null.
        super.onLayout(changed, l, t, r, b);
        // contentView is also refreshed from child 1 on each layout pass.
        contentView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Removes child 1, then appends the new view, so with only the header present the new view
     * lands at index 1, which is where onLayout looks. Its visibility follows the current flag, so
     * a view attached just after toggle sets expanded shows at once. Null only removes the old
     * content.
     */
    public void setContentView(View view) {
        if (getChildAt(1) != null) {
            this.removeViewAt(1);
        }
        if (view != null) {
            this.addView(view);
            view.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        contentView = view;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setPanelBackgroundDrawable(Drawable drawable) {
        headerView.setBackgroundDrawable(drawable);
    }

    public void setPanelCollapsedIconResource(int resource) {
        arrowIcons[1] = resource;
    }

    public void setPanelExpandedIconResource(int resource) {
        arrowIcons[0] = resource;
    }

    /**
     * The value is applied in raw pixels, not scaled units.
     */
    public void setPanelTextSize(int press_height) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, press_height);
    }

    public void setPanelTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The int goes straight to setTextColor, which reads it as a packed color value.
     */
    public void setTitleColor(int resource) {
        titleView.setTextColor(resource);
    }

}
