/*
 * Plain checked exception built from a message, a cause, or nothing.
 */
package barcode;

public final class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }

    public WriterException() { }

}
