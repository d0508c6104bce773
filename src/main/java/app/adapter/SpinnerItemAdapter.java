/*
 * Supplies Town names to a spinner. The closed spinner shows an item inflated from a configurable
 * layout, and the drop-down uses the platform single-choice row. Every element of items must be a
 * Town, or binding throws ClassCastException.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import model.Town;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {

    private Context context;

    private int itemLayoutId = R.layout.spinner_item;

    private int textViewId = R.id.spinner_item_text;

    private List items;

    public SpinnerItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The given text view id must name a TextView inside the given layout; the defaults are
     * spinner_item and spinner_item_text.
     */
    public SpinnerItemAdapter(Context context, List items, int itemLayoutId, int textViewId) {
        this(context, items);
        this.itemLayoutId = itemLayoutId;
        this.textViewId = textViewId;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A new view is inflated with no parent on every call, and the passed-in view is never
        // reused.
        View v = LayoutInflater.from(context).inflate(itemLayoutId, null);
        if(v != null) {
            final TextView tv = (TextView) v.findViewById(textViewId);
            final String text = ((Town)items.get(i)).name;
            tv.setText(text);
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled drop-down row is reused, and only its text is set again for the new position.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(((Town)items.get(position)).name);
        return convertView;
    }

}
