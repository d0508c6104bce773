/*
 * Expandable card showing one roaming application record, in which a header row toggles a details
 * table. A static field shared by every card records which one is open, so opening one card
 * collapses the previous one. The constructor inflates the layout, finds the child views, then
 * copies RoamingAppliedInfo fields into them. The change button passes the record to
 * RoamingAppliedChangeActivity through a static field and starts it for a result. After
 * construction, callers set button visibility and supply the cancel and teaching click listeners.
 */
package app.roaming.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oblemex.activity.customerservice.roaming.RoamingAppliedChangeActivity;
import com.oblemex.tstarcs.R;

import api.RoamingAppliedInfo;

import app.util.Analytics;

public class RoamingAppliedView extends LinearLayout {
    /**
     * Shared by all instances: the card whose details were last opened or toggled, or null. It is
     * static so that opening one card can collapse another.
     */
    private static RoamingAppliedView expandedView;
    private RelativeLayout toggleButton = null;
    private ImageView arrowImage = null;
    private TextView titleText = null;
    private TableLayout detailsTable = null;
    private TextView applyDaysText = null;
    private TextView effectiveDateText = null;
    private TextView localEffectiveDateText = null;
    private TextView expiredDateText = null;
    private TextView localExpiredDateText = null;
    private TextView stateText = null;
    private Button teachingButton = null;
    private Button cancelButton = null;
    /**
     * Same object as this; it is set last in the constructor, so it is still null while initViews
     * and bindData run.
     */
    private RoamingAppliedView selfView = null;
    private Button changeButton = null;
    private TextView changeText = null;
    private RoamingAppliedInfo data = null;
    private Context context = null;

    public RoamingAppliedView(Context context, RoamingAppliedInfo info) {
        super(context);
        this.context = context;
        // initViews must run before bindData, because bindData writes into the views that
        // initViews finds.
        initViews();
        data = info;
        bindData();
        selfView = this;
    }

    public void expand() {
        // Does nothing if the table is already shown. isShown also requires every ancestor to be
        // visible and the view attached to a window, so a detached card counts as not shown.
        if (!detailsTable.isShown()) {
            if (expandedView != null) {
                expandedView.detailsTable.setVisibility(View.GONE);
                expandedView.arrowImage.setBackgroundResource(R.drawable.ic_arrow_down);
            }
            detailsTable.setVisibility(View.VISIBLE);
            arrowImage.setBackgroundResource(R.drawable.ic_arrow_up);
            expandedView = selfView;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Claims the shared slot for a card attached with its table already visible, but only when
        // no other card holds it.
        if (expandedView == null && detailsTable.getVisibility() == View.VISIBLE) {
            expandedView = selfView;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the slot only if it names this card, so another card's claim survives this one
        // being detached.
        if (expandedView == selfView) {
            expandedView = null;
        }
        super.onDetachedFromWindow();
    }

    public void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_roaming_applied, this);
        toggleButton = (RelativeLayout) findViewById(R.id.roaming_applied_btn);
        toggleButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collapsing clears only this card; expanding first hides whichever card
                        // the static field records.
                        if (detailsTable.isShown()) {
                            detailsTable.setVisibility(View.GONE);
                            arrowImage.setBackgroundResource(R.drawable.ic_arrow_down);
                        } else {
                            if (expandedView != null) {
                                expandedView.detailsTable.setVisibility(View.GONE);
                                expandedView.arrowImage.setBackgroundResource(R.drawable.ic_arrow_down);
                            }
                            detailsTable.setVisibility(View.VISIBLE);
                            arrowImage.setBackgroundResource(R.drawable.ic_arrow_up);
                        }
                        // Runs on both branches, so after a collapse the slot still names this
                        // now-closed card, and a later expansion elsewhere sets GONE on an already
                        // hidden table.
                        expandedView = selfView;
                    }
                });
        arrowImage = (ImageView) findViewById(R.id.roaming_applied_arrow_image);
        titleText = (TextView) findViewById(R.id.roaming_applied_title_text);
        detailsTable = (TableLayout) findViewById(R.id.roaming_applied_table);
        applyDaysText = (TextView) findViewById(R.id.roaming_apply_days_text);
        effectiveDateText = (TextView) findViewById(R.id.roaming_effective_date_text);
        localEffectiveDateText = (TextView) findViewById(R.id.roaming_local_effective_date_text);
        expiredDateText = (TextView) findViewById(R.id.roaming_expired_date_text);
        localExpiredDateText = (TextView) findViewById(R.id.roaming_local_expired_date_text);
        stateText = (TextView) findViewById(R.id.roaming_state_text);
        teachingButton = (Button) findViewById(R.id.roaming_teaching_button);
        cancelButton = (Button) findViewById(R.id.roaming_cancel_button);
        changeButton = (Button) findViewById(R.id.roaming_change_button);
        changeText = (TextView) findViewById(R.id.roaming_change_text);
    }

    public void bindData() {
        // With no info, the views keep their layout defaults and the change button gets no
        // listener.
        if (data == null) return;
        titleText.setText(data.countryName);
        applyDaysText.setText(data.applyDays);
        // The literal suffix labels the value as Taiwan time, while the local copy below appends
        // the record's gmtNote in parentheses; for example, gmtNote "GMT+9" gives "... (GMT+9)".
        effectiveDateText.setText(data.effectiveTime + " (台灣時間)");
        localEffectiveDateText.setText(data.localEffectiveTime + " (" + data.gmtNote + ")");
        expiredDateText.setText(data.expiryTime + " (台灣時間)");
        localExpiredDateText.setText(data.localExpiryTime + " (" + data.gmtNote + ")");
        stateText.setText(data.status);

        // The record is kept as the cancel button's tag, so a listener set later through
        // setOnCancelRoamingListener can read it from the clicked view.
        cancelButton.setTag(data);
        cancelButton.setText(data.buttonText);

        changeText.setText(data.changeText);
        changeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.logEvent("AP_ROAM_LIST", "AA_ROAM_DAYS");
                        Intent i = new Intent(context, RoamingAppliedChangeActivity.class);
                        // The record reaches the activity through a static field rather than the
                        // Intent, so it must be assigned before the start call. The context must
                        // be an Activity or the cast throws ClassCastException, and 100 is the
                        // request code returned to that Activity's onActivityResult.
                        RoamingAppliedChangeActivity.changeInfo = data;
                        ((Activity) context).startActivityForResult(i, 100);
                    }
                });
    }

    public void setCancelVisible(boolean isVisible) {
        // Clickability and visibility change together, so a hidden button also stops taking
        // clicks.
        cancelButton.setClickable(isVisible);
        cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setChangeVisible(boolean isVisible) {
        changeButton.setClickable(isVisible);
        changeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setChangeTextVisible(boolean isVisible) {
        // Only visibility changes here, since changeText is a label with no click handling.
        changeText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnCancelRoamingListener(final OnClickListener listener) {
        // A null listener is ignored, leaving any earlier listener in place.
        if (listener == null) return;
        cancelButton.setOnClickListener(listener);
    }

    public void setOnRoamingTeachingListener(final OnClickListener listener) {
        // Same null rule as the cancel listener: null keeps the current one.
        if (listener == null) return;
        teachingButton.setOnClickListener(listener);
    }
}
