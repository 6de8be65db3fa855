/*
 * Runs the terminal SDK's services one after another in a single Robolectric test and prints what
 * each one reports. A Robolectric activity is the caller for everything. Payment-application
 * requests go out through startActivityForResult, and their results come back as the intents that
 * TerminalPlatform.answer returns. The printer, LED, mail, system bar and transaction log are
 * reached through provider connect callbacks, and each connect is followed by
 * TerminalPlatform.idle and then close. Later steps reuse earlier results: the reversal and the
 * log entry use the payment's references, and the mail attaches the text that was printed.
 */
package com.telbelia;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import com.telbelia.configuration.TerminalConfiguration;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.led.LedPhase;
import com.telbelia.led.LedSequenceParams;
import com.telbelia.led.LedService;
import com.telbelia.led.LedServiceProvider;
import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;
import com.telbelia.mail.MailService;
import com.telbelia.mail.MailServiceProvider;
import com.telbelia.payment.PaymentAppConfiguration;
import com.telbelia.payment.PaymentAppConfigurationRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.PaymentStatus;
import com.telbelia.payment.ReceiptType;
import com.telbelia.payment.ReversalRequest;
import com.telbelia.payment.TransactionResult;
import com.telbelia.printing.PrintCallbackListener;
import com.telbelia.printing.PrintJobStateChangedEvent;
import com.telbelia.printing.PrintService;
import com.telbelia.printing.PrintServiceProvider;
import com.telbelia.printing.PrinterSettings;
import com.telbelia.printing.model.PrintJobState;
import com.telbelia.printing.model.PrintPayload;
import com.telbelia.systembar.SystemBarService;
import com.telbelia.systembar.SystemBarServiceProvider;
import com.telbelia.transactionlog.TransactionLogService;
import com.telbelia.transactionlog.TransactionLogServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Currency;

