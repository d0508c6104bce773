/*
 * Shows a list of items in a spinner, with each row displaying the item's toString text in the
 * given layout.
 */
package app.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.oblemex.tstarcs.R;

import java.util.List;

/**
 * Spinner adapter for plain text choices (banks as "bankId-bankName", years, months, amounts); each
 * row shows the item's text and getSelectedItem() gives the String back.
 */
public class BankSpinnerAdapter extends ArrayAdapter<Object> {

    public BankSpinnerAdapter(Context context, List items) {
        this(context, R.layout.spinneritemtext, items);
    }

    /**
     * The same layout is used for the closed spinner and its drop-down rows. The two-argument
     * constructor uses spinneritemtext.
     */
    public BankSpinnerAdapter(Context context, int layoutId, List items) {
        super(context, layoutId, items);
        setDropDownViewResource(layoutId);
    }
}
