/*
 * Lists the subscriber's basic services as checkbox rows and submits the ones the user toggled.
 * When the layout is ready and the user is logged in, an encrypted query is posted with request
 * code 5080. onResult parses the reply with FeeListParser, stores the FeeItem list in services and
 * builds one row per item. Each row's checkbox carries its FeeItem as a tag and writes "1" or "0"
 * into that item's status, so services is the shared state the submit step reads. Submitting needs
 * the agreement box checked; submitChanges then posts every changed item in one string with
 * request code 5084.
 */
package com.oblemex.activity.customerservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.FeeItem;
import api.FeeListParser;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.util.List;

import org.json.JSONObject;

public class BasicServiceActivity extends BaseActivity
{
    /**
     * Built in showServiceItems over the same list that services holds.
     */
    private ServiceItemAdapter adapter = null;
    private LinearLayout serviceListLayout = null;
    private Button submitButton = null;
    private CheckBox agreeCheckBox = null;
    /**
     * Raw list of FeeItem, null until a 5080 reply succeeds. The submit button gets its click
     * listener only in showServiceItems, after this is set.
     */
    private List services;
    private RelativeLayout rootLayout = null;

    public BasicServiceActivity(){
        currentPageId = "APP0501";
    }

    /**
     * Builds one semicolon-separated string from the changed items, reporting each one to
     * Analytics on the way. For example, an item named X with servNo "1-A5-13" and status "1" adds
     * "X,1-A5-13,1;". Tracking happens before the request is sent, so it is recorded even if the
     * change later fails. If no item qualifies, the string stays empty and an alert is shown
     * instead of a request.
     */
    private void submitChanges(){
        String serviceStatus = "";
        for(int i = 0; i < services.size(); ++i){
            FeeItem item = (FeeItem)services.get(i);
            // An item counts as changed when statusText no longer equals status, which checkbox
            // clicks rewrite. Only items whose serviceCategory equals the basic-service label are
            // included.
            if(!item.statusText.equals(item.status) && item.serviceCategory.equals("基本服務")){
                openServiceLink(item);
                serviceStatus += item.servName + "," + item.servNo + ","
                        + item.status + ";";
            }
        }
        // An empty string means nothing qualified, so no request is made.
        if(!serviceStatus.equals(""))
            requestServiceChange(serviceStatus);
        else
            showAlert("提醒", "你沒有變更任何服務");
    }

    /**
     * Session identifiers go into acInfo, which is serialised, encrypted with AppHelper.aesEncrypt
     * and wrapped as "data" next to moduleName "app". If a put throws, the exception is printed
     * and the request is still sent with whatever params holds by then.
     */
    private void requestServiceList(){
        showProgressDialog("讀取資訊中...");
        JSONObject acInfo = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            acInfo.put("osType", "2");
            acInfo.put("msisdn", AppSession.msisdn);
            acInfo.put("contractId", AppSession.contractId);
            acInfo.put("custId", AppSession.custId);
            acInfo.put("companyId", AppSession.companyId);
            acInfo.put("serviceType", 1);

            String aesParam = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER",
                    "AES_IV_PLACEHOLDER", acInfo.toString());

            params.put("moduleName", "app");
            params.put("data", aesParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Request code 5080 is the key onResult uses to route the list reply.
        ApiClient.sendRequest(5080, this,
                ApiUrls.getQueryServiceStatusUrl(), "POST", params, null);
    }

    /**
     * Uses the same encrypted envelope as requestServiceList, but carries the serviceStatus string
     * built by submitChanges. The reply comes back under request code 5084.
     */
    private void requestServiceChange(String serviceStatus){
        showProgressDialog("申請/取消基本服務中...");
        JSONObject acInfo = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            acInfo.put("osType", "2");
            acInfo.put("msisdn", AppSession.msisdn);
            acInfo.put("contractId", AppSession.contractId);
            acInfo.put("serviceStatus", serviceStatus);

            String aesParam = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER",
                    "AES_IV_PLACEHOLDER", acInfo.toString());

