/*
 * parseData first writes the summary fields into billInfo and passes the suggest object to
 * parseSuggest. If billingMessage is non-empty, it stops there and sets code to -102030, which
 * isBlocked later tests. Otherwise it builds one BillInfo per billingDetail element as a
 * four-level tree: BillInfo, then EventSourceGroup, then ChargeGroup, then ChargeItem. onParsed
 * then fills gaps from the instance already cached under the same key and replaces that cache
 * entry.
 */
package api;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.AppSession;

/**
 * Parses the bill response: summary fields into billInfo, per-bill details into bills, rate
 * suggestions into four integer lists. After parsing, the result is merged with and stored in
 * AppHelper.memoryCache under cacheKey.
 */
public class BillParser extends BaseResponse {

    /**
     * Holds one BillInfo per billingDetail element. It is cleared at the start of every parseData,
     * and onParsed may swap in the cached instance's list.
     */
    public List bills = new ArrayList();
    /**
     * The same object is overwritten field by field on each parse. onParsed may replace it with
     * the cached instance's billInfo when totDebt comes back empty.
     */
    public BillInfo billInfo = new BillInfo();
    /**
     * The no-argument constructor uses AppSession.msisdn. Parsers built with different keys merge
     * with, and cache into, separate entries.
     */
    private String cacheKey = "";
    public String notice = "";

    public String rtTitle = "";
    public String rtBody = "";
    public String vasTitle = "";
    public String vasBody = "";
    public String creditCardPayUrl = "";
    public String bankAcctPayUrl = "";

    /**
     * Each list holds Integers from the matching suggest array. A list is replaced only when its
     * array is present; otherwise it keeps its earlier contents.
     */
    public List rtYvasYRate = new ArrayList();
    public List rtYvasNRate = new ArrayList();
    public List rtNvasYRate = new ArrayList();
    public List rtNvasNRate = new ArrayList();


    public BillParser() {
        cacheKey = AppSession.msisdn;
    }

    public BillParser(String key) {
        cacheKey = key;
    }


