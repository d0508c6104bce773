/*
 * Shows the user's contact-us history as a scrolling list of text blocks and marks a record read
 * when it is tapped. The view is built in code, and the record query goes out as soon as the view
 * exists. onApiResult hands a successful reply to handleRecordsResponse, which rebuilds the list.
 * Both requests go through send, which adds the session's osType, msisdn and contractId and
 * encrypts the payload into the envelope the server expects.
 */
package app.notify;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.IssueItem;
import api.IssueListResponse;
import api.IssueReply;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import base.BaseFragment;
import net.HttpResult;

/**
 * The user's contact-us questions and the answers to them (queryIssue, 5040). Opening an unread
 * record reports it as read (replyIssueRead, 5041).
 */
public class ContactUsRecordFragment extends BaseFragment {

    /**
     * Created in onCreateView. handleRecordsResponse does nothing while it is null.
     */
    private LinearLayout recordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A scroll view around a vertical LinearLayout with 12dp padding on every side. Records
        // are added to recordList, not to the scroll view itself.
        ScrollView scroll = new ScrollView(inflater.getContext());
        recordList = new LinearLayout(inflater.getContext());
        recordList.setOrientation(LinearLayout.VERTICAL);
        int padding = AppHelper.dpToPx(inflater.getContext(), 12);
        recordList.setPadding(padding, padding, padding, padding);
        scroll.addView(recordList);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading("讀取資訊中...");
        // The payload starts empty, and send fills in osType, msisdn and contractId.
        send(5040, ApiUrls.getQueryIssueUrl(), new JSONObject());
    }

    /**
     * Writes the session fields into the caller's data object itself, so that object is changed,
     * and then encrypts it. On a JSONException the trace is printed and the envelope is sent as
     * far as it was built.
     */
    private void send(int requestId, String url, JSONObject data) {
        JSONObject envelope = new JSONObject();
        try {
            data.put("osType", "2");
            data.put("msisdn", AppSession.msisdn);
            data.put("contractId", AppSession.contractId);
            envelope.put("moduleName", "app");
            envelope.put("data", AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(requestId, this, url, "POST", envelope, null);
    }

    @Override
    public void onApiResult(int requestId, HttpResult result) {
        // Only the record list is handled here. The read report 5041 also arrives here and is
        // dropped, so its outcome is never shown, and no loading message was raised for it.
        if (requestId != 5040) {
            return;
        }
        hideLoading();
        IssueListResponse response = new IssueListResponse();
        response.parse(result.body);
        if (response.isSuccess()) {
            handleRecordsResponse(response);
        } else {
            showAlert("提醒", response.message);
        }
    }

    /** Lists the records, newest as the back end orders them. */
    public void handleRecordsResponse(IssueListResponse response) {
        if (recordList == null || response == null) {
            return;
        }
        // Clears the earlier rows first, so a repeated reply replaces the list instead of adding
        // to it. The remind message and the empty-list text can both appear, with the remind
        // message first.
        recordList.removeAllViews();
        if (!response.remindMessage.isEmpty()) {
            addText(recordList, response.remindMessage, false);
        }
        if (response.issues.isEmpty()) {
            addText(recordList, "目前沒有問答記錄", false);
        }
        // issues holds IssueItem objects under a raw type, hence the cast.
        for (Object entry : response.issues) {
            recordList.addView(recordView((IssueItem) entry));
        }
    }

    private View recordView(final IssueItem item) {
        final LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(0, 0, 0, AppHelper.dpToPx(getContext(), 16));
        // The header stays bold while the record is unread. It is kept in a variable so the click
        // handler can unbold it.
        final TextView header = addText(view, item.date + "  " + item.issueType + "  " + item.status, !item.isRead);
        addText(view, item.issueNote, false);
        // The first answer appears only when replyContent is non-empty, with its time on the line
        // above. Each follow-up in replies shows its question and, if answered, its answer in the
        // same way.
        if (!item.replyContent.isEmpty()) {
            addText(view, item.replyTime + "\n" + item.replyContent, false);
        }
        for (Object entry : item.replies) {
            IssueReply reply = (IssueReply) entry;
            addText(view, reply.date + "\n" + reply.issueNote, false);
            if (!reply.replyContent.isEmpty()) {
                addText(view, reply.replyTime + "\n" + reply.replyContent, false);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap on an unread record does anything. isRead is set and the
                // header unbolded before the request goes out, so later taps return here even if
                // the report fails.
                if (item.isRead) {
                    return;
                }
                item.isRead = true;
                header.setTypeface(null, Typeface.NORMAL);
                JSONObject data = new JSONObject();
                try {
                    data.put("issueId", item.issueId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // send adds the session fields next to issueId.
                send(5041, ApiUrls.getReplyIssueReadUrl(), data);
            }
        });
        return view;
    }

    /**
     * Returns the new TextView so that recordView can change the header's typeface later.
     */
    private TextView addText(LinearLayout parent, String text, boolean bold) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        parent.addView(view);
        return view;
    }
}
