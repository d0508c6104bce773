/*
 * Callback that passes back the address chosen in a dialog, as an untyped Object.
 */
package app.dialog;

/**
 * Receives the address picked in an address dialog.
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(Object address);
}
