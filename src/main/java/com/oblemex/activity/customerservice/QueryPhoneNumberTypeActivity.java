/*
 * Suggests matching device contacts while the user types a mobile number, then sends a validated
 * number to a remote lookup and shows the returned message. onCreate calls onLayoutReady to bind
 * the views, then attaches the contacts adapter and listeners. Each non-blank edit restarts loader
 * 0, whose query reads the current input, and the loader's cursor is swapped into the adapter. A
 * search click validates the number and posts an encrypted payload tagged 5083, and onResult
 * handles only that tag to reveal the result and the call button.
 */
package com.oblemex.activity.customerservice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiClient;
import api.ResultMessageParser;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.PermissionHelper;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class QueryPhoneNumberTypeActivity extends BaseActivity {
	/**
	 * Assigned in onLayoutReady, so it is null until onCreate has called that method.
	 */
	private AutoCompleteTextView numberInput = null;
    private Button searchButton = null, callButton = null;
	private ViewGroup rootView;
	private TextView resultView = null;
	/**
	 * Created in onCreate, and the watcher and loader callbacks swap cursors into it.
	 */
	private CursorAdapter resultAdapter = null;
	private TextWatcher numberTextWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only input clears the suggestions instead of querying with "%%",
			// which would match every contact.
			if(s == null || "".equals(s.toString().trim())){
				resultAdapter.swapCursor(null);
			}else{
				// Without contacts permission no query runs and the list keeps its current cursor;
				// this is checked on each edit, so suggestions start once permission is granted.
				if(PermissionHelper.hasPermission(QueryPhoneNumberTypeActivity.this)){
					// restartLoader discards the previous loader 0, so onCreateLoader builds a new
					// query from the text as it is now.
					getLoaderManager().restartLoader(0, null, loaderCallbacks);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideKeyboard();
			TextView phoneView = (TextView) view.findViewById(R.id.textView2);
			String phone = phoneView.getText().toString();
			// Setting the text fires afterTextChanged again, so suggestions are queried again for
			// the chosen number.
			numberInput.setText(AppHelper.normalizeMsisdn(phone));
		}
		
	};
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard's search action reuses the button's click path, so the same validation
			// applies; returning false leaves the default editor handling in place.
			if(actionId == EditorInfo.IME_ACTION_SEARCH)
				searchButton.performClick();
			return false;
		}
		
	};
	private static final String DISPLAY_NAME_COLUMN = 
			Phone.DISPLAY_NAME;
	private LoaderManager.LoaderCallbacks loaderCallbacks = new LoaderManager.LoaderCallbacks(){

		@Override
		public Loader onCreateLoader(int arg0, Bundle arg1) {
			// Spaces are stripped from both the stored number and the name, and the trimmed input
			// is wrapped in % for a substring match; for example, "0912" matches a stored "0912
			// 345 678". The input is passed as selection arguments, not spliced into the SQL.
			return  new CursorLoader(QueryPhoneNumberTypeActivity.this, 
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					new String[]{Phone._ID, DISPLAY_NAME_COLUMN, Phone.DATA}, 
					"REPLACE(" + Phone.DATA + ",' ','') LIKE ? OR REPLACE(" + DISPLAY_NAME_COLUMN +",' ','') LIKE ?", 
					new String[]{"%" + numberInput.getText().toString().trim() + "%", 
							"%" + numberInput.getText().toString().trim() + "%"}, 
					null);
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object arg1) {
			onCursorLoaded(loader, (Cursor) arg1);
		}
		
		public void onCursorLoaded(Loader loader, Cursor cursor){
			// swapCursor does not close the old cursor, which the loader owns and closes itself.
			resultAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader arg0) {
			// Drops the cursor when the loader resets so the adapter never reads one the loader
			// has closed.
			resultAdapter.swapCursor(null);
		}
		
	};

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call.
	 */
	private void dialNumber(String phoneNumber) {
		Intent i = new Intent(
				Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNumber));
		startActivity(i);

	}
	
	public QueryPhoneNumberTypeActivity() {
		super();
		// Set in the constructor so it is already in place when onCreate runs.
		currentPageId = "APP0507";
	}

	/**
	 * Returns once the request is sent; the reply arrives later in onResult under the id 5083.
	 */
	private void queryPhoneNumberType(String msisdn) {
		showProgressDialog("查詢中，請稍候...");
		JSONObject jsonData = new JSONObject();
		JSONObject requestObj = new JSONObject();
		try {
			jsonData.put("osType", "2");
			jsonData.put("msisdn", msisdn);
			// The number and osType are encrypted together into one string, which goes in the
			// outer object's "data" field next to moduleName.
			String data = AppHelper.aesEncrypt("YOUR_AES_KEY", "YOUR_AES_IV",
			        jsonData.toString());
			requestObj.put("moduleName", "app");
			requestObj.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// This id must match the check in onResult, or the reply is never shown.
		ApiClient.sendRequest(5083, this, 
				ApiUrls.getOnNetOffNetUrl(), "POST", 
				requestObj, null);
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden and focus cleared only when the input method is attached to this
		// field.
		if(imm.isActive(numberInput)){
			imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
			numberInput.clearFocus();
		}
	}
	
	@Override
	public void onResult(int requestId, HttpResult result) {
		super.onResult(requestId, result);
		// Other request ids are left to the base class; only this one closes the progress dialog,
		// on both success and failure.
		if(requestId == 5083){
			dismissProgressDialog();
			ResultMessageParser msgParser = new ResultMessageParser();
			msgParser.parse(result.body);
			
			if(msgParser.isSuccess()){
                // The call button and result view appear only after a successful lookup; the
                // result view starts hidden in onLayoutReady.
                callButton.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.VISIBLE);
				resultView.setText(msgParser.resultMessage);
			}else{
				showAlert("提醒", msgParser.message);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == searchButton.getId() ){
			if(numberInput == null || "".equals(numberInput.getText().toString().trim())){
				Toast.makeText(this, "請輸入欲查詢的門號", Toast.LENGTH_SHORT).show();
				return;
			}
			// matches() must cover the whole string, so this accepts exactly ten digits that start
			// with 09: "0912345678" passes and "912345678" fails. It tests the untrimmed text, so
			// a trailing space also fails.
			if(!(numberInput.getText().toString().matches("^09\\d{8}"))){
				Toast.makeText(this, "請輸入正確格式的門號", Toast.LENGTH_SHORT).show();
				return;
			}
			hideKeyboard();
			queryPhoneNumberType(numberInput.getText().toString().trim());
			Analytics.trackEvent( Analytics.QUERY_EVENT);

		} else if(view.getId() == callButton.getId()){
            // Dials whatever the field holds now, which may have been edited since the last
            // lookup.
            String phoneNumber = numberInput.getText().toString();
            if(!phoneNumber.isEmpty()){
                dialNumber(phoneNumber);
            } else {
                showAlert("訊息", "請輸入門號");
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openLoginForCurrentPage(false);
		
		// Must come before the lines below, because it assigns numberInput and searchButton.
		onLayoutReady();
		if(!PermissionHelper.hasPermission(this)){
			PermissionHelper.requestPermission(this);
		}
		this.resultAdapter = new ContactsCursorAdapter(this, null, false);
		this.numberInput.setAdapter(resultAdapter);
	    this.numberInput.setOnItemClickListener(itemClickListener);
		this.numberInput.addTextChangedListener(numberTextWatcher);
		this.numberInput.setOnEditorActionListener(editorActionListener);
		// The call button's listener is already set in onLayoutReady.
		this.searchButton.setOnClickListener(this);
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_warning, menu);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.warning){
			showWarningDialog();
		}
		// Also passed to the superclass so that other menu items still get their default handling.
		return super.onOptionsItemSelected(item);
	}

	private void showWarningDialog(){
		AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle("貼心提醒")
		.setMessage("親愛的用戶你好︰你可利用本服務輸入你想查詢之行動電話號碼查詢該門號為網內或網外門號，或以手機直撥57016進行查詢"
				+ "。提醒你，因應號碼可攜服務的蓬勃發展，同一門號於不同日期的查詢結果可能不同")
		.setPositiveButton(android.R.string.ok, null).create();
		// findViewById on the message only works after show(), which creates the dialog's content;
		// the movement method makes links in the message clickable.
		alert.show();
        ((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

    }
	
	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
    	ViewGroup.MarginLayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	// The density is cast to int before scaling, so a density of 2.75 gives 5 * 2 = 10 pixels.
    	int margin = 5 * (int)DeviceInfo.getDensity();
    	p.setMargins(margin, margin, margin, margin);	
    	rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_query_phone_number_type, null);
    	setContainerView(rootView);
    	numberInput = (AutoCompleteTextView) findViewById(R.id.query_number_auto);
        searchButton = (Button) findViewById(R.id.query_number_search);
        callButton = (Button) findViewById(R.id.call);
        callButton.setOnClickListener(this);
        resultView = (TextView) findViewById(R.id.query_number_result);
        // Stays hidden until onResult gets a successful reply.
        resultView.setVisibility(View.GONE);
	}
	
	private class ContactsCursorAdapter extends CursorAdapter{

		public ContactsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
            // Name and number are shown with spaces removed, so the highlighted keyword lines up
            // with the space-stripped text the query matched.
            String keyword = numberInput.getText().toString().trim();
			AppHelper.setHighlightedText(holder.nameView, 
					cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN)).replace(" ", ""), 
					keyword, Color.YELLOW);
			AppHelper.setHighlightedText(holder.numberView, 
					cursor.getString(cursor.getColumnIndex(Phone.DATA)).replace(" ", ""), 
					keyword, Color.YELLOW);
		}

		@Override
		public View newView(Context context, Cursor arg1, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.contacts_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.textView1);
			holder.numberView = (TextView) view.findViewById(R.id.textView2);
			view.setTag(holder);
			return view;
		}
		
		/**
		 * Holds the row's two text views, so bindView reads them from the tag instead of calling
		 * findViewById on every bind.
		 */
		class ViewHolder{
			TextView nameView;
			TextView numberView;
		}

	}
	
}
