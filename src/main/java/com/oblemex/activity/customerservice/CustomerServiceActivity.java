/*
 * Builds the customer-service menu as rows of icon-and-title entries grouped into rounded panels.
 * The constructor fills the static serviceCodes list, and its order must match the order of
 * entries in loadServiceGroups. onCreate runs in a fixed order: initServiceItems picks icons by
 * login state, loadServiceGroups reads the configured entries and stamps each with its code,
 * initViews finds the container, and buildServiceGroups inflates one row per entry that has a
 * matching ServiceItem. Each row keeps its ContractInfo as the view tag, so onClick can pass it to
 * handleMenuItem.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.AppConfig;
import api.ContractInfo;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import app.util.AppSession;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity extends BaseActivity
{
    /**
     * Container that buildServiceGroups fills. It is null until initViews runs.
     */
    private LinearLayout serviceListLayout;
    /**
     * Maps a service code to its icon and default title. It is rebuilt on each initServiceItems
     * call.
     */
    private Map<String, ServiceItem> serviceItems;
    /**
     * Only ever holds zero or one group, because loadServiceGroups adds a single list.
     */
    private List<List<ContractInfo>> serviceGroups;
    /**
     * Static, and reset on every construction. Position k names the code given to the k-th entry
     * in loadServiceGroups, so reordering this list relabels entries.
     */
    public static List<String> serviceCodes;

    public CustomerServiceActivity()
    {
        super.currentPageId = "AP_SVC";
        serviceCodes = new ArrayList<>();
        serviceCodes.add("CAMPAIGN_ORDER");
        serviceCodes.add("ORDER_QUERY");
        serviceCodes.add("ROAMING");
        serviceCodes.add("LOCATION");
        serviceCodes.add("BASIC_SVC");
        serviceCodes.add("VOLTE");
        serviceCodes.add("ACTIVATION");
        serviceCodes.add("COVERAGE");
        serviceCodes.add("ON_OFF_NET");
        serviceCodes.add("PHONE_SPEC");
        serviceCodes.add("REPAIR_WTY");
        serviceCodes.add("FAQ");
        serviceCodes.add("CS");
        serviceCodes.add("TICKET_QUERY");
        serviceGroups = null;
    }

    private void initServiceItems()
    {
        // Six codes get state-dependent icons. Logged-in users get the normal icons. Guests get
        // disabled icons except for CS. Everyone else gets disabled icons for all six, CS
        // included. The remaining eight codes use the same icon in every state.
        this.serviceItems = new HashMap<String, ServiceItem>();
        if (AppSession.isLoggedIn())
        {
            this.serviceItems.put("ROAMING", new ServiceItem("ROAMING", R.drawable.icon_internet, "國際漫遊"));
            this.serviceItems.put("BASIC_SVC", new ServiceItem("BASIC_SVC", R.drawable.icon_sim_setting, "門號設定"));
            this.serviceItems.put("REPAIR_WTY", new ServiceItem("REPAIR_WTY", R.drawable.icon_fix, "手機維修保固"));
            this.serviceItems.put("VOLTE", new ServiceItem("VOLTE", R.drawable.icon_volte, "VOLTE設定"));
            this.serviceItems.put("TICKET_QUERY", new ServiceItem("TICKET_QUERY", R.drawable.icon_case, "案件查詢"));
            this.serviceItems.put("CS", new ServiceItem("CS", R.drawable.icon_contact, "聯絡客服"));
        }
        else if (AppSession.isGuestLogin())
        {
            this.serviceItems.put("ROAMING", new ServiceItem("ROAMING", R.drawable.icon_internet_disable, "國際漫遊"));
            this.serviceItems.put("BASIC_SVC", new ServiceItem("BASIC_SVC", R.drawable.icon_sim_setting_disable, "門號設定"));
            this.serviceItems.put("REPAIR_WTY", new ServiceItem("REPAIR_WTY", R.drawable.icon_fix_disable, "手機維修保固"));
            this.serviceItems.put("VOLTE", new ServiceItem("VOLTE", R.drawable.icon_volte_disable, "VOLTE設定"));
            this.serviceItems.put("TICKET_QUERY", new ServiceItem("TICKET_QUERY", R.drawable.icon_case_disable, "案件查詢"));
            this.serviceItems.put("CS", new ServiceItem("CS", R.drawable.icon_contact, "聯絡客服"));
        }
        else
        {
            this.serviceItems.put("ROAMING", new ServiceItem("ROAMING", R.drawable.icon_internet_disable, "國際漫遊"));
            this.serviceItems.put("BASIC_SVC", new ServiceItem("BASIC_SVC", R.drawable.icon_sim_setting_disable, "門號設定"));
            this.serviceItems.put("REPAIR_WTY", new ServiceItem("REPAIR_WTY", R.drawable.icon_fix_disable, "手機維修保固"));
            this.serviceItems.put("VOLTE", new ServiceItem("VOLTE", R.drawable.icon_volte_disable, "VOLTE設定"));
            this.serviceItems.put("TICKET_QUERY", new ServiceItem("TICKET_QUERY", R.drawable.icon_case_disable, "案件查詢"));
            this.serviceItems.put("CS", new ServiceItem("CS", R.drawable.icon_contact_disable, "聯絡客服"));
        }
        this.serviceItems.put("CAMPAIGN_ORDER", new ServiceItem("CAMPAIGN_ORDER", R.drawable.icon_event_order, "雙11訂單查詢"));
        this.serviceItems.put("ORDER_QUERY", new ServiceItem("ORDER_QUERY", R.drawable.icon_order, "訂單查詢"));
        this.serviceItems.put("LOCATION", new ServiceItem("LOCATION", R.drawable.icon_shop_location, "服務據點"));
        this.serviceItems.put("ACTIVATION", new ServiceItem("ACTIVATION", R.drawable.icon_turnon_sim, "門號開通"));
        this.serviceItems.put("COVERAGE", new ServiceItem("COVERAGE", R.drawable.icon_net_map, "訊號地圖"));
        this.serviceItems.put("ON_OFF_NET", new ServiceItem("ON_OFF_NET", R.drawable.icon_number_search, "網內外門號查詢"));
        this.serviceItems.put("PHONE_SPEC", new ServiceItem("PHONE_SPEC", R.drawable.icon_spec, "手機規格與操作"));
        this.serviceItems.put("FAQ", new ServiceItem("FAQ", R.drawable.icon_faq, "常見問題"));
    }

    @Override
    public void onClick(View view)
    {
        // Only row views built in buildServiceGroups carry a ContractInfo tag. Any other clicked
        // view has a null tag and falls through to the base handler.
        ContractInfo s = (ContractInfo)view.getTag();
        if (s != null)
        {
            // BaseActivity opens the entry's link by login state and logs the tap
            handleMenuItem(0, s);
        }
        else
        {
            super.onClick(view);
        }
    }

    private void buildServiceGroups()
    {
        // Each group becomes one vertical panel with 20dp side and bottom margins, and panels are
        // appended to serviceListLayout in list order.
        for (int j = 0; j < this.serviceGroups.size(); j++)
        {
            List<ContractInfo> s = this.serviceGroups.get(j);
            if (s != null)
            {
                LinearLayout baseLayout = new LinearLayout(this);
                LinearLayout.LayoutParams baseLayoutView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                baseLayoutView.leftMargin = AppHelper.dpToPx(this, 20.0F);
                baseLayoutView.rightMargin = AppHelper.dpToPx(this, 20.0F);
                baseLayoutView.bottomMargin = AppHelper.dpToPx(this, 20.0F);
                baseLayout.setLayoutParams(baseLayoutView);
                baseLayout.setBackgroundResource(R.drawable.bg_banner_shape);
                baseLayout.setOrientation(LinearLayout.VERTICAL);
                View serviceItemView;
                ContractInfo i;
                for (int i1 = 0; i1 < s.size(); i1++)
                {
                    i = s.get(i1);
                    // A fresh row is inflated for each entry, with no parent, and attached only if
                    // its code has a ServiceItem. Entries with unknown codes are dropped silently.
                    LayoutInflater wc = (LayoutInflater)this.getSystemService("layout_inflater");
                    View ss = wc.inflate(R.layout.item_service_content, null);
                    serviceItemView = ss.findViewById(R.id.itemLayout);
                    ImageView servicIconView = (ImageView)ss.findViewById(R.id.servic_icon_image_view);
                    TextView serviceTitleTextView = (TextView)ss.findViewById(R.id.service_title_text_view);
                    View line = ss.findViewById(R.id.line);
                    ServiceItem vl = this.serviceItems.get(i.code);
                    if (vl != null)
                    {
                        // The configured name overwrites the shared ServiceItem's title, so the
                        // config text wins over the built-in default.
                        vl.title = i.name;
                        servicIconView.setImageResource(vl.iconRes);
                        serviceTitleTextView.setText(vl.title);
                        if (AppSession.isLoggedIn() && i.needLogin.equals("Y")
                                && AppSession.isGuestLogin() && i.nonTs.equals("Y"))
                        {
                            // dimmed title
                            serviceTitleTextView.setTextColor(0x33FFFFFF);
                        }
                        // The last entry of a group hides its separator line. For a three-entry
                        // group, only rows 0 and 1 show one.
                        if (i1 == s.size() - 1)
                        {
                            line.setVisibility(View.GONE);
                        }
                        // The tag is set on the inner itemLayout rather than the inflated root, so
                        // onClick receives that inner view.
                        serviceItemView.setTag(s.get(i1));
                        serviceItemView.setOnClickListener(this);
                        baseLayout.addView(ss);
                    }
                }
                serviceListLayout.addView(baseLayout);
            }
        }
    }

    // The entries are the app configuration's functions, in the order of serviceCodes
    private List<List<ContractInfo>> loadServiceGroups()
    {
        // If appConfig is null, the result is an empty list and no panels are built.
        List<List<ContractInfo>> groups = new ArrayList<>();
        AppConfig c = AppHelper.appConfig;
        if (c != null)
        {
            ContractInfo[] entries = { c.campaignOrder, c.orderQuery, c.roaming, c.location, c.basicSvc, c.volte, c.activation,
                    c.coverage, c.onOffNet, c.phoneSpec, c.repairWarranty, c.faq, c.customerService, c.ticketQuery };
            List<ContractInfo> group = new ArrayList<>();
            // Null entries are skipped, but the index still advances, so codes stay aligned. If
            // roaming (k=2) is null, location at k=3 still gets LOCATION.
            for (int k = 0; k < entries.length; k++)
            {
                if (entries[k] != null)
                {
                    entries[k].code = serviceCodes.get(k);
                    group.add(entries[k]);
                }
            }
            groups.add(group);
        }
        return groups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before initViews, which looks up customerServiceList in the layout this
        // sets.
        setContentLayoutWithOptions(R.layout.activity_customer_service, false, true);
        this.setupHeaderButtons(0);
        // This must come before buildServiceGroups, which looks up icons by code. initViews must
        // also come first, because the build adds panels to serviceListLayout.
        this.initServiceItems();
        this.serviceGroups = loadServiceGroups();
        this.initViews();
        this.buildServiceGroups();
        showTabPageTitle("" + this.getTitle());
    }

    public void initViews()
    {
        this.serviceListLayout = (LinearLayout)this.findViewById(R.id.customerServiceList);
    }

    public static class ServiceItem
    {
        public String title;
        public int iconRes;

        // code is accepted but not stored
        public ServiceItem(String code, int iconRes, String title)
        {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
