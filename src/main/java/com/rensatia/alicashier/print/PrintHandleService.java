/*
 * Runs receipt printing as a started service. Static helpers put a style, a receipt style and a
 * data parcelable into an intent. onStartCommand sets these on the shared printer, builds the
 * receipt and queues a Message whose arg1 picks the action. PrintMessageHandler runs each action
 * on a background HandlerThread and queues any follow-up on the same handler. After a successful
 * print it waits 3 seconds, toggles the receipt style and posts a PrintResult on EventBus. After a
 * failed print it posts a failed PrintResult and then queues a register call.
 */
package com.rensatia.alicashier.print;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.rensatia.alicashier.callback.ResultCallback;
import com.rensatia.alicashier.manager.RegistrationManager;
import com.rensatia.alicashier.model.DailyReportModel;
import com.rensatia.alicashier.model.PayModel;
import com.rensatia.alicashier.model.PrintResult;
import com.rensatia.alicashier.model.Receipt;
import com.rensatia.alicashier.model.Trans;

import org.greenrobot.eventbus.EventBus;

/**
 * 打印服务，与主线程不在一个线程中运行。
 *
 */
public class PrintHandleService extends Service {
    private static final String TAG = "PrintHandleService";

    /**
     * Values of the "STYLE" extra that onStartCommand switches on. Any other value, including
     * none, falls to the register branch.
     */
    private static final String RECEIPT_STYLE_PAY_RESULT = "pay_result";
    private static final String RECEIPT_STYLE_REFUND_RESULT = "refund_result";
    private static final String RECEIPT_STYLE_BILL_PRINT = "bill_detail";
    private static final String RECEIPT_STYLE_BILL_REFUND_PRINT = "bill_refund";
    private static final String RECEIPT_STYLE_DAILY_REPORT = "daily_report";
    private static final String UN_REGISTER = "un_register";

    /**
     * The two receipt style values that the success branch toggles between.
     */
    private static final String MERCHANT_COPY = "Merchant Copy";
    private static final String CUSTOMER_COPY = "Customer Copy";

    /**
     * Values placed in Message.arg1. handleMessage switches on them to choose what to do.
     */
    private static final int ARRAY_INDEX_PRINT = 1;
    private static final int ARRAY_INDEX_REGISTER_NO_PRINT = 2;
    private static final int ARRAY_INDEX_UN_REGISTER = 3;
    private static final int ARRAY_INDEX_SUCCESS_NOTIFY_MESSAGE = 4;
    private static final int ARRAY_INDEX_NOTIFY_FAIL_MESSAGE = 5;

    /**
     * Created in onCreate and bound to the background looper, so every handleMessage body runs off
     * the main thread.
     */
    private PrintMessageHandler handler;
    /**
     * Set on each non-null start command and read later on the handler thread. It is null until
     * the first such command.
     */
    private ReceiptPrinter printer;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The thread must be started before getLooper, which waits until the looper exists.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper serviceLooper = thread.getLooper();
        handler = new PrintMessageHandler(serviceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. Clients reach it only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // A null intent is what the system delivers when it restarts a sticky service with no
        // pending start. Nothing is queued in that case.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            String style = intent.getStringExtra("STYLE");
            // start(context) sends no STYLE, so it lands here as "" and takes the default register
            // branch.
            if (TextUtils.isEmpty(style)) {
                style = "";
            }
            //创建打印类
            printer = ReceiptPrinterFactory.obtain(printer, getApplicationContext());
            // May be null when the intent carries no RECEIPTSTYLE. The success branch treats null
            // as "".
            printer.setReceiptStyle(intent.getStringExtra("RECEIPTSTYLE"));
            //打印票据的类型。比如：交易详情那边的打印,终端注销的打印
            printer.setStyle(style);
            Message message = handler.obtainMessage();
            switch (style) {
                case RECEIPT_STYLE_PAY_RESULT:
                case RECEIPT_STYLE_REFUND_RESULT:
                {
                    PayModel model = intent.getParcelableExtra("PAYDATA");
                    printer.setPayModel(model);
                    message.arg1 = ARRAY_INDEX_PRINT;
                    // The receipt is built here, on the thread running onStartCommand, before the
                    // message is queued. Pay and refund results are delayed 100 ms, while the
                    // other styles are sent at once.
                    message.obj = printer.buildReceipt();
                    handler.sendMessageDelayed(message, 100);
                }
                break;

                case RECEIPT_STYLE_BILL_PRINT:
                case RECEIPT_STYLE_BILL_REFUND_PRINT:
                {
                    Trans trans = intent.getParcelableExtra("TRANS");
                    printer.setTrans(trans);
                    message.arg1 = ARRAY_INDEX_PRINT;
                    message.obj = printer.buildReceipt();
                    handler.sendMessage(message);
                }
                break;
                case RECEIPT_STYLE_DAILY_REPORT: {
                    DailyReportModel dailyReportModel = intent.getParcelableExtra("DAILYREPORT");
                    printer.setDailyReport(dailyReportModel);
                    message.arg1 = ARRAY_INDEX_PRINT;
                    message.obj = printer.buildReceipt();
                    handler.sendMessage(message);
                }
                break;
                case UN_REGISTER: {
                    // Carries no receipt. The handler only releases the printer.
                    message.arg1 = ARRAY_INDEX_UN_REGISTER;
                    handler.sendMessage(message);
                }
                break;
                default: {
                    message.arg1 = ARRAY_INDEX_REGISTER_NO_PRINT;
                    handler.sendMessage(message);
                }
                break;
            }
        }

