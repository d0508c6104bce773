/*
 * Base class for the app's screens. It wraps each page's layout in a shared frame with an optional
 * header toolbar and an optional blurred footer tab bar, and it supplies dialog helpers and login
 * and session gating. Every instance adds itself to the static activityStack in onCreate and
 * removes itself in onDestroy; navigation helpers use that stack to either finish the current
 * screen or restart MainActivity and close everything else. onStart sends the user back to
 * SplashActivity once the session has been idle past a limit. onResume tracks the page and may
 * fetch the unread-message status through ApiClient, whose reply arrives in onResult.
 */
package com.oblemex.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.activity.login.LoginBaseActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import eightbitlab.com.blurview.BlurView;

import api.AppConfig;
import api.ContractInfo;
import api.MessageItem;
import api.NotificationListResponse;
import api.ApiClient;
import api.ResultCallback;

import app.data.DatabaseHelper;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;
import app.util.PermissionHelper2;
import blur.RenderScriptBlurEngine;
import dialog.UpgradeDialog;
import net.HttpResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so that ApiClient delivers the message-status reply to onResult. The
 * click and focus listener methods are defaults that subclasses may override.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, ResultCallback {
    /**
     * Shared by every screen: it holds each live BaseActivity from onCreate until onDestroy. Its
     * size tells returnToMain, showFatalErrorDialog and onKeyDown whether another screen lies
     * beneath this one.
     */
    protected static ArrayList activityStack = new ArrayList();

    /**
     * Static, so it keeps its value across screens. It holds the index of the last tab matched or
     * tapped, and -1 until one is found.
     */
    private static int currentTabIndex = -1;
    /**
     * The order must match the order of the footer's children, because a tab tap uses the child's
     * position in the footer to pick the class to start.
     */
    private static Class tabActivities[] = new Class[]{MainActivity.class, ApplyServiceActivity.class, MallActivity.class, MyPackageActivity.class};
    /**
     * Parallel to tabActivities: the same index gives the analytics name sent when that tab is
     * tapped.
     */
    private static final String tabTrackingNames[] = new String[]{"AA_MAIN", "AA_SERVICE", "AA_MALL", "AA_MY"};
    /**
     * Passed to setResult when request 100 returns in onActivityResult. This is the field, not the
     * result code the callback receives.
     */
    public int resultCode = RESULT_OK;
    /**
     * Set in onStop and cleared in onCreate, onStart and onResume. While it is set,
     * showProgressDialog shows nothing.
     */
    public boolean isStopped = false;
    /**
     * Created lazily by showProgressDialog and reused on later calls. onDestroy dismisses it and
     * sets it back to null.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Assigned only when setupBaseLayout shows the footer; otherwise it stays null.
     * disableCurrentTab and the tab listener read it.
     */
    private ViewGroup footerContainer;

    /**
     * When true, the back key opens the exit confirmation instead of navigating.
     */
    protected boolean exitConfirmEnabled = false;
    protected DatabaseHelper dataHelper = null;
    /**
     * When true, the back key restarts MainActivity even if other screens are still stacked
     * beneath this one.
     */
    private boolean skipBackToMain = false;
    /**
     * Guards updateHeaderTitle, so the header title views are looked up only after setupBaseLayout
     * has shown the header.
     */
    private boolean headerVisible = false;
    private boolean footerVisible = false;
    /**
     * The analytics page id. An empty or null value turns off page start and end tracking, and
     * showSampleBanner picks its image from this value.
     */
    public String currentPageId = "";

    /**
     * Both setTitle overloads call the framework first, so getTitle already returns the new value
     * when the header text is refreshed.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        updateHeaderTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateHeaderTitle();
    }

    /**
     * Matches with isInstance, so a subclass of a tab activity selects that tab too. For
     * MallActivity the index is 2, and the footer's third child and its direct children are
     * disabled so the current tab can't be tapped again.
     */
    private void disableCurrentTab() {
        for (int i = 0; i < tabActivities.length; i++) {
            if (tabActivities[i].isInstance(this)) {
                currentTabIndex = i;
                break;
            }
        }

        // The isInstance check is repeated because currentTabIndex is static and may still hold an
        // index set by an earlier screen when nothing matched here.
        if (currentTabIndex != -1 && tabActivities[currentTabIndex].isInstance(this)) {
            ViewGroup v = (ViewGroup) footerContainer.getChildAt(currentTabIndex);
            int childCount = v.getChildCount();

            v.setEnabled(false);
            for (int i = 0; i < childCount; i++) {
                v.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * A title equal to the app name hides the header text, so pages that never call setTitle show
     * an empty header rather than the app name.
     */
    private void updateHeaderTitle() {
        if (!headerVisible)
            return;

        String title = getTitle().toString();
        TextView appTitle = (TextView) findViewById(R.id.headerTitle);
        if (title.equals(getString(R.string.app_name))) {
            appTitle.setVisibility(View.GONE);
        } else {
            appTitle.setVisibility(View.VISIBLE);
            appTitle.setText(title);
        }
    }

    /**
     * OK finishes every stacked screen, moves the task back and ends the process. Any exception
     * thrown while building or showing the dialog is ignored.
     */
    private void showExitDialog() {
        try {
            AlertDialog exitDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage("確定要離開" + getString(R.string.app_name) + "APP 嗎?")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    BaseActivity.this.finishAllActivities();
                                    BaseActivity.this.moveTaskToBack(true);
                                    android.os.Process
                                            .killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            exitDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The flag "N" means no login is needed, so the result is true. Any other flag defers to
     * requireLogin, which returns true only for a logged-in user when no service notice is active.
     * For example, flag "Y" with no login shows a login dialog and returns false.
     */
    private boolean checkAccess(String accessFlag, int index) {
        boolean bAccess = false;
        bAccess = (accessFlag.equals("N") ? true : false);

        if (!bAccess) {
            bAccess = requireLogin(index);
        }

        return bAccess;
    }

    /**
     * Shows a progress dialog, builds the query from session fields, encrypts its JSON text, wraps
     * it under "data" with a module name and posts it. If a put fails, the request is still sent
     * with whatever was added. The progress dialog is closed in onResult.
     */
    private void requestMessageStatus() {
        showProgressDialog("讀取資訊中...");

        JSONObject data = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            data.put("pid", AppSession.pid);
            data.put("key1", AppSession.msisdn);
            data.put("key2", AppSession.contractId);
            data.put("osType", "2");
            data.put("msgType", "");

            String text = data.toString();
            // The server receives only the AES-encrypted form of the serialized query, never the
            // plain JSON.
            text = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", text);

            root.put("moduleName", "app");
            root.put("data", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request type 5147 must match the case in onResult, which is the only place that handles
        // this reply.
        ApiClient.sendRequest(5147, this, ApiUrls.getMessageQueryUrl(), "POST", root, null);
    }

    public static int getStackSize() {
        return activityStack.size();
    }

    /**
     * Shows the header and hides the footer.
     */
    public void setContentLayout(int layoutId) {
        setContentLayoutWithOptions(layoutId, true, false);
    }

    /**
     * Inflates without a parent; setupBaseLayout attaches the view afterwards.
     */
    public void setContentLayoutWithOptions(int layoutId, boolean showHeader, boolean showFooter) {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(layoutId, null);

        setupBaseLayout(contentView, showHeader, showFooter);
    }

    /**
     * Each call replaces the whole content view with activity_base, so any earlier layout is
     * discarded. baseContainerFoot is looked up inside the supplied page layout, not in the base
     * frame, so a page can carry its own foot area that follows the footer's visibility.
     */
    public void setupBaseLayout(View layout, boolean showHeader, boolean showFooter) {
        setContentView(R.layout.activity_base);

        ViewGroup v = (ViewGroup) findViewById(R.id.baseContainer);

        // Both flags must be set before updateHeaderTitle runs below, because it returns early
        // while headerVisible is false.
        this.headerVisible = showHeader;
        this.footerVisible = showFooter;

        View headerContainer = findViewById(R.id.baseHeader);
        View footContainer = (View) layout.findViewById(R.id.baseContainerFoot);

        if (showHeader) {
            headerContainer.setVisibility(View.VISIBLE);

            Toolbar toolbar = (Toolbar) findViewById(R.id.baseToolbar);
            // Installs the toolbar as the action bar but turns off its built-in title, so only
            // headerTitle shows text.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            final ImageView backButton = (ImageView) findViewById(R.id.headerBack);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses returnToMain rather than a plain finish, so when this is the only
                        // stacked screen MainActivity is started instead of leaving the task
                        // empty.
                        returnToMain();
                    }
                });
            }

            updateHeaderTitle();
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        ViewGroup footerLayout = (ViewGroup) findViewById(R.id.baseFooter);

        if (showFooter) {
            if (footContainer != null)
                footContainer.setVisibility(View.VISIBLE);
            // Must be assigned before disableCurrentTab, which reads the footer's children through
            // this field.
            footerContainer = footerLayout;
            footerLayout.setVisibility(View.VISIBLE);

            int childCount = footerLayout.getChildCount();

            // Every footer child shares one listener; the child's index decides which tab activity
            // opens.
            for (int i = 0; i < childCount; i++) {
                View child = footerLayout.getChildAt(i);
                child.setOnClickListener(footerTabClickListener);
            }

            disableCurrentTab();

            // The blur samples the window's content root behind the footer. The window background
            // clears each frame, the radius is 23 and auto-update keeps the blur current while
            // content underneath changes.
            View decorView = getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
            Drawable windowBackground = decorView.getBackground();

            BlurView blurView = (BlurView)findViewById(R.id.footerBlurView);
            blurView.setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(new RenderScriptBlurEngine(this))
                    .setBlurRadius(23f)
                    .setBlurAutoUpdate(true);
        } else {
            if (footContainer != null) {
                footContainer.setVisibility(View.GONE);
            }
            footerLayout.setVisibility(View.GONE);
        }

        // The page layout is added last, after the header and footer are configured.
        v.addView(layout);
    }

    protected void setExitConfirmEnabled(boolean enable) {
        exitConfirmEnabled = enable;
    }

    protected void setSkipBackToMain(boolean skipBackToMain) {
        this.skipBackToMain = skipBackToMain;
    }

    /**
     * Does nothing when the current layout lacks either tab-page view.
     */
    protected void showTabPageTitle(String title) {
        LinearLayout userInfoLayout = (LinearLayout) findViewById(R.id.tabPageUserInfoLayout);
        TextView titleTextView = (TextView) findViewById(R.id.tabPageTitle);

        if (userInfoLayout == null || titleTextView == null)
            return;

        userInfoLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    /**
     * A guest login shows a fixed member label. Any other session shows "Hi " with the user name,
     * or a plain greeting when the name is empty. The number is masked by AppHelper.maskDigits and
     * shown only when it is non-empty; otherwise its view keeps the visibility set in the layout.
     */
    protected void showTabPageUserInfo() {
        LinearLayout userInfoLayout = (LinearLayout) findViewById(R.id.tabPageUserInfoLayout);
        TextView titleTextView = (TextView) findViewById(R.id.tabPageTitle);

        if (userInfoLayout == null || titleTextView == null)
            return;

        userInfoLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);

        TextView userTextView = (TextView) findViewById(R.id.tabPageUserName);
        TextView msisdnTextView = (TextView) findViewById(R.id.tabPageUserMsisdn);

        String userName = "";
        boolean isVIP = AppSession.isGuestLogin();
        if (isVIP) {
            userName = "一般會員";
        } else {
            if (AppSession.userName.isEmpty()) {
                userName = "Hi 你好";
            } else {
                userName = "Hi " + AppSession.userName;
            }
        }
        userTextView.setText(userName);

        if (!AppSession.msisdn.isEmpty()) {
            msisdnTextView.setVisibility(View.VISIBLE);
            String msisdn = AppHelper.maskDigits(AppSession.msisdn);
            msisdnTextView.setText(msisdn);
        }
    }

    /**
     * Clears the translucent flag and lets the window draw the bar background itself with color 0,
     * which is fully transparent. The layout flags then let content extend under the status bar
     * while keeping stable insets.
     */
    protected void setTransparentStatusBar() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(0);

        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * An empty title gives a dialog without a title. BadTokenException, thrown when the window can
     * no longer show a dialog, is logged instead of crashing.
     */
    public void showAlert(String title, String message) {
        try {
            AlertDialog alertDialog;

            if (title.isEmpty()) {
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();
            } else {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();
            }
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showAlert, but the single button uses the caller's text.
     */
    public void showAlertWithButton(String title, String message, String buttonTitle) {
        try {
            AlertDialog alertDialog;

            if (title.isEmpty()) {
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNegativeButton(buttonTitle, null)
                        .create();
            } else {
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(buttonTitle, null)
                        .create();
            }
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog can't be cancelled, so the user must press OK. OK finishes only this screen when
     * others are stacked beneath it; otherwise it starts MainActivity and finishes the whole
     * stack.
     */
    public void showFatalErrorDialog(String title, String message) {
        if (isFinishing())
            return;

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (activityStack.size() > 1) {
                                    BaseActivity.this.finish();
                                } else {
                                    startActivity(new Intent(BaseActivity.this,
                                            MainActivity.class));
                                    // The new MainActivity registers itself only in its own
                                    // onCreate, which runs later, so it is not in the stack this
                                    // call finishes.
                                    BaseActivity.this.finishAllActivities();
                                }

                            }

                        }).create();

        alertDialog.show();
    }


    /**
     * The single OK button is the only way out, and a null listener simply closes the dialog.
     */
    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener onConfirmed) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirmed)
                .create();

        alertDialog.show();
    }


    /**
     * Not cancellable, with system OK and Cancel labels; each listener may be null to just
     * dismiss.
     */
    public void showTwoButtonDialog(String title, String message, DialogInterface.OnClickListener onConfirmed, DialogInterface.OnClickListener onCancelled) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirmed)
                .setNegativeButton(android.R.string.cancel, onCancelled)
                .create();

        alertDialog.show();
    }

    /**
     * Like showConfirmDialog, but with caller-supplied text on the positive button.
     */
    public void showDialogWithPositiveText(String title, String message, String positiveString, DialogInterface.OnClickListener onConfirmed) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveString, onConfirmed)
                .create();

        alertDialog.show();
    }

    /**
     * The positive text comes from the caller and the negative button uses the system Cancel
     * label.
     */
    public void showDialogWithTwoButtons(String title, String message, String positiveString, DialogInterface.OnClickListener onConfirmed, DialogInterface.OnClickListener onCancelled) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveString, onConfirmed)
                .setNegativeButton(android.R.string.cancel, onCancelled)
                .create();

        alertDialog.show();
    }

    /**
     * Both button labels come from the caller; the dialog still can't be cancelled by touching
     * outside it or pressing back.
     */
    public void showDialogWithButtonTexts(String title, String message, String positiveString, String negativeString, DialogInterface.OnClickListener onConfirmed, DialogInterface.OnClickListener onCancelled) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveString, onConfirmed)
                .setNegativeButton(negativeString, onCancelled)
                .create();

        alertDialog.show();
    }

    /**
     * The message is rendered as HTML in a WebView with a null base URL. JavaScript stays at the
     * WebView default, which is off.
     */
    public void showHtmlDialog(String title, String message, String positiveString, String negativeString, DialogInterface.OnClickListener onConfirmed, DialogInterface.OnClickListener onCancelled) {
        LinearLayout mContainerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.setLayoutParams(params);

        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
        mContainerLayout.addView(webView);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(mContainerLayout)
                .setCancelable(false)
                .setPositiveButton(positiveString, onConfirmed)
                .setNegativeButton(negativeString, onCancelled)
                .create();

        alertDialog.show();
    }

    /**
     * A fixed error title over showAlert.
     */
    public void showErrorAlert(String message) {
        showAlert("錯誤", message);
    }

    /**
     * The only button finishes every stacked screen and exits the process. The dialog is skipped
     * while this activity is finishing.
     */
    public void showForceExitDialog(String title, String message) {
        if (isFinishing())
            return;

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("結束應用程式", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAllActivities();
                        System.exit(0);
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * The page index goes to the login flow as the "page" extra. The current screen stays open,
     * and no transition animation plays.
     */
    public void openLoginWithPage(int pageIdx) {
        Intent intentLogin = new Intent();
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentLogin.putExtra("page", pageIdx);
        intentLogin.setClass(BaseActivity.this, LoginCheckMsisdnActivity.class);
        startActivity(intentLogin);
        overridePendingTransition(0, 0);
    }

    /**
     * Passes the method name as the scheme action with an empty parameter and, unlike
     * openLoginWithPage, finishes this screen.
     */
    public void openLoginWithScheme(String methodName) {
        Intent intentLogin = new Intent();
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentLogin.putExtra("schemeAction", methodName);
        intentLogin.putExtra("schemeActionParam", "");
        intentLogin.setClass(BaseActivity.this, LoginCheckMsisdnActivity.class);
        startActivity(intentLogin);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only the OK button logs out; Cancel just closes the dialog.
     */
    public void confirmLogout() {
        showTwoButtonDialog("登出", "登出後需重新登入，確定要登出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutAndGoHome();
            }
        }, null);
    }

    /**
     * True only when the user is neither logged in nor a guest and the stored number time is
     * positive and less than two days old. For example, a time one day old gives true; three days
     * old gives false. Every false result wipes the stored time and number, so this check changes
     * state even for logged-in users.
     */
    public boolean isSessionFresh() {
        if (!AppSession.isLoggedIn() && !AppSession.isGuestLogin()) {
            long lastLoginTime = -1;
            long nowTime = 0;
            try {
                lastLoginTime = AppHelper.getNumberExecuteTime(this);
                Date date = new Date();
                nowTime = date.getTime();
            } catch (Exception e) {
            }

            // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which fits in an int.
            final long twoDayMilli = 2*24*60*60*1000; // 2 days
            if (lastLoginTime > 0 && (lastLoginTime + twoDayMilli) > nowTime) {
                return true;
            }
        }

        // Reached for every false result, including when the stored time could not be read and
        // stayed -1.
        AppHelper.setNumberExecuteTime(this, -1);
        AppHelper.setNumberExecuteMsisdn(this, "");

        return false;
    }

    /**
     * Keeps one dialog per activity. If it is already showing, the call returns without changing
     * the message, so a second call's text is ignored. The dialog can't be cancelled, so each call
     * needs a matching dismissProgressDialog.
     */
    public void showProgressDialog(String message) {
        try {
            if (this.isStopped)
                return;

            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
            } else if (this.progressDialog.isShowing()) {
                return;
            }

            this.progressDialog.setMessage(message);
            this.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed reminder title over showAlert.
     */
    public void showReminderAlert(String message) {
        showAlert("提醒", message);
    }


    /**
     * The parameters are reordered, so the message goes into the HTML body and a fixed confirm
     * label goes onto the button.
     */
    public void showConfirmAlert(String title, String message, DialogInterface.OnClickListener listener) {
        showHtmlAlert(title, "確認", message, listener);
    }

    /**
     * The message is HTML in a WebView with JavaScript at its default. The single negative button
     * carries the caller's label and listener.
     */
    public void showHtmlAlert(String title, String buttonTitle, String message, DialogInterface.OnClickListener listener) {
        LinearLayout mContainerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.setLayoutParams(params);

        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
        mContainerLayout.addView(webView);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(mContainerLayout)
                .setTitle(title)
                .setNegativeButton(buttonTitle, listener)
                .create();

        alertDialog.show();
    }

    /**
     * Turns JavaScript on for the loaded page. Links whose URL contains "android_asset" load
     * inside the dialog; any other link is handed to an ACTION_VIEW intent and the WebView does
     * not load it.
     */
    public void showWebDialog(String title, String buttonTitle, String url, DialogInterface.OnClickListener listener) {
        LinearLayout mContainerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.setLayoutParams(params);

        WebView webView = new WebView(this);
        mContainerLayout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                if (url.contains("android_asset")) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(mContainerLayout)
                .setTitle(title)
                .setNegativeButton(buttonTitle, listener)
                .create();

        alertDialog.show();
    }

    /**
     * Handles only request 5147. On success it records that the status has loaded, so later
     * screens don't ask again. It stops at the first unread item, setting the shared unread flag
     * and turning the header icon red. A failed reply sets neither flag, so the next screen asks
     * again.
     */
    @Override
    public void onResult(int requestType, HttpResult result) {
        switch (requestType) {
            case 5147: {
                dismissProgressDialog();
                NotificationListResponse response = new NotificationListResponse();
                response.parse(result.body);
                if (response.isSuccess()) {
                    AppHelper.messageStatusLoaded = true;

                    for (MessageItem item : (ArrayList<MessageItem>) response.notifications) {
                        if (!item.read) {
                            AppHelper.hasUnreadNotice = true;
                            ImageView iconView = (ImageView) findViewById(R.id.headerMessageIcon);
                            if (iconView != null && iconView instanceof ImageView) {
                                iconView.setImageResource(R.drawable.ic_mail_red);
                            }
                            break;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Every finish, including those from finishAllActivities, suppresses the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * With other screens stacked it finishes only this one; as the last screen it starts
     * MainActivity and then closes the stack, and the new screen is not in the stack yet.
     */
    public void returnToMain() {
        if (activityStack.size() > 1) {
            finish();
        } else {
            startActivity(new Intent(BaseActivity.this, MainActivity.class));
            finishAllActivities();
        }
    }

    /**
     * Runs only for logged-in or guest sessions and only when the header has message views. It
     * fetches the status once per app run; after that it reuses the cached unread flag to paint
     * the icon.
     */
    protected void requestMessageStatusIfNeeded() {
        if (AppSession.isLoggedIn() || AppSession.isGuestLogin()) {
            View messageView = findViewById(R.id.headerMessage);
            ImageView messageButton = (ImageView) findViewById(R.id.headerMessageIcon);

            if (messageView != null && messageButton != null) {
                if (!AppHelper.messageStatusLoaded) {
                    requestMessageStatus();
                } else if (AppHelper.hasUnreadNotice) {
                    messageButton.setImageResource(R.drawable.ic_mail_red);
                }
            }
        }
    }

    /**
     * A null view is ignored, and any failure getting the input service is logged instead of
     * thrown.
     */
    public void hideSoftKeyboard(View view) {
        if (view == null)
            return;

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the configured service notice; returns true when it blocks the feature
    protected boolean checkServiceNotice() {
        AppConfig config = AppHelper.appConfig;
        // A null config means no notice. The dialog title comes from detail and its text from
        // message, and its button only closes it.
        if (config != null && config.sysMaintain.flag.equals("Y")) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(AppHelper.appConfig.sysMaintain.detail)
                    .setMessage(AppHelper.appConfig.sysMaintain.message)
                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();

            alertDialog.show();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when no service notice is active and the user is logged in. Otherwise it
     * shows one of three dialogs and returns false: for a guest, a restricted-feature dialog with
     * a link to apply for a number; while the number session is still fresh, a pending-activation
     * dialog with a coupon link; else a plain login prompt. The positive button opens login for
     * pageIndex.
     */
    public boolean requireLogin(final int pageIndex) {
        if (checkServiceNotice()) {
            return false;
        }

        if (AppSession.isLoggedIn()) {
            return true;
        }

        AlertDialog.Builder builder;
        String positiveString;
        DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLoginWithPage(pageIndex);
            }
        };

        if (AppSession.isGuestLogin()) {
            LinearLayout linkLayout = new LinearLayout(this);
            linkLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            TextView linkTextView = new TextView(this);
            SpannableString linkText = new SpannableString("還沒青松電信門號嗎?");
            // End offset 10 is the link text's full length, so the whole text is underlined;
            // changing the text means changing this offset.
            linkText.setSpan(new UnderlineSpan(), 0, 10, 0);
            linkTextView.setTextColor(0xFF0000EE);
            linkTextView.setTextSize(16f);
            linkTextView.setText(linkText);
            linkTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linkTextView.setPadding(AppHelper.dpToPx(this, 28f), 0, AppHelper.dpToPx(this, 28f), 0);
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.openUrl(BaseActivity.this, ApiUrls.getApplyMsisdnUrl(BaseActivity.this), false);
                }
            });
            linkLayout.addView(linkTextView);

            builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("此功能目前僅限青松電信門號用戶使用，若需使用請以青松電信門號重新登入，謝謝!")
                    .setView(linkLayout)
                    .setTitle("青松電信門號用戶限定");
            positiveString = "重新登入";
        } else if (isSessionFresh()) {
            LinearLayout linkLayout = new LinearLayout(this);
            linkLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            TextView linkTextView = new TextView(this);
            SpannableString linkText = new SpannableString("現在按讚加入青松電信FB官方粉絲團，就可得到$100優惠券喔！立即前往>");
            // End offset 36 is again the full text length, so the whole line is underlined.
            linkText.setSpan(new UnderlineSpan(), 0, 36, 0);
            linkTextView.setTextColor(0xFF0000EE);
            linkTextView.setTextSize(16f);
            linkTextView.setText(linkText);
            linkTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linkTextView.setPadding(AppHelper.dpToPx(this, 28f), 0, AppHelper.dpToPx(this, 28f), 0);
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.openUrl(BaseActivity.this, "https://www.telco.example/CWS/emall_coupon.php", false);
                }
            });
            linkLayout.addView(linkTextView);

            builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("門號開通中，請稍後再試")
                    .setMessage("\n想要拿到買東西購物商城優惠券嗎？")
                    .setView(linkLayout);
            positiveString = "登入其他門號";
        } else {
            builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("請先登入或註冊");
            positiveString = "登入或註冊";
        }

        // The builder chosen above gets the matching positive label; the negative button only
        // closes the dialog.
        builder.setPositiveButton(positiveString, loginListener)
                .setNegativeButton("返回", null)
                .create()
                .show();

        return false;
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Blocks only when the update status is not "0" and the item's flag is not "N". For example,
     * status "1" with flag "Y" shows UpgradeDialog and returns false, while flag "N" always
     * returns true.
     */
    public boolean checkAppVersion(String accessFlag) {
        if (!AppSession.updateStatus.equals("0") && !accessFlag.equals("N")) {
            UpgradeDialog dialog = new UpgradeDialog(this, 1);
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * Clears the saved customer services, logs out through AppHelper and resets the in-memory
     * session.
     */
    public void clearSession() {
        AppHelper.saveCustomerServices(this, null);
        AppHelper.logout(this);
        AppSession.clear();
    }

    /**
     * Keeps the dialog instance so showProgressDialog can reuse it.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && this.progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Walks from the top of the stack down. finish does not remove an entry; removal happens later
     * in each onDestroy, so the indexes stay valid during the loop. This activity is finished as
     * well.
     */
    public void finishAllActivities() {
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            BaseActivity activity = (BaseActivity) activityStack.get(i);
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * Only request 100 is handled. This screen passes its own resultCode field and the child's
     * data up to its caller, and it finishes too when the child's code is above 2; a child
     * returning 3, for example, closes this screen as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: {
                if (data != null) {
                    int backPage = data.getIntExtra("backPage", 0);
                }
                setResult(this.resultCode, data);
                if (resultCode > 2) {
                    finish();
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens the database helper that onDestroy closes, turns off window and transition animations,
     * and then registers this screen in activityStack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.isStopped = false;
        DeviceInfo.init(this);
        dataHelper = new DatabaseHelper(this);

        this.getWindow().setWindowAnimations(0);
        this.overridePendingTransition(0, 0);

        activityStack.add(this);
    }

    /**
     * Dismisses any showing progress dialog before the window goes away, then removes this screen
     * from the stack by identity.
     */
    @Override
    protected void onDestroy() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }

        for (int i = 0; i < BaseActivity.activityStack.size(); ++i) {
            BaseActivity activity = (BaseActivity) BaseActivity.activityStack.get(i);
            if (activity == this) {
                BaseActivity.activityStack.remove(i);
                break;
            }
        }

        dataHelper.close();
        super.onDestroy();
    }

    /**
     * Views that use this listener must be ImageViews, since v is cast. In touch mode, gaining
     * focus is turned into a click, so the first tap triggers the action.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v.isInTouchMode()) {
            ImageView textfield = (ImageView) v;
            textfield.performClick();
        }
    }

    /**
     * Back handling runs in this order: the exit confirmation if it is enabled; then, with
     * skipBackToMain or as the last stacked screen, restart MainActivity and close the stack;
     * otherwise the default back. The back key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (exitConfirmEnabled) {
            showExitDialog();
            return true;
        }

        if (skipBackToMain || BaseActivity.activityStack.size() == 1) {
            Intent intent = new Intent();
            intent.setClass(BaseActivity.this, MainActivity.class);
            startActivity(intent);
            finishAllActivities();
            return true;
        } else {
            super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to PermissionHelper2 after the framework has handled it.
        PermissionHelper2.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts page tracking, then refreshes the message icon. The sample banner shows only while
     * the number session is fresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (currentPageId!=null && !currentPageId.isEmpty()) {
            Analytics.trackPageStart(currentPageId);
        }

        this.isStopped = false;

        requestMessageStatusIfNeeded();

        if (isSessionFresh()) {
            showSampleBanner();
        }
    }

    /**
     * Ends the session and restarts at SplashActivity when the calendar or the last-active time is
     * missing, when the clock reads earlier than the last-active time, or when more than 30
     * minutes have passed since it. Any exception takes the same path. For example, last active at
     * 10:00 and a start at 10:31 is 31 minutes, so the user goes to the splash screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.isStopped = false;
        try {
            if (AppHelper.calendar == null || AppSession.lastActiveTime == null) {
                finishAllActivities();
                AppSession.clear();

                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, SplashActivity.class);
                startActivity(intent);
                return;
            } else {
                Calendar now = Calendar.getInstance();
                long nowInMillis = now.getTimeInMillis();
                long appExpireTime = AppSession.lastActiveTime.getTimeInMillis();
                // 30 × 60 × 1000 = 1,800,000 ms.
                long maxOverdueTime = 30 * 60 * 1000; // 30 mins

                if (nowInMillis < appExpireTime || (nowInMillis - appExpireTime) > maxOverdueTime) {

                    finishAllActivities();
                    AppSession.clear();

                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, SplashActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        } catch (Exception e) {
            finishAllActivities();
            AppSession.clear();

            Intent intent = new Intent();
            intent.setClass(BaseActivity.this, SplashActivity.class);
            startActivity(intent);
            return;
        }
    }

    @Override
    public void onStop() {
        // Ends the page tracking started in onResume, then marks the screen stopped so no progress
        // dialog shows in the background.
        if (currentPageId!=null && !currentPageId.isEmpty()) {
            Analytics.trackPageEnd(currentPageId);
        }

        this.isStopped = true;

        super.onStop();
    }

    /**
     * Chooses the image and the login page index from currentPageId. An unknown id keeps the
     * layout's image and index -1, so a tap does nothing. Visibility follows whether the image has
     * a drawable, not whether the id matched.
     */
    public void showSampleBanner() {
        ViewGroup sampleLayout = (ViewGroup)findViewById(R.id.sampleLayout);
        ImageView sampleImageView = (ImageView)findViewById(R.id.sampleImage);

        if (sampleLayout == null || sampleImageView == null)
            return;

        int index = -1;
        switch (currentPageId) {
            case "AP_MALL":
                sampleImageView.setImageResource(R.mipmap.sample_mall);
                index = 17;
                break;
            case "AP_MY":
                sampleImageView.setImageResource(R.mipmap.sample_mytstar);
                index = 12;
                break;
            case "AP_MAIN":
                sampleImageView.setImageResource(R.mipmap.sample_main);
                index = 0;
                break;
            case "AP_EC":
            case "AP_RT":
            case "AP_VAS":
                sampleImageView.setImageResource(R.mipmap.sample_applyservice);
                index = 18;
                break;
        }

        if (sampleImageView.getDrawable() != null) {
            final int pageIndex = index;
            sampleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap calls requireLogin only for its dialog; the result is ignored.
                    if (pageIndex >= 0) {
                        requireLogin(pageIndex);
                    }
                }
            });
            sampleLayout.setVisibility(View.VISIBLE);
        } else {
            sampleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the back button only when it exists and is visible.
     */
    protected void hideHeaderBack() {
        final ImageView backButton = (ImageView)findViewById(R.id.headerBack);
        if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header and hides the footer, the same as setContentLayout.
     */
    public void setContainerView(View view) {
        this.setupBaseLayout(view, true, false);
    }

    /**
     * Logged-in, guest and fresh-number sessions see the message button; everyone else sees the
     * login button. While the number session is fresh, both buttons only open the requireLogin
     * dialog; otherwise login opens for index and the message button opens the message center.
     * Status is fetched only when not yet loaded and not fresh.
     */
    protected void setupHeaderButtons(final int index) {
        View loginButton = findViewById(R.id.headerLogin);
        View messageView = findViewById(R.id.headerMessage);
        ImageView messageButton = (ImageView)findViewById(R.id.headerMessageIcon);

        if (loginButton == null || messageView == null || messageButton == null)
            return;

        final boolean bLoggedIn = AppSession.isLoggedIn();
        final boolean isVIP = AppSession.isGuestLogin();

        if (bLoggedIn || isVIP || this.isSessionFresh()) {
            if (!AppHelper.messageStatusLoaded && !this.isSessionFresh()) {
                requestMessageStatus();
            }
            loginButton.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }

        View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.headerLogin: {
                        Analytics.trackClick(currentPageId, "AA_LOGIN");
                        openLoginWithPage(index);
                    }
                    break;

                    case R.id.headerMessage: {
                        Analytics.trackClick(currentPageId, "AA_MSG");
                        intent = new Intent(BaseActivity.this, MessageCenterActivity.class);
                    }
                    break;
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        };

        View.OnClickListener guestClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.headerLogin:
                    case R.id.headerMessage: {
                        requireLogin(index);
                        break;
                    }
                }
            }
        };

        if (this.isSessionFresh()) {
            loginButton.setOnClickListener(guestClickListner);
            messageView.setOnClickListener(guestClickListner);
        } else {
            loginButton.setOnClickListener(loginClickListener);
            messageView.setOnClickListener(loginClickListener);
        }
    }

    protected void onLayoutReady() {
    }

    /**
     * Tracks the logout, clears the session, closes every stacked screen and then starts
     * MainActivity, which is not in the stack yet.
     */
    public void logoutAndGoHome() {
        Analytics.trackAction(Analytics.ACTION_LOGOUT);
        this.clearSession();
        finishAllActivities();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Takes the login page index for this screen's class from LoginBaseActivity.getPageIndex.
     */
    protected void openLoginForCurrentPage(boolean shouldCheck) {
        final int pageIndex = LoginBaseActivity.getPageIndex(this.getClass());
        this.redirectToLoginIfNeeded(shouldCheck, pageIndex);
    }

    /**
     * With shouldCheck set and no login, this screen finishes and login opens for pageIndex.
     */
    protected void redirectToLoginIfNeeded(boolean shouldCheck, int pageIndex) {
        if (!shouldCheck)
            return;

        boolean bLoggedIn = AppSession.isLoggedIn();

        if (shouldCheck && !bLoggedIn) {
            finish();
            openLoginWithPage(pageIndex);
        }
    }

    /**
     * An active item with a message only shows that message and returns before tracking. A
     * logged-in user passes the upgrade check first. A guest needs nonTs "Y" or passing
     * checkAccess, and anyone else needs checkAccess. "browser" and "webview" match in any case,
     * but "deeplink" must match exactly. The click is tracked even when access was refused.
     */
    public void handleMenuItem(int pageIndex, ContractInfo item) {
        if (item == null)
            return;

        if (item.activeStatus.equals("Y") && !item.message.isEmpty()) {
            showAlert("提醒", item.message);
            return;
        }

        boolean isVIP = AppSession.isGuestLogin();
        if (AppSession.isLoggedIn()) {
            // 已登入
            if (!checkAppVersion(item.upgradeCheckFlag)) {
                return;
            }
            if (item.type.toLowerCase().equals("browser")) {
                AppHelper.openUrlInBrowser(this, item.link);
            } else if (item.type.toLowerCase().equals("webview")) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, WebViewActivity.class);
                intent.putExtra("gomain", false);
                String fullUrl = AppHelper.appendAppToken(item.link);
                // The URL is handed to WebViewActivity through its static field rather than an
                // intent extra; for logged-in and guest users it first gets the app token
                // appended.
                WebViewActivity.url = fullUrl;
                startActivity(intent);
            } else if (item.type.equals("deeplink") && !item.link.isEmpty()) {
                Uri uri = Uri.parse(item.link);
                String action = uri.getQueryParameter("action");
                // Only the deep link's "action" query parameter is used, with an empty parameter.
                AppHelper.navigateTo(this,action,"",false);
            }
        } else if (isVIP && (item.nonTs.equals("Y") || this.checkAccess(item.needLogin, pageIndex))) {
            // 一般會員
            if (item.type.toLowerCase().equals("browser")) {
                AppHelper.openUrlInBrowser(this, item.link);
            } else if (item.type.toLowerCase().equals("webview")) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, WebViewActivity.class);
                intent.putExtra("gomain", false);
                String fullUrl = AppHelper.appendAppToken(item.link);
                WebViewActivity.url = fullUrl;
                startActivity(intent);
            } else if (item.type.equals("deeplink") && !item.link.isEmpty()) {
                Uri uri = Uri.parse(item.link);
                String action = uri.getQueryParameter("action");
                AppHelper.navigateTo(this,action,"",false);
            }
        } else if (this.checkAccess(item.needLogin, pageIndex)) {
            // 免登入
            if (item.type.toLowerCase().equals("browser")) {
                AppHelper.openUrl(this, item.link, false);
            } else if (item.type.toLowerCase().equals("webview")) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, WebViewActivity.class);
                intent.putExtra("gomain", false);
                // Users who need no login get the raw link with no app token, and browser items
                // open through AppHelper.openUrl instead.
                WebViewActivity.url = item.link;
                startActivity(intent);
            } else if (item.type.equals("deeplink") && !item.link.isEmpty()) {
                Uri uri = Uri.parse(item.link);
                String action = uri.getQueryParameter("action");
                AppHelper.navigateTo(this,action,"",false);
            }
        }

        Analytics.trackClick(currentPageId, item.ubaAction);
    }

    /**
     * Clears the session and closes every screen, then opens login at page 0.
     */
    public void logoutToLogin() {
        clearSession();
        finishAllActivities();

        openLoginWithPage(0);
    }

    /**
     * The tapped child's index picks both the tab activity and its tracking name. The new tab
     * starts before the stack is finished and registers only in its own onCreate, so it survives.
     * Any exception is ignored; a fifth footer child, for example, fails at the array lookup
     * before anything starts.
     */
    private View.OnClickListener footerTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                currentTabIndex = footerContainer.indexOfChild(v);

                startActivity(new Intent(BaseActivity.this, tabActivities[currentTabIndex]));
                finishAllActivities();

                String pageID = currentPageId.isEmpty() ? "NONE" : currentPageId;
                Analytics.trackClick(pageID, tabTrackingNames[currentTabIndex]);
            } catch (Exception e) {
            }
        }
    };
}
