/*
 * Drives a VoLTE service screen: once the layout is bound and the user is logged in, it asks the
 * server for the line's VoLTE status, then sends a device check, and uses both answers to choose
 * which status texts, icons and buttons to show. Every request goes through ApiClient with a
 * request key, and onResult dispatches on that key, so each key chosen in submitOperation needs a
 * matching branch there. The status answer is kept in serviceState and read by the view refreshers
 * and the apply dialog, and every outcome is reported in a dialog.
 */
package com.oblemex.activity.customerservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.CancelParser;
import api.ContractInfo;
import api.DeviceInfoResponse;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;
import app.util.Analytics;
import app.util.DeviceInfo;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoLTE 服務申請
 */
public class VoLteActivity extends BaseActivity
{
    /**
     * Request keys passed to ApiClient.sendRequest and matched again in onResult; the OTA request
     * uses the literal 0x13e4 in both places instead of a field, so these values must stay
     * distinct from it.
     */
    private final int ReqkeyDeviceInfo = 0x13e0;
    private final int ReqkeyQueryStatus = 0x13e1;
    private final int ReqkeyApply = 0x13e2;
    private final int ReqkeyCancel = 0x13e3;
    private final int ReqkeyPreCheck = 0x13e5;

    private Button knowButton = null;
    private Button setupButton = null;
    private Button submitButton = null;
    private Button cancelButton = null;

    private TextView msisdnText = null;
    private TextView projectNameText = null;
    private ImageView projectStatusImage = null;
    private TextView phoneModelText = null;
    private ImageView phoneModelStatusImage = null;

    private TextView applyStatusText = null;
    private TextView disableApplyText = null;

    private CheckBox agreeCheckBox = null;

    private ViewGroup contractContentLayout = null;
    private ViewGroup applyStatusLayout = null;

    /**
     * Parsed answer of the QRYSTATE request; it stays null until a status query succeeds and is
     * set back to null when one fails, which is why refreshApplyViews and the apply dialog check
     * it before reading errCode.
     */
    private CancelParser serviceState = null;

    /**
     * Filled from the device-check response; until it arrives they stay empty, so the know and
     * setup buttons do nothing and the attention menu shows empty content.
     */
    private String attentionText = "";
    private String knowUrl = "";
    private String setupUrl = "";

    private boolean dataLoaded = false;

    public VoLteActivity()
    {
        super();

        // Page id reported with each Analytics.trackAction call made from onClick.
        currentPageId = "APP0506";
    }

    /**
     * Sends one VoLTE process request for the given op: msisdn, osType, contractId and op are
     * serialized to JSON, AES-encrypted through AppHelper and wrapped as the data field beside
     * moduleName, and every op goes to the same process URL, told apart only by its op value and
     * request key.
     */
    private void submitOperation(String op)
    {
        showProgressDialog("請稍候...");

        JSONObject payloadObj = new JSONObject();
        JSONObject msgObj = new JSONObject();
        try
        {
            payloadObj.put("msisdn", AppSession.msisdn);
            payloadObj.put("osType", "2");
            payloadObj.put("contractId", AppSession.contractId);
            payloadObj.put("op", op);

            String enc = AppHelper.aesEncrypt("AES_KEY_16_BYTES", "AES_KEY_16_BYTES", payloadObj.toString());

            msgObj.put("moduleName", "app");
            msgObj.put("data", enc);
        }
        catch (JSONException e)
        {}

        // The op picks the request key that onResult will match and, for apply, cancel and OTA,
        // the analytics event; SENDOTA is counted as an apply event, and an unknown op returns
        // without sending anything.
        int reqkey;
        if (op.equals("QRYSTATE"))
        {
            reqkey = this.ReqkeyQueryStatus;
        }
        else if (op.equals("APPLY"))
        {
            Analytics.trackEvent(Analytics.APPLY_VOLTE_SERVICE);
            reqkey = this.ReqkeyApply;
        }
        else if (op.equals("CANCEL"))
        {
            Analytics.trackEvent(Analytics.REVOKE_VOLTE_SERVICE);
            reqkey = this.ReqkeyCancel;
        }
        else if (op.equals("SENDOTA"))
        {
            Analytics.trackEvent(Analytics.APPLY_VOLTE_SERVICE);
            reqkey = 0x13e4;
        }
        else if (op.equals("PRECHK"))
        {
            reqkey = this.ReqkeyPreCheck;
        }
        else
        {
            return;
        }

        String apiUrl = ApiUrls.getDoVolteProcessUrl();
        ApiClient.sendRequest(reqkey, this, apiUrl, "POST", msgObj, null);
    }

