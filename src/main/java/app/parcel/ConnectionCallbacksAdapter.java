/*
 * Adapts a ConnectionCallbacks object to BaseGmsClient.BaseConnectionCallbacks by forwarding both
 * connection events, with their arguments unchanged, to the wrapped instance.
 */
package app.parcel;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionCallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {

    final ConnectionCallbacks callbacks;

    ConnectionCallbacksAdapter(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        callbacks.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        callbacks.onConnectionSuspended(cause);
    }
}
