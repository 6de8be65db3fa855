/*
 * Wraps the preview image bytes, or an error, returned by the print service; PrintService decodes
 * these bytes into a Bitmap.
 */
package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

public class PrintPreviewResult extends RemoteServiceResult<byte[]> {

    private static final String TAG = PrintPreviewResult.class.getSimpleName();

    public PrintPreviewResult(RemoteServiceError error) {
        super(error);
    }

    public PrintPreviewResult(Parcel in) {
        super(in);
    }

    public PrintPreviewResult(byte[] result) {
        super(result);
    }

    private String toString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte oneByte : bytes) {
            sb.append(oneByte);
        }

        return sb.toString();
    }

    public static final Parcelable.Creator<PrintPreviewResult> CREATOR = new Creator<PrintPreviewResult>() {
        @Override
        public PrintPreviewResult createFromParcel(Parcel source) {
            return new PrintPreviewResult(source);
        }

        @Override
        public PrintPreviewResult[] newArray(int size) {
            return new PrintPreviewResult[size];
        }
    };

    /**
     * A leading size of 0 stands for no image, so a null array and an empty array written below
     * both read back as null.
     */
    @Override
    protected byte[] readResultFromParcel(Parcel parcel) {
        int imageSize = parcel.readInt();
        byte[] imageData = null;
        if (imageSize > 0) {
            imageData = new byte[imageSize];
            // readByteArray fills the preallocated array and needs its length to match the count
            // writeByteArray stored; for a 3-byte image the size read is 3, so a 3-byte array is
            // made.
            parcel.readByteArray(imageData);
        }
        return imageData;
    }

    @Override
    protected void writeResultToParcel(Parcel parcel, int flags, byte[] imageData) {
        // The explicit size goes first, ahead of the error the base class writes next, so the
        // reader knows whether an array follows before reading one.
        if (imageData != null && imageData.length > 0) {
            parcel.writeInt(imageData.length);
            parcel.writeByteArray(imageData);
        } else {
            parcel.writeInt(0);
        }
    }
}
