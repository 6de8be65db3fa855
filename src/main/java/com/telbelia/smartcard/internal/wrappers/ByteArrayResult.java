/*
 * Carries either a byte-array outcome or a RemoteServiceError across a Parcel, writing the array
 * as a length prefix followed by its bytes.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

/**
 * Wrapper for byte [] results
 */
public class ByteArrayResult extends RemoteServiceResult<byte[]> {


    /**
     * Lets the receiving side rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ByteArrayResult> CREATOR = new Parcelable.Creator<ByteArrayResult>() {
        public ByteArrayResult createFromParcel(Parcel in) {
            return new ByteArrayResult(in);
        }

        public ByteArrayResult[] newArray(int size) {
            return new ByteArrayResult[size];
        }
    };

    public ByteArrayResult(Parcel in) {
        super(in);
    }

    public ByteArrayResult(RemoteServiceError error) {
        super(error);
    }

    public ByteArrayResult(byte[] result) {
        super(result);
    }

    @Override
    protected byte[] readResultFromParcel(Parcel in) {
        // A length of -1 marks a null array, so null survives the round trip separately from an
        // empty array, which writes 0 and reads back as a zero-length array.
        int length = in.readInt();
        if (length < 0) {
            return null;
        }

        byte[] result = new byte[length];
        // Fills the array sized from the prefix with the bytes written by writeByteArray.
        in.readByteArray(result);
        return result;
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, byte[] result) {
        if (result == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(result.length);
            dest.writeByteArray(result);
        }
    }
}
