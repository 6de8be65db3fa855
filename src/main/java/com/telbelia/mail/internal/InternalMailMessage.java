/*
 * Makes a MailMessage parcelable so it can cross the IMailService binder, and holds the int codes
 * that validateConnection returns. writeToParcel writes the subject, then the To, CC and BCC lists
 * each as a count followed by strings, then a content-type flag, the body, the attachment count
 * and each attachment. readFromParcel consumes the same sequence in the same order into a new
 * MailMessage.
 */
package com.telbelia.mail.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;

import java.util.List;

/**
 * An internal version of MailMessage that is parcelable
 */
public class InternalMailMessage implements Parcelable {

    /**
     * Status codes shared by both sides of validateConnection; MailService maps 2, 3 and 4 to
     * exceptions.
     */
    public static final int EVERYTHING_OK_VALIDATION_RESULT = 1;
    public static final int AUTHENTICATION_ERROR_VALIDATION_RESULT = 2;
    public static final int SSL_CONNECTION_ERROR_VALIDATION_RESULT = 3;
    public static final int MAIL_SERVICE_NOT_CONFIGURED = 4;

    private MailMessage mailMessage;

    public InternalMailMessage(Parcel source) {
        readFromParcel(source);
    }

    public InternalMailMessage(MailMessage mailMessage) {
        this.mailMessage = mailMessage;
    }

    private void writeStringArray(Parcel dest, List<String> values) {
        dest.writeInt(values.size());
        for (String value : values) {
            dest.writeString(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MailMessage getMailMessage() {
        return mailMessage;
    }

    void readFromParcel(Parcel source) {

        // The Parcel constructor leaves mailMessage null, so a fresh MailMessage is built here.
        if (mailMessage == null) {
            mailMessage = new MailMessage();
        }
        mailMessage.setSubject(source.readString());

        // Read recipients
        int len = source.readInt();
        for (int i = 0; i < len; i++) {
            // Addresses go through addTo, addCc and addBcc, so a malformed address in the parcel
            // throws IllegalArgumentException partway through the read.
            mailMessage.addTo(source.readString());
        }
        len = source.readInt();
        for (int i = 0; i < len; i++) {
            mailMessage.addCc(source.readString());
        }
        len = source.readInt();
        for (int i = 0; i < len; i++) {
            mailMessage.addBcc(source.readString());
        }

        // Flag 0 means HTML and any other value means plain text, mirroring writeToParcel. A
        // message whose type was never set is written as 1 and so arrives as plain content.
        boolean htmlContent = source.readInt() == 0;
        String message = source.readString();
        if (htmlContent) {
            mailMessage.setHtmlContent(message);
        } else {
            mailMessage.setPlainContent(message);
        }

        // Read attachments
        int noOfAttachments = source.readInt();
        for (int i = 0; i < noOfAttachments; i++) {
            // Each attachment was written with writeParcelable, which stores its class name, so
            // the class loader is needed to recreate InternalMailMessageAttachment.
            InternalMailMessageAttachment attachment = source.readParcelable(InternalMailMessageAttachment.class.getClassLoader());
            mailMessage.addAttachment(attachment.getMailMessageAttachment());

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailMessage.getSubject());
        writeStringArray(dest, mailMessage.getRecipientsTo());
        writeStringArray(dest, mailMessage.getRecipientsCC());
        writeStringArray(dest, mailMessage.getRecipientsBCC());

        // Send true if this mail message is plain text, false in case of HTML
        dest.writeInt(mailMessage.hasHTMLContent() ? 0 : 1);
        dest.writeString(mailMessage.getMessage());

        // Write all of the attachments
        dest.writeInt(mailMessage.getAttachments().size());
        for (MailMessageAttachment attachment : mailMessage.getAttachments()) {
            dest.writeParcelable(new InternalMailMessageAttachment(attachment), flags);
        }
    }

    public static final Parcelable.Creator<InternalMailMessage> CREATOR = new Parcelable.Creator<InternalMailMessage>() {
        public InternalMailMessage createFromParcel(Parcel source) {
            return new InternalMailMessage(source);
        }

        public InternalMailMessage[] newArray(int size) {
            return new InternalMailMessage[size];
        }

    };

}
