/*
 * Password login screen reached with a msisdn from the previous step; the msisdn field is
 * disabled, so only the password and captcha are typed. onLayoutReady binds views, draws a first
 * captcha through the shared click handler and calls autoLoginIfSaved, which logs in straight away
 * from saved credentials unless the user logged out, or otherwise fills the form from intent
 * extras. The forgot-password link sends request 5165 and, on success, opens
 * OtpSendPasswordActivity with the flags that reply returned. The login request itself goes
 * through loginWithCredentials from the base class.
 */
package com.oblemex.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiClient;
import api.BitmapHolder;
import api.UserStatusParser;

import com.oblemex.tstarcs.R;
import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class LoginActivity extends LoginBaseActivity {

	private EditText msisdnInput = null;
	private EditText passwordInput = null;
	private Button submitButton = null;
	private TextView otpSendText = null;
	private ImageView showPasswordButton = null;
	private ImageView togglePasswordIcon = null;

	private RelativeLayout captchaLayout = null;
	private View captchaImageView = null;
	private ImageView captchaChangeButton = null;
	private EditText captchaInput = null;
	private BitmapHolder captcha = null;
	private String pid = "";
	private String carrierUserFlag = "";
	private String showIdInputFlag = "";
	
	public LoginActivity() {
		currentPageId = "AP_LOGIN";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onLayoutReady();
	}

	@Override
	public void onLayoutReady() {
		setContentLayoutWithOptions(R.layout.activity_login, false, false);

		msisdnInput = findViewById(R.id.login_input_msisdn);
		msisdnInput.setEnabled(false);
		// The base-class inputField and passwordInput refer to the same EditText.
		inputField = passwordInput = findViewById(R.id.login_input_pw);
		showPasswordButton = findViewById(R.id.login_input_pw_show);
		submitButton = findViewById(R.id.login_submit);
		otpSendText = findViewById(R.id.login_otp_send);
		// This is the same view id as showPasswordButton, so both fields hold one view and a tap
		// reaches onClick once.
		togglePasswordIcon = findViewById(R.id.login_input_pw_show);
		captchaLayout = findViewById(R.id.login_captcha_layout);
		captchaImageView = findViewById(R.id.login_captcha);
		captchaChangeButton = findViewById(R.id.login_captcha_change);
		captchaInput = findViewById(R.id.login_captcha_check);

		otpSendText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		showPasswordButton.setOnClickListener(this);
		togglePasswordIcon.setOnClickListener(this);
		captchaChangeButton.setOnClickListener(this);

		// The simulated tap runs the login_captcha_change case in onClick, so captcha is set
		// before any submit.
		captchaChangeButton.performClick();
		autoLoginIfSaved();
	}

	private void autoLoginIfSaved() {
		// Auto-login needs the auto-login setting plus a non-empty saved msisdn, pid and password;
		// if any one is empty, control goes to the intent-extras branch.
		if (AppHelper.isAutoLogin(this) && !AppHelper.getMsisdn(this).isEmpty() && !AppHelper.getPid(this).isEmpty() && !AppHelper.getPassword(this).isEmpty()) {
			String msisdn = AppHelper.getMsisdn(this);
			String pid = AppHelper.getPid(this);
			String password = AppHelper.getPassword(this);

			msisdnInput.setText(msisdn);
			Analytics.logEvent(currentPageId, "AA_AUTO_LOGIN", pid);

			msisdnInput.setText(msisdn);
			passwordInput.setText(password);

			// After an explicit logout the saved values only prefill the form and no request is
			// sent.
			if (!AppHelper.isLoggedOut(this)) {
				this.pid = pid;
				loginWithCredentials(msisdn, pid, password);
			}
		} else {
			String loginMsisdn = "";
			// Without extras, getExtras returns null and the first getString throws; the catch
			// resets the fields so the msisdn field gets an empty string.
			try {
				Intent intent = getIntent();
				Bundle extras = intent.getExtras();
				loginMsisdn = extras.getString("loginMsisdn");
				pid = extras.getString("PID");
				carrierUserFlag = extras.getString("isTstarUser");
				showIdInputFlag = extras.getString("showIdInput");
			} catch (Exception e) {
				e.printStackTrace();
				loginMsisdn = "";
				pid = "";
				carrierUserFlag = "";
			}
			msisdnInput.setText(loginMsisdn);
		}
	}

	/**
	 * Forwards the msisdn, pid, user flag, page and intentAction to the OTP screen; showIdInput
	 * goes on the intent directly and putExtras merges the bundle in, so all of them arrive as
	 * extras.
	 */
	private void openOtpPage(String msisdn) {
		Intent intent = new Intent(this, OtpSendPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("otpMsisdn", msisdn);
		bundle.putString("PID", pid);
		bundle.putString("isTstarUser", carrierUserFlag);
		bundle.putInt("page", page);
		intent.putExtra("showIdInput", showIdInputFlag);
		bundle.putString("intentAction", intentAction);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows the captcha row, draws a new image and clears the old answer; while the row is shown,
	 * login_submit includes the captcha in validation.
	 */
	public void resetCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaChangeButton.performClick();
		captchaInput.setText("");
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		// The base handler runs first for every id; only request 5165 is handled here.
		super.onResult(requestId, result);

		if (requestId == 5165) {
			dismissProgressDialog();

			UserStatusParser checkResult = new UserStatusParser();
			checkResult.parse(result.body);
			if (checkResult.isSuccess()) {
				// The flags from the check reply replace the ones taken from the intent before the
				// OTP screen opens.
				carrierUserFlag = checkResult.isTstarUser;
				showIdInputFlag = checkResult.showIdInput;
				openOtpPage(msisdnInput.getText().toString().trim());
			} else {
				showAlert("", checkResult.message);
			}
		}
	}

	@Override
	public void onClick(View view) {
		String msisdn = "";
		if (msisdnInput != null) {
			msisdn = msisdnInput.getText().toString().trim();
		}
		switch (view.getId()) {
		default:
			break;

		case R.id.login_captcha_change:
			captcha = AppHelper.createCaptcha();
			BitmapDrawable image = new BitmapDrawable(captcha.image);
			captchaImageView.setBackgroundDrawable(image);
			break;

		case R.id.login_input_pw_show:
			Analytics.logClick(Analytics.CLICK_SHOW_PASSWORD);
			togglePasswordVisibility(passwordInput, togglePasswordIcon);
			break;

		case R.id.login_otp_send:
			Analytics.logPageEvent(currentPageId, "AA_FORGET_PW");
			showProgressDialog("讀取資訊中...");
			JSONObject checkData = new JSONObject();
			JSONObject checkBody = new JSONObject();
			try {
				checkData.put("msisdn", msisdn);
				checkData.put("osType", "2");
				checkBody.put("moduleName", "app");
				// Same encrypted envelope as the other login requests; the send below sits outside
				// the try, so it runs whether or not building the body succeeded.
				checkBody.put("data", AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", checkData.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiClient.sendRequest(5165, this, ApiUrls.getPidCheckUrl(), "POST", checkBody, null);
			break;

		case R.id.login_submit:
			String password = passwordInput.getText().toString();
			String captchaText = "";
			String refCaptchaText = "";
			
			// The captcha is checked only while its row is on screen and a captcha exists;
			// otherwise both strings stay empty and validateLoginForm receives two equal empty
			// values.
			if (captchaLayout.isShown() && captcha != null) {
				captchaText = captchaInput.getText().toString().trim();
				refCaptchaText = captcha.text.trim();
			}

			if (validateLoginForm(msisdn, password, captchaText, refCaptchaText, passwordInput)) {
				Analytics.logEvent(currentPageId, "AA_USER_LOGIN", pid);
				loginWithCredentials(msisdn, pid, password);
			}

			// The keyboard is hidden whether or not validation passed.
			AppHelper.hideKeyboard(LoginActivity.this, getCurrentFocus());
			break;
		}

	}

}
