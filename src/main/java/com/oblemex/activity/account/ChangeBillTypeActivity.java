/*
 * Lets the user switch between electronic ("E") and paper ("P") billing. onCreate works out the
 * current type from the billing profile's memberType and builds the option list, offering paper
 * only when AppSession.paperBillAvailable is set. onLayoutReady binds that list to a spinner whose
 * listener tracks the chosen code and enables submit only when it differs from the current type.
 * On submit, the screen closes and opens ApplyEbillActivity or ApplyAddressActivity to carry out
 * the change.
 */
package com.oblemex.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import api.BillingProfile;

import app.util.AppHelper;
import app.util.AppSession;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeBillTypeActivity extends BaseActivity {

    private TextView messageView;
    private Spinner billTypeSpinner;
    private Button submitButton;
    /**
     * Current bill type: "E" when memberType is "Y", "P" when it is "N", and empty for any other
     * value. When it is empty, every option enables submit.
     */
    private String originalType;
    /**
     * Code of the spinner option last selected; onClick compares it with originalType.
     */
    private String selectedType;
    /**
     * Holds BillOption items; a spinner position indexes directly into this list.
     */
    private ArrayList billTypes;

    public ChangeBillTypeActivity() {
        super();
        currentPageId = "AP_BILL_TYPE";
        messageView = null;
        billTypeSpinner = null;
        submitButton = null;
        originalType = "";
        selectedType = "";
        billTypes = new ArrayList();
    }

    /**
     * Pairs the code that decides the next screen with the label shown in the spinner.
     */
    class BillOption {
        public String code;
        public String label;

        public BillOption(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == submitButton.getId()) {
            Intent appIntent = null;
            // Nothing happens when the selection equals the current type, or when the selected
            // code is neither "E" nor "P".
            if (!originalType.equals(selectedType)) {
                if (selectedType.equals("E")) {
                    appIntent = new Intent(this, ApplyEbillActivity.class);
                } else if (selectedType.equals("P")) {
                    appIntent = new Intent(this, ApplyAddressActivity.class);
                }
            }
            if (appIntent != null) {
                finish();
                // Opens the chosen apply screen with request code 4.
                startActivityForResult(appIntent, 4);
            }
        } else {
            // Clicks on any other view go to the base class handler.
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingProfile profile = AppHelper.billingProfile;
        // Without a billing profile or a non-empty memberType, the member center is opened
        // instead, because the type mapping needs memberType.
        if (profile != null && !profile.memberType.isEmpty()) {
            if (AppHelper.billingProfile.memberType.equals("Y")) {
                originalType = "E";
            } else if (AppHelper.billingProfile.memberType.equals("N")) {
                originalType = "P";
            }
        } else {
            startActivity(new Intent(this,MemberCenterActivity.class));
            finish();
        }

        if (billTypes != null) {
            // The electronic option is always added first, so it sits at position 0 and is the
            // initial spinner selection.
            billTypes.add(new BillOption("E", "電子帳單"));
            if (AppSession.paperBillAvailable) {
                billTypes.add(new BillOption("P", "紙本帳單"));
            }
        }
        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        openLoginForCurrentPage(true);
        setContentLayout(R.layout.activity_change_bill_type);
        messageView = findViewById(R.id.billTypeMessage);
        if (AppHelper.billingProfile != null) {
            messageView.setText(Html.fromHtml(AppHelper.billingProfile.billTypeMsg));
        }
        billTypeSpinner = findViewById(R.id.billType);
        if (billTypes != null) {
            billTypeSpinner.setAdapter(new BillTypeAdapter(this, billTypes));
        }
        billTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Records the chosen code and toggles submit. For example, with originalType "E",
                // picking "P" enables submit and picking "E" again disables it.
                BillOption option = (BillOption)billTypes.get(position);
                if (option != null) {
                    selectedType = option.code;
                    submitButton.setEnabled(!option.code.equals(originalType));
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        submitButton = findViewById(R.id.billTypeSubmit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Adapter over BillOption items. The closed spinner shows the label in R.layout.spinner_item,
     * and the drop-down shows it in a single-choice row.
     */
    class BillTypeAdapter extends BaseAdapter {

        private Context context;
        private List items;

        public BillTypeAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; the selection listener uses the position, not the id.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows reuse convertView when one is given, whereas getView below inflates a
            // new view every time.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }
            CheckedTextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(((BillOption)items.get(position)).label);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.spinner_item, null);
            if (view != null) {
                TextView textView = view.findViewById(R.id.spinner_item_text);
                textView.setText(((BillOption)items.get(position)).label);
            }
            return view;
        }
    }
}
