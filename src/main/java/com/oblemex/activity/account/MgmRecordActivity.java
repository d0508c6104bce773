/*
 * Shows a reward summary and a list of records taken from AppHelper.mgmReward. This screen only
 * reads that cached value and sends no request of its own. onLayoutReady looks up the summary text
 * views and then calls bindRecord. bindRecord fills the text views and, when there are records,
 * puts the inner ExpandAdapter on the SingleExpandListView. The adapter builds each record's title
 * from its type and date, and binds the record's fields into an item_mgm_record row.
 */
package com.oblemex.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.ExpandView.SingleExpandListView;

import adapter.ExpandAdapter;

import api.MgmRewardResponse;
import api.MgmRecordItem;

import app.util.AppHelper;

import java.util.List;

public class MgmRecordActivity extends BaseActivity
{
    private TextView effectiveAmtText = null;
    private TextView accumulateAmtText = null;
    private TextView invalidAmtText = null;
    private TextView peopleText = null;
    private TextView amtText = null;
    private TextView lpeopleText = null;
    private TextView lamtText = null;
    private SingleExpandListView recordListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        onLayoutReady();
    }

    @Override
    protected void onLayoutReady() {
        // The layout must be set before the lookups below, since they search the content it
        // creates.
        setContentLayout(R.layout.activity_mgm_record);

        effectiveAmtText = (TextView)findViewById(R.id.mgmRecordEffectiveAmt);
        accumulateAmtText = (TextView)findViewById(R.id.mgmRecordAccumulateAmt);
        invalidAmtText = (TextView)findViewById(R.id.mgmRecordInvalidAmt);
        peopleText = (TextView)findViewById(R.id.mgmRecordPeople);
        amtText = (TextView)findViewById(R.id.mgmRecordAmt);
        lpeopleText = (TextView)findViewById(R.id.mgmRecordLpeople);
        lamtText = (TextView)findViewById(R.id.mgmRecordLamt);
        recordListView = (SingleExpandListView)findViewById(R.id.mgmRecordListView);

        // If the cached reward is null, bindRecord returns at once and every view keeps what the
        // layout defines.
        bindRecord(AppHelper.mgmReward);
    }

    /**
     * A non-static inner class over a raw List whose elements are cast to MgmRecordItem when read.
     */
    class MgmRecordListAdapter implements ExpandAdapter
    {
        private Context context;
        private List records;

        public MgmRecordListAdapter(Context context, List records) {
            this.context = context;
            this.records = records;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view shows nothing and never calls
            // bindView or getTitle.
            if (records == null)
                return 0;
            return records.size();
        }

        @Override
        public View createView(LayoutInflater inflater) {
            // Each row is inflated without a parent; bindView then fills it for a given position.
            return inflater.inflate(R.layout.item_mgm_record, null);
        }

        @Override
        public void bindView(View view, int position) {
            TextView msisdnText = (TextView)view.findViewById(R.id.mgmRecordListMsisdn);
            TextView agreeDateText = (TextView)view.findViewById(R.id.mgmRecordListAgreeDate);
            TextView dateText = (TextView)view.findViewById(R.id.mgmRecordListDate);
            TextView effectiveAmtText = (TextView)view.findViewById(R.id.mgmRecordListEffectiveAmt);
            TextView effectivePeriodText = (TextView)view.findViewById(R.id.mgmEffectivePeriod);
            msisdnText.setText("");
            agreeDateText.setText("");
            dateText.setText("");
            effectiveAmtText.setText("");
            effectivePeriodText.setText("");

            // position indexes the same list that getCount measured; an element that is not a
            // MgmRecordItem throws ClassCastException here.
            MgmRecordItem record = (MgmRecordItem)records.get(position);
            msisdnText.setText(record.msisdn);
            agreeDateText.setText(record.agreeDate);
            dateText.setText(record.date);
            effectiveAmtText.setText(record.effectiveAmt);
            effectivePeriodText.setText(record.effectivePeriod);
        }

        @Override
        public String getTitle(int position) {
            MgmRecordItem record = (MgmRecordItem)records.get(position);
            String date = "";
            if (record.mgmType.equals("*"))
                date += "*";

            if (!record.date.isEmpty() && record.date.length() == 10)
                date += record.date.substring(0, 4) + " 年 "
                        + record.date.substring(5, 7) + " 月 "
                        + record.date.substring(8, 10) + " 日 ";
            else
                date += record.date;
            return date;
        }
    }

    private void bindRecord(MgmRewardResponse reward) {
        // With no reward the summary fields keep their layout text and no adapter is set.
        if (reward == null) return;
        effectiveAmtText.setText(reward.effectiveAmt);
        accumulateAmtText.setText(reward.accumulateAmt);
        invalidAmtText.setText(reward.invalidAmt);
        peopleText.setText(reward.people);
        amtText.setText(reward.amt);
        lpeopleText.setText(reward.lpeople);
        lamtText.setText(reward.lamt);
        // The adapter is installed only when at least one record exists; a null or empty list
        // leaves the list view without an adapter.
        if (reward.recordList != null && reward.recordList.size() > 0) {
            MgmRecordListAdapter adapter = new MgmRecordListAdapter(MgmRecordActivity.this, reward.recordList);
            recordListView.setAdapter(adapter);
        }
    }
}
