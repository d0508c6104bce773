/*
 * Member-center screen that shows the user's profile, membership tier, billing settings,
 * push-message (allowAdv) preference and app version, and lets the user edit them, log out or
 * delete the account. onCreate calls onLayoutReady to build the layout. After that, showProfile,
 * showVipInfo and showBillInfo render data held in AppSession and AppHelper. Each server call
 * builds a JSON payload, passes it through AppHelper.aesEncrypt, wraps it and sends it through
 * ApiClient with a numeric id; every reply comes back to onResult, which switches on that id. Edit
 * screens are opened with request codes 3 and 4 so onActivityResult can reload profile or billing
 * data, while codes 1 and 2 drive picking, cropping and uploading the profile photo.
 */
package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.oblemex.activity.login.LoginBaseActivity;
import com.oblemex.tstarcs.R;

import api.AdvStatus;
import api.ApiClient;
import api.BaseResponse;
import api.BillingProfile;
import api.UserProfileResponse;

import app.util.Analytics;
import app.util.AccountService;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import net.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog helpers, login helpers, currentPageId and the onResult and onClick fallbacks used here
 * are inherited from LoginBaseActivity or its ancestors.
 */
public class MemberCenterActivity extends LoginBaseActivity
{
    //true means call loadBillInfo when onResume
    public static boolean needBillReload = false;
    /**
     * onResume clears this flag before calling loadMemberInfo, so each set triggers exactly one
     * profile reload. Being public and static, it outlives any single instance and can be set
     * before this screen resumes.
     */
    public static boolean needInfoReload = false;
    
    private Button logoutButton;
    private ViewGroup contentContainer;
    private TextView msisdnText;
    private TextView tclubTypeText;
    private TextView userNameText;
    private TextView loginEmailText;
    private ImageButton editLoginEmailButton;
    private TextView passwordText;
    private TableRow userNameRow;
    private View nickNameRow;
    private TextView nickNameText;
    private ImageButton editNickNameButton;
    private LinearLayout tclubLayout;
    private TextView billTypeText;
    private TextView emailText;
    private TextView billAddressText;
    private ImageButton editAddressButton;
    private TextView versionText;
    private TextView keepLoginTitleText;
    private CheckBox keepLoginCheckBox;
    /**
     * Path of the image copy handed to the cropper. It is read back when the crop result (request
     * code 2) arrives, and its file is deleted then. While it is null, a crop result is ignored.
     */
    private String cropImagePath = null;
    private ImageButton editBillTypeButton;
    private ImageButton editEmailButton;
    private ImageButton editPasswordButton;
    private TextView billText;
    private TableRow billTypeRow;
    private TableRow emailRow;
    private TableRow billAddressRow;
    private View deleteAccountRow;
    private View deleteAccountButton;
    private CheckBox pushMsgCheckBox;
    /**
     * Read from the launching intent's isChangeAddress extra. Once billing data arrives and allows
     * address edits, onResult clicks the edit-address button and clears this flag.
     */
    private boolean pendingChangeAddress;
    /**
     * Read from the isChangeBillType extra and acted on the same way as pendingChangeAddress,
     * using billTypeEdit and the bill-type button.
     */
    private boolean pendingChangeBillType;
    private View tclubButton;
    private View tclubGoButton;
    /**
     * Filled from the "msg" field of the account-deletion reply and shown in its success dialog.
     * It stays empty if the reply carried no data object.
     */
    private String deleteAccountMessage = "";
    /**
     * Gate for the push checkbox listener. It turns true only after the queried state has been
     * written into the checkbox, so that programmatic setChecked sends nothing back; toggles made
     * before the query succeeds are not sent either.
     */
    private boolean pushSettingReady = false;
    private View vipStartDateRow;
    private View vipEndDateRow;
    private TextView vipStartDateText;
    private TextView vipEndDateText;
    
    /**
     * Sets the page id passed as the first argument of every Analytics.sendEvent call here, and
     * resets fields to the same defaults their declarations already give.
     */
    public MemberCenterActivity()
    {
        super();

        currentPageId = "AP_PROFILE";
        logoutButton = null;
        contentContainer = null;
        msisdnText = null;
        tclubTypeText = null;
        userNameText = null;
        loginEmailText = null;
        editLoginEmailButton = null;
        passwordText = null;
        userNameRow = null;
        nickNameRow = null;
        nickNameText = null;
        editNickNameButton = null;
        billTypeText = null;
        emailText = null;
        billAddressText = null;
        editAddressButton = null;
        versionText = null;
        keepLoginTitleText = null;
        keepLoginCheckBox = null;
        cropImagePath = null;
        editBillTypeButton = null;
        editEmailButton = null;
        editPasswordButton = null;
        billText = null;
        billTypeRow = null;
        emailRow = null;
        billAddressRow = null;
        deleteAccountRow = null;
        deleteAccountButton = null;
        pushMsgCheckBox = null;
        pendingChangeAddress = false;
        pendingChangeBillType = false;
        deleteAccountMessage = "";
        pushSettingReady = false;
    }

