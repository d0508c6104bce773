/*
 * Reads billing preferences from response data: the bill type, the email and address text, and
 * flags for whether each is shown or editable. parseData only forwards to parseProfile, so a
 * subclass can override either one. A payload that isn't a JSON object leaves every field at its
 * previous value.
 */
package api;

import org.json.JSONObject;

public class BillingProfile extends BaseResponse
{
	public String memberType = "";
	public String billType = "";
	public boolean billTypeEdit = false;
	public String billTypeMsg = "";
	public boolean emailShow = false;
	public String email = "";
	public String maskEmail = "";
	public boolean emailEdit = false;
	public boolean addressShow = false;
	public String address = "";
	public boolean addressEdit = false;
	public String billingZipCode = "";
	public String billingState = "";
	public String billingCity = "";
	public String billingAddr = "";
	public String showMessage = "";
	
	@Override
	protected void parseData(Object data) 
	{
		parseProfile(data);
	}
	
	protected void parseProfile(Object data)
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;
			try 
			{
				this.memberType = json.optString("memberType");
				this.billType = json.optString("billType");
				// Each boolean flag is true only for the exact string "Y". A missing key yields an
				// empty string, so the flag becomes false, and so do "y" and "Yes".
				this.billTypeEdit = json.optString("billTypeEdit").equals("Y");
				this.billTypeMsg = json.optString("billTypeMsg");
				this.emailShow = json.optString("emailShow").equals("Y");
				this.email = json.optString("email");
				this.maskEmail = json.optString("maskEmail");
				this.emailEdit = json.optString("emailEdit").equals("Y");
				this.addressShow = json.optString("addressShow").equals("Y");
				this.address = json.optString("address");
				this.addressEdit = json.optString("addressEdit").equals("Y");
				this.billingZipCode = json.optString("billingZipCode");
				this.billingState = json.optString("billingState");
				this.billingCity = json.optString("billingCity");
				this.billingAddr = json.optString("billingAddr");
				this.showMessage = json.optString("showMessage");
			} 
			catch (Exception e) {}
		}
	}
}
