package app.ids.one;

/**
 * Single Resource ID Holder
 */
public abstract class IdSingle {
    /**
     * Resource ID
     */
    public static final int id = 2131886364;
}
