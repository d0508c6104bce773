package app.parcel;

import android.os.Bundle;

import connection.ConnectionCallbacks;

/**
 * Forwards connected and suspended events unchanged to the wrapped callbacks, letting them serve
 * as a ConnectionListener.
 */
final class ConnectionCallbacksAdapter implements BaseClient.ConnectionListener {

    final ConnectionCallbacks callbacks;

    ConnectionCallbacksAdapter(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        callbacks.onConnected(bundle);
    }

    @Override
    public final void onSuspended(int cause) {
        callbacks.onSuspended(cause);
    }
}
