/*
 * Wraps either a list of PrinterSettings or an error, so one remote call can return every
 * printer's settings in a single parcel.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.PrinterSettings;

import java.util.List;

public class AllPrinterSettingsResult extends RemoteServiceListResult<PrinterSettings> {

    public AllPrinterSettingsResult(RemoteServiceError error) {
        super(error);
    }

    public AllPrinterSettingsResult(Parcel in) {
        super(in);
    }

    public AllPrinterSettingsResult(List<PrinterSettings> result) {
        super(result);
    }

    public static final Parcelable.Creator<AllPrinterSettingsResult> CREATOR = new Creator<AllPrinterSettingsResult>() {
        @Override
        public AllPrinterSettingsResult createFromParcel(Parcel source) {
            return new AllPrinterSettingsResult(source);
        }

        @Override
        public AllPrinterSettingsResult[] newArray(int size) {
            return new AllPrinterSettingsResult[size];
        }
    };

    /**
     * Reads one element that the base class wrote with writeParcelable; the PrinterSettings class
     * loader lets the parcel find that class's CREATOR, which reads name, width, resolution and
     * paper kind in that order.
     */
    @Override
    protected PrinterSettings readElementFromParcel(Parcel parcel) {
        return parcel.readParcelable(PrinterSettings.class.getClassLoader());
    }
}
