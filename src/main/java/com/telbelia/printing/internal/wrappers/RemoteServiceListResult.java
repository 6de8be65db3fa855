package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class to hold the overall list result a call to a remote service.
 * <p>
 * This result is either an error or an actual list of result objects.
 */
public abstract class RemoteServiceListResult<T extends Parcelable> implements Parcelable {

    /**
     * A list result is exactly one of a list or an error. The size prefix tells the two apart on
     * the wire.
     */
    private static final String TAG = RemoteServiceListResult.class.getSimpleName();

    private List<T> result;
    private RemoteServiceError error;

    public RemoteServiceListResult(List<T> result) {
        this.result = result;
        this.error = null;
    }

    public RemoteServiceListResult(RemoteServiceError error) {
        this.result = null;
        this.error = error;
    }

    public RemoteServiceListResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the error details
     *
     * @return The error details
     */
    public RemoteServiceError getError() {
        return error;
    }

    /**
     * Get the result
     *
     * @return The result
     */
    public List<T> getResult() {
        return result;
    }

    /**
     * Check if the result is an error.
     *
     * @return True if an error has occurred, false otherwise
     */
    public boolean isError() {
        return error != null;
    }

    protected abstract T readElementFromParcel(Parcel parcel);

    void readFromParcel(Parcel parcel) {
        int size = parcel.readInt();
        // A size of -1 marks an error instead of a list
        if (size == -1) {
            error = parcel.readParcelable(RemoteServiceError.class.getClassLoader());
        } else {
            // A non-negative size is followed by that many elements. A size of 0 yields an empty
            // list, not null.
            result = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Elements are read by the subclass and must match writeParcelable in
                // writeToParcel.
                result.add(readElementFromParcel(parcel));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The error takes precedence: when it is set, the list is not written at all.
        if (error != null) {
            parcel.writeInt(-1);
            parcel.writeParcelable(error, flags);
        } else {
            // Without an error the result list must be non-null, or size() throws.
            parcel.writeInt(result.size());
            for (T element : result) {
                parcel.writeParcelable(element, flags);
            }
        }
    }
}
