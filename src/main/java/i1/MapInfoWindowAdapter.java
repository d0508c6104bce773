/*
 * Google Maps info-window adapter that builds the content view in code from the marker's title and
 * snippet; the inflater is kept only for its context.
 */
package i1;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Store info window: the marker's title above its snippet, whose lines (address, hours, phone)
 * stay on separate lines.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public MapInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the map then asks getInfoContents for
        // what goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(marker.getTitle());
        layout.addView(title);
        String snippet = marker.getSnippet();
        // A missing or empty snippet adds no second view, so the window shows only the title.
        if (snippet != null && !snippet.isEmpty()) {
            TextView lines = new TextView(inflater.getContext());
            // A plain TextView keeps newline characters, so each snippet line shows on its own
            // line.
            lines.setText(snippet);
            layout.addView(lines);
        }
        return layout;
    }
}
