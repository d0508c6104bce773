/*
 * First login step: validates the typed msisdn locally, sends it to the pid-check service as
 * request 5165, and routes on the reply. A success either fetches contract info as request 5190
 * when contract login is on and a contractId came back, opens registration when requireRegister is
 * "Y", or opens LoginActivity with the pid and flags. Three known error codes show a dialog whose
 * confirm opens a URL and ends the process. The field checkResult keeps the successful 5165 reply,
 * so openLoginPage and the 5190 branch need it to be set first.
 */
package com.oblemex.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.BaseResponse;
import api.UserStatusParser;

import com.oblemex.tstarcs.R;
import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class LoginCheckMsisdnActivity extends LoginBaseActivity {

	private EditText msisdnInput = null;
	private Button submitButton = null;
	private TextView prepaidCardText = null;
	private UserStatusParser checkResult = null;
	private String message = "";
	/**
	 * message and deletedFlag are filled by the 5190 parser and keep their previous values when
	 * the reply has no data.
	 */
	private String deletedFlag = "";

	public LoginCheckMsisdnActivity() {
		currentPageId = "AP_CHECK_PID";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onLayoutReady();
	}

	@Override
	public void onLayoutReady() {
		setContentLayoutWithOptions(R.layout.activity_login_check_msisdn, false, false);

		msisdnInput = findViewById(R.id.login_check_input_msisdn);
		submitButton = findViewById(R.id.login_check_submit);
		submitButton.setOnClickListener(this);
		prepaidCardText = findViewById(R.id.login_check_prepaid_card);
		prepaidCardText.setOnClickListener(this);
	}

	private void openLoginPage(String msisdn) {
		// Nothing opens until a successful 5165 reply has set checkResult.
		if (checkResult == null) {
			return;
		}

		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginMsisdn", msisdn);
		intent.putExtra("isTstarUser", checkResult.isTstarUser);
		intent.putExtra("page", page);
		intent.putExtra("PID", checkResult.pid);
		intent.putExtra("loginEmail", checkResult.email);
		intent.putExtra("showIdInput", checkResult.showIdInput);

		// intentAction and the scheme values come from the base class and are passed on unchanged.
		intent.putExtra("intentAction", intentAction);
		intent.putExtra("schemeAction", schemeAction);
		intent.putExtra("schemeActionParam", schemeActionParam);
		startActivity(intent);
	}

	/**
	 * The msisdn and osType are encrypted with AppHelper.aesEncrypt and wrapped with moduleName,
	 * then the reply comes back through onResult as request 5165.
	 */
	protected void checkMsisdn(String msisdn) {
		showProgressDialog("讀取資訊中...");

		JSONObject requestData = new JSONObject();
		JSONObject requestBody = new JSONObject();

		try {
			requestData.put("msisdn", msisdn);
			requestData.put("osType", "2");
			String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", requestData.toString());
			requestBody.put("moduleName", "app");
			requestBody.put("data", encrypted);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.sendRequest(5165, this, ApiUrls.getPidCheckUrl(), "POST", requestBody, null);
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		super.onResult(requestId, result);

		String msg = "";

		if (requestId == 5165) {
			dismissProgressDialog();

			UserStatusParser loginResult = new UserStatusParser();
			loginResult.parse(result.body);
			String msisdn = msisdnInput.getText().toString();

			if (loginResult.isSuccess()) {
				hideSoftKeyboard(getCurrentFocus());
				// Stored before branching, so the later 5190 reply and openLoginPage can read the
				// pid and flags from it.
				checkResult = loginResult;

				// Contract login takes priority over registration and the direct login page;
				// routing continues when the 5190 reply arrives.
				if (AppHelper.IS_CONTRACT_LOGIN && !loginResult.contractId.isEmpty()) {
					requestContractInfo(msisdn, loginResult.contractId);
					return;
				}

				// Exactly "Y" sends the user to registration with the title and user flag instead
				// of the password screen.
				if (loginResult.requireRegister.equals("Y")) {
					Intent intent = new Intent(this, LoginRegisterActivity.class);
					intent.putExtra("loginMsisdn", msisdn);
					intent.putExtra("loginTitle", loginResult.title);
					intent.putExtra("isTstarUser", loginResult.isTstarUser);
					startActivity(intent);
					return;
				}

				// With an empty msisdn or pid, a success reply opens nothing and shows no alert.
				if (!msisdn.isEmpty() && !loginResult.pid.isEmpty()) {
					openLoginPage(msisdn);
				}
				return;
			} else {
				// Each of these codes gets a confirm dialog whose button opens a different URL,
				// closes all activities and ends the process; any other code falls through to the
				// plain alert.
				if (loginResult.code.equals("11233")) {
					msg = loginResult.message;
					showConfirmAlert("", msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.openUrlInBrowser(LoginCheckMsisdnActivity.this, ApiUrls.getPortingUrl(LoginCheckMsisdnActivity.this));
							finishAllActivities();
							System.exit(0);
						}
					});
					return;
				} else if (loginResult.code.equals("11237")) {
					msg = loginResult.message;
					showConfirmAlert("", msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.openUrlInBrowser(LoginCheckMsisdnActivity.this, ApiUrls.getAccountRegisterUrl(LoginCheckMsisdnActivity.this));
							finishAllActivities();
							System.exit(0);
						}
					});
					return;
				} else if (loginResult.code.equals("USER_20102")) {
					msg = loginResult.message;
					showConfirmAlert("", msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.openUrlInBrowser(LoginCheckMsisdnActivity.this, ApiUrls.getPrepaidLoginUrl(LoginCheckMsisdnActivity.this));
							finishAllActivities();
							System.exit(0);
						}
					});
					return;
				}
			}

			// Reached only for failures with a code not handled above.
			msg = loginResult.message;
		} else if (requestId == 5190) {
			dismissProgressDialog();

			final String msisdn = msisdnInput.getText().toString();
			// This local checkResult hides the field of the same name; the field is reached below
			// as this.checkResult.
			BaseResponse checkResult = new BaseResponse(){
				@Override
				protected void parseData(Object data) {
					if (data != null) {
						JSONObject dataObj = (JSONObject)data;
						// parseData runs inside the anonymous class, so the values are written
						// into the activity fields through the outer instance.
						LoginCheckMsisdnActivity.this.message = dataObj.optString("msg");
						LoginCheckMsisdnActivity.this.deletedFlag = dataObj.optString("isDeleted");
					}
				}
			};
			checkResult.parse(result.body);
			if (checkResult.isSuccess()) {
				// A deleted account shows the server msg in the alert; otherwise the pid saved
				// from the earlier 5165 reply decides whether the login page opens, and no alert
				// is shown.
				if (deletedFlag.equals("Y")) {
					msg = message;
				} else {
					if (!msisdn.isEmpty()) {
						if (!this.checkResult.pid.isEmpty()) {
							openLoginPage(msisdn);
						}
					}
					return;
				}
			} else {
				msg = checkResult.message;
			}
		} else {
			// Replies with any other request id return without an alert.
			return;
		}

		// Shared end of the failure paths: one confirm alert with no click listener.
		showConfirmAlert("", msg, null);
	}

	@Override
	protected void requestContractInfo(String msisdn, String contract) {
		showProgressDialog("讀取資訊中...");

		JSONObject requestData = new JSONObject();
		JSONObject requestBody = new JSONObject();

		try {
			requestData.put("msisdn", msisdn);
			requestData.put("contractId", contract);
			requestData.put("languCode", 4);
			requestData.put("osType", "2");
			String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", requestData.toString());
			requestBody.put("moduleName", "app");
			requestBody.put("data", encrypted);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.sendRequest(5190, this, ApiUrls.getQueryAccountUrl(), "POST", requestBody, null);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		String msisdn = "";
		if (msisdnInput != null) {
			msisdn = msisdnInput.getText().toString().trim();
		}
		switch (view.getId()) {
		default:
			break;

		case R.id.login_check_submit:
			String errorMessage = "";
			if (msisdn.isEmpty()) {
				errorMessage = "請輸入門號";
			} else if (msisdn.matches("^09\\d{8}$")) {
				Analytics.logPageEvent(currentPageId, "AA_CHECK_PID");
				checkMsisdn(msisdn);
				return;
			} else {
				errorMessage = "門號格式錯誤，請輸入為10碼數字且第一碼數字需為0";
			}

			showAlert("提醒", errorMessage);
			break;

		case R.id.login_check_prepaid_card:
			Analytics.logPageEvent(currentPageId, "AA_PREPAID_LOGIN");
			// The prepaid link opens the store page through AppHelper.
			AppHelper.openStorePage(this);
			break;
		}
	}

}
