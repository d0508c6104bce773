/*
 * Base for exceptions that never capture a stack trace, because the final fillInStackTrace
 * override records nothing; IN_TEST is true whenever Surefire's classpath property is set.
 */
package barcode;

public abstract class LightweightWriterException extends Exception {

    protected static final boolean IN_TEST = System.getProperty("surefire.test.class.path") != null;

    protected static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];

    LightweightWriterException() {
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }

}
