/*
 * Packs the outcome of an SDK call into an Android Parcelable so it can cross process or component
 * boundaries. A CILResponse holds an int status and a text message, plus optional payloads: an
 * Info block of device, merchant, link, totals and update fields, a single Trans, and a Trans
 * array. Both classes write their fields to a Parcel in a fixed order and read them back in the
 * same order through their protected Parcel constructors, which the static CREATOR objects call. A
 * field added to either class must be written and read at the same position in both methods, or
 * every later field is read from the wrong bytes.
 */
package com.brarenor.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;

import java.util.List;

/**
 * Plain holder with getters and setters; any object field may be null, and status defaults to 0
 * when it is not set.
 */
public class CILResponse implements Parcelable {
    private int status;
    private String message;
    /**
     * 查询数据
     */
    private Info data;
    /**
     * Single transaction payload, set by the Trans constructor or setTrans, and carried through
     * the Parcel right after data.
     */
    private Trans trans;
    /**
     * 批量交易
     */
    private Trans[] txn;

    /**
     * Held only in memory: writeToParcel and the Parcel constructor skip it, so a response rebuilt
     * from a Parcel has request null even if the sender set it.
     */
    private Trans request;

    /**
     * Returns whatever setRequest stored in this instance; see the field note on why it does not
     * survive parcelling.
     */
    public Trans getRequest() {
        return request;
    }

    public void setRequest(Trans request) {
        this.request = request;
    }

