/*
 * Base of the response models: it holds the state and error strings and writes them to a Parcel so
 * that subclasses can add their own fields after them.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields every server response carries: state is "success" on success, error names the failure.
 */
public class StateModel implements Parcelable {
    public static final Creator<StateModel> CREATOR = new Creator<StateModel>() {
        @Override
        public StateModel createFromParcel(Parcel in) {
            return new StateModel(in);
        }

        @Override
        public StateModel[] newArray(int size) {
            return new StateModel[size];
        }
    };

    private String state;
    private String error;

    /**
     * Called implicitly by the no-argument constructors of subclasses.
     */
    public StateModel() {
    }

    /**
     * Reads error before state, matching writeToParcel rather than the declaration order;
     * subclasses call super first, so these two lead their parcels.
     */
    protected StateModel(Parcel in) {
        error = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
