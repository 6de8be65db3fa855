/*
 * Single entry point each trade type implements: it takes card data, transaction details and the
 * API to send through, answering via the callback.
 */
package com.brarenor.pos.sdk.trade;

import com.brarenor.core.TransactionApi;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.TransactionInfo;

public interface TradeApi {

    void cardTrade(CardInfo cardInfo, TransactionInfo transactionInfo, TransactionApi transactionApi, Callback<CILResponse> paramsCallback);

}
