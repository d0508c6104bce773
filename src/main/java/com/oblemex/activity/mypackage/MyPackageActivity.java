/*
 * Builds the account screen with two tabs: a basic-management tab for line, contract, relation,
 * referral and group details, and a service tab for carrier billing, banners and value-added
 * services. onCreate binds every view through onLayoutReady, reads the "tab" and "isEbill" extras,
 * picks a tab, and then shows the login mask, the guest layout or the member layout. Each tab
 * section is drawn from a static cache in AppHelper when one exists. Otherwise a fetch method
 * sends an encrypted POST through ApiClient with a numeric code, and onResult uses that code to
 * route the reply to the matching show method. onClick uses the clicked view's id to pick a next
 * screen, a browser URL, a switch update or a quota change.
 */
package com.oblemex.activity.mypackage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.oblemex.activity.account.ApplyEbillActivity;
import com.oblemex.activity.account.EditEmailActivity;
import com.oblemex.activity.account.MemberCenterActivity;
import com.oblemex.activity.account.MgmRecordActivity;
import com.oblemex.activity.account.MyProjectActivity;
import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.activity.cbmp.SetSecurityCodeActivity;
import com.oblemex.activity.cbmp.UserQuotaActivity;
import com.oblemex.activity.main.ApplyServiceActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.BillView;
import com.oblemex.view.ExpandView.ExpandLastFlowView;
import com.oblemex.view.PdrView;
import com.oblemex.view.SlideBannerView;
import com.oblemex.view.UnLoginMaskLayout;

import eightbitlab.com.blurview.BlurView;

import blur.RenderScriptBlurEngine;
import dialog.MemoListDialog;
import net.HttpResult;

import api.ApiClient;
import api.BannerGroup;
import api.BillParser;
import api.BillingProfile;
import api.CardParser;
import api.ContractInfo;
import api.DataPlanInfo;
import api.FamilyGroupResponse;
import api.HomeInfo;
import api.KeyValue;
import api.MgmRewardResponse;
import api.PromoParser;
import api.QuotaInfo;
import api.QuotaResponse;
import api.RelatedInfo;
import api.ResultInfo;
import api.TripleText;
import api.VasAppliedResponse;
import api.VasDiyResponse;
import api.LockStatus;

import app.util.AccountService;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.BankSpinnerAdapter;
import app.util.DeviceInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both network replies (onResult) and clicks (onClick) through BaseActivity hooks. It
 * registers itself as the listener for most bound views and as the callback for every ApiClient
 * request it sends.
 */
