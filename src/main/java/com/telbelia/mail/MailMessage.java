package com.telbelia.mail;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Represents a mail message
 */
public class MailMessage {

    /**
     * messageType holds one of these two values, or null until a content setter is called.
     */
    private static final String MESSAGE_TYPE_TEXT = "text/plain";
    private static final String MESSAGE_TYPE_HTML = "text/html";

    private String message;
    private String subject;
    private String messageType;
    /**
     * Recipient lists only ever hold addresses that passed checkEmailAddress; duplicates are kept.
     */
    private final List<String> recipientsTo = new ArrayList<>();
    private final List<String> recipientsCC = new ArrayList<>();
    private final List<String> recipientsBCC = new ArrayList<>();
    private List<MailMessageAttachment> attachments = new ArrayList<>();

    /**
     * Checks if a String is a valid e-mail address
     *
     * @param email the String the check
     */
    private void checkEmailAddress(String email) {
        // Throws IllegalArgumentException on a mismatch; a null address fails inside matcher with
        // a NullPointerException instead.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (!pattern.matcher(email).matches()) {
            throw new IllegalArgumentException(email + " is not a valid email address");
        }
    }

    /**
     * Adds an attachment to this MailMessage
     *
     * @param attachment the attachment to add
     * @return {@link MailMessage}
     */
    @SuppressWarnings("UnusedDeclaration")
    public MailMessage addAttachment(MailMessageAttachment attachment) {
        // Attachments are not validated, so null or repeated entries are accepted.
        attachments.add(attachment);
        return this;
    }

    /**
     * Adds a BCC address to the message and validates if it is a valid email address
     *
     * @param bccAddress the bcc address to add to the message
     * @return {@link MailMessage}
     */
    @SuppressWarnings("UnusedDeclaration")
    public MailMessage addBcc(String bccAddress) {
        checkEmailAddress(bccAddress);
        recipientsBCC.add(bccAddress);
        return this;
    }

    /**
     * Add a CC address to the message and validates if it is a valid email address
     *
     * @param ccAddress the cc address to add to the message
     * @return {@link MailMessage}
     */
    @SuppressWarnings("UnusedDeclaration")
    public MailMessage addCc(String ccAddress) {
        checkEmailAddress(ccAddress);
        recipientsCC.add(ccAddress);
        return this;
    }

    /**
     * Adds a 'To' address to the message and validates if it is a valid email address
     *
     * @param toAddress the to address to add to the message
     * @return {@link MailMessage}
     */
    @SuppressWarnings("UnusedDeclaration")
    public MailMessage addTo(String toAddress) {
        checkEmailAddress(toAddress);
        recipientsTo.add(toAddress);
        return this;
    }

    /**
     * Gets a list of all the attachments to this mail message
     *
     * @return a list of all the added {@link MailMessageAttachment} objects
     */
    public List<MailMessageAttachment> getAttachments() {
        // Read-only view: callers cannot modify it, but later additions to this message are
        // visible through it.
        return Collections.unmodifiableList(attachments);
    }

    public String getMessage() {
        return message;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getMessageType() {
        return messageType;
    }

    /**
     * Gets a list of all the BCC recipients for this mail message
     *
     * @return a list of all the BCC recipients
     */
    public List<String> getRecipientsBCC() {
        return Collections.unmodifiableList(recipientsBCC);
    }

    /**
     * Gets a list of all the CC recipients for this mail message
     *
     * @return a list of all the CC recipients
     */
    public List<String> getRecipientsCC() {
        return Collections.unmodifiableList(recipientsCC);
    }

    /**
     * Gets a list of all the 'To' recipients for this mail message
     *
     * @return a list of all the 'To' recipients
     */
    public List<String> getRecipientsTo() {
        return Collections.unmodifiableList(recipientsTo);
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns if this mail message contains HTML content
     *
     * @return true if this message contains HTML content
     */
    public boolean hasHTMLContent() {
        // False both for plain text and when no content has been set.
        return MESSAGE_TYPE_HTML.equals(messageType);
    }

    /**
     * Sets HTML content for this message
     *
     * @param message the content of this message, with HTML formatting applied to it
     * @return returns this MailMessage
     */
    @SuppressWarnings("UnusedDeclaration")
    public MailMessage setHtmlContent(String message) {
        // Replaces any previously set content and type; the last content setter called wins.
        this.message = message;
        messageType = MESSAGE_TYPE_HTML;
        return this;
    }

    /**
     * Sets the plain(text) content of this message
     *
     * @param message the content of this message, without HTML formatting applied to it
     * @return return this MailMessage
     */
    public MailMessage setPlainContent(String message) {
        this.message = message;
        messageType = MESSAGE_TYPE_TEXT;
        return this;
    }

    public MailMessage setSubject(String subject) {
        this.subject = subject;
        return this;
    }

}
