/*
 * Lists the value kinds a preference can hold. Each kind crosses a Parcel as its ordinal int, so
 * the writer and reader must share the same constant order.
 */
package com.telbelia.preferences.internal;

import android.os.Parcel;
import android.os.Parcelable;

public enum SharedPreferenceType implements Parcelable {
    STRING, INT, BOOLEAN, FLOAT, LONG, STRING_LIST;

    public static final Parcelable.Creator<SharedPreferenceType> CREATOR = new Parcelable.Creator<SharedPreferenceType>() {
        @Override
        public SharedPreferenceType createFromParcel(Parcel source) {
            // Reads back the ordinal written by writeToParcel; an index outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException, and reordering the constants would change which type
            // an index means.
            return SharedPreferenceType.values()[source.readInt()];
        }

        @Override
        public SharedPreferenceType[] newArray(int size) {
            return new SharedPreferenceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
