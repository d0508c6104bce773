/*
 * Callback with two outcomes: onUpdate receives a ConfigUpdate, and onError receives a
 * RemoteConfigException.
 */
package app.remoteconfig;

public interface ConfigUpdateListener {
    void onError(RemoteConfigException remoteConfigException);

    void onUpdate(ConfigUpdate configUpdate);
}
