/*
 * Holds lock and switch flags plus a message read from a JSONObject. Unlike the response classes
 * around it, it does not extend BaseResponse, and its parse method is protected.
 */
package api;

import org.json.JSONObject;

public class LockStatus {
    public boolean locked = false;
    public boolean showSwitch = false;
    public boolean changeSwitch = false;
    public boolean needSecurityCode = false;
    public String resultMessage = "";

    protected void parse(Object data) {
        if ((data != null) && (data instanceof JSONObject)) {
            JSONObject obj = (JSONObject) data;
            // Only the exact string Y sets a flag; y, yes or a missing key all give false. Input
            // that is not an object leaves every field as it was.
            locked = obj.optString("lock").equals("Y");
            showSwitch = obj.optString("showSwitch").equals("Y");
            changeSwitch = obj.optString("changeSwitch").equals("Y");
            needSecurityCode = obj.optString("needSecurityCode").equals("Y");
            resultMessage = obj.optString("resultMessage");
        }
    }
}
