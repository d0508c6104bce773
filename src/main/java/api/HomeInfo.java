/*
 * Reads the home-screen payload into three lists of BannerGroup cards and seven fixed BannerGroup
 * slots, then publishes itself as AppHelper.homeInfo. parseData clears the lists and reads each
 * array through parseBlocks. Each slot then parses its own keyed object.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfo extends BaseResponse {
    public List titleCards = new ArrayList();
    public List pickCards = new ArrayList();
    public List contractCards = new ArrayList();

    /**
     * These groups are created once and reused: parseData calls parse on them rather than
     * replacing them.
     */
    public BannerGroup overlays = new BannerGroup();
    public BannerGroup banner = new BannerGroup();
    public BannerGroup rights = new BannerGroup();
    public BannerGroup applyCard = new BannerGroup();
    public BannerGroup roamingCard = new BannerGroup();
    public BannerGroup dcbCard = new BannerGroup();
    public BannerGroup twmCard = new BannerGroup();

    private void resetFields() {
        titleCards.clear();
        pickCards.clear();
        contractCards.clear();
    }

    /**
     * Creates one new BannerGroup per object entry and parses it from that entry. Other entries
     * are skipped, and a null array adds nothing.
     */
    private void parseBlocks(JSONArray items, List output) {
        if (items == null) {
            return;
        }
        int count = items.length();
        for (int i = 0; i < count; i++) {
            JSONObject entry = items.optJSONObject(i);
            if (entry != null) {
                BannerGroup block = new BannerGroup();
                block.parse(entry);
                output.add(block);
            }
        }
    }

    @Override
    protected void onParsed() {
        super.onParsed();
        AppHelper.homeInfo = this;
    }

    @Override
    protected void parseData(Object data) {
        resetFields();
        if ((data == null) || !(data instanceof JSONObject)) {
            return;
        }

        JSONObject root = (JSONObject) data;
        parseBlocks(root.optJSONArray("title"), titleCards);
        parseBlocks(root.optJSONArray("picks"), pickCards);
        parseBlocks(root.optJSONArray("contract"), contractCards);
        // optJSONObject returns null for a key that is absent or not an object, and that null is
        // passed to parse as it is.
        overlays.parse(root.optJSONObject("t0_overlays"));
        banner.parse(root.optJSONObject("t1_banner"));
        rights.parse(root.optJSONObject("t1_rights"));
        applyCard.parse(root.optJSONObject("t2_apply"));
        roamingCard.parse(root.optJSONObject("t2_rt"));
        dcbCard.parse(root.optJSONObject("t4_dcb"));
        twmCard.parse(root.optJSONObject("t5_twm"));
    }
}
