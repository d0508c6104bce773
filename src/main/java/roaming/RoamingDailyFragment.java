/*
 * Lets a user book a daily-rate roaming data plan and switch roaming data on or off from one
 * screen. bindViews wires the views and sends three encrypted POST requests (contract greeting,
 * country plan list, roaming data status). onResult tells the replies apart by request code and
 * uses them to fill the country list, server time, pricing URLs, greeting and status checkbox. The
 * chosen country, date, hour and day count flow through refreshData and updatePriceSummary, which
 * convert the start time between the fixed "+8" zone and the country's offset. submitApplication
 * checks the choice and, after a confirm dialog, requestApply sends the booking; the static
 * currentRate is the shared selection that every step reads.
 */
package roaming;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.customerservice.roaming.RoamingActivity;
import com.oblemex.activity.customerservice.roaming.RoamingCountryPickActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.CountryPricing;
import api.CountryRate;
import api.GreetingInfo;
import api.ResultEnvelope;
import api.ResultStatus;
import api.RoamingListInfo;
import api.StatusResponse;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.BankSpinnerAdapter;

import net.HttpResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingDailyFragment extends BaseRoamingFragment {
    private LinearLayout dailyLayout;
    private Spinner pricingSpinner;
    /**
     * Static, so the chosen country is shared across instances of this fragment. getCountryCode,
     * showRates, updatePriceSummary and submitApplication all read it; onDestroy clears it, and so
     * does onResume when the server time is missing.
     */
    public static CountryRate currentRate;
    private Context context;
    /**
     * Server time from the plan reply, as "yyyy/MM/dd HH:mm" in the timeZone zone. It seeds the
     * date and hour pickers, is the date picker's minimum, and is the base of the two-hour rule in
     * submitApplication. It is null until that reply arrives, and updateDateSpinners does nothing
     * while it is null.
     */
    private String startDate = null;
    private List countryList = new ArrayList();
    /**
     * Picks one of the two tracking screen names in sendTrackingStart and sendTrackingUpdate; the
     * pricing spinners switch it between 12288 and 12289.
     */
    private int pricingType = 12288;
    private TextView countryText = null;
    private TextView startLocalDateText = null;
    private TextView endDateText = null;
    private TextView endLocalDateText = null;
    private TextView applyDateText = null;
    private Spinner applyHourSpinner = null;
    private Spinner applyDaySpinner = null;
    private Button submitButton = null;
    private TextView ratesText;
    private TextView rateStartText;
    private TextView rateEndText;
    private LinearLayout queryRateLayout;
    private LinearLayout trafficLayout;
    private Spinner trafficPricingSpinner;

    private View typeRow = null;
    private View typeLine = null;
    private Spinner typeSpinner = null;
    private LinearLayout noticeButton = null;
    private TextView welcomeText = null;
    private View welcomeLine = null;

    private Button queryCountryButton = null;
    private LinearLayout statusButton = null;
    private CheckBox statusCheckBox = null;
    private RelativeLayout statusLayout = null;
    /**
     * Set once the greeting reply succeeds, so requestContractInfo does not repeat the call.
     */
    private boolean contractLoaded = false;
    /**
     * GMT offset in which every picked or server-sent date string is read; formatDateTime and
     * parseDateTime put "GMT" in front of it.
     */
    private String timeZone = "+8";
    /**
     * True when the type selector is on its second entry. It locks the date and hour to the server
     * time and skips the two-hour check.
     */
    private boolean immediateEffect = false;
    /**
     * Filled from the plan reply; the notice button shows it only when it is non-empty.
     */
    private String noticeText = "";

    /**
     * Shared by the day and hour spinners so that neither can be opened before a country is
     * chosen.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isEmpty = getCountryCode().isEmpty();
            // Only the release of the touch is intercepted. Returning true consumes it so the
            // spinner never opens; returning false lets normal handling go on.
            if (isEmpty && event.getAction() == MotionEvent.ACTION_UP) {
                showAlert("", "請選擇申請國家");
                return true;
            }
            return false;
        }
    };

    /**
     * Asks for the current roaming data status; the reply under 5071 decides whether the status
     * checkbox is shown and how it is set.
     */
    private void requestInitialInfo() {
        showLoading("讀取資訊中...");

        // json is the inner payload that gets encrypted; postData is the outer body carrying only
        // the module name and the encrypted string. Every request method here uses the same
        // two-layer shape.
        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);

            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5071, this, ApiUrls.getQueryRoamingStatusUrl(), "POST", postData, null);
    }

    /**
     * Fetches the greeting for the current contract; its reply under 5127 may reveal the type
     * selector and the welcome line.
     */
    private void requestContractInfo() {
        if (contractLoaded) {
            return;
        }
        showLoading("讀取資訊中...");
        // Clears the rate and end-date views so values from an earlier country do not stay on
        // screen while loading.
        resetRateViews();

        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("acctId", AppSession.acctId);

            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5127, this, ApiUrls.getRoamingGreetingUrl(), "POST", postData, null);
    }

    private int getApplyDays() {
        if (applyDaySpinner == null) {
            return 0;
        }
        // The items are the strings "1" to "30" built in updateDateSpinners, so this yields the
        // chosen day count.
        return AppHelper.parseIntSafe((String) applyDaySpinner.getSelectedItem());
    }

    /**
     * Returns "" instead of failing when no rate has been picked: reading countryId through a null
     * currentRate throws, and the catch keeps the empty default.
     */
    private String getCountryCode() {
        String code = "";

        try {
            code = currentRate.countryId;
        } catch (Exception ex) {
            // no country picked yet
        }

        return code;
    }

    /**
     * Renders an epoch-millisecond value as "yyyy/MM/dd HH:mm" in the given GMT offset; an empty
     * offset gives "" rather than a date.
     */
    private String formatDateTime(long timestamp, String zone) {
        if (zone.isEmpty()) {
            return "";
        }

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + zone));
        return formatter.format(new Date(timestamp)).toString();
    }

    /**
     * Inverse of formatDateTime: reads a date-time string in the given offset. An empty offset or
     * unparseable text yields -1.
     */
    private long parseDateTime(String raw, String zone) {
        if (zone.isEmpty()) {
            return -1;
        }

        long timestamp = -1;

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + zone));

        try {
            timestamp = formatter.parse(raw).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Reads raw in the fixed timeZone, whatever zone is, and renders it again in zone. With
     * timeZone "+8" and zone "+9", a value of 13:00 comes out as 14:00 on the same day.
     */
    private String convertDateTimeZone(String raw, String zone) {
        if (zone.isEmpty()) {
            return "";
        }

        long timestamp = parseDateTime(raw, timeZone);

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + zone));
        return formatter.format(new Date(timestamp)).toString();
    }

    private long getEffectiveTimeMillis() {
        return parseDateTime(getEffectiveTime(), timeZone);
    }

    /**
     * Builds the chosen start time in timeZone from the date text and the hour spinner, or "" when
     * either is missing.
     */
    private String getEffectiveTime() {
        if (applyHourSpinner.getSelectedItem() == null) {
            return "";
        }
        // Hour items look like "07：00" with a full-width colon, so splitting on that colon leaves
        // "07", which parses as 7.
        String[] selectedHour = ((String)applyHourSpinner.getSelectedItem()).split("：");
        int hour = AppHelper.parseIntSafe(selectedHour[0]);
        if (applyDateText == null || applyDateText.getText().toString().isEmpty()) {
            return "";
        }
        // The parse and format round trip normalises the text. The date text is not zero-padded
        // (as written by updateDateSpinners and the picker), but the result is, so hour 7 becomes
        // "07:00".
        return formatDateTime(parseDateTime(applyDateText.getText().toString() + " " + hour + ":00", timeZone), timeZone);
    }

    /**
     * Blanks the rate line and the three end and local date views; the null checks cover calls
     * made before those views are bound.
     */
    private void resetRateViews() {
        ratesText.setText("-");
        rateStartText.setVisibility(View.GONE);
        rateEndText.setVisibility(View.GONE);
        if (startLocalDateText != null){
            startLocalDateText.setText("");
        }
        if (endDateText != null){
            endDateText.setText("");
        }
        if (endLocalDateText != null){

            endLocalDateText.setText("");
        }
    }

    /**
     * Rebuilds the date text and the day and hour spinners from the server time, following
     * immediateEffect. Setting the adapters fires itemSelectedListener, which recomputes the price
     * summary.
     */
    private void updateDateSpinners() {
        if (startDate == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            // Parsing uses the device's default zone, as the Calendar does, so the year, month,
            // day and hour read back are the digits of the server string.
            calendar.setTime(formatter.parse(startDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Calendar months start at 0, hence the +1; the day and month are not zero-padded.
        applyDateText.setText(year + "/" + (month + 1) + "/" + day);
        if (immediateEffect) {
            applyDateText.setClickable(false);
        } else {
            applyDateText.setClickable(true);
        }

        List monthsList = new ArrayList();

        // Day counts 1 to 30 as strings, the form that getApplyDays and updatePriceSummary parse
        // back.
        for (int i = 0; i < 30; i++) {
            monthsList.add("" + (i + 1));
        }

        applyDaySpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_item_roaming, monthsList));
        applyDaySpinner.setOnItemSelectedListener(itemSelectedListener);

        List hoursList = new ArrayList();

        for (int i = 0; i < 24; i++) {
            hoursList.add(String.format("%02d：00", i));
        }
        applyHourSpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_item_roaming, hoursList));
        applyHourSpinner.setOnItemSelectedListener(itemSelectedListener);

        // Immediate mode pins the hour to the server's current hour and locks it. Booking mode
        // defaults to three hours ahead, which clears the two-hour minimum in submitApplication;
        // for example, server hour 10 selects 13:00.
        if (immediateEffect) {
            applyHourSpinner.setSelection(hour);
            applyHourSpinner.setClickable(false);
        } else {
            // When hour + 3 goes past 23 (server hour 21 or later), no hour is selected here and
            // clickability is left as it was.
            if ((hour + 3) < hoursList.size()) {
                applyHourSpinner.setSelection(hour + 3);
                applyHourSpinner.setClickable(true);
            }
        }
    }

    /**
     * Must run after context is set, because the adapters below take it. The three requests are
     * sent only after every view they touch, such as ratesText in resetRateViews, has been found.
     */
    public void bindViews(View view) {
        dailyLayout = view.findViewById(R.id.roaming_daily_layout);
        pricingSpinner = view.findViewById(R.id.roaming_daily_pricing_type_spinner);
        countryText = view.findViewById(R.id.roaming_country_text);
        countryText.setOnClickListener(this);
        startLocalDateText = view.findViewById(R.id.roaming_start_local_date_text);
        endDateText = view.findViewById(R.id.roaming_end_date_text);
        endLocalDateText = view.findViewById(R.id.roaming_end_local_date_text);
        applyDateText = view.findViewById(R.id.roaming_apply_date_picker_text);
        applyDateText.setOnClickListener(this);
        applyDaySpinner = view.findViewById(R.id.roaming_apply_day_number_spinner);
        applyDaySpinner.setOnTouchListener(touchListener);
        applyHourSpinner = view.findViewById(R.id.roaming_apply_hour_spinner);
        applyHourSpinner.setOnTouchListener(touchListener);
        submitButton = view.findViewById(R.id.roaming_submit_button);
        submitButton.setOnClickListener(this);
        typeRow = view.findViewById(R.id.roaming_type_row);
        typeLine = view.findViewById(R.id.roaming_type_line);
        typeSpinner = view.findViewById(R.id.roaming_type_spinner);
        noticeButton = view.findViewById(R.id.roaming_notice_button);
        noticeButton.setOnClickListener(this);
        ratesText = view.findViewById(R.id.roaming_rates_text);
        rateStartText = view.findViewById(R.id.roaming_rates_start_text);
        rateEndText = view.findViewById(R.id.roaming_rates_end_text);
        queryRateLayout = view.findViewById(R.id.roaming_query_rate_btn);
        queryRateLayout.setOnClickListener(this);

        trafficLayout = view.findViewById(R.id.roaming_traffic_layout);
        trafficPricingSpinner = view.findViewById(R.id.roaming_traffic_pricing_type_spinner);

        welcomeText = view.findViewById(R.id.roaming_welcome_text);
        welcomeLine = view.findViewById(R.id.roaming_welcome_line);
        queryCountryButton = view.findViewById(R.id.roaming_query_country_button);
        queryCountryButton.setOnClickListener(this);
        statusButton = view.findViewById(R.id.roaming_status_btn);
        statusButton.setOnClickListener(this);
        statusLayout = view.findViewById(R.id.roaming_status_relative);
        statusCheckBox = view.findViewById(R.id.roaming_status_checkbox);

        // Three requests go out back to back. Each reply is handled on its own in onResult by its
        // code, so the order in which they arrive does not matter.
        requestContractInfo();
        requestRoamingPlan();
        requestInitialInfo();

        // Both pricing spinners share this two-entry list: index 0 means the daily layout and
        // index 1 the traffic layout.
        List monthsList = new ArrayList();
        monthsList.add("日租吃到飽");
        monthsList.add("一般計量型");
        pricingSpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_item_roaming, monthsList));
        pricingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
                // Choosing index 1 here hides the daily layout and shows the traffic one; the
                // traffic spinner ends on 1 so it shows the same choice.
                if (i == 1) {
                    dailyLayout.setVisibility(View.GONE);
                    trafficLayout.setVisibility(View.VISIBLE);
                    trafficPricingSpinner.setSelection(0);
                    trafficPricingSpinner.setSelection(1);

                    // Ends tracking of the old screen, switches pricingType, then starts tracking
                    // of the new one. The order matters because both helpers derive the screen
                    // name from pricingType.
                    sendTrackingStart();
                    pricingType = 12289;
                    sendTrackingUpdate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterview) {
            }
        });

        trafficPricingSpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_item_roaming, monthsList));
        trafficPricingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
                // Mirror of the other spinner: index 0 swaps back to the daily layout and resets
                // both spinners to match.
                if (i == 0) {
                    dailyLayout.setVisibility(View.VISIBLE);
                    trafficLayout.setVisibility(View.GONE);
                    trafficPricingSpinner.setSelection(1);
                    pricingSpinner.setSelection(0);

                    sendTrackingStart();
                    pricingType = 12288;
                    sendTrackingUpdate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterview) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static selection so a later instance does not start with this one's
        // country.
        currentRate = null;
    }

    /**
     * Despite its name, this closes tracking of the current screen through pageEnd. The screen
     * name comes from pricingType: 12288 maps to one name and any other value to the other.
     */
    private void sendTrackingStart() {
        screenName = (pricingType == 12288) ? "APP050203" : "APP050202";
        Analytics.pageEnd(screenName);
    }

    /**
     * Opens tracking of the screen that the current pricingType selects.
     */
    private void sendTrackingUpdate() {
        screenName = (pricingType == 12288) ? "APP050203" : "APP050202";
        Analytics.pageStart(screenName);
    }

    /**
     * Recomputes the local start, end and local end times shown for the chosen country; with no
     * rate it only blanks them.
     */
    private void updatePriceSummary() {
        if (currentRate == null) {
            startLocalDateText.setText("");
            endDateText.setText("");
            endLocalDateText.setText("");
            return;
        }

        int applyDays = AppHelper.parseIntSafe((String)applyDaySpinner.getSelectedItem());
        String rawTime = getEffectiveTime();

        //Local time
        currentRate.gmtNote.isEmpty();
        String displayedStartTime = convertDateTimeZone(rawTime, currentRate.gmtValue);
        startLocalDateText.setText(displayedStartTime);

        //Expire time
        String displayedEndTime = formatDateTime(parseDateTime(rawTime, timeZone) + (applyDays * 24 * 60 * 60 * 1000L), timeZone);
        endDateText.setText(displayedEndTime + " \n台灣時間");

        //Expire local time
        String localEndTime = convertDateTimeZone(displayedEndTime, currentRate.gmtValue);
        endLocalDateText.setText(localEndTime + " \n" + currentRate.gmtNote);
    }

    /**
     * Shows the daily price and validity window of a rate. It uses the special list when
     * AppSession.showSpecialRates is on and that list has entries, and the normal list otherwise.
     */
    private void showRates(CountryRate rate) {
        if (rate == null) {
            return;
        }

        countryText.setText(rate.countryName + "");

        if (AppSession.showSpecialRates && !rate.vipRatesList.isEmpty()) {
            // Each pass writes the same three views, so the last entry in the list is the one that
            // stays visible. code supplies the price, message the start and errorMessage the end.
            for (int i = 0; i < rate.vipRatesList.size(); i++) {
                ResultStatus obj = (ResultStatus) rate.vipRatesList.get(i);
                rateStartText.setVisibility(View.VISIBLE);
                rateEndText.setVisibility(View.VISIBLE);
                ratesText.setText("$" + obj.code + "/日");
                rateStartText.setText("自" + obj.message + "起");
                rateEndText.setText("至" + obj.errorMessage + "止");
            }
        } else if (!rate.ratesList.isEmpty()) {
            for (int i = 0; i < rate.ratesList.size(); i++) {
                ResultStatus obj = (ResultStatus) rate.ratesList.get(i);
                rateStartText.setVisibility(View.VISIBLE);
                rateEndText.setVisibility(View.VISIBLE);
                ratesText.setText("$" + obj.code + "/日");
                rateStartText.setText("自" + obj.message + "起");
                rateEndText.setText("至" + obj.errorMessage + "止");
            }
        }
    }

    /**
     * An empty result leaves the checkbox as it was; otherwise the box is shown and checked only
     * for "Y".
     */
    private void showStatusCheckbox(String result) {
        if (!result.isEmpty()) {
            statusCheckBox.setVisibility(View.VISIBLE);
            statusCheckBox.setChecked(result.equals("Y"));
        }
    }

    /**
     * Requires a country first. Outside immediate mode it also requires the start to be more than
     * two hours after the server time, and only then asks for confirmation.
     */
    private void submitApplication() {
        final String countryCode = getCountryCode();

        if (countryCode.isEmpty()) {
            showAlert("", "請選擇申請國家");
            return;
        }

        long effectiveDate = getEffectiveTimeMillis();
        long validDate = parseDateTime(startDate, timeZone);

        // 2 * 60 * 60 * 1000 is 7,200,000 ms. For example, with server time 10:00 a 12:00 start is
        // rejected and 13:00 passes; immediate mode skips this check.
        if (effectiveDate <= (validDate + 2 * 60 * 60 * 1000) && !immediateEffect) {
            showAlert("", "申請時間請大於台灣時間兩小時");
        } else {
            String message = "你已選擇【" + currentRate.countryName + "】\n" +
                    "日租" + getApplyDays() + "天\n" +
                    "生效時間" + getEffectiveTime() +
                    "\n請確認預約國際漫遊日租服務";

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The effective time and day count are read again when OK is pressed,
                            // so they match the spinners at that moment.
                            requestApply(countryCode, getEffectiveTime(), getApplyDays());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);

            builder.show();
        }
    }

    /**
     * True only when the active network's type name is "WIFI"; a missing manager or no active
     * network counts as not on Wi-Fi.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getTypeName().equals("WIFI");
    }

    /**
     * Books the plan. immediately is sent as "Y" or "N" from immediateEffect, and the reply
     * arrives under 5068.
     */
    private void requestApply(String countryId, String effectiveTime, int applyDay) {
        Analytics.logEvent(Analytics.roamingApplyEvent);
        showLoading("讀取資訊中...");

        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("countryId", countryId);
            json.put("effectiveTime", effectiveTime);
            json.put("immediately", immediateEffect ? "Y" : "N");
            json.put("applyDays", applyDay);
            json.put("contractId", AppSession.contractId);
            json.put("acctId", AppSession.acctId);

            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5068, this, ApiUrls.getCmsRoamingApplyUrl(), "POST", postData, null);
    }

    /**
     * Sends the requested roaming data state as "Y" or "N"; the reply arrives under 5072.
     */
    private void requestStatusChange(boolean status) {
        Analytics.logEvent(Analytics.dataStatusEvent);
        showLoading("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("status", status ? "Y" : "N");

            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5072, this, ApiUrls.getChangeRoamingStatusUrl(), "POST", postData, null);
    }

    /**
     * Requests the list of applied orders. It is sent after a handled booking, and its reply
     * arrives under 5122.
     */
    private void requestOrderStatus() {
        showLoading("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5122, this, ApiUrls.getRoamingAppliedListUrl(), "POST", postData, null);
    }

    /**
     * Loads the country list, server time, pricing URLs and notice; the reply arrives under 5121.
     * onActivityResult also sends it again on the matching result.
     */
    private void requestRoamingPlan() {
        showLoading("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postData = new JSONObject();

        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            String body = json.toString();
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", body);

            postData.put("moduleName", "app");
            postData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5121, this, ApiUrls.getRoamingCountryUrl(), "POST", postData, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes tracking of the current screen when the fragment stops; onResume opens it again.
        sendTrackingStart();
    }

    /**
     * Skips all view updates while the host activity reports isStopped. Otherwise the spinners are
     * rebuilt before the summary so it reads fresh selections, and any rate tips are shown
     * afterwards.
     */
    public void refreshData(CountryRate rate) {
        if (((BaseActivity) context).isStopped) {
            return;
        }
        updateDateSpinners();
        showRates(rate);
        updatePriceSummary();

        if (rate != null && !rate.tips.isEmpty()) {
            AppHelper.showAlert(context, "", rate.tips);
        }
    }

    /**
     * The greeting is read as HTML after the user name; an empty text leaves the welcome views
     * hidden.
     */
    public void showWelcome(String text) {
        if (!text.isEmpty()) {
            welcomeLine.setVisibility(View.VISIBLE);
            welcomeText.setVisibility(View.VISIBLE);
            welcomeText.setText(Html.fromHtml("Hi " + AppSession.userName + " , " + text));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A saved rate is redrawn only when the server time is known; otherwise the rate is
        // dropped, so getCountryCode then reports no country.
        if (currentRate != null && startDate != null && !startDate.isEmpty()) {
            refreshData(currentRate);
        } else {
            currentRate = null;
        }
        sendTrackingUpdate();
    }

    /**
     * Reveals the booking-type row. Index 1 sets immediateEffect, and any choice rebuilds the date
     * and hour pickers to match.
     */
    public void showTypeSelector() {
        typeRow.setVisibility(View.VISIBLE);
        typeLine.setVisibility(View.VISIBLE);
        List monthsList = new ArrayList();
        monthsList.add("預約生效");
        monthsList.add("我在國外，要立即生效");
        typeSpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_item_roaming, monthsList));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
                if (i == 1) {
                    immediateEffect = true;
                } else {
                    immediateEffect = false;
                }

                updateDateSpinners();
            }

            @Override
            public void onNothingSelected(AdapterView adapterview) {
            }
        });
    }

    /**
     * The dialog opens on the device's current date but allows only dates from the server time to
     * three months after it. A picked date rewrites the date text and then the summary.
     */
    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        long startTimeMillis = parseDateTime(startDate, timeZone);

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                applyDateText.setText(year + "/" + (month + 1) + "/" + day);
                updatePriceSummary();
            }
        }, year, month, day);

        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(startTimeMillis);
        maxDate.add(Calendar.MONTH, 3);

        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dialog.getDatePicker().setMinDate(startTimeMillis);

        dialog.show();
    }

    /**
     * Replies are told apart by the request code each sender passed to ApiClient.sendRequest; each
     * branch hides the loading indicator first.
     */
    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        if (requestCode == 5121) {
            hideLoading();
            CountryPricing obj = new CountryPricing();
            obj.parse(result.body);

            if (obj.isSuccess()) {
                // title and message hold the daily and by-amount pricing URLs that the two query
                // buttons open.
                title = obj.dailyPricingUrl;
                message = obj.amountPricingUrl;
                startDate = obj.systemTime;
                countryList = obj.countryList;

                // The rate is redrawn only when at least one country came back.
                if (countryList != null && countryList.size() > 0) {
                    refreshData(currentRate);
                }

                noticeText = obj.notice;
            } else {
                showAlert("", obj.message);
            }
        } else if (requestCode == 5068) {
            hideLoading();
            ResultEnvelope obj = new ResultEnvelope();
            obj.parse(result.body);
            String message = "";

            // "00000" means the request was handled, and statusDesc is then shown. Only statusCode
            // "0000" attaches a listener that closes the page. Any other code shows the envelope's
            // message instead.
            if (obj.code.equals("00000")) {
                // Order status is refreshed for every handled booking, before the result dialog
                // appears.
                requestOrderStatus();
                message = obj.statusDesc;
                DialogInterface.OnClickListener listener = null;
                if (obj.statusCode.equals("0000")) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closePage();
                        }
                    };
                }

                showDialog("", message, listener);
                return;
            } else {
                message = obj.message;
            }

            showAlert("", message);
        } else if (requestCode == 5127) {
            hideLoading();

            GreetingInfo obj = new GreetingInfo();
            obj.parse(result.body);

            if (obj.code.equals("00000")) {
                // Marks the greeting as loaded even when it is empty, so requestContractInfo does
                // nothing afterwards.
                contractLoaded = true;

                if (!obj.greeting.isEmpty()) {
                    showTypeSelector();
                }

                // The welcome line appears only when not on Wi-Fi.
                if (!isWifiConnected()) {
                    showWelcome(obj.greeting);
                }
            }
        } else if (requestCode == 5122) {
            hideLoading();

            RoamingListInfo obj = new RoamingListInfo();
            obj.parse(result.body);
        } else if (requestCode == 5072) {
            hideLoading();
            ResultEnvelope obj = new ResultEnvelope();
            obj.parse(result.body);
            String message = "";

            // Same handling as the booking reply, without the order status refresh.
            if (obj.code.equals("00000")) {
                message = obj.statusDesc;
                DialogInterface.OnClickListener listener = null;
                if (obj.statusCode.equals("0000")) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closePage();
                        }
                    };
                }

                showDialog("", message, listener);
                return;
            } else {
                message = obj.message;
            }

            showAlert("", message);
        } else if (requestCode == 5071) {
            hideLoading();

            StatusResponse obj = new StatusResponse();
            obj.parse(result.body);

            if (obj.code.equals("00000")) {
                // A status of "Y" checks the box, as showStatusCheckbox handles.
                showStatusCheckbox(obj.status);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent nextActivity;

        // Switches on the clicked view's id; ids not listed here do nothing in this method.
        switch (v.getId()) {
            case R.id.roaming_notice_button:
                if (!noticeText.isEmpty()) {
                    AppHelper.showAlert(context, "注意事項", noticeText);
                }
                break;
            case R.id.roaming_country_text:
                // The picker opens only once the plan reply has supplied countries; the list is
                // passed as a serializable ArrayList under "country_list".
                if (countryList != null && countryList.size() > 0) {
                    nextActivity = new Intent(context, RoamingCountryPickActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("country_list", (ArrayList) countryList);
                    nextActivity.putExtras(data);
                    launchActivityForResult(nextActivity);
                }
                break;
            case R.id.roaming_apply_date_picker_text:
                if (getCountryCode().isEmpty()) {
                    showAlert("", "請選擇申請國家");
                } else {
                    showDatePicker();
                }
                break;
            case R.id.roaming_submit_button:
                submitApplication();
                break;
            case R.id.roaming_query_rate_btn:
                // Opens the daily pricing URL from the plan reply in the web view. The URL is
                // handed over through a static field, with the app token appended.
                if (!title.isEmpty()) {
                    Analytics.logEvent(Analytics.rateQueryEvent);
                    nextActivity = new Intent();
                    nextActivity.setClass(context, WebViewActivity.class);
                    nextActivity.putExtra("gomain", false);
                    WebViewActivity.url = AppHelper.appendAppToken(title);
                    launchActivityForResult(nextActivity);
                }
                break;
            case R.id.roaming_query_country_button:
                if (!message.isEmpty()) {
                    Analytics.logClick(screenName, "AA_ROAM_DATA_RATE");
                    nextActivity = new Intent();
                    nextActivity.setClass(context, WebViewActivity.class);
                    nextActivity.putExtra("gomain", false);
                    WebViewActivity.url = AppHelper.appendAppToken(message);
                    launchActivityForResult(nextActivity);
                } else if (getCountryCode().isEmpty()) {
                    // without a country URL the button acts like the date field
                    showAlert("", "請選擇申請國家");
                } else {
                    showDatePicker();
                }
                break;
            case R.id.roaming_status_btn: {
                String messageStr;

                // The checkbox mirrors the current server state, so a checked box asks to turn
                // data off and an unchecked one asks to turn it on. The confirm button sends the
                // opposite of the current check.
                if (statusCheckBox != null) {
                    if (statusCheckBox.isChecked()) {
                        messageStr =
                                "提醒你，如你已申請國際漫遊行動上網日租型數據服務，" +
                                        "系統將於服務開通時間自動為你開啟以下國際漫遊數據服務；" +
                                        "\n確認關閉國際漫遊數據服務?";
                    } else {
                        messageStr =
                                "提醒你，如你已申請國際漫遊行動上網日租型數據服務，" +
                                        "系統將於服務開通時間自動為你開啟以下國際漫遊數據服務；" +
                                        "\n確認開啟國際漫遊數據服務?";
                    }
                } else {
                    messageStr =
                            "提醒你，如你已申請國際漫遊行動上網日租型數據服務，" +
                                    "系統將於服務開通時間自動為你開啟以下國際漫遊數據服務；" +
                                    "\n";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("國際漫遊數據")
                        .setMessage(messageStr)
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestStatusChange(!statusCheckBox.isChecked());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this pair of request code and result code triggers a reload of the plan data.
        if (requestCode == 20480 && resultCode == 2000) {
            requestRoamingPlan();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // context must be set before bindViews, which builds adapters and dialogs from it.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_roaming_apply_daily, container, false);
        bindViews(view);

        // Tabs are set up only when the host is RoamingActivity.
        if (getActivity() instanceof RoamingActivity) {
            TabLayout tabLayout = view.findViewById(R.id.tabs);
            ((RoamingActivity) getActivity()).setupTabs(tabLayout);
        }
        return view;
    }

    /**
     * Shared by the day and hour spinners. Any new selection, including the one fired when their
     * adapters are set, recomputes the summary.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
            updatePriceSummary();
        }

        @Override
        public void onNothingSelected(AdapterView adapterview) {
        }
    };
}
