/*
 * RemoteConfigException that records a throttle end time passed as a long. The one-argument
 * constructor supplies a fixed default message.
 */
package app.remoteconfig;

public class FetchThrottledException extends RemoteConfigException {

    private final long throttleEndTime;

    public FetchThrottledException(long j) {
        this("Fetch was throttled.", j);
    }

    public FetchThrottledException(String str, long j) {
        super(str);
        this.throttleEndTime = j;
    }
}
