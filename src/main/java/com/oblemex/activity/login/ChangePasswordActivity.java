/*
 * Lets a logged-in user change the password. onLayoutReady binds the form and draws a first
 * locally generated captcha, a submit tap runs submitPasswordChange, and the server reply arrives
 * in onResult under request id 5025. Validation stops at the first failed check and shows one
 * alert, and only a fully valid form with a matching captcha sends the request. On success a
 * non-cancelable dialog leaves only the logout-to-login path; on failure the server message is
 * shown.
 */
package com.oblemex.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import api.ApiClient;
import api.BaseResponse;
import api.BitmapHolder;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import net.HttpResult;

import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

public class ChangePasswordActivity extends BaseActivity {

	private Button loginButton = null;
	private EditText checkInput = null;
	private BitmapHolder captcha = null;
	private EditText oldPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private View captchaView;
	private TextView randomCaptchaView;
	private String schemeAction = "";
	private String schemeActionParam = "";
	private TableRow oldPasswordRow = null;

	public ChangePasswordActivity() {
		currentPageId = "APP020102";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resultCode = 1;

		onLayoutReady();
	}

	@Override
	public void onLayoutReady() {
		setContentLayout(R.layout.activity_change_password);

		Button submitButton = findViewById(R.id.change_password_submit);
		submitButton.setOnClickListener(this);

		loginButton = findViewById(R.id.change_password_login);
		loginButton.setOnClickListener(this);

		checkInput = findViewById(R.id.change_password_check);
		oldPasswordInput = findViewById(R.id.change_pw_old);
		newPasswordInput = findViewById(R.id.change_password_new);
		confirmPasswordInput = findViewById(R.id.change_password_confirm);
		captchaView = findViewById(R.id.change_password_captcha);
		randomCaptchaView = findViewById(R.id.change_password_random);

		// performClick runs the refresh listener once, so captcha is non-null before
		// submitPasswordChange reads captcha.text.
		randomCaptchaView.setOnClickListener(captchaRefreshListener);
		randomCaptchaView.performClick();
		
		oldPasswordRow = findViewById(R.id.change_password_old_row);
	}

	/**
	 * Builds a new captcha and shows its bitmap as the view background; the captcha field is
	 * replaced, so an answer typed for the previous image no longer matches.
	 */
	private View.OnClickListener captchaRefreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			captcha = AppHelper.createCaptcha();
			BitmapDrawable image = new BitmapDrawable(captcha.image);
			captchaView.setBackgroundDrawable(image);
		}
	};

	/**
	 * Checks run in order: old password present, new password passes isValidPassword, confirmation
	 * equals the new password, then the trimmed captcha answer equals the trimmed captcha text.
	 * Each failure stores one message and falls through to the single showErrorAlert at the end;
	 * for example an empty old password together with a mismatched confirmation reports only the
	 * old-password message.
	 */
	private void submitPasswordChange() {
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		String errorMessage = null;
		if (oldPassword.isEmpty()) {
			errorMessage = "\u8acb\u8f38\u5165\u820a\u5bc6\u78bc";
		} else if (!AppHelper.isValidPassword(newPassword)) {
			errorMessage = "\u5bc6\u78bc\u683c\u5f0f\u932f\u8aa4\uff0c\u5fc5\u9808\u70ba5-12\u78bc\u82f1\u6578\u5b57";
		} else if (!newPassword.equals(confirmPassword)) {
			errorMessage = "\u65b0\u5bc6\u78bc\u8f38\u5165\u4e0d\u4e00\u81f4";
		} else {
			String checkText = checkInput.getText().toString().trim();

			// The comparison uses equals, so it is case-sensitive.
			if (!checkText.equals(captcha.text.trim())) {
				errorMessage = "\u9a57\u8b49\u78bc\u932f\u8aa4\uff0c\u8acb\u91cd\u65b0\u8f38\u5165\u9a57\u8b49\u78bc";
			} else {
				Analytics.logClick(Analytics.CLICK_CHANGE_PASSWORD);

				JSONObject request = new JSONObject();
				JSONObject requestBody = new JSONObject();

				showProgressDialog("請稍候");
				try {
					request.put("osType", "2");
					request.put("msisdn", AppSession.msisdn);
					request.put("pid", AppSession.pid);
					// The payload carries MD5 hex digests of the new and old passwords rather than
					// the typed text.
					request.put("secret", AppHelper.getMd5HexString(newPassword));
					request.put("oldSecret", AppHelper.getMd5HexString(oldPassword));
					// The whole request JSON is encrypted with AppHelper.aesEncrypt and sent as
					// the data field next to moduleName, the same envelope the login screens use.
					String encryptedData = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", request.toString());
					requestBody.put("data", encryptedData);
					requestBody.put("moduleName", "app");
					ApiClient.sendRequest(5025, this, ApiUrls.getSecretChangeUrl(), "POST", requestBody, null);
				} catch (Exception e) {
					// the request is not sent when the payload cannot be built
				}
				// Returning here skips the error alert below once the request path is taken.
				return;
			}
		}

		showErrorAlert(errorMessage);
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		// The progress dialog is dismissed for any request id before checking which request
		// answered.
		dismissProgressDialog();

		if (requestId == 5025) {
			// An anonymous BaseResponse with an empty parseData is enough because only isSuccess
			// and message are read.
			BaseResponse response = new BaseResponse() {
				@Override
				protected void parseData(final Object data) {}
			};
			response.parse(result.body);
			if (response.isSuccess()) {
				showChangeSuccessDialog();
			} else {
				showErrorAlert(response.message);
			}
		}
	}

	/**
	 * setCancelable(false) leaves the single button as the only way out of the dialog, and that
	 * button calls logoutToLogin.
	 */
	public void showChangeSuccessDialog() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("\u63d0\u9192")
				.setMessage("\u5bc6\u78bc\u5df2\u4fee\u6539\u5b8c\u6210\uff0c\u4e0b\u6b21\u8acb\u4f7f\u7528\u65b0\u5bc6\u78bc\u767b\u5165\u3002")
				.setNegativeButton("\u91cd\u65b0\u767b\u5165", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logoutToLogin();
					}
				}).create().show();
	}

	@Override
	public void onClick(View view) {
		// The base click handling runs first, for every view.
		super.onClick(view);

		int id = view.getId();
		if (id == R.id.change_password_submit) {
			submitPasswordChange();
		} else if (id == R.id.change_password_login) {
			// Every activity is closed before the login screen is opened with page 0.
			finishAllActivities();
			openLoginWithPage(0);
		}
	}

}
