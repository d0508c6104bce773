/*
 * Shows a card payment page in a WebView, loaded once from the static pageHtml string. The page
 * reports its outcome through two custom-scheme URLs caught by shouldOverrideUrlLoading: failure
 * closes the screen, and success re-requests the bill under code 5160. When the bill reply is for
 * the signed-in number, an optional popup and a stored preference decide whether to query
 * direct-debit status under code 5035 and maybe offer sign-up. Other cases go back to main.
 * JavaScript alert and confirm calls from the page are shown as native dialogs.
 */
package com.oblemex.activity.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblemex.activity.customerservice.DirectDebitWithCreditCardActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BillParser;
import api.CardParser;
import api.CustomerProfile;
import api.PopupConfig;

import net.HttpResult;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWithCredit3DActivity extends BaseActivity {
	
	public PayWithCredit3DActivity() {
		currentPageId = "APP040103";
	}
	
	private ProgressBar progressBar;
	private WebView webView = null;
	private TextView errorText = null;
	/**
	 * Passed as the header flag to setContentLayoutWithOptions, and it stays false in this class.
	 */
	private boolean headerEnabled = false;
	private CustomerProfile custProfile = null;
	
	/**
	 * Must hold the page before onLayoutReady runs, because the HTML is loaded only there. When it
	 * is null, nothing is loaded.
	 */
	public static String pageHtml = "";
	
	@Override
	public void onResult(int requestCode, HttpResult result) {
		super.onResult(requestCode, result);
		// The progress dialog is dismissed for every request code before the branches below.
		this.dismissProgressDialog();
		
		// After the bill is re-read, only the number comparison decides the path: the signed-in
		// number goes on to the payment notice, and any other number goes back to main.
		if(requestCode == 5160) {
			BillParser pp = new BillParser(this.custProfile.msisdn);
			pp.parse(result.body);
			
			if(this.custProfile.msisdn.equals(AppSession.msisdn)) {
				showPaymentNotice();
				return;
			}
			returnToMain();
		}else if(requestCode == 5035) {
			// 自動加入直接扣款檢查
			CardParser cp = new CardParser();
			cp.parse(result.body);
			
			// The prompt is reached only when the code is "00000", the status is neither "1" nor
			// "5", and appConfig exists with a directDebit activeStatus other than "Y". Every
			// other combination returns to main.
			if(cp.code.equals("00000")) {
				String status = cp.result;
				if((!status.equals("1")) && (!status.equals("5"))) {
					
					if((AppHelper.appConfig == null) || (AppHelper.appConfig.directDebit.activeStatus.equals("Y"))) {
						returnToMain();
					}else {
						// 提示自動加入扣款
						showDirectDebitPrompt();
					}
				}else {
					returnToMain();
				}
			}else {
				returnToMain();
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so one of its two buttons must be pressed. OK opens
	 * DirectDebitWithCreditCardActivity with this screen's extras and then closes this screen.
	 * Cancel only closes it.
	 */
	public void showDirectDebitPrompt() {
		
		LinearLayout layout = new LinearLayout(this);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText("不要再提示我了");
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton button, final boolean b) {
				// Stores the inverse of the checkbox state. Ticking it saves false, which makes
				// continueFlow skip the direct-debit check next time.
				AppHelper.setShowDirectDebitDialog(PayWithCredit3DActivity.this, (b ? false : true));
			}
		});
		// Converts 10 dp to pixels so the padding looks the same at every screen density.
		int margin = AppHelper.dpToPx(this, 10f);
		layout.setPadding(margin, margin, margin, margin);
		layout.addView(checkBox);
		
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提醒").setCancelable(false)
				.setView(layout).setMessage("建議你申請信用卡轉帳代繳，每月定期自你指定信用卡扣款，按下「確認」即可線上申辦")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setClass(PayWithCredit3DActivity.this, DirectDebitWithCreditCardActivity.class);
						if(getIntent().getExtras() != null) {
							i.putExtras(getIntent().getExtras());
						}
						startActivity(i);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * The popup appears only when popupConfig exists, reports success and has allowed set to "Y".
	 * A right button whose action is "BROWSER" opens rightBtnUrl and returns to main, skipping the
	 * direct-debit check. The other buttons continue the normal flow.
	 */
	private void showPaymentNotice() {
	
		final PopupConfig pc = AppHelper.popupConfig;
		if((pc != null) && pc.isSuccess() && pc.allowed.equals("Y")) {
			showHtmlDialog("", pc.message3, pc.rightBtnText, pc.leftBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(pc.rightBtnAction.equals("BROWSER")) {
						AppHelper.openUrlInBrowser(PayWithCredit3DActivity.this, pc.rightBtnUrl);
						returnToMain();
					}else {
						continueFlow();
					}
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					continueFlow();
				}
			});
		}else {
			continueFlow();
		}
	}
	
	/**
	 * Returns to main when the user turned the prompt off or the paid number is not the signed-in
	 * one. Otherwise it queries direct-debit status.
	 */
	private void continueFlow() {
		
		// 自動加入扣款檢查
		if(!AppHelper.isShowDirectDebitDialog(this) || !this.custProfile.msisdn.equals(AppSession.msisdn)) {
			returnToMain();
		}else {
			requestDirectDebitInfo();
		}
	}
	
	/**
	 * Builds the request from AppSession fields rather than from custProfile, and sends it under
	 * code 5035 for onResult to handle.
	 */
	private void requestDirectDebitInfo() {
		if(!this.custProfile.msisdn.equals(AppSession.msisdn)) {
			returnToMain();
		}
        
        showProgressDialog("讀取資訊中...");
        
        JSONObject postData = new JSONObject();
        JSONObject input = new JSONObject();
        try {
        	postData.put("osType", "2");
            postData.put("msisdn", AppSession.msisdn);
            postData.put("contractId", AppSession.contractId);
            postData.put("custId", AppSession.custId);
            postData.put("accountId", AppSession.acctId);
            postData.put("companyId", AppSession.companyId);
            postData.put("isMainMsisdn", AppSession.isMainMsisdn ? "Y" : "N");
            postData.put("channel", "APP");
            
            String encryptedData;
            encryptedData = AppHelper.aesEncrypt("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_KEY", postData.toString());
            input.put("moduleName", "app");
            input.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5035, this, ApiUrls.getDirectDebitQueryUrl(), "POST", input, null);
	}
	
	/**
	 * Sends the same bill-info request as the barcode screen, plus renewStatus, under code 5160.
	 */
	private void confirmPaymentResult() {
		
		if(this.custProfile == null) {
			return;
		}
		
		showProgressDialog("讀取資訊中...");
		
		JSONObject postData = new JSONObject();
		JSONObject input = new JSONObject();
		try {
			postData.put("msisdn", this.custProfile.msisdn);
			postData.put("contractId", this.custProfile.contractId);
			postData.put("acctId", this.custProfile.acctId);
			postData.put("custId", this.custProfile.custId);
			postData.put("custType", this.custProfile.custType);
			postData.put("isMainMsisdn", this.custProfile.isMainMsisdn);
			postData.put("billingCycle", this.custProfile.billingCycle);
			postData.put("loginMsisdn", AppSession.msisdn);
			postData.put("displayNickname", AppSession.displayNickname);
			postData.put("renewStatus", AppSession.renewInfo.renewStatus);
			postData.put("showPaymentInfo", "Y");
			postData.put("showBillingDetail", "N");
			postData.put("channel", "APP");
			postData.put("osType", "2");
			
			String encryptedData;
			encryptedData = AppHelper.aesEncrypt("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_KEY", postData.toString());
			input.put("moduleName", "app");
			input.put("data", encryptedData);
			
			// Set only when every put and the encryption finish without an exception, because it
			// sits inside the try.
			AppHelper.needRefreshBill = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ApiClient.sendRequest(5160, this, ApiUrls.getBillInfoByContractUrl(), "POST", input, null);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			this.custProfile = (CustomerProfile) extras.getSerializable("custProfile");
		}
		
		this.resultCode = 1;
		// Called directly so that the WebView exists and the page starts loading during onCreate.
		this.onLayoutReady();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed unless the page failed to load, so otherwise this screen closes only
		// through the page's result URLs, the dialogs or the missing-profile check in onResume.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (this.errorText.getVisibility() != View.VISIBLE)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When no profile came through the extras, the screen closes here rather than in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(this.custProfile == null)
			this.finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onLayoutReady() {
        
		this.setContentLayoutWithOptions(R.layout.activity_web, true, this.headerEnabled);
		this.progressBar = (ProgressBar)this.findViewById(R.id.web_progress);
        this.webView = (WebView)this.findViewById(R.id.web_webview);
        this.errorText = (TextView)this.findViewById(R.id.web_errorText);
        this.errorText.setVisibility(View.GONE);
        // With the cache disabled, each resource the page loads is fetched again rather than read
        // from the WebView cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        
        // Enable Javascript
        this.webView.getSettings().setJavaScriptEnabled(true);
        
        // Enable pinch to zoom without the zoom buttons
        this.webView.getSettings().setBuiltInZoomControls(true);
        
        // Append userAgent info
		StringBuilder userAgent = new StringBuilder(this.webView.getSettings().getUserAgentString());
		// The suffix is added to the WebView's default user agent rather than replacing it.
		userAgent.append("_exampleapp");
		
		this.webView.getSettings().setUserAgentString(userAgent.toString());
		
        // Hide zoom-in, zoom-out buttons
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                try {
                    // The dialog cannot be cancelled, so the page's script waits until OK calls
                    // confirm. Returning true tells the WebView that the app handled the alert.
                    new AlertDialog.Builder(PayWithCredit3DActivity.this).setTitle("提示").setMessage(message)
                            .setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(DialogInterface dialog, int which) {
                                    jsResult.confirm();
                                }
                            }).create().show();
                }
                catch (Exception e) {
                	
                }
                return true;
            }

            @Override
			public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult jsResult) {
                // OK maps to jsResult.confirm and Cancel to jsResult.cancel, so the page's
                // confirm() call gets true or false.
                new AlertDialog.Builder(PayWithCredit3DActivity.this).setTitle("提示").setMessage(message).setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                jsResult.confirm();
                            }
                        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                jsResult.cancel();
                            }
                        }).create().show();
                return true;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageFinished(final WebView view, final String url) {
                PayWithCredit3DActivity.this.progressBar.setVisibility(View.GONE);
            }
			
			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
				PayWithCredit3DActivity.this.progressBar.setVisibility(View.VISIBLE);
				PayWithCredit3DActivity.this.errorText.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// Once the error text is visible, onKeyDown stops consuming Back, so the user can
				// leave this screen.
				PayWithCredit3DActivity.this.errorText.setVisibility(View.VISIBLE);
				view.setVisibility(View.INVISIBLE);
				PayWithCredit3DActivity.this.progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only exact matches are caught here. Any other URL, including ones with extra
				// parameters, returns false and loads normally in the WebView.
				if(url.equals("exampleapp://?action=paymentOK")) {
					confirmPaymentResult();
					return true;
				}else if(url.equals("exampleapp://?action=paymentFail")) {
					finish();
					return true;
				}
				return false;
			}
        });
        
        // With a null base URL, the WebView uses about:blank as the base for the HTML.
        if(PayWithCredit3DActivity.pageHtml != null)
        	this.webView.loadDataWithBaseURL(null, PayWithCredit3DActivity.pageHtml, "text/html", "utf-8", null);
	}
}
