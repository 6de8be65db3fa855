package com.brarenor.core;

import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.IsoResponse;
import com.brarenor.core.iso.PosRequest;

import java.util.Map;

/**
 * The terminal's ISO 8583 requests to the acquirer host: key management calls answer
 * synchronously, trades answer through an IsoCallback.
 */
public interface TransactionApi {
    IsoResponse downloadRSA();

    IsoResponse downloadTMK(Map<String, String> args);

    IsoResponse startUseTMK();

    IsoResponse signIn(Map<String, String> args);

    PosRequest sale(Map<String, String> args, IsoCallback callBack);

    PosRequest preAuth(Map<String, String> args, IsoCallback callBack);

    PosRequest preAuthComplete(Map<String, String> args, IsoCallback callBack);

    PosRequest saleCancel(Map<String, String> args, IsoCallback callBack);

    IsoMessage refund(Map<String, String> args, IsoCallback callBack);

    PosRequest preAuthCompleteCancel(Map<String, String> args, IsoCallback callBack);

    PosRequest preAuthCancel(Map<String, String> args, IsoCallback callBack);

    IsoMessage mDCCTransferEDC(Map<String, String> args, IsoCallback callBack);

    PosRequest sCanCodeOrder(Map<String, String> args, IsoCallback callBack);

    IsoMessage sCanCodeOrderCancel(Map<String, String> args, IsoCallback callBack);

    PosRequest sCanCodeOrderRevoke(Map<String, String> args, IsoCallback callBack);

    void sOrderQuery(Map<String, String> args, IsoCallback callBack);

    IsoResponse uPLoadPosStatus(Map<String, String> args);

    IsoResponse mIcCardDownloaderOver(Map<String, String> args);

    IsoResponse mSendPosParamterParameter(Map<String, String> args);

    IsoResponse mSendPosPublicKeyParameter(Map<String, String> args);

    IsoMessage sCanCodeOrderRefund(Map<String, String> args, IsoCallback callBack);

    IsoMessage checkBalance(Map<String, String> args, IsoCallback callBack);

    IsoMessage elecSignUpper(Map<String, String> args, IsoCallback callBack);

    IsoResponse elecSignUpper(Map<String, String> args);

    IsoResponse partOfElecSignUpper(Map<String, String> args);

    IsoMessage tips(Map<String, String> args, IsoCallback callBack);

    IsoMessage tipsCancels(Map<String, String> args, IsoCallback callBack);
}
