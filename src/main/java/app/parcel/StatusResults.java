package app.parcel;

import com.google.android.gms.common.api.Status;

import errors.ResolvableStatusException;
import errors.StatusException;

public abstract class StatusResults {

    /**
     * Returns ResolvableStatusException when status.m() is true, otherwise a plain
     * StatusException.
     */
    public static StatusException fromStatus(Status status) {
        if (status.m()) {
            return new ResolvableStatusException(status);
        }
        return new StatusException(status);
    }
}
