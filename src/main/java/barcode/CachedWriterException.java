/*
 * Hands out one shared exception whose stack trace is preset to empty; when the Surefire classpath
 * property is set, each call returns a fresh instance.
 */
package barcode;

public final class CachedWriterException extends LightweightWriterException {

    private static final CachedWriterException instance = new CachedWriterException();

    static {
        instance.setStackTrace(EMPTY_STACK);
    }

    private CachedWriterException() {
    }

    public static CachedWriterException getInstance() {
        if (IN_TEST) {
            return new CachedWriterException();
        }
        return instance;
    }

}
