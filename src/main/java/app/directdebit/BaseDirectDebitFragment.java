/*
 * Shared base for the direct-debit card fragments: it moves focus between card-number fields,
 * makes the user confirm an agreement dialog before a checkbox stays ticked, fills the expiry year
 * and month spinners from the current date, and posts the card form to the server. A subclass
 * collects the input and calls submitDirectDebit. That method shows a progress dialog, builds a
 * JSON form from AppSession fields plus the card details, passes it through AppHelper.aesEncrypt
 * and sends it with ApiClient. The shared apiCallback closes the progress dialog and shows the
 * server's message in an alert whose button finishes the activity.
 */
package app.directdebit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import api.ApiClient;
import api.BaseResponse;
import api.EmptyParser2;
import api.ResultCallback;

import base.BaseFragment;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;
import app.util.Analytics;
import app.util.BankSpinnerAdapter;

import com.oblemex.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDirectDebitFragment extends BaseFragment {
    /**
     * Set by showPrivacyDialog, which onCreate calls once per fragment creation.
     */
    private Dialog privacyDialog;

    /**
     * Subclasses attach this watcher to card-number fields. It checks whichever view currently has
     * focus, not the field it was attached to. Once that EditText holds 4 or more characters,
     * focus moves to its next-focus-down view. For example, typing the fourth digit into the first
     * group jumps to the view whose id is set as that field's next-focus-down.
     */
    protected TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            View view = getActivity().getCurrentFocus();
            if (view != null && view instanceof EditText) {
                EditText editTextView = (EditText)view;
                if (editTextView.getText().length() >= 4) {
                    int nextId = editTextView.getNextFocusDownId();
                    // A field with no next-focus-down id keeps focus, so the last field in the
                    // chain stops advancing.
                    if (nextId != View.NO_ID) {
                        View next = getView().findViewById(nextId);
                        next.requestFocus();
                    }
                }
            }
        }
    };

    /**
     * Creates an AlertDialog whose body is a WebView loading the bundled privacy HTML asset, and
     * stores it in privacyDialog.
     */
    private void showPrivacyDialog() {
        WebView webView = new WebView(getContext());
        webView.loadUrl("file:///android_asset/privacy_of_direct_debit_with_creditcard.html");
        privacyDialog = new AlertDialog.Builder(getContext())
                .setTitle("隱私權聲明條款")
                .setView(webView)
                .setPositiveButton("確定", null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Declares before the base handling that this fragment contributes options-menu items.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    protected String getAgreementText() {
        return AppHelper.readAssetText(getContext(), "agreement_of_direct_debit_with_creditcard.html");
    }

    /**
     * switchType picks both the analytics event and the request code. "N" logs the apply event and
     * uses 5036. "M", "C" and "E" log the change event and use 5037, 5038 and 5039. Any other
     * value logs nothing and uses -1. message becomes the progress dialog text, and expireDate is
     * forwarded unchanged.
     */
    protected void submitDirectDebit(String switchType, String creditCardNumber, String cardCode, String expireDate, String message) {
        ((BaseActivity)getActivity()).showProgressDialog(message);

        // ask server to apply direct debit with credit card
        String osType = "2";
        String cardNumber = creditCardNumber;
        String channel = "APP";

        int requestCode;

        if (switchType.equals("N")) {
            Analytics.logEvent(Analytics.applyDirectDebit);
            requestCode = 5036;
        } else if (switchType.equals("M")) {
            Analytics.logEvent(Analytics.changeDirectDebit);
            requestCode = 5037;
        } else if (switchType.equals("C")) {
            Analytics.logEvent(Analytics.changeDirectDebit);
            requestCode = 5038;
        } else if (switchType.equals("E")) {
            Analytics.logEvent(Analytics.changeDirectDebit);
            requestCode = 5039;
        } else {
            requestCode = -1;
        }

        // formData holds the plain fields. jsonObject is the envelope actually posted, carrying
        // only moduleName and the encrypted form under data.
        JSONObject formData = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        // If any put throws JSONException, the trace is printed and the request is still sent with
        // whatever the envelope holds at that point.
        try {
            formData.put("osType", osType);
            formData.put("action", switchType);
            formData.put("msisdn", AppSession.msisdn);
            formData.put("contractId", AppSession.contractId);
            formData.put("custId", AppSession.custId);
            formData.put("accountId", AppSession.acctId);
            formData.put("companyId", AppSession.companyId);
            formData.put("custName", AppSession.custName);
            formData.put("cardNumber", cardNumber);
            formData.put("cvv2", cardCode);
            formData.put("expiredDate", expireDate);
            formData.put("channel", channel);

            // the whole form is sent encrypted
            String rawData = formData.toString();
            String encryptedData = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", rawData);

            jsonObject.put("moduleName", "app");
            jsonObject.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.getDirectDebitSubmitUrl();

        // The request code comes back to apiCallback.onResult, which ignores it, so every action
        // is handled the same way.
        ApiClient.sendRequest(requestCode, apiCallback, url, "POST", jsonObject, null);
    }

    private ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onResult(int requestCode, HttpResult result) {
            ((BaseActivity)getActivity()).dismissProgressDialog();

            // Only the parsed message field is used. The alert it feeds finishes the activity
            // whether or not the server reports success.
            BaseResponse response = new EmptyParser2();
            response.parse(result.body);

            showAlert(
                    "訊息",
                    response.message,
                    true
            );
        }

        @Override
        public void onError(String message) {

        }
    };

    protected String getNoticeText() {
        return AppHelper.readAssetText(getContext(), "notice_of_direct_debit_with_creditcard.html");
    }

    /**
     * The tag records whether the agreement dialog was just confirmed. Ticking while the tag is
     * false reverts the box and opens the dialog. Confirming sets the tag to true and re-checks
     * the box, which re-enters this listener. The tag is then true, so the else branch resets it
     * to false and leaves the box checked. As a result, every later tick shows the dialog again.
     */
    protected void bindAgreementCheckBox(final CheckBox checkBox) {
        checkBox.setTag(false); // whether the agreement was confirmed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !(Boolean)checkBox.getTag()) {
                    checkBox.setChecked(false);
                    showAgreementDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkBox.setTag(true);
                            checkBox.setChecked(true);
                        }
                    });
                } else {
                    checkBox.setTag(false);
                }
            }
        });
    }

    /**
     * The calendar is moved one month ahead, so the earliest expiry offered is next month. The
     * year list holds 15 entries starting from that shifted year. When the current month is
     * December, the shift rolls into the next year, so the first entry offers all twelve months.
     */
    protected void setupExpireSpinners(Spinner creditCardExpireYearSpinner, final Spinner creditCardExpireMonthSpinner) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);

        int y = calendar.get(Calendar.YEAR);

        String[] years = new String[15];
        for (int i = 0; i < years.length; i++) {
            years[i] = "" + (y + i);
        }

        BankSpinnerAdapter yearSpinnerAdapter = new BankSpinnerAdapter(getActivity(), Arrays.asList(years));
        creditCardExpireYearSpinner.setAdapter(yearSpinnerAdapter);
        creditCardExpireYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Caches the full twelve-month adapter, so switching between later years keeps the
            // chosen month. Choosing the first year clears it, so the next later-year pick
            // rebuilds the adapter.
            private BankSpinnerAdapter monthSpinnerAdapter = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // MONTH is zero-based, so +1 gives the calendar month of the shifted date. If
                    // it is now March, the shifted month is April, currentMonth is 4, and the list
                    // runs 04 through 12.
                    int currentMonth = calendar.get(Calendar.MONTH) + 1;

                    List<String> months = new ArrayList<>();
                    for (int i = currentMonth; i <= 12; i++) {
                        months.add(String.format("%02d", i));
                    }

                    BankSpinnerAdapter remainingMonthsAdapter = new BankSpinnerAdapter(getActivity(), months);
                    creditCardExpireMonthSpinner.setAdapter(remainingMonthsAdapter);
                    creditCardExpireMonthSpinner.setSelection(0);

                    monthSpinnerAdapter = null;
                } else {
                    if (monthSpinnerAdapter == null) {
                        String[] months = new String[12];
                        for (int i = 0; i < months.length; i++) {
                            months[i] = String.format("%02d", i + 1);
                        }

                        monthSpinnerAdapter = new BankSpinnerAdapter(getActivity(), Arrays.asList(months));
                        creditCardExpireMonthSpinner.setAdapter(monthSpinnerAdapter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    protected void showAgreementDialog(DialogInterface.OnClickListener onClickListener) {
        AppHelper.showHtmlDialogWithListener(getContext(), "", getAgreementText(), onClickListener);
    }

    /**
     * When finishActivity is true, pressing the button also finishes the host activity.
     */
    protected void showAlert(String title, String message, final boolean finishActivity) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            getActivity().finish();
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showPrivacyDialog();
    }
}
