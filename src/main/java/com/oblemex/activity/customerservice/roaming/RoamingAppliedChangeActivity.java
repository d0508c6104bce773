/*
 * Changes the expiry date of an applied roaming plan. The caller stores the plan in the static
 * changeInfo before launching, and the screen shows its country and its effective and expiry times
 * in Taiwan time and in local time. The date field opens a picker limited to the day after the
 * plan's system time up to 30 days later. The chosen day plus the effective time's HH:mm is stored
 * in the field's tag as "yyyy/MM/dd HH:mm". Submitting shows a confirmation with the old and new
 * expiry in both zones, then sends encrypted request 5126. onResult reports the outcome, and
 * accepting a success message closes the screen.
 */
package com.oblemex.activity.customerservice.roaming;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.RoamingAppliedInfo;
import api.ResultEnvelope;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingAppliedChangeActivity extends BaseActivity {

    /**
     * Static, so the caller can fill it before starting this activity. It is read throughout and
     * never cleared here.
     */
    public static RoamingAppliedInfo changeInfo;

    private TextView countryText = null;
    private TextView effectiveDateText = null;
    private TextView localEffectiveDateText = null;
    private TextView expiredDateText = null;
    private TextView localExpiredDateText = null;
    private TextView changeDateText = null;
    private TextView localChangeDateText = null;
    private TextView datePickerText = null;
    private Button submitButton = null;

    public RoamingAppliedChangeActivity() {
        super();

        this.currentPageId = "AP_ROAM_DAYS";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only schedules closing, so the rest of onCreate still runs; bindInfo ignores a
        // null info.
        if(null == this.changeInfo) {
            finish();
        }

        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_roaming_change);
        onLayoutReady();
    }

    private void showMessage(String title, String message) {
        // Cannot be cancelled, and its OK button closes the activity. It is used for a successful
        // change.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.create().show();
    }

    private void submitChange() {
        String changeDate = this.datePickerText.getTag().toString();

        // Nothing is sent when the plan is missing or the tag holds an empty date.
        if (null == this.changeInfo || changeDate.isEmpty()) {
            return;
        }

        Analytics.trackEvent(this.currentPageId, "AA_ROAM_DAYS_CHG");

        showProgressDialog("讀取資訊中...");

        JSONObject dataJSON = new JSONObject();
        JSONObject envelope = new JSONObject();

        try {
            // Only the expiry moves: effectiveTime keeps the plan's value, and expiryTime is the
            // picked date in Taiwan time.
            dataJSON.put("osType", "2");
            dataJSON.put("msisdn", AppSession.msisdn);
            dataJSON.put("countryId", this.changeInfo.countryId);
            dataJSON.put("appliedId", this.changeInfo.appliedId);
            dataJSON.put("effectiveTime", this.changeInfo.effectiveTime);
            dataJSON.put("expiryTime", changeDate);
            dataJSON.put("contractId", AppSession.contractId);
            dataJSON.put("acctId", AppSession.acctId);

            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", dataJSON.toString());

            envelope.put("moduleName", "app");
            envelope.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5126, this, ApiUrls.getRoamingDaysChangeUrl(), "POST", envelope, null);
    }

    /**
     * Reads "yyyy/MM/dd HH:mm" in zone "GMT"+offset and returns epoch milliseconds, for example
     * offset "+8" gives GMT+8. It returns -1 for an empty offset or unparseable text. An offset
     * Java does not recognise falls back to GMT.
     */
    private long parseTime(String time, String gmtOffset) {
        if (gmtOffset.isEmpty()) {
            return -1;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));
        long format_time = -1;

        try {
            format_time = formatter.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return format_time;
    }

    /**
     * Re-expresses a Taiwan-time string in another offset. For example, 10:00 with gmtValue "+1"
     * gives 03:00 on the same day (10 − 8 + 1). An empty gmtValue gives an empty string.
     */
    private String formatTime(String time, String gmtOffset) {
        if (gmtOffset.isEmpty()) {
            return "";
        }

        // the given time is read as Taiwan time (GMT+8)
        long millis = parseTime(time, "+8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        formatter.setTimeZone(TimeZone.getTimeZone("GMT" + gmtOffset));

        return formatter.format(new Date(millis)).toString();
    }

    private void updateLocalChangeDate() {
        String changeDate = this.datePickerText.getTag().toString();

        // The Taiwan label uses the tag, so it includes the HH:mm taken from the effective time.
        this.changeDateText.setText(changeDate + " (台灣時間)");

        String localChange = "";

        // The local label gets the gmtNote in parentheses only when the note is non-empty.
        if (this.changeInfo.gmtNote.isEmpty()) {
            localChange = formatTime(changeDate, this.changeInfo.gmtValue);
        } else {
            localChange = formatTime(changeDate, this.changeInfo.gmtValue) + " (" + this.changeInfo.gmtNote + ")";
        }

        this.localChangeDateText.setText(localChange);
    }

    private void confirmChange() {
        String changeDate = this.datePickerText.getTag().toString();

        String information = "原訂到期日期\n" +
                this.changeInfo.expiryTime + " (台灣時間)\n" +
                this.changeInfo.localExpiryTime + " (" + this.changeInfo.gmtNote + ")\n" +
                "\n" +
                "異動到期日期\n" +
                changeDate + " (台灣時間)\n" +
                formatTime(changeDate, this.changeInfo.gmtValue) + " (" + this.changeInfo.gmtNote + ")";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The confirmation can be cancelled. "確定" submits the change and "取消" only closes the
        // dialog.
        builder.setCancelable(true)
                .setMessage(information)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitChange();
                    }
                })
                .setNegativeButton("取消", null)
        ;

        builder.create().show();
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        // Only 5126 is handled here, and only this branch dismisses the progress dialog; other
        // codes go to BaseActivity.
        if (requestCode == 5126) {
            dismissProgressDialog();

            ResultEnvelope envelope = new ResultEnvelope();
            envelope.parse(result.body);

            // A code other than "00000" is an envelope-level failure shown as a fatal error.
            // Otherwise statusCode "0000" means success, which closes the screen on OK. Any other
            // status shows an alert and keeps the screen open for another try.
            if (!envelope.code.equals("00000")) {
                showFatalErrorDialog("提醒", envelope.message);
            } else {
                boolean valid = envelope.statusCode.equals("0000");
                String errMsg = envelope.statusDesc;

                if (valid) {
                    showMessage("", errMsg);
                } else {
                    showAlert("", errMsg);
                }
            }
        } else {
            super.onResult(requestCode, result);
        }
    }

    public void bindInfo(RoamingAppliedInfo info) {
        if (null == info) {
            return;
        }

        // Local times are shown as stored in the info, with gmtNote appended; they are not
        // recomputed.
        this.countryText.setText(info.countryName);
        this.effectiveDateText.setText(info.effectiveTime + " (台灣時間)");
        this.localEffectiveDateText.setText(info.localEffectiveTime + " (" + info.gmtNote + ")");
        this.expiredDateText.setText(info.expiryTime + " (台灣時間)");
        this.localExpiredDateText.setText(info.localExpiryTime + " (" + info.gmtNote + ")");
    }

    public void showDatePicker() {
        String changeStartTime = this.changeInfo.systemTime;

        // Without a system time or effective time the picker silently does not open. The same
        // happens if either fails to parse below.
        if (null == changeStartTime
                || changeStartTime.isEmpty()
                || this.changeInfo.effectiveTime.isEmpty()) {
            return;
        }

        final Calendar c = Calendar.getInstance();
        final Calendar effectiveCal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            // Both strings are parsed in the device's default zone. These calendars only supply
            // the picker's start date and the clock text.
            c.setTime(formatter.parse(this.changeInfo.systemTime));
            effectiveCal.setTime(formatter.parse(this.changeInfo.effectiveTime));
        } catch (Exception e) {
            return;
        }

        // Year and month are read before adding a day, and the day is read after it.
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);

        c.add(Calendar.DATE, 1);
        final int day = c.get(Calendar.DATE);
        // The bounds come from the system time read as GMT+8. The minimum is start + 86,400,000 ms
        // (one day) and the maximum is start + 30 calendar days, so with a system time of 10:00
        // the earliest pick is the next day.
        final long startTime = parseTime(changeStartTime, "+8");

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                datePickerText.setText(year + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", dayOfMonth));
                // The text shows only the date, while the tag adds the effective time's clock. A
                // plan effective at 08:30 gets "<picked date> 08:30", formatted from the same
                // default-zone calendar it was parsed into.
                datePickerText.setTag(year + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", dayOfMonth) + " " + timeFormat.format(effectiveCal.getTime()));

                updateLocalChangeDate();
            }
        }, year, month, day);

        Calendar max_time = Calendar.getInstance();
        max_time.setTimeInMillis(startTime);
        max_time.add(Calendar.DATE, 30);
        dialog.getDatePicker().setMaxDate(max_time.getTimeInMillis());
        dialog.getDatePicker().setMinDate(startTime + (24 * 60 * 60 * 1000));

        dialog.show();;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.roaming_change_date_picker) {
            showDatePicker();
        } else if (id == R.id.roaming_change_submit) {
            // The tag stays null until a date is picked, so submitting first asks for an expiry
            // date.
            if (this.datePickerText.getTag() == null) {
                showAlert("提醒", "請選擇到期日期");
            } else {
                confirmChange();
            }
        }
    }

    @Override
    protected void onLayoutReady() {
        this.countryText = (TextView) findViewById(R.id.roaming_change_country);
        this.effectiveDateText = (TextView) findViewById(R.id.roaming_change_effective_date);
        this.localEffectiveDateText = (TextView) findViewById(R.id.roaming_change_local_effective_date);
        this.expiredDateText = (TextView) findViewById(R.id.roaming_change_expired_date);
        this.localExpiredDateText = (TextView) findViewById(R.id.roaming_change_local_expired_date);
        this.changeDateText = (TextView) findViewById(R.id.roaming_change_change_date);
        this.localChangeDateText = (TextView) findViewById(R.id.roaming_change_local_change_date);
        this.datePickerText = (TextView) findViewById(R.id.roaming_change_date_picker);
        // Both views register this activity, and onClick dispatches on the view id.
        this.datePickerText.setOnClickListener(this);
        this.submitButton = (Button) findViewById(R.id.roaming_change_submit);
        this.submitButton.setOnClickListener(this);

        // Labels are filled last, after every TextView field has been found.
        bindInfo(this.changeInfo);
    }
}
