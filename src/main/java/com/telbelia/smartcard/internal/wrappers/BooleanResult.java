/*
 * Carries either a Boolean outcome or a RemoteServiceError across a Parcel; the two overrides
 * encode the value itself as a single byte.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanResult extends RemoteServiceResult<Boolean> {

    /**
     * Parcelable requires this so the receiving side can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BooleanResult> CREATOR = new Parcelable.Creator<BooleanResult>() {
        @Override
        public BooleanResult createFromParcel(Parcel in) {
            return new BooleanResult(in);
        }

        @Override
        public BooleanResult[] newArray(int size) {
            return new BooleanResult[size];
        }
    };

    public BooleanResult(Parcel in) {
        super(in);
    }

    public BooleanResult(RemoteServiceError error) {
        super(error);
    }

    public BooleanResult(boolean result) {
        super(result);
    }

    @Override
    protected Boolean readResultFromParcel(Parcel in) {
        byte value = in.readByte();
        // Any nonzero byte reads back as true.
        return value != 0;
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Boolean result) {
        // Null and false both become 0, so a null result reads back as false rather than null.
        byte value = (result != null && result) ? (byte) 1 : 0;
        dest.writeByte(value);
    }
}
