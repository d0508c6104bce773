/*
 * Shows Category objects as plain centred text cells in a RecyclerView. onCreateViewHolder builds
 * each cell in code, and style sets its weight. onBindViewHolder sets the category name and a
 * click handler that passes the category's url and type to AppHelper.handleDeepLink.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import api.Category;
import app.util.AppHelper;

/**
 * Grid cells of the e-mall page: the menu tabs (style 1) and each category's subcategories
 * (style 2). A tap opens the cell's link.
 */
public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.CellHolder> {

    private final Context context;
    /**
     * Raw list; onBindViewHolder casts every element to Category, so any other element type throws
     * ClassCastException.
     */
    private final List items;
    /**
     * 1 gives bold cells; every other value gives normal weight.
     */
    private final int style;

    public SubcategoryAdapter(Context context, List items, int style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        // Ten density-independent pixels, converted to pixels for this device and used on all four
        // sides.
        int padding = AppHelper.dpToPx(context, 10);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setTypeface(null, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
        // Width matches the parent so each cell fills its grid column, and height wraps the text.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        final Category category = (Category) items.get(position);
        holder.name.setText(category.name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category with an empty url shows its name but does nothing when tapped.
                if (!category.url.isEmpty()) {
                    AppHelper.handleDeepLink(context, category.url, category.type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells rather than an exception.
        return items == null ? 0 : items.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CellHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
