/*
 * Writes and reads a BaseResponse as numbered fields in a parcel. writeToParcel emits each value
 * under an id between beginObject and finishObject. createFromParcel reads fields by those same
 * ids until the recorded end position. Both sides must use the same ids. Neither uses id 9, and
 * fields missing from a parcel fall back to the defaults set before the loop.
 */
package app.parcel;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import feature.Feature;
import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public final class ServiceRequestCreator implements Parcelable.Creator {

    /**
     * The field ids here must stay in step with the cases in createFromParcel. Changing one side
     * alone would send a value into the wrong field or have it skipped.
     */
    static void writeToParcel(BaseResponse baseResponse, Parcel parcel, int flags) {
        // start is passed back to finishObject, which closes the object after the last field.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, baseResponse.code);
        ParcelWriter.writeInt(parcel, 2, baseResponse.message);
        ParcelWriter.writeInt(parcel, 3, baseResponse.errorMessage);
        ParcelWriter.writeString(parcel, 4, baseResponse.name, false);
        ParcelWriter.writeBinder(parcel, 5, baseResponse.binder, false);
        ParcelWriter.writeTypedArray(parcel, 6, baseResponse.scopes, flags, false);
        ParcelWriter.writeBundle(parcel, 7, baseResponse.extras, false);
        ParcelWriter.writeParcelable(parcel, 8, baseResponse.account, flags, false);
        ParcelWriter.writeTypedArray(parcel, 10, baseResponse.features, flags, false);
        ParcelWriter.writeTypedArray(parcel, 11, baseResponse.secondaryFeatures, flags, false);
        ParcelWriter.writeBoolean(parcel, 12, baseResponse.enabled);
        ParcelWriter.writeInt(parcel, 13, baseResponse.mode);
        ParcelWriter.writeBoolean(parcel, 14, baseResponse.allowed);
        // The label comes from getLabel, not a field, so whatever that getter returns is what gets
        // written under id 15.
        ParcelWriter.writeString(parcel, 15, baseResponse.getLabel(), false);
        ParcelWriter.finishObject(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // The arrays start as BaseResponse's constants and the bundle as a new empty Bundle, so a
        // parcel without fields 6, 7, 10 or 11 still yields those defaults. The other references
        // stay null, and the numbers and flags stay 0 or false.
        Scope[] scopes = BaseResponse.DEFAULT_SCOPES;
        Bundle bundle = new Bundle();
        Feature[] features = BaseResponse.DEFAULT_FEATURES;
        Feature[] secondaryFeatures = BaseResponse.DEFAULT_FEATURES;
        String name = null;
        IBinder binder = null;
        Account account = null;
        String label = null;
        int code = 0;
        int message = 0;
        int errorMessage = 0;
        boolean enabled = false;
        int mode = 0;
        boolean allowed = false;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Each case reads its field and continues the loop. An id with no case, including 9,
            // falls out of the switch to skipField, which steps past that field's data.
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    code = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    message = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    errorMessage = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 4: {
                    name = ParcelReader.readString(parcel, header);
                    continue;
                }
                case 5: {
                    binder = ParcelReader.readBinder(parcel, header);
                    continue;
                }
                case 6: {
                    scopes = (Scope[]) ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                    continue;
                }
                case 7: {
                    bundle = ParcelReader.readBundle(parcel, header);
                    continue;
                }
                case 8: {
                    account = (Account) ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                    continue;
                }
                case 10: {
                    features = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                    continue;
                }
                case 11: {
                    secondaryFeatures = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                    continue;
                }
                case 12: {
                    enabled = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 13: {
                    mode = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 14: {
                    allowed = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 15: {
                    label = ParcelReader.readString(parcel, header);
                    continue;
                }
            }
            ParcelReader.skipField(parcel, header);
        }

        ParcelReader.ensureAtEnd(parcel, end);
        // The argument order must match the BaseResponse constructor. code, message and
        // errorMessage are all ints, so swapping any of them would compile without error.
        return new BaseResponse(code, message, errorMessage, name, binder, scopes, bundle, account, features, secondaryFeatures, enabled, mode, allowed, label);
    }

    @Override
    public final Object[] newArray(int n) {
        // Gives Parcelable.Creator an array of the requested size, with every element starting as
        // null.
        return new BaseResponse[n];
    }
}
