/*
 * Shows the user's notification messages in an expandable list, with per-message read marking and
 * multi-select deletion. loadMessages and deleteSeqs build a JSON payload, encrypt it with
 * AppHelper.aesEncrypt, wrap it beside a module name and send it through ApiClient tagged with a
 * request code. onResult dispatches on that code: 5147 rebuilds the list through showMessages, and
 * 5152 triggers a reload. The edit, cancel and delete buttons belong to the host activity, so
 * bindViews looks them up there. editMode and the adapter together decide whether rows are
 * selectable, and resetEditState returns both to browsing; visitors who are neither logged in nor
 * guests see three hard-coded sample messages under a login mask.
 */
package app.notify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.MessageItem;
import api.NoOpResponse;
import api.NotificationListResponse;

import app.adapter.NotifyExpandableAdapter;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for checked changes only on the select-all radio button; clicks arrive through onClick,
 * which overrides BaseFragment's and passes unrecognised views to super.
 */
public class NotifyMessageFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener  {

    /**
     * Captured in onCreate; deleteSeqs and markRead return early while it is null, and
     * showMessages hands it to setMsgCount.
     */
    private Context context=null;
    private TextView editButton;
    private TextView deleteButton;
    private TextView cancelButton;

    private LinearLayout selectAllArea;
    private RadioButton selectAllButton;

    private ExpandableListView notifyList;
    private NotifyExpandableAdapter adapter;
    private TextView noMessageText;

    /**
     * The value is passed straight to adapter.setSelectionMode, so any new mode must also be
     * understood by the adapter.
     */
    private int editMode =0; //0:非編輯 1:編輯

    public NotifyMessageFragment() {
        screenName="AP_NEWS";
    }

    // 離開畫面時隱藏共用的刪除按鈕
    @Override
    public void onDetach() {
        super.onDetach();
        // deleteButton stays null if the views were never bound; because it lives in the activity
        // layout, it is hidden here so it does not remain on screen after this fragment goes away.
        if(deleteButton!=null){
            if(deleteButton.getVisibility()== View.VISIBLE){
                deleteButton.setVisibility(View.GONE);
            }
        }

    }

    //判斷有沒有打勾
    private boolean hasCheckedItems(SparseBooleanArray array) {
        // The array can hold keys mapped to false, so each value is tested rather than relying on
        // size(); an empty array returns false.
        for (int i = 0; i < array.size(); i++) {
            if (array.valueAt(i)){
                return true;
            }
        }
        return false;
    }

