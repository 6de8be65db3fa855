/*
 * Carries a SharedPreferenceType result across Binder as a RemoteServiceResult. Unlike the other
 * wrappers in this package, it has no RemoteServiceError constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.preferences.internal.SharedPreferenceType;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class SharedPreferenceTypeResult extends RemoteServiceResult<SharedPreferenceType> {

    public SharedPreferenceTypeResult(SharedPreferenceType result) {
        super(result);
    }

    protected SharedPreferenceTypeResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SharedPreferenceTypeResult> CREATOR = new Parcelable.Creator<SharedPreferenceTypeResult>() {
        @Override
        public SharedPreferenceTypeResult createFromParcel(Parcel source) {
            return new SharedPreferenceTypeResult(source);
        }

        @Override
        public SharedPreferenceTypeResult[] newArray(int size) {
            return new SharedPreferenceTypeResult[size];
        }
    };

    @Override
    protected SharedPreferenceType readResultFromParcel(Parcel in) {
        // The type travels by constant name, not by the ordinal that SharedPreferenceType writes
        // itself. valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return SharedPreferenceType.valueOf(in.readString());
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, SharedPreferenceType result) {
        // This enum's toString is its constant name, for example "INT", which is the form
        // readResultFromParcel passes to valueOf.
        dest.writeString(result.toString());
    }
}
