/*
 * Shows barcodes for paying the current bill. onCreate takes a customer profile from the intent
 * extras or builds one from AppSession, and requests the bill only for a main number. In onResult,
 * a successful bill reply with positive debt stores billingDate and billInfo and sends a second
 * request for barcode data, which fills three barcode images and texts. The bill reply must
 * therefore arrive before the barcode request. The screenshot button writes the scroll view to a
 * file on a worker thread, and messageHandler reports the outcome back on the main thread.
 */
package com.oblemex.activity.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BarcodeResponse;
import api.BillInfo;
import api.BillParser;
import api.CustomerProfile;

import net.HttpResult;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;
import app.util.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWithBarCodeActivity extends BaseActivity {
	
	public PayWithBarCodeActivity() {
		this.currentPageId = "APP040102";
	}
	
	private CustomerProfile custProfile = null;
	/**
	 * Set only when the bill reply succeeds with positive debt for a main number.
	 * requestBarCodeInfo reads totDebt from it, so that request may only be sent after this is
	 * assigned.
	 */
	private BillInfo billInfo = null;
	/**
	 * Starts empty and is filled from the bill reply just before the barcode request is sent, so
	 * the barcode request carries this bill's date.
	 */
	private String billingDate = "";
	/**
	 * Stays empty until a barcode reply succeeds, and showWarning does nothing while it is empty.
	 */
	private String warningText = "";
	
	private TextView msisdnText;
	private TextView memo1Text;
	private TextView memo2Text;
	private TextView memo3Text;
	private Button screenshotButton;
	private ScrollView barcodeScrollView;
	private ImageView barcodeImage1;
	private ImageView barcodeImage2;
	private ImageView barcodeImage3;
	private TextView barcodeText1;
	private TextView barcodeText2;
	private TextView barcodeText3;
	private TextView noticeText;
	
	/**
	 * Needs both custProfile and billInfo to be non-null. It puts the account, bill date and
	 * amount due into JSON, encrypts that JSON's string form, wraps it with moduleName "app", and
	 * posts it under request code 5087, which onResult matches to fill the barcode views.
	 */
	private void requestBarCodeInfo() {
		
		showProgressDialog("讀取資訊中...");
		
		JSONObject postData = new JSONObject();
		JSONObject input = new JSONObject();
		try {
			postData.put("osType", "2");
			postData.put("msisdn", this.custProfile.msisdn);
			postData.put("acctId", this.custProfile.acctId);
			postData.put("billDate", this.billingDate);
			postData.put("amount", this.billInfo.totDebt);
			
			String encryptedData;
			encryptedData = AppHelper.aesEncrypt("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_KEY", postData.toString());
			input.put("moduleName", "app");
			input.put("data", encryptedData);
		} catch (JSONException e) {
			
		}
		
		ApiClient.sendRequest(5087, this, ApiUrls.getBarcodeUrl(), "POST", input, null);
	}
	
	/**
	 * Returns without showing the progress dialog when there is no profile. Otherwise it asks for
	 * payment info without billing detail, under request code 5156, which onResult matches.
	 */
	private void requestPaymentInfo() {
		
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
			// The profile number can come from intent extras and differ from the signed-in number,
			// so both are sent.
			postData.put("loginMsisdn", AppSession.msisdn);
			postData.put("displayNickname", AppSession.displayNickname);
			postData.put("showPaymentInfo", "Y");
			postData.put("showBillingDetail", "N");
			postData.put("channel", "APP");
			postData.put("osType", "2");
			
			String encryptedData;
			encryptedData = AppHelper.aesEncrypt("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_KEY", postData.toString());
			input.put("moduleName", "app");
			input.put("data", encryptedData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ApiClient.sendRequest(5156, this, ApiUrls.getBillInfoByContractUrl(), "POST", input, null);
	}
	
	/**
	 * This Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there even when saveBarCodeImage's worker thread posts to it. Code 100
	 * carries the saved file path in obj, and code 101 marks failure.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100) {
				dismissProgressDialog();
				
				String filePath = DeviceInfo.getStoragePath();
				
				try {
					// The storage-path default is kept only if msg.obj cannot be cast to String.
					filePath = (String)msg.obj;
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				// Save to photo gallery
				MediaScannerConnection.scanFile(PayWithBarCodeActivity.this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri){
					}
				});
				
				Toast.makeText(PayWithBarCodeActivity.this, "已儲存至相簿", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 101) {
				dismissProgressDialog();
				Toast.makeText(PayWithBarCodeActivity.this, "存檔失敗", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * The progress dialog shown here is dismissed by messageHandler on both the success path and
	 * the failure path.
	 */
	private void saveBarCodeImage() {
		showProgressDialog("請稍候...");
		Analytics.logEvent(Analytics.EVENT_SAVE_BARCODE);
		
		new Thread() {
			public void run() {
				Bitmap image = null;
				try {
					// Draws the scroll view's whole content, not just its visible part, into one
					// bitmap.
					image = AppHelper.captureScrollView(PayWithBarCodeActivity.this.barcodeScrollView);
					
					// A fixed file name means each save replaces the previous image.
					File imageFile = new File(DeviceInfo.getStoragePath(), "barcode.jpg");
					if(imageFile.exists()) {
						imageFile.delete();
					}
					imageFile.createNewFile();
					
					// Create image data
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					// PNG is lossless, so Android ignores the quality argument 0.
					image.compress(Bitmap.CompressFormat.PNG, 0, baos);
					byte[] imgByteArray = baos.toByteArray();

					// Write image data to file
					FileOutputStream fos = new FileOutputStream(imageFile);
					fos.write(imgByteArray);
					fos.flush();
					fos.close();
					
					Message msg = new Message();
					msg.what = 100;
					msg.obj = imageFile.getAbsolutePath();
					PayWithBarCodeActivity.this.messageHandler.sendMessage(msg);
					
				}catch(Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 101;
					PayWithBarCodeActivity.this.messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void showWarning() {
		if(this.warningText.isEmpty())
			return;
		AppHelper.showAlert(this, "貼心提醒", this.warningText);
	}
	
	@Override
	public void onResult(int requestCode, HttpResult result) {
		super.onResult(requestCode, result);
		
		// Bill reply. After checking isStopped, a "00000" code with debt above zero for a main
		// number stores the bill and starts the barcode request, then returns before the dialog.
		// For example, a totDebt of "1200" parses to 1200, which is above 0, so the barcode
		// request is sent. Zero debt, a non-main number or any other code falls through to the
		// fatal dialog, each with its own message.
		if(requestCode == 5156) {
			dismissProgressDialog();
			
			if(this.isStopped) {
				return;
			}
			
			BillParser pp = new BillParser(this.custProfile.msisdn);
			pp.parse(result.body);
			
			String errorMsg = "";
			if(pp.code.equals("00000")) {
				// Stored before the debt check so that requestBarCodeInfo sends the date of the
				// bill just read.
				this.billingDate = pp.billInfo.billDate;
				if(AppHelper.parseIntSafe(pp.billInfo.totDebt) <= 0) {
					errorMsg = " 你無欠費，無需繳款";
				}else {
					if(this.custProfile.isMainMsisdn.equals("Y")) {
						this.billInfo = pp.billInfo;
						requestBarCodeInfo();
						return;
					}else {
						errorMsg = "此門號目前已申請合併帳單，請以主門號登入服務。";
					}
				}
			}else {
				errorMsg = "系統忙碌中，請稍候再試。";
			}
			showFatalErrorDialog("提醒", errorMsg);
			
		}else if(requestCode == 5087) {
			dismissProgressDialog();
			
			BarcodeResponse bcr = new BarcodeResponse();
			bcr.parse(result.body);
			
			if(bcr.isSuccess()) {
				
				// The number is masked with AppHelper.maskDigits before it is shown.
				this.msisdnText.setText("門號 ： " + AppHelper.maskDigits(this.custProfile.msisdn));
				this.memo1Text.setText(bcr.memo1);
				this.memo2Text.setText(bcr.memo2);
				this.memo3Text.setText(bcr.memo3);
				
				// Each barcode is as wide as the screen and one fifth as tall. For example, a
				// width of 1080 px gives (int)(1080 * 0.2) = 216 px.
				this.barcodeImage1.setImageBitmap(AppHelper.createBarcode(bcr.barcode1, DeviceInfo.getScreenWidth(), (int)(DeviceInfo.getScreenWidth() * 0.2)));
				this.barcodeImage2.setImageBitmap(AppHelper.createBarcode(bcr.barcode2, DeviceInfo.getScreenWidth(), (int)(DeviceInfo.getScreenWidth() * 0.2)));
				this.barcodeImage3.setImageBitmap(AppHelper.createBarcode(bcr.barcode3, DeviceInfo.getScreenWidth(), (int)(DeviceInfo.getScreenWidth() * 0.2)));
				
				this.barcodeText1.setText(bcr.barcode1);
				this.barcodeText2.setText(bcr.barcode2);
				this.barcodeText3.setText(bcr.barcode3);
				// The notice text is rendered as HTML markup.
				this.noticeText.setText(Html.fromHtml(bcr.notice));
				
				// Kept so the warning menu item can show it later.
				this.warningText = bcr.remind;
				
			}else {
				showFatalErrorDialog("錯誤", bcr.message);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Without storage permission, the request is made instead. onRequestPermissionsResult then
		// retries the save once permission is granted.
		if(v.getId() == this.screenshotButton.getId()) {
        	if(PermissionHelper.hasStoragePermission(this)) {
            	// Save screenshot and add to photo gallery
        		saveBarCodeImage();
            }else {
            	PermissionHelper.requestStoragePermission(this);
            }
        	return;
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Float.valueOf(255) * (1/255) evaluates to 1.0, which is full brightness for this window
		// only.
		lp.screenBrightness = Float.valueOf(255) * (1f / 255f);
		getWindow().setAttributes(lp);
		
		this.openLoginForCurrentPage(true);
		// Called directly so that the views exist before any request reply reaches onResult.
		this.onLayoutReady();
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null) {
			this.custProfile = (CustomerProfile)extras.getSerializable("custProfile");
		}
		
		// When no profile arrives in the extras, one is built from the session. The boolean
		// isMainMsisdn is turned into "Y" or "N" to match the string comparisons used later.
		if(this.custProfile == null) {
			this.custProfile = new CustomerProfile();
			this.custProfile.msisdn = AppSession.msisdn;
			this.custProfile.contractId = AppSession.contractId;
			this.custProfile.acctId = AppSession.acctId;
			this.custProfile.custId = AppSession.custId;
			this.custProfile.billingCycle = AppSession.billingCycle;
			this.custProfile.custType = AppSession.custType;
			this.custProfile.isMainMsisdn = AppSession.isMainMsisdn ? "Y" : "N";
		}
		
		// Non-main numbers get the merged-bill message without any network call. This is the same
		// message onResult shows for them.
		if(this.custProfile.isMainMsisdn.equals("Y"))
			requestPaymentInfo();
		else
			showFatalErrorDialog("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_warning, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.warning) {
			showWarning();
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only request code 1231 with permission now granted retries the save. A denial does
		// nothing further.
		if(requestCode == 1231) {
			if(PermissionHelper.hasStoragePermission(this)) {
				saveBarCodeImage();
			}
		}
	}

	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		
		ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The density is truncated before it is multiplied. For example, a density of 2.75 becomes
		// 2, giving a margin of 10.
		int margin = (int) DeviceInfo.getDensity() * 5;
		lp.setMargins(margin, margin, margin, margin);
		
		// The layout must be set before findViewById, or every lookup below returns null.
		this.setContentLayout(R.layout.activity_pay_with_barcode);
		
		this.msisdnText = (TextView)this.findViewById(R.id.barCodeMsisdn);
		this.memo1Text = (TextView)this.findViewById(R.id.barCodeMemo1);
		this.memo2Text = (TextView)this.findViewById(R.id.barCodeMemo2);
		this.memo3Text = (TextView)this.findViewById(R.id.barCodeMemo3);
		this.screenshotButton = (Button)this.findViewById(R.id.barcodeScreenshot);
		this.screenshotButton.setOnClickListener(this);
		this.barcodeScrollView = (ScrollView)this.findViewById(R.id.barcodeScrollView);
		this.barcodeImage1 = (ImageView)this.findViewById(R.id.imageView1);
		this.barcodeImage2 = (ImageView)this.findViewById(R.id.imageView2);
		this.barcodeImage3 = (ImageView)this.findViewById(R.id.imageView3);
		this.barcodeText1 = (TextView)this.findViewById(R.id.textView2);
		this.barcodeText2 = (TextView)this.findViewById(R.id.textView3);
		this.barcodeText3 = (TextView)this.findViewById(R.id.textView4);
		this.noticeText = (TextView)this.findViewById(R.id.barcodeNotice);
	}
	
}
