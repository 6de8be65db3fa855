/*
 * Carries an error code and message from the print service across the process boundary and turns
 * them into the AeviServiceException that PrintService throws whenever a wrapped result reports an
 * error.
 */
package com.telbelia.printing.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.AeviServiceException;
import com.telbelia.helpers.services.RemoteServiceError;

/**
 * Class used to send back errors from the print service.
 */
public class PrintRemoteServiceError extends RemoteServiceError {

    // Error codes
    public static final int NOT_BOUND_ERROR = 0;
    public static final int TOO_WIDE_ERROR = 1;
    public static final int NOT_READY = 1;
    public static final int UNKNOWN_ERROR = 2;

    /**
     * Rebuilds an error from a parcel through the protected Parcel constructor, which leaves all
     * field reading to RemoteServiceError.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PrintRemoteServiceError createFromParcel(Parcel in) {
            return new PrintRemoteServiceError(in);
        }

        @Override
        public PrintRemoteServiceError[] newArray(int size) {
            return new PrintRemoteServiceError[size];
        }
    };

    public PrintRemoteServiceError(int code, String message) {
        super(code, message);
    }

    protected PrintRemoteServiceError(Parcel in) {
        super(in);
    }

    /**
     * The exception carries only the message text; the error code is read to pick a branch but is
     * not stored in the exception.
     */
    @Override
    public AeviServiceException toException() {
        int errorCode = getCode();
        String exceptionMessage = getMessage();

        if (errorCode == NOT_BOUND_ERROR) {
            return new AeviServiceException(exceptionMessage);
        } else {
            return new AeviServiceException(getMessage());
        }
    }

}