        // Asks the system to restart the service if it is killed. Such a restart can bring the
        // null intent handled above.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (printer != null) {
            printer.release();
        }
    }

    private final class PrintMessageHandler extends Handler {
        public PrintMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An arg1 value that matches no case is ignored.
            switch (msg.arg1) {

                case ARRAY_INDEX_PRINT:// 打印小票
                {
                    Log.d(TAG, " PRINT");
                    // The callback queues new messages instead of acting directly, so notify and
                    // register work always runs on this handler's looper.
                    printer.print((Receipt) msg.obj, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean) {
                                Log.d(TAG, " PRINT SUCCESS");
                                Message message = handler.obtainMessage();
                                message.arg1 = ARRAY_INDEX_SUCCESS_NOTIFY_MESSAGE;
                                // A successful print is reported only after 3 seconds.
                                handler.sendMessageDelayed(message, 3 * 1000);
                            } else {
                                Log.d(TAG, " PRINT FAIL");
                                Message message = handler.obtainMessage();
                                message.arg1 = ARRAY_INDEX_NOTIFY_FAIL_MESSAGE;
                                // A false result reports the fixed text "PRINT FAIL", while
                                // onFailure passes errCode, which may be null.
                                message.obj = "PRINT FAIL";
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(String errCode, Exception exception) {
                            Log.d(TAG, " PRINT FAIL");
                            Message message = handler.obtainMessage();
                            message.arg1 = ARRAY_INDEX_NOTIFY_FAIL_MESSAGE;
                            message.obj = errCode;
                            handler.sendMessage(message);
                        }
                    });
                }
                break;
                // Reached from the default style and after every failed print. Both callbacks are
                // empty, so the register outcome is dropped.
                case ARRAY_INDEX_REGISTER_NO_PRINT://无打印，打印失败后也会到这个环节
                {
                    Log.d(TAG, " REGISTER_NO_PRINT");
                    printer.register(new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                        }

                        @Override
                        public void onFailure(String errCode, Exception exception) {
                        }
                    });
                }
                break;
                case ARRAY_INDEX_UN_REGISTER: {
                    Log.d(TAG, "unregister");
                    // The field still holds the released printer. The next start command passes it
                    // back to the factory.
                    printer.release();
                }
                break;
                case ARRAY_INDEX_SUCCESS_NOTIFY_MESSAGE:
                {
                    Log.d(TAG, "SUCCESS_NOTIFY_MESSAGE");
                    String receiptStyle = printer.getReceiptStyle();
                    // MERCHANT_COPY becomes CUSTOMER_COPY and CUSTOMER_COPY becomes MERCHANT_COPY.
                    // Anything else, such as an operator id or null, becomes CUSTOMER_COPY. For
                    // example, a RECEIPTSTYLE of "op01" posts CUSTOMER_COPY. The next start
                    // command overwrites this value from its intent.
                    switch (receiptStyle == null ? "" : receiptStyle) {
                        case MERCHANT_COPY: {
                            printer.setReceiptStyle(CUSTOMER_COPY);
                        }
                        break;
                        case CUSTOMER_COPY: {
                            printer.setReceiptStyle(MERCHANT_COPY);
                        }
                        break;
                        default: {
                            printer.setReceiptStyle(CUSTOMER_COPY);
                        }
                        break;
                    }
                    // The posted result carries the style after the toggle, not the one just
                    // printed.
                    EventBus.getDefault().post(new PrintResult(printer.getReceiptStyle(), true));
                }

                break;
                case ARRAY_INDEX_NOTIFY_FAIL_MESSAGE: {//打印失败
                    EventBus.getDefault().post(new PrintResult((String) msg.obj, false));
                    Message message = handler.obtainMessage();
                    // After every failure, a register call is queued next.
                    message.arg1 = ARRAY_INDEX_REGISTER_NO_PRINT;
                    handler.sendMessage(message);
                }
                break;
            }

        }
    }

    /**
     * Starts the service with no extras, which only queues a register call.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrintHandleService.class);
        context.startService(intent);
    }

    /**
     * 交易详情打印
     */
    public static void printTrans(Context context, String style, Trans trans, String operatorID) {
        // Nothing is sent unless RegistrationManager allows printing, so the caller gets no
        // PrintResult in that case.
        if (RegistrationManager.getInstance().canPrint(context)) {
            Intent intent = new Intent(context, PrintHandleService.class);
            intent.putExtra("TRANS", trans);
            intent.putExtra("STYLE", style);
            // The operatorID becomes the receipt style that the success branch later toggles.
            intent.putExtra("RECEIPTSTYLE", operatorID);
            context.startService(intent);
        }
    }

    /**
     * 日结报表打印
     */
    public static void printDailyReport(Context context, String style, DailyReportModel dailyReportModel, String operatorID) {
        // Unlike the transaction and pay result helpers, this one skips the canPrint check.
        Intent intent = new Intent(context, PrintHandleService.class);
        intent.putExtra("DAILYREPORT", dailyReportModel);
        intent.putExtra("STYLE", style);
        intent.putExtra("RECEIPTSTYLE", operatorID);
        context.startService(intent);
    }

    /**
     * 交易结果打印
     */
    public static void printPayResult(Context context, String style, PayModel payModel, String operatorID) {
        if (RegistrationManager.getInstance().canPrint(context)) {
            Intent intent = new Intent(context, PrintHandleService.class);
            intent.putExtra("PAYDATA", payModel);
            intent.putExtra("STYLE", style);
            intent.putExtra("RECEIPTSTYLE", operatorID);
            context.startService(intent);
        }
    }

    /**
     * 终端注销
     */
    public static void unregister(Context context) {
        // No canPrint check. The service releases the printer on its background thread.
        Intent intent = new Intent(context, PrintHandleService.class);
        intent.putExtra("STYLE", UN_REGISTER);
        context.startService(intent);
    }
}
