/*
 * Service search screen: a text field, a list of matching services, the user's recent searches and
 * popular keywords, all over a blurred backdrop. onCreate sets up the views, requests popular
 * keywords under code 5135 and loads recent searches from storage. Submitting text sets keyword
 * and requests matches under code 5134, and onResult sends each reply on by its code. Choosing a
 * result or a popular item reports the click under code 5136 and opens the service by its type;
 * choosing a recent entry searches again. Recent searches are stored per msisdn as one
 * comma-joined string, newest first, at most five.
 */
package com.oblemex.activity.main;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.oblemex.tstarcs.R;
import com.oblemex.view.SearchKeywordListView;

import eightbitlab.com.blurview.BlurView;

import api.ApiClient;
import api.EmptyParser;
import api.KwtService;
import api.PanelListParser;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import blur.RenderScriptBlurEngine;

import net.HttpResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSearchActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemClickListener {

    private EditText searchInput;
    private AppCompatImageView searchIcon;
    private AppCompatImageView cancelIcon;
    private LinearLayout recentResultLayout;
    private LinearLayout recentLayout;
    private SearchKeywordListView searchResultList;
    private SearchKeywordListView recentList;
    private SearchKeywordListView popularList;
    private ImageView backButton;

    /**
     * Tracks whether the input has text; set in onTextChanged and checked before each submit, so
     * an empty query is never sent.
     */
    private boolean hasQuery = false;
    /**
     * The last submitted query, read by fetchKeywords for 5134 and by reportKeywordClick; the
     * cancel button does not clear it.
     */
    private String keyword = "";

    public ServiceSearchActivity() {
        this.currentPageId = "AP_SEARCH";
    }

    /**
     * type is both the request code and the body selector. 5134 sends hotType "N" with the
     * keyword, 5135 sends hotType "H" without one, and any other value sends only msisdn and
     * osType. Passing the same code to sendRequest lets onResult tell the replies apart.
     */
    private void fetchKeywords(int type) {
        showProgressDialog("讀取資訊中...");
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            postData.put("msisdn", AppSession.msisdn);
            postData.put("osType", "2");
            switch (type) {
                case 5134:
                    postData.put("hotType", "N");
                    postData.put("keyword", keyword);
                    break;
                case 5135:
                    postData.put("hotType", "H");
                    break;
            }
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
        }
        // A JSONException is ignored and the request still goes out.
        ApiClient.sendRequest(type, this, ApiUrls.getKeywordListUrl(), "POST", moduleData, null);
    }

    /**
     * Reports the chosen service under code 5136 without showing a dialog. The keyword falls back
     * to the item's title when nothing has been searched; for example, a popular item tapped first
     * reports its own kwtTitle.
     */
    private void reportKeywordClick(KwtService item) {
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            postData.put("osType", "2");
            postData.put("msisdn", AppSession.msisdn);
            postData.put("contractId", AppSession.contractId);
            postData.put("keyword", keyword.isEmpty() ? item.kwtTitle : keyword);
            postData.put("kwtMid", item.kwtMid);
            postData.put("kwtDid", item.kwtDid);
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.sendRequest(5136, this, ApiUrls.getKeywordRecordUrl(), "POST", moduleData, null);
    }

    /**
     * Opens the item when it needs no login ("0") or the user is logged in; any other case,
     * including values other than "0" and "1", goes to requireLogin(14). Type "2" uses openUrl and
     * "1" the web view. Any other type reads the "action" query parameter of kwtUrl and navigates
     * by it, and does nothing when kwtUrl is empty.
     */
    private void handleKeywordAction(KwtService item) {
        if ((item.requireLogin.equals("1") && AppSession.isLoggedIn()) || (item.requireLogin.equals("0"))) {
            if (item.type.equals("2")) {
                AppHelper.openUrl(this, item.kwtUrl, item.requireLogin.equals("1"));
            } else if (item.type.equals("1")) {
                AppHelper.openWebViewActivity(this, item.kwtUrl, item.requireLogin.equals("1"));
            } else {
                if (!item.kwtUrl.isEmpty()) {
                    AppHelper.navigateTo(this, Uri.parse(item.kwtUrl).getQueryParameter("action"), "", false);
                }
            }
        } else {
            requireLogin(14);
        }
    }

    private void hideKeyboard() {
        searchInput.clearFocus();
        hideSoftKeyboard(this.getCurrentFocus());
    }

    /**
     * A failed reply does nothing. An empty success shows an alert and returns before saving, so a
     * query with no matches never enters the recent list. The first results swap the recent panel
     * for the results panel.
     */
    private void showSearchResults(PanelListParser body) {
        if (body.isSuccess()) {
            if (body.kwtServices.size() == 0) {
                showAlert("訊息", "查無包含所輸入文字的服務");
                return;
            }
            if (recentLayout.getVisibility() == View.VISIBLE) {
                recentLayout.setVisibility(View.GONE);
                recentResultLayout.setVisibility(View.VISIBLE);
            }
            searchResultList.setData(body.kwtServices);
            saveRecentSearch(keyword);
        }
    }

    private void showPopularKeywords(PanelListParser body) {
        if (body.isSuccess()) {
            popularList.setData(body.kwtServices);
        }
    }

    /**
     * Moves the keyword to the front: it removes any existing copy, drops the oldest entry when
     * five remain, then prepends. Stored "a,b,c,d,e" with "c" gives "c,a,b,d,e"; with "f" it gives
     * "f,a,b,c,d". A keyword containing a comma comes back as separate entries on reload.
     */
    private void saveRecentSearch(String keyword) {
        String recent = AppHelper.getSearchValue(this, AppSession.msisdn);
        LinkedList<String> list;
        if (!recent.isEmpty()) {
            list = new LinkedList<>(Arrays.asList(recent.split(",")));
            if (list.contains(keyword)) {
                list.remove(keyword);
            }
            // The test is == 5 rather than >= 5, so the cap holds only while the list is written
            // through this same logic.
            if (list.size() == 5) {
                list.removeLast();
            }
        } else {
            list = new LinkedList<>();
        }
        list.addFirst(keyword);
        AppHelper.saveSearchValue(this, AppSession.msisdn, TextUtils.join(",", list.toArray()));
    }

    /**
     * Switches back from the results panel if it is showing. Each stored title becomes a
     * KwtService with only kwtTitle set.
     */
    private void loadRecentSearches() {
        String recent = AppHelper.getSearchValue(this, AppSession.msisdn);
        if (recentResultLayout.getVisibility() == View.VISIBLE) {
            recentResultLayout.setVisibility(View.GONE);
            recentLayout.setVisibility(View.VISIBLE);
        }
        List<KwtService> list = new ArrayList<>();
        if (!recent.isEmpty()) {
            String[] values = recent.split(",");
            for (String value : values) {
                KwtService item = new KwtService();
                item.kwtTitle = value;
                list.add(item);
            }
        }
        recentList.setData(list);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().isEmpty()) {
            hasQuery = false;
            if (cancelIcon.getVisibility() == View.VISIBLE) {
                cancelIcon.setVisibility(View.GONE);
            }
        } else {
            hasQuery = true;
            if (cancelIcon.getVisibility() == View.GONE) {
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The search runs asynchronously and its results arrive in onResult; the keyboard is hidden
     * straight away.
     */
    private void submitSearch(String value) {
        keyword = value;
        fetchKeywords(5134);
        hideKeyboard();
    }

    @Override
    public void onResult(int what, HttpResult result) {
        super.onResult(what, result);
        // The dialog is dismissed for every code; the 5136 reply is parsed but nothing is done
        // with it.
        dismissProgressDialog();
        switch (what) {
            case 5134:
                PanelListParser searchData = new PanelListParser();
                searchData.parse(result.body);
                showSearchResults(searchData);
                break;
            case 5135:
                PanelListParser hotData = new PanelListParser();
                hotData.parse(result.body);
                showPopularKeywords(hotData);
                break;
            case 5136:
                EmptyParser recordData = new EmptyParser();
                recordData.parse(result.body);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays a right-sliding exit when the screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // The search icon ignores empty input. Cancel shows the recent list again and clears the
        // text, which resets hasQuery through onTextChanged.
        switch (v.getId()) {
            case R.id.searchBack:
                returnToMain();
                break;
            case R.id.searchImageView:
                if (hasQuery) {
                    submitSearch(searchInput.getText().toString());
                }
                break;
            case R.id.cancelImageView:
                loadRecentSearches();
                searchInput.setText("");
                hideKeyboard();
                cancelIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onLayoutReady() {
        searchIcon = findViewById(R.id.searchImageView);
        searchIcon.setOnClickListener(this);
        cancelIcon = findViewById(R.id.cancelImageView);
        cancelIcon.setOnClickListener(this);
        searchInput = findViewById(R.id.searchEditText);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchInput.setHint(hasFocus ? "" : "請輸入想使用的服務名稱關鍵字");
            }
        });
        recentResultLayout = findViewById(R.id.recentSearchResultLayout);
        recentLayout = findViewById(R.id.recentSearchLayout);
        searchResultList = findViewById(R.id.searchResultListView);
        searchResultList.setOnItemClickListener(this);
        recentList = findViewById(R.id.recentSearchListView);
        recentList.setOnItemClickListener(this);
        popularList = findViewById(R.id.popularKeywordListView);
        popularList.setOnItemClickListener(this);
        backButton = findViewById(R.id.searchBack);
        backButton.setOnClickListener(this);

        hideHeaderBack();
        // blur
        View decorView = getWindow().getDecorView();
        // BlurView blurs the activity's content root, clears each frame with the window
        // background, uses radius 20 and redraws itself as the content changes.
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView blurView = findViewById(R.id.blurView);
        blurView
            .setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(new RenderScriptBlurEngine(this))
            .setBlurRadius(20.0F)
            .setBlurAutoUpdate(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before onLayoutReady; the popular fetch and the recent list load
        // come after it.
        setContentLayoutWithOptions(R.layout.activity_service_search, false, false);
        onLayoutReady();
        fetchKeywords(5135);
        loadRecentSearches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onLayoutReady has run.
        if (searchInput != null) searchInput.removeTextChangedListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action submits only when there is text; returning true consumes
        // it, and false leaves the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && hasQuery) {
            submitSearch(searchInput.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.recentSearchListView:
                KwtService queryData = (KwtService) recentList.getAdapter().getItem(position);
                searchInput.setText(queryData.kwtTitle);
                submitSearch(queryData.kwtTitle);
                if (!queryData.definitionId.isEmpty()) return;
                break;
            case R.id.searchResultListView:
                KwtService searchData = (KwtService) searchResultList.getAdapter().getItem(position);
                reportKeywordClick(searchData);
                handleKeywordAction(searchData);
                if (!searchData.definitionId.isEmpty()) return;
                break;
            case R.id.popularKeywordListView:
                KwtService hotData = (KwtService) popularList.getAdapter().getItem(position);
                // saveRecentSearch is followed by the same move-to-front update, which leaves the
                // order unchanged: "x,a,b" stays "x,a,b". keyword is not updated here, so the
                // report sends the last submitted query if there was one.
                saveRecentSearch(hotData.kwtTitle);
                String recent = AppHelper.getSearchValue(this, AppSession.msisdn);
                LinkedList<String> list;
                if (!recent.isEmpty()) {
                    list = new LinkedList<>(Arrays.asList(recent.split(",")));
                    if (list.contains(hotData.kwtTitle)) {
                        list.remove(hotData.kwtTitle);
                    }
                    if (list.size() == 5) {
                        list.removeLast();
                    }
                } else {
                    list = new LinkedList<>();
                }
                list.addFirst(hotData.kwtTitle);
                AppHelper.saveSearchValue(this, AppSession.msisdn, TextUtils.join(",", list.toArray()));
                reportKeywordClick(hotData);
                handleKeywordAction(hotData);
                if (!hotData.definitionId.isEmpty()) return;
                break;
            default:
                return;
        }
        Analytics.trackEvent(this.currentPageId, "AA_SEARCH_EC");
    }

    @Override
    public void onResume() {
        // Replays the right-to-left entry slide each time the screen resumes.
        super.onResume();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
