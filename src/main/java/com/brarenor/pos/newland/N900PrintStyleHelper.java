/*
 * Turns receipt data into payloads for the Newland printer. Each public method hands its inputs to
 * one PrintStyleUtils formatter and returns the bytes, or the list of byte arrays, that the
 * formatter yields. The common and QR receipt methods first write a transaction code into the
 * caller's Receipt, so the formatter sees that code; the code comes from the title through
 * ReceiptFormatUtils. Most methods print an encoding failure and return null instead. The two
 * receipt methods do the same for any exception. Only getSignMsg builds its script itself, and it
 * lets the encoding exception reach the caller.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarenor.pos.IPosPrintStyleHelper;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.newland.util.PrintStyleUtils;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 实现与新大陆打印设备相关的功能
 */
public class N900PrintStyleHelper implements IPosPrintStyleHelper {
    /**
     * The constructor makes this one formatter, and every method shares it. The class holds no
     * other state.
     */
    private PrintStyleUtils printStyleUtils;

    public N900PrintStyleHelper() {
        printStyleUtils = new PrintStyleUtils();
    }

    /**
     * 打印普通交易小票
     *
     * @return 打印数据
     */
    @Override
    public byte[] printCommonReceipt(Receipt receipt, ExtraInfo extraInfo, String title, boolean isPassword, boolean is80mm) {
        byte[] data = null;
        try {
            // This mutates the caller's receipt before a style is chosen, so all three branches
            // format with this transaction code. A null receipt throws here and the catch below
            // handles it, so the method returns null.
            receipt.setTransCode(ReceiptFormatUtils.getTransType(title));
            // isPassword takes priority over extraInfo. extraInfo is only tested for null and
            // never passed on. Example: isPassword false with a non-null extraInfo selects
            // setICTransStyle, while false with a null extraInfo selects setCommonStyle.
            if (isPassword) {
                data = printStyleUtils.setDCCPayStyle(receipt, is80mm);
            } else if(extraInfo != null){
                data = printStyleUtils.setICTransStyle(receipt, is80mm);
            } else {
                data = printStyleUtils.setCommonStyle(receipt, is80mm);
            }
        } catch (Exception e) {
            // This catches every exception, not just encoding ones, so any formatter failure gives
            // a null result.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 打印微信/支付宝交易小票
     *
     * @return 打印数据，卡品牌既非微信也非支付宝时为 null
     */
    @Override
    public byte[] printQRReceipt(Receipt receipt, String title) {
        byte[] data = null;
        String cardBrand = receipt.getCardBrand();
        // A null or empty brand skips the mapping. The concatenation below then prefixes the
        // transaction type with the literal text "null" or with nothing.
        if (!TextUtils.isEmpty(cardBrand)) {
            // Only the prefix is tested. A brand such as "WXP01" maps to 微信 and "ALP01" maps to
            // 支付宝. Any other non-empty brand returns null before the receipt is changed.
            if (cardBrand.startsWith("WXP")) {
                cardBrand = "微信";
            } else if (cardBrand.startsWith("ALP")) {
                cardBrand = "支付宝";
            } else {
                return data;
            }
        }
        try {
            receipt.setTransCode(cardBrand + ReceiptFormatUtils.getTransType(title));
            data = printStyleUtils.setQRStyle(receipt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * 小票打印现金交易
     *
     * @return 打印数据
     */
    @Override
    public byte[] printCashTrans(Receipt receipt, ExtraInfo extraInfo) {
        byte[] data = null;
        try {
            // This method and the ones below catch only UnsupportedEncodingException. Other
            // runtime exceptions from the formatter reach the caller.
            data = printStyleUtils.setCashDetailStyle(receipt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 小票打印现金结算明细
     *
     * @return 打印数据
     */
    @Override
    public byte[] printCashSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos) {
        byte[] data = null;
        try {
            data = printStyleUtils.setCashSettlesDetailStyle(receipt,extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data =null;
        }
        return data;
    }


    /**
     * 小票打印现金结算汇总
     *
     * @return 打印数据
     */
    @Override
    public byte[] printCashSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfos) {
        byte[] data =null;
        try {
            data = printStyleUtils.setCashTotalStyle(receipt,extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data =null;
        }
        return data;
    }

    /**
     * 小票打印刷卡结算明细
     *
     * @return 打印数据
     */
    @Override
    public List<byte[]> printSettlesDetail(Receipt receipt, List<ExtraInfo> extraInfos) {
        // Unlike the cash methods, the card settlement methods return a list of byte arrays
        // exactly as the formatter builds it.
        List<byte[]> data =null;
        try {
            data = printStyleUtils.setSettleDetailStyle(receipt,extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data =null;
        }
        return data;
    }

    /**
     * 小票打印刷卡结算汇总
     *
     * @return 打印数据
     */
    @Override
    public List<byte[]> printSettlesTotal(Receipt receipt, List<ExtraInfo> extraInfos) {
        List<byte[]> data = null;
        try {
            data = printStyleUtils.setSettleTotalStyle(receipt,extraInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data =null;
        }
        return data;
    }

    /**
     * 绘制二维码
     *
     * @param content 需要绘制的内容
     * @param height  二维码高度
     * @param margin  二维码白边
     */
    @Override
    public byte[] printQRCodeReceipt(String content, int height, int margin) {
        byte[] data = null;
        try {
            data = printStyleUtils.setQRCodeStyle(content, height, margin);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 绘制条形码
     *
     * @param content 需要绘制的内容
     * @param height  条形码高度
     */
    @Override
    public byte[] printBarCodeReceipt(String content, int height) {
        byte[] data = null;
        try {
            data = printStyleUtils.setBarCodeStyle(content, height);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 空实现
     */
    @Override
    public void printImage(Bitmap bitmap, int xjust) {
    }

    /**
     * Builds the signature-area script with one newline-terminated command per line: two opening
     * commands, a *line command, the cardholder confirmation text, the reference label, and a
     * closing *line. Unlike the other methods, it does not catch the encoding exception.
     */
    @Override
    public byte[] getSignMsg() throws UnsupportedEncodingException {
        StringBuffer sbf = new StringBuffer();
        sbf.append("!hz sn\n");
        sbf.append("!asc sn\n");
        sbf.append("*line\n");
        sbf.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
        sbf.append("*text l ").append("备注(REFERENCE):").append("\n");
        sbf.append("*line\n");
        // Encodes with GBK so the Chinese text reaches the printer as GBK bytes.
        return sbf.toString().getBytes("gbk");
    }
}
