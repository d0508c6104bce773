/*
 * ListView that shows keyword entries, one row per entry with its title, and sizes itself to its
 * full content height instead of scrolling. setData stores the list and attaches a new
 * SearchAdapter. The adapter reads the stored list on every call and reuses row views through a
 * ViewHolder kept in each row's tag.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import api.KwtService;

import java.util.List;

public class SearchKeywordListView extends ListView {

    private List keywords= null;

    public SearchKeywordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Same full-height measuring as in BannerGridView: the AT_MOST spec lets the list measure
        // every row.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }

    public void setData(List<KwtService> data) {
        keywords = data;
        // A fresh adapter on each call makes the list redraw from the new data; null data gives an
        // empty list because getCount then returns 0.
        setAdapter(new SearchAdapter());
    }

    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (keywords == null)?0:keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no distinct ids; each one reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder= null;
            // A new row is inflated only when there is no recycled view; recycled rows already
            // carry their ViewHolder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The list is raw, so any element that is not KwtService fails this cast.
            viewHolder.bind((KwtService)keywords.get(position));
            return convertView;
        }

        class ViewHolder {
            private TextView titleText;
            ViewHolder(View view) {
                titleText= (TextView)view.findViewById(R.id.searchItemTitle);
            }

            public void bind(KwtService data) {
                titleText.setText(data.kwtTitle);
            }
        }
    }

}
