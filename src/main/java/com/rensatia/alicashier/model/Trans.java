/*
 * Holds nine strings, response through retrievalRefNum, plus a nested MRequest, with plain getters
 * and setters and no checks. It is Parcelable: writeToParcel writes the nine strings in declared
 * order and then m_request as a nested Parcelable, and the protected constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Trans implements Parcelable
{
    public static final Creator<Trans> CREATOR = new Creator<Trans>()
    {
        @Override
        public Trans createFromParcel(Parcel in)
        {
            return new Trans(in);
        }

        @Override
        public Trans[] newArray(int size)
        {
            return new Trans[size];
        }
    };

    private String response;
    private String system_date;
    private String sysTransTime;
    private String transStatus;
    private String ticketNum;
    /**
     * refundAmt is kept as a String; nothing here parses or validates it, so its format is
     * whatever the setter received.
     */
    private String refundAmt;
    private String consumerAccount;
    private String chanOrderNo;
    private String retrievalRefNum;
    private MRequest m_request;


    public Trans()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The nine strings come first in exactly the order writeToParcel writes them; moving one read
     * shifts every value after it, including where the nested MRequest starts.
     */
    protected Trans(Parcel in)
    {
        response = in.readString();
        system_date = in.readString();
        sysTransTime = in.readString();
        transStatus = in.readString();
        ticketNum = in.readString();
        refundAmt = in.readString();
        consumerAccount = in.readString();
        chanOrderNo = in.readString();
        retrievalRefNum = in.readString();
        // readParcelable needs a class loader that can see MRequest, so MRequest's own loader is
        // passed; a null m_request written by writeParcelable comes back null.
        m_request = in.readParcelable(MRequest.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(response);
        dest.writeString(system_date);
        dest.writeString(sysTransTime);
        dest.writeString(transStatus);
        dest.writeString(ticketNum);
        dest.writeString(refundAmt);
        dest.writeString(consumerAccount);
        dest.writeString(chanOrderNo);
        dest.writeString(retrievalRefNum);
        // writeParcelable records the class name before the contents, which lets the reader
        // rebuild the right type; it must stay last to match the read order.
        dest.writeParcelable(m_request, flags);
    }

    public String getChanOrderNo()
    {
        return chanOrderNo;
    }

    public String getConsumerAccount()
    {
        return consumerAccount;
    }

    /**
     * Returns the nested object itself, not a copy, so changes to it alter this Trans.
     */
    public MRequest getM_request()
    {
        return m_request;
    }

    public String getRefundAmt()
    {
        return refundAmt;
    }

    public String getResponse()
    {
        return response;
    }

    public String getRetrievalRefNum()
    {
        return retrievalRefNum;
    }

    public String getSysTransTime()
    {
        return sysTransTime;
    }

    public String getSystem_date()
    {
        return system_date;
    }

    public String getTicketNum()
    {
        return ticketNum;
    }

    public String getTransStatus()
    {
        return transStatus;
    }

    public void setChanOrderNo(String chanOrderNo)
    {
        this.chanOrderNo = chanOrderNo;
    }

    public void setConsumerAccount(String consumerAccount)
    {
        this.consumerAccount = consumerAccount;
    }

    public void setM_request(MRequest m_request)
    {
        this.m_request = m_request;
    }

    public void setRefundAmt(String refundAmt)
    {
        this.refundAmt = refundAmt;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public void setRetrievalRefNum(String retrievalRefNum)
    {
        this.retrievalRefNum = retrievalRefNum;
    }

    public void setSysTransTime(String sysTransTime)
    {
        this.sysTransTime = sysTransTime;
    }

    public void setSystem_date(String system_date)
    {
        this.system_date = system_date;
    }

    public void setTicketNum(String ticketNum)
    {
        this.ticketNum = ticketNum;
    }

    public void setTransStatus(String transStatus)
    {
        this.transStatus = transStatus;
    }
}
