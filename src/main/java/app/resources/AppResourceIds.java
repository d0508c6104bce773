/*
 * Holds iconResId, a compiled resource id kept as a plain int constant.
 */
package app.resources;

public abstract class AppResourceIds {

    public static final int iconResId = 2131232326;

}
