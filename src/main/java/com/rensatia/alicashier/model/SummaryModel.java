/*
 * Wraps the error and state strings and a list of SummaryItem records, and makes the whole set
 * Parcelable by writing the two strings and then the list, whose items use SummaryItem's own
 * parcel layout.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SummaryModel implements Parcelable
{
    public static final Creator<SummaryModel> CREATOR = new Creator<SummaryModel>()
    {
        @Override
        public SummaryModel createFromParcel(Parcel in)
        {
            return new SummaryModel(in);
        }

        @Override
        public SummaryModel[] newArray(int size)
        {
            return new SummaryModel[size];
        }
    };

    private String error;
    private String state;
    private List<SummaryItem> dailySettList;

    public SummaryModel()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    protected SummaryModel(Parcel in)
    {
        error = in.readString();
        state = in.readString();
        // Reads the list with SummaryItem.CREATOR, matching writeTypedList below; a list written
        // as null comes back null, and an empty list comes back as an empty ArrayList.
        dailySettList = in.createTypedArrayList(SummaryItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(error);
        dest.writeString(state);
        dest.writeTypedList(dailySettList);
    }

    /**
     * Returns the stored list itself, so edits by the caller change this model.
     */
    public List<SummaryItem> getDailySettList()
    {
        return dailySettList;
    }

    public String getError()
    {
        return error;
    }

    public String getState()
    {
        return state;
    }

    public void setDailySettList(List<SummaryItem> dailySettList)
    {
        this.dailySettList = dailySettList;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public void setState(String state)
    {
        this.state = state;
    }
}