    // 刪除訊息
    private void deleteSeqs(List seqs) {
        // These checks return before showLoading, so nothing is left waiting for onResult to hide
        // the indicator when there is nothing to delete.
        if(context==null){
            return;
        }
        if(seqs==null){
            return;
        }
        if(seqs.size()==0){
            return;
        }
        showLoading("讀取資訊中...");
        // The inner object carries osType, msisdn and the seqs array, e.g. ["12","15"]; its JSON
        // text is encrypted and becomes the data field of the outer object sent as the body.
        JSONObject content = new JSONObject();
        JSONObject postObj = new JSONObject();
        try {
            content.put("osType", "2");
            content.put("msisdn", AppSession.msisdn);
            JSONArray seqArray = new JSONArray(seqs);
            content.put("seqs", seqArray);
            String jsonMessages = content.toString();
            String encMessages = AppHelper.aesEncrypt("AES_KEY_16_BYTES", "AES_IV__16_BYTES",jsonMessages);
            postObj.put("moduleName", "app");
            postObj.put("data", encMessages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onResult matches 5152 and calls loadMessages on success, so the list is rebuilt from the
        // server rather than edited locally.
        ApiClient.sendRequest(5152, this, ApiUrls.getMessageDeleteUrl(), "POST", postObj, null);
    }

    /**
     * Queries by pid, with msisdn as key1 and contractId as key2 and an empty msgType; request
     * code 5147 routes the reply to showMessages.
     */
    private void loadMessages() {
        showLoading("讀取資訊中...");
        JSONObject content = new JSONObject();
        JSONObject postObj = new JSONObject();
        try {
            content.put("pid", AppSession.pid);
            content.put("key1", AppSession.msisdn);
            content.put("key2", AppSession.contractId);
            content.put("osType", "2");
            content.put("msgType", "");
            String jsonMessages = content.toString();
            String encMessages = AppHelper.aesEncrypt("AES_KEY_16_BYTES", "AES_IV__16_BYTES",jsonMessages); //加密
            postObj.put("moduleName", "app");
            postObj.put("data", encMessages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5147, this, ApiUrls.getMessageQueryUrl(), "POST", postObj, null);
    }

    /**
     * Sends only osType and a one-element seqs array, passes a null listener and shows no loading
     * indicator, so no reply reaches onResult; callers set item.read locally without waiting for
     * the server.
     */
    private void markRead(String seq) {
        if (context == null) return;
        if (seq.isEmpty()) return;
        JSONObject content = new JSONObject();
        JSONObject postObj = new JSONObject();
        List seqs = new ArrayList();
        seqs.add(seq);
        try {
            content.put("osType", "2");
            JSONArray seqArray = new JSONArray(seqs);
            content.put("seqs", seqArray);

            String jsonMessages = content.toString();
            String encMessages = AppHelper.aesEncrypt("AES_KEY_16_BYTES", "AES_IV__16_BYTES",jsonMessages);
            postObj.put("moduleName", "app");
            postObj.put("data", encMessages);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5148, null, ApiUrls.getMessageReadUrl(), "POST", postObj, null);

    }

    /**
     * show is true only when messages exist, and the edit button additionally needs the activity's
     * selected tab to be 0; everything else returns to the non-edit state.
     */
    private void resetEditState(boolean show) {
        //沒編輯過或已結束編輯調用
        cancelButton.setVisibility(View.GONE);
        // The cast requires the host to be MessageCenterActivity.
        if(show && ((MessageCenterActivity) getActivity()).getSelectedTab() == 0){ //有訊息，且在Tab是通知時才顯示
            editButton.setVisibility(View.VISIBLE);
        }
        else{
            editButton.setVisibility(View.GONE);
        }
        editMode = 0;
        if(adapter!=null){
            adapter.setSelectionMode(editMode);
        }
        selectAllArea.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // Unchecking fires onCheckedChanged, but that handler acts only on true, so this does not
        // touch the adapter's selection.
        selectAllButton.setChecked(false);
    }

    /**
     * Three buttons come from the activity and the rest from this fragment's view; the activity
     * buttons get this fragment as their click listener.
     */
    private void bindViews(View view) {


        deleteButton = getActivity().findViewById(R.id.deleteButton);
        editButton = getActivity().findViewById(R.id.editButton);
        cancelButton = getActivity().findViewById(R.id.cancelButton);

        notifyList = view.findViewById(R.id.notifyMessageExpandableListView);
        selectAllArea = view.findViewById(R.id.selectAllArea);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        noMessageText = view.findViewById(R.id.notifyNoMessageText);

        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnCheckedChangeListener(this);

    }

    /**
     * On confirm, keyAt gives each group position; e.g. {0:true, 2:false, 3:true} collects the
     * seqs of groups 0 and 3. Positions whose lookup or cast throws are skipped, and an
     * all-skipped list makes deleteSeqs return without a request.
     */
    private void showDeleteConfirm(final SparseBooleanArray checked){
        new AlertDialog.Builder(getContext())
                .setTitle("要刪除訊息嗎?")
                .setMessage("將會刪除已選定的訊息")
                .setPositiveButton("刪除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //打勾的訊息流水號
                        List delSeqs = new ArrayList();
                        for (int j = 0; j < checked.size(); j++) {
                            if(checked.valueAt(j)){
                                try{
                                    MessageItem item = (MessageItem) adapter.getGroup(checked.keyAt(j));
                                    delSeqs.add(item.seq);
                                }catch (Exception e){

                                }
                            }
                        }
                        deleteSeqs(delSeqs);

                    }
                })
                .setNegativeButton("取消", null)
                .create().
                show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);


        // The adapter built here is a local variable, so the field stays null and the edit and
        // delete branches of onClick, which check it, do nothing.
        if(!AppSession.isLoggedIn() && !AppSession.isGuestLogin()){
            ((MessageCenterActivity)getActivity()).showLoginMask();

            /*假通知訊息*/
            final ArrayList messages = new ArrayList();
            MessageItem msg1 = new MessageItem();
            msg1.createTime = "2018/08/18 14:22:36";
            msg1.title = "遠景電信服務通知";
            msg1.body = " Hi 0900 * 1 * 2 * 3，107 / 08 期的帳單已經出帳，點此查看內容或線上繳款";
            messages.add(msg1);
            MessageItem msg2 = new MessageItem();
            msg2.createTime = "2018/08/06 16:28:51";
            msg2.title = "【向老爸大聲說愛】";
            msg2.body = "多久沒有打電話給爸爸了呢?\n8/6前至活動網頁完成報名就可以打給爸爸 88 分鐘，通話費由遠景電信買單，詳情請上https://promo.example/dad";
            messages.add(msg2);
            MessageItem msg3 = new MessageItem();
            msg3.createTime = "2018/07/18 15:35:01";
            msg3.title = "遠景電信服務通知";
            msg3.body = "Hi 0900*1*2*3，107/07 期的帳單已經出帳，點此查看內容或線上繳款 ";
            messages.add(msg3);
            final NotifyExpandableAdapter adapter = new NotifyExpandableAdapter(getContext(), messages);
            notifyList.setAdapter(adapter);
            notifyList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    MessageItem item = (MessageItem) messages.get(groupPosition);
                    markRead(item.seq);
                    item.read = true;
                    // Collapsing every other group keeps at most one message open at a time.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            notifyList.collapseGroup(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            // Expanding the third sample fires the expand listener, which runs markRead for it and
            // sets it as read.
            notifyList.expandGroup(2);
        }
        else{
            ((MessageCenterActivity)getActivity()).hideLoginMask();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notify_message,container,false); //載入介面
    }

