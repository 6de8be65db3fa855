/*
 * Carries a Long result or a RemoteServiceError across Binder as a RemoteServiceResult. It
 * overrides the payload hooks and supplies a CREATOR that rebuilds the object through the Parcel
 * constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class LongValueResult extends RemoteServiceResult<Long> {

    public LongValueResult(Long result) {
        super(result);
    }

    public LongValueResult(RemoteServiceError err) {
        super(err);
    }

    protected LongValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LongValueResult> CREATOR = new Parcelable.Creator<LongValueResult>() {
        @Override
        public LongValueResult createFromParcel(Parcel source) {
            return new LongValueResult(source);
        }

        @Override
        public LongValueResult[] newArray(int size) {
            return new LongValueResult[size];
        }
    };

    @Override
    protected Long readResultFromParcel(Parcel in) {
        // Reads the single long that writeResultToParcel writes and boxes it on return.
        return in.readLong();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Long result) {
        // The Long is unboxed for writeLong, so a null result cannot be written.
        dest.writeLong(result);
    }
}
