/*
 * Turns a Google Play services Status into an exception whose type shows whether the status
 * carries a resolution.
 */
package app.parcel;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ApiException;

public abstract class StatusResults {

    /**
     * Returns ResolvableApiException when status.hasResolution() is true, otherwise a plain
     * ApiException.
     */
    public static ApiException fromStatus(Status status) {
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        }
        return new ApiException(status);
    }
}
