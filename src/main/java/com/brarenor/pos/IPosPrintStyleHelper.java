/*
 * Builds byte buffers for printing from Receipt data and ExtraInfo rows. Settlement totals and
 * details for card receipts come back as a list of buffers, and the cash versions come back as a
 * single buffer. Common, cash, bar-code, QR-code and QR receipts each yield one buffer. printImage
 * returns nothing, and getSignMsg is the only method that may throw.
 */
package com.brarenor.pos;

import android.graphics.Bitmap;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;

import java.util.List;

public interface IPosPrintStyleHelper {
  List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> subData);

  byte[] printCashSettlesTotal(Receipt receipt, List<ExtraInfo> subData);

  List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos);

  byte[] printCashSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos);

  byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String key, boolean printTitle, boolean withPin);

  byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo);

  void printImage(Bitmap bitmap, int width);

  byte[] printBarCodeReceipt(String data, int width);

  byte[] printQRCodeReceipt(String data, int width, int height);

  byte[] printQRReceipt(Receipt receipt, String txnSeqId);

  byte[] getSignMsg() throws Exception;
}
