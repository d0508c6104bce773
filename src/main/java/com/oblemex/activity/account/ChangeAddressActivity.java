/*
 * Lets a logged-in user pick a city and town from spinners filled by ZipcodeDao, type a street
 * address, and post it as the new billing address. onCreate builds the screen only when the
 * billing profile allows address edits; otherwise it opens MemberCenterActivity instead.
 * onLayoutReady preselects the current city and stores the matching town position in
 * pendingTownIndex. cityListener applies that position once it has rebuilt the town spinner for
 * the city. onClick validates the input, submitAddress sends an encrypted form under request code
 * 5016, and onResult reports the outcome, closing the screen with RESULT_OK on success.
 */
package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.SpinnerItemAdapter;
import app.adapter.SpinnerTextAdapter;
import app.data.ZipcodeDao;
import app.util.Analytics;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;

import api.ApiClient;
import api.BillingProfile;
import api.ResultParser;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import model.Address2;
import model.City;
import model.Town;

import java.util.List;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddressActivity extends BaseActivity {

    private TextView submitView;
    /**
     * City objects from cityLoader.loadCities(). A position in this list is the same position in
     * citySpinner, which onClick and cityListener rely on.
     */
    private List cities;
    private TextView currentAddressView;
    private EditText addressEdit;
    private Spinner citySpinner;
    private Spinner townSpinner;
    private ZipcodeDao cityLoader;
    /**
     * Town position to select on the next city change. onLayoutReady sets it for the initial city,
     * and it is reset to 0 after each use, so later city changes made by the user start at the
     * first town.
     */
    private int pendingTownIndex;

    public ChangeAddressActivity() {
        super();
        currentPageId = "APP020105";
        currentAddressView = null;
        addressEdit = null;
        citySpinner = null;
        townSpinner = null;
        cityLoader = null;
        pendingTownIndex = 0;
    }

    /**
     * Rebuilds the town spinner each time a city is chosen, so the town list always belongs to the
     * selected city.
     */
    private AdapterView.OnItemSelectedListener cityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            List towns = ((City)cities.get(position)).towns;
            townSpinner.setAdapter(new SpinnerItemAdapter(ChangeAddressActivity.this, towns));
            // Applies the preselected town only once. For example, if onLayoutReady matched the
            // saved zip code at index 3, the first selection lands on town 3 and any later city
            // change lands on town 0.
            townSpinner.setSelection(pendingTownIndex);
            pendingTownIndex = 0;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {

        }
    };

    @Override
    public void onClick(View view) {
        // Only the submit view is handled here; other clicks do nothing.
        if (view.getId() == submitView.getId()) {
            City city = (City)cities.get(citySpinner.getSelectedItemPosition());
            Town town = (Town)city.towns.get(townSpinner.getSelectedItemPosition());
            // Trimming means an entry of only whitespace counts as empty.
            String addr = addressEdit.getText().toString().trim();
            String message = null;
            // The empty check runs first, so only one message is ever shown for a given entry.
            if (addr.equals("")) {
                message = "欄位不能為空";
            } else if ((addr.contains("郵局") || addr.contains("郵政") || addr.contains("P.O.BOX")) && !(addr.contains("郵政路") || addr.contains("郵局街"))) {
                // post office boxes are rejected, street names containing these words are not
                message = "帳寄地址請勿為郵政信箱";
            }
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                // City, town and zip come from the selected spinner items and are trimmed; the
                // street text was already trimmed above.
                Address2 address = new Address2(city.name.trim(), town.name.trim(), town.zipcode.trim(), addr);
                // The keyboard is hidden before submitAddress puts up its progress dialog.
                hideKeyboard();
                submitAddress(address);
                Analytics.logEvent(Analytics.changeAddressEvent);
            }
        }
    }

    /**
     * Builds the request body as JSON and AES-encrypts its string form into the "data" field of an
     * outer form tagged moduleName "app", then posts it. The reply arrives in onResult with code
     * 5016.
     */
    private void submitAddress(Address2 address) {
        showProgressDialog("請稍候...");
        JSONObject body = new JSONObject();
        JSONObject form = new JSONObject();
        try {
            body.put("osType", "2");
            body.put("msisdn", AppSession.msisdn);
            // The main-number flag is sent as the text "Y" or "N", not as a JSON boolean.
            body.put("isMainMsisdn", AppSession.isMainMsisdn? "Y" : "N");
            body.put("zip", address.zip);
            body.put("city", address.city);
            body.put("state", address.state);
            body.put("address", address.address);
            String param = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_KEY_PLACEHOLDER", body.toString());
            form.put("moduleName", "app");
            form.put("data", param);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Request code 5016 must match the check in onResult.
        ApiClient.sendRequest(5016, this, ApiUrls.getChangeBillAddressUrl(), "POST", form, null);
    }

    /**
     * Hides the keyboard and drops focus only when the address field is the active input target.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (manager.isActive(addressEdit)) {
            manager.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
            addressEdit.clearFocus();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must tap OK, which returns RESULT_OK to the
     * caller and closes the screen.
     */
    private void showSuccessDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("完成修改")
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create();
        dialog.show();

    }

    @Override
    public void onResult(int resultCode, HttpResult result) {
        // The progress dialog from submitAddress is dismissed for every result code, before any
        // code-specific handling.
        dismissProgressDialog();
        if (resultCode == 5016) {
            ResultParser resultParser = new ResultParser();
            resultParser.parse(result.body);
            // "00000" is the success code. Any other code keeps the user on the screen, shows the
            // server message, and sets RESULT_CANCELED in case they leave.
            if (resultParser.code.equals("00000")) {
                showSuccessDialog(resultParser.resultMessage);
            } else {
                setResult(RESULT_CANCELED);
                showAlert("提醒", resultParser.message);
            }
        }
        // Every result is passed on to the base class after the local handling.
        super.onResult(resultCode, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        BillingProfile profile = AppHelper.billingProfile;
        // The screen is built only when a billing profile exists and permits address editing;
        // otherwise it closes and opens the member center.
        if (profile != null && profile.addressEdit) {
            cityLoader = new ZipcodeDao(dataHelper);
            cities = cityLoader.loadCities();
            onLayoutReady();
        } else {
            finish();
            startActivity(new Intent(this, MemberCenterActivity.class));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes the ZipcodeDao opened in onCreate.
        cityLoader.close();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_change_address);
        addressEdit = findViewById(R.id.change_address_edit);
        citySpinner = findViewById(R.id.change_address_city);
        // Once the city spinner selects an item, cityListener fills the town spinner from that
        // city.
        citySpinner.setAdapter(new SpinnerTextAdapter(this, cities));
        citySpinner.setOnItemSelectedListener(cityListener);
        townSpinner = findViewById(R.id.change_address_town);
        submitView = findViewById(R.id.change_address_submit);
        submitView.setOnClickListener(this);
        currentAddressView = findViewById(R.id.change_address_current_addr);
        if (AppHelper.billingProfile != null) {
            // preselect the current billing city and town
            int i;
            // The current city is matched by name against billingState, and its town by zip code
            // against billingZipCode.
            int count = cities.size();
            boolean found = false;
            for (i = 0; i < count; i++) {
                if (((City)cities.get(i)).name.equals(AppHelper.billingProfile.billingState)) {
                    List towns = ((City)cities.get(i)).towns;
                    int twnCnt = towns.size();
                    int j = 0;
                    // If no town zip code matches, pendingTownIndex stays 0 and the first town is
                    // selected.
                    for (; j < twnCnt; j++) {
                        if (((Town)towns.get(j)).zipcode.equals(AppHelper.billingProfile.billingZipCode)) {
                            pendingTownIndex = j;
                            break;
                        }
                    }
                    // found records that the loop stopped at a matching city. Without it, i would
                    // equal count after a full scan, which is past the last spinner position.
                    found = true;
                    break;
                }
            }
            // For example, if billingState matches the city at index 2 this calls setSelection(2);
            // with no match it selects city 0.
            citySpinner.setSelection(found? i : 0);
            // The stored address is shown as the current one and also prefilled in the field for
            // editing.
            currentAddressView.setText(AppHelper.billingProfile.billingAddr);
            addressEdit.setText(AppHelper.billingProfile.billingAddr);
        }
    }
}