            params.put("moduleName", "app");
            params.put("data", aesParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5084, this,
                ApiUrls.getChangeServiceStatusUrl(), "POST", params, null);
    }

    /**
     * Maps a known servNo to its Analytics constant and reports it through trackService. For
     * example, "1-A5-27" is tracked as SERVICE_A5_27. Any code not listed returns early, so
     * nothing is tracked for it.
     */
    private void openServiceLink(FeeItem item){
        String code = item.servNo;
        String linkCode = "";
        if("1-A5-13".equals(code))
            linkCode = Analytics.SERVICE_A5_13;
        else if("1-A5-14".equals(code))
            linkCode = Analytics.SERVICE_A5_14;
        else if("1-A5-15".equals(code))
            linkCode = Analytics.SERVICE_A5_15;
        else if("1-A5-16".equals(code))
            linkCode = Analytics.SERVICE_A5_16;
        else if("1-A5-18".equals(code))
            linkCode = Analytics.SERVICE_A5_18;
        else if("1-A5-27".equals(code))
            linkCode = Analytics.SERVICE_A5_27;
        else if("1-A5-32".equals(code))
            linkCode = Analytics.SERVICE_A5_32;
        else if("1-A5-35".equals(code))
            linkCode = Analytics.SERVICE_A5_35;
        else if("1-3SR-1".equals(code))
            linkCode = Analytics.SERVICE_3SR_1;
        else if("1-A5-48".equals(code))
            linkCode = Analytics.SERVICE_A5_48;
        else if("1-A5-34".equals(code))
            linkCode = Analytics.SERVICE_A5_34;
        else if("1-A5-33".equals(code))
            linkCode = Analytics.SERVICE_A5_33;
        else if("1-APJ-2".equals(code))
            linkCode = Analytics.SERVICE_APJ_2;
        else if("1-1XMD-1".equals(code))
            linkCode = Analytics.SERVICE_1XMD_1;
        else if("1-2V6E-1".equals(code))
            linkCode = Analytics.SERVICE_2V6E_1;
        else if("1-3677-1".equals(code))
            linkCode = Analytics.SERVICE_3677_1;
        else if("1-42G-1".equals(code))
            linkCode = Analytics.SERVICE_42G_1;
        else if("1-9ZF-1".equals(code))
            linkCode = Analytics.SERVICE_9ZF_1;
        else
            return;
        Analytics.trackService(linkCode);
    }

    /**
     * Both request codes first dismiss the progress dialog and then return if the activity is
     * stopped, so no UI is touched after a stop. A successful list builds the rows and returns. A
     * successful change shows the server message through showFatalErrorDialog. Any failure breaks
     * out to the shared alert with response.message. Other codes return without doing anything.
     */
    @Override
    public void onResult(int resultCode, HttpResult result) {
        BaseResponse response = null;
        switch(resultCode){
            case 5080:
                dismissProgressDialog();
                if(isStopped)
                    return;
                response = new FeeListParser();
                response.parse(result.body);
                if(response.isSuccess()) {
                    services = ((FeeListParser)response).fees;
                    showServiceItems(services);
                    return;
                }
                break;
            case 5084:
                dismissProgressDialog();
                if(isStopped)
                    return;
                // the change response carries no data payload
                response = new BaseResponse() {
                    @Override
                    protected void parseData(Object dataObject) {}
                };
                response.parse(result.body);
                if(response.isSuccess()){
                    showFatalErrorDialog("提醒", response.message);
                    return;
                }
                break;
            default:
                return;
        }
        showAlert("提醒", response.message);
    }

    /**
     * Inflates one serviceitem row per FeeItem and appends a 1dp divider after it. The checkbox
     * shows checked for status "1" and unchecked for "0". Any other status, including "-1", hides
     * the checkbox, so those items cannot be toggled. Rows are only appended here;
     * serviceListLayout is not cleared first.
     */
    public void showServiceItems(List items){
        adapter = new ServiceItemAdapter(this, items, true);
        for(int i = 0; i < items.size(); ++i) {
            FeeItem item = (FeeItem) items.get(i);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.serviceitem, null);
            TextView title = (TextView) layout.findViewById(R.id.servicetitle);
            CheckBox statusCheckBox = (CheckBox) layout.findViewById(R.id.servicestatus);
            // The tag is the same FeeItem object that services holds, so the click listener edits
            // the list that submitChanges reads.
            statusCheckBox.setTag(item);
            if(item.status.equals("-1"))
                statusCheckBox.setVisibility(View.GONE);
            else if(item.status.equals("1")) {
                statusCheckBox.setVisibility(View.VISIBLE);
                statusCheckBox.setChecked(true);
            }
            else if(item.status.equals("0")) {
                statusCheckBox.setVisibility(View.VISIBLE);
                statusCheckBox.setChecked(false);
            }
            else
                statusCheckBox.setVisibility(View.GONE);
            statusCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cbView = (CheckBox) view;
                    FeeItem item = (FeeItem) cbView.getTag();
                    // Writes the new state straight into the item. submitChanges later compares
                    // this value with statusText.
                    item.status = cbView.isChecked() ? "1" : "0";
                }
            });
            title.setText(item.servName);
            serviceListLayout.addView(layout);

            View v = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppHelper.dpToPx(BasicServiceActivity.this, 1.0F));
            v.setLayoutParams(params);
            v.setBackgroundColor(0xd3d3d3);
            serviceListLayout.addView(v);
        }
        // These click listeners are attached only after the rows exist and services is filled.
        submitButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
    }

    /**
     * Submitting runs only while the agreement box is checked; otherwise a reminder is shown.
     * Checking the agreement box opens the basicservicenote asset text in a dialog, and unchecking
     * it does nothing. The agreement case runs on into default, which just returns.
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        switch(view.getId()){
            case R.id.basicservicebtn:
                CheckBox checkBox =(CheckBox)findViewById(R.id.basicserviceagree);
                if(checkBox.isChecked())
                    submitChanges();
                else
                    showReminderAlert("確定要變更服務?\n請勾選「本人已知悉並同意上述相關業務事項」");
                break;
            case R.id.basicserviceagree:
                CheckBox cb = (CheckBox)view;
                if(cb.isChecked()) {
                    AppHelper.showAssetTextDialog(this, "注意事項", "basicservicenote");
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        // The content layout must be set before onLayoutReady looks up the views.
        setContentLayout(R.layout.activity_basic_service);
        resultCode = 2;
        onLayoutReady();
    }

    /**
     * Looks up the list container, the submit button and the agreement box. It requests the list
     * only when logged in; otherwise no rows appear and services stays null.
     */
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        serviceListLayout = (LinearLayout)findViewById(R.id.basicservicelistview);
        submitButton = (Button)findViewById(R.id.basicservicebtn);
        agreeCheckBox = (CheckBox)findViewById(R.id.basicserviceagree);
        if(AppSession.isLoggedIn())
            requestServiceList();
    }

    /**
     * BaseAdapter over a FeeItem list using a view-holder row. When showStatus is false, every
     * checkbox is hidden.
     */
    public class ServiceItemAdapter extends BaseAdapter {

        private Context context;
        private List items;
        private boolean showStatus;

        public ServiceItemAdapter(Context _context, List data, boolean _showStatus) {
            context = _context;
            items = data;
            showStatus = _showStatus;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public Object getItem(final int position) {
            return items.get(position);
        }

        // view holder for one service row
        public class ServiceItemHolder {
            public TextView titleText = null;
            public CheckBox statusCheckBox = null;
        }

        /**
         * Reuses convertView and the holder stored in its tag, and inflates a new row only when
         * none is given. The status rules match showServiceItems. The checkbox tag and click
         * listener are reset on every bind, so a recycled row writes to the item it now shows, not
         * the one it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            ServiceItemAdapter.ServiceItemHolder holder = null;
            FeeItem serviceItem = (FeeItem) getItem(position);
            if (item == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                holder = new ServiceItemAdapter.ServiceItemHolder();
                item = inflater.inflate(R.layout.serviceitem, null);
                holder.titleText = (TextView) item.findViewById(R.id.servicetitle);
                holder.statusCheckBox = (CheckBox) item.findViewById(R.id.servicestatus);
                item.setTag(holder);
            } else {
                holder = (ServiceItemAdapter.ServiceItemHolder) convertView.getTag();
            }

            if (showStatus) {
                holder.statusCheckBox.setTag(serviceItem);
                if (serviceItem.status.equals("-1"))
                    holder.statusCheckBox.setVisibility(View.GONE);
                else if (serviceItem.status.equals("1")) {
                    holder.statusCheckBox.setVisibility(View.VISIBLE);
                    holder.statusCheckBox.setChecked(true);
                } else if (serviceItem.status.equals("0")) {
                    holder.statusCheckBox.setVisibility(View.VISIBLE);
                    holder.statusCheckBox.setChecked(false);
                } else
                    holder.statusCheckBox.setVisibility(View.GONE);
            } else
                holder.statusCheckBox.setVisibility(View.GONE);
            holder.statusCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cbView = (CheckBox) view;
                    FeeItem item = (FeeItem) cbView.getTag();
                    item.status = cbView.isChecked() ? "1" : "0";
                }
            });
            holder.titleText.setText(serviceItem.servName);
            return item;
        }
    }
}
