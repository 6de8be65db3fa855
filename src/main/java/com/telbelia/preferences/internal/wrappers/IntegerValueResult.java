/*
 * Carries an Integer result or a RemoteServiceError across Binder as a RemoteServiceResult. It
 * overrides the payload hooks and supplies a CREATOR that rebuilds the object through the Parcel
 * constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class IntegerValueResult extends RemoteServiceResult<Integer> {

    public IntegerValueResult(Integer result) {
        super(result);
    }

    public IntegerValueResult(RemoteServiceError err) {
        super(err);
    }

    protected IntegerValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<IntegerValueResult> CREATOR = new Parcelable.Creator<IntegerValueResult>() {
        @Override
        public IntegerValueResult createFromParcel(Parcel source) {
            return new IntegerValueResult(source);
        }

        @Override
        public IntegerValueResult[] newArray(int size) {
            return new IntegerValueResult[size];
        }
    };

    @Override
    protected Integer readResultFromParcel(Parcel in) {
        // Reads the single int that writeResultToParcel writes and boxes it on return.
        return in.readInt();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Integer result) {
        // The Integer is unboxed for writeInt, so a null result cannot be written.
        dest.writeInt(result);
    }
}
