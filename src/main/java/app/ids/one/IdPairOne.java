package app.ids.one;

/**
 * Resource ID Pair Holder
 */
public abstract class IdPairOne {
    /**
     * Primary Resource ID
     */
    public static final int firstId = 2131034176;
    /**
     * Secondary Resource ID
     */
    public static final int secondId = 2131034177;
}
