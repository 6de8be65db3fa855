/*
 * Parcelable result carrying a QPResponse, a message and a result code; writeToParcel writes them
 * in that order and the Parcel constructor reads them back in the same order.
 */
package com.rensatia.alicashier.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.model.PayModel;

public class DelegateResponse implements Parcelable {

    private QPResponse response;
    private String message;
    private int resultCode;

    public DelegateResponse() {
    }

    protected DelegateResponse(Parcel in) {
        // PayModel's class loader is used to find the class of the parcelled response, so that
        // class must be loadable through it; a null response is written and read back as null.
        response = in.readParcelable(PayModel.class.getClassLoader());
        message = in.readString();
        resultCode = in.readInt();
    }

    public void setResponse(QPResponse response) {
        this.response = response;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public static final Creator<DelegateResponse> CREATOR = new Creator<DelegateResponse>() {
        @Override
        public DelegateResponse createFromParcel(Parcel in) {
            return new DelegateResponse(in);
        }

        @Override
        public DelegateResponse[] newArray(int size) {
            return new DelegateResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(response, flags);
        dest.writeString(message);
        dest.writeInt(resultCode);
    }

}
