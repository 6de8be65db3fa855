/*
 * Wraps a single PrinterSettings, or an error, so that getDefaultPrinterSettings in PrintService
 * can receive either through one remote call.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.PrinterSettings;

public class PrinterSettingsResult extends RemoteServiceResult<PrinterSettings> {

    public PrinterSettingsResult(RemoteServiceError error) {
        super(error);
    }

    public PrinterSettingsResult(Parcel in) {
        super(in);
    }

    public PrinterSettingsResult(PrinterSettings result) {
        super(result);
    }

    public static final Parcelable.Creator<PrinterSettingsResult> CREATOR = new Creator<PrinterSettingsResult>() {
        @Override
        public PrinterSettingsResult createFromParcel(Parcel source) {
            return new PrinterSettingsResult(source);
        }

        @Override
        public PrinterSettingsResult[] newArray(int size) {
            return new PrinterSettingsResult[size];
        }
    };

    /**
     * writeParcelable stores the class name before the fields, and readParcelable uses the
     * PrinterSettings class loader to resolve that name and its CREATOR; a null result, as in the
     * error case, is written as a null marker and read back as null.
     */
    @Override
    protected PrinterSettings readResultFromParcel(Parcel parcel) {
        return parcel.readParcelable(PrinterSettings.class.getClassLoader());
    }

    @Override
    protected void writeResultToParcel(Parcel parcel, int flags, PrinterSettings result) {
        parcel.writeParcelable(result, flags);
    }
}
