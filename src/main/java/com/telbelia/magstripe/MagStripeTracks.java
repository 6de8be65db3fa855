/*
 * Holds the three tracks of one swipe as given, with no checks. A slot may hold ERROR_TRACK for an
 * unreadable track, or null if the caller passed null.
 */
package com.telbelia.magstripe;

/**
 * The three tracks of one card swipe.
 */
public class MagStripeTracks {

    private final MagStripeTrack track1;
    private final MagStripeTrack track2;
    private final MagStripeTrack track3;

    public MagStripeTracks(MagStripeTrack track1, MagStripeTrack track2, MagStripeTrack track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public MagStripeTrack getTrack1() {
        return track1;
    }

    public MagStripeTrack getTrack2() {
        return track2;
    }

    public MagStripeTrack getTrack3() {
        return track3;
    }
}
