package com.telbelia.led;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single phase, or step, of an LED sequence.
 */
public class LedPhase implements Parcelable {

    /**
     * Reads colour then duration, the order writeToParcel writes them. A parcelled colour outside
     * the accepted range throws here, since the public constructor checks it.
     */
    public static final Parcelable.Creator<LedPhase> CREATOR = new Parcelable.Creator<LedPhase>() {
        public LedPhase createFromParcel(Parcel in) {
            return new LedPhase(in.readInt(), in.readInt());
        }

        public LedPhase[] newArray(int size) {
            return new LedPhase[size];
        }
    };

    protected final int duration;
    protected final int colour;

    /**
     * Leaves both fields at 0 and skips the colour check.
     */
    protected LedPhase() {
        duration = 0;
        colour = 0;
    }

    /**
     * @param colour   An ARGB colour. Accepted values range from 0xFF000000 to 0.
     * @param duration How long this phase should run for.
     */
    public LedPhase(int colour, int duration) {
        // As signed ints the range is -16777216 to 0. That allows any colour with alpha 0xFF, such
        // as 0xFFFF0000, or 0 itself. 0x80FF0000 is below -16777216 and 0x00FF0000 is positive, so
        // both are rejected.
        if (colour < 0xFF000000 || colour > 0) {
            throw new IllegalArgumentException("Invalid colour");
        }
        this.colour = colour;
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(colour);
        dest.writeInt(duration);
    }

    /**
     * Get the duration that this phase will run for.
     *
     * @return The duration that this phase will run for.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the colour that is used for this phase.
     *
     * @return The colour to be used for this phase.
     */
    public int getColour() {
        return colour;
    }
}
