/*
 * Screen for looking up customer-service tickets, either by year and month within the last twelve
 * months or by case number. The query-type spinner shows the matching input block and the query
 * button. onClick checks the input, then submitQuery encrypts a JSON request and sends it with
 * request id 5095, and onResult parses the reply into a TicketListResponse. renderTicketList draws
 * one clickable header per ticket, and a single shared detail view moves under whichever header
 * was tapped last. The year and month spinners share the yearList and monthsByYear state, so a
 * spinner position indexes straight into those lists.
 */
package com.oblemex.activity.customerservice;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.TicketInfo;
import api.TicketListResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryTicketActivity extends BaseActivity {
	/**
	 * Index 0 is the placeholder. The other two strings are compared literally in several methods,
	 * so editing one here means editing those comparisons too.
	 */
	private static final String[] queryTypeLabels = new String[] { "請選擇查詢方式", "依照時間查詢", "依照案件編號" };

	private ViewGroup containerView;
	private Spinner queryTypeSpinner;
	private LinearLayout timeQueryLayout;
	private LinearLayout caseQueryLayout;
	private LinearLayout ticketListLayout;
	private LinearLayout ticketDetailView;
	private LinearLayout emptyResultLayout;
	private Button queryButton;
	private EditText caseIdEditText;
	private Spinner yearSpinner;
	private Spinner monthSpinner;
	private TextView noticeTextView;
	private String selectedQueryType;
	/**
	 * Index 0 is the year placeholder, followed by year strings in ascending order; spinner
	 * positions map one-to-one onto this list.
	 */
	private List yearList = new ArrayList();
	/**
	 * Keyed by year string and by the year placeholder; each value starts with the month
	 * placeholder, followed by month numbers as strings.
	 */
	private Map monthsByYear = new HashMap();
	/**
	 * Set only from a successful, non-empty reply; detail clicks look tickets up here by the index
	 * stored in the row tag.
	 */
	private TicketListResponse ticketListResponse;

	private AdapterView.OnItemSelectedListener queryTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			hideSoftKeyboard(containerView);
			// Spinner positions line up with queryTypeLabels because the adapter is built from
			// that same array.
			selectedQueryType = queryTypeLabels[position];
			updateQueryFieldVisibility(selectedQueryType);
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	};

	private AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			// The position indexes yearList directly, since the year adapter was built from it in
			// the same order.
			List monthList = (List) monthsByYear.get("" + yearList.get(position));
			if (monthList == null) {
				return;
			}

			// Only the displayed label gets a suffix; the raw month string stays in monthList,
			// which submitQuery reads by the same position.
			String[] monthLabels = new String[monthList.size()];
			for (int i = 0; i < monthList.size(); i++) {
				String month = (String) monthList.get(i);
				if (!month.equals("選擇月份")) {
					monthLabels[i] = month + "月";
				} else {
					monthLabels[i] = month;
				}
			}

			ArrayAdapter monthAdapter = new ArrayAdapter(QueryTicketActivity.this, R.layout.spinneritemtext, monthLabels);
			monthAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			monthSpinner.setAdapter(monthAdapter);

			// The last year is the current one, so it preselects its last month, which is the
			// current month; any other year resets to the placeholder.
			if (position == yearList.size() - 1) {
				monthSpinner.setSelection(monthList.size() - 1);
			} else {
				monthSpinner.setSelection(0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {
		}
	};

	private View.OnClickListener ticketItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// The click lands on the header row, whose parent item carries its ticket index as
				// its tag.
				LinearLayout ticketItemLayout = (LinearLayout) view.getParent();
				int idx = (Integer) ticketItemLayout.getTag();

				// -1 matches no row, so with no previous tag the click always takes the
				// open-new-row branch.
				int lastIdx = -1;
				if (ticketDetailView.getTag() != null) {
					lastIdx = (Integer) ticketDetailView.getTag();
				}

				// The same row was tapped again, so only the visibility of the already-attached
				// detail view is toggled.
				if (idx == lastIdx) {
					if (ticketDetailView.isShown()) {
						ticketDetailView.setVisibility(View.GONE);
						((ImageView) view.findViewWithTag("arrow")).setBackgroundResource(R.drawable.icon_downarrow_white);
					} else {
						ticketDetailView.setVisibility(View.VISIBLE);
						((ImageView) view.findViewWithTag("arrow")).setBackgroundResource(R.drawable.icon_uparrow_white);
					}
				} else {
					// Only one detail view exists, so it must be detached from the previously
					// opened row before it joins this one; addView throws on a view that still has
					// a parent.
					LinearLayout oldTicketItemLayout = (LinearLayout) ticketDetailView.getParent();
					if (oldTicketItemLayout != null) {
						oldTicketItemLayout.removeView(ticketDetailView);
						ImageView oldArrow = (ImageView) oldTicketItemLayout.findViewWithTag("arrow");
						if (oldArrow != null) {
							oldArrow.setBackgroundResource(R.drawable.icon_downarrow_white);
						}
					}
					// Records which row owns the detail view, for the toggle check on the next
					// click.
					ticketDetailView.setTag(idx);

					TicketInfo ticket = (TicketInfo) ticketListResponse.tickets.get(idx);
					fillTicketDetail(ticket);
					ticketItemLayout.addView(ticketDetailView);
					ticketDetailView.setVisibility(View.VISIBLE);
					((ImageView) view.findViewWithTag("arrow")).setBackgroundResource(R.drawable.icon_uparrow_white);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	public QueryTicketActivity() {
		currentPageId = "APP0508";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openLoginForCurrentPage(true);
		onLayoutReady();
	}

	@Override
	public void onLayoutReady() {
		// The layout is inflated without a parent and handed to setContainerView before
		// super.onLayoutReady, and the view lookups below follow both calls.
		containerView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_query_ticket, null);
		setContainerView(containerView);
		super.onLayoutReady();

		timeQueryLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		caseQueryLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		ticketListLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		emptyResultLayout = (LinearLayout) findViewById(R.id.linearLayout4);

		queryButton = (Button) findViewById(R.id.button1);
		queryButton.setOnClickListener(this);

		queryTypeSpinner = (Spinner) findViewById(R.id.spinner1);
		yearSpinner = (Spinner) findViewById(R.id.spinner2);
		monthSpinner = (Spinner) findViewById(R.id.spinner3);
		// One detached detail view is reused for every ticket and is attached to a row only when
		// that row is clicked.
		ticketDetailView = (LinearLayout) getLayoutInflater().inflate(R.layout.ticket_item,null);
		ticketDetailView.setVisibility(View.GONE);
		caseIdEditText = (EditText)findViewById(R.id.editText1);
		noticeTextView = (TextView)findViewById(R.id.textView1);
		String n1 = "藍海電信自2016年1月份起提供案件網路查詢服務，"+
			   "\n本查詢介面將顯示最近一年之案件處理紀錄，若需查詢一年以上資料，"+
			   "歡迎利用客服信箱與我們聯絡，或來電洽詢客服人員為你說明。";
		SpannableStringBuilder signBuilder = new SpannableStringBuilder(n1);
		ForegroundColorSpan rColor1 = new ForegroundColorSpan(Color.parseColor("#1BBE00"));
	    ForegroundColorSpan rColor2 = new ForegroundColorSpan(Color.parseColor("#ff0000"));
		// Span offsets index characters of n1 with exclusive ends, so offsets 61 to 64 and 5 to 12
		// get the two colours; rewording the text shifts what they highlight.
		signBuilder.setSpan(rColor1, 61, 65,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		signBuilder.setSpan(rColor2, 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		noticeTextView.setMovementMethod(LinkMovementMethod.getInstance());//超連結
		noticeTextView.setText(signBuilder);

		// Years and months covering the last twelve months
		Calendar cale = Calendar.getInstance();
		int year = cale.get(Calendar.YEAR);
		int month = cale.get(Calendar.MONTH) + 1;
		int lastYear = year;
		// Subtracting 12 gives a negative result for every month but the twelfth, so the previous
		// year is included. In the twelfth month the loop covers only the current year, with
		// months 1 to 12.
		if (month - 12 < 0) {
			lastYear -= 1;
		}
		yearList.add("選擇年份");

		List monthList = new ArrayList();
		monthList.add("選擇月份");
		// The placeholder year maps to a list holding only the month placeholder, so selecting it
		// still finds an entry.
		monthsByYear.put("選擇年份", monthList);

		// For current month 3 of year Y, Y-1 gets months 4 to 12 and Y gets months 1 to 3, which
		// is twelve months in all.
		while (lastYear <= year) {
			yearList.add("" + lastYear);

			monthList = new ArrayList();
			monthList.add("選擇月份");
			if (lastYear == year) {
				for (int i = 1; i <= month; i++) {
					monthList.add(("" + i));
				}
			} else {
				for (int i = month + 1; i <= 12; i++) {
					monthList.add(("" + i));
				}
			}
			monthsByYear.put("" + lastYear, monthList);

			lastYear++;
		}

		String[] uiYearList = new String[yearList.size()];
		for (int i = 0; i < yearList.size(); i++) {
			if (!yearList.get(i).equals("選擇年份")) {
				uiYearList[i] = yearList.get(i) + "年";
			} else {
				uiYearList[i] = (String) yearList.get(i);
			}
		}

		ArrayAdapter yearAdapter = new ArrayAdapter(this, R.layout.spinneritemtext, uiYearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		yearSpinner.setAdapter(yearAdapter);
		yearSpinner.setOnItemSelectedListener(yearSelectedListener);
		// Selecting the last year, the current one, lets yearSelectedListener fill the month
		// spinner and preselect the current month.
		yearSpinner.setSelection(yearList.size() - 1);

        
		ArrayAdapter queryTypeAdapter = new ArrayAdapter(this, R.layout.spinneritemtext,queryTypeLabels);
		queryTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		queryTypeSpinner.setAdapter(queryTypeAdapter);
		queryTypeSpinner.setOnItemSelectedListener(queryTypeListener);
		// Position 0 is the placeholder, so the listener starts with both input blocks and the
		// query button hidden.
		queryTypeSpinner.setSelection(0);
	}

	/**
	 * Collects every problem message into buf. An empty buffer means the input is valid; otherwise
	 * one alert shows all messages and false is returned. A month is never required.
	 */
	private boolean validateInput() {
		StringBuffer buf = new StringBuffer();
		if (queryTypeLabels[queryTypeSpinner.getSelectedItemPosition()].equals("請選擇查詢方式")) {
			buf.append("請選擇查詢方式\n");
		} else if (selectedQueryType.equals("依照時間查詢")) {
			int yearPos = yearSpinner.getSelectedItemPosition();
			// -1 is the position a spinner reports when nothing is selected.
			if (yearPos == -1 || ((String)yearList.get(yearPos)).equals("選擇年份")) {
				buf.append("請選擇年份\n");
			}
		} else if (selectedQueryType.equals("依照案件編號")) {
			if (caseIdEditText.getText().toString().trim().equals(""))
			buf.append("請輸入案件編號\n");
		}

		if (!buf.toString().equals("")) {
			showAlert("訊息", buf.toString());
			return false;
		}
		return true;
	}

	@Override
	public void onResult(int requestId, HttpResult result) {
		// 5095 is the id that submitQuery passes to ApiClient.sendRequest, so only that reply is
		// handled here.
		if (requestId == 5095) {
			dismissProgressDialog();
			TicketListResponse response = new TicketListResponse();
			response.parse(result.body);
			if (response.isSuccess()) {
				// An empty list leaves ticketListResponse unchanged, and showEmptyResult clears
				// the rows.
				if (response.tickets.size() == 0) {
					showEmptyResult();
				} else {
					ticketListResponse = response;
					renderTicketList( response );
				}
			} else {
				showAlert("提醒", "系統忙碌中，請稍候再試。");
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == queryButton.getId()) {
			if (validateInput()) {
				submitQuery();
			}
		} else {
			super.onClick(view);
		}
	}

	/**
	 * Builds plain JSON from the session identifiers plus either a year with an optional month or
	 * the trimmed case id, encrypts it into the data field, and posts it. A JSON or encryption
	 * exception is only printed, and the request is still sent with whatever fields were already
	 * set.
	 */
	private void submitQuery() {
                Analytics.track(Analytics.eventName);
		showProgressDialog("查詢中，請稍候...");
		JSONObject plain = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			plain.put("osType", "2");
			plain.put("msisdn", AppSession.msisdn);
			plain.put("contractId", AppSession.contractId);
			if (selectedQueryType.equals("依照時間查詢")) {
				// validateInput has already rejected the placeholder, so y is a real year string
				// and also a key of monthsByYear.
				String y = (String) yearList.get(yearSpinner.getSelectedItemPosition());
				plain.put("year", y);

				List m = (List) monthsByYear.get(y);
				if (m != null) {
					// Month spinner positions index this list because its adapter was built from
					// it; the placeholder month is left out of the request.
					String mStr = (String) m.get(monthSpinner.getSelectedItemPosition());
					if (!mStr.equals("選擇月份")) {
						plain.put("month", mStr);
					}
				}
			} else if (selectedQueryType.equals("依照案件編號")) {
				String caseId = caseIdEditText.getText().toString().trim();
				plain.put("ticketId", caseId);
			}
			String aesKey = "AES_KEY_PLACEHOLDER";
			String aesIv = aesKey;
			// The encrypted string, not the plain JSON, goes out as data beside moduleName.
			String enData = AppHelper.aesEncrypt(aesKey, aesIv, plain.toString());
			request.put("moduleName", "app");
			request.put("data", enData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ApiClient.sendRequest(5095, this, ApiUrls.getQueryTicketUrl(), "POST", request, null);
	}

	private void fillTicketDetail(TicketInfo ticket) {
		// A null ticket leaves the previous detail contents in place.
		if (ticket == null) {
			return;
		}
		((TextView) ticketDetailView.findViewById(R.id.ticketDate)).setText("" + ticket.openDateText);
		((TextView) ticketDetailView.findViewById(R.id.finishDate)).setText("" + ticket.closeDateText);
		((TextView) ticketDetailView.findViewById(R.id.questionType)).setText(ticket.questionType);
		((TextView) ticketDetailView.findViewById(R.id.ticketStatus)).setText(ticket.status);
		((TextView) ticketDetailView.findViewById(R.id.processDepartment)).setText(ticket.ownerUnit);
		((TextView) ticketDetailView.findViewById(R.id.processUnit)).setText(ticket.ticketOwner);
		((TextView) ticketDetailView.findViewById(R.id.ticketResult)).setText(ticket.ticketResult);
	}

	/**
	 * The placeholder, or any unknown label, hides both blocks and the query button and returns
	 * early; the two real types show their own block and the button.
	 */
	private void updateQueryFieldVisibility(String selectedType) {
		if (selectedType.equals("依照時間查詢")) {
			timeQueryLayout.setVisibility(View.VISIBLE);
			caseQueryLayout.setVisibility(View.GONE);
		} else if (selectedType.equals("依照案件編號")) {
			caseQueryLayout.setVisibility(View.VISIBLE);
			timeQueryLayout.setVisibility(View.GONE);
		} else {
			caseQueryLayout.setVisibility(View.GONE);
			timeQueryLayout.setVisibility(View.GONE);
			queryButton.setVisibility(View.GONE);
			return;
		}
		queryButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The empty-result block is hidden again only by renderTicketList.
	 */
	private void showEmptyResult() {
		ticketListLayout.removeAllViews();
		emptyResultLayout.setVisibility(View.VISIBLE);
	}

	private void renderTicketList(TicketListResponse response) {
		if (response == null) {
			return;
		}

		ticketListLayout.removeAllViews();

		// Resets the owner tag so the first click on a new row always attaches the detail view,
		// even when its index equals the previously opened one.
		ticketDetailView.setTag(-1);
		emptyResultLayout.setVisibility(View.GONE);
                TicketInfo ticket;
                LinearLayout item;
                LinearLayout.LayoutParams params;
                LinearLayout header;
                TextView title;
		for (int i = 0; i < response.tickets.size(); i++) {
			ticket = (TicketInfo) response.tickets.get(i);

			item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			// The row index links back to response.tickets and is read by ticketItemClickListener.
			item.setTag(i);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(params);

			header = new LinearLayout(this);
			header.setClickable(true);
			header.setBackgroundColor(Color.WHITE);
			header.setOnClickListener(ticketItemClickListener);
			header.setOrientation(LinearLayout.HORIZONTAL);
			header.setGravity(Gravity.CENTER_VERTICAL);
			int padding = AppHelper.dpToPx(this, 8);
			header.setPadding(padding, padding, padding, padding);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = AppHelper.dpToPx(this, 2);
			header.setLayoutParams(params);

			title = new TextView(this);
			title.setTextColor(Color.BLACK);
			title.setLineSpacing(AppHelper.dpToPx(this, 3), 1);
                        
			// Zero width with weight 1 lets the title take the remaining width of the row.
			params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = AppHelper.dpToPx(this, 10);
			params.weight = 1;
			title.setLayoutParams(params);
			title.setText("案件編號：" + ticket.ticketId);
			header.addView(title);
			item.addView(header);

			ticketListLayout.addView(item);
		}
	}
}
