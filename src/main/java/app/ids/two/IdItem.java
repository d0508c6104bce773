package app.ids.two;

/**
 * Item Resource ID Holder
 */
public abstract class IdItem {
    /**
     * Resource ID
     */
    public static final int itemId = 2130903988;
}
