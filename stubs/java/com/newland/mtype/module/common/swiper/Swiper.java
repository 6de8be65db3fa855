package com.newland.mtype.module.common.swiper;

import com.newland.me.N900Terminal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class Swiper {
    private final N900Terminal terminal;

    public Swiper(N900Terminal terminal) {
        this.terminal = terminal;
    }

    /** The tracks of the swiped card, as ASCII; NO_DATA when no card was swiped. */
    public SwipResult readPlainResult(SwiperReadModel[] models) {
        N900Terminal.Card card = terminal.card();
        if (card == null || card.kind != 0) {
            return new SwipResult(SwipResultType.NO_DATA, null, null, null, null);
        }
        List<SwiperReadModel> m = Arrays.asList(models);
        int sep = card.track2.indexOf('=');
        byte[] t2 = m.contains(SwiperReadModel.READ_SECOND_TRACK) ? card.track2.getBytes(StandardCharsets.US_ASCII) : null;
        byte[] t3 = m.contains(SwiperReadModel.READ_THIRD_TRACK) && card.track3 != null
                ? card.track3.getBytes(StandardCharsets.US_ASCII) : null;
        return new SwipResult(SwipResultType.SUCCESS, t2, t3, card.track2.substring(0, sep),
                card.track2.substring(sep + 1, sep + 5));
    }
}
