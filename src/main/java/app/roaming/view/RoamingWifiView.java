/*
 * Expandable card showing one roaming Wi-Fi device order, in which a header row toggles a details
 * table. A static field shared by all cards lets opening one card collapse the previously opened
 * one. The constructor inflates the layout, finds the child views, then fills them from
 * RoamingWifiOrderInfo. Filling them includes deriving a return date from the arrival date and
 * formatting price and amount. Callers afterwards set the cancel button's look and click listener
 * through setCancelButtonState or setOnCancelWifiRoamingListener.
 */
package app.roaming.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oblemex.tstarcs.R;
import com.oblemex.view.button.TstarRingButton;

import api.RoamingWifiOrderInfo;

import app.util.AppHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RoamingWifiView extends LinearLayout {
    /**
     * Shared by every instance: the card whose table was last opened or toggled, or null.
     */
    private static RoamingWifiView expandedView;
    private RelativeLayout toggleButton = null;
    private ImageView arrowImage = null;
    private TextView titleText = null;
    private TableLayout detailsTable = null;
    private TextView ratePackageText = null;
    private TextView machineTypeText = null;
    private TextView deliverNameText = null;
    private TextView qtyText = null;
    private TextView departureDateText = null;
    private TextView arrivalDateText = null;
    private TextView durationText = null;
    private ImageView returnInfoImage = null;
    private TextView returnDateText = null;
    private TextView priceText = null;
    private TextView amountText = null;
    private TextView statusText = null;
    private TstarRingButton cancelButton = null;
    /**
     * Same object as this, assigned only after initViews and bindData finish; it is read only
     * inside click handlers.
     */
    private RoamingWifiView selfView = null;
    private RoamingWifiOrderInfo data = null;
    private Context context = null;

    public RoamingWifiView(Context context, RoamingWifiOrderInfo info) {
        super(context);
        this.context = context;
        // initViews must precede bindData, which fills the views that initViews locates.
        initViews();
        data = info;
        bindData();
        selfView = this;
    }

    public void expand() {
        // No-op when the table is already shown; isShown is false for a card that is detached or
        // has a hidden ancestor.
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
        // On attach, a card whose table is already visible takes the shared slot, but only if the
        // slot is empty.
        if (expandedView == null && detailsTable.getVisibility() == View.VISIBLE) {
            expandedView = selfView;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the slot only when it names this card, leaving another card's claim untouched.
        if (expandedView == selfView) {
            expandedView = null;
        }
        super.onDetachedFromWindow();
    }

    public void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_roaming_wifi_order, this);
        toggleButton = (RelativeLayout) findViewById(R.id.roaming_wifi_btn);
        toggleButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
                        // Set on both collapse and expand, so a card that has just collapsed stays
                        // recorded as the expanded one.
                        expandedView = selfView;
                    }
                });
        arrowImage = (ImageView) findViewById(R.id.roaming_wifi_arrow_image);
        titleText = (TextView) findViewById(R.id.roaming_wifi_title_text);
        detailsTable = (TableLayout) findViewById(R.id.roaming_wifi_table);
        ratePackageText = (TextView) findViewById(R.id.roaming_wifi_rate_package_text);
        machineTypeText = (TextView) findViewById(R.id.roaming_wifi_machine_type_text);
        deliverNameText = (TextView) findViewById(R.id.roaming_wifi_deliver_name_text);
        qtyText = (TextView) findViewById(R.id.roaming_wifi_qty_text);
        departureDateText = (TextView) findViewById(R.id.roaming_wifi_departure_date_text);
        arrivalDateText = (TextView) findViewById(R.id.roaming_wifi_arrival_date_text);
        durationText = (TextView) findViewById(R.id.roaming_wifi_duration_text);
        returnInfoImage = (ImageView) findViewById(R.id.roaming_wifi_return_info);
        returnDateText = (TextView) findViewById(R.id.roaming_wifi_return_date_text);
        priceText = (TextView) findViewById(R.id.roaming_wifi_price_text);
        amountText = (TextView) findViewById(R.id.roaming_wifi_amount_text);
        statusText = (TextView) findViewById(R.id.roaming_wifi_status_text);
        cancelButton = (TstarRingButton) findViewById(R.id.roaming_wifi_cancel_button);
    }

    public void bindData() {
        // Null info leaves every view at its layout default and wires no return-info click.
        if (data == null) return;
        titleText.setText(data.country);
        ratePackageText.setText(data.ratePackage);
        machineTypeText.setText(data.machineType);
        deliverNameText.setText(data.deliverName);
        qtyText.setText(data.qty);
        departureDateText.setText(data.departureDate);
        arrivalDateText.setText(data.arrivalDate);
        durationText.setText(data.duration);
        returnInfoImage.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Concatenating with an empty string turns the Spanned from Html.fromHtml
                        // into plain text for the alert body.
                        AppHelper.showAlert(context, "提醒", "" + Html.fromHtml(data.noticeArrival));
                    }
                });
        // The device is due back at 17:00 on the day after arrival.
        try {
            Calendar cal = Calendar.getInstance();
            // One pattern both parses arrivalDate and formats the result; Calendar.add rolls over
            // month ends, so day 31 plus one becomes day 1 of the next month.
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            cal.setTime(formatter.parse(data.arrivalDate));
            cal.add(Calendar.DATE, 1);
            returnDateText.setText(formatter.format(cal.getTime()) + " 17:00");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Price is inserted unformatted between a literal prefix and a per-day suffix; for
        // example, "100" gives "每台$100/日".
        priceText.setText("每台$" + data.price + "/日");
        try {
            // amount must parse as an int. For null, non-numeric or out-of-range text the
            // exception is swallowed and amountText keeps its earlier text.
            amountText.setText("$" + AppHelper.formatInt(Integer.parseInt(data.amount)));
        } catch (Exception ex) {}
        statusText.setText(data.statusText);
    }

    public void setCancelButtonState(boolean isEnable, OnClickListener listener) {
        // The listener is attached in both states, so only the background and text colour show
        // whether cancelling is enabled.
        cancelButton.setOnClickListener(listener);
        if (isEnable) {
            cancelButton.setBackgroundResource(R.drawable.btn_selector_white_oval_purple_side);
            cancelButton.setTextColor(context.getResources().getColor(R.color.newButtonPrupleColor));
        } else {
            cancelButton.setBackgroundResource(R.drawable.btn_selector_white_oval_gray_side);
            cancelButton.setTextColor(context.getResources().getColor(R.color.unbillGray));
        }
    }

    public void setOnCancelWifiRoamingListener(final OnClickListener listener) {
        // A null listener is ignored, keeping whatever listener setCancelButtonState or an earlier
        // call installed.
        if (listener == null) return;
        cancelButton.setOnClickListener(listener);
    }
}
