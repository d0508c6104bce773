/*
 * Header texts, applied services and service groups with their banners and offered items are all
 * read from one object. parseData resets every field and empties both lists before the type check,
 * so each parse replaces earlier contents. Flags are true only for the string "Y". The
 * service-item button flags pass through AppHelper.normalizeText first; every other flag compares
 * the raw string.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Parses the applied value-added services and the service groups from the response's "data"
 * object, then publishes itself through AppHelper.vasApplied.
 */
public class VasAppliedResponse extends BaseResponse {
	public String subtitle;
	public String description;
	public String ottSubtitle;
	public String shareText;
	public boolean showShareButton;
	public String nonTsNotice;
	public String nonTsButton;
	public String svcPromoTitle;
	public List appliedList;
	public List svcGroupList;

	public VasAppliedResponse() {
		super();
		subtitle = "";
		description = "";
		ottSubtitle = "";
		shareText = "";
		showShareButton = false;
		nonTsNotice = "";
		nonTsButton = "";
		svcPromoTitle = "";
		appliedList = new ArrayList();
		svcGroupList = new ArrayList();
	}
	
	/**
	 * Clears only this class's fields; code, message and errorMessage are reset by
	 * BaseResponse.parseForced.
	 */
	private void resetFields() {
		subtitle = "";
		description = "";
		ottSubtitle = "";
		shareText = "";
		showShareButton = false;
		nonTsNotice = "";
		nonTsButton = "";
		svcPromoTitle = "";
		appliedList.clear();
		svcGroupList.clear();
	}	
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.vasApplied = this;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1, j2;
		JSONArray groupList, contentList, svcList;
		
		resetFields();
		
		if(obj == null || !(obj instanceof JSONObject))
			return;
		
		j1 = (JSONObject)obj;
		subtitle = j1.optString("subtitle");
		description = j1.optString("description");
		ottSubtitle = j1.optString("ottSubtitle");
		shareText = j1.optString("shareText");
		showShareButton = j1.optString("showShareButton").equals("Y");
		nonTsNotice = j1.optString("nonTsNotice");
		nonTsButton = j1.optString("nonTsButton");
		svcPromoTitle = j1.optString("svcPromoTitle");
		
		// groupList is reused for both top-level arrays; here it holds the applied services.
		groupList = j1.optJSONArray("appliedList");
		if(groupList != null) {
			for(int i = 0; i < groupList.length(); i++) {
				j2 = groupList.optJSONObject(i);
				ValueAddedService service = new ValueAddedService();
				service.systemType = j2.optString("systemType");
				service.svcId = j2.optString("svcId");
				service.svcName = j2.optString("svcName");
				service.svcGroup = j2.optString("svcGroup");
				service.remindMessage = j2.optString("remindMessage");				
				service.status = j2.optString("status");
				service.tariffType = j2.optString("tariffType");
				// Keys mix upper-case URL and SSO (iconURL, landingPageURL, cancelURL, buttonSSO,
				// infoButtonSSO) with lower-case buttonUrl and infoButtonUrl. They must match the
				// server exactly, because optString returns an empty string when a key is missing.
				service.iconUrl = j2.optString("iconURL");
				service.landingPageUrl = j2.optString("landingPageURL");
				service.showCancelButton = j2.optString("showCancelButton").equals("Y");
				service.cancelMessage = j2.optString("cancelMessage");
				service.cancelUrl = j2.optString("cancelURL");
				service.buttonText = j2.optString("buttonText");
				service.buttonUrl = j2.optString("buttonUrl");				
				service.buttonSso = j2.optString("buttonSSO").equals("Y");
				service.showInfoButton = j2.optString("showInfoButton").equals("Y");
				service.infoButtonMessage = j2.optString("infoButtonMessage");				
				service.infoButtonText = j2.optString("infoButtonText");
				service.infoButtonUrl = j2.optString("infoButtonUrl");
				service.infoButtonSso = j2.optString("infoButtonSSO").equals("Y");
				service.ubaText = j2.optString("ubaText");
				
				// Each contentList element becomes a LabelValue, with label taken from "text" and
				// value from "desc".
				contentList = j2.optJSONArray("contentList");
				
				if(contentList != null) {
					for(int k = 0; k < contentList.length(); k++) {
						JSONObject j4 = contentList.optJSONObject(k);
						LabelValue d = new LabelValue();
						d.label = j4.optString("text");
						d.value = j4.optString("desc");
						service.contentList.add(d);
					}
					// A service is added only when it has a contentList array, so an applied entry
					// without one is not listed even though its fields were read.
					appliedList.add(service);
				}
			}
		}

