/*
 * Wraps the print job id, or an error, returned by the remote print call.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class PrintResult extends RemoteServiceResult<Integer> {

    public PrintResult(int result) {
        super(result);
    }

    public PrintResult(RemoteServiceError error) {
        super(error);
    }

    public PrintResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PrintResult> CREATOR = new Creator<PrintResult>() {
        @Override
        public PrintResult createFromParcel(Parcel source) {
            return new PrintResult(source);
        }

        @Override
        public PrintResult[] newArray(int size) {
            return new PrintResult[size];
        }
    };

    /**
     * writeValue and readValue store a type tag before the value, so the null result left by the
     * error constructor survives the trip, where writeInt would fail on unboxing null.
     */
    @Override
    protected Integer readResultFromParcel(Parcel parcel) {
        return (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    @Override
    protected void writeResultToParcel(Parcel parcel, int flags, Integer result) {
        parcel.writeValue(result);
    }
}
