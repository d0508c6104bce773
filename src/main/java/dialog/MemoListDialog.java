/*
 * Shows a cancelable dialog that lists HTML-formatted strings and closes when its close text is
 * tapped. The constructor inflates the layout, sizes the window and then fills the list, so
 * initViews must run before the window is set up and before fillList uses listView.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceInfo;

public class MemoListDialog extends Dialog implements View.OnClickListener {

	private ListView listView = null;
	private TextView closeView = null;
	private Context context;

	public MemoListDialog(Context context, List list) {
		super(context, R.style.dialogNobackground);
		this.context = context;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		initViews();
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		// The width is 90% of the screen width, so a 1080-pixel screen gives 972 pixels.
		params.width = (int) (DeviceInfo.getScreenWidth() * 0.9);
		params.x = 0;
		params.y = 0;

		this.getWindow().setAttributes(params);
		
		fillList(list);
	}
	
	private void initViews() {
		this.setContentView(R.layout.dialog_groupbuy_memolist);
		
		closeView = (TextView)findViewById(R.id.textView1);
		closeView.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.listView1);
	}
	
	private void fillList (List list) {
		
		// A null list leaves the list view with no adapter, and so empty.
		if (list == null) return;
		
		List htmlList = new ArrayList();
		// Elements must be strings; any other type makes the cast loop throw ClassCastException.
		for (String data : (List<String>)list) {
			htmlList.add(Html.fromHtml(data));
		}
		// Each item is a Spanned CharSequence, so ArrayAdapter shows its HTML styling.
		ArrayAdapter adapter= new ArrayAdapter(context, android.R.layout.simple_list_item_1, htmlList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == closeView.getId()) {
			this.dismiss();
		}
	}

}