    /**
     * Status and message constructor; data, trans, txn and request stay null until their setters
     * are called.
     */
    public CILResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Wraps a transaction only, so status is left at 0 and message at null unless they are set
     * afterwards.
     */
    public CILResponse(Trans trans) {
        this.trans = trans;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Info getData() {
        return data;
    }

    public void setData(Info data) {
        this.data = data;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    /**
     * Returns the stored array reference itself, so changes the caller makes to its elements are
     * seen by this response.
     */
    public Trans[] getTxn() {
        return txn;
    }

    public void setTxn(Trans[] txn) {
        this.txn = txn;
    }
    /**
     * Returns 0 because neither this object nor its nested payloads are written with file
     * descriptors by the code here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes status, message, data, trans, txn in that order, which must match the reads in
     * CILResponse(Parcel); the flags value is passed on to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        // writeParcelable records the class name before the object, so a null data or trans is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.trans, flags);
        // writeTypedArray stores the length and then each element without a class name, so the
        // reader must use Trans.CREATOR; a null array is written with length -1 and comes back as
        // null.
        dest.writeTypedArray(this.txn, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; it is protected so outside
     * callers go through CREATOR.
     */
    protected CILResponse(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // ahead of the object.
        this.data = in.readParcelable(Info.class.getClassLoader());
        this.trans = in.readParcelable(Trans.class.getClassLoader());
        // Uses Trans.CREATOR directly because the typed array carries no class names to look up.
        this.txn = in.createTypedArray(Trans.CREATOR);
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field by name to rebuild
     * CILResponse objects and arrays of them.
     */
    public static final Creator<CILResponse> CREATOR = new Creator<CILResponse>() {
        @Override
        public CILResponse createFromParcel(Parcel source) {
            return new CILResponse(source);
        }

        // Returns an array of nulls of the requested size, which the framework then fills with
        // rebuilt elements.
        @Override
        public CILResponse[] newArray(int size) {
            return new CILResponse[size];
        }
    };

    /**
     * Snapshot of terminal and merchant settings, link parameters, transaction totals, update data
     * and trace and batch numbers, parcelled field by field. All counts and amounts are stored as
     * Strings, so no arithmetic or format check happens here, and a null String survives the round
     * trip as null.
     */
    public static class Info implements Parcelable {
        /**
         * The only primitive field in Info; it is written first as an int and reads as 0 when it
         * was never set.
         */
        private int valueCard;
        /**
         * 设备编号
         */
        private String snCode;
        /**
         * 设备型号
         */
        private String device;
        /**
         * POS APP 版本
         */
        private String application;
        /**
         * 小票打印
         */
        private String print;
        private String supFunc;
        /**
         * 是否开启密码模块
         */
        private String decryption;
        /**
         * 设备描述
         */
        private String describe;
        /**
         * 商户号
         */
        private String merCode;
        /**
         * 商户名
         */
        private String merName;
        /**
         * 英文商户名
         */
        private String engMerName;
        /**
         * 终端号
         */
        private String termCode;
        /**
         * 接入点名称(APN)
         */
        private String transApn;
        /**
         * apn密码
         */
        private String transApnPasswd;
        /**
         * apn用户名
         */
        private String transApnUser;
        /**
         * 链路验证
         */
        private String transAuth;
        /**
         * 主接入点
         */
        private String transIp1;
        /**
         * 副接入点
         */
        private String transIp2;
        /**
         * 发送超时
         */
        private String transOuttime;
        /**
         * 主端口
         */
        private String transPort1;
        /**
         *副端口
         */
        private String transPort2;
        /**
         * 报文头
         */
        private String transTpdu;
        /**
         * 报文是否加密
         */
        private String msgEncryptFlag;
        /**
         * 交易数
         */
        private String transCount;
        /**
         * 交易金额
         */
        private String transAmtSum;
        /**
         * 退货数
         */
        private String backTransCount;
        /**
         * 退货金额
         */
        private String backTransAmtSum;
        /**
         * Four more count and amount values kept as raw Strings in the same form as the totals
         * above them, and parcelled right after backTransAmtSum.
         */
        private String sctTransCount;
        private String sctTransAmtSum;
        private String sctBackTransCount;
        private String sctBackTransAmtSum;
        /**
         * 小费总金额
         */
        private String tipsTransAmtSum;
        /**
         * 小费总数
         */
        private String tipsTransCount;
        /**
         * 签名
         */
        private String checkSum;
        /**
         * apk 版本号
         */
        private String versionCode;
        /**
         * apk 下载地址
         */
        private String apkUrl;
        /**
         * 更新日志
         */
        private String changeLog;
        /**
         * 下载成功生成的apk文件名
         */
        private String apkName;
        /**
         * 当前时间
         */
        private String datetime;
        /**
         * 上次上传时间
         */
        private String lastDatetime;

        /**
         * 终端流水号
         */
        private String termTraceNum;
        /**
         * 终端批次号
         */
        private String termBatchId;

        /**
         * Settlement rows, parcelled last as a typed list; it may be null.
         */
        private List<TransSettle> transSettleList;

        public int getValueCard() {
            return valueCard;
        }

        public void setValueCard(int valueCard) {
            this.valueCard = valueCard;
        }

        public String getTermBatchId() {
            return termBatchId;
        }

        public void setTermBatchId(String termBatchId) {
            this.termBatchId = termBatchId;
        }

        public String getMsgEncryptFlag() {
            return msgEncryptFlag;
        }

        public void setMsgEncryptFlag(String msgEncryptFlag) {
            this.msgEncryptFlag = msgEncryptFlag;
        }

        public String getTipsTransAmtSum() {
            return tipsTransAmtSum;
        }

        public void setTipsTransAmtSum(String tipsTransAmtSum) {
            this.tipsTransAmtSum = tipsTransAmtSum;
        }

        public String getTipsTransCount() {
            return tipsTransCount;
        }

        public void setTipsTransCount(String tipsTransCount) {
            this.tipsTransCount = tipsTransCount;
        }

        public String getTermTraceNum() {
            return termTraceNum;
        }

        public void setTermTraceNum(String termTraceNum) {
            this.termTraceNum = termTraceNum;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public String getDecryption() {
            return decryption;
        }

        public void setDecryption(String decryption) {
            this.decryption = decryption;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getEngMerName() {
            return engMerName;
        }

        public void setEngMerName(String engMerName) {
            this.engMerName = engMerName;
        }

        public String getMerCode() {
            return merCode;
        }

        public void setMerCode(String merCode) {
            this.merCode = merCode;
        }

        public String getMerName() {
            return merName;
        }

        public void setMerName(String merName) {
            this.merName = merName;
        }

        public String getPrint() {
            return print;
        }

        public void setPrint(String print) {
            this.print = print;
        }

        public String getSnCode() {
            return snCode;
        }

        public void setSnCode(String snCode) {
            this.snCode = snCode;
        }

        public String getSupFunc() {
            return supFunc;
        }

        public void setSupFunc(String supFunc) {
            this.supFunc = supFunc;
        }

        public String getTermCode() {
            return termCode;
        }

        public void setTermCode(String termCode) {
            this.termCode = termCode;
        }

        public String getTransApn() {
            return transApn;
        }

        public void setTransApn(String transApn) {
            this.transApn = transApn;
        }

        public String getTransApnPasswd() {
            return transApnPasswd;
        }

        public void setTransApnPasswd(String transApnPasswd) {
            this.transApnPasswd = transApnPasswd;
        }

        public String getTransApnUser() {
            return transApnUser;
        }

        public void setTransApnUser(String transApnUser) {
            this.transApnUser = transApnUser;
        }

        public String getTransAuth() {
            return transAuth;
        }

        public void setTransAuth(String transAuth) {
            this.transAuth = transAuth;
        }

        public String getTransIp1() {
            return transIp1;
        }

        public void setTransIp1(String transIp1) {
            this.transIp1 = transIp1;
        }

        public String getTransIp2() {
            return transIp2;
        }

        public void setTransIp2(String transIp2) {
            this.transIp2 = transIp2;
        }

        public String getTransOuttime() {
            return transOuttime;
        }

        public void setTransOuttime(String transOuttime) {
            this.transOuttime = transOuttime;
        }

        public String getTransPort1() {
            return transPort1;
        }

        public void setTransPort1(String transPort1) {
            this.transPort1 = transPort1;
        }

        public String getTransPort2() {
            return transPort2;
        }

        public void setTransPort2(String transPort2) {
            this.transPort2 = transPort2;
        }

        public String getTransTpdu() {
            return transTpdu;
        }

        public void setTransTpdu(String transTpdu) {
            this.transTpdu = transTpdu;
        }

        public String getBackTransAmtSum() {
            return backTransAmtSum;
        }

        public void setBackTransAmtSum(String backTransAmtSum) {
            this.backTransAmtSum = backTransAmtSum;
        }

        public String getBackTransCount() {
            return backTransCount;
        }

        public void setBackTransCount(String backTransCount) {
            this.backTransCount = backTransCount;
        }

        public String getSctBackTransAmtSum() {
            return sctBackTransAmtSum;
        }

        public void setSctBackTransAmtSum(String sctBackTransAmtSum) {
            this.sctBackTransAmtSum = sctBackTransAmtSum;
        }

        public String getSctBackTransCount() {
            return sctBackTransCount;
        }

        public void setSctBackTransCount(String sctBackTransCount) {
            this.sctBackTransCount = sctBackTransCount;
        }

        public String getSctTransAmtSum() {
            return sctTransAmtSum;
        }

        public void setSctTransAmtSum(String sctTransAmtSum) {
            this.sctTransAmtSum = sctTransAmtSum;
        }

        public String getSctTransCount() {
            return sctTransCount;
        }

        public void setSctTransCount(String sctTransCount) {
            this.sctTransCount = sctTransCount;
        }

        public String getTransCount() {
            return transCount;
        }

        public void setTransCount(String transCount) {
            this.transCount = transCount;
        }

        public String getTransAmtSum() {
            return transAmtSum;
        }

        public void setTransAmtSum(String transAmtSum) {
            this.transAmtSum = transAmtSum;
        }

        public String getApkName() {
            return apkName;
        }

        public void setApkName(String apkName) {
            this.apkName = apkName;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public String getCheckSum() {
            return checkSum;
        }

        public void setCheckSum(String checkSum) {
            this.checkSum = checkSum;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getLastDatetime() {
            return lastDatetime;
        }

        public void setLastDatetime(String lastDatetime) {
            this.lastDatetime = lastDatetime;
        }

        /**
         * Returns the stored list reference, not a copy, so edits by the caller change this Info.
         */
        public List<TransSettle> getTransSettleList() {
            return transSettleList;
        }

        public void setTransSettleList(List<TransSettle> transSettleList) {
            this.transSettleList = transSettleList;
        }

        /**
         * Returns 0 since no file descriptors are written for Info.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes valueCard, then the 41 String fields, then the settle list; the Info(Parcel)
         * constructor reads them back one for one, so reordering or inserting a field here without
         * the same change there shifts every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.valueCard);
            dest.writeString(this.snCode);
            dest.writeString(this.device);
            dest.writeString(this.application);
            dest.writeString(this.print);
            dest.writeString(this.supFunc);
            dest.writeString(this.decryption);
            dest.writeString(this.describe);
            dest.writeString(this.merCode);
            dest.writeString(this.merName);
            dest.writeString(this.engMerName);
            dest.writeString(this.termCode);
            dest.writeString(this.transApn);
            dest.writeString(this.transApnPasswd);
            dest.writeString(this.transApnUser);
            dest.writeString(this.transAuth);
            dest.writeString(this.transIp1);
            dest.writeString(this.transIp2);
            dest.writeString(this.transOuttime);
            dest.writeString(this.transPort1);
            dest.writeString(this.transPort2);
            dest.writeString(this.transTpdu);
            dest.writeString(this.msgEncryptFlag);
            dest.writeString(this.transCount);
            dest.writeString(this.transAmtSum);
            dest.writeString(this.backTransCount);
            dest.writeString(this.backTransAmtSum);
            dest.writeString(this.sctTransCount);
            dest.writeString(this.sctTransAmtSum);
            dest.writeString(this.sctBackTransCount);
            dest.writeString(this.sctBackTransAmtSum);
            dest.writeString(this.tipsTransAmtSum);
            dest.writeString(this.tipsTransCount);
            dest.writeString(this.checkSum);
            dest.writeString(this.versionCode);
            dest.writeString(this.apkUrl);
            dest.writeString(this.changeLog);
            dest.writeString(this.apkName);
            dest.writeString(this.datetime);
            dest.writeString(this.lastDatetime);
            dest.writeString(this.termTraceNum);
            dest.writeString(this.termBatchId);
            // writeTypedList writes the size and then each TransSettle without its class name; a
            // null list is written as size -1.
            dest.writeTypedList(this.transSettleList);
        }

        /**
         * Empty constructor for building an Info through setters; every field starts null except
         * valueCard, which starts at 0.
         */
        public Info() {
        }

        /**
         * Mirrors writeToParcel step for step; reading a String where an int was written, or
         * skipping one read, would misalign all the fields after it.
         */
        protected Info(Parcel in) {
            this.valueCard = in.readInt();
            this.snCode = in.readString();
            this.device = in.readString();
            this.application = in.readString();
            this.print = in.readString();
            this.supFunc = in.readString();
            this.decryption = in.readString();
            this.describe = in.readString();
            this.merCode = in.readString();
            this.merName = in.readString();
            this.engMerName = in.readString();
            this.termCode = in.readString();
            this.transApn = in.readString();
            this.transApnPasswd = in.readString();
            this.transApnUser = in.readString();
            this.transAuth = in.readString();
            this.transIp1 = in.readString();
            this.transIp2 = in.readString();
            this.transOuttime = in.readString();
            this.transPort1 = in.readString();
            this.transPort2 = in.readString();
            this.transTpdu = in.readString();
            this.msgEncryptFlag = in.readString();
            this.transCount = in.readString();
            this.transAmtSum = in.readString();
            this.backTransCount = in.readString();
            this.backTransAmtSum = in.readString();
            this.sctTransCount = in.readString();
            this.sctTransAmtSum = in.readString();
            this.sctBackTransCount = in.readString();
            this.sctBackTransAmtSum = in.readString();
            this.tipsTransAmtSum = in.readString();
            this.tipsTransCount = in.readString();
            this.checkSum = in.readString();
            this.versionCode = in.readString();
            this.apkUrl = in.readString();
            this.changeLog = in.readString();
            this.apkName = in.readString();
            this.datetime = in.readString();
            this.lastDatetime = in.readString();
            this.termTraceNum = in.readString();
            this.termBatchId = in.readString();
            // createTypedArrayList returns null when size -1 was written, so a null list stays
            // null rather than becoming an empty list.
            this.transSettleList = in.createTypedArrayList(TransSettle.CREATOR);
        }

        /**
         * Static factory Android finds by name to rebuild Info, including when CILResponse(Parcel)
         * reads data through readParcelable.
         */
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }
}
