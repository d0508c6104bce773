/*
 * Entry screen for credit-card direct debit. onCreate sets an empty container view and builds the
 * privacy dialog. It then shows a fatal dialog when appConfig.ctcbMaintain.flag is "Y"; otherwise
 * it hands off through handleMenuItem(12, directDebit) and finishes. A reply with request code
 * 5035 is parsed into CardParser and kept in queryResult. Its result chooses the change fragment,
 * the apply fragment or a confirm dialog, and both fragments receive queryResult as a serializable
 * argument. The options menu opens the privacy dialog.
 */
package com.oblemex.activity.customerservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.directdebit.ChangeDirectDebitFragment;
import app.directdebit.CreditCardDirectDebitFragment;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.CardParser;

import net.HttpResult;

import app.util.AppHelper;

public class DirectDebitWithCreditCardActivity extends BaseActivity {

    /**
     * Set only when a 5035 reply arrives. showFragmentFor passes it on, so it must run after the
     * reply.
     */
    private CardParser queryResult;
    private Dialog privacyDialog;

    /**
     * "apply" builds CreditCardDirectDebitFragment with the query result and the launching
     * intent's extras under "credit_card_info". "change" builds ChangeDirectDebitFragment with the
     * query result only. Any other type returns without changing the screen.
     */
    private void showFragmentFor(String type) {
        Fragment fragment;
        Bundle data;
        if (type.equals("apply")) {
        	fragment = new CreditCardDirectDebitFragment();
            data = new Bundle();
            data.putSerializable("queryDirectDebitJsonData", queryResult);
            data.putBundle("credit_card_info", getIntent().getExtras());
        } 
        else if (type.equals("change")) {
            fragment = new ChangeDirectDebitFragment();
            data = new Bundle();
            data.putSerializable("queryDirectDebitJsonData", queryResult);
        } 
        else
            return;

        fragment.setArguments(data);
        replaceFragment(fragment);
    }

    /**
     * Loads a bundled HTML asset into a WebView. The dialog is built once in onCreate and reused,
     * so showPrivacyDialog relies on onCreate having run.
     */
    private void buildPrivacyDialog() {
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/privacy_of_direct_debit_with_creditcard.html");
        privacyDialog = new AlertDialog.Builder(this).setTitle("隱私權聲明條款")
                .setView(webView).setPositiveButton("確定", null).create();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace leaves at most one fragment in baseContainer.
        fragmentManager.beginTransaction().replace(R.id.baseContainer, fragment).commit();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. No finishes the activity, and OK
     * continues to the apply form.
     */
    private void showConfirmDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showFragmentFor("apply");
                            }
                        })
                .create().show();
    }

    /**
     * For 5035, code "00000" means the query succeeded. Result "1" opens the change form, "2"
     * opens the apply form, and "5" or "6" asks for confirmation with warningMessage. Any other
     * result, or any other code, shows message in a fatal dialog. Other request codes are left to
     * super.
     */
    @Override
    public void onResult(int resultCode, HttpResult result) {
        super.onResult(resultCode, result);
        switch(resultCode) {
            case 5035:
                dismissProgressDialog();
                queryResult = new CardParser();
                queryResult.parse(result.body);
                if (queryResult.code.equals("00000")) {
                    String queryResultStatus = queryResult.result;

                    if (queryResultStatus.equals("1"))
                        showFragmentFor("change");
                    else if (queryResultStatus.equals("2"))
                        showFragmentFor("apply");
                    else if (queryResultStatus.equals("5") || queryResultStatus.equals("6"))
                        showConfirmDialog(queryResult.warningMessage);
                    else
                        showFatalErrorDialog("訊息", queryResult.message);
                } 
                else {
                    showFatalErrorDialog("訊息", queryResult.message);
                }
                break;
        }
    }

    protected void showPrivacyDialog() {
        privacyDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        View contentView = new View(this);
        setContainerView(contentView);
        buildPrivacyDialog();
        onLayoutReady();
        // When appConfig is null, both the maintenance dialog and the hand-off are skipped and the
        // activity just finishes.
        if(AppHelper.appConfig != null && (AppHelper.appConfig.ctcbMaintain.flag).equals("Y")) {
        	showFatalErrorDialog(AppHelper.appConfig.ctcbMaintain.detail, AppHelper.appConfig.ctcbMaintain.message);
        }
        else {
	        if(AppHelper.appConfig != null)
	        	handleMenuItem(12, AppHelper.appConfig.directDebit);
	        finish();
        }
    }

    /**
     * Adds the privacy item from menu_privacy.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_privacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_privacy) {
            showPrivacyDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing beyond super.
     */
    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
    }
}
