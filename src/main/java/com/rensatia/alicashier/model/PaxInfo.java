/*
 * Holds a total amount string plus six totals groups, ALP through FPS, each giving pay and refund
 * amount and count as strings. The outer class is Parcelable and flattens each group into a
 * four-element string array, or writes a null array when the group is absent. The inner groups are
 * not Parcelable themselves. writeToParcel and the parcel constructor must keep the same group
 * order and the same order inside each array, since the parcel carries no field names. The groups
 * are non-static inner classes, so each instance is tied to an enclosing PaxInfo.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaxInfo implements Parcelable {

    /**
     * Kept as a string and written to the parcel first, ahead of all group arrays.
     */
    private String paxTotalAmt;
    /**
     * Each group field is null until set or until the parcel holds an array for it. Because the
     * field shares its type's name, a call such as ALP.setPayAmt inside this class acts on this
     * field; Java prefers a variable over a type for the same simple name.
     */
    private ALP ALP;
    private WXP WXP;
    private UPI UPI;
    private VIS VIS;
    private MCC MCC;
    private FPS FPS;

    public ALP getALP() {
        return ALP;
    }

    public FPS getFPS() {
        return FPS;
    }

    public MCC getMCC() {
        return MCC;
    }

    public String getPaxTotalAmt() {
        return paxTotalAmt;
    }

    public UPI getUPI() {
        return UPI;
    }

    public VIS getVIS() {
        return VIS;
    }

    public WXP getWXP() {
        return WXP;
    }

    public void setALP(ALP ALP) {
        this.ALP = ALP;
    }

    public void setFPS(FPS FPS) {
        this.FPS = FPS;
    }

    public void setMCC(MCC MCC) {
        this.MCC = MCC;
    }

    public void setPaxTotalAmt(String paxTotalAmt) {
        this.paxTotalAmt = paxTotalAmt;
    }

    public void setUPI(UPI UPI) {
        this.UPI = UPI;
    }

    public void setVIS(VIS VIS) {
        this.VIS = VIS;
    }

    public void setWXP(WXP WXP) {
        this.WXP = WXP;
    }

    /**
     * Reads the total amount, then each brand's totals in field order; an absent brand stays null.
     */
    protected PaxInfo(Parcel in) {
        paxTotalAmt = in.readString();
        // createStringArray gives null when the writer wrote a null array, which is how an absent
        // group is told apart from a present one whose four strings are all null.
        String[] t = in.createStringArray();
        if (t != null) {
            ALP = new ALP();
            // Positions 0 to 3 are pay amount, pay count, refund amount and refund count, the
            // order in which writeToParcel builds each array; new ALP() here takes this PaxInfo as
            // its enclosing instance.
            ALP.setPayAmt(t[0]);
            ALP.setPayCount(t[1]);
            ALP.setRefundAmt(t[2]);
            ALP.setRefundCount(t[3]);
        }
        // The same local is reused for each group in turn, and the reads must follow ALP, WXP,
        // UPI, VIS, MCC, FPS to match the writes.
        t = in.createStringArray();
        if (t != null) {
            WXP = new WXP();
            WXP.setPayAmt(t[0]);
            WXP.setPayCount(t[1]);
            WXP.setRefundAmt(t[2]);
            WXP.setRefundCount(t[3]);
        }
        t = in.createStringArray();
        if (t != null) {
            UPI = new UPI();
            UPI.setPayAmt(t[0]);
            UPI.setPayCount(t[1]);
            UPI.setRefundAmt(t[2]);
            UPI.setRefundCount(t[3]);
        }
        t = in.createStringArray();
        if (t != null) {
            VIS = new VIS();
            VIS.setPayAmt(t[0]);
            VIS.setPayCount(t[1]);
            VIS.setRefundAmt(t[2]);
            VIS.setRefundCount(t[3]);
        }
        t = in.createStringArray();
        if (t != null) {
            MCC = new MCC();
            MCC.setPayAmt(t[0]);
            MCC.setPayCount(t[1]);
            MCC.setRefundAmt(t[2]);
            MCC.setRefundCount(t[3]);
        }
        t = in.createStringArray();
        if (t != null) {
            FPS = new FPS();
            FPS.setPayAmt(t[0]);
            FPS.setPayCount(t[1]);
            FPS.setRefundAmt(t[2]);
            FPS.setRefundCount(t[3]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the parcel constructor, which reads these in the same order.
        dest.writeString(paxTotalAmt);
        // A present group is written as four strings even when some of them are null, because
        // Parcel string arrays keep null elements. For example, with only WXP set the six writes
        // are null, array, null, null, null, null, and reading them back restores WXP alone.
        dest.writeStringArray(ALP == null ? null : new String[]{ALP.getPayAmt(), ALP.getPayCount(), ALP.getRefundAmt(), ALP.getRefundCount()});
        dest.writeStringArray(WXP == null ? null : new String[]{WXP.getPayAmt(), WXP.getPayCount(), WXP.getRefundAmt(), WXP.getRefundCount()});
        dest.writeStringArray(UPI == null ? null : new String[]{UPI.getPayAmt(), UPI.getPayCount(), UPI.getRefundAmt(), UPI.getRefundCount()});
        dest.writeStringArray(VIS == null ? null : new String[]{VIS.getPayAmt(), VIS.getPayCount(), VIS.getRefundAmt(), VIS.getRefundCount()});
        dest.writeStringArray(MCC == null ? null : new String[]{MCC.getPayAmt(), MCC.getPayCount(), MCC.getRefundAmt(), MCC.getRefundCount()});
        dest.writeStringArray(FPS == null ? null : new String[]{FPS.getPayAmt(), FPS.getPayCount(), FPS.getRefundAmt(), FPS.getRefundCount()});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild PaxInfo objects from a parcel;
     * newArray lets the framework allocate typed arrays.
     */
    public static final Creator<PaxInfo> CREATOR = new Creator<PaxInfo>() {
        @Override
        public PaxInfo createFromParcel(Parcel in) {
            return new PaxInfo(in);
        }

        @Override
        public PaxInfo[] newArray(int size) {
            return new PaxInfo[size];
        }
    };

    /**
     * The six group classes have identical fields and accessors but are distinct types, so a value
     * of one cannot be assigned to another's field. Being inner classes, each needs an enclosing
     * PaxInfo to be created.
     */
    public class ALP {
        /**
         * Amounts and counts stay strings that nothing here parses or checks.
         */
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }

    /**
     * Same layout as ALP, carried as the second array in the parcel.
     */
    public class WXP {
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }

    /**
     * Same layout as ALP, carried as the third array in the parcel.
     */
    public class UPI {
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }

    /**
     * Same layout as ALP, carried as the fourth array in the parcel.
     */
    public class VIS {
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }

    /**
     * Same layout as ALP, carried as the fifth array in the parcel; unrelated to the top-level Mcc
     * class.
     */
    public class MCC {
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }

    /**
     * Same layout as ALP, carried as the sixth and last array in the parcel.
     */
    public class FPS {
        private String payAmt;
        private String payCount;
        private String refundAmt;
        private String refundCount;

        public String getPayAmt() {
            return payAmt;
        }

        public String getPayCount() {
            return payCount;
        }

        public String getRefundAmt() {
            return refundAmt;
        }

        public String getRefundCount() {
            return refundCount;
        }

        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public void setRefundAmt(String refundAmt) {
            this.refundAmt = refundAmt;
        }

        public void setRefundCount(String refundCount) {
            this.refundCount = refundCount;
        }
    }
}
