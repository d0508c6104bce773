/*
 * Shows order messages in an expandable list, taken either from the logged-in customer's server
 * query or, for guests, from the static orderMessageData already held when the activity starts.
 * onCreate builds the views through onLayoutReady, then either posts an encrypted query whose
 * reply arrives in onResult or renders the held data directly, and both paths end in showMessages.
 * Expanding an unread message posts an encrypted read notice for its seq and collapses every other
 * group. The shared data is cleared only when the activity finishes for good.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.MessageItem;
import api.NotificationList;

import app.adapter.NotifyExpandableAdapter;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessageActivity extends BaseActivity {
    /**
     * Static, so it outlives a single instance: onResult fills it for logged-in users, the guest
     * path reads it as-is, and onDestroy clears it.
     */
    public static NotificationList orderMessageData = null;
    /**
     * Returned to the caller through setResult when the other-order button is tapped.
     */
    public static int RESULT_OTHER_ORDER = 1;

    private TextView noMessageText = null;
    private TextView otherOrderButton = null;
    private ExpandableListView messageList = null;

    public OrderMessageActivity() {
        currentPageId = "AP_ORDER_MSG_LIST";
    }

    private void requestItemDetail(String seq) {
        // An empty seq sends no request at all.
        if (seq.isEmpty()) return;

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        // The request takes a list of seqs, so the single seq is wrapped in a one-element JSON
        // array.
        List seqs = new ArrayList();
        seqs.add(seq);

        try {
            params.put("osType", "2");
            params.put("seqs", new JSONArray(seqs));

            // The params JSON travels as an AES-encrypted string inside an outer envelope that
            // also names the module.
            String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", params.toString());

            data.put("moduleName", "app");
            data.put("data", encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes null where requestMessageStatus passes this activity, and onResult has no branch
        // for 5148.
        ApiClient.sendRequest(5148, null, ApiUrls.getMessageReadUrl(), "POST", data, null);
    }

    private void requestMessageStatus() {

        // Closed in onResult, which calls dismissProgressDialog before checking the request code.
        showProgressDialog("讀取資訊中...");

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            // key1 is sent empty, and key2 carries the session's customer id.
            params.put("key1", "");
            params.put("key2", AppSession.custId);
            params.put("osType", "2");
            params.put("msgType", "EC");

            String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", params.toString());

            data.put("moduleName", "app");
            data.put("data", encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5147, OrderMessageActivity.this, ApiUrls.getMessageQueryUrl(), "POST", data, null);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        dismissProgressDialog();

        NotificationList response = null;

        // Only the message query reply is parsed; an unsuccessful reply leaves the previous
        // orderMessageData and list unchanged.
        if (requestCode == 5147) {

            response = new NotificationList();
            response.parse(result.body);

            if (response.isSuccess()) {
                orderMessageData = response;
                showMessages();
            }

        }
    }

    public void showMessages() {
        if (orderMessageData == null) return;

        if (orderMessageData.notifications.size() > 0 ) {

            final NotifyExpandableAdapter adapter = new NotifyExpandableAdapter(this, orderMessageData.notifications);
            messageList.setAdapter(adapter);
            messageList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    MessageItem mess = (MessageItem)orderMessageData.notifications.get(groupPosition);

                    // The read flag is set locally right after sending, without waiting for a
                    // reply, so each item sends its read notice at most once per list.
                    if (mess.read == false) {
                        requestItemDetail(mess.seq);
                        mess.read = true;
                    }

                    // Collapses every other group so only one message is open at a time.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            messageList.collapseGroup(i);
                        }
                    }

                    // Redraws the list so the adapter can show the item's new read state.
                    adapter.notifyDataSetChanged();
                }
            });
        }
        else {
            noMessageText.setVisibility(View.VISIBLE);
            // An empty adapter replaces any earlier list contents.
            messageList.setAdapter(new NotifyExpandableAdapter(this, new ArrayList<MessageItem>()));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();

        if (id == R.id.otherOderButton) {
            Analytics.logEvent(currentPageId, "AA_ORDER_MSG_OTHER");
            setResult(RESULT_OTHER_ORDER);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();

        // Logged-in users fetch fresh data and do not get the other-order button; guests see the
        // button and depend on data already held.
        if (AppSession.isLoggedIn()) {
            requestMessageStatus();
            otherOrderButton.setVisibility(View.GONE);
        }
        else {
            // finish() does not end this method, but showMessages returns at once when the data is
            // null.
            if (orderMessageData == null) finish();
            showMessages();
            otherOrderButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the shared data only on a final finish; a recreation such as a rotation keeps it
        // for the next instance's guest path.
        if (isFinishing()) orderMessageData = null;
        super.onDestroy();
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        // Sets the layout before the findViewById lookups, and onCreate runs this first, so the
        // view fields are set before showMessages uses them.
        setContentLayout(R.layout.activity_order_message);

        setTitle(AppHelper.lookupValue("ORDER_MSG"));
        noMessageText = (TextView)findViewById(R.id.orderNoMessageText);
        otherOrderButton = (TextView)findViewById(R.id.otherOderButton);
        otherOrderButton.setOnClickListener(this);
        messageList = (ExpandableListView)findViewById(R.id.orderMessageExpandableListView);
    }
}
