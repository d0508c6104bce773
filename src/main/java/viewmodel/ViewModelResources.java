/*
 * Holds a single layout resource id as a compile-time constant.
 */
package viewmodel;

public abstract class ViewModelResources {
    public static final int layoutId = 2131232329;
}
