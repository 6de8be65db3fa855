package com.telbelia.magstripe;

/**
 * The data read from one track of a magnetic stripe; a track that could not be read has none.
 */
public class MagStripeTrack {

    /**
     * One shared instance for unreadable tracks; isValid() is false because its data is null.
     */
    public static final MagStripeTrack ERROR_TRACK = new MagStripeTrack(null);

    private final byte[] data;

    public MagStripeTrack(byte[] data) {
        this.data = data;
    }

    public boolean isValid() {
        return data != null;
    }

    public byte[] getData() {
        return data;
    }
}
