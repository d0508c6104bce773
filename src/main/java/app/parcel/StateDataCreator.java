/*
 * Rebuilds a RemoteConfigException from a parcel of numbered fields. It reads field headers up to
 * the end position given by the object header, keeps each recognised field in a local, and passes
 * them all to the constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class StateDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these values: null for the Detail and both int
        // arrays, false for both flags and 0 for count.
        int count = 0;
        int[] secondValues = null;
        int[] firstValues = null;
        RemoteConfigException remoteConfigException;
        int end = ParcelReader.readHeader(parcel);
        Detail detail = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Ids 1 to 6 map in turn to the Detail, the first flag, the second flag, the first int
            // array, count and the second int array. Any other id drops to skipField.
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    detail = (Detail) ParcelReader.readParcelable(parcel, header, Detail.CREATOR);
                    continue;
                }
                case 2: {
                    firstFlag = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 3: {
                    secondFlag = ParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 4: {
                    firstValues = ParcelReader.readIntArray(parcel, header);
                    continue;
                }
                case 5: {
                    count = ParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    secondValues = ParcelReader.readIntArray(parcel, header);
                    continue;
                }
            }
            ParcelReader.skipField(parcel, header);
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field ids 1 to 6 in order, so adding a field means extending both
        // the switch and this call.
        remoteConfigException = new RemoteConfigException(detail, firstFlag, secondFlag, firstValues, count, secondValues);
        return remoteConfigException;
    }

    @Override
    public final Object[] newArray(int n) {
        return new RemoteConfigException[n];
    }
}