    /**
     * Second loading step: posts osType, msisdn, companyId and the device model, encrypted as in
     * submitOperation, to the VoLTE check URL; it is only called after a successful status query,
     * so serviceState is set when its answer is handled.
     */
    private void queryCustomerInfo()
    {
        showProgressDialog("讀取資訊中...");

        JSONObject payloadObj = new JSONObject();
        JSONObject msgObj = new JSONObject();
        try
        {
            payloadObj.put("osType", "2");
            payloadObj.put("msisdn", AppSession.msisdn);
            payloadObj.put("companyId", AppSession.companyId);
            payloadObj.put("deviceModel", DeviceInfo.getDeviceModel());

            String enc = AppHelper.aesEncrypt("AES_KEY_16_BYTES", "AES_KEY_16_BYTES", payloadObj.toString());

            msgObj.put("moduleName", "app");
            msgObj.put("data", enc);
        }
        catch (JSONException e)
        {}

        String apiUrl = ApiUrls.getVolteCheckUrl();
        ApiClient.sendRequest(this.ReqkeyDeviceInfo, this, apiUrl, "POST", msgObj, null);
    }

    /**
     * Without a volte entry in the app config no confirm dialog appears and nothing is sent.
     */
    private void showApplyConfirm()
    {
        if (AppHelper.appConfig.volte == null)
        {
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(VoLteActivity.this);
        b.setCancelable(true);
        b.setTitle("服務申裝確認\n");
        b.setMessage(AppHelper.appConfig.volte.alertMsg);

        b.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (serviceState == null)
                {
                    return;
                }

                // The op comes from the stored status: 033 sends APPLY, 027 sends SENDOTA, and any
                // other code closes the dialog without a request.
                if (serviceState.errCode.equals("033"))
                {
                    submitOperation("APPLY");
                }
                else if (serviceState.errCode.equals("027"))
                {
                    submitOperation("SENDOTA");
                }
            }
        });

        b.setNegativeButton("取消", null);

        AlertDialog d = b.create();
        d.show();
    }

    private void showCancelConfirm()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(VoLteActivity.this);
        b.setCancelable(true);
        b.setTitle("服務退租確認");
        b.setMessage("確定要退租原範例電信VoLTE服務？");

        b.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                submitOperation("CANCEL");
            }
        });

        b.setNegativeButton("取消", null);

        AlertDialog d = b.create();
        d.show();
    }

    /**
     * Restricted layout: code 026 still shows the applied status with the optional cancel button,
     * while any other code hides the status, contract and submit views and leaves only
     * disableApplyText, which the caller fills with the server's wording first. It reads
     * serviceState without a null check, so it may only run after a successful status query.
     */
    private void refreshContractStatus()
    {
        if (serviceState.errCode.equals("026"))
        {
            contractContentLayout.setVisibility(View.GONE);
            applyStatusLayout.setVisibility(View.VISIBLE);
            applyStatusText.setVisibility(View.VISIBLE);
            applyStatusText.setText("已申裝");

            // The cancel button is shown only when the server sends exactly "Y"; any other value
            // hides it.
            if (serviceState.showCancelButton.equals("Y"))
            {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("我要退租");
            }
            else
            {
                cancelButton.setVisibility(View.GONE);
            }
        }
        else
        {
            applyStatusLayout.setVisibility(View.GONE);
            disableApplyText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            contractContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full layout by status code: 033 shows the contract and the submit button with the status
     * text hidden, 025 and 026 show the status text and hide the contract, and 027 shows the
     * status text while leaving the contract and submit views as they were.
     */
    private void refreshApplyViews()
    {
        if (serviceState == null)
        {
            return;
        }

        disableApplyText.setVisibility(View.GONE);

        if (serviceState.errCode.equals("033"))
        {
            applyStatusLayout.setVisibility(View.GONE);
            applyStatusText.setVisibility(View.GONE);
            applyStatusText.setText("未申請");

            contractContentLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("同意並申裝VoLTE服務");
        }
        else if (serviceState.errCode.equals("025"))
        {
            contractContentLayout.setVisibility(View.GONE);
            applyStatusLayout.setVisibility(View.VISIBLE);
            applyStatusText.setVisibility(View.VISIBLE);
            applyStatusText.setText("申請中");

            submitButton.setVisibility(View.GONE);
        }
        else if (serviceState.errCode.equals("027"))
        {
            applyStatusLayout.setVisibility(View.VISIBLE);
            applyStatusText.setVisibility(View.VISIBLE);
            applyStatusText.setText("服務異動申請中");

        }
        else if (serviceState.errCode.equals("026"))
        {
            contractContentLayout.setVisibility(View.GONE);
            applyStatusLayout.setVisibility(View.VISIBLE);
            applyStatusText.setVisibility(View.VISIBLE);
            applyStatusText.setText("已申裝");

            if (serviceState.showCancelButton.equals("Y"))
            {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("我要退租");
            }
            else
            {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every branch closes the progress dialog first; the apply, OTA, pre-check and cancel branches
     * parse the body as a CancelParser but read only the BaseResponse success flag and message.
     */
    @Override
    public void onResult(int reqkey, HttpResult r)
    {
        if (reqkey == this.ReqkeyDeviceInfo)
        {
            // Dismissed before the isStopped check so the progress dialog closes even when the
            // answer is then ignored.
            dismissProgressDialog();

            if (isStopped)
            {
                return;
            }

            DeviceInfoResponse res = new DeviceInfoResponse();
            res.parse(r.body);

            if (!res.isSuccess())
            {
                showFatalErrorDialog("提醒", "系統忙碌中，請稍候再試。");
                return;
            }

            this.attentionText = res.notice;
            this.knowUrl = res.knowUrl;
            this.setupUrl = res.settingUrl;

            // A non-empty deviceModel shows the server's device name with a blue tick, and the lte
            // flag then chooses between refreshApplyViews and refreshContractStatus; an empty
            // model marks the device red and always takes the restricted path.
            if (!res.deviceModel.isEmpty())
            {
                phoneModelText.setText(res.deviceName);
                phoneModelStatusImage.setImageResource(R.drawable.ic_v_blue);

                // Only these four status codes continue; any other code shows the status message
                // in a fatal dialog. Example: errCode 033 with lte true marks the plan blue and
                // calls refreshApplyViews, which shows the contract and submit button.
                if (serviceState.errCode.equals("033") || serviceState.errCode.equals("025") ||
                    serviceState.errCode.equals("026") || serviceState.errCode.equals("027"))
                {
                    if (res.lte)
                    {
                        projectStatusImage.setImageResource(R.drawable.ic_v_blue);

                        refreshApplyViews();
                    }
                    else
                    {
                        projectStatusImage.setImageResource(R.drawable.ic_x_red);

                        disableApplyText.setText(res.wording);

                        refreshContractStatus();
                    }
                }
                else
                {
                    showFatalErrorDialog("訊息", serviceState.message);
                    return;
                }
            }
            else
            {
                if (res.lte)
                {
                    projectStatusImage.setImageResource(R.drawable.ic_v_blue);
                }
                else
                {
                    projectStatusImage.setImageResource(R.drawable.ic_x_red);
                }

                phoneModelText.setText(res.deviceName);
                phoneModelStatusImage.setImageResource(R.drawable.ic_x_red);

                disableApplyText.setText(res.wording);

                refreshContractStatus();
            }

            return;
        }
        else if (reqkey == this.ReqkeyQueryStatus)
        {
            dismissProgressDialog();

            serviceState = new CancelParser();
            serviceState.parse(r.body);

            // On success the device check follows, so the screen is laid out only after both
            // answers arrive; on failure serviceState is cleared, so the confirm dialog and
            // refreshApplyViews do nothing.
            if (serviceState.isSuccess())
            {
                queryCustomerInfo();
            }
            else
            {
                showFatalErrorDialog("提醒", serviceState.message);
                serviceState = null;
            }

            return;
        }
        else if (reqkey == this.ReqkeyApply)
        {
            dismissProgressDialog();

            BaseResponse br = new CancelParser();
            br.parse(r.body);

            if (br.isSuccess())
            {
                showFatalErrorDialog("訊息", "已為你送出，稍後將以簡訊通知申裝結果");
                return;
            }

            showFatalErrorDialog("提醒", br.message);
            return;
        }
        else if (reqkey == 0x13e4)
        {
            // 送OTA
            dismissProgressDialog();

            BaseResponse br = new CancelParser();
            br.parse(r.body);

            if (br.isSuccess())
            {
                showFatalErrorDialog("訊息", "已為你送出，稍後將以簡訊通知申裝結果");
                return;
            }

            showFatalErrorDialog("提醒", br.message);
            return;
        }
        else if (reqkey == this.ReqkeyPreCheck)
        {
            // 預檢
            dismissProgressDialog();

            BaseResponse br = new CancelParser();
            br.parse(r.body);

            if (br.isSuccess())
            {
                showFatalErrorDialog("訊息", "VOLTE好聲音服務申請已送出");
                return;
            }

            showFatalErrorDialog("提醒", br.message);
            return;
        }
        else if (reqkey == this.ReqkeyCancel)
        {
            dismissProgressDialog();

            BaseResponse br = new CancelParser();
            br.parse(r.body);

            if (br.isSuccess())
            {
                String msg = "退租成功！\n待收到簡訊通知後停止本服務。";
                showFatalErrorDialog("訊息", msg);
                return;
            }

            showFatalErrorDialog("提醒", br.message);
            return;
        }
    }

    /**
     * Compares the clicked view's id with each bound view, so onLayoutReady must have run first.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == knowButton.getId())
        {
            if (this.knowUrl.isEmpty())
            {
                return;
            }

            Analytics.trackAction(currentPageId, "AA_KNOW_VOLTE");

            AppHelper.openWebViewActivity(VoLteActivity.this, this.knowUrl, false);
        }
        else if (id == setupButton.getId())
        {
            if (this.setupUrl.isEmpty())
            {
                return;
            }

            Analytics.trackAction(currentPageId, "AA_HOW_VOLTE");
            AppHelper.openWebViewActivity(VoLteActivity.this, this.setupUrl, false);
        }
        else if (id == submitButton.getId())
        {
            if (agreeCheckBox.isChecked() == false)
            {
                showAlert("訊息", "請勾選" + agreeCheckBox.getText());
                return;
            }

            showApplyConfirm();
        }
        else if (id == cancelButton.getId())
        {
            showCancelConfirm();
        }
        else if (id == agreeCheckBox.getId() && agreeCheckBox.isChecked())
        {
            ContractInfo contract = AppHelper.appConfig.volte;
            if (contract == null)
            {
                return;
            }

            AppHelper.showHtmlDialog(this, "線上契約內容", contract.html);
        }
        else
        {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        openLoginForCurrentPage(true);

        onLayoutReady();

        // The status query starts the loading chain only for a logged-in session; otherwise the
        // views keep their layout defaults.
        if (AppSession.isLoggedIn())
        {
            submitOperation("QRYSTATE");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_attention, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.attention)
        {
            // Shows the notice from the device-check response, or empty content if that response
            // has not arrived or failed.
            AppHelper.showHtmlDialog(this, "注意事項", this.attentionText);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The masked msisdn and the local device model are shown at once; the model text is later
     * replaced by the server's device name.
     */
    @Override
    public void onLayoutReady()
    {
        super.onLayoutReady();

        setContentLayout(R.layout.activity_volte);

        knowButton = (Button) findViewById(R.id.volte_know);
        knowButton.setOnClickListener(this);

        setupButton = (Button) findViewById(R.id.volte_setup);
        setupButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.volte_submit);
        submitButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.volte_cancel);
        cancelButton.setOnClickListener(this);

        msisdnText = (TextView) findViewById(R.id.volte_msisdn);
        msisdnText.setText(AppHelper.maskDigits(AppSession.msisdn));

        projectNameText = (TextView) findViewById(R.id.volte_project_name);
        projectStatusImage = (ImageView) findViewById(R.id.volte_project_status);

        phoneModelText = (TextView) findViewById(R.id.volte_phone_model);
        phoneModelText.setText(DeviceInfo.getDeviceModel());
        phoneModelStatusImage = (ImageView) findViewById(R.id.volte_phone_model_status);

        applyStatusText = (TextView) findViewById(R.id.volte_apply_status);
        disableApplyText = (TextView) findViewById(R.id.disableApplyMsg);

        agreeCheckBox = (CheckBox) findViewById(R.id.volteCheckbox);
        agreeCheckBox.setOnClickListener(this);

        contractContentLayout = (ViewGroup) findViewById(R.id.contractContentLayout);
        applyStatusLayout = (ViewGroup) findViewById(R.id.applyStatusLayout);

        if (!AppSession.projectName.isEmpty())
        {
            projectNameText.setText(AppSession.projectName);
        }
    }
}
