/*
 * Carries an error code and message across a Binder call as a Parcelable and leaves subclasses to
 * turn it into an exception. The code is written before the message, and readFromParcel reads them
 * back in that same order.
 */
package com.telbelia.helpers.services;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class RemoteServiceError implements Parcelable {

    public static final int UNKNOWN_ERROR = -1;
    private int code;
    private String message;

    public RemoteServiceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public abstract AeviServiceException toException();

    protected RemoteServiceError(Parcel in) {
        readFromParcel(in);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    void readFromParcel(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }
}
