/*
 * Static start-up helper that cannot be instantiated; init passes the given application to
 * DeviceInfo.init and does nothing else.
 */
package startup;

import android.app.Application;

import app.util.DeviceInfo;

/**
 * Process start-up, run from MyApplication.attachBaseContext before any screen or service: it reads
 * the device facts that the app's requests carry, so they are there for a push service started without
 * a screen. MyApplication.getAppContext() is still null here, so only the given application is used.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
        DeviceInfo.init(application);
    }
}
