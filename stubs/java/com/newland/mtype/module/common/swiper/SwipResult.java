package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class SwipResult {
    private final SwipResultType type;
    private final byte[] secondTrack;
    private final byte[] thirdTrack;
    private final Account account;
    private final String validDate;

    public static class Account {
        private final String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    public SwipResult(SwipResultType type, byte[] secondTrack, byte[] thirdTrack, String acctNo, String validDate) {
        this.type = type;
        this.secondTrack = secondTrack;
        this.thirdTrack = thirdTrack;
        this.account = new Account(acctNo);
        this.validDate = validDate;
    }

    public SwipResultType getRsltType() {
        return type;
    }

    public byte[] getSecondTrackData() {
        return secondTrack;
    }

    public byte[] getThirdTrackData() {
        return thirdTrack;
    }

    public Account getAccount() {
        return account;
    }

    /** YYMM from track 2. */
    public String getValidDate() {
        return validDate;
    }
}
