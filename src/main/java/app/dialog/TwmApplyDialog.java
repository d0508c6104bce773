/*
 * Asks the user to accept a service agreement before logging in. The agreement page from
 * AppHelper.appConfig is shown in a WebView, and the confirm button stays disabled until the
 * checkbox is checked. The dialog must be created with a LoginBaseActivity as its context, because
 * the constructor casts the context and the confirm click calls its startLogin.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import com.oblemex.activity.login.LoginBaseActivity;
import app.util.AppHelper;

public class TwmApplyDialog extends Dialog implements View.OnClickListener
{
	private TextView title;
	private TextView subTitle;
	private ImageView closeButton;
	private WebView descView;
	private CheckBox agreeBox;
	private TextView applyButton;

	private LoginBaseActivity loginActivity;

	private Context context;

	public TwmApplyDialog(Context context)
	{
		super(context, R.style.TWMApplyDialog);
		this.context = context;
		setContentView(R.layout.dialog_twm_apply);
		initViews();

		// The cast runs after initViews, so a context of another type throws only after the views
		// have been built.
		loginActivity = (LoginBaseActivity)context;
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
		descView.loadUrl(AppHelper.appConfig.serviceAgreement.link);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.myTstarAgree:
			{
				// The button's style, label and clickability track the checkbox, so login can
				// start only after the user agrees.
				if(agreeBox.isChecked())
				{
					applyButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_pink_side));
					applyButton.setText("確認登入");
					applyButton.setTextColor(context.getResources().getColor(R.color.white));
					applyButton.setClickable(true);

				}
				else
				{
					applyButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_bigtitleblue_side));
					applyButton.setText("請勾選同意個資條款");
					applyButton.setTextColor(context.getResources().getColor(R.color.bigTitleColor));
					applyButton.setClickable(false);
				}
			}
			break;
			case R.id.myTstarButton:
			{
				// There is no break here, so the confirm case falls through to the close case:
				// starting the login also dismisses the dialog.
				loginActivity.startLogin();
			}
			case R.id.myTstarClose:
			{
				dismiss();
			}
			break;
		}
	}
}
