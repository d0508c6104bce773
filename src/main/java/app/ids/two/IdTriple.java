package app.ids.two;

/**
 * Triple Resource ID Holder
 */
public abstract class IdTriple {
    /**
     * Primary Resource ID
     */
    public static final int firstId = 2131099804;
    /**
     * Secondary Resource ID
     */
    public static final int secondId = 2131099805;
    /**
     * Tertiary Resource ID
     */
    public static final int thirdId = 2131099806;
}
