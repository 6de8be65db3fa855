package com.newland.mtype;

import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.swiper.Swiper;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class Device {
    private final N900Terminal terminal;
    private final Printer printer;
    private final CardReader cardReader;
    private final PinInput pinInput;
    private final Swiper swiper;
    private final EmvModule emvModule;

    public Device(N900Terminal terminal) {
        this.terminal = terminal;
        printer = new Printer(terminal);
        cardReader = new CardReader(terminal);
        pinInput = new PinInput();
        swiper = new Swiper(terminal);
        emvModule = new EmvModule(terminal);
    }

    public Object getStandardModule(ModuleType type) {
        switch (type) {
            case COMMON_PRINTER:
                return printer;
            case COMMON_CARDREADER:
                return cardReader;
            case COMMON_PININPUT:
                return pinInput;
            case COMMON_SWIPER:
                return swiper;
            default:
                return null;
        }
    }

    public Object getExModule(String name) {
        return "EMV_INNERLEVEL2".equals(name) ? emvModule : null;
    }

    public boolean isBusy() {
        return terminal.isBusy();
    }
}