public class MyPackageActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and can be set from outside. In the shown code it
     * is only read and cleared: when it is true, fetchProfile shows the progress dialog once and
     * resets it, and onResume calls fetchProfile even if a bill for the current number is already
     * in the memory cache.
     */
    public static boolean isDataLoading = false;

    private LinearLayout     mytstarLayout;
    private LinearLayout     userLayout;
    private LinearLayout     nonUserLayout;

    private LinearLayout     tabLayout;
    private TextView         basicManagerTab;
    private TextView         serviceTab;
    private View             msisdnLineView;
    private View             serviceLineView;
    private LinearLayout     serviceLayout;
    private LinearLayout     basicManagerLayout;

    private UnLoginMaskLayout unLoginMaskLayout;

    private RelativeLayout    cardLayout;
    private RelativeLayout    cardBarcodeLayout;

    /**
     * selectTab swaps these four resources between the two tabs. The selected tab gets
     * tabTextColor and tabLineDrawable with its underline visible, and the other tab gets the
     * disabled pair with its underline set to GONE.
     */
    private int tabTextColor         = R.color.myTstarTabTextColor;
    private int tabTextColorDisabled = R.color.middleTitleColor;
    private int tabLineDrawable = R.drawable.bg_mytstar_tab_line;
    private int tabLineDisabledDrawable = R.drawable.bg_mytstar_tab_line_disable;

    private LinearLayout tclubIconLayout = null;
    private TextView     tclubType       = null;
    private TextView     nameText        = null;
    private ImageView    settingIcon     = null;
    private TextView     msisdnText      = null;

    private ImageView barcodeImage     = null;
    private ImageView barcodeBackIcon  = null;
    private TextView  cardPidText      = null;
    private ImageView tclubArrowIcon   = null;
    private BillView  billView         = null;

    private LinearLayout contractAreaLayout = null;
    private TextView     contractNameText   = null;
    private ExpandLastFlowView lastFlowView   = null;

    private LinearLayout groupByLayout           = null;
    private LinearLayout groupByRecordButton     = null;
    private LinearLayout groupByMemberCountLayout = null;
    private TextView groupByTitle = null;
    private TextView groupByMemberCount = null;

    private LinearLayout mgmLayout                   = null;
    private LinearLayout mgmRecordButton             = null;
    private LinearLayout mgmDetailLayout             = null;
    private TextView     mgmEffectiveAmtText         = null;
    private TextView     mgmInvalidAmtText           = null;
    private TextView     mgmPeopleText               = null;
    private TextView     mgmAmtText                  = null;

    private LinearLayout annualPayLayout = null;
    private TextView promoTitleText = null;
    private TextView promoBodyText = null;
    private TextView annualPayButton = null;

    private LinearLayout dcbMore = null;
    private LinearLayout dcbArea = null;
    private TextView     dcbDescText = null;

    private LinearLayout userQuotaArea = null;
    private LinearLayout userQuotaButton = null;
    private TextView userQuotaDcbPaymentText = null;
    private Spinner availableQuotaSpinner = null;
    private TextView userRemainingText = null;
    private TextView userMaxQuotaText = null;
    private TextView availableQuotaText = null;
    private TextView creditQuotaText = null;
    private LinearLayout overPaymentArea = null;
    private ProgressBar quotaProgressBar = null;

    private Switch dcbSwitch = null;
    private View dcbButton = null;
    private View dcbButtonText = null;
    private ImageView quotaIcon = null;
    private Switch mpgSwitch = null;
    private View mpgButton = null;
    private View mpgButtonText = null;
    private LinearLayout userSettingLayout = null;
    /**
     * Starts empty so that a click on the payment text before the quota data arrives does nothing.
     * showDcbInfo overwrites it with the payment URL from the quota reply, and the click handler
     * opens it only when it is non-null and non-empty.
     */
    private String userQuotaPaymentUrl = "";

    private LinearLayout dcbBannerLayout = null;
    private SlideBannerView bannerView = null;

    private LinearLayout serviceAndSettingArea = null;
    private LinearLayout basicServiceLayout = null;
    private ViewGroup    roamingLayout = null;
    private LinearLayout volteLayout = null;
    private LinearLayout creditTransferLayout = null;
    private LinearLayout ebillLayout = null;
    private LinearLayout electronicInvoiceLayout = null;

    private LinearLayout relationLayout = null;
    private TextView relationPostpayTitle = null;
    private TextView relationDesc = null;
    private RelativeLayout relationButton = null;
    private View relationMoreRingButton = null;
    private LinearLayout relationPostpayButton = null;
    private LinearLayout relationPrepaidButton = null;
    private TextView prepayAmountText = null;
    private TextView postpayAmountText = null;

    private LinearLayout addValueServiceLayout = null;
    private LinearLayout addValueServiceEffectiveLayout = null;
    private LinearLayout addValueServiceAppliedList = null;

    private LinearLayout trialBannerArea = null;
    private TextView trialBannerTitle = null;

    private LinearLayout vasDiyLayout = null;
    private LinearLayout vasDiyAppliedList = null;
    private LinearLayout vasDiyCandidateList = null;
    private LinearLayout vasDiyIconLayout = null;
    private LinearLayout vasDiyCandidateIconLayout = null;
    private TextView     vasDiyDescText = null;
    private ImageView    vasDiyBindIcon = null;
    private TextView     vasDiyCandidateText = null;
    private TextView     vasDiyBindText = null;

    private View onlineOrderArea = null;
    private View onlineOrderButton = null;
    private View nonTsOnlineOrderArea = null;
    private View nonTsOnlineOrderButton = null;

    private LinearLayout pdrLayout = null;
    private PdrView pdrView = null;
    private PdrView nonTsPdrView = null;

    private LinearLayout annualPayAreaLayout = null;
    private ImageView    annualPayNoticeIcon = null;
    private LinearLayout annualPayListLayout = null;
    /**
     * Indexed by row position in showPromo. Panel row i gets annualPayIcons[i] while i is below 5;
     * rows from index 5 on keep whatever icon the item_annual_pay layout declares.
     */
    private int[]        annualPayIcons = {
            R.drawable.ic_icon_active_date,
            R.drawable.ic_icon_annual_start,
            R.drawable.ic_icon_rebate,
            R.drawable.ic_icon_deducted,
            R.drawable.ic_icon_quota
    };

    private LinearLayout customerServiceArea = null;
    private LinearLayout nonTsCustomerServiceArea = null;
    private LinearLayout contactUsLayout = null;//聯絡我們
    private LinearLayout nonTsContactUsLayout = null;//聯絡我們
    private LinearLayout queryTicketLayout = null;//查看待辦
    private LinearLayout repairWarrantyLayout = null;//保養與維修
    private LinearLayout searchPhoneTypeLayout = null;//搜尋手機型號

    private boolean hasStopped = false;

    /**
     * Set from the "isEbill" intent extra. While it is true, a click on the e-bill row goes to
     * openEbillSetting instead of the generic menu handler. selectTab and the billing-profile
     * reply each perform that click once the billing profile is cached, then clear the flag so the
     * flow runs a single time.
     */
    public boolean isEbillEntry = false;
    private String  emptyString = "";
    /**
     * Written back to the window attributes when the barcode view is closed.
     * WindowManager.LayoutParams.screenBrightness takes 0 to 1, so 1.0F restores full brightness
     * rather than the system default.
     */
    private float   defaultBrightness = 1.0F;

    /**
     * currentPageId is the page tag passed as the first argument of every Analytics.logEvent call
     * in this class.
     */
    public MyPackageActivity() {
        currentPageId = "AP_MY";
    }

    /**
     * Reads the banner group straight from AppHelper.homeInfo, so the caller must make sure
     * homeInfo is set. The banner container is shown only when the group has at least one item; a
     * null group, a null item list or an empty item list hides the container.
     */
    private void showBanner() {
        BannerGroup bg = AppHelper.homeInfo.banner;
        if (bg != null && bg.items != null && bg.items.size() > 0) {
            dcbBannerLayout.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBannerData(bg);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            dcbBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The whole group section is shown only when the reply is non-null, successful and has showCgc
     * set; otherwise it is hidden. The subtitle goes through Html.fromHtml, so server markup such
     * as bold tags is rendered. The record button and the member-count row are switched
     * independently by their own flags.
     */
    private void showGroupByInfo(FamilyGroupResponse info) {
        if (info != null && info.isSuccess() && info.showCgc) {
            setGroupByVisibility(View.VISIBLE);
            groupByTitle.setText(Html.fromHtml(info.subtitle));
            if (info.showRecordButton) {
                groupByRecordButton.setVisibility(View.VISIBLE);
            } else {
                groupByRecordButton.setVisibility(View.GONE);
            }
            if (info.showMember) {
                groupByMemberCountLayout.setVisibility(View.VISIBLE);
                groupByMemberCount.setText(info.memberCount);
            } else {
                groupByMemberCountLayout.setVisibility(View.GONE);
            }
        } else {
            setGroupByVisibility(View.GONE);
        }
    }

    /**
     * A null reply returns at once and leaves the section as it was. The detail block needs both
     * showMgm and showDetail. The record button follows only showRecordButton, even when the
     * layout around it has just been hidden. Amounts get a "$" prefix, e.g. effectiveAmt "300" is
     * shown as "$300".
     */
    private void showMgmInfo(MgmRewardResponse info) {
        if (info == null) {
            return;
        }
        if (info.showMgm && info.showDetail) {
            mgmLayout.setVisibility(View.VISIBLE);
            mgmDetailLayout.setVisibility(View.VISIBLE);
            mgmEffectiveAmtText.setText("$" + info.effectiveAmt);
            mgmInvalidAmtText.setText("$" + info.invalidAmt);
            mgmPeopleText.setText(info.people);
            mgmAmtText.setText("$" + info.amt);
        } else {
            mgmLayout.setVisibility(View.GONE);
        }
        if (info.showRecordButton) {
            mgmRecordButton.setVisibility(View.VISIBLE);
        } else {
            mgmRecordButton.setVisibility(View.GONE);
        }
    }

    /**
     * The config flag disableTpocket wins over everything and hides both views. Otherwise guests
     * get the non-member view and the non-user layout, and members get the member view and its
     * layout. Neither view is hidden on this path.
     */
    private void showPdrView() {
        if (AppHelper.appConfig != null && AppHelper.appConfig.disableTpocket) {
            nonTsPdrView.setVisibility(View.GONE);
            pdrView.setVisibility(View.GONE);
            return;
        }

        // The null checks on the views come after the disable branch, so they only guard the
        // visibility calls in the guest and member paths.
        if (AppSession.isGuestLogin()) {
            if (nonTsPdrView == null) return;
            nonUserLayout.setVisibility(View.VISIBLE);
            nonTsPdrView.setVisibility(View.VISIBLE);
        } else {
            if (pdrView == null) return;
            pdrLayout.setVisibility(View.VISIBLE);
            pdrView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the 5035 reply to the bill view. Nothing happens when the view was not found in the
     * layout.
     */
    private void showBillQuery(CardParser info) {
        if (billView != null) {
            billView.setQueryData(info);
        }
    }

    /**
     * Needs a non-null, successful reply with showPfs set; any other reply hides the section. The
     * amounts are turned into text by string concatenation, e.g. postpayAmount 150 becomes "150".
     * The click listeners were already set in onLayoutReady and are set again here.
     */
    private void showRelationInfo(RelatedInfo info) {
        if (info != null && info.isSuccess() && info.showPfs) {
            relationPostpayTitle.setText(info.subtitle);
            relationDesc.setText(info.description);
            relationLayout.setVisibility(View.VISIBLE);
            relationButton.setOnClickListener(this);
            relationPrepaidButton.setOnClickListener(this);
            postpayAmountText.setText("" + info.postpayAmount);
            prepayAmountText.setText("" + info.prepayAmount);
        } else {
            relationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The view is made visible before the data is set, so an exception thrown from setUnbillData
     * can hide it again. A null or failed reply leaves the view's visibility unchanged.
     */
    private void showUnbillInfo(DataPlanInfo info) {
        if (info != null && info.isSuccess()) {
            lastFlowView.setVisibility(View.VISIBLE);
            try {
                lastFlowView.setUnbillData(info);
            } catch (Exception e) {
                lastFlowView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for a logged-in member. The number is passed through AppHelper.maskDigits before
     * display. vipDegree must be non-null: it is lower-cased with Locale.ROOT before the compare.
     */
    private void showVipInfo() {
        if (AppSession.isLoggedIn()) {
            msisdnText.setText(AppHelper.maskDigits(AppSession.msisdn));
            tclubType.setText(AppSession.vipReward);
            // The arrow and click-through are turned off for the degrees "non_vip" and "new" (any
            // case) and for an empty degree. For example "NON_VIP" turns them off and "gold" turns
            // them on.
            if (AppSession.vipDegree.toLowerCase(Locale.ROOT).equals("non_vip") || AppSession.vipDegree.toLowerCase(Locale.ROOT).equals("new") || AppSession.vipDegree.isEmpty()) {
                tclubArrowIcon.setVisibility(View.GONE);
                tclubIconLayout.setOnClickListener(null);
            } else {
                tclubArrowIcon.setVisibility(View.VISIBLE);
                tclubIconLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * Draws nothing unless both AppHelper.quotaInfo and the argument are non-null. The
     * adjustable-quota branch reads canAdjust from AppHelper.quotaInfo, while every displayed
     * value comes from the argument. A failed reply hides the whole carrier-billing area.
     */
    private void showDcbInfo(QuotaInfo info) {
        if (AppHelper.quotaInfo != null && info != null)  {
            if (info.isSuccess()) {
                if (info.showDcb) {
                    dcbArea.setVisibility(View.VISIBLE);
                } else {
                    dcbArea.setVisibility(View.GONE);
                }

                // A listener is attached only when a URL is present. When url is empty, any
                // listener from an earlier call stays in place. The listener writes the URL into
                // the static WebViewActivity.url before starting that activity.
                if (!info.url.isEmpty()) {
                    dcbMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.logEvent(currentPageId, "AA_DCB_KNOW");
                            WebViewActivity.url = info.url;
                            startActivity(new Intent(MyPackageActivity.this, WebViewActivity.class));
                        }
                    });
                }

                // Each switch shows the inverse of its lock: locked true leaves it unchecked. The
                // LockStatus object is stored as the switch's tag, and onClick reads it back from
                // there to decide whether a toggle may be sent.
                LockStatus dcbLock = info.dcbQuota;
                LockStatus mpgLock = info.mpgQuota;

                dcbSwitch.setChecked(!dcbLock.locked);
                dcbSwitch.setTag(dcbLock);
                // The switch is shown only when the server allows a switch and the service is
                // locked. Otherwise the switch is hidden and the guide button becomes clickable
                // with its text shown. For example, showSwitch true with locked false hides the
                // switch and shows the button.
                if (dcbLock.showSwitch && dcbLock.locked) {
                    dcbSwitch.setVisibility(View.VISIBLE);
                    dcbButton.setOnClickListener(null);
                    dcbButtonText.setVisibility(View.GONE);
                } else {
                    dcbSwitch.setVisibility(View.GONE);
                    dcbButton.setOnClickListener(this);
                    dcbButtonText.setVisibility(View.VISIBLE);
                }

                // Applies the same switch-or-button rule as the carrier-billing pair above, this
                // time to the micropayment lock.
                mpgSwitch.setChecked(!mpgLock.locked);
                mpgSwitch.setTag(mpgLock);
                if (mpgLock.showSwitch && mpgLock.locked) {
                    mpgSwitch.setVisibility(View.VISIBLE);
                    mpgButton.setOnClickListener(null);
                    mpgButtonText.setVisibility(View.GONE);
                } else {
                    mpgSwitch.setVisibility(View.GONE);
                    mpgButton.setOnClickListener(this);
                    mpgButtonText.setVisibility(View.VISIBLE);
                }

                // An empty description hides the text view instead of leaving an empty line.
                // info.description must be non-null because isEmpty is called on it directly.
                if (info.description.isEmpty()) {
                    dcbDescText.setVisibility(View.GONE);
                } else {
                    dcbDescText.setVisibility(View.VISIBLE);
                    dcbDescText.setText(info.description);
                }

                // When canAdjust is false, both the quota picker and the over-payment area are
                // hidden. The payment URL below is still stored either way.
                if (AppHelper.quotaInfo.canAdjust) {
                    userRemainingText.setText(info.remainingText);
                    userMaxQuotaText.setText("代收與溢繳總額" + info.maxQuotaText);
                    creditQuotaText.setText("你最高可設定至$" + AppHelper.formatDecimal(info.creditQuota));
                    // Both values are parsed as int. For example, maxQuota "5000" with remaining
                    // "1200" fills the bar to 24%. A value that is not a whole number throws; the
                    // exception is swallowed after the area has been made visible, so the bar
                    // keeps its previous max and progress.
                    try {
                        overPaymentArea.setVisibility(View.VISIBLE);
                        quotaProgressBar.setMax(Integer.parseInt(info.maxQuota));
                        quotaProgressBar.setProgress(Integer.parseInt(info.remaining));
                    } catch (Exception e) {
                    }

                    // The picker is shown only when the reply lists at least one selectable
                    // amount. availableQuotaText shows the current quota through parseIntSafe with
                    // a "$" prefix.
                    if (info.availableQuotaList != null && info.availableQuotaList.size() > 0) {
                        availableQuotaText.setText("$" + AppHelper.parseIntSafe(info.userQuota));
                        userQuotaArea.setVisibility(View.VISIBLE);
                        availableQuotaSpinner.setAdapter(new BankSpinnerAdapter(MyPackageActivity.this, info.availableQuotaList));
                        // The listener is removed before the adapter's first item is selected with
                        // animation off. A new listener is attached only after a 100 ms delay on
                        // the main thread, so that setting the adapter, the initial selection and
                        // the first layout pass do not show up as user choices and open the
                        // confirmation dialog.
                        availableQuotaSpinner.setOnItemSelectedListener(null);
                        availableQuotaSpinner.setSelection(0, false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                availableQuotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                                        // Items are read back as Strings from the reply's own
                                        // list, so the list must hold strings in the same order as
                                        // the adapter. An empty item opens no dialog. Confirming
                                        // calls changeQuota with the raw item, which sends request
                                        // 5109.
                                        final String item = (String) info.availableQuotaList.get(i);
                                        if (!item.isEmpty()) {
                                            new AlertDialog.Builder(MyPackageActivity.this)
                                                    .setMessage("請確認電信帳單代收調整額度至 " + AppHelper.formatDecimal(item) + "元\n\n提醒你，按下確認立即生效。")
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int j) {
                                                            Analytics.logEvent(currentPageId, "A030601");
                                                            changeQuota(item);
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, null)
                                                    .create().show();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }, 100);
                    } else {
                        userQuotaArea.setVisibility(View.GONE);
                    }
                } else {
                    userQuotaArea.setVisibility(View.GONE);
                    overPaymentArea.setVisibility(View.GONE);
                }
                // Stored even when canAdjust is false, so the payment link still works when the
                // picker is hidden.
                userQuotaPaymentUrl = info.dcbPaymentUrl;
            } else {
                dcbArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a non-null, successful reply with showVasDiy set. Unlike several other show methods,
     * it does not hide the section on failure; the 5125 branch of onResult does that instead.
     */
    private void showVasDiyInfo(VasDiyResponse info) {
        if (info != null && info.isSuccess() && info.showVasDiy) {
            vasDiyLayout.setVisibility(View.VISIBLE);

            vasDiyDescText.setText(info.description);
            // When bound, at most three applied services get an icon: index 0 to 2 are added and
            // the loop breaks at index 3. For example, five applied services give three icons. The
            // icon row is cleared first, so repeated calls do not pile up icons.
            if (info.binding) {
                vasDiyBindIcon.setImageResource(R.drawable.ic_icon_started_service);
                vasDiyBindText.setText(getText(R.string.myPackageVasDiyIsBind));
                vasDiyIconLayout.setVisibility(View.VISIBLE);
                vasDiyIconLayout.removeAllViews();
                int index = 0;
                for (TripleText triple : info.appliedList) {
                    if (index > 2) {
                        break;
                    }
                    AppHelper.addIconView(this, vasDiyIconLayout, triple.third);
                    index++;
                }
            } else {
                vasDiyBindIcon.setImageResource(R.drawable.ic_exclamation_mark);
                vasDiyBindText.setText(info.bindingText);
            }
            // The candidate icon row is cleared on every call, but only the first candidate is
            // drawn. When the candidate list is empty, the candidate row keeps its earlier
            // visibility.
            vasDiyCandidateIconLayout.removeAllViews();
            if (info.candidateList != null && info.candidateList.size() > 0) {
                vasDiyCandidateList.setVisibility(View.VISIBLE);
                TripleText triple = info.candidateList.get(0);
                vasDiyCandidateText.setText(triple.second);
                AppHelper.addIconView(this, vasDiyCandidateIconLayout, triple.third);
            }
        }
    }

    private void setGroupByVisibility(int visibility) {
        groupByLayout.setVisibility(visibility);
    }

    /**
     * A null config hides the whole area. Each of the five entries is hidden only when its
     * activeStatus is "Y" and its message is empty; any other combination shows it. The area
     * itself is shown when at least one entry is visible, so five active entries with empty
     * messages hide it.
     */
    private void updateCustomerServiceArea() {
        if (AppHelper.appConfig == null) {
            customerServiceArea.setVisibility(View.GONE);
            return;
        }

        boolean showMenu = false;

        // Every entry read here must be non-null in the config with non-null activeStatus and
        // message, because equals and isEmpty are called on them directly.
        if (AppHelper.appConfig.customerService.activeStatus.equals("Y") && AppHelper.appConfig.customerService.message.isEmpty()) {
            contactUsLayout.setVisibility(View.GONE);
        } else {
            contactUsLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.ticketQuery.activeStatus.equals("Y") && AppHelper.appConfig.ticketQuery.message.isEmpty()) {
            queryTicketLayout.setVisibility(View.GONE);
        } else {
            queryTicketLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.repairWarranty.activeStatus.equals("Y") && AppHelper.appConfig.repairWarranty.message.isEmpty()) {
            repairWarrantyLayout.setVisibility(View.GONE);
        } else {
            repairWarrantyLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.phoneSpec.activeStatus.equals("Y") && AppHelper.appConfig.phoneSpec.message.isEmpty()) {
            searchPhoneTypeLayout.setVisibility(View.GONE);
        } else {
            searchPhoneTypeLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.ebillApply.activeStatus.equals("Y") && AppHelper.appConfig.ebillApply.message.isEmpty()) {
            ebillLayout.setVisibility(View.GONE);
        } else {
            ebillLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (showMenu) {
            customerServiceArea.setVisibility(View.VISIBLE);
        } else {
            customerServiceArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the record list from the cached family-group reply in a MemoListDialog. It returns
     * silently when nothing is cached.
     */
    private void showGroupByRecord() {
        if (AppHelper.familyGroup == null) {
            return;
        }
        new MemoListDialog(this, AppHelper.familyGroup.recordList).show();
    }

    /**
     * Guest variant of the customer-service rule: the single non-member area follows the
     * customerService entry alone. A null config leaves the area as it was.
     */
    private void updateNonUserArea() {
        if (AppHelper.appConfig == null) {
            return;
        }

        if (AppHelper.appConfig.customerService.activeStatus.equals("Y") && AppHelper.appConfig.customerService.message.isEmpty()) {
            nonTsCustomerServiceArea.setVisibility(View.GONE);
        } else {
            nonTsCustomerServiceArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One config entry drives both the member and non-member order areas, so they always change
     * together. onLayoutReady calls this once right after both areas are bound.
     */
    private void updateOnlineOrderArea() {
        if (AppHelper.appConfig == null) {
            return;
        }

        if (AppHelper.appConfig.orderQuery.activeStatus.equals("Y") && AppHelper.appConfig.orderQuery.message.isEmpty()) {
            onlineOrderArea.setVisibility(View.GONE);
            nonTsOnlineOrderArea.setVisibility(View.GONE);
        } else {
            onlineOrderArea.setVisibility(View.VISIBLE);
            nonTsOnlineOrderArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same visibility rule as updateCustomerServiceArea, applied to the roaming, basic-service and
     * VoLTE entries. A null config hides the whole service-and-setting area.
     */
    private void updateServiceArea() {
        if (AppHelper.appConfig == null) {
            serviceAndSettingArea.setVisibility(View.GONE);
            return;
        }

        boolean showMenu = false;

        if (AppHelper.appConfig.roaming.activeStatus.equals("Y") && AppHelper.appConfig.roaming.message.isEmpty()) {
            roamingLayout.setVisibility(View.GONE);
        } else {
            roamingLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.basicSvc.activeStatus.equals("Y") && AppHelper.appConfig.basicSvc.message.isEmpty()) {
            basicServiceLayout.setVisibility(View.GONE);
        } else {
            basicServiceLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (AppHelper.appConfig.volte.activeStatus.equals("Y") && AppHelper.appConfig.volte.message.isEmpty()) {
            volteLayout.setVisibility(View.GONE);
        } else {
            volteLayout.setVisibility(View.VISIBLE);
            showMenu = true;
        }

        if (showMenu) {
            serviceAndSettingArea.setVisibility(View.VISIBLE);
        } else {
            serviceAndSettingArea.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the e-bill screen by the cached profile's memberType. "Y" opens email editing
     * directly. "A" or "W" first shows the profile message with a button that opens email editing.
     * "S" or "N" opens the application screen. Any other value shows an alert with the profile
     * message, or a fixed busy text when that message is empty. It expects
     * AppHelper.billingProfile to be non-null and dereferences it without a check.
     */
    private void openEbillSetting() {
        Intent intent;
        if (AppHelper.billingProfile.memberType.equals("Y")) {
            intent = new Intent(MyPackageActivity.this, EditEmailActivity.class);
        } else if (AppHelper.billingProfile.memberType.equals("A") || AppHelper.billingProfile.memberType.equals("W")) {
            new AlertDialog.Builder(MyPackageActivity.this)
                    .setTitle("提醒")
                    .setMessage(AppHelper.billingProfile.showMessage)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton("修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(MyPackageActivity.this, EditEmailActivity.class);
                            // The dialog path starts its own activity and returns early. The
                            // direct paths fall through to the shared startActivityForResult
                            // below, and both use request code 8192.
                            startActivityForResult(intent, 8192);
                        }
                    }).create().show();
            return;
        } else if (AppHelper.billingProfile.memberType.equals("S") || AppHelper.billingProfile.memberType.equals("N")) {
            intent = new Intent(MyPackageActivity.this, ApplyEbillActivity.class);
        } else {
            String message = AppHelper.billingProfile.showMessage;
            if (message.isEmpty()) {
                message = "系統忙碌中，請稍候再試。";
            }
            showAlert("提醒", message);
            return;
        }
        startActivityForResult(intent, 8192);
    }

    /**
     * Sends request 5019, whose reply goes to showBarcode. The fields are put into a JSON object,
     * encrypted as one string with AppHelper.aesEncrypt, and wrapped under "data" with moduleName
     * "app"; every other fetch in this class uses the same envelope. If a put throws, the
     * exception is swallowed and the request is still sent with whatever postJson already holds.
     */
    private void fetchProfile() {
        if (isDataLoading) {
            showProgressDialog("讀取資訊中...");
            isDataLoading = false;
        }

        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("acctId", AppSession.acctId);
            json.put("custId", AppSession.custId);
            json.put("custType", AppSession.custType);
            json.put("isMainMsisdn", AppSession.isMainMsisdn ? "Y" : "N");
            json.put("showPaymentInfo", "Y");
            json.put("showBillingDetail", "N");
            json.put("loginMsisdn", AppSession.msisdn);
            json.put("billingCycle", AppSession.billingCycle);
            json.put("displayNickname", AppSession.displayNickname);
            json.put("channel", "APP");
            json.put("osType", "2");
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
            // Set only after encryption and both envelope puts succeed. A JSONException skips this
            // line.
            AppHelper.userInfoRequested = true;
        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5019, this, ApiUrls.getBillInfoByContractUrl(), "POST", postJson, null);
    }

    /**
     * Despite its name, this posts to the banner URL as request 5161, and the reply branch calls
     * showBanner. Members send contract and nickname fields, guests send only the number, and
     * anyone else sends only osType.
     */
    private void fetchVasDiy() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            if (AppSession.isLoggedIn()) {
                json.put("msisdn", AppSession.msisdn);
                json.put("isRX", AppSession.isRx ? "Y" : "N");
                json.put("companyId", AppSession.companyId);
                json.put("contractId", AppSession.contractId);
                json.put("projectEffectiveDate", AppSession.projectEffectiveDate);
                json.put("expiredDate", AppSession.expiredDate);
                json.put("custName", AppSession.displayNickname);
            } else if (AppSession.isGuestLogin()) {
                json.put("msisdn", AppSession.msisdn);
            }
            json.put("osType", "2");
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5161, this, ApiUrls.getBannerUrl(), "POST", postJson, null);
    }

    /**
     * The billing-profile query is delegated to AccountService under code 5119. Its reply is
     * cached in AppHelper.billingProfile by onResult and may fire the pending e-bill click.
     */
    private void fetchUserInfo() {
        AccountService.queryBillingProfile(5119, this);
    }

    /**
     * Request 5153. Its success branch in onResult calls showServiceList and its failure branch
     * hides the value-added section. Members also send their U25 flag and VIP fields.
     */
    private void fetchVasInfo() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            if (AppSession.isLoggedIn()) {
                json.put("msisdn", AppSession.msisdn);
                json.put("contractId", AppSession.contractId);
                json.put("isU25", AppSession.isU25 ? "Y" : "N");
                json.put("vipDegree", AppSession.vipDegree);
                json.put("vipReward", AppSession.vipReward);
            } else if (AppSession.isGuestLogin()) {
                json.put("msisdn", AppSession.msisdn);
            }
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());

            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", postJson, null);
    }

    /**
     * Request 5125, routed to showVasDiyInfo on success. It sends the number, contract and project
     * code whatever the login state.
     */
    private void fetchVasCandidate() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("msisdn", AppSession.msisdn);
            json.put("osType", "2");
            json.put("contractId", AppSession.contractId);
            json.put("projectCode", AppSession.projectCode);
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5125, this, ApiUrls.getVasChooseUrl(), "POST", postJson, null);
    }

    /**
     * Request 5026. Its reply is dropped by onResult once hasStopped is set.
     */
    private void fetchGroupBy() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("channel", "APP");
            json.put("osType", "2");
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5026, this, ApiUrls.getCgcUrl(), "POST", postJson, null);
    }

    /**
     * Request 5123. A successful reply is the one section result that onResult caches in
     * AppHelper, so later tab switches reuse it.
     */
    private void fetchMgm() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("osType", "2");
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5123, this, ApiUrls.getCmsMgmUrl(), "POST", postJson, null);
    }

    /**
     * Request 5110. A failed reply hides the relation button and shows the server message as an
     * error.
     */
    private void fetchRelation() {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("custId", AppSession.custId);
            json.put("companyId", AppSession.companyId);
            json.put("osType", "2");
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5110, this, ApiUrls.getPfsMgmtUrl(), "POST", postJson, null);
    }

    /**
     * Request 5108, the quota query. A successful switch change or quota change also calls this
     * again to redraw the switches and amounts.
     */
    private void fetchDcb() {
        showProgressDialog("請稍候...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("custType", AppSession.custType);
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5108, this, ApiUrls.getQuotaQuery6Url(), "POST", postJson, null);
    }

    /**
     * Request 5066, the unbilled-usage query, routed to showUnbillInfo. It shows no progress
     * dialog, unlike most other fetches. The two expiry fields are sent only when
     * AppSession.oldBirdInfo is set.
     */
    private void fetchEarlyBird() {
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("custId", AppSession.custId);
            json.put("companyId", AppSession.companyId);
            json.put("billingCycle", AppSession.billingCycle);
            json.put("isBL", AppSession.isBl ? "Y" : "N");
            json.put("projectCode", AppSession.projectCode);
            if (AppSession.oldBirdInfo != null) {
                json.put("earlyBird5gExping", AppSession.oldBirdInfo.earlyBird5gExping);
                json.put("oldBird5gExping", AppSession.oldBirdInfo.oldBird5gExping);
            }
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5066, this, ApiUrls.getUsageVolUrl(), "POST", postJson, null);
    }

    /**
     * Switch type 1 is sent by the carrier-billing switch and type 2 by the micropayment switch;
     * neither sends a security code.
     */
    private void setSwitch(int type, boolean isChecked) {
        setSwitchWithCode(type, isChecked, "");
    }

    /**
     * Request 5114. The status is "Y" for checked and "N" otherwise, e.g. type 2 checked sends
     * switchType "2" and switchStatus "Y". The securityCode field is included only for a non-empty
     * code. On success, onResult shows the server's message and refetches the quota when the
     * dialog is confirmed.
     */
    private void setSwitchWithCode(int type, boolean isChecked, String code) {
        showProgressDialog("讀取資訊中...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("switchType", ""+type);
            json.put("switchStatus", isChecked ? "Y" : "N");
            if (!code.isEmpty()) {
                json.put("securityCode", code);
            }
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5114, this, ApiUrls.getUpdateSwitchStatusUrl(), "POST", postJson, null);
    }
    /**
     * A null or empty amount sends nothing. Otherwise it posts request 5109 with the raw string,
     * and on success onResult confirms the formatted new quota and then refetches it.
     */
    private void changeQuota(String quota) {
        if (quota == null || quota.isEmpty()) {
            return;
        }

        showProgressDialog("請稍候...");
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("newQuota", quota);
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());
            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5109, this, ApiUrls.getUpdateQuotaUrl(), "POST", postJson, null);
    }

    /**
     * Restyles the two tabs, swaps the two content layouts and, for members only, fills each
     * section either from its AppHelper cache or by fetching it. An id that is neither tab id
     * changes nothing. Guests and logged-out users get the restyle only.
     */
    private void selectTab(int id) {
        if (id == R.id.myTstarTabBasicManager) {
            basicManagerTab.setTextColor(getResources().getColor(tabTextColor));
            msisdnLineView.setBackgroundResource(tabLineDrawable);
            msisdnLineView.setVisibility(View.VISIBLE);
            serviceTab.setTextColor(getResources().getColor(tabTextColorDisabled));
            serviceLineView.setBackgroundResource(tabLineDisabledDrawable);
            serviceLineView.setVisibility(View.GONE);
            basicManagerLayout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.GONE);

            if (AppSession.isLoggedIn()) {
                if (AppHelper.dataPlan != null) {
                    showUnbillInfo(AppHelper.dataPlan);
                } else {
                    fetchEarlyBird();
                }
                contractAreaLayout.setVisibility(View.VISIBLE);
                updateServiceArea();
                updateCustomerServiceArea();
                if (AppHelper.relatedInfo != null) {
                    showRelationInfo(AppHelper.relatedInfo);
                } else {
                    fetchRelation();
                }

                // A pending e-bill entry is replayed here only when the billing profile is already
                // cached. Otherwise the 5119 reply replays it after fetchUserInfo returns.
                if (AppHelper.billingProfile == null) {
                    fetchUserInfo();
                } else {
                    if (isEbillEntry) {
                        ebillLayout.performClick();
                        isEbillEntry = false;
                    }
                }

                if (AppHelper.mgmReward != null) {
                    showMgmInfo(AppHelper.mgmReward);
                } else {
                    fetchMgm();
                }

                if (AppHelper.familyGroup != null) {
                    showGroupByInfo(AppHelper.familyGroup);
                } else {
                    fetchGroupBy();
                }
            }
        } else if (id == R.id.myTstarTabService) {
            basicManagerTab.setTextColor(getResources().getColor(tabTextColorDisabled));
            msisdnLineView.setBackgroundResource(tabLineDisabledDrawable);
            msisdnLineView.setVisibility(View.GONE);
            serviceTab.setTextColor(getResources().getColor(tabTextColor));
            serviceLineView.setBackgroundResource(tabLineDrawable);
            serviceLineView.setVisibility(View.VISIBLE);
            basicManagerLayout.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.VISIBLE);

            // The service tab loads its sections in this order: pocket view, quota, banner,
            // applied services, then the value-added candidate list. The quota section is drawn
            // from cache only when AppHelper.quotaInfo is set, which showDcbInfo also requires.
            if (AppSession.isLoggedIn()) {
                showPdrView();
                if (AppHelper.quotaInfo != null) {
                    showDcbInfo(AppHelper.quotaInfo);
                } else {
                    fetchDcb();
                }
                if (AppHelper.homeInfo == null) {
                    fetchVasDiy();
                } else {
                    showBanner();
                }
                if (AppHelper.vasApplied != null) {
                    showServiceList(AppHelper.vasApplied);
                } else {
                    fetchVasInfo();
                }

                if (AppHelper.vasDiy == null) {
                    fetchVasCandidate();
                } else {
                    showVasDiyInfo(AppHelper.vasDiy);
                }
            }
        }
    }

    /**
     * Drives two independent blocks. The promo card needs a non-null config with disableAnnualPay
     * off and promo equal to "Y". The annual-pay panel needs only showAnnualPayment equal to "Y"
     * and ignores the config. A null reply returns before either.
     */
    private void showPromo(PromoParser info) {
        if (info == null) return;
        if (AppHelper.appConfig != null && !AppHelper.appConfig.disableAnnualPay && info.promo.equals("Y")) {
            annualPayLayout.setVisibility(View.VISIBLE);

            promoTitleText.setText(info.promoTitle);
            promoBodyText.setText(info.promoBody);

            // An empty button text hides the button. Otherwise the button opens buttonUrl in the
            // browser and does not use the in-app web view.
            if (info.buttonText.isEmpty()) {
                annualPayButton.setVisibility(View.GONE);
            } else {
                annualPayButton.setVisibility(View.VISIBLE);
                annualPayButton.setText(info.buttonText);
                annualPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.openUrlInBrowser(MyPackageActivity.this, info.buttonUrl);
                    }
                });
            }
        }

        if (info.showAnnualPayment.equals("Y")) {
            annualPayNoticeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmAlert("", info.notice, null);
                }
            });

            annualPayAreaLayout.setVisibility(View.VISIBLE);

            // The panel is rebuilt from scratch on each call. For three items the children are
            // row, divider, row, divider, row. A null entry is skipped but still uses up its icon
            // index.
            annualPayListLayout.removeAllViews();
            for (int i = 0; i < info.panelItems.size(); i++) {
                KeyValue keyValue = info.panelItems.get(i);
                if (keyValue != null) {
                    LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_annual_pay, null, false);
                    TextView valueText = (TextView) view.findViewById(R.id.item_annual_pay_value);
                    TextView descText = (TextView) view.findViewById(R.id.item_annual_pay_desc);
                    ImageView icon = (ImageView) view.findViewById(R.id.item_annual_pay_icon);
                    if (i < annualPayIcons.length) {
                        icon.setImageResource(annualPayIcons[i]);
                    }
                    valueText.setText(keyValue.value);
                    descText.setText(keyValue.key);
                    annualPayListLayout.addView(view);
                    if (i < info.panelItems.size() - 1) {
                        View lineView = new View(this);
                        // The divider is 1 dp high with 12 dp side margins, converted to pixels
                        // for the current density through AppHelper.dpToPx.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(this, 1.0f));
                        params.setMargins(AppHelper.dpToPx(this, 12.0f), 0, AppHelper.dpToPx(this, 12.0f), 0);
                        lineView.setLayoutParams(params);
                        lineView.setBackgroundResource(R.color.translucent20);
                        annualPayListLayout.addView(lineView);
                    }
                }
            }
        }
    }

    /**
     * The bill view is shown for a successful reply and also for a blocked one, so a blocked
     * account still sees its bill data. Any other failure leaves the view unchanged.
     */
    private void showBarcode(BillParser info) {
        if (info != null && (info.isSuccess() || info.isBlocked())) {
            billView.setVisibility(View.VISIBLE);
            billView.setData(info);
        }
    }

    /**
     * Calls the base handler first and then dismisses the progress dialog once per reply,
     * whichever request it answers. Each branch below parses the body into the reply type of the
     * fetch that used that code.
     */
    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);
        dismissProgressDialog();
        if (requestCode == 5066) {
            DataPlanInfo info = new DataPlanInfo();
            info.parse(result.body);
            showUnbillInfo(info);
        } else if (requestCode == 5026) {
            // hasStopped is set in onStop and is not cleared in this class. Once the activity has
            // stopped, every later group-by reply is dropped and the section keeps its last state.
            if (hasStopped) {
                return;
            }
            FamilyGroupResponse info = new FamilyGroupResponse();
            info.parse(result.body);
            // This branch tests for the literal code "00000" instead of calling isSuccess. Any
            // other code hides the group section.
            if (info.code.equals("00000")) {
                showGroupByInfo(info);
            } else {
                setGroupByVisibility(View.GONE);
            }
        } else if (requestCode == 5123) {
            MgmRewardResponse info = new MgmRewardResponse();
            info.parse(result.body);
            if (info.isSuccess()) {
                AppHelper.mgmReward = info;
                showMgmInfo(info);
            }
        } else if (requestCode == 5110) {
            RelatedInfo info = new RelatedInfo();
            info.parse(result.body);
            if (info.isSuccess()) {
                showRelationInfo(info);
            } else {
                relationButton.setVisibility(View.GONE);
                showErrorAlert(info.message);
            }
        } else if (requestCode == 5108) {
            QuotaInfo info = new QuotaInfo();
            info.parse(result.body);
            // A failed quota reply shows the server message and leaves the carrier-billing area as
            // it was.
            if (info.isSuccess()) {
                showDcbInfo(info);
            } else {
                showAlert("提醒", info.message);
            }
        } else if (requestCode == 5114) {
            ResultInfo info = new ResultInfo();
            info.parse(result.body);
            if (info.isSuccess()) {
                // The refetch runs only when the user confirms the dialog, so the switches redraw
                // from the server after a change.
                showConfirmDialog("提醒", info.resultMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchDcb();
                    }
                });
            } else {
                showAlert("提醒", info.message);
            }
        } else if (requestCode == 5109) {
            QuotaResponse quota = new QuotaResponse();
            quota.parse(result.body);
            if (quota.isSuccess()) {
                showConfirmDialog("", "你的可用額度已經調整為" + AppHelper.formatDecimal(quota.newQuota) + "元", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchDcb();
                    }
                });
            } else {
                showAlert("", quota.message);
            }
        } else if (requestCode == 5161) {
            HomeInfo info = new HomeInfo();
            info.parse(result.body);
            showBanner();
        } else if (requestCode == 5153) {
            VasAppliedResponse info = new VasAppliedResponse();
            info.parse(result.body);
            if (info.isSuccess()) {
                showServiceList(AppHelper.vasApplied);
            } else {
                addValueServiceLayout.setVisibility(View.GONE);
            }
        } else if (requestCode == 5125) {
            VasDiyResponse info = new VasDiyResponse();
            info.parse(result.body);
            if (info.isSuccess()) {
                showVasDiyInfo(info);
            } else {
                vasDiyLayout.setVisibility(View.GONE);
            }
        } else if (requestCode == 5119) {
            BillingProfile info = new BillingProfile();
            info.parse(result.body);
            if (info.isSuccess()) {
                // The profile is cached before the pending e-bill click is performed, because
                // openEbillSetting reads AppHelper.billingProfile during that click.
                AppHelper.billingProfile = info;
                if (isEbillEntry) {
                    ebillLayout.performClick();
                    isEbillEntry = false;
                }
            }
        } else if (requestCode == 5019) {
            BillParser info = new BillParser();
            info.parse(result.body);
            showBarcode(info);
        } else if (requestCode == 5035) {
            CardParser info = new CardParser();
            info.parse(result.body);
            showBillQuery(info);
        } else if (requestCode == 5181) {
            PromoParser info = new PromoParser();
            info.parse(result.body);
            if (info.isSuccess()) {
                showPromo(info);
            }
        }

    }

    /**
     * Runs the base handler before the switch, so shared header clicks are handled there first.
     * Ids not listed below do nothing here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.myTstarName:
            case R.id.myTstarMsisdn:
            case R.id.myTstarSetting:
                Analytics.logEvent(currentPageId, "AA_PROFILE");
                intent = new Intent(this, MemberCenterActivity.class);
                startActivity(intent);
                break;

            case R.id.myTstarTabBasicManager:
                Analytics.logEvent(currentPageId, "AA_MY_MSISDN");
                selectTab(view.getId());
                break;

            case R.id.myTstarTabService:
                Analytics.logEvent(currentPageId, "AA_MY_SVC");
                selectTab(view.getId());
                break;

            case R.id.myTstarContractArea:
                Analytics.logEvent(currentPageId, "AA_MY_CONT");
                intent = new Intent(this, MyProjectActivity.class);
                startActivity(intent);
                break;

            case R.id.groupByRecordButton:
                Analytics.logEvent(currentPageId, "AA_CGC_HIS");
                showGroupByRecord();
                break;

            case R.id.mgmRecordButton:
                Analytics.logEvent(currentPageId, "AA_MGM_HIS");
                intent = new Intent(this, MgmRecordActivity.class);
                startActivity(intent);
                break;

            // Opens the quota settings screen. The inline quota picker on this page is opened
            // separately through the myTstarUserQuota case.
            case R.id.myTstarUserSetting:
                Analytics.logEvent(currentPageId, "AA_DCB_SETTING");
                intent = new Intent(this, UserQuotaActivity.class);
                startActivity(intent);
                break;

            case R.id.user_quota_dcb_payment:
                if (userQuotaPaymentUrl != null && !userQuotaPaymentUrl.isEmpty()) {
                    Analytics.logEvent(currentPageId, "AA_ACCT_OVER_PAYMENT");
                    AppHelper.openUrlInBrowser(this, userQuotaPaymentUrl);
                }
                break;

            // A Switch's click listener runs after the toggle, so isChecked is already the new
            // state. When the server allows a change, that state is sent as switch type 1.
            // Otherwise the switch is reset from the stored lock: for example, locked true resets
            // it to unchecked, and the lock message is shown.
            case R.id.bcd: {
                if (dcbSwitch.getTag() != null && dcbSwitch.getTag() instanceof LockStatus) {
                    LockStatus lockStatus = (LockStatus) dcbSwitch.getTag();
                    Analytics.logEvent(currentPageId, "AA_DCB_GG_ON");
                    if (lockStatus.changeSwitch) {
                        setSwitch(1, dcbSwitch.isChecked());
                    } else {
                        dcbSwitch.setChecked(!lockStatus.locked);
                        showAlert("提醒", lockStatus.resultMessage);
                    }
                }
                break;
            }

            // Any exception is swallowed, for example when AppHelper.quotaInfo is still null, so
            // the click then does nothing.
            case R.id.dcbBtn:
                try {
                    Analytics.logEvent(currentPageId, "AA_DCB_GG_KNOW");
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.quotaInfo.googleplayPaymentManualUrl;
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;

            case R.id.mpg: {
                if (mpgSwitch.getTag() != null && mpgSwitch.getTag() instanceof LockStatus) {
                    LockStatus lockStatus = (LockStatus) mpgSwitch.getTag();
                    Analytics.logEvent(currentPageId, "AA_DCB_MP_ON");
                    if (lockStatus.changeSwitch) {
                        // When a security code is needed, the switch is forced back off and a
                        // non-cancellable dialog sends the user to set the code. The return skips
                        // setSwitch, so no request is made on this path.
                        if (lockStatus.needSecurityCode) {
                            mpgSwitch.setChecked(false);
                            new AlertDialog.Builder(MyPackageActivity.this)
                                    .setCancelable(false)
                                    .setMessage(lockStatus.resultMessage)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(MyPackageActivity.this, SetSecurityCodeActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .create().show();
                            return;
                        }
                        setSwitch(2, mpgSwitch.isChecked());
                    } else {
                        mpgSwitch.setChecked(!lockStatus.locked);
                        showAlert("提醒", lockStatus.resultMessage);
                    }
                }
                break;
            }

            case R.id.mpgBtn:
                try {
                    Analytics.logEvent(currentPageId, "AA_DCB_MP_KNOW");
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.quotaInfo.micropaymentManualUrl;
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;

            // Restores the brightness kept in defaultBrightness and swaps the barcode panel back
            // to the card.
            case R.id.myTstarBarcodeBack: {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = defaultBrightness;
                getWindow().setAttributes(lp);
                cardLayout.setVisibility(View.VISIBLE);
                cardBarcodeLayout.setVisibility(View.GONE);
                break;
            }

            // The club zone URL gets the app token appended before it is handed to the external
            // browser.
            case R.id.myTstarTclubIconLayout: {
                Analytics.logEvent(currentPageId, "AA_TCLUB_BTN");
                String url = ApiUrls.getClubZone(this);
                url = AppHelper.appendAppToken(url);
                AppHelper.openUrlInBrowser(this, url);
                break;
            }

            // Three buttons share one target. The analytics action code comes from the cached
            // relation reply, and the browser opens only when that reply is cached and has a
            // non-empty URL.
            case R.id.relationPostpayButton:
            case R.id.relationPrepaidButton:
            case R.id.relationButton:
                if (AppHelper.relatedInfo != null) {
                    Analytics.logEvent(currentPageId, AppHelper.relatedInfo.ubaActionCode);
                }
                if (AppHelper.relatedInfo != null && !AppHelper.relatedInfo.buttonUrl.isEmpty()) {
                    String buttonUrl = AppHelper.relatedInfo.buttonUrl;
                    AppHelper.openUrlInBrowser(this, buttonUrl);
                }
                break;

            case R.id.relationMoreRingButton:
                Analytics.logEvent(currentPageId, "AA_PFS_KNOW");
                if (AppHelper.relatedInfo != null && !AppHelper.relatedInfo.moreUrl.isEmpty()) {
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.relatedInfo.moreUrl;
                    startActivity(intent);
                }
                break;

            // Each menu row passes its own config entry to handleMenuItem from BaseActivity. The
            // same value 12 is used here, in setupHeaderButtons and in setLoginToPage.
            case R.id.myTstarBasicSvc:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.basicSvc);
                }
                break;

            case R.id.roamingLayout:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.roaming);
                }
                break;

            case R.id.myTstarVolte:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.volte);
                }
                break;

            case R.id.myTstarcreditTransfer:
                Analytics.logEvent(currentPageId, "AA_AUTOCREDIT_SET");
                // The maintenance flag blocks the credit-transfer entry and shows its detail as
                // the title and its message as the body. Without the flag the entry goes through
                // handleMenuItem like the other rows.
                if (AppHelper.appConfig != null && AppHelper.appConfig.ctcbMaintain.flag.equals("Y")) {
                    showAlert(""+AppHelper.appConfig.ctcbMaintain.detail, ""+AppHelper.appConfig.ctcbMaintain.message);
                } else {
                    if (AppHelper.appConfig != null) {
                        handleMenuItem(12, AppHelper.appConfig.directDebit);
                    }
                }
                break;

            // For an e-bill deep link, an active config entry that carries a message shows that
            // message and stops. Otherwise openEbillSetting runs before the caller clears
            // isEbillEntry. A normal tap goes through handleMenuItem.
            case R.id.myTstarEbill: {
                if (isEbillEntry) {
                    ContractInfo info = AppHelper.appConfig != null ? AppHelper.appConfig.ebillApply : null;
                    if (info != null && info.activeStatus.equals("Y") && !info.message.isEmpty()) {
                        showAlert("提醒", info.message);
                        break;
                    }
                    openEbillSetting();
                } else if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.ebillApply);
                }
                break;
            }

            case R.id.myTstarElectronicInvoice: {
                Analytics.logEvent(currentPageId, "AA_INVOICE");
                String invoiceUrl = ApiUrls.getElectronicInvoiceUrl(this);  //電子發票
                AppHelper.openUrlInBrowser(this, invoiceUrl);
                break;
            }

            case R.id.addValueServiceEffectiveLayout:
                Analytics.logEvent(currentPageId, "AA_VAS_KNOW");
                intent = new Intent(this, ApplyServiceActivity.class);
                startActivity(intent);
                break;

            case R.id.addValueServiceAppliedList:
                Analytics.logEvent(currentPageId, "AA_APLD_AVSVC");
                intent = new Intent(this, AddValueService.class);
                startActivity(intent);
                break;

            // These three cases open the same value-added URL with the app token in the in-app web
            // view. They differ only in their analytics event, and the applied-list case picks its
            // event from the binding state.
            case R.id.vasDiyLayout:
                Analytics.logEvent(currentPageId, "AA_VAS_DIY");
                if (AppHelper.vasDiy != null && !AppHelper.vasDiy.vasDiyUrl.isEmpty()) {
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.appendAppToken(AppHelper.vasDiy.vasDiyUrl);
                    startActivity(intent);
                }
                break;

            case R.id.vasDiyAppliedList:
                if (AppHelper.vasDiy != null && !AppHelper.vasDiy.vasDiyUrl.isEmpty()) {
                    if (AppHelper.vasDiy.binding) {
                        Analytics.logEvent(currentPageId, "AA_VASDIY_APLD");
                    } else {
                        Analytics.logEvent(currentPageId, "AA_VASDIY_BIND");
                    }
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.appendAppToken(AppHelper.vasDiy.vasDiyUrl);
                    startActivity(intent);
                }
                break;

            case R.id.vasDiyCandidateList:
                if (AppHelper.vasDiy != null && !AppHelper.vasDiy.vasDiyUrl.isEmpty()) {
                    intent = new Intent(this, WebViewActivity.class);
                    WebViewActivity.url = AppHelper.appendAppToken(AppHelper.vasDiy.vasDiyUrl);
                    startActivity(intent);
                }
                break;

            // Opens the picker's dropdown. The chosen amount then goes through the delayed
            // listener from showDcbInfo and its confirmation dialog.
            case R.id.myTstarUserQuota:
                Analytics.logEvent(currentPageId, "AA_DCB_QUOTA_SET");
                availableQuotaSpinner.performClick();
                break;

            case R.id.onlineOrderBtn:
            case R.id.nonTsOnlineOrderBtn:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.orderQuery);
                }
                break;

            case R.id.myTstarContactUs:
            case R.id.nonTsContactUs:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.customerService);
                }
                break;

            case R.id.myTstarQueryTicket:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.ticketQuery);
                }
                break;

            case R.id.myTstarRepairWarranty:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.repairWarranty);
                }
                break;

            case R.id.myTstarSearchPhoneType:
                if (AppHelper.appConfig != null) {
                    handleMenuItem(12, AppHelper.appConfig.phoneSpec);
                }
                break;
        }
    }

    /**
     * The content layout must be set and onLayoutReady must bind the views before selectTab runs,
     * because selectTab and the visibility code below use the bound fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExitConfirmEnabled(true);
        setTransparentStatusBar();
        setContentLayoutWithOptions(R.layout.activity_my_package, false, true);
        hideHeaderBack();

        onLayoutReady();

        String tab = "";
        if (getIntent() != null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                isEbillEntry = arguments.getBoolean("isEbill", false);
                tab = arguments.getString("tab", "");
            }
        }

        int query = R.id.myTstarTabBasicManager;
        // The "myTstarService" and "myTstarBenefit" extras both open the service tab; any other
        // value, or no value, opens the basic tab.
        if (tab != null && !tab.isEmpty() && (tab.equals("myTstarService") || tab.equals("myTstarBenefit"))) {
            query = R.id.myTstarTabService;
        }

        selectTab(query);

        // The roaming deep link is handled on open only when the roaming entry's type is "browser"
        // in any letter case.
        if (tab != null && !tab.isEmpty() && tab.equals("myTstarRoaming") && AppHelper.appConfig != null && AppHelper.appConfig.roaming.type.toLowerCase().equals("browser")) {
            handleMenuItem(12, AppHelper.appConfig.roaming);
        }

        // Members see the user layout. Others are handled only when isSessionFresh() is false:
        // guests lose the tab bar and get the non-user layout, and logged-out users get the login
        // mask or, for an e-bill deep link, the login flow with the "eBillApply" scheme. When the
        // session is fresh and the user is not logged in, none of these layouts change.
        if (AppSession.isLoggedIn()) {
            unLoginMaskLayout.hideMask();
            userLayout.setVisibility(View.VISIBLE);
            nonUserLayout.setVisibility(View.GONE);
        } else if (!isSessionFresh()){
            if (AppSession.isGuestLogin()) {
                unLoginMaskLayout.hideMask();
                tabLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.GONE);
                nonUserLayout.setVisibility(View.VISIBLE);
            } else {
                contractAreaLayout.setVisibility(View.VISIBLE);
                serviceAndSettingArea.setVisibility(View.VISIBLE);
                lastFlowView.setVisibility(View.VISIBLE);
                if (isEbillEntry) {
                    openLoginWithScheme("eBillApply");
                } else {
                    unLoginMaskLayout.showMask();
                }
            }
        }

        showTabPageTitle(getTitle() + "");
        setupHeaderButtons(12);
    }

    /**
     * Runs on every return to the screen. Members reload the name, the bill card, the promo and,
     * when the service tab is showing, its sections. Guests refresh the non-member area and the
     * pocket view. Logged-out users repeat the mask or login choice from onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppSession.isLoggedIn()) {
            nameText.setText(AppSession.displayNickname);

            // The bill card is cached per number in AppHelper.memoryCache, and the cached value is
            // cast to BillParser. It is refetched when no entry exists or when isDataLoading asks
            // for a reload.
            BillParser info = (BillParser) AppHelper.memoryCache.get(AppSession.msisdn);
            if (info == null || isDataLoading) {
                fetchProfile();
            } else {
                showBarcode(info);
            }

            // Unlike selectTab, this refresh does not fetch applied services or the value-added
            // candidate list when they are missing; it only redraws cached applied services.
            if (serviceLayout.getVisibility() == View.VISIBLE) {
                showPdrView();
                if (AppHelper.quotaInfo != null) {
                    showDcbInfo(AppHelper.quotaInfo);
                } else {
                    fetchDcb();
                }
                if (AppHelper.homeInfo == null) {
                    fetchVasDiy();
                } else {
                    showBanner();
                }
                if (AppHelper.vasApplied != null) {
                    showServiceList(AppHelper.vasApplied);
                }
            }

            // Both promo blocks are hidden before the promo request goes out, so an outdated promo
            // stays hidden until the 5181 reply redraws it.
            if (annualPayAreaLayout != null) {
                annualPayLayout.setVisibility(View.GONE);
                annualPayAreaLayout.setVisibility(View.GONE);
            }

            fetchPromoInfo();
        } else if (AppSession.isGuestLogin()) {
            updateNonUserArea();
            showPdrView();
        } else if (!isSessionFresh()) {
            if (isEbillEntry) {
                openLoginWithScheme("eBillApply");
            } else {
                unLoginMaskLayout.showMask();
            }
        }
    }

    @Override
    public void onStop() {
        // Set before the base onStop runs, so any group-by reply delivered after this point is
        // ignored.
        hasStopped = true;
        super.onStop();
    }

    /**
     * Request 5181. No progress dialog is shown, and onResult draws the reply only when it
     * succeeds.
     */
    public void fetchPromoInfo() {
        JSONObject json = new JSONObject();
        JSONObject postJson = new JSONObject();
        try {
            json.put("osType", "2");
            json.put("msisdn", AppSession.msisdn);
            json.put("contractId", AppSession.contractId);
            json.put("custType", AppSession.custType);
            String data = AppHelper.aesEncrypt("<AES_KEY>", "<AES_KEY>", json.toString());

            postJson.put("moduleName", "app");
            postJson.put("data", data);
        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5181, this, ApiUrls.getAnnualPayQueryUrl(), "POST", postJson, null);
    }

    /**
     * Binds every view field and wires this activity as their click listener. onCreate calls it
     * once right after setting the content layout.
     */
    @Override
    protected void onLayoutReady() {
        mytstarLayout = (LinearLayout) findViewById(R.id.mytstarLayout);
        userLayout = (LinearLayout) findViewById(R.id.myTstarUserLayout);
        nonUserLayout = (LinearLayout) findViewById(R.id.myTstarNonUserLayout);

        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        basicManagerTab = (TextView) findViewById(R.id.myTstarTabBasicManager);
        basicManagerTab.setOnClickListener(this);
        serviceTab = (TextView) findViewById(R.id.myTstarTabService);
        serviceTab.setOnClickListener(this);
        msisdnLineView = (View) findViewById(R.id.myTstarTabMsisdnLine);
        serviceLineView = (View) findViewById(R.id.myTstarTabServiceLine);
        basicManagerLayout = (LinearLayout) findViewById(R.id.myTstarBasicManagerLayout);
        serviceLayout = (LinearLayout) findViewById(R.id.myTstarServiceLayout);

        tclubIconLayout = (LinearLayout) findViewById(R.id.myTstarTclubIconLayout);
        tclubIconLayout.setOnClickListener(this);
        // The club entry is hidden only when the config is already loaded and disables it. With no
        // config it stays visible.
        if (AppHelper.appConfig != null && AppHelper.appConfig.disableTclub) {
            tclubIconLayout.setVisibility(View.GONE);
        }
        tclubType = (TextView) findViewById(R.id.myTstarTclubType);
        tclubArrowIcon = (ImageView) findViewById(R.id.myTstarTclubArrow);
        cardLayout = (RelativeLayout) findViewById(R.id.myTstarCardLayout);



        nameText = (TextView) findViewById(R.id.myTstarName);
        nameText.setOnClickListener(this);
        settingIcon = (ImageView) findViewById(R.id.myTstarSetting);
        settingIcon.setOnClickListener(this);
        msisdnText = (TextView) findViewById(R.id.myTstarMsisdn);
        msisdnText.setOnClickListener(this);

        cardBarcodeLayout = (RelativeLayout) findViewById(R.id.myTstarCardBarcodeLayout);
        barcodeImage = (ImageView) findViewById(R.id.myTstarCardBarcode);
        barcodeBackIcon = (ImageView) findViewById(R.id.myTstarBarcodeBack);
        barcodeBackIcon.setOnClickListener(this);
        cardPidText = (TextView) findViewById(R.id.myTstarCardPid);

        billView = (BillView) findViewById(R.id.my_bill) ;

        contractAreaLayout = (LinearLayout) findViewById(R.id.myTstarContractArea);
        contractAreaLayout.setOnClickListener(this);
        contractNameText = (TextView) findViewById(R.id.myTstarContractName);
        // The contract name is read from the session once, at bind time, and is not refreshed in
        // onResume.
        contractNameText.setText(AppSession.contractName);
        lastFlowView = (ExpandLastFlowView) findViewById(R.id.lastFlowView);

        groupByLayout = (LinearLayout) findViewById(R.id.groupByLinearLayout);
        groupByRecordButton = (LinearLayout) findViewById(R.id.groupByRecordButton);
        groupByRecordButton.setOnClickListener(this);
        groupByMemberCountLayout = (LinearLayout) findViewById(R.id.groupByMemberCountLayout);
        groupByTitle = (TextView) findViewById(R.id.groupByTitle);
        groupByMemberCount = (TextView) findViewById(R.id.groupByMemberCount);

        mgmLayout                   = (LinearLayout) findViewById(R.id.mgmLinearLayout);
        mgmRecordButton             = (LinearLayout) findViewById(R.id.mgmRecordButton);
        mgmRecordButton.setOnClickListener(this);
        mgmDetailLayout             = (LinearLayout) findViewById(R.id.mgmDetailLayout);
        mgmEffectiveAmtText         = (TextView) findViewById(R.id.mgmEffectiveAmt);
        mgmInvalidAmtText           = (TextView) findViewById(R.id.mgmInvalidAmt);
        mgmPeopleText               = (TextView) findViewById(R.id.mgmPeople);
        mgmAmtText                  = (TextView) findViewById(R.id.mgmAmt);

        dcbMore = (LinearLayout) findViewById(R.id.dcbMore);
        dcbArea = (LinearLayout) findViewById(R.id.dcbArea);
        dcbDescText = (TextView) findViewById(R.id.dcbDesc);

        userQuotaArea = (LinearLayout) findViewById(R.id.myTstarUserQuotaArea);
        userQuotaButton = (LinearLayout) findViewById(R.id.myTstarUserQuota);
        userQuotaButton.setOnClickListener(this);
        userQuotaDcbPaymentText = (TextView) findViewById(R.id.user_quota_dcb_payment);
        userQuotaDcbPaymentText.setOnClickListener(this);
        availableQuotaSpinner = (Spinner) findViewById(R.id.user_quota_availableQuota);
        userRemainingText = (TextView) findViewById(R.id.user_remaining);
        userMaxQuotaText = (TextView) findViewById(R.id.user_max_quota);
        availableQuotaText = (TextView) findViewById(R.id.myTstarAvailableQuota);
        creditQuotaText = (TextView) findViewById(R.id.credit_quota);
        overPaymentArea = (LinearLayout) findViewById(R.id.overPaymentArea);
        quotaProgressBar = (ProgressBar) findViewById(R.id.quota_progress);

        dcbSwitch = (Switch) findViewById(R.id.bcd);
        dcbSwitch.setOnClickListener(this);
        mpgSwitch = (Switch) findViewById(R.id.mpg);
        mpgSwitch.setOnClickListener(this);

        dcbButton = (View) findViewById(R.id.dcbBtn);
        dcbButton.setOnClickListener(this);
        dcbButtonText = (View) findViewById(R.id.dcdBtnText);
        mpgButton = (View) findViewById(R.id.mpgBtn);
        mpgButton.setOnClickListener(this);
        mpgButtonText = (View) findViewById(R.id.mpgBtnText);

        userSettingLayout = (LinearLayout) findViewById(R.id.myTstarUserSetting);
        userSettingLayout.setOnClickListener(this);

        dcbBannerLayout = (LinearLayout) findViewById(R.id.dcbBanner);
        bannerView = (SlideBannerView) findViewById(R.id.slideBanner);

        serviceAndSettingArea = (LinearLayout) findViewById(R.id.myTstarServiceAndSettingArea);
        basicServiceLayout = (LinearLayout) findViewById(R.id.myTstarBasicSvc);
        basicServiceLayout.setOnClickListener(this);
        roamingLayout = (ViewGroup) findViewById(R.id.roamingLayout);
        roamingLayout.setOnClickListener(this);
        volteLayout = (LinearLayout) findViewById(R.id.myTstarVolte);
        volteLayout.setOnClickListener(this);
        creditTransferLayout = (LinearLayout) findViewById(R.id.myTstarcreditTransfer);
        creditTransferLayout.setOnClickListener(this);
        ebillLayout = (LinearLayout) findViewById(R.id.myTstarEbill);
        ebillLayout.setOnClickListener(this);
        electronicInvoiceLayout = (LinearLayout) findViewById(R.id.myTstarElectronicInvoice);
        electronicInvoiceLayout.setOnClickListener(this);

        relationLayout = (LinearLayout) findViewById(R.id.relationLayout);
        relationPostpayTitle = (TextView) findViewById(R.id.relationPostpayTitle);
        relationDesc = (TextView) findViewById(R.id.relationDesc);
        relationButton = (RelativeLayout) findViewById(R.id.relationButton);
        relationButton.setOnClickListener(this);
        relationMoreRingButton = (View) findViewById(R.id.relationMoreRingButton);
        relationMoreRingButton.setOnClickListener(this);
        relationPostpayButton = (LinearLayout) findViewById(R.id.relationPostpayButton);
        relationPostpayButton.setOnClickListener(this);
        relationPrepaidButton = (LinearLayout) findViewById(R.id.relationPrepaidButton);
        relationPrepaidButton.setOnClickListener(this);
        prepayAmountText = (TextView) findViewById(R.id.prepayAmount);
        postpayAmountText = (TextView) findViewById(R.id.postpayAmount);

        addValueServiceLayout = (LinearLayout) findViewById(R.id.addValueServiceLayout);
        addValueServiceEffectiveLayout = (LinearLayout) findViewById(R.id.addValueServiceEffectiveLayout);
        addValueServiceEffectiveLayout.setOnClickListener(this);
        addValueServiceAppliedList = (LinearLayout) findViewById(R.id.addValueServiceAppliedList);
        addValueServiceAppliedList.setOnClickListener(this);

        trialBannerArea = (LinearLayout) findViewById(R.id.trialBannerArea);
        trialBannerTitle = (TextView) findViewById(R.id.trialBannerTitle);

        vasDiyLayout = (LinearLayout) findViewById(R.id.vasDiyLayout);
        vasDiyLayout.setOnClickListener(this);
        vasDiyAppliedList = (LinearLayout) findViewById(R.id.vasDiyAppliedList);
        vasDiyAppliedList.setOnClickListener(this);
        vasDiyCandidateList = (LinearLayout) findViewById(R.id.vasDiyCandidateList);
        vasDiyCandidateList.setOnClickListener(this);
        vasDiyIconLayout = (LinearLayout) findViewById(R.id.vasDiyIconLayout);
        vasDiyCandidateIconLayout = (LinearLayout) findViewById(R.id.vasDiyCandidateIconLayout);

        vasDiyDescText = (TextView) findViewById(R.id.vasDiyDesc);
        vasDiyBindText = (TextView) findViewById(R.id.vasDiyBindText);
        vasDiyBindIcon = (ImageView) findViewById(R.id.vasDiyBindIcon);
        vasDiyCandidateText = (TextView) findViewById(R.id.vasDiyCandidateText);

        onlineOrderArea = findViewById(R.id.onlineOrderArea);
        onlineOrderButton = findViewById(R.id.onlineOrderBtn);
        onlineOrderButton.setOnClickListener(this);
        nonTsOnlineOrderArea = findViewById(R.id.nonTsOnlineOrderArea);
        nonTsOnlineOrderButton = findViewById(R.id.nonTsOnlineOrderBtn);
        nonTsOnlineOrderButton.setOnClickListener(this);
        updateOnlineOrderArea();

        pdrLayout = (LinearLayout) findViewById(R.id.pdrLinearLayout);
        pdrView = (PdrView) findViewById(R.id.pdrView);
        nonTsPdrView = (PdrView) findViewById(R.id.nonTsPdrView);

        annualPayLayout = (LinearLayout) findViewById(R.id.annualPayLayout);
        promoTitleText = (TextView) findViewById(R.id.promoTitle);
        promoBodyText = (TextView) findViewById(R.id.promoBody);
        annualPayButton = (TextView) findViewById(R.id.annualPayBtn);

        annualPayAreaLayout = (LinearLayout) findViewById(R.id.myTstarAnnualPayLayout);
        annualPayNoticeIcon = (ImageView) findViewById(R.id.myTstarAnnualPayNotice);
        annualPayListLayout = (LinearLayout) findViewById(R.id.myTstarAnnualPayList);

        customerServiceArea = (LinearLayout) findViewById(R.id.myTstarCustomerServiceArea);
        contactUsLayout = (LinearLayout) findViewById(R.id.myTstarContactUs);
        contactUsLayout.setOnClickListener(this);
        nonTsCustomerServiceArea = (LinearLayout) findViewById(R.id.myTstarNonTsCustomerServiceArea);
        nonTsContactUsLayout = (LinearLayout) findViewById(R.id.nonTsContactUs);
        nonTsContactUsLayout.setOnClickListener(this);
        queryTicketLayout = (LinearLayout) findViewById(R.id.myTstarQueryTicket);
        queryTicketLayout.setOnClickListener(this);
        repairWarrantyLayout = (LinearLayout) findViewById(R.id.myTstarRepairWarranty);
        repairWarrantyLayout.setOnClickListener(this);
        searchPhoneTypeLayout = (LinearLayout) findViewById(R.id.myTstarSearchPhoneType);
        searchPhoneTypeLayout.setOnClickListener(this);

        unLoginMaskLayout = (UnLoginMaskLayout) findViewById(R.id.unLoginMaskLayout);
        unLoginMaskLayout.setLoginToPage(12);

        // The blur view blurs the activity content root and clears each frame with the window
        // background, so transparent parts do not blur stale pixels. Outline clipping with the
        // BACKGROUND provider trims the blur to the shape of the view's background. The radius is
        // 1.
        View decorView = getWindow().getDecorView();
        final ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        final BlurView blurView = (BlurView) findViewById(R.id.myTstarCardblurView);
        blurView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        blurView.setClipToOutline(true);
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlurEngine(this))
                .setBlurRadius(1f);

        showVipInfo();
        // The barcode bitmap is drawn at full screen width and one fifth of that height, e.g. 1080
        // px wide gives a 216 px high barcode. An empty session barcode leaves the image and its
        // text untouched.
        if (!AppSession.barcode.isEmpty()) {
            barcodeImage.setImageBitmap(AppHelper.createBarcode(AppSession.barcode, DeviceInfo.getScreenWidth(), (int) (DeviceInfo.getScreenWidth() * 0.2)));
            cardPidText.setText(AppSession.barcode);
        }
    }

    /**
     * The value-added section is made visible on every call. Its applied-list row is shown only
     * for a successful reply with at least one applied service; a null or failed reply hides the
     * row.
     */
    public void showServiceList(VasAppliedResponse info) {
        addValueServiceLayout.setVisibility(View.VISIBLE);
        if (info != null && info.isSuccess()) {
            if (info.appliedList != null && info.appliedList.size() > 0) {
                addValueServiceAppliedList.setVisibility(View.VISIBLE);
            } else {
                addValueServiceAppliedList.setVisibility(View.GONE);
            }
            return;
        }
        addValueServiceAppliedList.setVisibility(View.GONE);
    }
}
