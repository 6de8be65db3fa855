/*
 * Carries a three-track magnetic stripe result across a Parcel, either wrapping the tracks of an
 * existing MagStripeTracks or rebuilding them from parcel data. writeToParcel writes tracks 1, 2
 * and 3 in that order, and the Parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package com.telbelia.magstripe.internal.wrappers;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.magstripe.MagStripeTrack;
import com.telbelia.magstripe.MagStripeTracks;

public class MagStripeTracksWrapper extends MagStripeTracks implements Parcelable {

    public MagStripeTracksWrapper(Parcel in) {
        // Java evaluates constructor arguments left to right, which is what lands the three reads
        // as track 1, 2 and 3.
        super(readTrackFromParcel(in), readTrackFromParcel(in), readTrackFromParcel(in));
    }

    public MagStripeTracksWrapper(MagStripeTracks tracks) {
        super(tracks.getTrack1(), tracks.getTrack2(), tracks.getTrack3());
    }

    /**
     * Reads one track record: an int flag, then, if the flag is non-zero, an int size followed by
     * the array that writeByteArray stored. A zero flag yields ERROR_TRACK rather than null.
     */
    private static MagStripeTrack readTrackFromParcel(Parcel in) {
        boolean hasData = in.readInt() != 0;

        if (!hasData) {
            return MagStripeTrack.ERROR_TRACK;
        } else {
            int dataSize = in.readInt();
            // A negative size, or one larger than the bytes left, is rejected before anything is
            // allocated; for example, size 5000 with 200 bytes available throws.
            if (dataSize < 0 || dataSize > in.dataAvail()) {
                throw new BadParcelableException("Invalid track data size: " + dataSize);
            }
            byte[] data;
            if (dataSize == 0) {
                data = new byte[0];
                in.readByteArray(data);
            } else {
                data = new byte[dataSize];
                in.readByteArray(data);
            }
            return new MagStripeTrack(data);
        }
    }

    /**
     * Invalid tracks carry no data, only the 0 flag, so they come back as ERROR_TRACK on the
     * reading side.
     */
    private void writeByteArrayToParcel(Parcel out, MagStripeTrack track) {
        if (track.isValid()) {
            out.writeInt(1);
            out.writeInt(track.getData().length);
            out.writeByteArray(track.getData());
        } else {
            out.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeByteArrayToParcel(dest, getTrack1());
        writeByteArrayToParcel(dest, getTrack2());
        writeByteArrayToParcel(dest, getTrack3());
    }

    public static final Parcelable.Creator<MagStripeTracksWrapper> CREATOR = new Parcelable.Creator<MagStripeTracksWrapper>() {
        public MagStripeTracksWrapper createFromParcel(Parcel in) {
            return new MagStripeTracksWrapper(in);
        }

        public MagStripeTracksWrapper[] newArray(int size) {
            return new MagStripeTracksWrapper[size];
        }
    };

}
