/*
 * Wraps one handler object, fixed at construction, as a common.Registration.
 */
package app.remoteconfig;

import com.google.firebase.remoteconfig.internal.s_2;

public final class ConfigFetchHandlerWrapper implements common.Registration {
    public final s_2 handler;

    public ConfigFetchHandlerWrapper(s_2 handler) {
        this.handler = handler;
    }
}