/**
 * The terminal SDK's jobs, one after the other, against the platform stand-ins in stubs/.
 * Run: mvn -B -q test -Dtest=TerminalSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalSdkExample {

    @Test
    public void runTheJobs() throws Exception {
        // The object install returns is kept so the callbacks can read back what the printer, LED,
        // mail, system bar and transaction log recorded. The anonymous classes capture it, so it
        // must stay effectively final.
        TerminalPlatform platform = TerminalPlatform.install();
        // setup takes the activity through its creation lifecycle, so it can start activities for
        // a result and act as the context for every provider below.
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();

        // terminal configuration
        TerminalConfiguration terminal = TerminalConfiguration.getTerminalConfiguration(shop);
        System.out.println("Terminal " + terminal.getTerminalId() + ", platform API " + terminal.getVersion()
                + ", print usable: " + terminal.isPrintApiUsable() + ", smart card usable: " + terminal.isSmartCardApiUsable()
                + ", print service: " + TerminalConfiguration.getServiceStatus(PrintService.class, shop));

        // payment application: configuration, a payment, its reversal
        System.out.println("Payment application installed: " + PaymentAppConfiguration.isPaymentApplicationInstalled(shop)
                + " (" + PaymentAppConfiguration.getPaymentApplicationStatus(shop) + ")");
        // Each request is followed at once by TerminalPlatform.answer, and the intent it returns
        // is parsed as that request's result.
        shop.startActivityForResult(PaymentAppConfigurationRequest.createIntent(), 1);
        PaymentAppConfiguration config = PaymentAppConfiguration.fromIntent(TerminalPlatform.answer(shop));
        // Index 0 assumes at least one merchant is configured. An empty merchants array would
        // throw ArrayIndexOutOfBoundsException here.
        System.out.println("Payment application " + config.getVersion() + ": currencies " + Arrays.toString(config.getSupportedCurrencies())
                + ", merchant " + config.getMerchants()[0].getName() + ", deposits usable: " + config.isDepositApiUsable());

        // Amount 12.50 plus tip 1.50 gives 14.00. That total is typed by hand into the receipt
        // text below and is not computed from these values.
        PaymentRequest payment = new PaymentRequest(new BigDecimal("12.50"));
        payment.setTipAmount(new BigDecimal("1.50"));
        payment.setCurrency(Currency.getInstance("GBP"));
        payment.setExtraReference("Order", "A-1001");
        // The "Thank you!" header is attached for every receipt type and every payment status.
        payment.addPrintPayloadForHeader(ReceiptType.ALL, PaymentStatus.ALL, new PrintPayload().append("Thank you!"));
        shop.startActivityForResult(payment.createIntent(), 2);
        TransactionResult paid = TransactionResult.fromIntent(TerminalPlatform.answer(shop));
        System.out.println("Payment: " + paid.getTransactionStatus() + " " + describe(paid));

        // The reversal is built from the references of the payment just made, so it targets that
        // transaction.
        shop.startActivityForResult(new ReversalRequest(paid.getTransactionReferences()).createIntent(), 3);
        TransactionResult reversed = TransactionResult.fromIntent(TerminalPlatform.answer(shop));
        System.out.println("Reversal: " + reversed.getTransactionStatus() + " " + describe(reversed));

        // print service: settings, preview, a job and its state changes
        final PrintServiceProvider printProvider = new PrintServiceProvider(shop);
        // The callback captures printer (final) for use inside the listener, and it captures
        // printProvider's context only through shop.
        printProvider.connect(new AeviServiceConnectionCallback<PrintService>() {
            @Override
            public void onConnect(final PrintService printer) {
                PrinterSettings settings = printer.getDefaultPrinterSettings();
                PrintPayload receipt = new PrintPayload().append("CORNER SHOP").append("Coffee          12.50")
                        .append("Tip              1.50").append("TOTAL GBP       14.00");
                Bitmap preview = printer.preview(receipt, settings);
                System.out.println("Printer " + settings.getPrinterName() + ", " + settings.getPaperWidth() + " dots; preview "
                        + preview.getWidth() + "x" + preview.getHeight());
                // The listener is registered before print is called, so state changes of the new
                // job reach it.
                printer.registerUpdateListener(new PrintCallbackListener() {
                    @Override
                    public void onPrintEvent(PrintJobStateChangedEvent event) {
                        System.out.println("Print job " + event.getTaskId() + ": " + event.getStatus());
                        // PRINTED and FAILED are the only states that end listening, so the
                        // listener removes itself. Any other state is printed and the listener
                        // stays registered.
                        if (event.getStatus() == PrintJobState.PRINTED || event.getStatus() == PrintJobState.FAILED) {
                            printer.unregisterUpdateListener(this);
                        }
                    }
                });
                // The value print returns is printed as the job's identifier.
                System.out.println("Print job " + printer.print(receipt) + " sent");
            }
        });
        TerminalPlatform.idle();
        // The printed text is read only after idle returns, after the callback that sent the job.
        System.out.print("Printed:\n" + platform.print.getPrintedText());
        printProvider.close();

        // LED
        LedServiceProvider ledProvider = new LedServiceProvider(shop);
        ledProvider.connect(new AeviServiceConnectionCallback<LedService>() {
            @Override
            public void onConnect(LedService led) {
                led.setLedColour(Color.GREEN);
                // Color.GREEN is 0xFF00FF00, so a colour stored unchanged prints as ff00ff00.
                System.out.println("LED colour " + Integer.toHexString(platform.led.getColour()));
                // Two 300-unit phases: red, then colour 0, where every channel and alpha are zero.
                // The next line reports the phase count and whether the platform marked the
                // sequence as repeating.
                led.setLedSequence(new LedPhase[]{new LedPhase(Color.RED, 300), new LedPhase(0, 300)},
                        new LedSequenceParams(true, false));
                System.out.println("LED sequence of " + platform.led.getSequence().length + " phases, repeating: "
                        + platform.led.isRepeating());
            }
        });
        TerminalPlatform.idle();
        ledProvider.close();

        // mail
        MailServiceProvider mailProvider = new MailServiceProvider(shop);
        mailProvider.connect(new AeviServiceConnectionCallback<MailService>() {
            @Override
            public void onConnect(MailService mail) {
                // The attachment is the printed receipt encoded as UTF-8 bytes. This step
                // therefore depends on the print step having finished before it.
                mail.send(new MailMessage().addTo("customer@example.com").setSubject("Your receipt")
                        .setPlainContent("Thank you for your purchase.")
                        .addAttachment(new MailMessageAttachment("receipt.txt",
                                platform.print.getPrintedText().getBytes(StandardCharsets.UTF_8), "text/plain")));
                // Index 0 is the first queued message. If send queued nothing, this throws
                // IndexOutOfBoundsException.
                MailMessage queued = platform.mail.getOutbox().get(0);
                System.out.println("Mail queued to " + queued.getRecipientsTo() + ": " + queued.getSubject() + ", "
                        + queued.getAttachments().size() + " attachment");
            }
        });
        TerminalPlatform.idle();
        mailProvider.close();

        // system bar
        SystemBarServiceProvider barProvider = new SystemBarServiceProvider(shop);
        barProvider.connect(new AeviServiceConnectionCallback<SystemBarService>() {
            @Override
            public void onConnect(SystemBarService bar) {
                // Only home and recent apps are hidden. The back button is left alone, so its
                // reported visibility shows the starting state.
                bar.setHomeButtonVisibility(false);
                bar.setRecentAppsButtonVisibility(false);
                System.out.println("System bar: back " + platform.systemBar.isBackButtonVisible() + ", home "
                        + platform.systemBar.isHomeButtonVisible() + ", recent apps " + platform.systemBar.isRecentAppsButtonVisible());
            }
        });
        TerminalPlatform.idle();
        barProvider.close();

        // transaction log
        TransactionLogServiceProvider logProvider = new TransactionLogServiceProvider(shop);
        logProvider.connect(new AeviServiceConnectionCallback<TransactionLogService>() {
            @Override
            public void onConnect(TransactionLogService log) {
                // log is declared to throw the checked RemoteException, which onConnect cannot
                // rethrow. It is wrapped in an unchecked exception instead.
                try {
                    log.log("PAYMENT", describe(paid));
                } catch (RemoteException e) {
                    // Rethrowing unchecked lets a logging failure escape the callback rather than
                    // being swallowed.
                    throw new IllegalStateException(e);
                }
                System.out.println("Transaction log: " + platform.transactionLog.getEntries());
            }
        });
        TerminalPlatform.idle();
        logProvider.close();
    }

    /**
     * Renders a result's references through Bundle.toString. Every occurrence of "Bundle" is
     * replaced, so "Bundle[{id=7}]" becomes "references[{id=7}]".
     */
    private static String describe(TransactionResult result) {
        return result.getTransactionReferences().getBundle().toString().replace("Bundle", "references");
    }
}
