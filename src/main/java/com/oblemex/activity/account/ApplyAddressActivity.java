/*
 * Lets a logged-in user set the postal address used for paper bills. City and town choices come
 * from a local ZipcodeDao and fill two linked spinners, where choosing a city rebuilds the town
 * spinner. The current address comes from the cached billing profile, or is fetched first with
 * request code 5119. On submit the input is checked, packed into encrypted JSON and posted with
 * code 5118. onResult sorts both replies by that code.
 */
package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BillingProfile;
import api.ErrorMessageResponse;

import app.adapter.SpinnerItemAdapter;
import app.adapter.SpinnerTextAdapter;
import app.data.ZipcodeDao;
import model.Address2;
import model.City;
import model.Town;
import app.util.AccountService;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAddressActivity extends BaseActivity {
    private TextView submitButton;
    private TextView currentAddressView = null;
    private EditText addressEdit = null;

    private Spinner citySpinner = null;
    private Spinner townSpinner = null;

    /**
     * Opened in onCreate and closed in onDetachedFromWindow.
     */
    private ZipcodeDao addressLoader = null;
    /**
     * Loaded once in onCreate; its positions match citySpinner's positions, and each City's towns
     * list backs townSpinner after a city is picked.
     */
    private List cities;
    /**
     * Town position that cityListener applies on its next run, then resets to 0, so a city the
     * user picks by hand starts at its first town.
     */
    private int pendingTownIndex = 0;

    public ApplyAddressActivity() {
        currentPageId = "APP020105";
    }

    /**
     * Sends billType "P" with the session identifiers and address fields, encrypts the JSON text
     * and wraps it with a moduleName. The reply reaches onResult as code 5118, which also
     * dismisses the progress dialog shown here.
     */
    private void submitAddress(Address2 address2) {
        if (address2 == null) {
            return;
        }

        showProgressDialog("讀取資訊中...");

        JSONObject body = new JSONObject();
        JSONObject request = new JSONObject();

        String endpoint = null;
        try {
            body.put("msisdn", AppSession.msisdn);
            body.put("contractId", AppSession.contractId);
            body.put("acctId", AppSession.acctId);
            body.put("billType", "P");
            body.put("zip", address2.zip);
            body.put("city", address2.city);
            body.put("state", address2.state);
            body.put("address", address2.address);
            body.put("osType", "2");

            String requestData = AppHelper.aesEncrypt("<SECRET_KEY>", "<SECRET_KEY>", body.toString());

            request.put("moduleName", "app");
            request.put("data", requestData);
        } catch (JSONException e) {

        }

        endpoint = ApiUrls.getEsbillMemberApplyUrl();

        ApiClient.sendRequest(5118, this, endpoint, "POST", request, null);
    }

    /**
     * The reply arrives in onResult as code 5119, which caches the profile and calls
     * showCurrentAddress.
     */
    private void loadAccountInfo() {
        showProgressDialog("讀取資訊中...");
        AccountService.queryBillingProfile(5119, this);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard and clears focus only while the address box is the input method's
        // active view.
        if (imm.isActive(addressEdit)) {
            imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
            addressEdit.clearFocus();
        }
    }

    /**
     * Finds the city whose name equals billingState and, inside it, the town whose zipcode equals
     * billingZipCode. For example, a match at city 3 and town 5 sets pendingTownIndex to 5, and
     * selecting city 3 then shows town 5. With no city match the position stays 0 and
     * pendingTownIndex is left unchanged.
     */
    private void showCurrentAddress() {
        if (AppHelper.billingProfile != null) {
            int cityPosition = 0;
            int townCount = cities.size();
            for (int i = 0 ; i < townCount ; i++){
                if (((City) cities.get(i)).name.equals(AppHelper.billingProfile.billingState)){
                    cityPosition = i;
                    List towns = ((City) cities.get(i)).towns;
                    for (int j = 0 ; j < towns.size() ; j++){
                        if(((Town)towns.get(j)).zipcode.equals(AppHelper.billingProfile.billingZipCode)){
                            pendingTownIndex = j;
                            break;
                        }
                    }
                    break;
                }
            }
            // Selecting the city fires cityListener, which rebuilds the town list and then applies
            // pendingTownIndex. When that city is already shown with its towns, the listener does
            // not fire again, so the town is applied here.
            if (citySpinner.getSelectedItemPosition() == cityPosition && townSpinner.getAdapter() != null) {
                townSpinner.setSelection(pendingTownIndex);
                pendingTownIndex = 0;
            }
            citySpinner.setSelection(cityPosition);
            // The saved address fills both the read-only label and the edit box, so the user edits
            // from the current value.
            currentAddressView.setText(AppHelper.billingProfile.billingAddr);
            addressEdit.setText(AppHelper.billingProfile.billingAddr);
        }
    }

    /**
     * Each selection puts in a new town adapter for the chosen city, so townSpinner positions
     * always index that city's towns list.
     */
    private AdapterView.OnItemSelectedListener cityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            townSpinner.setAdapter(new SpinnerItemAdapter(ApplyAddressActivity.this, ((City) cities.get(position)).towns));
            townSpinner.setSelection(pendingTownIndex);
            pendingTownIndex = 0;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Not cancelable, so OK is the only way out; it closes the screen and flags
     * MemberCenterActivity to reload bills.
     */
    private void showSuccessDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("完成申請")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        MemberCenterActivity.needBillReload = true;
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onResult(int apiResultCode, HttpResult httpResult) {
        dismissProgressDialog();
        if (apiResultCode == 5118) {
            ErrorMessageResponse response = new ErrorMessageResponse();
            response.parse(httpResult.body);

            if (response.code.equals("00000")) {
                showSuccessDialog(response.resultMessage);
            } else {
                showAlert("提醒", response.message);
            }
        } else if (apiResultCode == 5119) {
            BillingProfile resp = new BillingProfile();
            resp.parse(httpResult.body);
            if (resp.isSuccess()) {
                AppHelper.billingProfile = resp;
                showCurrentAddress();
            }
        }
        super.onResult(apiResultCode, httpResult);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == submitButton.getId()) {
            // Spinner positions index straight into cities and into the chosen city's towns, which
            // cityListener keeps aligned.
            City city = (City)cities.get(citySpinner.getSelectedItemPosition());
            Town town = (Town)(city.towns.get(townSpinner.getSelectedItemPosition()));
            String address = addressEdit.getText().toString().trim();
            String errorMessage = "";

            if (address.equals("")) {
                errorMessage = "欄位不能為空";
            } else if ((address.contains("郵局") || address.contains("郵政") || address.contains("P.O.BOX")) && !address.contains("郵政路") && !address.contains("郵局街")) {
                errorMessage = "帳寄地址請勿為郵政信箱";
            }

            if (errorMessage.isEmpty()) {
                // Built from trimmed city name, town name, town zipcode and the already trimmed
                // address.
                final Address2 address2 = new Address2(city.name.trim(), town.name.trim(), town.zipcode.trim(), address);
                Map map = AppHelper.memoryCache;
                hideKeyboard();
                submitAddress(address2);
                Analytics.trackPage(Analytics.pageName);
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);

        addressLoader = new ZipcodeDao(dataHelper);
        cities = addressLoader.loadCities();

        onLayoutReady();

        if (AppSession.isLoggedIn()) {
            if (AppHelper.billingProfile == null) {
                loadAccountInfo();
            } else {
                showCurrentAddress();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        addressLoader.close();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_change_address);

        addressEdit = (EditText)findViewById(R.id.change_address_edit);

        citySpinner = (Spinner)findViewById(R.id.change_address_city);
        SpinnerTextAdapter cityAdapter = new SpinnerTextAdapter(this, cities);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(cityListener);

        townSpinner = (Spinner)findViewById(R.id.change_address_town);

        submitButton = (TextView)findViewById(R.id.change_address_submit);
        submitButton.setOnClickListener(this);

        currentAddressView = (TextView) findViewById(R.id.change_address_current_addr);
    }
}
