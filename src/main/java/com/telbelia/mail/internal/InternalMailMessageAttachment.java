/*
 * Parcels a MailMessageAttachment as file name, content type, an explicit content length and the
 * content bytes, and rebuilds the attachment from that same order when read. InternalMailMessage
 * writes and reads one of these for each attachment.
 */
package com.telbelia.mail.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessageAttachment;

/**
 * Internal counterpart to MailMessageAttachment that is parcelable.
 */
public class InternalMailMessageAttachment implements Parcelable {

    private MailMessageAttachment attachment;

    public InternalMailMessageAttachment(Parcel source) {
        readFromParcel(source);
    }

    public InternalMailMessageAttachment(MailMessageAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MailMessageAttachment getMailMessageAttachment() {
        return attachment;
    }

    void readFromParcel(Parcel source) {
        String fileName = source.readString();
        String contentType = source.readString();
        int contentSize = source.readInt();
        // A negative length, or one larger than the unread bytes, is refused before the buffer is
        // allocated; for example, 1048576 with 4096 bytes left throws BadParcelableException.
        if (contentSize < 0 || contentSize > source.dataAvail()) {
            throw new BadParcelableException("Invalid attachment content size: " + contentSize);
        }
        byte[] content = new byte[contentSize];
        // readByteArray also checks the array length stored by writeByteArray against this buffer,
        // so the explicit count and the written array must match.
        source.readByteArray(content);

        attachment = new MailMessageAttachment(fileName, content, contentType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachment.getFileName());
        dest.writeString(attachment.getContentType());
        dest.writeInt(attachment.getContent().length);
        dest.writeByteArray(attachment.getContent());
    }

    public static final Parcelable.Creator<InternalMailMessageAttachment> CREATOR = new Parcelable.Creator<InternalMailMessageAttachment>() {
        public InternalMailMessageAttachment createFromParcel(Parcel source) {
            return new InternalMailMessageAttachment(source);
        }

        public InternalMailMessageAttachment[] newArray(int size) {
            return new InternalMailMessageAttachment[size];
        }

    };

}
