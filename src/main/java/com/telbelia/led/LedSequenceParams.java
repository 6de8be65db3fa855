/*
 * Repeat settings for an LED sequence, sent across Binder as three ints: repeat mode, repeat count
 * and a fill-after flag stored as 1 or 0.
 */
package com.telbelia.led;

import android.os.Parcel;
import android.os.Parcelable;

public class LedSequenceParams implements Parcelable {

    public static final Parcelable.Creator<LedSequenceParams> CREATOR = new Parcelable.Creator<LedSequenceParams>() {
        public LedSequenceParams createFromParcel(Parcel in) {
            // Reads the ints in the order writeToParcel writes them, and only a 1 becomes true for
            // fill-after.
            return new LedSequenceParams(in.readInt(), in.readInt(), in.readInt() == 1);
        }

        public LedSequenceParams[] newArray(int size) {
            return new LedSequenceParams[size];
        }
    };

    public static final int INFINITE = -1;
    public static final int RESTART = 1;
    public static final int REVERSE = 2;

    protected LedSequenceParams(int repeatMode, int repeatCount, boolean fillAfter) {
        this.repeatMode = repeatMode;
        this.repeatCount = repeatCount;
        this.fillAfter = fillAfter;
    }

    private int repeatMode;
    private int repeatCount;
    private boolean fillAfter;

    public LedSequenceParams(boolean repeating, boolean fillAfter) {
        this.repeatMode = RESTART;
        // For example, repeating=true stores a count of INFINITE (-1) and false stores 1; this
        // constructor always sets the mode to RESTART.
        this.repeatCount = repeating ? INFINITE : 1;
        this.fillAfter = fillAfter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(repeatMode);
        dest.writeInt(repeatCount);
        dest.writeInt(fillAfter ? 1 : 0);
    }

    public boolean isFillAfter() {
        return fillAfter;
    }

    /**
     * Whether the sequence will be repeated.
     *
     * @return true if it will be repeated
     */
    public boolean isRepeating() {
        // Only the INFINITE count counts as repeating, so a finite count above 1 from the
        // protected constructor reports false.
        return repeatCount == INFINITE;
    }

}
