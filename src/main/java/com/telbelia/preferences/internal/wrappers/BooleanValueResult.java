/*
 * Carries a Boolean result or a RemoteServiceError across Binder as a RemoteServiceResult. It
 * overrides the payload read and write hooks and supplies a CREATOR that rebuilds the object
 * through the Parcel constructor.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanValueResult extends RemoteServiceResult<Boolean> {

    public BooleanValueResult(Boolean result) {
        super(result);
    }

    public BooleanValueResult(RemoteServiceError err) {
        super(err);
    }

    protected BooleanValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BooleanValueResult> CREATOR = new Parcelable.Creator<BooleanValueResult>() {
        @Override
        public BooleanValueResult createFromParcel(Parcel source) {
            return new BooleanValueResult(source);
        }

        @Override
        public BooleanValueResult[] newArray(int size) {
            return new BooleanValueResult[size];
        }
    };

    @Override
    protected Boolean readResultFromParcel(Parcel in) {
        // Boolean.valueOf returns true only for "true" in any letter case; any other text, or
        // null, gives false.
        return Boolean.valueOf(in.readString());
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Boolean result) {
        // The value is sent as the text "true" or "false", so the result must be non-null because
        // toString is called on it.
        dest.writeString(result.toString());
    }
}
