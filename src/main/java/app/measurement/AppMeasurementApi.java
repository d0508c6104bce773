/*
 * Declares measurement calls for reading identifiers, screen names and time, querying user and
 * conditional properties, logging events, and setting conditional properties and default event
 * parameters. Lists and maps are raw types, so callers cast their contents.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementApi {

    long getTime();

    String getGmpAppId();

    String getAppInstanceId();

    String getCurrentScreenClass();

    String getCurrentScreenName();

    int getMaxUserProperties(String origin);

    List getConditionalUserProperties(String origin, String name);

    Map getUserProperties(String origin, String name, boolean includeInternal);

    void logEventInternal(String origin, String event, Bundle params);

    void setConditionalUserProperty(String origin, String event, Bundle params);

    void clearConditionalUserProperty(String name);

    void beginAdUnitExposure(String name);

    void setDefaultEventParameters(Bundle defaultParams);

}
