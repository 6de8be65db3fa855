/*
 * Carries a list of strings or a RemoteServiceError across Binder as a RemoteServiceResult. The
 * list is flattened into an int count followed by each element in order.
 */
package com.telbelia.preferences.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

import java.util.ArrayList;
import java.util.List;

public class StringListValueResult extends RemoteServiceResult<List<String>> {

    public StringListValueResult(List<String> result) {
        super(result);
    }

    public StringListValueResult(RemoteServiceError err) {
        super(err);
    }

    protected StringListValueResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<StringListValueResult> CREATOR = new Parcelable.Creator<StringListValueResult>() {
        @Override
        public StringListValueResult createFromParcel(Parcel source) {
            return new StringListValueResult(source);
        }

        @Override
        public StringListValueResult[] newArray(int size) {
            return new StringListValueResult[size];
        }
    };

    @Override
    protected List<String> readResultFromParcel(Parcel in) {
        // The count prefix sizes the list and bounds the loop. A count of 2 reads exactly two
        // strings, and a count of 0 gives an empty list.
        int length = in.readInt();
        List<String> stringList = new ArrayList<String>(length);
        for (int i = 0; i < length; i++) {
            stringList.add(in.readString());
        }
        return stringList;
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, List<String> result) {
        // Writes the size of getResult() and then each of its strings in iteration order, which is
        // the layout readResultFromParcel expects. A null element is written as null and read back
        // as null.
        dest.writeInt(getResult().size());
        for (String string : getResult()) {
            dest.writeString(string);
        }
    }
}
