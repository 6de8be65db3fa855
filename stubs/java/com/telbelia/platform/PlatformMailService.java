// Stand-in for the terminal platform's mail service (bound by the action
// "com.telbelia.services.MailService"), which sends e-mail through the terminal's mail account.
// It checks each message and queues it, with its attachments, in an outbox instead of sending it.
package com.telbelia.platform;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Patterns;

import com.telbelia.mail.IMailService;
import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;
import com.telbelia.mail.internal.InternalMailMessage;

import java.util.ArrayList;
import java.util.List;

public class PlatformMailService extends Service {

    private String account = "terminal@shop.example";
    private final List<MailMessage> outbox = new ArrayList<>();

    private final IMailService.Stub binder = new IMailService.Stub() {
        @Override
        public int validateConnection() {
            return account == null ? InternalMailMessage.MAIL_SERVICE_NOT_CONFIGURED
                    : InternalMailMessage.EVERYTHING_OK_VALIDATION_RESULT;
        }

        @Override
        public boolean send(InternalMailMessage mail) {
            MailMessage message = mail.getMailMessage();
            if (account == null || !acceptable(message)) {
                return false;
            }
            outbox.add(message);
            return true;
        }
    };

    private static boolean acceptable(MailMessage message) {
        List<String> recipients = new ArrayList<>(message.getRecipientsTo());
        recipients.addAll(message.getRecipientsCC());
        recipients.addAll(message.getRecipientsBCC());
        if (message.getRecipientsTo().isEmpty() || message.getMessage() == null) {
            return false;
        }
        for (String address : recipients) {
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                return false;
            }
        }
        for (MailMessageAttachment attachment : message.getAttachments()) {
            if (attachment == null || attachment.getFileName() == null || attachment.getContent() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sets the account mail goes out from; null leaves the service unconfigured. */
    public void setAccount(String account) {
        this.account = account;
    }

    /** The messages queued for sending, oldest first. */
    public List<MailMessage> getOutbox() {
        return outbox;
    }
}
