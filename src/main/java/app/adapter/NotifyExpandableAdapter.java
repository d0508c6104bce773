/*
 * Binds a list of MessageItem objects to an expandable list in which each message is a group row
 * (title, date, short body, read marker) with exactly one child row showing the full body.
 * Checkbox state is kept in checkedStates, keyed by group position, so it survives view recycling.
 * setSelectionMode, selectAll and clearSelection change that state or the mode, and getGroupView
 * reads both on every bind. Tapping the child text turns the message's action into a deep link
 * handed to AppHelper.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import api.MessageItem;

import app.util.AppHelper;

import java.util.ArrayList;

public class NotifyExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * This is the only mode value the adapter tests for; any other value passed to
     * setSelectionMode shows the checkboxes and hides the read marker.
     */
    private static final int SELECTION_MODE_NONE = 0;

    private Context context;
    private ArrayList groups;
    /**
     * Keys are group positions, not items, so if the groups list is reordered or shrinks, stored
     * checks stay on the old positions.
     */
    private SparseBooleanArray checkedStates;
    private int selectionMode;

    public NotifyExpandableAdapter(Context context, ArrayList groups) {
        selectionMode = SELECTION_MODE_NONE;
        this.context = context;
        this.groups = groups;
        this.checkedStates = new SparseBooleanArray();
    }

    /**
     * Does not call notifyDataSetChanged, so checkboxes already on screen keep their old state
     * until they are rebound.
     */
    public void clearSelection() {
        checkedStates.clear();
    }

    public SparseBooleanArray getCheckedStates() {
        return checkedStates;
    }

    /**
     * Marks every position from 0 to getGroupCount() - 1; for five groups, keys 0 through 4 become
     * true. Any stored keys at or beyond the current count are left as they were.
     */
    public void selectAll() {
        for (int i=0; i < getGroupCount(); i++) {
            getCheckedStates().put(i, true);
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has one child (see getChildrenCount), and that child is the same MessageItem
        // as the group itself.
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify_message_content, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.notifyContent);
        textView.setText(((MessageItem)groups.get(groupPosition)).body);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MessageItem item = (MessageItem)groups.get(groupPosition);
                // An empty action means the message carries no link, so the tap does nothing.
                if (!item.action.isEmpty()) {
                    // The action and actionParam fill the two placeholders of the query string,
                    // and the result goes to AppHelper.handleDeepLink with an empty third
                    // argument.
                    String url = String.format("tstarcs://?action=%s&actionParam=%s", item.action, item.actionParam);
                    AppHelper.handleDeepLink(NotifyExpandableAdapter.this.context, url, "");
                }
            }
        });
        return convertView;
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
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MessageItem item = (MessageItem)groups.get(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notify_message_title, parent, false);
            View layout = convertView.findViewById(R.id.notifyCheckboxLayout);
            // The layout and the checkbox are made non-focusable so that the row itself keeps
            // receiving the click that expands or collapses the group.
            layout.setFocusable(false);
            // This listener is attached only when a view is first inflated. It toggles the
            // checkbox found inside the clicked layout, which fires the checked-change listener
            // below and records the new state.
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CheckBox checkBox = view.findViewById(R.id.notifyCheckbox);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        View layout = convertView.findViewById(R.id.notifyCheckboxLayout);
        CheckBox checkBox = convertView.findViewById(R.id.notifyCheckbox);
        checkBox.setFocusable(false);
        // The listener is replaced before setChecked so that, on a recycled view, restoring this
        // group's state does not fire the previous group's listener and overwrite that group's
        // entry.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkedStates.put(groupPosition, isChecked);
            }
        });
        // Groups that were never touched default to unchecked.
        checkBox.setChecked(checkedStates.get(groupPosition, false));

        // In normal mode the checkbox area is removed from layout, and the read marker shows only
        // for unread messages; INVISIBLE still keeps its space.
        if (selectionMode == SELECTION_MODE_NONE) {
            if (layout.getVisibility() != View.GONE) {
                layout.setVisibility(View.GONE);
            }
            if (item.read) {
                convertView.findViewById(R.id.notifyReadStatus).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.notifyReadStatus).setVisibility(View.VISIBLE);
            }
        } else {
            // In selection mode the checkbox area appears and the read marker is removed entirely.
            if (layout.getVisibility() == View.GONE) {
                layout.setVisibility(View.VISIBLE);
            }
            convertView.findViewById(R.id.notifyReadStatus).setVisibility(View.GONE);
        }

        TextView textView = convertView.findViewById(R.id.notifyTitle);
        textView.setText(item.title);

        String date = "";
        // Keeps only the first 11 characters, trimmed. A 16-character value keeps characters 0 to
        // 10, and trim drops a trailing space among them; a value of 11 characters or fewer shows
        // no date at all.
        if (item.createTime.length() > 11) {
            date = item.createTime.substring(0, 11).trim();
        }
        textView = convertView.findViewById(R.id.notifyDate);
        textView.setText(date);

        textView = convertView.findViewById(R.id.notifySimpleContent);
        textView.setText(item.body);

        // Shows the up arrow while the group is open and the down arrow while it is closed.
        int resId = isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down;
        ImageView imageView = convertView.findViewById(R.id.notifyArrow);
        imageView.setImageResource(resId);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // getGroupId and getChildId return 0 for every row, so ids cannot tell rows apart, which
        // matches reporting them as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
