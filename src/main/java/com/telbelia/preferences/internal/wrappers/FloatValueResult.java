/*
 * Carries a Float result or a RemoteServiceError across Binder as a RemoteServiceResult. It
 * overrides the payload hooks and supplies a CREATOR that rebuilds the object through the Parcel
 * constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class FloatValueResult extends RemoteServiceResult<Float> {

    public FloatValueResult(Float result) {
        super(result);
    }

    public FloatValueResult(RemoteServiceError err) {
        super(err);
    }

    protected FloatValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FloatValueResult> CREATOR = new Parcelable.Creator<FloatValueResult>() {
        @Override
        public FloatValueResult createFromParcel(Parcel source) {
            return new FloatValueResult(source);
        }

        @Override
        public FloatValueResult[] newArray(int size) {
            return new FloatValueResult[size];
        }
    };

    @Override
    protected Float readResultFromParcel(Parcel in) {
        // Reads the single float that writeResultToParcel writes and boxes it on return.
        return in.readFloat();
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Float result) {
        // The Float is unboxed for writeFloat, so a null result cannot be written.
        dest.writeFloat(result);
    }
}
