package com.telbelia.printing.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;

/**
 * Wrapper class to hold the overall result a call to a remote service.
 * <p>
 * This result is either an error or an actual object result of type T
 */
public abstract class RemoteServiceResult<T> implements Parcelable {

    /**
     * Usually holds either a result or an error, but the setters can leave both set or both null.
     */
    private T result;
    private RemoteServiceError error;

    public RemoteServiceResult(T result) {
        this.result = result;
        this.error = null;
    }

    public RemoteServiceResult(RemoteServiceError error) {
        this.result = null;
        this.error = error;
    }

    public RemoteServiceResult(Parcel in) {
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
    public T getResult() {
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

    /**
     * The order must mirror writeToParcel: the subclass-specific result comes first, then the
     * error, which may be null.
     */
    void readFromParcel(Parcel parcel) {
        result = readResultFromParcel(parcel);
        // A null error written by writeParcelable reads back as null, so isError stays false.
        error = parcel.readParcelable(RemoteServiceError.class.getClassLoader());
    }

    protected abstract T readResultFromParcel(Parcel parcel);

    /**
     * Set the error details.
     *
     * @param error The error details to set
     */
    public void setError(RemoteServiceError error) {
        this.error = error;
    }

    /**
     * Set the result data.
     *
     * @param result The result data to set
     */
    public void setResult(T result) {
        this.result = result;
    }

    protected abstract void writeResultToParcel(Parcel parcel, int flags, T result);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The result is always written, even when it is null or an error is set; subclasses must
        // handle a null result.
        writeResultToParcel(parcel, flags, result);
        parcel.writeParcelable(error, flags);
    }
}
