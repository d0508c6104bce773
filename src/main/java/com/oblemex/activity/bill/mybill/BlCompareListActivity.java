/*
 * Shows a list of projects in an expandable list, where each panel lists grouped key/value
 * details. onCreate builds the layout and, for a logged-in member, posts encrypted request 5033.
 * onResult wraps the returned projects in CompareAdapter, opens the panel of the first project
 * flagged selected, and shows either the title or the empty message. CompareAdapter gives the list
 * its count and titles. It fills each panel with a heading per group followed by one row per pair,
 * and puts a divider between groups.
 */
package com.oblemex.activity.bill.mybill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.ExpandView.IconExpandPanel;
import com.oblemex.view.ExpandView.SingleExpandListViewBL;

import api.ApiClient;
import api.KeyValueList;
import api.ProjectListResponse;
import api.Settings;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import adapter.ExpandAdapter;

import net.HttpResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlCompareListActivity extends BaseActivity {

    SingleExpandListViewBL compareList;

    private TextView emptyMessage = null;
    private TextView compareTitle = null;


    public BlCompareListActivity() {
        super();
        currentPageId = "AP_BL";

    }

    /**
     * Besides msisdn and contractId, this request also sends companyId. The reply is handled by
     * case 5033 in onResult.
     */
    private void requestCompareList() {

        showProgressDialog("請稍候...");
        JSONObject tempJo = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            tempJo.put("msisdn", AppSession.msisdn);
            tempJo.put("contractId", AppSession.contractId);
            tempJo.put("companyId", AppSession.companyId);
            tempJo.put("osType", "2");

            String temp = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", tempJo.toString());
            jo.put("moduleName", "app");
            jo.put("data", temp);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        ApiClient.sendRequest(5033, this, ApiUrls.getBlListUrl(), "POST", jo, null);
    }


    /**
     * Returns the index of the first entry whose selected flag is set, or -1 for null, empty or no
     * selection. For example, flags false, true, true give 1.
     */
    private int findSelectedIndex(List<Settings> settings) {
        int result = -1;
        if (settings == null || settings.size() == 0) {
            return result;
        }

        int nCount = settings.size();
        for (int i = 0; i < nCount; i++) {
            if (settings.get(i).selected) {
                result = i;
                break;
            }
        }
        return result;
    }


    @Override
    public void onResult(int requestId, HttpResult result) {
        switch (requestId) {
            case 5033:
                // Only this request's dialog is dismissed here; other ids go to the base handler
                // in the default branch.
                dismissProgressDialog();

                ProjectListResponse response = new ProjectListResponse();
                response.parse(result.body);

                if (response.isSuccess()) {
                    CompareAdapter adapter = new CompareAdapter(response.projects);
                    compareList.setAdapter(adapter);

                    int openIndex = findSelectedIndex(response.projects);

                    if (openIndex != -1) {

                        // Right after setAdapter the child view may not exist yet. So the title
                        // icon is only shown when getChildAt returns a view, while openPanel runs
                        // either way.
                        if (compareList.getChildAt(openIndex) != null) {
                            ((IconExpandPanel) compareList.getChildAt(openIndex)).showTitleIcon();
                        }

                        compareList.openPanel(openIndex);
                    }

                    // The adapter is set even for an empty list, where getCount gives 0. The title
                    // and empty message are then shown as opposites.
                    if (response.projects == null || response.projects.size() <= 0) {
                        compareTitle.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                    } else {
                        compareTitle.setVisibility(View.VISIBLE);
                        emptyMessage.setVisibility(View.GONE);
                    }

                } else {
                    // On failure the list loses its adapter before the error dialog appears.
                    compareList.setAdapter(null);
                    String message = "" + response.message;
                    showFatalErrorDialog("提醒", message);
                }

                break;

            default:
                super.onResult(requestId, result);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onLayoutReady runs even when login was opened, so the views exist. The list request
        // waits until AppSession.isLoggedIn.
        openLoginForCurrentPage(true);
        onLayoutReady();

        if (AppSession.isLoggedIn()) {
            requestCompareList();
        }
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_bl_compare_list);

        this.compareList = (SingleExpandListViewBL) findViewById(R.id.singleExpandListView1);

        emptyMessage = (TextView) findViewById(R.id.bl_compare_message);

        compareTitle = (TextView) findViewById(R.id.bl_compare_title);

    }

    /**
     * Adapts the list of Settings projects to the expandable list: one panel per project, titled
     * by title and code, with its children as detail groups.
     */
    class CompareAdapter implements ExpandAdapter {

        private List<Settings> items;

        public CompareAdapter(List<Settings> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null project list counts as zero panels.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public String getTitle(int i) {
            Settings settings = items.get(i);
            // Title and code are joined by three spaces, so title "A" with code "B" gives "A   B".
            return settings.title + "   " + settings.code;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.item_bl_compare, null);
        }

        @Override
        public void bindView(View view, int i) {
            Settings set = items.get(i);
            LinearLayout detailList = (LinearLayout) view.findViewById(R.id.bl_detail_list);

            // The panel is cleared first so that binding the same view again replaces its rows
            // instead of adding to them.
            detailList.removeAllViews();

            for (int index = 0; index < set.children.size(); index++) {

                KeyValueList keyValueList = (KeyValueList) set.children.get(index);

                TextView title = (TextView) LayoutInflater.from(BlCompareListActivity.this).inflate(R.layout.bl_detail_title, null);

                // A 2px dark divider is built for every group but added only from the second group
                // on. It separates groups without a line above the first.
                View diver = new View(BlCompareListActivity.this);
                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2
                );
                diver.setLayoutParams(lParam);
                diver.setBackgroundColor(0xff444444);

                if (index > 0) {
                    detailList.addView(diver);
                }

                title.setText(keyValueList.title);
                detailList.addView(title);

                // Each key/value pair in the group becomes one row, read by position with keyAt
                // and valueAt.
                for (int i1 = 0; i1 < keyValueList.size(); i1++) {
                    LinearLayout item = (LinearLayout) LayoutInflater.from(BlCompareListActivity.this).inflate(R.layout.bl_detail_item, null);

                    TextView name = item.findViewById(R.id.bl_detail_nameText);
                    name.setText(keyValueList.keyAt(i1));

                    TextView des = item.findViewById(R.id.bl_detail_desc);
                    des.setText(keyValueList.valueAt(i1));

                    detailList.addView(item);

                }
            }
        }
    }
}
