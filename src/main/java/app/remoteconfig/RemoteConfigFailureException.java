/*
 * RemoteConfigException that also records an integer code, read through getCode. Constructors that
 * take an int store it; the message-and-ErrorCode constructor has none to store.
 */
package app.remoteconfig;

public class RemoteConfigFailureException extends RemoteConfigException {

    private final int code;

    public RemoteConfigFailureException(int i, String str) {
        super(str);
        this.code = i;
    }

    public RemoteConfigFailureException(int i, String str, ErrorCode errorCode) {
        super(str, errorCode);
        this.code = i;
    }

    public RemoteConfigFailureException(int i, String str, Throwable th) {
        super(str, th);
        this.code = i;
    }

    public RemoteConfigFailureException(String str, ErrorCode errorCode) {
        super(str, errorCode);
        // -1 marks that no integer code was supplied, so getCode returns -1 for instances built
        // here.
        this.code = -1;
    }

    public int getCode() {
        return this.code;
    }
}
