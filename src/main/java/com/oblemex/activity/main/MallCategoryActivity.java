/*
 * Shows the mall's category menu: a three-column grid of top tabs above an expandable list in
 * which each category opens into a grid of its subcategories. onResume either renders the
 * CategoryList cached in AppHelper.categoryList or fetches it under request code 5184, and
 * onResult passes the reply to showCategories. The inner CategoryAdapter writes each group's
 * expanded flag into expandedStates while drawing it. showCategories reads that map to re-expand
 * the same groups after it installs a new adapter. The screen slides up on resume and slides down
 * on finish.
 */
package com.oblemex.activity.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblemex.tstarcs.R;
import com.oblemex.view.ExpandView.NonScrollExpandableListView;
import com.oblemex.view.MyGridLayoutManager;

import api.ApiClient;
import api.Category;
import api.CategoryList;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import net.HttpResult;

import adapter.SubcategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCategoryActivity extends BaseActivity {

    public RecyclerView menuTabList;
    public NonScrollExpandableListView categoryList;
    public ImageView closeButton;

    /**
     * Maps a group position to whether that group was expanded when it was last drawn. Only
     * getGroupView writes it and nothing clears it, so it keeps state across showCategories calls.
     * Values are cast to boolean on read because of the raw type.
     */
    private Map expandedStates = new HashMap<Integer, Boolean>();
    /**
     * Backing list for the top tab grid; showCategories clears and refills it before handing it to
     * SubcategoryAdapter.
     */
    private List categories = new ArrayList();

    public MallCategoryActivity() {
        this.currentPageId = "AP_MALL";
    }

    /**
     * The body holds osType and type "all" and is encrypted and wrapped under "data" like the
     * other requests; the dialog shown here is closed in onResult.
     */
    private void fetchCategories() {
        showProgressDialog("讀取資訊中...");
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            postData.put("osType", "2");
            postData.put("type", "all");
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5184, this, ApiUrls.getEmallCategoryUrl(), "POST", moduleData, null);
    }

    /**
     * Rebuilds both views on every call, and onResume calls it each time the screen comes back.
     */
    private void showCategories(CategoryList body) {
        categories.clear();
        categories.addAll(body.menuTabs);

        // A three-column grid laid out top to bottom.
        LinearLayoutManager manager = new MyGridLayoutManager(this, 3, false);
        manager.setOrientation(RecyclerView.VERTICAL);
        menuTabList.setLayoutManager(manager);
        menuTabList.setAdapter(new SubcategoryAdapter(this, categories, 1));

        // A fresh adapter leaves every group collapsed, which is why the loop below expands the
        // saved ones again.
        CategoryAdapter categoryAdapter = new CategoryAdapter(body);
        categoryList.setAdapter(categoryAdapter);
        // Positions 0 to size-1 are visited, so this relies on the keys running from 0 without
        // gaps. For example {0:false, 1:true, 2:false} expands only group 1, and a null value is
        // skipped by the check.
        for (int i = 0; i < expandedStates.size(); i++) {
            if (expandedStates.get(i) != null && (boolean) expandedStates.get(i)) {
                categoryList.expandGroup(i);
            }
        }
    }

    @Override
    public void onResult(int what, HttpResult result) {
        // The dialog is dismissed for any request code, but only 5184 is parsed and rendered.
        dismissProgressDialog();
        switch (what) {
            case 5184:
                CategoryList body = new CategoryList();
                body.parse(result.body);
                showCategories(body);
                break;
        }
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public void onClick(View v) {
        // Only closeButton is handled; going back ends in finish, which plays the slide-down exit.
        switch (v.getId()) {
            case R.id.closeButton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLayoutReady() {
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        menuTabList = findViewById(R.id.menuTabList);
        categoryList = findViewById(R.id.categorylist);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit plays slide_out_down while the screen underneath
        // stays still.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before onLayoutReady; loading data is left to onResume so the menu is
        // refreshed on every return.
        setContentView(R.layout.activity_mall_category);
        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_block));
        onLayoutReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        CategoryList body = AppHelper.categoryList;
        if (body == null) {
            fetchCategories();
        } else {
            showCategories(body);
        }
        overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
    }

    /**
     * Each category has exactly one child row, and that row is a whole subcategory grid. getChild
     * returns null because getChildView reads the subcategories from the group itself.
     */
    private class CategoryAdapter extends BaseExpandableListAdapter {

        List groups;

        CategoryAdapter(CategoryList body) {
            // Keeps a reference to body.categories, not a copy.
            groups = body.categories;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, matching hasStableIds returning true.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Category group = (Category) groups.get(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MallCategoryActivity.this).inflate(R.layout.item_category, parent, false);
                holder = new GroupHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.expandArrow = convertView.findViewById(R.id.expandArrow);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(group.name);
            ObjectAnimator anim = ObjectAnimator.ofFloat(holder.expandArrow, "rotation", isExpanded ? 180 : 0);
            anim.setDuration(1);
            anim.start();

            // Reads the state from the list itself, and this is the only place expandedStates is
            // written.
            expandedStates.put(groupPosition, categoryList.isGroupExpanded(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MallCategoryActivity.this).inflate(R.layout.item_subcategory_gridview, parent, false);
                holder = new ChildHolder();
                holder.subCategoryList = convertView.findViewById(R.id.subCategory);
                holder.divider = convertView.findViewById(R.id.subCategoryLine);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            LinearLayoutManager manager = new MyGridLayoutManager(MallCategoryActivity.this, 3, false);
            manager.setOrientation(RecyclerView.VERTICAL);
            holder.subCategoryList.setLayoutManager(manager);
            holder.subCategoryList.setAdapter(new SubcategoryAdapter(MallCategoryActivity.this, ((Category) groups.get(groupPosition)).subCategories, 2));

            // The divider shows only under a group that is not the last. With 4 groups, group 3
            // has none because 3+1 equals 4. isLastChild is always true, since each group has a
            // single child.
            boolean isLast = getGroupCount() == groupPosition + 1;
            holder.divider.setVisibility(isLastChild && !isLast ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            Category category = (Category) groups.get(groupPosition);
            if (category != null) {
                Analytics.trackEventWithLabels(MallCategoryActivity.this.currentPageId, "AA_eMall_CAT_MORE_" + category.name, new String[]{category.name});
            }
        }

        public class GroupHolder {
            TextView title;
            ImageView expandArrow;
        }

        public class ChildHolder {
            RecyclerView subCategoryList;
            View divider;
        }
    }

}
