/*
 * Lets a customer pay the outstanding bill from a bank account. onLayoutReady settles a
 * CustomerProfile and, for a main number, requests bill info (5156). Its reply leads to
 * showPaymentInfo, which fills the form and requests the bank list (5112), and setBankList only
 * then wires the OK button. OK validates the account, shows the service terms and submits payment
 * (5111). Success refreshes the bill (5160), shows the returned message, and queryBindingStatus
 * (5180) may show an annual-pay popup before returning to main. Each request sends an
 * AES-encrypted JSON body wrapped as moduleName/data, and every reply comes back through onResult
 * keyed by the request id.
 */
package com.oblemex.activity.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.AppConfig;
import api.BankListResponse;
import api.BaseResponse;
import api.BillInfo;
import api.BillParser;
import api.CustomerProfile;
import api.PopupConfig;
import api.StatusFlag;
import api.VasAppliedResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.BankSpinnerAdapter;

import net.HttpResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWithBankActivity extends BaseActivity {
	private CustomerProfile customerProfile = null;
	private TextView bankAccountText;
	private boolean processing = false;
	private Button okButton = null;
	/**
	 * Set by showPaymentInfo; submitBankPayment reads its totDebt as the amount to pay.
	 */
	private BillInfo paymentInfo = null;
	/**
	 * Holds the message from a successful payment reply until the follow-up bill refresh (5160)
	 * arrives and shows it.
	 */
	private String refundMessage = "";

	public PayWithBankActivity() {
		super();

		// Set in the constructor, so the value is already in place when onCreate and base-class
		// code run.
		currentPageId = "APP040104";
	}

	/**
	 * Returns true only for non-empty, all-ASCII input. Empty input gets a reminder and non-ASCII
	 * input, such as full-width digits, gets an error, and either way the label turns red.
	 */
	private boolean validateBankAccount() {
		String bankAccountNumber = ((EditText) findViewById(R.id.bankaccount)).getText().toString();
		if (bankAccountNumber.equals("")) {
			showAlert("提醒", "請輸入銀行帳號");
		} else if (!AppHelper.isAscii(bankAccountNumber)) {
			showErrorAlert("銀行帳號不可輸入全形字碼!!!");
		} else {
			return true;
		}

		bankAccountText.setTextColor(Color.RED);
		return false;
	}

	private void submitBankPayment() {
		// The bank id is the spinner text up to the first "-" plus "0000", so an item "812-Bank"
		// gives "8120000".
		String bankId = ((Spinner) findViewById(R.id.bankinfo)).getSelectedItem().toString().split("-")[0] + "0000";
		String bankAccount = ((EditText) findViewById(R.id.bankaccount)).getText().toString();

		showProgressDialog("銀行帳號繳款中...");
		// The button stays unclickable until the 5111 reply re-enables it in onResult, which keeps
		// a second tap from submitting twice.
		okButton.setClickable(false);

		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			body.put("osType", "2");
			body.put("msisdn", customerProfile.msisdn);
			body.put("contractId", customerProfile.contractId);
			body.put("accountId", customerProfile.acctId);
			body.put("custId", customerProfile.custId);
			body.put("isMainMsisdn", customerProfile.isMainMsisdn);

			// The button only gets its listener after showPaymentInfo has found a positive debt,
			// so paymentInfo is set by the time this runs.
			body.put("payAmount", AppHelper.parseIntSafe(paymentInfo.totDebt));
			body.put("bankId", bankId);
			body.put("bankAccount", bankAccount);

			String encryptedBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", body.toString());
			data.put("moduleName", "app");
			data.put("data", encryptedBody);
		} catch (JSONException e) {
			// do nothing
		}

		Analytics.logEvent(Analytics.payWithBankEvent);
		ApiClient.sendRequestWithTimeout(5111, this, ApiUrls.getDoBankUrl(), "POST", data, null, 0);
	}

	private void loadBillInfo() {
		requestBillInfo(5156);
	}

	/**
	 * Taking the id lets one request serve both the first load (5156) and the refresh after
	 * payment (5160), which onResult handles differently. Without a profile it returns before
	 * showing progress.
	 */
	private void requestBillInfo(int requestId) {
		if (customerProfile == null) {
			return;
		}

		showProgressDialog("讀取資訊中...");
		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			body.put("msisdn", customerProfile.msisdn);
			body.put("contractId", customerProfile.contractId);
			body.put("acctId", customerProfile.acctId);
			body.put("custId", customerProfile.custId);
			body.put("custType", customerProfile.custType);
			body.put("isMainMsisdn", customerProfile.isMainMsisdn);
			body.put("billingCycle", customerProfile.billingCycle);
			body.put("displayNickname", AppSession.displayNickname);
			body.put("renewStatus", AppSession.renewInfo.renewStatus);
			body.put("loginMsisdn", AppSession.loginMsisdn);
			// Asks for payment info only, not the billing detail.
			body.put("showPaymentInfo", "Y");
			body.put("showBillingDetail", "N");
			body.put("channel", "APP");
			body.put("osType", "2");

			String requestBody = body.toString();
			String encryptedBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", requestBody);
			data.put("moduleName", "app");
			data.put("data", encryptedBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.sendRequest(requestId, this, ApiUrls.getBillInfoByContractUrl(), "POST", data, null);
	}

	private void queryBindingStatus() {
		// The annual-pay check only runs when the profile is the logged-in number and the config
		// does not disable annual pay; otherwise it goes straight back to main.
		if (!customerProfile.msisdn.equals(AppSession.loginMsisdn)) {
			returnToMain();
			return;
		}

		AppConfig appConfig = AppHelper.appConfig;
		if (appConfig != null && appConfig.disableAnnualPay) {
			returnToMain();
			return;
		}

		showProgressDialog("讀取資訊中...");

		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			body.put("osType", "2");
			body.put("msisdn", AppSession.loginMsisdn);
			body.put("contractId", AppSession.contractId);

			String requestBody = body.toString();
			String encryptedBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", requestBody);

			data.put("moduleName", "app");
			data.put("data", encryptedBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiClient.sendRequest(5180, this, ApiUrls.getAnnualPayCheckUrl(), "POST", data, null);
	}

	private void queryVipInfo() {
		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			body.put("osType", "2");
			// Logged-in users send their full VIP fields, guests send only msisdn, and anyone else
			// sends just osType. The 5153 reply is handed to VasAppliedResponse.parse in onResult.
			if (AppSession.isLoggedIn()) {
				body.put("msisdn", AppSession.loginMsisdn);
				body.put("contractId", AppSession.contractId);
				body.put("isU25", AppSession.isU25 ? "Y" : "N");
				body.put("vipDegree", AppSession.vipDegree);
				body.put("vipReward", AppSession.vipReward);
			} else if (AppSession.isGuestLogin()) {
				body.put("msisdn", AppSession.loginMsisdn);
			}

			String requestBody = body.toString();
			String encryptedBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", requestBody);
			data.put("moduleName", "app");
			data.put("data", encryptedBody);
		} catch (JSONException e) {
			// do nothing
		}

		ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", data, null);
	}

	private void loadBankData() {
		showProgressDialog("讀取銀行資料中...");

		JSONObject body = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			body.put("osType", "2");
			body.put("msisdn", customerProfile.msisdn);

			String requestBody = body.toString();
			String encryptedBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", requestBody);
			data.put("moduleName", "app");
			data.put("data", encryptedBody);
		} catch (JSONException ignore) {
			// do nothing
		}

		ApiClient.sendRequestWithTimeout(5112, this, ApiUrls.getBankListUrl(), "POST", data, null, 0);
	}

	private void showPaymentConfirm() {
		// The terms come from the "paywithbank" asset; OK submits the payment and No just closes
		// the dialog.
		String bankPayInfo = AppHelper.readAssetText(this, "paywithbank");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("銀行帳戶繳款服務說明");
		builder.setMessage(bankPayInfo);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitBankPayment();
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
	}

	@Override
	public void onResult(int requestId, final HttpResult result) {
		// Dismissed for every reply first, because each request except the VIP query shows a
		// progress dialog.
		dismissProgressDialog();

		if (requestId == 5156) {
			// Only the first bill load checks isStopped, so it does not touch the views of an
			// activity that is no longer visible.
			if (isStopped) {
				return;
			}

			// showPaymentInfo later reads a BillParser from AppHelper.memoryCache under this same
			// msisdn.
			BaseResponse parser = new BillParser(customerProfile.msisdn);
			parser.parse(result.body);

			if (parser.code.equals("00000")) {
				showPaymentInfo();
			} else {
				showFatalErrorDialog("提醒", "系統忙碌中，請稍候再試。");
			}
		} else if (requestId == 5160) {
			// The refreshed bill's result code is not checked here; the payment message is shown,
			// and confirming it leads to the annual-pay check.
			new BillParser(customerProfile.msisdn).parse(result.body);

			showConfirmDialog("提醒", refundMessage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					queryBindingStatus();
				}
			});
		} else if (requestId == 5111) {
			// Only the success flag and message are used, so the data section is not parsed.
			BaseResponse response = new BaseResponse() {

				@Override
				protected void parseData(Object data) {
					// do nothing
				}
			};
			response.parse(result.body);

			boolean flag = response.isSuccess();
			String message = response.message;
			if (flag) {
				refundMessage = message;
				requestBillInfo(5160);
			} else {
				showFatalErrorDialog("提醒", message);
			}
			// Re-enabled whether the payment succeeded or failed.
			okButton.setClickable(true);
		} else if (requestId == 5112) {
			BankListResponse r = new BankListResponse();
			r.parse(result.body);
			setBankList(r.bankNames);
		} else if (requestId == 5180) {
			final PopupConfig popup = new PopupConfig();
			popup.parse(result.body);

			// The popup only appears for a successful reply with allowed "Y". The right button
			// opens rightBtnUrl in a browser only when its action is "BROWSER", and the left
			// button or any other outcome returns to main.
			if (popup.isSuccess() && popup.allowed.equals("Y")) {
				showHtmlDialog("", popup.message3, popup.rightBtnText, popup.leftBtnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (popup.rightBtnAction.equals("BROWSER")) {
							AppHelper.openUrlInBrowser(PayWithBankActivity.this, popup.rightBtnUrl);
							returnToMain();
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						returnToMain();
					}
				});
			} else {
				returnToMain();
			}
		} else if (requestId == 5153) {
			new VasAppliedResponse().parse(result.body);
		}
	}

	public void showPaymentInfo() {
		// Returns silently when no parser or bill is cached. A totDebt that is null, empty or at
		// most 0 shows the no-payment panel, while "1500" fills the form with "$" plus the
		// formatted amount and then loads banks.
		BillParser parser = (BillParser) AppHelper.memoryCache.get(customerProfile.msisdn);

		if (parser == null) {
			return;
		}

		paymentInfo = parser.billInfo;
		if (paymentInfo == null) {
			return;
		}
		if (paymentInfo.totDebt == null || paymentInfo.totDebt.equals("") || AppHelper.parseIntSafe(paymentInfo.totDebt) <= 0) {
			showNoPaymentMessage("你無欠費，無需繳款！");
			return;
		}

		((TextView) findViewById(R.id.paywithbankmsisdn)).setText(AppHelper.maskDigits(customerProfile.msisdn));
		((TextView) findViewById(R.id.paywithbankpaydate)).setText(paymentInfo.dueDate);
		((TextView) findViewById(R.id.paywithbankpaynow)).setText("$" + AppHelper.formatNumberString(paymentInfo.totDebt));

		loadBankData();
	}

	/**
	 * The OK listener is attached only here, so payment cannot start before the bank list has
	 * arrived.
	 */
	public void setBankList(List list) {
		((Spinner) findViewById(R.id.bankinfo)).setAdapter(new BankSpinnerAdapter(this, list));
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.paywithbankokbtn) {
			if (validateBankAccount()) {
				hideSoftKeyboard(getCurrentFocus());
				showPaymentConfirm();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();

		// A caller may pass the profile as "custProfile"; otherwise onLayoutReady builds one from
		// the session.
		if (bundle != null) {
			customerProfile = (CustomerProfile) bundle.getSerializable("custProfile");
		}

		openLoginForCurrentPage(true);
		setContentLayout(R.layout.activity_pay_with_bank);

		resultCode = 2;

		onLayoutReady();

		AppConfig appConfig = AppHelper.appConfig;
		// Runs after onLayoutReady, so requests are already sent; a maintenance flag of "Y" shows
		// a fatal dialog with its detail and message.
		if (appConfig != null && appConfig.megaMaintain.flag.equals("Y")) {
			StatusFlag megaMaintain = AppHelper.appConfig.megaMaintain;
			showFatalErrorDialog(megaMaintain.detail, megaMaintain.message);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Leaves for the main screen whenever the activity resumes without a profile.
		if (this.customerProfile == null) {
			returnToMain();
		}
	}

	/**
	 * Hides the payment form and shows only the message panel.
	 */
	public void showNoPaymentMessage(String message) {
		processing = false;

		View mainLayout = findViewById(R.id.paywithbankmain);
		View infoLayout = findViewById(R.id.paywithbankinfo);
		((TextView) findViewById(R.id.paywithbankinfomsg)).setText(message);

		mainLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		setTitle("銀行帳戶繳款");

		bankAccountText = (TextView) findViewById(R.id.bankaccountText);
		okButton = (Button) findViewById(R.id.paywithbankokbtn);

		// Builds the profile from session values when none was passed, turning the isMainMsisdn
		// boolean into "Y" or "N".
		if (customerProfile == null) {
			customerProfile = new CustomerProfile();
			customerProfile.msisdn = AppSession.loginMsisdn;
			customerProfile.contractId = AppSession.contractId;
			customerProfile.acctId = AppSession.acctId;
			customerProfile.custId = AppSession.custId;
			customerProfile.billingCycle = AppSession.billingCycle;
			customerProfile.custType = AppSession.custType;
			customerProfile.isMainMsisdn = AppSession.isMainMsisdn ? "Y" : "N";
		}

		// Only main numbers load a bill, while others are told to log in with the main number. VIP
		// info is fetched only for the logged-in number and only when AppHelper.vasApplied is
		// still null.
		if (customerProfile.isMainMsisdn.equals("Y")) {
			loadBillInfo();

			if (customerProfile.msisdn.equals(AppSession.loginMsisdn) && AppHelper.vasApplied == null) {
				queryVipInfo();
			}
		} else {
			showNoPaymentMessage("此門號目前已申請合併帳單，請以主門號登入服務。");
		}
	}
}
