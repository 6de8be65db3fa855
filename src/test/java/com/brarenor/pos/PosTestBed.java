package com.brarenor.pos;

import android.content.Context;
import android.os.Message;
import android.os.Parcelable;

import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;
import com.brarenor.pos.sdk.util.TransactionUtils;
import com.brarenor.pos.newland.N900CardEventHandler;
import com.brarenor.pos.newland.N900CardReader;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.newland.N900KeysLoader;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.util.POSConfig;
import com.newland.me.N900Terminal;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.AcquirerHost;

/**
 * Test and example bed: a fresh N900 stand-in, the acquirer host stand-in on 127.0.0.1 with the
 * SDK's Config pointed at it, and the SDK connected and initialised.
 */
public class PosTestBed {
    /**
     * Written into Config here and used by the tests both in requests and in provisioning.
     */
    public static final String TERMINAL_ID = "10000001";
    public final Context context;
    public final AcquirerHost host;
    public final N900Connection connection;
    public final Pos pos;
    public final ManageApi manageApi;

    public PosTestBed(Context context) throws Exception {
        this.context = context;
        // Returns the shared N900 terminal to a fresh state before this bed uses it.
        N900Terminal.reset();
        host = new AcquirerHost().start();
        // Config is static and global, so these values must point at this host before any trade;
        // tests that download parameters may overwrite them later.
        Config.SocketServer.HOST = "127.0.0.1";
        Config.SocketServer.PORT = host.port();
        Config.SocketServer.TIMEOUT = 10000;
        Config.IsoMsg.TPDU = "6000030000";
        Config.IsoMsg.TERMINAL_ID = TERMINAL_ID;
        Config.IsoMsg.MERCHANT_ID = "898100012340001";
        Config.IsoMsg.MSG_ENCRYPTF_FLAG = null;
        connection = new N900Connection(context);
        connection.connect();
        pos = new Pos(context, connection);
        manageApi = ManageApi.getManageApi();
        // The ManageApi singleton is initialised again with this bed's Pos each time a bed is
        // built.
        manageApi.initForN900(pos, context);
    }

    /** RSA download, master key download and activation, sign-in: the keys go into the device. */
    public void signIn() throws Exception {
        // The RSA key is stored first, then the master key, which startUseTMK activates before the
        // work keys are downloaded and stored. The || chain stops at the first false, so later
        // steps are skipped and the exception reports the failure.
        N900KeysLoader loader = pos.getN900KeysLoader();
        loader.storeRSA(manageApi.downLoadRSA());
        if (!loader.storeMainKey(manageApi.loadMainKey()) || !manageApi.startUseTMK()
                || !loader.storeWorkKey(manageApi.loadWorkKey())) {
            throw new IllegalStateException("key loading failed");
        }
    }

    /** Result of one card read: the card, or the error the SDK reported. */
    public static final class Read {
        /**
         * Only card is set when onCardEventFinished fires, and only error when onError fires.
         */
        public CardInfo card;
        public Exception error;
    }

    /**
     * Presents the card, opens the reader and hands the event to N900CardEventHandler; when it
     * asks for a PIN, the cardholder types pin on the terminal's keypad.
     */
    public Read readCard(N900Terminal.Card card, final String pin, final String amount) throws Exception {
        // The listener fills this queue from the SDK's callbacks while the caller blocks on it
        // below.
        final BlockingQueue<Read> done = new LinkedBlockingQueue<Read>();
        final N900CardEventHandler handler = new N900CardEventHandler(connection, context);
        final IPosTransferListener listener = new IPosTransferListener() {
            @Override
            public void onEventStart() {
            }

            @Override
            public void onCardEventFinished(boolean stop, CardInfo cardInfo) {
                Read r = new Read();
                r.card = cardInfo;
                done.add(r);
            }

            @Override
            public void onError(Exception e) {
                Read r = new Read();
                r.error = e;
                done.add(r);
            }

            @Override
            public void sendPinRequest(String pan) {
                Message m = Message.obtain();
                // A null pin cancels PIN entry. Otherwise the terminal turns pin and the card
                // number into the value carried by the PIN_FINISH message.
                if (pin == null) {
                    m.what = POSConfig.PIN_CANCEL;
                } else {
                    m.what = POSConfig.PIN_FINISH;
                    m.obj = N900Terminal.get().enterPin(pin, pan);
                }
                try {
                    // unlock lets the waiting handler go on with the PIN result; its checked
                    // exception is rethrown unchecked because sendPinRequest declares none.
                    handler.unlock(m);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        N900Terminal.get().present(card);
        new N900CardReader(connection).openCardReader(new DeviceEventListener<OpenCardReaderEvent>() {
            @Override
            public android.os.Handler getUIHandler() {
                // No UI handler is supplied, so events reach onEvent without one.
                return null;
            }

            @Override
            public void onEvent(OpenCardReaderEvent event, android.os.Handler h) {
                handler.handleCardReaderEvent(amount, event, listener);
            }
        });
        // The card is removed whether or not a result arrived within the 20 seconds, so the next
        // read starts with an empty reader.
        Read r = done.poll(20, TimeUnit.SECONDS);
        N900Terminal.get().removeCard();
        if (r == null) {
            throw new IllegalStateException("no card result");
        }
        return r;
    }

    /** A card trade through TransactionUtils.commonProcess; the host's answer as a Trans. */
    public Trans cardTrade(TransactionInfo info, CardInfo card) throws Exception {
        Trade.getInstance();
        final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
        // commonProcess gets the Pos and the card that was read, with null in the other two slots;
        // its callback feeds the queue that take drains.
        TransactionUtils.commonProcess(pos, null, info, card, null, collect(done));
        return take(done);
    }

    /** A scan-code (4) or without-card (5) trade through TransactionUtils.withoutCardProcess. */
    public Trans otherTrade(int kind, TransactionInfo info) throws Exception {
        Trade.getInstance();
        final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
        TransactionUtils.withoutCardProcess(kind, null, info, collect(done));
        return take(done);
    }

    private static Callback<CILResponse> collect(final BlockingQueue<Object> done) {
        return new Callback<CILResponse>() {
            @Override
            public void onResult(CILResponse result) {
                done.add(result);
            }

            @Override
            public void onError(Parcelable data, Exception e) {
                // LinkedBlockingQueue rejects null, so a null error is replaced by a generic
                // exception; this also keeps take from mistaking a failure for a timeout.
                done.add(e == null ? new Exception("trade failed") : e);
            }
        };
    }

    private static Trans take(BlockingQueue<Object> done) throws Exception {
        Object r = done.poll(20, TimeUnit.SECONDS);
        // An SDK error is rethrown as is, a timeout shows up as null and is reported separately,
        // and otherwise the response's Trans is returned.
        if (r instanceof Exception) {
            throw (Exception) r;
        }
        if (r == null) {
            throw new IllegalStateException("no trade result");
        }
        return ((CILResponse) r).getTrans();
    }

    /**
     * Only the host is stopped; the device connection is left as it is.
     */
    public void close() throws Exception {
        host.stop();
    }
}
