/*
 * Contract for a list of titled panels that share one content view: createView builds that view
 * once, and bindView refills it with the data for whichever position is being shown.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Feeds SingleExpandListView and SingleExpandListViewBL: one panel per item, titled by getTitle,
 * and one shared content view that is bound to the position of the panel that opens.
 */
public interface ExpandAdapter {
    int getCount();

    String getTitle(int position);

    View createView(LayoutInflater inflater);

    void bindView(View view, int position);
}
