/*
 * Connects to the LED, mail, system-bar and transaction-log services through their providers and
 * checks that each call reaches the platform's service object, read back through the
 * TerminalPlatform fields. JUnit builds a fresh instance for each test method, so each test
 * installs and works on its own platform.
 */
package com.telbelia;

import android.app.Application;
import android.graphics.Color;

import com.telbelia.led.LedPhase;
import com.telbelia.led.LedSequenceParams;
import com.telbelia.led.LedService;
import com.telbelia.led.LedServiceProvider;
import com.telbelia.mail.MailConfigurationException;
import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;
import com.telbelia.mail.MailService;
import com.telbelia.mail.MailServiceProvider;
import com.telbelia.systembar.SystemBarService;
import com.telbelia.systembar.SystemBarServiceProvider;
import com.telbelia.transactionlog.TransactionLogService;
import com.telbelia.transactionlog.TransactionLogServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.telbelia.TerminalPlatform.connect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformServicesTest {

    private final TerminalPlatform platform = TerminalPlatform.install();

    @Test
    public void ledShowsAColourThenASequence() {
        // connect returns only after the provider's callback has delivered the service on the main
        // looper.
        LedService led = connect(new LedServiceProvider(platform.app));
        led.setLedColour(Color.BLUE);
        assertEquals(Color.BLUE, platform.led.getColour());

        // A two-phase sequence, red then off, 200 each; the platform shows the first phase's
        // colour right after the call, and with these params it reports isRepeating false.
        led.setLedSequence(new LedPhase[]{new LedPhase(Color.RED, 200), new LedPhase(0, 200)}, new LedSequenceParams(false, true));
        assertEquals(Color.RED, platform.led.getColour());
        assertFalse(platform.led.isRepeating());
        // cancel turns the LED off, so its colour reads 0.
        led.cancel();
        assertEquals(0, platform.led.getColour());
        try {
            // Colour 0 is accepted for the off phase above, but a colour with partial alpha, here
            // 0x80, is refused.
            new LedPhase(0x80FF0000, 100);
            fail("a half transparent colour was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mailIsQueuedWithItsAttachment() {
        MailService mail = connect(new MailServiceProvider(platform.app));
        byte[] receipt = {1, 2, 3};
        // The builder calls chain, and the attachment carries a file name, its bytes and a MIME
        // type.
        mail.send(new MailMessage().addTo("a@example.com").addCc("b@example.com").setSubject("Receipt")
                .setHtmlContent("<p>Thanks</p>").addAttachment(new MailMessageAttachment("r.bin", receipt, "application/octet-stream")));

        // Sent messages land in the platform's outbox, and the first entry is the one just sent.
        MailMessage queued = platform.mail.getOutbox().get(0);
        assertEquals(Collections.singletonList("b@example.com"), queued.getRecipientsCC());
        assertTrue(queued.hasHTMLContent());
        assertArrayEquals(receipt, queued.getAttachments().get(0).getContent());
    }

    @Test
    public void mailIsRefusedWithoutRecipientOrAccount() {
        MailService mail = connect(new MailServiceProvider(platform.app));
        try {
            // A message whose only recipient is a BCC counts as having no recipient and is refused
            // with IllegalArgumentException.
            mail.send(new MailMessage().addBcc("hidden@example.com").setPlainContent("x"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // With no mail account, an otherwise valid message is refused with
        // MailConfigurationException.
        platform.mail.setAccount(null);
        try {
            mail.send(new MailMessage().addTo("a@example.com").setPlainContent("x"));
            fail();
        } catch (MailConfigurationException expected) {
        }
        // Neither refused message reached the outbox.
        assertTrue(platform.mail.getOutbox().isEmpty());
    }

    @Test
    public void systemBarButtonsAreHiddenEachOnItsOwn() {
        SystemBarService bar = connect(new SystemBarServiceProvider(platform.app));
        // Each setter changes only its own button, so hiding back leaves home visible.
        bar.setBackButtonVisibility(false);
        assertFalse(platform.systemBar.isBackButtonVisible());
        assertTrue(platform.systemBar.isHomeButtonVisible());
        bar.setHomeButtonVisibility(false);
        bar.setRecentAppsButtonVisibility(false);
        assertFalse(platform.systemBar.isHomeButtonVisible());
        assertFalse(platform.systemBar.isRecentAppsButtonVisible());
    }

    @Test
    public void transactionLogKeepsWhatWasLogged() throws Exception {
        TransactionLogService log = connect(new TransactionLogServiceProvider(platform.app));
        log.log("PAYMENT", "TX000001 approved 9.99 EUR");
        log.log("REVERSAL", "TX000002 of TX000001");

        assertEquals(2, platform.transactionLog.getEntries().size());
        // Entries are appended to transaction.log in the app's files directory as "TYPE: message"
        // lines, each ending in a newline, in logging order; the file is read as UTF-8.
        String written = new String(Files.readAllBytes(new File(platform.app.getFilesDir(), "transaction.log").toPath()), "UTF-8");
        assertEquals("PAYMENT: TX000001 approved 9.99 EUR\nREVERSAL: TX000002 of TX000001\n", written);
    }
}