    /**
     * Starts a system crop activity on the image at photoPath, asking for a square 150 by 150
     * result written to AppHelper.getPhotoFilePath; the result arrives as request code 2. Returns
     * false only when no activity answers the crop action, which tells onActivityResult to scale
     * the image itself. Any exception after that point shows a long toast and the method still
     * returns true.
     */
    private boolean cropPhoto(String photoPath)
    {
        try
        {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            
            // Looks up every activity that handles the crop action for images. The first match is
            // set as an explicit component, so the intent goes straight to it without a chooser.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            int size = list.size();
            if (size == 0)
            {
                return false;
            }

            ResolveInfo res = list.get(0);
            intent.setComponent(
                    new ComponentName(
                            res.activityInfo.packageName,
                            res.activityInfo.name
                    ));

            File tempFile = new File(photoPath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                uri = FileProvider.getUriForFile(this,
                        "com.oblemex.tstarcs.fileProvider",
                        tempFile);
                AppHelper.grantUriPermissions(this, uri, intent);
            }
            else
            {
                uri = Uri.fromFile(tempFile);
            }
            intent.setData(uri);
            // Extras read by the common crop activity: a 1:1 aspect ratio, scaling to 150 by 150
            // pixels and no face detection. return-data false makes the result go to the output
            // URI instead of coming back as a bitmap in the intent.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);

            // The output target is the shared photo path. Any older file there is deleted first,
            // so the cropper writes a fresh file.
            tempFile = new File(AppHelper.getPhotoFilePath(this));
            if (tempFile.exists())
            {
                tempFile.delete();
            }

            // The output URI needs the same N-and-later handling as the input, with its own
            // permission grant on the same intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                uri = FileProvider.getUriForFile(this,
                        "com.oblemex.tstarcs.fileProvider",
                        tempFile);
                AppHelper.grantUriPermissions(this, uri, intent);
            }
            else
            {
                uri = Uri.fromFile(tempFile);
            }
            intent.putExtra("output", uri);
            
