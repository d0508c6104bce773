/*
 * Runs the form for renting roaming WiFi devices: loading trip data, letting the user pick
 * country, device, pickup place, quantity and dates, pricing the rental and sending the order.
 * Building the view binds the widgets, fills the quantity spinner and posts an encrypted trip-info
 * request. Its reply, handled in onResult, stores the notice texts, country list and server time,
 * fills the pickup-place spinner and presets the departure date. Tapping the country opens a
 * separate pick activity; on resume, the static sharedResult, when set, supplies the country text
 * and the device list. Date pickers and spinners funnel into updateTotal, which recomputes days
 * and amount, and submit runs confirmSubmit, then sendOrder, whose success dialog closes the page.
 */
package roaming;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.customerservice.roaming.RoamingActivity;
import com.oblemex.activity.customerservice.roaming.RoamingWiFiPickActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.CountryListResponse;
import api.MachineItem;
import api.ResultMessageSimpleParser;
import api.ResultWithItems;
import api.TripleHolder;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.BankSpinnerAdapter;

import net.HttpResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingWifiFragment extends BaseRoamingFragment {

    /**
     * Replaced by the country list from the trip-info reply. onClick casts it to ArrayList to put
     * it in a Bundle, so any list stored here must be an ArrayList.
     */
    public List countryList;
    private TextView countryText;
    private Spinner machineTypeSpinner;
    private TextView dailyUsageText;
    private Spinner takePlaceSpinner;
    private RelativeLayout takePlaceButton;
    private Spinner qtySpinner;
    private ImageView departureInfoIcon;
    private TextView departureDateText;
    private ImageView arrivalInfoIcon;
    private TextView arrivalDateText;
    private TextView durationText;
    private ImageView returnInfoIcon;
    private TextView returnDateText;
    private TextView rateText;
    private TextView amountText;
    private Button submitButton;
    private LinearLayout noticeLayout;

    private Context context;

    /**
     * Set by the device spinner listener and never cleared back to null; sendOrder reads its plan,
     * package, type and price.
     */
    private MachineItem selectedRate;
    /**
     * Null while the placeholder row 0 of the pickup spinner is chosen; confirmSubmit refuses to
     * continue while it is null.
     */
    private TripleHolder selectedPlace;

    /**
     * These strings start empty rather than null so the isEmpty checks in onClick,
     * showDeparturePicker and applyEarliestDate work before the trip-info reply arrives.
     */
    private String departureInfo;
    private String arrivalInfo;
    private String returnInfo;
    private String noticeText;
    /**
     * Server time as text in "yyyy/MM/dd HH:mm:ss" form; while it is empty the departure picker
     * does not open and no default departure is set.
     */
    private String earliestDate;

    /**
     * Static, so every instance of this fragment sees the same value. It is only read here:
     * setupMachineSpinner and confirmSubmit use its message and items. The onDestroy override sets it
     * back to null.
     */
    public static ResultWithItems sharedResult;

    public RoamingWifiFragment() {
        screenName = "AP_WIFI_RENT";
        departureInfo = "";
        arrivalInfo = "";
        returnInfo = "";
        noticeText = "";
        earliestDate = "";
        countryList = new ArrayList();
    }

    /**
     * Clearing the static here keeps a later instance from rebuilding its device spinner in
     * onResume with the previous instance's country and items.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sharedResult = null;
    }

    /**
     * Also runs when the user comes back from the country pick activity, so the device spinner is
     * rebuilt from whatever sharedResult holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sharedResult != null) {
            setupMachineSpinner();
        }
    }

    /**
     * Dispatches on the request id given to ApiClient.sendRequest: 5129 for trip info, 5131 for
     * the order. Successes return early; a failed parse of either falls through to the alert at
     * the end; any other id returns quietly, which keeps response non-null at that alert.
     */
    @Override
    public void onResult(int id, HttpResult result) {
        super.onResult(id, result);
        hideLoading();
        BaseResponse response = null;

        // trip info response
        if (id == 5129) {
            response = new CountryListResponse();
            response.parse(result.body);

            if (response.isSuccess()) {
                CountryListResponse r = (CountryListResponse) response;
                departureInfo = r.noticeDeparture;
                returnInfo = r.noticeReturnDate;
                arrivalInfo = r.noticeArrival;
                noticeText = r.notice;
                // Overwrites the empty list from the constructor, which enables the country picker
                // in onClick.
                countryList = r.countries;
                earliestDate = r.systemTime;

                // This inserts a placeholder at index 0 of the list from the reply, so takePlaces
                // itself gains one entry.
                setupTakePlaceSpinner(r.takePlaces);
                // Must run after earliestDate is assigned above, or it returns without presetting
                // the departure date.
                applyEarliestDate();
                return;
            }

        // rental order response
        } else if (id == 5131) {
            response = new ResultMessageSimpleParser();
            response.parse(result.body);

            if (response.isSuccess()) {
                ResultMessageSimpleParser p = (ResultMessageSimpleParser) response;

                // Pressing OK on the success dialog closes the page, so a placed order leaves the
                // form.
                showDialog("", p.resultMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePage();
                    }
                });

                return;
            }
        } else {
            return;
        }

        // Reached only when a known request parsed as unsuccessful; the message comes from that
        // response.
        showAlert("", response.message);
    }

    /**
     * Routes taps by view id to the handlers below; only views that bindViews registered with this
     * listener reach here, and title stays empty except for the notice dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        String html = "";
        String title = "";

        switch (id) {
            case R.id.roaming_wifi_country_text:
                // Nothing opens until the trip-info reply has filled the list, so early taps do
                // nothing.
                if (countryList != null && countryList.size() > 0) {
                    Intent intent = new Intent(context, RoamingWiFiPickActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("wifi_country_list", (ArrayList) countryList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

            case R.id.roaming_wifi_departure_info:
                if (!departureInfo.isEmpty()) {
                    html = departureInfo;
                    AppHelper.showHtmlDialog(context, title, html);
                }
                break;

            case R.id.roaming_wifi_departure_date_picker_text:
                showDeparturePicker();
                break;

            case R.id.roaming_wifi_arrival_info:
                html =  arrivalInfo;
                AppHelper.showHtmlDialog(context, title, html);
                break;

            case R.id.roaming_wifi_arrival_date_picker_text:
                showArrivalDatePicker();
                break;

            case R.id.roaming_wifi_return_info:
                if (!returnInfo.isEmpty()) {
                    html = returnInfo;
                    AppHelper.showHtmlDialog(context, title, html);
                }
                break;

            case R.id.roaming_wifi_take_place_btn:
                if (selectedPlace != null) {
                    // Passes the pickup place's second field, which the adapters also show as its
                    // label, and its third field to the image dialog.
                    AppHelper.showImageDialog(context, selectedPlace.second, selectedPlace.third, null);
                } else {
                    showAlert("", "請選擇取機機場");
                }

                break;

            case R.id.roaming_wifi_submit_button:
                confirmSubmit();
                break;

            case R.id.roaming_wifi_notice:
                if (!noticeText.isEmpty()) {
                    html = noticeText;
                    title = "注意事項";
                    AppHelper.showHtmlDialog(context, title, html);
                }
                break;
        }
    }

    /**
     * Works from the texts on screen, not stored dates: both dates are parsed back from their
     * labels. Example: departure on the 1st and arrival on the 3rd of a month gives 3 days; at
     * price 500 and quantity 2 the total is 3 * 500 * 2 = 3000, shown as "$" plus AppHelper's
     * formatting of "3000".
     */
    private void updateTotal() {
        if (selectedRate == null) {
            // With no rate chosen the try block still runs unless both texts are empty; the
            // missing rate then throws inside it and the catch clears duration and amount.
            if (durationText.getText().toString().isEmpty() && qtySpinner.getSelectedItem().toString().isEmpty())
                return;
        }

        try {
            SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy/MM/dd");

            Calendar departureCal = Calendar.getInstance();
            departureCal.setTime(dateOnly.parse(departureDateText.getText().toString()));

            Calendar arrivalCal = Calendar.getInstance();
            arrivalCal.setTime(dateOnly.parse(arrivalDateText.getText().toString()));
            // Moving arrival one day forward makes the count include both the departure and the
            // arrival day, so a same-day trip counts as 1 day.
            arrivalCal.add(Calendar.DATE, 1);

            //milliseconds
            long different = arrivalCal.getTimeInMillis() - departureCal.getTimeInMillis();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Both calendars hold parsed midnights, so the difference is a whole number of days
            // and the division yields it.
            long elapsedDays = different / daysInMilli;

            durationText.setText(""+elapsedDays);

            int price = Integer.parseInt(selectedRate.wifiPrice);
            int qty = Integer.parseInt(qtySpinner.getSelectedItem().toString());

            //計算總金額
            long total = elapsedDays * price * qty;

            amountText.setText("$" + AppHelper.formatNumberString(total + ""));
        } catch (Exception ex) {
            durationText.setText("");
            amountText.setText("");
        }

    }

    /**
     * Keeps arrival on or after departure: an arrival earlier than departure is blanked, a
     * same-day one is kept. If either label fails to parse, arrival is blanked and the method
     * returns without touching the totals.
     */
    private void validateArrivalDate() {
        try {
            SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy/MM/dd");

            String departureDate = departureDateText.getText() + "";
            String arrivalDate = arrivalDateText.getText() + "";
            Date departure = dateOnly.parse(departureDate);
            Date arrival = dateOnly.parse(arrivalDate);
            if (departure.getTime() > arrival.getTime())
                arrivalDateText.setText("");
        } catch (Exception ex) {
            arrivalDateText.setText("");
            return;
        }

        // After a blanked arrival this call fails to parse and clears duration and amount, so
        // stale totals do not stay on screen.
        updateTotal();
    }

    /**
     * Collects every missing field as one line each, so the user sees all problems in a single
     * alert. countryText is filled from sharedResult.message in setupMachineSpinner, so the
     * country check runs before sharedResult.message is read for the confirmation text.
     */
    private void confirmSubmit() {
        StringBuffer buf = new StringBuffer();

        String country = countryText.getText().toString();
        String arrival = arrivalDateText.getText().toString();
        if (country.isEmpty()) {
            buf.append("請選擇國家\n");
        }

        if (arrival.isEmpty()) {
            buf.append("請選擇返台日\n");
        }

        if (selectedPlace == null) {
            buf.append("請選擇取機機場\n");
        }

        String alertMsg = "" + buf.toString();
        if (alertMsg.isEmpty()) {
            String msg = "你已選擇【"+sharedResult.message+"】\nWiFi分享器"+qtySpinner.getSelectedItem().toString()
                    +"台共"+durationText.getText()+"天"
                    +"\n取機時間"+departureDateText.getText();
            // The order is sent only from the positive button; cancel just closes the dialog and
            // leaves the form unchanged.
            new android.app.AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            sendOrder();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            showAlert("", alertMsg);
        }
    }

    /**
     * Builds the session fields into an inner JSON, AES-encrypts its text with
     * AppHelper.aesEncrypt and wraps the result under "data" with a module name. If a put throws,
     * the exception is only printed and the request still goes out with whatever was filled in.
     */
    private void requestTripInfo() {
        showLoading("讀取資訊中...");

        String transId = AppSession.msisdn;
        String contractId = AppSession.contractId;
        String vipDegree = AppSession.vipDegree;
        String vipReward = AppSession.vipReward;

        String key = "YOUR_AES_KEY_HERE";
        String iv = "YOUR_AES_IV_HERE";

        JSONObject data = new JSONObject();
        JSONObject jsonValues = new JSONObject();

        try {
            String ostype = "2";
            data.put("osType", ostype);
            data.put("msisdn", transId);
            data.put("contractId", contractId);
            data.put("vipDegree", vipDegree);
            data.put("vipReward", vipReward);

            String encryptedData = AppHelper.aesEncrypt(key, iv, data.toString());

            jsonValues.put("moduleName", "app");
            jsonValues.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Id 5129 is what onResult matches to parse this reply as a CountryListResponse.
        ApiClient.sendRequest(5129, this, ApiUrls.getWifiInfoUrl(), "POST", jsonValues, null);

    }

    /**
     * Rereads the form instead of keeping state, and returns silently if any field is empty. A
     * non-empty amount means updateTotal succeeded with a rate set, and confirmSubmit has checked
     * selectedPlace, so the field reads below have values to use.
     */
    private void sendOrder() {
        String country = countryText.getText().toString();
        String departDate = departureDateText.getText().toString();
        String arrivalDate = arrivalDateText.getText().toString();
        String duration = durationText.getText().toString();
        String quantity = qtySpinner.getSelectedItem().toString();
        // Undoes the display formatting of the amount: "$3,000" becomes "3000".
        String amount = amountText.getText().toString().replaceAll("\\$", "").replaceAll(",", "");

        if (country.isEmpty() || departDate.isEmpty()|| arrivalDate.isEmpty() ||
                duration.isEmpty() || quantity.isEmpty() || amount.isEmpty()) {
            return;
        }

        showLoading("讀取資訊中...");

        String transId = AppSession.msisdn;
        String custName = AppSession.custName;
        String contractId = AppSession.contractId;

        String key = "YOUR_AES_KEY_HERE";
        String iv = "YOUR_AES_IV_HERE";

        JSONObject data = new JSONObject();
        JSONObject jsonValues = new JSONObject();

        try {
            String ostype = "2";
            data.put("osType", ostype);
            data.put("msisdn", transId);
            data.put("contractId", contractId);
            data.put("custName", custName);
            data.put("country", country);
            data.put("departureDate", departDate);
            data.put("arrivalDate", arrivalDate);
            data.put("deliver", selectedPlace.first);
            data.put("ratePlan", selectedRate.machineRatePlan);
            data.put("ratePackage", selectedRate.machineRatePackage);
            data.put("machineType", selectedRate.machineType);
            data.put("duration", duration);
            data.put("qty", quantity);
            data.put("price", selectedRate.wifiPrice);
            data.put("amount", amount);

            String encryptedData = AppHelper.aesEncrypt(key, iv, data.toString());

            jsonValues.put("moduleName", "app");
            jsonValues.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Id 5131 routes the reply to the ResultMessageSimpleParser branch in onResult.
        ApiClient.sendRequest(5131, this, ApiUrls.getWifiApplyRequestUrl(), "POST", jsonValues, null);
    }

    /**
     * The picker opens on the server date, with the selectable range built from the same server
     * time. Example: server time on the 10th gives a first selectable day of the 14th and a last
     * one 45 days after the 10th. If parsing fails, both calendars keep the device's current time.
     */
    public void showDeparturePicker() {
        if (earliestDate.isEmpty())
            return;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            c.setTime(sdf.parse(earliestDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the + 1; the year is joined into the
                // pattern and the month and day are zero-padded, so month index 4 and day 7 give
                // year + "/05/07".
                String date = String.format(year + "/%02d/%02d", monthOfYear + 1, dayOfMonth);
                departureDateText.setText(date);
                // Re-checking arrival here blanks an arrival that now falls before the new
                // departure and refreshes the totals.
                validateArrivalDate();
            }
        }, year, month, day);

        // A separate calendar is needed for the minimum because c is moved forward by 45 days
        // below for the maximum.
        Calendar cal = Calendar.getInstance();
        try {
            long milliseconds = sdf.parse(earliestDate).getTime();
            cal.setTimeInMillis(milliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, 4);
        picker.getDatePicker().setMinDate(cal.getTimeInMillis());

        //+45 days max selectable departure date
        c.add(Calendar.DAY_OF_YEAR, 45);
        picker.getDatePicker().setMaxDate(c.getTimeInMillis());

        picker.show();
    }

    /**
     * Returns without a dialog while the departure label is empty or unparsable, so arrival can
     * only be chosen after departure. With departure on the 1st, the latest arrival is 44 days
     * later, which updateTotal counts as 45 days.
     */
    public void showArrivalDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        String departureDate = departureDateText.getText() + "";
        try {
            Date date = sdf.parse(departureDate);
            c.setTime(date);
        } catch (Exception ex) {
            return;
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        c.set(Calendar.HOUR_OF_DAY, 0);

        DatePickerDialog picker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        //set arrival date
                        String date = String.format(year + "/%02d/%02d", monthOfYear + 1, dayOfMonth);
                        arrivalDateText.setText(date);

                        //set return date (deadline)
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        Calendar c = Calendar.getInstance();
                        try {
                            // The unpadded "year/M/d" text still parses, because
                            // SimpleDateFormat's numeric fields accept fewer digits than the
                            // pattern when parsing.
                            c.setTime(sdf.parse(year + "/" + (monthOfYear + 1)
                                    + "/" + dayOfMonth));
                            //return date is the day after the arrival date
                            c.add(Calendar.DATE, 1);
                            String time = sdf.format(c.getTime());
                            returnDateText.setText(time + " 17:00");
                            // validateArrivalDate is not called here; the minimum date set below
                            // already keeps arrival on or after departure.
                            updateTotal();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);

        //min date is the departure date
        picker.getDatePicker().setMinDate(c.getTimeInMillis());

        //+44 days max selectable arrival date
        c.add(Calendar.DAY_OF_YEAR, 44);
        picker.getDatePicker().setMaxDate(c.getTimeInMillis());

        picker.show();
    }

    //取機機場
    private void setupTakePlaceSpinner(final List list) {
        if (list == null)
            return;

        TripleHolder obj = new TripleHolder();
        obj.second = "請選擇";
        // Row 0 has only a label, so it acts as a "nothing chosen" entry that the listener maps to
        // null.
        list.add(0, obj);
        takePlaceSpinner.setAdapter(new PlaceAdapter(context, list));

        takePlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The place comes from the view tag set in PlaceAdapter.getView; a row whose tag
                // is null leaves the previous selection in place.
                Object obj = view.getTag();
                TripleHolder place = (TripleHolder) obj;
                if (position == 0)
                    selectedPlace =  null;
                else {
                    if (place != null)
                        selectedPlace =  place;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Presets departure to server time plus four days, the same offset the departure picker uses
     * as its minimum. Calendar rolls months over, so day 30 of a 31-day month becomes day 3 of the
     * next. Arrival is blanked so the user picks it again against the new departure.
     */
    private void applyEarliestDate() {
        if (earliestDate.isEmpty())
            return;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            c.setTime(sdf.parse(earliestDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //earliest departure date is four days after the system time
        c.add(Calendar.DAY_OF_MONTH, 4);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //format date with leading 0
        String date = String.format(year + "/%02d/%02d", month + 1, day);

        //apply date
        departureDateText.setText(date);
        arrivalDateText.setText("");
    }

    /**
     * Adapter for pickup places, holding the list with its placeholder row. getView always
     * inflates a fresh view and tags it with its item, which the selection listener relies on;
     * getDropDownView reuses convertView and only sets the label.
     */
    class PlaceAdapter extends BaseAdapter{
        private Context context;
        private List items;

        public PlaceAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }

            TripleHolder holder = (TripleHolder) items.get(position);
            CheckedTextView ctv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            ctv.setText(holder.second);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the listeners use the position and the view tag instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call rather than reusing convertView, and the tag
            // below is what the selection listener reads.
            View view = LayoutInflater.from(context).inflate(R.layout.spinner_roaming_item, null);

            if (view != null) {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                TripleHolder holder = (TripleHolder) items.get(position);

                tv.setText(holder.second);
                view.setTag(holder);
            }
            return view;
        }
    }

    /**
     * Fills the country label and the device spinner from sharedResult; picking a device stores it
     * as selectedRate, shows its type and daily price, and reprices the rental.
     */
    private void setupMachineSpinner(){
        countryText.setText(sharedResult.message);

        countryText.setText(sharedResult.message);
        machineTypeSpinner.setAdapter(new RatePlanAdapter(getActivity(), sharedResult.items));
        machineTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object obj = view.getTag();
                MachineItem rate = (MachineItem) obj;
                if (rate != null) {
                    selectedRate =  rate;
                    dailyUsageText.setText(rate.machineType);

                    rateText.setText("每台$"+rate.wifiPrice+"/日");
                    // The tag keeps the raw price string. updateTotal parses selectedRate.wifiPrice,
                    // not this tag.
                    rateText.setTag(rate.wifiPrice);

                    updateTotal();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same pattern as PlaceAdapter for device items, showing machineName and tagging the closed
     * view with its MachineItem for the listener in setupMachineSpinner.
     */
    class RatePlanAdapter extends BaseAdapter {
        private Context context;
        private List items;

        public RatePlanAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }

            MachineItem item = (MachineItem) items.get(position);
            CheckedTextView ctv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            ctv.setText(item.machineName);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.spinner_roaming_item, null);

            if (view != null) {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                MachineItem item = (MachineItem) items.get(position);

                tv.setText(item.machineName);
                view.setTag(item);
            }
            return view;
        }
    }

    /**
     * Finds each widget and registers this fragment as click listener on the ones onClick handles.
     * The trip-info request is sent before the quantity spinner is set up; its reply arrives later
     * through onResult.
     */
    public void bindViews(View v) {
        countryText = (TextView) v.findViewById(R.id.roaming_wifi_country_text);
        countryText.setOnClickListener(this);

        machineTypeSpinner = (Spinner) v.findViewById(R.id.roaming_wifi_machine_type_spinner);
        dailyUsageText = (TextView) v.findViewById(R.id.roaming_wifi_machine_daily_usage_text);
        takePlaceSpinner = (Spinner) v.findViewById(R.id.roaming_wifi_take_place_spinner);
        takePlaceButton = (RelativeLayout) v.findViewById(R.id.roaming_wifi_take_place_btn);
        takePlaceButton.setOnClickListener(this);

        qtySpinner = (Spinner) v.findViewById(R.id.roaming_wifi_qty_spinner);
        departureInfoIcon = (ImageView) v.findViewById(R.id.roaming_wifi_departure_info);
        departureInfoIcon.setOnClickListener(this);
        departureDateText = (TextView) v.findViewById(R.id.roaming_wifi_departure_date_picker_text);
        departureDateText.setOnClickListener(this);
        arrivalInfoIcon = (ImageView) v.findViewById(R.id.roaming_wifi_arrival_info);
        arrivalInfoIcon.setOnClickListener(this);
        arrivalDateText = (TextView) v.findViewById(R.id.roaming_wifi_arrival_date_picker_text);
        arrivalDateText.setOnClickListener(this);
        durationText = (TextView) v.findViewById(R.id.roaming_wifi_duration_text);
        returnInfoIcon = (ImageView) v.findViewById(R.id.roaming_wifi_return_info);
        returnInfoIcon.setOnClickListener(this);
        returnDateText = (TextView) v.findViewById(R.id.roaming_wifi_return_date_text);
        rateText = (TextView) v.findViewById(R.id.roaming_wifi_rate_text);
        amountText = (TextView) v.findViewById(R.id.roaming_wifi_amount);
        submitButton = (Button) v.findViewById(R.id.roaming_wifi_submit_button);
        submitButton.setOnClickListener(this);
        noticeLayout = (LinearLayout) v.findViewById(R.id.roaming_wifi_notice);
        noticeLayout.setOnClickListener(this);

        requestTripInfo();

        List qtyList = new ArrayList();

        int count = 0;
        // Counts up before adding, so the list holds "1" through "10", and none is empty.
        while (count < 10) {
            count++;
            qtyList.add("" + count);
        }

        qtySpinner.setAdapter(new BankSpinnerAdapter(context, R.layout.spinner_roaming_item, qtyList));
        // Changing the quantity reprices the rental right away.
        qtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateTotal();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * context must be set before bindViews, which uses it for the quantity adapter, and the later
     * dialogs and adapters use it as well.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();

        View v = inflater.inflate(R.layout.fragment_roaming_wifi, container, false);

        bindViews(v);

        // Tabs are set up only when the host is RoamingActivity; under any other host the tab
        // layout is left alone.
        if (getActivity() instanceof RoamingActivity) {
            RoamingActivity act = (RoamingActivity) getActivity();
            TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
            act.setupTabs(tabLayout);
        }

        return v;
    }
}
