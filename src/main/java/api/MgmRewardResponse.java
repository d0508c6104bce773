/*
 * Reads a referral reward summary from a JSON object payload. Text and amount fields are copied as
 * strings, four Y/N switches are turned into booleans, and recordList entries become MgmRecordItem
 * objects. parseData always calls resetFields first and then fills the fields. onParsed stores the
 * instance in the static AppHelper.mgmReward field so that other code can read it.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/* 推薦獎勵 MGM */
public class MgmRewardResponse extends BaseResponse {
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String mgmCode = "";
    public String effectiveAmt = "";
    public String invalidAmt = "";

    /**
     * Kept as raw strings, just as the server sends them; no number parsing is done.
     */
    public String amt = "";
    public String people = "";

    public String lamt = "";
    public String lpeople = "";

    public String moreUrl = "";
    public String shareText = "";
    public String accumulateAmt = "";
    /* Y/N */
    public boolean showMgm = false;
    /* Y/N */
    public boolean showDetail = false;
    /* Y/N */
    public boolean showRecordButton = false;
    /* Y/N */
    public boolean showShareButton = false;

    /* 推薦紀錄 */
    public List<MgmRecordItem> recordList = new ArrayList<>();

    public MgmRewardResponse() {
    }

    /**
     * Restores every field to its declared default. recordList is cleared in place rather than
     * replaced, so any reference to that list held elsewhere is emptied as well.
     */
    private void resetFields() {
        this.title = "";
        this.subtitle = "";
        this.mgmCode = "";
        this.description = "";
        this.effectiveAmt = "";
        this.invalidAmt = "";
        this.amt = "";
        this.people = "";
        this.lamt = "";
        this.lpeople = "";
        this.moreUrl = "";
        this.shareText = "";
        this.accumulateAmt = "";

        this.showMgm = false;
        this.showDetail = false;
        this.showRecordButton = false;
        this.showShareButton = false;

        this.recordList.clear();
    }

    /**
     * Publishes this instance to AppHelper.mgmReward after the base handling.
     */
    @Override
    protected void onParsed() {
        super.onParsed();
        // Because the field is static, this replaces whichever response was published before.
        AppHelper.mgmReward = this;
    }

    @Override
    protected void parseData(Object data) {
        // The reset comes before the type check, so a null or non-object payload leaves every
        // field empty and every flag false instead of keeping an earlier parse.
        resetFields();

        if (data == null || !(data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) data;

        this.title = dataObject.optString("title");
        this.subtitle = dataObject.optString("subtitle");
        this.description = dataObject.optString("description");
        this.mgmCode = dataObject.optString("mgmCode");
        this.effectiveAmt = dataObject.optString("effectiveAmt");
        this.invalidAmt = dataObject.optString("invalidAmt");

        this.amt = dataObject.optString("amt");
        this.people = dataObject.optString("people");

        this.lamt = dataObject.optString("lamt");
        this.lpeople = dataObject.optString("lpeople");

        this.moreUrl = dataObject.optString("moreUrl");
        this.shareText = dataObject.optString("shareText");
        this.accumulateAmt = dataObject.optString("accumulateAmt");

        // Only an exact uppercase "Y" sets a flag, so "y", "true" or a missing key all give false.
        // The source key here is "showMGM", while the field is named showMgm.
        this.showMgm = dataObject.optString("showMGM").equals("Y");
        this.showDetail = dataObject.optString("showDetail").equals("Y");
        this.showRecordButton = dataObject.optString("showRecordButton").equals("Y");
        this.showShareButton = dataObject.optString("showShareButton").equals("Y");

        // A missing or non-array recordList leaves the list empty after the reset. Records are
        // added in array order.
        JSONArray recordArray = dataObject.optJSONArray("recordList");
        if (recordArray != null) {
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject itemObject = recordArray.optJSONObject(i);
                MgmRecordItem item = new MgmRecordItem();
                item.mgmType = itemObject.optString("mgmType");
                item.date = itemObject.optString("date");
                item.msisdn = itemObject.optString("msisdn");
                item.agreeDate = itemObject.optString("agreeDate");

                item.effectiveAmt = itemObject.optString("effectiveAmt");
                item.effectiveDate = itemObject.optString("effectiveDate");
                item.effectivePeriod = itemObject.optString("effectivePeriod");
                this.recordList.add(item);
            }

        }

    }

}
