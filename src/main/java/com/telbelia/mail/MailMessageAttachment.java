/*
 * An immutable file name, content and content type for one attachment. The byte array is stored
 * and returned as the same instance, so changes to it through either reference show in the
 * attachment.
 */
package com.telbelia.mail;

/**
 * A file attached to a {@link MailMessage}.
 */
public class MailMessageAttachment {

    private final String fileName;
    private final byte[] content;
    private final String contentType;

    public MailMessageAttachment(String fileName, byte[] content, String contentType) {
        this.fileName = fileName;
        this.content = content;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
