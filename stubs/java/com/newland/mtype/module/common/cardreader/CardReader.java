package com.newland.mtype.module.common.cardreader;

import android.os.Handler;

import com.newland.me.N900Terminal;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class CardReader {
    private final N900Terminal terminal;

    public CardReader(N900Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Waits (on its own thread) for a card on one of the readers, then reports it; a timeout or
     * cancel reports a failed event.
     */
    public void openCardReader(final String prompt, ModuleType[] readers, Object rule, boolean showPrompt,
                               boolean checkCard, final long timeout, final TimeUnit unit,
                               final DeviceEventListener<OpenCardReaderEvent> listener) {
        final List<ModuleType> r = Arrays.asList(readers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OpenCardReaderEvent event;
                try {
                    N900Terminal.Card card = terminal.waitForCard(r.contains(ModuleType.COMMON_SWIPER),
                            r.contains(ModuleType.COMMON_ICCARDREADER), r.contains(ModuleType.COMMON_RFCARDREADER), timeout, unit);
                    if (card == null) {
                        event = new OpenCardReaderEvent(false, null);
                    } else {
                        CommonCardType type = card.kind == 0 ? CommonCardType.MSCARD
                                : card.kind == 1 ? CommonCardType.ICCARD : CommonCardType.RFCARD;
                        boolean msdOk = card.kind != 0 || card.track2.matches("\\d{12,19}=\\d{4,}");
                        event = new OpenCardReaderEvent(true, new OpenCardReaderResult(new CommonCardType[]{type}, msdOk));
                    }
                } catch (InterruptedException e) {
                    event = new OpenCardReaderEvent(false, null);
                }
                final OpenCardReaderEvent done = event;
                final Handler handler = listener.getUIHandler();
                if (handler == null) {
                    listener.onEvent(done, null);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(done, handler);
                        }
                    });
                }
            }
        }, "n900-cardreader").start();
    }

    public void cancelCardRead() {
        terminal.cancelWait();
    }
}
