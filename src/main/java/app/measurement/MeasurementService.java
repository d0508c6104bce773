/*
 * Binder interface for a measurement service covering events, user properties, conditional
 * properties, default parameters and sessions; most calls carry a t9 value. MeasurementServiceStub
 * decodes incoming transactions into these methods, so changing a parameter list means changing
 * the matching case there too.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.k9;
import com.google.android.gms.measurement.internal.t9;
import com.google.android.gms.measurement.internal.v_2;

import java.util.List;

public interface MeasurementService extends IInterface {

    void logEventForApp(v_2 event, t9 metadata) throws RemoteException;

    void storeUserProperty(k9 property, t9 metadata) throws RemoteException;

    void registerAppMetadata(t9 metadata) throws RemoteException;

    void resetAnalyticsData(t9 metadata) throws RemoteException;

    /**
     * This method, getAppUserProperties and clearConditionalUserProperty are the only ones that
     * declare no RemoteException.
     */
    void sendEventFromOrigin(v_2 event, String origin, String name);

    List getAppUserProperties(t9 metadata, boolean beginSession);

    void setDefaultEventParameters(Bundle defaultParams, t9 metadata) throws RemoteException;

    void endSession(t9 metadata) throws RemoteException;

    void logEventWithTimestamp(long timestamp, String origin, String event, String params) throws RemoteException;

    String getAppInstanceIdFor(t9 metadata) throws RemoteException;

    void storeConditionalUserProperty(d_2 property, t9 metadata) throws RemoteException;

    void clearConditionalUserProperty(d_2 property);

    List getConditionalUserProperties(String origin, String name, t9 metadata) throws RemoteException;

    /**
     * Parameter order differs between methods: origin comes before name here, but name comes
     * before origin in getUserPropertiesForOrigin. The stub reads strings in parameter order, so
     * the order on the wire follows each signature.
     */
    List getConditionalUserPropertiesForOrigin(String origin, String name, String app) throws RemoteException;

    List getUserPropertiesForOrigin(String name, String origin, String app, boolean beginSession) throws RemoteException;

    List getUserPropertiesByName(String name, String origin, boolean beginSession, t9 metadata) throws RemoteException;

    void resetAppSession(t9 metadata) throws RemoteException;

    /**
     * The result is written back to the caller as a raw byte array.
     */
    byte[] getEventBundleBytes(v_2 event, String app) throws RemoteException;

}
