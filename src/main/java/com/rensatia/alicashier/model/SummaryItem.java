/*
 * Holds one summary record of six String fields and 32 int count and amount fields, filled through
 * plain setters and read through plain getters. It is Parcelable: writeToParcel flattens the
 * fields in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two sequences together define the parcel layout. No method
 * computes or checks any value, so each total field is stored on its own and is not derived from
 * the in, out and point fields beside it.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryItem implements Parcelable
{
    /**
     * Android looks up this field by its exact name, CREATOR, as a public static final member when
     * rebuilding a SummaryItem from a Parcel, and SummaryModel passes it explicitly to read its
     * list; renaming or removing it makes unparceling fail.
     */
    public static final Creator<SummaryItem> CREATOR = new Creator<SummaryItem>()
    {
        @Override
        public SummaryItem createFromParcel(Parcel in)
        {
            // Delegates to the protected constructor, which does the field-by-field reading.
            return new SummaryItem(in);
        }

        @Override
        public SummaryItem[] newArray(int size)
        {
            // Returns an array of the requested size with every slot starting as null.
            return new SummaryItem[size];
        }
    };

    /**
     * The six String fields start as null and stay null through a parcel round trip, because
     * Parcel.writeString and readString carry null.
     */
    private String intStoreCode;
    private String terminalid;
    private String currency;
    private String startTime;
    private String endTime;
    private String statDate;

    /**
     * The 32 int fields start at 0; each is set independently, with no sign or range check and no
     * link between a TotalCount or TotalAmount field and its In, Out or Point siblings.
     */
    private int dotCreditInCount;
    private int dotCreditInAmount;
    private int dotCreditOutCount;
    private int dotCreditOutAmount;
    private int dotCreditPointCount;
    private int dotCreditPointAmount;
    private int dotCreditTotalCount;
    private int dotCreditTotalAmount;
    private int dotDebitInCount;
    private int dotDebitInAmount;
    private int dotDebitOutCount;
    private int dotDebitOutAmount;
    private int dotDebitPointCount;
    private int dotDebitPointAmount;
    private int dotDebitTotalCount;
    private int dotDebitTotalAmount;
    private int alpInCount;
    private int alpInAmount;
    private int alpOutCount;
    private int alpOutAmount;
    private int alpTotalCount;
    private int alpTotalAmount;
    private int wxpInCount;
    private int wxpInAmount;
    private int wxpOutCount;
    private int wxpOutAmount;
    private int wxpTotalCount;
    private int wxpTotalAmount;
    /**
     * These four overall totals are stored values like the rest; nothing here sums the per-prefix
     * totals into them.
     */
    private int totalCount;
    private int totalAmount;
    private int totalPointCount;
    private int totalPointAmount;


    /**
     * Leaves every String null and every int 0, so an instance built this way and parceled at once
     * round-trips as all nulls and zeros.
     */
    public SummaryItem()
    {
    }

    /**
     * Returns 0 because the parcel holds only strings and ints and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads the 38 values in exactly the order writeToParcel writes them: six strings, then 32
     * ints. A Parcel stores no field names, so position is the only key. For example, if the
     * writes of dotCreditInCount 3 and dotCreditInAmount 1500 were swapped but the reads were not,
     * the object would come back with count 1500 and amount 3.
     */
    protected SummaryItem(Parcel in)
    {
        intStoreCode = in.readString();
        terminalid = in.readString();
        currency = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        statDate = in.readString();
        // From here on every value is an int, starting with the dotCredit group and ending with
        // the four overall totals; inserting a String write anywhere in writeToParcel without the
        // matching read here shifts all later ints.
        dotCreditInCount = in.readInt();
        dotCreditInAmount = in.readInt();
        dotCreditOutCount = in.readInt();
        dotCreditOutAmount = in.readInt();
        dotCreditPointCount = in.readInt();
        dotCreditPointAmount = in.readInt();
        dotCreditTotalCount = in.readInt();
        dotCreditTotalAmount = in.readInt();
        dotDebitInCount = in.readInt();
        dotDebitInAmount = in.readInt();
        dotDebitOutCount = in.readInt();
        dotDebitOutAmount = in.readInt();
        dotDebitPointCount = in.readInt();
        dotDebitPointAmount = in.readInt();
        dotDebitTotalCount = in.readInt();
        dotDebitTotalAmount = in.readInt();
        alpInCount = in.readInt();
        alpInAmount = in.readInt();
        alpOutCount = in.readInt();
        alpOutAmount = in.readInt();
        alpTotalCount = in.readInt();
        alpTotalAmount = in.readInt();
        wxpInCount = in.readInt();
        wxpInAmount = in.readInt();
        wxpOutCount = in.readInt();
        wxpOutAmount = in.readInt();
        wxpTotalCount = in.readInt();
        wxpTotalAmount = in.readInt();
        totalCount = in.readInt();
        totalAmount = in.readInt();
        totalPointCount = in.readInt();
        totalPointAmount = in.readInt();

    }

    /**
     * Writes the layout the protected constructor reads; flags is not used because nothing nested
     * is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(intStoreCode);
        dest.writeString(terminalid);
        dest.writeString(currency);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(statDate);
        dest.writeInt(dotCreditInCount);
        dest.writeInt(dotCreditInAmount);
        dest.writeInt(dotCreditOutCount);
        dest.writeInt(dotCreditOutAmount);
        dest.writeInt(dotCreditPointCount);
        dest.writeInt(dotCreditPointAmount);
        dest.writeInt(dotCreditTotalCount);
        dest.writeInt(dotCreditTotalAmount);
        dest.writeInt(dotDebitInCount);
        dest.writeInt(dotDebitInAmount);
        dest.writeInt(dotDebitOutCount);
        dest.writeInt(dotDebitOutAmount);
        dest.writeInt(dotDebitPointCount);
        dest.writeInt(dotDebitPointAmount);
        dest.writeInt(dotDebitTotalCount);
        dest.writeInt(dotDebitTotalAmount);
        dest.writeInt(alpInCount);
        dest.writeInt(alpInAmount);
        dest.writeInt(alpOutCount);
        dest.writeInt(alpOutAmount);
        dest.writeInt(alpTotalCount);
        dest.writeInt(alpTotalAmount);
        dest.writeInt(wxpInCount);
        dest.writeInt(wxpInAmount);
        dest.writeInt(wxpOutCount);
        dest.writeInt(wxpOutAmount);
        dest.writeInt(wxpTotalCount);
        dest.writeInt(wxpTotalAmount);
        // The four overall totals go last, matching the final four reads in the constructor.
        dest.writeInt(totalCount);
        dest.writeInt(totalAmount);
        dest.writeInt(totalPointCount);
        dest.writeInt(totalPointAmount);
    }

    /**
     * Like every getter in this class, returns the field as last set or read from a parcel; none
     * computes anything.
     */
    public int getAlpInAmount()
    {
        return alpInAmount;
    }

    public int getAlpInCount()
    {
        return alpInCount;
    }

    public int getAlpOutAmount()
    {
        return alpOutAmount;
    }

    public int getAlpOutCount()
    {
        return alpOutCount;
    }

    /**
     * Returns the stored alpTotalAmount, which is independent of alpInAmount and alpOutAmount;
     * nothing here relates them.
     */
    public int getAlpTotalAmount()
    {
        return alpTotalAmount;
    }

    public int getAlpTotalCount()
    {
        return alpTotalCount;
    }

    public String getCurrency()
    {
        return currency;
    }

    public int getDotCreditInAmount()
    {
        return dotCreditInAmount;
    }

    public int getDotCreditInCount()
    {
        return dotCreditInCount;
    }

    public int getDotCreditOutAmount()
    {
        return dotCreditOutAmount;
    }

    public int getDotCreditOutCount()
    {
        return dotCreditOutCount;
    }

    public int getDotCreditPointAmount()
    {
        return dotCreditPointAmount;
    }

    public int getDotCreditPointCount()
    {
        return dotCreditPointCount;
    }

    public int getDotCreditTotalAmount()
    {
        return dotCreditTotalAmount;
    }

    public int getDotCreditTotalCount()
    {
        return dotCreditTotalCount;
    }

    public int getDotDebitInAmount()
    {
        return dotDebitInAmount;
    }

    public int getDotDebitInCount()
    {
        return dotDebitInCount;
    }

    public int getDotDebitOutAmount()
    {
        return dotDebitOutAmount;
    }

    public int getDotDebitOutCount()
    {
        return dotDebitOutCount;
    }

    public int getDotDebitPointAmount()
    {
        return dotDebitPointAmount;
    }

    public int getDotDebitPointCount()
    {
        return dotDebitPointCount;
    }

    public int getDotDebitTotalAmount()
    {
        return dotDebitTotalAmount;
    }

    public int getDotDebitTotalCount()
    {
        return dotDebitTotalCount;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getIntStoreCode()
    {
        return intStoreCode;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getStatDate()
    {
        return statDate;
    }

    public String getTerminalid()
    {
        return terminalid;
    }

    /**
     * Returns the stored total, not a sum: with alpTotalAmount 100 and wxpTotalAmount 200 set,
     * this still returns 0 until setTotalAmount is called.
     */
    public int getTotalAmount()
    {
        return totalAmount;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public int getTotalPointAmount()
    {
        return totalPointAmount;
    }

    public int getTotalPointCount()
    {
        return totalPointCount;
    }

    public int getWxpInAmount()
    {
        return wxpInAmount;
    }

    public int getWxpInCount()
    {
        return wxpInCount;
    }

    public int getWxpOutAmount()
    {
        return wxpOutAmount;
    }

    public int getWxpOutCount()
    {
        return wxpOutCount;
    }

    public int getWxpTotalAmount()
    {
        return wxpTotalAmount;
    }

    public int getWxpTotalCount()
    {
        return wxpTotalCount;
    }

    /**
     * Like every setter in this class, stores the argument unchanged and touches no other field,
     * so setting an in or out amount leaves the matching total as it was.
     */
    public void setAlpInAmount(int alpInAmount)
    {
        this.alpInAmount = alpInAmount;
    }

    public void setAlpInCount(int alpInCount)
    {
        this.alpInCount = alpInCount;
    }

    public void setAlpOutAmount(int alpOutAmount)
    {
        this.alpOutAmount = alpOutAmount;
    }

    public void setAlpOutCount(int alpOutCount)
    {
        this.alpOutCount = alpOutCount;
    }

    public void setAlpTotalAmount(int alpTotalAmount)
    {
        this.alpTotalAmount = alpTotalAmount;
    }

    public void setAlpTotalCount(int alpTotalCount)
    {
        this.alpTotalCount = alpTotalCount;
    }

    /**
     * Accepts null, which writeToParcel then passes through as a null string.
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setDotCreditInAmount(int dotCreditInAmount)
    {
        this.dotCreditInAmount = dotCreditInAmount;
    }

    public void setDotCreditInCount(int dotCreditInCount)
    {
        this.dotCreditInCount = dotCreditInCount;
    }

    public void setDotCreditOutAmount(int dotCreditOutAmount)
    {
        this.dotCreditOutAmount = dotCreditOutAmount;
    }

    public void setDotCreditOutCount(int dotCreditOutCount)
    {
        this.dotCreditOutCount = dotCreditOutCount;
    }

    /**
     * The dotCreditPoint pair is separate from the In and Out pairs; setting it does not change
     * dotCreditTotalCount or dotCreditTotalAmount.
     */
    public void setDotCreditPointAmount(int dotCreditPointAmount)
    {
        this.dotCreditPointAmount = dotCreditPointAmount;
    }

    public void setDotCreditPointCount(int dotCreditPointCount)
    {
        this.dotCreditPointCount = dotCreditPointCount;
    }

    public void setDotCreditTotalAmount(int dotCreditTotalAmount)
    {
        this.dotCreditTotalAmount = dotCreditTotalAmount;
    }

    public void setDotCreditTotalCount(int dotCreditTotalCount)
    {
        this.dotCreditTotalCount = dotCreditTotalCount;
    }

    public void setDotDebitInAmount(int dotDebitInAmount)
    {
        this.dotDebitInAmount = dotDebitInAmount;
    }

    public void setDotDebitInCount(int dotDebitInCount)
    {
        this.dotDebitInCount = dotDebitInCount;
    }

    public void setDotDebitOutAmount(int dotDebitOutAmount)
    {
        this.dotDebitOutAmount = dotDebitOutAmount;
    }

    public void setDotDebitOutCount(int dotDebitOutCount)
    {
        this.dotDebitOutCount = dotDebitOutCount;
    }

    public void setDotDebitPointAmount(int dotDebitPointAmount)
    {
        this.dotDebitPointAmount = dotDebitPointAmount;
    }

    public void setDotDebitPointCount(int dotDebitPointCount)
    {
        this.dotDebitPointCount = dotDebitPointCount;
    }

    public void setDotDebitTotalAmount(int dotDebitTotalAmount)
    {
        this.dotDebitTotalAmount = dotDebitTotalAmount;
    }

    public void setDotDebitTotalCount(int dotDebitTotalCount)
    {
        this.dotDebitTotalCount = dotDebitTotalCount;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public void setIntStoreCode(String intStoreCode)
    {
        this.intStoreCode = intStoreCode;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setStatDate(String statDate)
    {
        this.statDate = statDate;
    }

    public void setTerminalid(String terminalid)
    {
        this.terminalid = terminalid;
    }

    /**
     * The caller must supply the total it wants; if it sums int amounts itself and the sum passes
     * Integer.MAX_VALUE (2147483647), the value wraps negative before reaching here.
     */
    public void setTotalAmount(int totalAmount)
    {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setTotalPointAmount(int totalPointAmount)
    {
        this.totalPointAmount = totalPointAmount;
    }

    public void setTotalPointCount(int totalPointCount)
    {
        this.totalPointCount = totalPointCount;
    }

    public void setWxpInAmount(int wxpInAmount)
    {
        this.wxpInAmount = wxpInAmount;
    }

    public void setWxpInCount(int wxpInCount)
    {
        this.wxpInCount = wxpInCount;
    }

    public void setWxpOutAmount(int wxpOutAmount)
    {
        this.wxpOutAmount = wxpOutAmount;
    }

    public void setWxpOutCount(int wxpOutCount)
    {
        this.wxpOutCount = wxpOutCount;
    }

    /**
     * Storing wxpTotalAmount does not update totalAmount; the overall total changes only through
     * setTotalAmount.
     */
    public void setWxpTotalAmount(int wxpTotalAmount)
    {
        this.wxpTotalAmount = wxpTotalAmount;
    }

    public void setWxpTotalCount(int wxpTotalCount)
    {
        this.wxpTotalCount = wxpTotalCount;
    }
}