    /**
     * Parses the text as a double and formats it with thousands grouping and two decimals,
     * rounding half up. For example "1234.5" gives "1,234.50", and "0.5" gives ".50" because the
     * pattern has no required integer digit. Null or non-numeric input is caught and yields "".
     */
    public static String formatMoney(String value){
        try {
            double money = Double.parseDouble(value);
            DecimalFormat df = new DecimalFormat("#,###.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(money);
        } catch (Exception ex){
            return "";
        }
    }


    /**
     * A null array leaves the list untouched. Otherwise the list is emptied and refilled in array
     * order, and any element that isn't a number becomes 0 through optInt.
     */
    private void readIntList(JSONArray jsonArray, List list) {
        if (jsonArray == null) return;
        list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optInt(i));
        }
    }

    /**
     * A null suggest object leaves the four texts and the rate lists exactly as an earlier parse
     * left them.
     */
    private void parseSuggest(JSONObject data){

        if(data != null){
            // optString yields "" for a missing key, so a suggest object without a title clears
            // the previous title.
            this.rtTitle = data.optString("rtTitle");
            this.rtBody = data.optString("rtBody");
            this.vasTitle = data.optString("vasTitle");
            this.vasBody = data.optString("vasBody");

            JSONArray arr = null;
            arr = data.optJSONArray("rtYvasYRate");
            if (arr != null) readIntList(arr, rtYvasYRate);

            arr = data.optJSONArray("rtYvasNRate");
            if (arr != null) readIntList(arr, rtYvasNRate);

            arr = data.optJSONArray("rtNvasYRate");
            if (arr != null) readIntList(arr, rtNvasYRate);

            arr = data.optJSONArray("rtNvasNRate");
            if (arr != null) readIntList(arr, rtNvasNRate);
        }
    }


    @Override
    protected void onParsed() {
        // The base hook runs first, then the merge with the cached instance.
        super.onParsed();

        BillParser old = (BillParser)AppHelper.memoryCache.get(cacheKey);

        // Merge rules when a cached result exists. For example, a response that took the
        // billingMessage branch has no bills and keeps the cached list. A response with an empty
        // totDebt reuses the cached summary.
        if(old != null){

            // The cached list is assigned directly, not copied, so both instances then hold the
            // same list object.
            if(old.bills.size() > 0 && this.bills.size() < 1){
                this.bills = old.bills;
            }

            if(this.billInfo.totDebt.isEmpty()){
                this.billInfo = old.billInfo;
            }
        }

        // This stores the merged result, so the next parse with the same key merges against this
        // instance.
        AppHelper.memoryCache.put(cacheKey, this);
    }


    @Override
    protected void parseData(Object data) {

        // Runs before the type check, so a null or non-object payload ends with no bills of its
        // own before onParsed merges.
        bills.clear();

        if(data != null && data instanceof JSONObject){


            try {
                JSONObject obj = (JSONObject)data;

                // optString returns "" for absent keys, so missing summary values become empty
                // strings, not null.
                billInfo.totDebt = obj.optString("totDebt");
                billInfo.dueDate = obj.optString("dueDate");
                billInfo.billDate = obj.optString("billDate");
                billInfo.billingCycle = obj.optString("billingCycle");
                billInfo.preBalance = obj.optString("preBalance");
                billInfo.prePaid = obj.optString("prePaid");
                billInfo.curBalance = obj.optString("curBalance");
                billInfo.curPayment = obj.optString("curPayment");
                billInfo.billingMessage = obj.optString("billingMessage");
                billInfo.paymentText = obj.optString("paymentText");
                billInfo.showPaymentButton = obj.optString("showPaymentButton");
                billInfo.showPayment = obj.optString("showPayment");
                billInfo.showDetail = obj.optString("showDetail");

                billInfo.mpDetailType = obj.optString("mpDetailType");
                billInfo.mpDetailText = obj.optString("mpDetailText");
                billInfo.mpDetailUrl = obj.optString("mpDetailUrl");

                JSONObject suggest = obj.optJSONObject("suggest");
                parseSuggest(suggest);
                
                this.notice = obj.optString("notice");
                this.creditCardPayUrl = obj.optString("creditCardPayUrl");
                this.bankAcctPayUrl = obj.optString("bankAcctPayUrl");

                // The early return skips billingDetail, so bills stays empty and onParsed may
                // restore the cached list. The code and message fields are inherited.
                String msg = obj.optString("billingMessage");
                if(!msg.isEmpty()){
                    // marks the response as carrying a billing message instead of details
                    code = "-102030";
                    message = msg;
                    return;
                }

                JSONArray billingDetail = obj.optJSONArray("billingDetail");

                // A missing or non-array billingDetail is treated as empty, so the loop simply
                // doesn't run.
                if(billingDetail == null) billingDetail = new JSONArray();
                for(int i=0;i<billingDetail.length();i++){
                    // getJSONObject throws JSONException for a non-object element. That jumps to
                    // the catch, keeping the bills already added and dropping the rest.
                    JSONObject _item = billingDetail.getJSONObject(i);

                    BillInfo item = new BillInfo();
                    // Detail keys map to differently named fields: mnyNow goes to curBalance,
                    // mnyPay to curPayment, paymentEndDate to dueDate, mnyLast to preBalance and
                    // mnyLastpay to prePaid.
                    item.billDate = AppHelper.normalizeText(_item.optString("billDate"));
                    item.curBalance = AppHelper.normalizeText(_item.optString("mnyNow"));
                    item.curPayment = AppHelper.normalizeText(_item.optString("mnyPay"));
                    item.dueDate = AppHelper.normalizeText(_item.optString("paymentEndDate"));
                    item.preBalance = AppHelper.normalizeText(_item.optString("mnyLast"));
                    item.prePaid = AppHelper.normalizeText(_item.optString("mnyLastpay"));

                    // The need_pay key supplies the amount due when present.
                    item.totDebt = AppHelper.normalizeText(_item.optString("need_pay"));
                    item.accountNum = AppHelper.normalizeText(_item.optString("accountNum"));
                    item.contractId = AppHelper.normalizeText(_item.optString("contractId"));

                    item.detailType = AppHelper.normalizeText(_item.optString("detailType"));
                    item.detailText = AppHelper.normalizeText(_item.optString("detailText"));
                    item.detailUrl = AppHelper.normalizeText(_item.optString("detailUrl"));



                    item.billingNote = AppHelper.normalizeText(_item.optString("billingNote"));
                    item.combineNote = AppHelper.normalizeText(_item.optString("combineNote"));

                    item.showDetail = AppHelper.normalizeText(_item.optString("showDetail"));
                    item.mpDetailType = AppHelper.normalizeText(_item.optString("mpDetailType"));
                    item.mpDetailText = AppHelper.normalizeText(_item.optString("mpDetailText"));
                    item.mpDetailUrl = AppHelper.normalizeText(_item.optString("mpDetailUrl"));


                    // This branch runs only when need_pay is absent or empty. It uses the raw
                    // strings, not the normalized fields. For example, mnyLast 500, mnyLastpay 300
                    // and mnyNow 200 give 400, which is passed to formatInt.
                    if(item.totDebt.equals("")){
                        // amount due = last balance - last payment + current charges
                        item.totDebt = AppHelper.formatInt( AppHelper.parseIntSafe(_item.optString("mnyLast")) - AppHelper.parseIntSafe(_item.optString("mnyLastpay")) + AppHelper.parseIntSafe(_item.optString("mnyNow")));
                    }




                    // Each nesting level treats a missing array as empty. A non-object element at
                    // any level throws into the same catch.
                    JSONArray arr1 = _item.optJSONArray("eventSourceList");
                    if(arr1 == null) arr1 = new JSONArray();
                    for(int j=0;j<arr1.length();j++){
                        JSONObject _item1 = arr1.getJSONObject(j);

                        EventSourceGroup item1 = new EventSourceGroup();
                        item1.eventSource = _item1.optString("eventSource");

                        JSONArray arr2 = _item1.optJSONArray("chargeItemList");
                        if(arr2 == null) arr2 = new JSONArray();
                        for(int k=0;k<arr2.length();k++){
                            JSONObject _item2 = arr2.getJSONObject(k);

                            ChargeGroup item2 = new ChargeGroup();
                            item2.itemGroupName = _item2.optString("itemGroupName");

                            JSONArray arr3 = _item2.optJSONArray("itemList");
                            if(arr3 == null) arr3 = new JSONArray();
                            for(int kk=0; kk < arr3.length();kk++){
                                JSONObject _item3 = arr3.getJSONObject(kk);

                                ChargeItem item3 = new ChargeItem();
                                item3.chargeType = _item3.optString("chargeType");
                                item3.itemDesc = _item3.optString("itemDesc");;
                                // Goes through formatMoney, so an amount that isn't numeric
                                // becomes "".
                                item3.revenueMny = formatMoney(_item3.optString("revenueMny"));
                                item2.items.add(item3);
                            }

                            item1.chargeGroups.add(item2);
                        }

                        item.eventSources.add(item1);
                    }


                    // The item is added only after its whole charge tree is built.
                    bills.add(item);
                }



            } catch (JSONException ex){
                // The catch only clears message. code stays unchanged, and every field and bill
                // set before the failing element remains.
                message = "";
            }


        }

    }

    /**
     * Compares code against the value set in the billingMessage branch of parseData.
     */
    public boolean isBlocked(){
        return code.equals("-102030");
    }
}
