/*
 * Runs print jobs through the print service provider against the platform's print service. A job
 * is submitted, the main looper is idled so its state changes are delivered, and a Recorder
 * listener collects them as "taskId STATUS" strings. Tests cover a normal job, running out of
 * paper, a line too wide for the paper, and listeners that are removed independently. The fields
 * build a platform and a connected printer for each test, and the After method unregisters both
 * recorders and closes the provider.
 */
package com.telbelia;

import android.app.Application;

import com.telbelia.helpers.services.AeviServiceException;
import com.telbelia.printing.PrintCallbackListener;
import com.telbelia.printing.PrintJobStateChangedEvent;
import com.telbelia.printing.PrintService;
import com.telbelia.printing.PrintServiceProvider;
import com.telbelia.printing.model.PrintJobState;
import com.telbelia.printing.model.PrintPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telbelia.TerminalPlatform.connect;
import static com.telbelia.TerminalPlatform.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintServiceTest {

    private final TerminalPlatform platform = TerminalPlatform.install();
    /**
     * Field initialisers run in order, so the platform exists before the provider is built on its
     * app and before connect uses the provider.
     */
    private final PrintServiceProvider provider = new PrintServiceProvider(platform.app);
    private final PrintService printer = connect(provider);
    private final Recorder recorder = new Recorder();
    private final Recorder other = new Recorder();

    @After
    public void disconnect() {
        // In most tests other was never registered, so unregistering a listener that is not
        // registered must not throw.
        printer.unregisterUpdateListener(other);
        printer.unregisterUpdateListener(recorder);
        provider.close();
    }

    @Test
    public void printsAPayloadAndReportsTheJob() {
        printer.registerUpdateListener(recorder);
        int job = printer.print(new PrintPayload().append("CORNER SHOP").append("TOTAL 9.99"));
        // Job events are delivered only once the main looper runs.
        idle();

        // A job goes QUEUED, PRINTING, PRINTED, and each event carries the id that print returned.
        assertEquals(Arrays.asList(job + " QUEUED", job + " PRINTING", job + " PRINTED"), recorder.events);
        // startsWith allows the platform to add output after the payload lines.
        assertTrue(platform.print.getPrintedText().startsWith("CORNER SHOP\nTOTAL 9.99\n"));
        assertEquals(384, printer.getDefaultPrinterSettings().getPaperWidth());
    }

    @Test
    public void jobFailsWhenThePaperRunsOut() {
        printer.registerUpdateListener(recorder);
        // One line of paper is loaded for a two-line payload, so the job ends FAILED.
        platform.print.loadPaper(1);
        int job = printer.print(new PrintPayload().append("one").append("two"));
        idle();
        assertEquals(job + " FAILED", recorder.events.get(recorder.events.size() - 1));
        try {
            // Once the paper has run out, a new print call throws at once instead of queueing.
            printer.print(new PrintPayload().append("three"));
            fail();
        } catch (AeviServiceException expected) {
            assertEquals("The printer is out of paper", expected.getMessage());
        }
    }

    @Test
    public void refusesALineWiderThanThePaper() {
        // This 40-character line is wider than the default paper, and both print and preview must
        // refuse it.
        PrintPayload wide = new PrintPayload().append("0123456789012345678901234567890123456789");
        try {
            printer.print(wide);
            fail();
        } catch (AeviServiceException expected) {
        }
        try {
            printer.preview(wide, printer.getDefaultPrinterSettings());
            fail();
        } catch (AeviServiceException expected) {
        }
    }

    @Test
    public void oneListenerLeavingKeepsTheOthersServed() {
        printer.registerUpdateListener(recorder);
        printer.registerUpdateListener(other);
        // recorder is removed before the job starts, so only other sees its events; index 2 is the
        // third event, PRINTED.
        printer.unregisterUpdateListener(recorder);
        int job = printer.print(new PrintPayload().append("still printing"));
        idle();
        assertEquals(job + " PRINTED", other.events.get(2));
        assertTrue(recorder.events.isEmpty());
        printer.unregisterUpdateListener(other);
        // With no listener left, printing still works, and the new job's id is larger than the
        // previous one.
        assertTrue(printer.print(new PrintPayload().append("no one listening")) > job);
    }

    /**
     * Records every job event as "taskId STATUS".
     */
    private static class Recorder implements PrintCallbackListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPrintEvent(PrintJobStateChangedEvent event) {
            events.add(event.getTaskId() + " " + event.getStatus());
        }
    }
}
