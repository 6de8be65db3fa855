/*
 * Carries a String result or a RemoteServiceError across Binder as a RemoteServiceResult. It
 * overrides the payload hooks and supplies a CREATOR that rebuilds the object through the Parcel
 * constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class StringValueResult extends RemoteServiceResult<String> {

    public StringValueResult(String result) {
        super(result);
    }

    public StringValueResult(RemoteServiceError err) {
        super(err);
    }

    protected StringValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StringValueResult> CREATOR = new Parcelable.Creator<StringValueResult>() {
        @Override
        public StringValueResult createFromParcel(Parcel source) {
            return new StringValueResult(source);
        }

        @Override
        public StringValueResult[] newArray(int size) {
            return new StringValueResult[size];
        }
    };

    @Override
    protected String readResultFromParcel(Parcel in) {
        // Parcel.readString returns null where null was written, so a null result survives the
        // round trip.
        return in.readString();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, String result) {
        // Writes the one string that readResultFromParcel reads back.
        dest.writeString(result);
    }
}
