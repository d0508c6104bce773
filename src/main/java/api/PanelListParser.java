/*
 * Turns a JSON array payload into KwtService objects in array order. The list is cleared first,
 * and elements that aren't objects are skipped.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class PanelListParser extends BaseResponse {

    /**
     * Cleared at the start of each parse by init, so it reflects only the latest array.
     */
    public List kwtServices = new ArrayList();


    private void init() {
        kwtServices.clear();
    }


    public PanelListParser() {

    }

    protected void parseData(Object data) {
        init();
        if(data != null && data instanceof JSONArray){
            JSONArray array = (JSONArray)data;

            for(int i=0;i<array.length();i++){
                // optJSONObject yields null for a non-object element, and the check below skips it
                // without stopping the loop.
                JSONObject _item = array.optJSONObject(i);

                if(_item != null){
                    KwtService item = new KwtService();
                    item.kwtMid = AppHelper.normalizeText(_item.optString("kwtMid"));
                    item.kwtDid = AppHelper.normalizeText(_item.optString("kwtDid"));
                    item.requireLogin = AppHelper.normalizeText(_item.optString("requireLogin"));
                    item.definitionId = AppHelper.normalizeText(_item.optString("definitionId"));
                    item.kwtUrl = AppHelper.normalizeText(_item.optString("kwtUrl"));
                    item.kwtTitle = AppHelper.normalizeText(_item.optString("kwtTitle"));
                    item.type = AppHelper.normalizeText(_item.optString("type"));
                    // The only numeric field. A missing or non-numeric sort becomes 0.
                    item.sort = _item.optInt("sort", 0);
                    kwtServices.add(item);
                }

            }

        }
    }
}
