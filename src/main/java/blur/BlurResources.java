/*
 * Holds an int array of attribute resource ids and the index 0 into it.
 */
package blur;

abstract public class BlurResources {
    /* attribute resource ids */
    public static final int[] attrs = { 2130903154 };
    public static final int defaultIndex = 0;
}
