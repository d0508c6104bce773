/*
 * Rebuilds a ResultData from a parcel laid out as a header giving the object's end position,
 * followed by tagged fields that may appear in any order until that position.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import feature.Feature;
import safeparcel.ParcelReader;

public final class ResultDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ResultData result;
        // end is the position where this object's data stops, and the loop reads field headers
        // until dataPosition reaches it.
        int end = ParcelReader.readHeader(parcel);
        Bundle bundle = null;
        Feature[] features = null;
        RemoteConfigException config = null;
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Field 1 is a Bundle, 2 a Feature array, 3 an int count and 4 a
            // RemoteConfigException. Any other id is skipped, so unknown fields do not stop
            // decoding, and fields missing from the parcel keep null or 0.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            ParcelReader.skipField(parcel, header);
                            continue;
                        }
                        config = (RemoteConfigException) ParcelReader.readParcelable(parcel, header, RemoteConfigException.CREATOR);
                        continue;
                    }
                    count = ParcelReader.readInt(parcel, header);
                    continue;
                }
                features = (Feature[]) ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                continue;
            }
            bundle = ParcelReader.readBundle(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow the constructor's order (bundle, features, count, config), which is not
        // the field id order.
        result = new ResultData(bundle, features, count, config);
        return result;
    }

    @Override
    public final Object[] newArray(int n) {
        return new ResultData[n];
    }
}