		// Second use of groupList, now holding the service groups.
		groupList = j1.optJSONArray("svcGroupList");
		if(groupList != null) {
			for(int i = 0; i < groupList.length(); i++) {
				j2 = groupList.optJSONObject(i);
				ServiceGroup serviceGroup = new ServiceGroup();
				serviceGroup.group = j2.optString("group");
				serviceGroup.groupName = j2.optString("groupName");				
				serviceGroup.intro = j2.optString("intro");
				serviceGroup.iconUrl = j2.optString("iconUrl");
				serviceGroup.landingPage = j2.optString("landingPage");				
				serviceGroup.notice = j2.optString("notice");
				serviceGroup.noticeUrl = j2.optString("noticeUrl");
				serviceGroup.sort = j2.optString("sort");				
				serviceGroup.priceDesc = j2.optString("priceDesc");
				serviceGroup.priceDescUba = j2.optString("priceDescUba");
				serviceGroup.hasSvcApplied = j2.optString("hasSvcApplied").equals("Y");				
				serviceGroup.picUrl = j2.optString("picUrl");
				serviceGroup.svcAppliedNotice = j2.optString("svcAppliedNotice");
				
				// contentList is reused for the banner strings. optString yields the text form of
				// a non-string element and an empty string for a missing one.
				contentList = j2.optJSONArray("bannerList");
				
				if(contentList != null) {
					for(int k = 0; k < contentList.length(); k++) {
						String j4 = contentList.optString(k);
						serviceGroup.bannerList.add(j4);
					}
				}

				// Each svcList object becomes a ServiceItem appended to its group in the server's
				// order. sort and price stay strings, and nothing here sorts by them.
				svcList = j2.optJSONArray("svcList");
				
				if(svcList != null) {
					for(int k = 0; k < svcList.length(); k++) {
						JSONObject j5 = svcList.optJSONObject(k);
						ServiceItem serviceItem = new ServiceItem();
						serviceItem.svcId = j5.optString("svcId");
						serviceItem.svcName = j5.optString("svcName");				
						serviceItem.applyDesc = j5.optString("applyDesc");
						serviceItem.sort = j5.optString("sort");
						serviceItem.price = j5.optString("price");				
						serviceItem.promotePrice = j5.optString("promotePrice");
						serviceItem.priceText = j5.optString("priceText");
						serviceItem.oriPriceText = j5.optString("oriPriceText");				
						serviceItem.iconUrl = j5.optString("iconUrl");
						serviceItem.buttonText = j5.optString("buttonText");
						// These button flags go through normalizeText before the "Y" check, unlike
						// the raw comparisons used elsewhere in this method.
						serviceItem.buttonDisable = AppHelper.normalizeText(j5.optString("buttonDisable")).equals("Y");				
						serviceItem.buttonChecked = AppHelper.normalizeText(j5.optString("buttonChecked")).equals("Y");
						serviceItem.buttonVisible = AppHelper.normalizeText(j5.optString("buttonVisible")).equals("Y");
						serviceItem.statusDesc = j5.optString("statusDesc");				
						serviceItem.disableReason = j5.optString("disableReason");
						serviceItem.feature = j5.optString("feature");
						serviceItem.contract = j5.optString("contract");				
						serviceItem.contractUrl = j5.optString("contractUrl");
						serviceItem.promoId = j5.optString("promoId");
						serviceItem.openUrl = j5.optString("openUrl");				
						// is24mLimit is kept as the raw string, not turned into a boolean.
						serviceItem.is24mLimit = j5.optString("is24mLimit");
						serviceItem.ubaText = j5.optString("ubaText");
						
						serviceGroup.svcList.add(serviceItem);
					}
				}
				// A group is added whether or not it had banners or services.
				svcGroupList.add(serviceGroup);
			}
		}		
	}
}
