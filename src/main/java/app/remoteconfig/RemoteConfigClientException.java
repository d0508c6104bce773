/*
 * RemoteConfigException subtype whose four constructors pass a message, together with an optional
 * cause and ErrorCode, straight to the matching superclass constructor.
 */
package app.remoteconfig;

public class RemoteConfigClientException extends RemoteConfigException {

    public RemoteConfigClientException(String str) {
        super(str);
    }

    public RemoteConfigClientException(String str, ErrorCode errorCode) {
        super(str, errorCode);
    }

    public RemoteConfigClientException(String str, Throwable th) {
        super(str, th);
    }

    public RemoteConfigClientException(String str, Throwable th, ErrorCode errorCode) {
        super(str, th, errorCode);
    }
}
