/*
 * Server side of MeasurementService. n receives a transaction code with request and reply parcels,
 * reads that call's arguments from data, invokes the matching abstract method a subclass
 * implements, and then writes the reply. Each case reads arguments strictly in the order the
 * caller wrote them, because a Parcel is read sequentially; changing an order breaks every caller.
 * Any result follows writeNoException, so the caller can check the exception header before reading
 * the payload.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.p0_2;
import com.google.android.gms.internal.measurement.q0_2;
import com.google.android.gms.measurement.internal.d_2;
import com.google.android.gms.measurement.internal.k9;
import com.google.android.gms.measurement.internal.t9;
import com.google.android.gms.measurement.internal.v_2;

import java.util.List;

public abstract class MeasurementServiceStub extends p0_2 implements MeasurementService {

    /**
     * Passes this service's descriptor name up to p0_2.
     */
    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    protected final boolean n(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                // Parcelable arguments are read through q0_2.a with the type's CREATOR, here the
                // event first and then the metadata.
                v_2 event = (v_2)q0_2.a(data, v_2.CREATOR);
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                // Every case calls q0_2.c on data after its last argument is read and before the
                // target method runs.
                q0_2.c(data);
                logEventForApp(event, metadata);
                reply.writeNoException();
                return true;
            }
            case 2: {
                k9 property = (k9)q0_2.a(data, k9.CREATOR);
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                storeUserProperty(property, metadata);
                reply.writeNoException();
                return true;
            }
            case 4: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                resetAnalyticsData(metadata);
                reply.writeNoException();
                return true;
            }
            case 5: {
                v_2 event = (v_2)q0_2.a(data, v_2.CREATOR);
                String origin = data.readString();
                String name = data.readString();
                q0_2.c(data);
                sendEventFromOrigin(event, origin, name);
                reply.writeNoException();
                return true;
            }
            case 6: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                registerAppMetadata(metadata);
                reply.writeNoException();
                return true;
            }
            case 7: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                // q0_2.g supplies the boolean argument, which is read after the metadata.
                boolean beginSession = q0_2.g(data);
                q0_2.c(data);
                List list1 = getAppUserProperties(metadata, beginSession);
                reply.writeNoException();
                // A List result goes back as a typed list, so its elements must be Parcelable.
                reply.writeTypedList(list1);
                return true;
            }
            case 9: {
                v_2 event = (v_2)q0_2.a(data, v_2.CREATOR);
                String app = data.readString();
                q0_2.c(data);
                // The byte array goes into the reply unchanged, after the no-exception header.
                byte[] bytes = getEventBundleBytes(event, app);
                reply.writeNoException();
                reply.writeByteArray(bytes);
                return true;
            }
            case 10: {
                // The timestamp is read before the three strings, matching the parameter order of
                // logEventWithTimestamp.
                long timestamp = data.readLong();
                String origin = data.readString();
                String event = data.readString();
                String params = data.readString();
                q0_2.c(data);
                logEventWithTimestamp(timestamp, origin, event, params);
                reply.writeNoException();
                return true;
            }
            case 11: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                String appInstanceId = getAppInstanceIdFor(metadata);
                reply.writeNoException();
                // The reply carries a single string, which the caller reads after the exception
                // header.
                reply.writeString(appInstanceId);
                return true;
            }
            case 12: {
                d_2 property = (d_2)q0_2.a(data, d_2.CREATOR);
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                storeConditionalUserProperty(property, metadata);
                reply.writeNoException();
                return true;
            }
            case 13: {
                // Unlike code 12, this request carries no t9 value.
                d_2 property = (d_2)q0_2.a(data, d_2.CREATOR);
                q0_2.c(data);
                clearConditionalUserProperty(property);
                reply.writeNoException();
                return true;
            }
            case 14: {
                String name = data.readString();
                String origin = data.readString();
                // Here the t9 value comes last, after both strings and the boolean, whereas code 7
                // reads it first.
                boolean beginSession = q0_2.g(data);
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                List list2 = getUserPropertiesByName(name, origin, beginSession, metadata);
                reply.writeNoException();
                reply.writeTypedList(list2);
                return true;
            }
            case 15: {
                // Reads three strings (name, origin, app) and then a boolean, with no t9 value.
                String name = data.readString();
                String origin = data.readString();
                String app = data.readString();
                boolean beginSession = q0_2.g(data);
                q0_2.c(data);
                List list3 = getUserPropertiesForOrigin(name, origin, app, beginSession);
                reply.writeNoException();
                reply.writeTypedList(list3);
                return true;
            }
            case 16: {
                // Origin is read before name here, the reverse of codes 14 and 15.
                String origin = data.readString();
                String name = data.readString();
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                List list4 = getConditionalUserProperties(origin, name, metadata);
                reply.writeNoException();
                reply.writeTypedList(list4);
                return true;
            }
            case 17: {
                String origin = data.readString();
                String name = data.readString();
                String app = data.readString();
                q0_2.c(data);
                List list5 = getConditionalUserPropertiesForOrigin(origin, name, app);
                reply.writeNoException();
                reply.writeTypedList(list5);
                return true;
            }
            case 18: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                resetAppSession(metadata);
                reply.writeNoException();
                return true;
            }
            case 19: {
                // The Bundle is read with Bundle.CREATOR before the t9 value.
                Bundle defaultParams = (Bundle)q0_2.a(data, Bundle.CREATOR);
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                setDefaultEventParameters(defaultParams, metadata);
                reply.writeNoException();
                return true;
            }
            case 20: {
                t9 metadata = (t9)q0_2.a(data, t9.CREATOR);
                q0_2.c(data);
                endSession(metadata);
                reply.writeNoException();
                return true;
            }
        }

        return false;
    }

}