            startActivityForResult(intent, 2);
        }
        catch (Exception e)
        {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, "無法選取圖片", duration);
            toast.show();
        }

        return true;
    }
    
    /**
     * Requests the full user profile under id 5094, sending the session identifiers and token.
     * onResult stores the returned profile in AppSession.accountDetail and redraws it. Called
     * after the nickname editor returns OK, and from onResume when needInfoReload is set.
     */
    private void loadMemberInfo()
    {
        showProgressDialog("讀取資訊中...");
        
        JSONObject srcData = new JSONObject();
        JSONObject inputData = new JSONObject();
               
        try
        {
            srcData.put("pid", AppSession.pid);
            srcData.put("msisdn", AppSession.msisdn);
            srcData.put("contractId", AppSession.contractId);
            srcData.put("token", AppSession.token);
            srcData.put("uid", AppSession.uid);
            // osType is the same fixed value sent by every request built in this class.
            srcData.put("osType", "2");
            
            // The serialized payload is encrypted with two fixed string arguments and wrapped, so
            // the server receives {"moduleName":"app","data":<ciphertext>}. The other request
            // builders here follow the same shape.
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", srcData.toString());
            inputData.put("moduleName", "app");
            inputData.put("data", data);
        }
        catch (JSONException e) { }
        
        ApiClient.sendRequest(5094,
                this,
                ApiUrls.getUserProfileUrl(),
                "POST",
                inputData,
                null);
    }

    /**
     * Sends the account-deletion request (id 5192), only reached after the user confirms the
     * dialog built in onClick. Whatever the outcome, onResult shows a dialog whose button logs out
     * and returns home.
     */
    private void requestDeleteAccount()
    {
        showProgressDialog("讀取資訊中...");

        JSONObject srcData = new JSONObject();
        JSONObject inputData = new JSONObject();

        try
        {
            srcData.put("msisdn", AppSession.msisdn);
            srcData.put("contractId", AppSession.contractId);
            // channel and languCode are fixed values; deviceModel comes from DeviceInfo at send
            // time.
            srcData.put("channel", "TSTAPP");
            srcData.put("deviceModel", DeviceInfo.getDeviceModel());
            srcData.put("languCode", "4");
            srcData.put("osType", "2");

            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", srcData.toString());
            inputData.put("moduleName", "app");
            inputData.put("data", data);
        }
        catch (JSONException e) { }

        ApiClient.sendRequest(5192, this, ApiUrls.getDeleteAccountUrl(), "POST", inputData, null);
    }
            
    /**
     * Clears needBillReload before asking AccountService for the billing profile under id 5119.
     * The next onResume will therefore not repeat the query unless the flag is set again. The
     * reply is handled in onResult's 5119 case.
     */
    private void loadBillInfo()
    {
        needBillReload = false;
        
        showProgressDialog("讀取資訊中...");
        AccountService.queryBillingProfile(5119, this);
    }
    
    /**
     * Queries the push-message preference under id 5193, once, at the end of onLayoutReady. The
     * reply decides whether the checkbox is shown and its initial state.
     */
    private void loadPushSetting()
    {
        showProgressDialog("讀取資訊中...");

        JSONObject srcData = new JSONObject();
        JSONObject inputData = new JSONObject();
               
        try
        {
            srcData.put("msisdn", AppSession.msisdn);
            srcData.put("contractId", AppSession.contractId);
            srcData.put("osType", "2");
            
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", srcData.toString());
            inputData.put("moduleName", "app");
            inputData.put("data", data);
        }
        catch (JSONException e) { }
        
        ApiClient.sendRequest(5193,
                this,
                ApiUrls.getQueryPushTypeUrl(),
                "POST",
                inputData,
                null);
    }

    /**
     * Sends the new choice, "Y" or "N", as allowAdv under id 5194. Only the checkbox listener
     * calls it, and only once pushSettingReady is true.
     */
    private void updatePushSetting(String allowAdv)
    {
        showProgressDialog("讀取資訊中...");

        JSONObject srcData = new JSONObject();
        JSONObject inputData = new JSONObject();
               
        try
        {
            srcData.put("msisdn", AppSession.msisdn);
            srcData.put("contractId", AppSession.contractId);
            srcData.put("osType", "2");
            srcData.put("allowAdv", allowAdv);
            
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", srcData.toString());
            inputData.put("moduleName", "app");
            inputData.put("data", data);
        }
        catch (JSONException e) { }
        
        ApiClient.sendRequest(5194,
                this,
                ApiUrls.getUpdatePushTypeUrl(),
                "POST",
                inputData,
                null);
    }

    /**
     * Uploads the photo at AppHelper.getPhotoFilePath as Base64 under id 5018. Returns without
     * sending if the file is missing or could not be read. Id 5018 is not matched in onResult's
     * switch, so its reply goes to the superclass handler.
     */
    private void uploadPhoto()
    {
        File photoFile = new File(AppHelper.getPhotoFilePath(this));
        if (photoFile.exists() == false)
        {
            return;
        }
        
        byte[] byteArray = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            fis = new FileInputStream(photoFile);
            bos = new ByteArrayOutputStream();
            
            byte[] b = new byte[1024];
            int readNum;
            // Copies the file through a 1024-byte buffer. For example, a 3000-byte photo is read
            // as chunks of 1024, 1024 and 952 bytes, and all of them are appended to bos.
            while (fis.available() > 0)
            {
                readNum = fis.read(b);
                if (readNum == -1)
                {
                    break;
                }
                bos.write(b, 0, readNum);
            }

            byteArray = bos.toByteArray();
        }
        catch (Exception e) { }
        finally
        {
            try
            {
                if (fis != null) { fis.close(); }
                if (bos != null) { bos.close(); }
            }
            catch (IOException e) { }
        }
        
        if (byteArray == null)
        {
            return;
        }

        // Base64 turns every 3 bytes into 4 characters, and the DEFAULT flag also inserts line
        // breaks. So the 3000-byte example becomes 4000 characters plus newlines inside the JSON
        // string.
        String fileBinary = Base64.encodeToString(byteArray, Base64.DEFAULT);

        JSONObject srcData = new JSONObject();
        JSONObject inputData = new JSONObject();
        String data = null;
               
        try
        {
            srcData.put("msisdn", AppSession.msisdn);
            srcData.put("osType", "2");
            srcData.put("contractId", AppSession.contractId);
            srcData.put("picFileBinary", fileBinary);

            data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", srcData.toString());
            inputData.put("moduleName", "app");
            inputData.put("data", data);
        }
        catch (JSONException e) { }
        
        ApiClient.sendRequest(5018,
                this,
                ApiUrls.getSetProfilePicUrl(),
                "POST",
                inputData,
                null);
    }
    
    /**
     * Fills the nickname, the msisdn passed through AppHelper.maskDigits and the masked login
     * email from AppSession.accountDetail. Does nothing until a profile has loaded, so the layout
     * defaults stay. An empty AppSession.nickName shows a fixed placeholder; otherwise
     * displayNickname is shown.
     */
    private void showProfile()
    {
        if (AppSession.accountDetail != null)
        {
            if (AppSession.nickName.isEmpty())
            {
                nickNameText.setText("未設定");
            }
            else
            {
                nickNameText.setText(AppSession.displayNickname);
            }
            
            msisdnText.setText(AppHelper.maskDigits(AppSession.accountDetail.msisdn));
            loginEmailText.setText(AppSession.accountDetail.maskEmail);
        }
    }
    
    /**
     * Shows the app version followed by two spaces and restores the keep-login checkbox from
     * AppHelper.isAutoLogin. It runs after the checkbox's change listener is attached, so
     * restoring a true value passes that same state back to AppHelper.setLoginState.
     */
    private void showVersion()
    {
        StringBuffer versionBuffer = new StringBuffer("");
        versionBuffer.append(DeviceInfo.getAppVersion()).append("  ");

        versionText.setText(versionBuffer.toString());

        keepLoginCheckBox.setChecked(AppHelper.isAutoLogin(this));
    }
    
    /**
     * Renders AppHelper.billingProfile, which is shared app-wide and replaced on each successful
     * 5119 reply. Each boolean in the profile sets one row or edit button to VISIBLE or GONE. If
     * no profile exists yet, nothing on screen changes.
     */
    private void showBillInfo()
    {
        if (AppHelper.billingProfile != null)
        {
            billText.setVisibility(View.VISIBLE);
            billTypeRow.setVisibility(View.VISIBLE);
            
            billTypeText.setText(AppHelper.billingProfile.billType);
            // maskEmail goes through Html.fromHtml, so any markup in it renders as styled text
            // rather than literal tags.
            emailText.setText(Html.fromHtml(AppHelper.billingProfile.maskEmail));
            billAddressText.setText(AppHelper.billingProfile.address);

            if (AppHelper.billingProfile.emailShow)
            {
                emailRow.setVisibility(View.VISIBLE);
            }
            else
            {
                emailRow.setVisibility(View.GONE);
            }

            if (AppHelper.billingProfile.billTypeEdit)
            {
                editBillTypeButton.setVisibility(View.VISIBLE);
            }
            else
            {
                editBillTypeButton.setVisibility(View.GONE);
            }
            
            if (AppHelper.billingProfile.addressShow)
            {
                billAddressRow.setVisibility(View.VISIBLE);
            }
            else
            {
                billAddressRow.setVisibility(View.GONE);
            }
            
            if (AppHelper.billingProfile.addressEdit)
            {
                editAddressButton.setVisibility(View.VISIBLE);
            }
            else
            {
                editAddressButton.setVisibility(View.GONE);
            }
            
            if (AppHelper.billingProfile.emailEdit)
            {
                editEmailButton.setVisibility(View.VISIBLE);
            }
            else
            {
                editEmailButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the nickname and user-name rows, then decides the tier block. The block is hidden when
     * the app config disables it, or when vipType is "new", "non_vip" or empty. The comparison
     * lowercases with Locale.ROOT, so the device locale cannot change it; for example, "NON_VIP"
     * becomes "non_vip" and hides the block. Otherwise the tier name is shown, and each date row
     * appears only when its date is non-empty.
     */
    private void showVipInfo()
    {
        nickNameRow.setVisibility(View.VISIBLE);

        userNameRow.setVisibility(View.VISIBLE);
        userNameText.setText(AppSession.userName);
                
        if (AppHelper.appConfig != null && AppHelper.appConfig.disableTclub)
        {
            tclubLayout.setVisibility(View.GONE);
        }
        else if (AppSession.vipType.toLowerCase(Locale.ROOT).equals("new") ||
                AppSession.vipType.toLowerCase(Locale.ROOT).equals("non_vip") ||
                AppSession.vipType.isEmpty())
        {
            tclubLayout.setVisibility(View.GONE);
        }
        else
        {
            tclubLayout.setVisibility(View.VISIBLE);
            tclubTypeText.setText(AppSession.tclubTypeName);
            if (AppSession.vipStartDate.isEmpty())
            {
                vipStartDateRow.setVisibility(View.GONE);
            }
            else
            {
                vipStartDateRow.setVisibility(View.VISIBLE);
                vipStartDateText.setText(AppSession.vipStartDate);
            }
            if (AppSession.vipEndDate.isEmpty())
            {
                vipEndDateRow.setVisibility(View.GONE);
            }
            else
            {
                vipEndDateRow.setVisibility(View.VISIBLE);
                vipEndDateText.setText(AppSession.vipEndDate);
            }
        }
    }

    /**
     * Dispatches each API reply by the id it was sent with, after first dismissing the progress
     * dialog. Cases that return handle their own UI. Cases that break fall through to a generic
     * alert showing response.message. Unmatched ids, including the photo upload 5018, go to the
     * superclass.
     */
    @Override
    public void onResult(int id, HttpResult result)
    {
        dismissProgressDialog();

        BaseResponse response = null;
        
        switch(id)
        {
            // member profile query
            case 5094:
                response = new UserProfileResponse();
                response.parse(result.body);
                // Success here means the code equals "00000", checked directly rather than through
                // isSuccess. A failure breaks to the generic alert.
                if (response.code.equals("00000"))
                {
                    UserProfileResponse puserResponse = (UserProfileResponse) response;
                    // The customer profile is stored only when no session is logged in yet. An
                    // existing login keeps its data, while userProfile always replaces
                    // accountDetail when present.
                    if (AppSession.isLoggedIn() == false && puserResponse.custProfile != null)
                    {
                        AppSession.setCustProfile(puserResponse.custProfile);
                    }
                    
                    if (puserResponse.userProfile != null)
                    {
                        AppSession.accountDetail = puserResponse.userProfile;
                        showProfile();
                    }
                   
                    return;
                }
                break;
                
            // account deletion
            case 5192:
                // Anonymous BaseResponse whose parseData keeps the "msg" text for the success
                // dialog.
                response = new BaseResponse() {
                    @Override
                    protected void parseData(Object dataObj) {
                        if (dataObj != null) {
                            deleteAccountMessage = ((JSONObject) dataObj).optString("msg");
                        }
                    }
                };
                response.parse(result.body);
                // Success shows the server's text with no title; failure shows the reply message
                // under a notice title. Both dialogs log out and go home when their button is
                // pressed.
                if (response.isSuccess()) {
                    showConfirmDialog("", deleteAccountMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutAndGoHome();
                        }
                    });

                    return;
                }
                else
                {
                    showConfirmDialog("提醒", response.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutAndGoHome();
                        }
                    });
                }
                return;
                
            // billing profile query
            case 5119:
                response = new BillingProfile();
                response.parse(result.body);
                if (response.isSuccess())
                {
                    // Stored globally before rendering, so showBillInfo and onClick's email branch
                    // read this reply.
                    AppHelper.billingProfile = (BillingProfile) response;
                    showBillInfo();
                    
                    // A pending action from the launching intent is carried out by clicking the
                    // button for the user; the editor then opens only if AppSession.billEditable.
                    // The flag stays set when the profile forbids editing. A failed billing reply
                    // returns without any alert.
                    if (pendingChangeAddress && AppHelper.billingProfile.addressEdit)
                    {
                        editAddressButton.performClick();
                        
                        pendingChangeAddress = false;
                    }
                    
                    if (pendingChangeBillType && AppHelper.billingProfile.billTypeEdit)
                    {
                        editBillTypeButton.performClick();
                        pendingChangeBillType = false;
                    }
                }
                
                return;
                
            // push message setting query
            case 5193:
                // Only "Y" checks the box; any other allowAdv value leaves it unchecked.
                // pushSettingReady is set after setChecked, so the listener ignores this update.
                // On failure the checkbox is hidden and its listener stays inert.
                AdvStatus advStatus = new AdvStatus();
                advStatus.parse(result.body);
                if (advStatus.isSuccess())
                {
                    pushMsgCheckBox.setVisibility(View.VISIBLE);
                    if (advStatus.allowAdv.equals("Y"))
                    {
                        pushMsgCheckBox.setChecked(true);
                    }
                    else
                    {
                        pushMsgCheckBox.setChecked(false);
                    }
                    pushSettingReady = true;
                }
                else
                {
                    pushMsgCheckBox.setVisibility(View.GONE);
                }
                
                return;
                
            // push message setting update
            case 5194:
                // This reply is parsed for status only. Success shows a confirmation dialog;
                // failure breaks to the generic alert.
                response = new BaseResponse() {
                    @Override
                    protected void parseData(Object dataObj) {

                    }
                };
                response.parse(result.body);
                if (response.isSuccess())
                {
                    showConfirmDialog("", "變更成功", null);
                    return;
                }
                break;

            default:
                super.onResult(id, result);
                return;
        }

        showAlert("提醒", response.message);
    }
    
    /**
     * Handles returns from the photo picker (1), the cropper (2), the nickname editor (3), and the
     * address, email and e-bill editors (4).
     */
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {   
        super.onActivityResult(requestCode, resultCode, intent);
        
        if(requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                if (intent != null)
                {
                    // The picked image is copied into DeviceInfo.getPhotoDir under its own file
                    // name before cropping. For "/storage/x/IMG_1.jpg", the last slash is at index
                    // 10, giving photoDir + "/IMG_1.jpg". A path with no slash after index 0 goes
                    // to the cropper unchanged.
                    String imagePath = AppHelper.getImagePath(this, intent);
                    int index = imagePath.lastIndexOf("/");
                    cropImagePath = imagePath;
                    if (index > 0)
                    {
                        cropImagePath = DeviceInfo.getPhotoDir()  + imagePath.substring(index);
                        AppHelper.copyFile(new File(imagePath), new File(cropImagePath));
                    }
                    
                    // When no crop activity exists, the image is loaded scaled to 150 dp square
                    // and saved as JPEG at the shared photo path. It is uploaded only if that save
                    // succeeded.
                    boolean success = cropPhoto(cropImagePath);
                    if (success == false)
                    {
                        AppHelper.loadGalleryImage(this,
                                intent,
                                AppHelper.dpToPx(this, 150.0F),
                                AppHelper.dpToPx(this, 150.0F));
                        
                        boolean result = 
                                AppHelper.saveCompressedJpeg(this, AppHelper.getPhotoFilePath(this));
                        
                        if (result)
                        {
                            uploadPhoto();
                        }
                    }
                }
            }
        }
        else if (requestCode == 2)
        {
            // A null path means no crop source was prepared, so the result is ignored. Otherwise
            // the upload happens only if the crop returned OK and the JPEG save succeeded, and the
            // file at cropImagePath is removed either way.
            if (cropImagePath == null)
            {
                return;
            }
            
            File cropFile = new File(cropImagePath);
            
            boolean success = resultCode == RESULT_OK &&
                    AppHelper.saveCompressedJpeg(this, AppHelper.getPhotoFilePath(this));
            
            if (success)
            {
                uploadPhoto();
            }
            
            if (cropFile.exists())
            {
                cropFile.delete();
            }
        }
        else if (requestCode == 3)
        {
            // A canceled editor changes nothing; OK reloads the profile so the new nickname shows.
            if (resultCode != RESULT_OK)
            {
                return;
            }
            
            loadMemberInfo();
        }
        else if (requestCode == 4)
        {
            // OK from the address, email or e-bill editors reloads billing data through
            // loadBillInfo.
            if (resultCode != RESULT_OK)
            {
                return;
            }
            
            loadBillInfo();
        }
    }

    /**
     * Routes clicks by comparing the view id with each bound control's id, so it relies on
     * onLayoutReady having bound every compared view. Registered views that match no branch, such
     * as passwordText, billTypeText and billAddressText, go to super.onClick.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == editNickNameButton.getId())
        {
            // Nickname edits use request code 3, so a saved change triggers loadMemberInfo.
            Intent intent = new Intent(this, EditNickNameActivity.class);
            startActivityForResult(intent, 3);
        }
        else if (id == editPasswordButton.getId())
        {
            String changePasswordUrl = ApiUrls.getAccountChangePassUrl(this);
            AppHelper.openUrlInBrowser(this, changePasswordUrl);
        }
        else if (id == editLoginEmailButton.getId())
        {
            Analytics.sendEvent(currentPageId, "AA_EMAIL_EDIT");
            
            Intent intent = new Intent(this, VerifyEmailActivity.class);
            startActivity(intent);
        }
        else if (id == editBillTypeButton.getId())
        {
            // Both billing editors open only when AppSession.billEditable is true. The address
            // editor uses code 4, so billing data reloads on its return.
            if (AppSession.billEditable)
            {
                Analytics.sendEvent(currentPageId, "AA_BILL_TYPE");

                Intent intent = new Intent(this, ChangeBillTypeActivity.class);
                startActivity(intent);
            }
        }
        else if (id == editAddressButton.getId())
        {
            if (AppSession.billEditable)
            {
                Intent intent = new Intent(this, ChangeAddressActivity.class);
                startActivityForResult(intent, 4);
            }
        }
        else if (id == logoutButton.getId())
        {
            confirmLogout();
        }
        else if (id == keepLoginTitleText.getId())
        {
            keepLoginCheckBox.performClick();
        }
        else if (id == emailText.getId() ||
                id == editEmailButton.getId())
        {
            // Needs AppHelper.billingProfile to be loaded. memberType "Y" opens the email editor
            // directly. "A" or "W" first shows the profile's showMessage with a button that opens
            // it. Any other type opens the e-bill application if billTypeEdit allows, otherwise
            // nothing happens. All three editors use code 4.
            Intent intent = null;
            if (AppHelper.billingProfile.memberType.equals("Y"))
            {
                intent = new Intent(this, EditEmailActivity.class);
            }
            else if (AppHelper.billingProfile.memberType.equals("A") || AppHelper.billingProfile.memberType.equals("W"))
            {
                new AlertDialog.Builder(this).setTitle("提醒")
                        .setMessage(AppHelper.billingProfile.showMessage)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton("修改", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                Intent intent = new Intent(MemberCenterActivity.this,
                                        EditEmailActivity.class);
                                startActivityForResult(intent, 4);
                            }
                        }).create().show();
                
                return;
            }
            else
            {
                if (AppHelper.billingProfile.billTypeEdit)
                {
                    intent = new Intent(this, ApplyEbillActivity.class);
                }
                else
                {
                    return;
                }
            }
            
            startActivityForResult(intent, 4);
        }
        else if (id == versionText.getId())
        {
            Intent intent = new Intent(this, ShowVersionDetailActivity.class);
            startActivity(intent);
        }
        else if (id == keepLoginCheckBox.getId())
        {
            keepLoginCheckBox.isChecked();
        }
        else if (id == tclubButton.getId() || id == tclubGoButton.getId())
        {
            Analytics.sendEvent(currentPageId, "AA_TCLUB_LANDING");

            // The club page URL gets the app token appended before it opens in the browser.
            String tclubUrl = ApiUrls.getClubZone(this);
            tclubUrl = AppHelper.appendAppToken(tclubUrl);
            AppHelper.openUrlInBrowser(this, tclubUrl);
        }
        else if (id == deleteAccountButton.getId())
        {
            // Deletion is requested only from the confirm button; the cancel button is given no
            // listener.
            Analytics.sendEvent(currentPageId, "AA_ACCOUNT_DEL");
            showDialogWithButtonTexts("",
                    "即將刪除此帳號，請注意，帳號刪除後不可復原，是否確認刪除？",
                    "確定",
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestDeleteAccount();
                        }
                    }
            , null);
        }
        else
        {
            super.onClick(v);
        }
    }
    
    /**
     * Builds the layout first, then reads the pending-action extras. When logged in it loads
     * billing data. Otherwise it opens login for this page and, for a pending address or bill-type
     * action, also opens login with the matching scheme name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onLayoutReady();

        // The extras are read before any billing reply can arrive, since onResult's 5119 case
        // checks the pending flags.
        if (getIntent() != null)
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                pendingChangeAddress = bundle.getBoolean("isChangeAddress", false);
                pendingChangeBillType = bundle.getBoolean("isChangeBillType", false);
            }
        }

        if (AppSession.isLoggedIn())
        {
            loadBillInfo();
        }
        else
        {
            if (AppSession.isLoggedIn() == false)
            {
                openLoginForCurrentPage(true);
                
                if (pendingChangeAddress)
                {
                    openLoginWithScheme("addrSetting");
                }
                else if (pendingChangeBillType)
                {
                    openLoginWithScheme("billTypeSetting");
                }
            }
        }
    }
    
    /**
     * Reloads billing data while needBillReload is set, and the profile once per needInfoReload
     * request, each time the screen comes to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (needBillReload)
        {
            loadBillInfo();
        }
        
        if (needInfoReload)
        {
            needInfoReload = false;
            loadMemberInfo();
        }
    }

    /**
     * Inflates the screen, binds the views and registers this activity as their click listener.
     * Views must be bound before showVersion, showVipInfo and showProfile write into them. Ends by
     * drawing any cached profile and starting the push preference query.
     */
    @Override
    public void onLayoutReady()
    {
        contentContainer = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_member_center, null);
        setContainerView(contentContainer);
        
        msisdnText = (TextView) findViewById(R.id.loginMsisdn);
        
        userNameText = (TextView) findViewById(R.id.userName);
        nickNameRow = (View) findViewById(R.id.nickNameRow);
        nickNameText = (TextView) findViewById(R.id.userNickname);
        editNickNameButton = (ImageButton) findViewById(R.id.editNickname);
        editNickNameButton.setOnClickListener(this);

        loginEmailText = (TextView) findViewById(R.id.loginEmail);
        editLoginEmailButton = (ImageButton) findViewById(R.id.editLoginEmail);
        editLoginEmailButton.setOnClickListener(this);

        passwordText = (TextView) findViewById(R.id.password);
        passwordText.setOnClickListener(this);

        userNameRow = (TableRow) findViewById(R.id.memberCenterUserNameRow);
        tclubLayout = (LinearLayout) findViewById(R.id.memberCenterTclubLayout);
        tclubTypeText = (TextView) findViewById(R.id.memberCenterTclubType);
        tclubGoButton = findViewById(R.id.memberCenterTclubGo);
        tclubGoButton.setOnClickListener(this);
        tclubButton = findViewById(R.id.memberCenterTclubBtn);
        tclubButton.setOnClickListener(this);
        vipStartDateRow = findViewById(R.id.memberCenterVipStartDate);
        vipStartDateText = (TextView) findViewById(R.id.memberCenterVipStartDateText);
        vipEndDateRow = findViewById(R.id.memberCenterVipEndDate);
        vipEndDateText = (TextView) findViewById(R.id.memberCenterVipEndDateText);
        billTypeText = (TextView) findViewById(R.id.billType);
        billTypeText.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.email);
        emailText.setOnClickListener(this);
        billAddressRow = (TableRow) findViewById(R.id.MCAddressRow);
        billAddressText = (TextView) findViewById(R.id.billAddress);
        billAddressText.setOnClickListener(this);
        editAddressButton = (ImageButton) findViewById(R.id.editAddress);
        editAddressButton.setOnClickListener(this);
        
        versionText = (TextView) findViewById(R.id.version);
        versionText.setOnClickListener(this);
        keepLoginCheckBox = (CheckBox) findViewById(R.id.keepLogin);
        keepLoginCheckBox.setOnClickListener(this);
        // Every checked change, including programmatic ones, is saved immediately through
        // AppHelper.setLoginState.
        keepLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppHelper.setLoginState(MemberCenterActivity.this, isChecked);
            }
        });
        
        logoutButton = (Button) findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        
        keepLoginTitleText = (TextView) findViewById(R.id.keepLoginTitle);
        keepLoginTitleText.setOnClickListener(this);
        
        editPasswordButton = (ImageButton) findViewById(R.id.editPassword);
        editPasswordButton.setOnClickListener(this);
        
        billText = (TextView) findViewById(R.id.memberCenterBillText);
        billTypeRow = (TableRow) findViewById(R.id.MCBillTypeRow);
        emailRow = (TableRow) findViewById(R.id.MCEmailRow);
        editBillTypeButton = (ImageButton) findViewById(R.id.editBillType);
        editBillTypeButton.setOnClickListener(this);
        
        editEmailButton = (ImageButton) findViewById(R.id.editEmail);
        editEmailButton.setOnClickListener(this);
        
        deleteAccountRow = findViewById(R.id.deleteAccountRow);
        deleteAccountButton = findViewById(R.id.deleteAccount);
        deleteAccountButton.setOnClickListener(this);

        showVersion();
        
        // Tier information comes from session data, so it is drawn only for a logged-in session.
        if (AppSession.isLoggedIn())
        {
            showVipInfo();
        }

        // The delete-account row is shown only when AppHelper.accountDeletionEnabled is set.
        if (AppHelper.accountDeletionEnabled)
        {
            deleteAccountRow.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteAccountRow.setVisibility(View.GONE);
        }

        pushMsgCheckBox = (CheckBox) findViewById(R.id.allowPushMsg);

        pushMsgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // User toggles reach the server only after a successful preference query has set
                // pushSettingReady.
                if (pushSettingReady)
                {
                    updatePushSetting(isChecked?"Y":"N");
                }
            }
        });

        showProfile();
        loadPushSetting();
    }
}