    /**
     * Replaces the field adapter only when messages exist; a null response returns before
     * setMsgCount.
     */
    public void showMessages(final NotificationListResponse response) {
        if (response == null) return;
        if (response.notifications.size() > 0) {

            resetEditState(true); //設為非編輯
            adapter = new NotifyExpandableAdapter(getContext(), response.notifications);
            notifyList.setAdapter(adapter);
            notifyList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    //設為已讀
                    MessageItem item = (MessageItem) response.notifications.get(groupPosition);
                    markRead(item.seq);
                    item.read = true;

                    // The unread count is taken from the shared AppHelper.notificationList, not
                    // from this response; at zero both the flag and the activity's notice circle
                    // are cleared.
                    if (AppHelper.countUnreadMessages(AppHelper.notificationList) < 1) {
                        AppHelper.hasUnreadNotice = false;
                        ((MessageCenterActivity)getActivity()).hideNoticeCircle();
                    }

                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            notifyList.collapseGroup(i);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }); //展開與收合

            // resetEditState already set editMode to 0, so this always puts the new adapter in
            // browsing mode.
            adapter.setSelectionMode(editMode);

        } else {
            // The empty adapter goes into a local variable, so the field keeps whatever adapter it
            // held before.
            noMessageText.setVisibility(View.VISIBLE);
            AppHelper.hasUnreadNotice = false;
            ((MessageCenterActivity)getActivity()).hideNoticeCircle();
            resetEditState(false); //沒訊息不顯示編輯
            //沒有任何訊息內容
            ArrayList empty = new ArrayList();
            NotifyExpandableAdapter adapter = new NotifyExpandableAdapter(getContext(), empty);
            notifyList.setAdapter(adapter);
        }
        // Stores the total number of notifications received, read or not.
        AppHelper.setMsgCount(context, response.notifications.size());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking acts; unchecking leaves the selection as it is, which lets cancel and
        // reset clear the button without clearing rows.
        if(isChecked){
            adapter.selectAll();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Compares by id because three of these buttons come from the activity layout.
        if (viewId == editButton.getId()) {

            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // Without an adapter only the edit and cancel buttons swap, and editMode stays 0.
            if(adapter!=null){
                editMode =1; //設為編輯
                adapter.setSelectionMode(editMode);
                deleteButton.setVisibility(View.VISIBLE);
                selectAllArea.setVisibility(View.VISIBLE);
            }

        }
        else if(viewId == cancelButton.getId()){

            cancelButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            editMode =0; //結束編輯
            deleteButton.setVisibility(View.GONE);
            if(adapter!=null){
                adapter.setSelectionMode(editMode);
                // Clearing here means the next edit session starts with nothing selected.
                adapter.clearSelection();
                selectAllArea.setVisibility(View.GONE);
                selectAllButton.setChecked(false);
            }

        }
        else if(viewId == deleteButton.getId()){

            if(adapter==null){
                return;
            }
            // Snapshot of per-group checked states, passed on to the confirmation dialog.
            final SparseBooleanArray checked = adapter.getCheckedStates();

            if (hasCheckedItems(checked)) {
                showDeleteConfirm(checked);
            }
            else {
                // Nothing is sent when no row is checked.
                showAlert("沒有刪除任何訊息", "請至少選取一個要刪除的訊息");
            }
        }
        else{
            super.onClick(view);
        }
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);
        // Runs for every request code, closing the indicator opened by loadMessages or deleteSeqs.
        hideLoading();
        if (requestCode == 5147) {
            NotificationListResponse response = new NotificationListResponse();
            response.parse(result.body);
            if (response.isSuccess()) {
                showMessages(response);
            } else {
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null.
                showAlert("", "" + response.message);
            }
        }
        else if (requestCode == 5152) {
            // Only the success flag and message are used from a delete reply.
            BaseResponse response = new NoOpResponse();
            response.parse(result.body);
            if (response.isSuccess()) {
                loadMessages();
            } else {
                showAlert("", "" + response.message);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here for the request builders, and the unread flag is cleared
        // before any list has been fetched.
        context = getContext();
        setHasOptionsMenu(true);
        AppHelper.hasUnreadNotice = false;
    }
}
