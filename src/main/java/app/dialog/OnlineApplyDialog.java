/*
 * Runs an online service application. The dialog shows a plan's contract page in a WebView and
 * keeps the apply button disabled until the agreement box is checked. On confirmation it posts an
 * encrypted request to the VAS apply URL. Callers must call setPlan with a plan and an activity
 * before the user can apply, since the click handler reads plan directly. The request uses code
 * 5154 with this dialog as its ResultCallback, so onResult hides the progress dialog and then
 * shows either the server's success message in the activity or an error alert.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.SvcActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.MessageParser;
import api.ResultCallback;
import api.ServiceItem;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

public class OnlineApplyDialog extends Dialog implements View.OnClickListener, ResultCallback
{
	private TextView title;
	private TextView subTitle;
	private ImageView closeButton;
	private WebView descView;
	private CheckBox agreeBox;
	private TextView applyButton;

	private ProgressDialog progress;

	private ServiceItem plan;
	private Activity activity;

	private Context context;

	public OnlineApplyDialog(Context context)
	{
		super(context, R.style.fullScreenNonTransparentDialog);
		this.context = context;
		setContentView(R.layout.dialog_online_apply);
		initViews();
	}

	/**
	 * Builds the body from session fields plus the plan's service ID, name and optional promo ID.
	 * It encrypts the body with AppHelper.aesEncrypt and wraps the cipher text under data, with
	 * moduleName set to app. A null promo returns before any progress is shown.
	 */
	private void submitApply(ServiceItem promo)
	{
		if(promo == null)
			return;

		showProgress("讀取資訊中...");

		JSONObject body = new JSONObject();
		JSONObject requestBody = new JSONObject();
		try {

			body.put("msisdn",AppSession.msisdn);
			body.put("osType", "2");
			body.put("contractId", AppSession.contractId);
			body.put("birthday", AppSession.birthday);
			body.put("projectCode", AppSession.projectCode);
			body.put("svcId", promo.svcId);
			body.put("svcName", promo.svcName);
			// promoId is added only when non-empty, so plans without a promotion leave the key out
			// instead of sending an empty string.
			if(!promo.promoId.isEmpty())
				body.put("promoId", promo.promoId);
			body.put("vipDegree", AppSession.vipDegree);
			// The boolean session flag is sent as Y or N.
			body.put("isU25", AppSession.isU25 ? "Y" : "N");

			String encBody = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV", body.toString());
			requestBody.put("moduleName", "app");
			requestBody.put("data", encBody);

		}catch (JSONException ex) {}

		ApiClient.sendRequest(5154, this, ApiUrls.getVasApplyUrl(), "POST", requestBody, null);
	}

	private void initViews()
	{
		title = (TextView)findViewById(R.id.myTstarPlanTitle);
		subTitle = (TextView)findViewById(R.id.myTstarPlanSubTitle);
		closeButton = (ImageView)findViewById(R.id.myTstarClose);
		closeButton.setOnClickListener(this);
		descView = (WebView)findViewById(R.id.myTstarDesc);
		agreeBox = (CheckBox)findViewById(R.id.myTstarAgree);
		agreeBox.setOnClickListener(this);
		applyButton = (TextView)findViewById(R.id.myTstarButton);
		applyButton.setOnClickListener(this);
		applyButton.setClickable(false);

		descView.setBackgroundColor(Color.TRANSPARENT);
		descView.getSettings().setJavaScriptEnabled(true);
	}

	private synchronized void showError(String message) {

		try{
			AlertDialog alert = new AlertDialog.Builder(getContext())
					.setMessage(message)
					.setNegativeButton(android.R.string.ok, null)
					.create();
			alert.show();
		} catch (WindowManager.BadTokenException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * One ProgressDialog is reused across calls; if it is already showing, the call returns
	 * without updating the message.
	 */
	private synchronized void showProgress(String message) {
		try {
			if (progress == null) {
				progress = new ProgressDialog(getContext());
				progress.setIndeterminate(true);
				progress.setCancelable(false);
			} else if (progress.isShowing()) {
				return;
			}

			progress.setMessage(message);
			progress.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public void onResult(int code, HttpResult ret) {
		hideProgress();

		// Only request code 5154, the one submitApply sends, is handled; any other code only hides
		// the progress dialog.
		if (code == 5154) {

			MessageParser parser = new MessageParser();
			parser.parse(ret.body);

			// On success, the confirmation and the status refresh happen only when the activity
			// given to setPlan is an SvcActivity; otherwise a success shows nothing.
			if (parser.isSuccess()) {
				// 申辦成功, 重新整理該頁面
				if(activity != null && activity instanceof SvcActivity)
				{
					((BaseActivity)activity).showConfirmDialog("", parser.resultMessage, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							((SvcActivity)activity).requestSvcStatus();
						}
					});
				}
			} else {
				// 申辦失敗
				showError(parser.message);
			}
		}
	}

	@Override
	public void onError(String msg) {}

	public void setPlan(ServiceItem plan, Activity activity)
	{
		this.plan = plan;
		this.activity = activity;

		// Both references are stored before the check, so with a null activity plan is still
		// replaced but the title, subtitle and contract page are not set.
		if(this.plan == null || this.activity == null)
			return;

		this.title.setText("線上申辦");
		this.subTitle.setText(this.plan.svcName);
		descView.loadUrl(this.plan.contractUrl);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.myTstarAgree:
			{
				// The button's style, label and clickability always follow the checkbox, so
				// applying is only possible after agreement.
				if(agreeBox.isChecked())
				{
					applyButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_pink_side));
					applyButton.setText("確認申辦");
					applyButton.setTextColor(context.getResources().getColor(R.color.white));
					applyButton.setClickable(true);

				}
				else
				{
					applyButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_bigtitleblue_side));
					applyButton.setText("請勾選同意申辦契約");
					applyButton.setTextColor(context.getResources().getColor(R.color.bigTitleColor));
					applyButton.setClickable(false);
				}
			}
			break;
			case R.id.myTstarButton:
			{
				// A plan with an openUrl is applied outside the app in the browser, which skips
				// the confirmation and the request.
				if(!plan.openUrl.isEmpty()) {
					AppHelper.openUrlInBrowser(context, plan.openUrl);
				} else {
					AppHelper.showConfirmDialog(getContext(), "", "確認申辦", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							submitApply(plan);
						}
					}, null);
				}
			}
			break;
			case R.id.myTstarClose:
			{
				dismiss();
			}
			break;
		}
	}
}
