/*
 * Adapts a list of CustomerProfile items to a spinner. BaseAdapter's default drop-down view calls
 * getView, so the open list uses the same row layout as the closed spinner.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import java.util.List;

import api.CustomerProfile;

/**
 * Spinner adapter over the numbers of a merged bill (CustomerProfile items); each row shows the
 * number as the server formats it for display.
 */
public class MsisdnSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List items;

    public MsisdnSpinnerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The position serves as the ID.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the recycled row when one is given and inflates spinner_item otherwise. A profile
     * with an empty displayMsisdn shows its raw msisdn instead.
     */
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }
        CustomerProfile profile = (CustomerProfile) items.get(i);
        ((TextView) view.findViewById(R.id.spinner_item_text))
                .setText(profile.displayMsisdn.isEmpty() ? profile.msisdn : profile.displayMsisdn);
        return view;
    }
}
