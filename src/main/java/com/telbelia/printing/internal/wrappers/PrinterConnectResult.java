/*
 * Wraps a Boolean result, or an error, so a remote call can return either one in a single parcel.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class PrinterConnectResult extends RemoteServiceResult<Boolean> {

    public PrinterConnectResult(RemoteServiceError error) {
        super(error);
    }

    public PrinterConnectResult(Parcel in) {
        super(in);
    }

    /**
     * The primitive flag is boxed here, so a result built by this constructor is never null.
     */
    public PrinterConnectResult(boolean result) {
        super(result);
    }

    public static final Parcelable.Creator<PrinterConnectResult> CREATOR = new Creator<PrinterConnectResult>() {
        @Override
        public PrinterConnectResult createFromParcel(Parcel source) {
            return new PrinterConnectResult(source);
        }

        @Override
        public PrinterConnectResult[] newArray(int size) {
            return new PrinterConnectResult[size];
        }
    };

    /**
     * readValue returns what writeValue stored with its type tag, so a null result, as the error
     * constructor sets, reads back as null rather than false.
     */
    @Override
    protected Boolean readResultFromParcel(Parcel parcel) {
        return (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    protected void writeResultToParcel(Parcel parcel, int flags, Boolean result) {
        parcel.writeValue(result);
    }
}
