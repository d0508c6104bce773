/*
 * Holds a k4_2 source and an app id so that a later call() can build the "internal.appMetadata" vd
 * value from them.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.vd;
import com.google.android.gms.measurement.internal.e4_2;
import com.google.android.gms.measurement.internal.k4_2;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {

    public final k4_2 metadataSource;
    public final String appId;

    public AppMetadataCallable(k4_2 metadataSource, String appId) {
        this.metadataSource = metadataSource;
        this.appId = appId;
    }

    /**
     * Each call builds a new e4_2 and vd from the stored fields; nothing is cached between calls.
     */
    @Override
    public final Object call() {
        k4_2 source = this.metadataSource;
        String appName = this.appId;
        return new vd("internal.appMetadata", new e4_2(source, appName));
    }

}
