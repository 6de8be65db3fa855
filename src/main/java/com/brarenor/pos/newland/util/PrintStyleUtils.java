/*
 * Builds receipt printouts as a line-based printer command script: lines starting with "!" change
 * settings for the lines after them, such as glyph size for Chinese and ASCII text (!hz, !asc),
 * line spacing (!yspace) and gray level (!gray), and lines starting with "*" print content (*text
 * with l/c/r alignment, *line, *qrcode, *barcode). Each public method reads fields from a Receipt,
 * plus a list of ExtraInfo entries for settlement and cash reports, and appends commands to a
 * buffer in print order. The result is encoded as GBK bytes. Single slips come back as one byte
 * array, while the two settlement reports collect separate command strings and pass them to
 * splitList, which joins them into chunks of roughly 2000 characters. The class holds no fields,
 * so its methods can be called in any order.
 */
package com.brarenor.pos.newland.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.util.ReceiptFormatUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no fields; every method builds its output from its arguments alone, so one instance can be
 * reused or a new one made per print job.
 */
public class PrintStyleUtils {
    public PrintStyleUtils() {
    }

    /**
     * Builds a card sale slip: title, subtitle, merchant block, card number, transaction block and
     * amount, then an empty TIPS line for certain transaction codes and, when isCustomer is true,
     * a signature and remarks area. Empty title or subtitle prints "无" (none); any other empty
     * field still prints its label with nothing after it, so the layout stays the same.
     */
    public byte[] setCommonStyle(Receipt receipt, boolean isCustomer) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // The script starts at size n for the centered title; every size change lasts until the
        // next !hz/!asc pair, so the order of these pairs decides how each later line looks.
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        // 1.title
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        // Switches to the smaller sn size and tighter spacing for the body; the steps below that
        // need n or l switch back to sn afterwards.
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // 2.sub title
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // 3.merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        sb.append("*line\n");
        // 4.card information
        sb.append("*text l ").append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo())
                .append("\n");
        // Unlike the other fields, the expiry line is left out entirely when empty, so the slip is
        // one line shorter for cards without it.
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:")
                    .append(receipt.getValidateTime())
                    .append("\n");
        }
        // 5.trans information
        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        // The transaction type is printed at the larger n size, and sn is restored straight after
        // so the batch and voucher rows stay small.
        sb.append("!hz n\n!asc n\n");
        sb.append("*text l ").append("交易类型:")
                .append(transType)
                .append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");
        sb.append("*text l ").append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append("\n");
        // The amount label and value use size l; when TransAmt is empty the second line is an
        // empty *text rather than "CNY " with nothing after it.
        sb.append("!hz l\n!asc l\n");
        sb.append("*text l ").append("交易金额(AMOUNT):")
                .append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append("\n");
        // 7.tip
        // 交易类型为下面这几个需要打印TIP小费
        switch (receipt.getTransCode()) {
            // Only these four codes add the empty TIPS line; any other code falls through the
            // switch untouched. getTransCode() must not return null here, because a Java switch on
            // a null String throws NullPointerException.
            case "PER":
            case "ACR":
            case "PER2EDC":
            case "ACR2EDC":
                sb.append("*text l ").append("TIPS(CNY)：").append("\n");
                break;
        }
        // 8.signature
        if (isCustomer) {
            // The signature block resets to sn because the l size set for the amount would
            // otherwise still apply to it.
            sb.append("!hz sn\n!asc sn\n");
            sb.append("*text l ").append("消费者签名:").append("\n");
            sb.append("*text l ").append("     ").append("\n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            sb.append("*line\n");
        }
        // All text, including the Chinese labels, is encoded as GBK; the method declares
        // UnsupportedEncodingException only because of this call.
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds a QR-payment slip with the same header and merchant block as setCommonStyle, but
     * without card number, expiry or auth code, with an order number instead, and with a remarks
     * area that is always printed, since this method takes no isCustomer flag.
     */
    public byte[] setQRStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        // 1.title
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // 2.sub title
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // 3.merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        sb.append("*line\n");
        // 4.trans information
        sb.append("*text l ").append("交易类型:")
                .append(ReceiptFormatUtils.getTransType(receipt.getTransCode()))
                .append("\n");
        // The gray level set here holds for every later line of this slip, since no later command
        // changes it.
        sb.append("!gray 5\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");
        // The order number row takes the place of the auth code row in this layout.
        sb.append("*text l ").append("订单号(ORDER NO):")
                .append(TextUtils.isEmpty(receipt.getRevOrderNum()) ? "" : receipt.getRevOrderNum())
                .append("\n");
        sb.append("*text l ").append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append("\n");
        sb.append("!hz l\n!asc l\n");
        sb.append("*text l ").append("交易金额(AMOUNT):")
                .append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        // The remarks label sits between two separator lines, leaving room to write by hand.
        sb.append("*text l ").append("备注:").append("\n");
        sb.append("*line\n");
        return sb.toString().getBytes("gbk");
    }

    /**
     * Same layout as setCommonStyle minus the TIPS step, so no transaction code changes the
     * output; the isCustomer flag again adds the signature and remarks area.
     */
    public byte[] setICTransStyle(Receipt receipt, boolean isCustomer) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        // 1.title
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // 2.subTitle
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // 3.merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        sb.append("*line\n");
        // 4.card information
        sb.append("*text l ").append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo())
                .append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:")
                    .append(receipt.getValidateTime())
                    .append("\n");
        }
        // 5.trans information
        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");
        sb.append("*text l ").append("交易类型:")
                .append(transType)
                .append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");

        sb.append("*text l ").append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append("\n");
        sb.append("!hz l\n!asc l\n");
        sb.append("*text l ").append("交易金额(AMOUNT):")
                .append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append("\n");
        // 6.signature
        if (isCustomer) {
            // Resets to sn because the amount above was printed at size l.
            sb.append("!hz sn\n!asc sn\n");
            sb.append("*text l ").append("消费者签名:").append("\n");
            sb.append("*text l ").append("     ").append("\n");
            sb.append("*line\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            sb.append("*line\n");
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds a slip for a payment that may be settled in the cardholder's billing currency: the
     * common header, merchant, card and transaction blocks, then the currency choice section only
     * when getBillingCurr() is not empty, then an optional signature area. When the billing
     * currency is empty, no amount lines are printed at all.
     */
    public byte[] setDCCPayStyle(Receipt receipt, boolean isCustomer) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        // 1.title
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // 2.sub title
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // 3.merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        sb.append("*line\n");
        // 4.card information
        sb.append("*text l ").append("卡号(CARD NO):")
                .append(TextUtils.isEmpty(receipt.getCardNo()) ? "" : receipt.getCardNo())
                .append("\n");
        if (!TextUtils.isEmpty(receipt.getValidateTime())) {
            sb.append("*text l ").append("有效期:")
                    .append(receipt.getValidateTime())
                    .append("\n");
        }
        // 5.trans information
        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");
        sb.append("*text l ").append("交易类型:")
                .append(transType)
                .append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("批次号(BATCH NO):")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("凭证号(VOUCHER NO):")
                .append(TextUtils.isEmpty(receipt.getTraceNum()) ? "" : receipt.getTraceNum())
                .append("\n");
        sb.append("*text l ").append("授权码(AUTH NO):")
                .append(TextUtils.isEmpty(receipt.getRevAuthCode()) ? "" : receipt.getRevAuthCode())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");
        sb.append("*text l ").append("参考号(REF NO):")
                .append(TextUtils.isEmpty(receipt.getRefNum()) ? "" : receipt.getRefNum())
                .append("\n");
        // 6.dcc
        if (!TextUtils.isEmpty(receipt.getBillingCurr())) {
            // AM is the amount in the billing currency, UNIT the rate, CURRENCY1 the transaction
            // currency and CURRENCY2 the billing currency; none of these is checked for empty, and
            // StringBuffer.append writes the text "null" for a null String.
            String AM = receipt.getBillingAmt();
            String UNIT = receipt.getTransRate();
            String CURRENCY1 = receipt.getTransCurr();
            String CURRENCY2 = receipt.getBillingCurr();

            sb.append("!hz l\n!asc l\n");
            sb.append("*text l ").append("交易金额(AMOUNT):")
                    .append("\n");
            // The amount line here uses the transaction currency code from the receipt instead of
            // the fixed "CNY" used by the other slip methods.
            sb.append("*text l ").append(CURRENCY1).append(" ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : receipt.getTransAmt())
                    .append("\n");
            sb.append("*text l ").append("TIPS(").append(CURRENCY1).append("):").append("\n");

            sb.append("!hz sn\n!asc sn\n");
            sb.append("*line\n");
            sb.append("*text l ").append("Sale Amount:").append("\n");
            sb.append("*text l ").append(" ").append(CURRENCY1).append(TextUtils.isEmpty(receipt.getTransAmt()) ? " " : " " + receipt.getTransAmt()).append(" ").append("\n");
            // With CURRENCY1 "CNY", UNIT "0.1380" and CURRENCY2 "USD", this prints "Exchange Rate:
            // 1 CNY = 0.1380 USD"; UNIT is printed as given, with no rounding or formatting.
            sb.append("*text l ").append("Exchange Rate: ").append("1 ").append(CURRENCY1).append(" = ").append(UNIT).append(" ").append(CURRENCY2).append("\n");
            // The mark-up text is a fixed literal and does not depend on any receipt field.
            sb.append("*text l ").append("mark up 3.0%").append("\n");
            sb.append("*text l ").append("Transaction Currency:").append(" ").append(CURRENCY2).append(" ").append("\n");
            sb.append("*text l ").append("This currency conversion service is provided by the ").append(" ").append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName()).append(" .").append("\n");
            sb.append("*text l ").append("I have been offered the choice to pay in").append(" ").append(CURRENCY2).append(" or ").append(CURRENCY1).append(" .").append("I choose the transaction currency by checking one of the boxes below:").append("\n");

            sb.append("!hz l\n!asc l\n");
            sb.append("*text l ").append("  \u25A1").append("       OR       ").append("\u25A1").append("\n");
            sb.append("!hz sn\n!asc sn\n");
            sb.append("*text l ").append("  ").append(AM).append(" ").append(CURRENCY2).append("                          ").append(receipt.getTransAmt()).append(" ").append(CURRENCY1).append("\n");
            sb.append("*text l ").append("Total Transaction").append("         ").append("Total Transaction").append("\n");
            sb.append("*text l ").append("    Amount").append("                 ").append("Amount").append("\n");
            sb.append("*text l ").append(CURRENCY2).append(" ").append("Transaction Currency").append(" ").append(CURRENCY1).append(" ").append("Transaction Currency").append("\n");
        }
        // 7.signature
        if (isCustomer) {
            // No size command comes before this block, so it inherits sn from the last switch
            // above, which is sn whether or not the currency section was printed.
            sb.append("*text l ").append("消费者签名:").append("\n");
            sb.append("*text l ").append("     ").append("\n");
            sb.append("*line\n");
            // This consent line appears only in the customer copy, as it sits inside the
            // isCustomer branch.
            sb.append("*text l ").append("本人确认以上交易，同意将其记入本账户").append("\n");
            sb.append("*text l ").append("备注(REFERENCE):").append("\n");
            sb.append("*line\n");
        }
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds the settlement detail report: a header with merchant, batch and date, a column title
     * row, then one row per ExtraInfo entry. Each command goes into its own list element, so
     * splitList can break the output between any two rows, and the result is the chunk list from
     * splitList.
     */
    public List<byte[]> setSettleDetailStyle(Receipt receipt, List<ExtraInfo> list) throws UnsupportedEncodingException {
        List<String> sb = new LinkedList<String>();
        // Three *text lines holding only spaces feed blank paper before the report title.
        sb.add("*text l       \n*text l       \n*text l       \n");
        sb.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        sb.add("*text c 结算明细单\n");
        sb.add("!hz sn\n!asc sn\n");
        sb.add("!yspace 4\n");
        // merchant information
        sb.add("*text l 商户名称(MERCHANT NAME):"
                + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                + "\n");
        sb.add("*text l 商户编号(MERCHANT CODE):"
                + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                + "\n");
        sb.add("*text l 终端编号(TERMINAL CODE):"
                + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                + "\n");
        // trans
        sb.add("*text l 批次号(BATCH NUM) :"
                + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                + "\n");
        sb.add("*text l 日期/时间(DATE) :"
                + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                + "\n");
        sb.add("!hz s\n!asc s\n!yspace 4\n");
        sb.add("*line\n");
        sb.add("!hz sn\n!asc sn\n");
        sb.add("!yspace 4\n");
        // title
        sb.add("*text l 凭证号   类型   授权码     金额     卡号／帐户\n");
        sb.add("!hz s\n!asc s\n!yspace 4\n");
        sb.add("*line\n");
        // list must not be null, since size() is called on it directly; an empty list prints only
        // the header and the closing separator.
        for (int i = 0; i < list.size(); i++) {
            ExtraInfo info = list.get(i);
            // The trace number goes in unpadded, followed by three spaces; the other columns are
            // padded by addSpace to widths 4, 6 and 13, while the card number is passed through
            // handleCardNum.
            sb.add("*text l "
                    + info.getTermTraceNum()
                    + "   "
                    + ReceiptFormatUtils.addSpace(info.getBeforeTransCode(), 4, 0)
                    + ReceiptFormatUtils.addSpace(info.getRespAuthCode(), 6, 0)
                    + ReceiptFormatUtils.addSpace(info.getTransAmt(), 13, 2)
                    + ReceiptFormatUtils.handleCardNum(info.getAcctNum())
                    + "\n");
        }
        sb.add("!hz sn\n!asc sn\n!yspace 4\n");
        sb.add("*line\n");
        // The returned list holds at least one array, because the header strings above are always
        // added.
        return splitList(sb);
    }

    // 返回结算总计单
    public List<byte[]> setSettleTotalStyle(Receipt receipt, List<ExtraInfo> list) throws UnsupportedEncodingException {
        StringBuffer testStyle = new StringBuffer();
        // Builds the settlement total report as separate command strings: header, column titles,
        // one group of subtotal rows per entry via setUpTotal, then a grand total row, all handed
        // to splitList for chunking.
        List<String> sb = new LinkedList<String>();
        sb.add("!hz n\n!asc n\n!yspace 20\n!gray 8\n");
        sb.add("*text c 结算总计单\n");
        sb.add("!hz sn\n!asc sn\n!yspace 4\n");
        sb.add("*text l 商户名称(MERCHANT NAME):"
                + (TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                + "\n");
        sb.add("*text l 商户编号(MERCHANT CODE):"
                + (TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                + "\n");
        sb.add("*text l 终端编号(TERMINAL CODE):"
                + (TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                + "\n");
        sb.add("*text l 批次号(BATCH NUM) :"
                + (TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                + "\n");
        sb.add("*text l 日期/时间(DATE) :"
                + (TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                + "\n");
        sb.add("!hz n\n!asc n\n !yspace 4\n !gray 8\n");
        sb.add("*line\n");
        sb.add("*text r 类型    笔数    金额\n");
        sb.add("*line\n");
        // 在setUpTotal函数中打印各子卡的小计
        setUpTotal(sb, list);
        // The grand total row uses getTransCountSum and getTransAmtSum over the whole list, so it
        // also counts entries that setUpTotal skipped for a missing brand.
        sb.add("!hz sn\n!asc sn\n!yspace 4\n");
        // The column widths 10, 6 and 13 match those used by itemTotalStyle, so the total row
        // lines up under the subtotal rows.
        sb.add("*text r "
                + ReceiptFormatUtils.addSpace("总计", 10, 2)
                + ReceiptFormatUtils.addSpace(getTransCountSum(list), 6, 2)
                + ReceiptFormatUtils.addSpace(getTransAmtSum(list), 13, 2)
                + "\n");
        sb.add("!hz sn\n!asc sn\n!yspace 4\n");
        sb.add("*line\n");
        return splitList(sb);
    }

    // 遍历银联境内外卡、外卡、扫码等所有子卡的总计
    // 每种品牌第一次出现时先打印分组标题
    private void setUpTotal(List<String> list, List<ExtraInfo> extraInfos) {
        // totalName is declared outside the loop and keeps its value between entries; a brand that
        // matches none of the four cases below leaves it unchanged, so that entry prints under the
        // previous entry's name, or under an empty name if it is the first.
        String totalName = "";
        // One flag per brand group makes each group title print once, the first time that brand is
        // seen. The list is not sorted, so with brands in the order cup, qr, cup, the second cup
        // entry prints below the QR title with no new CUP title.
        boolean isFirst_cupPay = true;
        boolean isFirst_upi = true;
        boolean isFirst_byd = true;
        boolean isFirst_QR = true;
        for (ExtraInfo extraInfo : extraInfos) {
            // Null entries and entries without a brand print nothing here, but they still count in
            // the grand totals.
            if (extraInfo == null || TextUtils.isEmpty(extraInfo.getSubCardBrand())) {
                continue;
            }
            // The brand is lowercased first, so "CUP", "Cup" and "cup" all match the first case.
            switch (extraInfo.getSubCardBrand().toLowerCase()) {

                // 银联境内卡
                case "cup":
                    // 打印第一个境内卡前 打印 银联境内卡(CUP):
                    if (isFirst_cupPay) {
                        // The group title starts with its own size, spacing and gray commands, so
                        // it does not depend on whatever the previous group set.
                        list.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        list.add("*text l 银联境内卡(CUP):\n");
                    }
                    // 根据子卡类型确定显示名称
                    switch (extraInfo.getSubCardType()) {
                        // getSubCardType() must not be null for the cup, upi and foreign brands,
                        // since a switch on a null String throws NullPointerException; "0" and any
                        // unknown code both give 未知 (unknown).
                        case "1":
                            totalName = "借记卡";
                            break;
                        case "2":
                            totalName = "贷记卡";
                            break;
                        case "#":
                            totalName = "基本";
                            break;
                        case "4":
                            totalName = "私有预付卡";
                            break;
                        case "0":
                            totalName = "未知";
                            break;
                        default:
                            totalName = "未知";
                            break;
                    }
                    // Cleared only after the title has been printed, so later CUP entries add just
                    // their own name and rows.
                    isFirst_cupPay = false;
                    break;

                // 银联境外卡
                case "upi":
                    // Same pattern as the CUP group, with its own flag, so both groups can appear
                    // in one report.
                    if (isFirst_upi) {
                        list.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        list.add("*text l 银联境外卡(CUP):\n");
                    }
                    // 根据子卡类型确定显示名称
                    switch (extraInfo.getSubCardType()) {
                        case "1":
                            totalName = "借记卡";
                            break;
                        case "2":
                            totalName = "贷记卡";
                            break;
                        case "#":
                            totalName = "基本";
                            break;
                        case "4":
                            totalName = "私有预付卡";
                            break;
                        case "0":
                            totalName = "未知";
                            break;
                        default:
                            totalName = "未知";
                            break;
                    }
                    isFirst_upi = false;
                    break;


                // 外卡
                case "foreign":
                    if (isFirst_byd) {
                        list.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        list.add("*text l 外卡:\n");
                    }
                    // 根据子卡类型确定显示名称
                    switch (extraInfo.getSubCardType()) {
                        // Three-letter codes map to card scheme names; codes not listed fall to
                        // 其他外卡 (other foreign card).
                        case "PRP":
                            totalName = "预付卡";
                            break;
                        case "DFS":
                            totalName = "发现卡";
                            break;
                        case "JCB":
                            totalName = "JCB卡";
                            break;
                        case "DNC":
                            totalName = "大莱卡";
                            break;
                        case "MCC":
                            totalName = "万事达卡(MASTER)";
                            break;
                        case "VIS":
                            totalName = "维萨卡(VISA)";
                            break;
                        case "AME":
                            totalName = "美国运通卡(AE)";
                            break;
                        default:
                            totalName = "其他外卡";
                            break;
                    }
                    isFirst_byd = false;
                    break;


                // 扫码
                case "qr":
                    // The QR group prints its title the same way, but maps subtypes with equals()
                    // instead of a switch.
                    if (isFirst_QR) {
                        list.add("!hz sn\n!asc sn\n!yspace 4\n!gray 8\n");
                        list.add("*text l 扫码类交易\n");
                    }
                    // "WXP".equals(...) is false for a null subtype, so a null subtype here
                    // becomes 未知 (unknown) instead of throwing.
                    if ("WXP".equals(extraInfo.getSubCardType())) {
                        totalName = "微信(WeChat)";
                        isFirst_QR = false;
                    } else if ("ALP".equals(extraInfo.getSubCardType())) {
                        totalName = "支付宝(alipay)";
                        isFirst_QR = false;
                    } else {
                        // 不认识的统计为未知
                        totalName = "未知";
                        isFirst_QR = false;
                    }
                    break;

            }
            // Every entry that passes the null and brand check prints a name line and four rows,
            // even when the same subtype appears twice in the list.
            list.add("*text l   " + totalName + ":\n");
            itemTotalStyle(list, extraInfo);
        }
    }

    // 遍历一次 累加笔数的总和
    private String getTransCountSum(List<ExtraInfo> extraInfos) {
        // Adds up getSubCountSum() of every entry and returns the sum as text; a null or empty
        // list gives "0".
        int totalCount = 0;
        if (extraInfos == null || extraInfos.isEmpty()) {
            return String.valueOf(totalCount);
        }

        for (ExtraInfo extraInfo : extraInfos) {
            String subCountSum = extraInfo.getSubCountSum();
            try {
                // A count that is not a plain integer, such as null, "" or "3.0", throws here; the
                // exception is printed and that entry adds nothing, so "3", "x" and "2" give "5".
                int countSum = Integer.parseInt(subCountSum);
                totalCount += countSum;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(totalCount);
    }

    // 遍历一次 累加金额的总和
    private String getTransAmtSum(List<ExtraInfo> extraInfos) {
        // Adds up getSubAmtSum() of every entry as BigDecimal, so decimal amounts add without
        // binary rounding error; a null or empty list gives "0.00".
        BigDecimal totalAmt = new BigDecimal("0");
        if (extraInfos == null || extraInfos.isEmpty()) {
            return totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
        }

        for (ExtraInfo extraInfo : extraInfos) {
            String subAmtSum = extraInfo.getSubAmtSum();
            try {
                // new BigDecimal throws for null or non-numeric text; the catch skips that entry
                // and the sum goes on with the rest.
                BigDecimal amt = new BigDecimal(subAmtSum);
                totalAmt = totalAmt.add(amt);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setScale(2) pads or rounds to two decimals: "12.5" plus "3" gives 15.5 and prints
        // "15.50"; ROUND_HALF_DOWN only takes effect when an input has more than two decimals.
        return totalAmt.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    // 每一个子类型的总计  消费 退货 预授权完成 小计
    private void itemTotalStyle(List<String> list, ExtraInfo info) {
        // Guards the target list only; info is not checked here, which is why setUpTotal skips
        // null entries before calling this.
        if (list == null) {
            return;
        }
        // Resets size and spacing before the rows, because a group title may have been added just
        // before.
        list.add("!hz sn\n!asc sn\n!yspace 4\n");
        // ========================销售金额==================================
        list.add("*text r "
                + ReceiptFormatUtils.addSpace("消费", 10, 2)
                + ReceiptFormatUtils.addSpace(info.getSubSaleCountSum(), 6, 2)
                + ReceiptFormatUtils.addSpace(info.getSubSaleAmtSum(), 13, 2)
                + "\n");
        // ========================退货金额====================================
        list.add("*text r "
                + ReceiptFormatUtils.addSpace("退货", 10, 2)
                + ReceiptFormatUtils.addSpace(info.getSunRefundCountSum(), 6, 2)
                + ReceiptFormatUtils.addSpace(info.getSubRefundAmtSum(), 13, 2)
                + "\n");
        // =========================预授权完成==================================
        list.add("*text r "
                + ReceiptFormatUtils.addSpace("预授权完成", 10, 2)
                + ReceiptFormatUtils.addSpace(info.getSubCompleteCountSum(), 6, 2)
                + ReceiptFormatUtils.addSpace(info.getSubCompleteAmtSum(), 13, 2)
                + "\n");
        // ==========================子类型总计===============================================
        list.add("*text r "
                + ReceiptFormatUtils.addSpace("小计", 10, 2)
                + ReceiptFormatUtils.addSpace(info.getSubCountSum(), 6, 2)
                + ReceiptFormatUtils.addSpace(info.getSubAmtSum(), 13, 2)
                + "\n");
        // A separator closes each entry's four rows, so every subtype block is framed on its own.
        list.add("*line\n");
    }

    /**
     * Builds the slip for a single cash transaction: header, merchant block, transaction type at
     * size n, date, amount at size l and a remarks area; unlike the card slips it has no card,
     * batch or voucher lines.
     */
    public byte[] setCashDetailStyle(Receipt receipt) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        // 1.title
        sb.append("*text c ").append(TextUtils.isEmpty(receipt.getTitle()) ? "无" : receipt.getTitle()).append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // 2.sub title
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getSubTitle()) ? "无" : receipt.getSubTitle()).append("\n");
        sb.append("*line\n");
        // 3.merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        sb.append("*line\n");

        // 4.trans information
        String transType = ReceiptFormatUtils.getTransType(receipt.getTransCode());
        sb.append("!hz n\n!asc n\n");
        sb.append("*text l ").append("交易类型:")
                .append(transType)
                .append("\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("日期/时间(DATE/TIME):")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");
        sb.append("!hz l\n!asc l\n");
        sb.append("*text l ").append("交易金额(AMOUNT):")
                .append("\n");
        sb.append("*text l ").append(TextUtils.isEmpty(receipt.getTransAmt()) ? "" : "CNY " + receipt.getTransAmt())
                .append("\n");

        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");
        sb.append("*text l ").append("备注(REFERENCE):").append("\n");
        sb.append("*line\n");
        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds the cash settlement total as one byte array: the header and merchant block, then a
     * single row with the number of cash entries and their summed getChargeUpAmount() values;
     * unlike setSettleTotalStyle it does not go through splitList.
     */
    public byte[] setCashTotalStyle(Receipt info, List<ExtraInfo> list) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        sb.append("!gray 8\n");
        sb.append("*text c ").append("结算总计单\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(info.getMerName()) ? "" : info.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(info.getMerCode()) ? "" : info.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(info.getTermCode()) ? "" : info.getTermCode())
                .append("\n");
        // trans
        sb.append("*text l ").append("批次号(BATCH NUM) :")
                .append(TextUtils.isEmpty(info.getBatchNum()) ? "" : info.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE) :")
                .append(TextUtils.isEmpty(info.getTransDatetime()) ? "" : info.getTransDatetime())
                .append("\n");

        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 4\n");
        sb.append("!gray 8\n");
        sb.append("*line\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*text r ").append("  类型   ").append("  笔数  ").append("     金额    ")
                .append("\n");

        sb.append("*line\n");

        // The sum is a double, so amounts are added in binary floating point before the
        // two-decimal formatting below.
        double sum = 0.00;
        int nums = 0;
        for (ExtraInfo extraInfo : list) {
            if (extraInfo != null) {
                double d = 0;
                try {
                    // An amount that cannot be parsed, including a null one, leaves d at 0 after
                    // the stack trace is printed.
                    d = Double.valueOf(extraInfo.getChargeUpAmount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // nums counts every non-null entry, including those whose amount failed to parse,
                // so three entries with amounts "10", "x" and "5.5" give 3 and 15.50.
                nums++;
                sum += d;
            }
        }

        // NumberFormat.getInstance() uses the default locale, and the fraction digits are fixed at
        // exactly two.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // Grouping separators are dropped after formatting: in a locale that groups by comma,
        // 1234.5 becomes "1,234.50" and then "1234.50".
        String s = nf.format(sum).replaceAll(",", "");
        sb
                .append("*text r ")
                .append(ReceiptFormatUtils.addSpace("现金交易", 10, 2))
                .append(ReceiptFormatUtils.addSpace(String.valueOf(nums), 6, 2))
                .append(ReceiptFormatUtils.addSpace(s, 14, 2))
                .append("\n");
        sb.append("*line\n");

        return sb.toString().getBytes("gbk");
    }

    /**
     * Builds the cash settlement detail as one byte array: blank feed lines, header, merchant
     * block, a column title row, then one row per entry with its time, the fixed type 现金交易 (cash
     * transaction) and its amount.
     */
    public byte[] setCashSettlesDetailStyle(Receipt receipt, List<ExtraInfo> list) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // Three *text lines holding only spaces feed blank paper before the title, as in
        // setSettleDetailStyle.
        sb.append("*text l ").append("      \n").append("*text l ").append("      \n").append("*text l ").append("      \n");
        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 20\n");
        sb.append("!gray 8\n");
        sb.append("*text c ").append("现金结算明细单\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("!yspace 4\n");
        // merchant information
        sb.append("*text l ").append("商户名称(MERCHANT NAME):")
                .append(TextUtils.isEmpty(receipt.getMerName()) ? "" : receipt.getMerName())
                .append("\n");
        sb.append("*text l ").append("商户编号(MERCHANT CODE):")
                .append(TextUtils.isEmpty(receipt.getMerCode()) ? "" : receipt.getMerCode())
                .append("\n");
        sb.append("*text l ").append("终端编号(TERMINAL CODE):")
                .append(TextUtils.isEmpty(receipt.getTermCode()) ? "" : receipt.getTermCode())
                .append("\n");
        // trans
        sb.append("*text l ").append("批次号(BATCH NUM) :")
                .append(TextUtils.isEmpty(receipt.getBatchNum()) ? "" : receipt.getBatchNum())
                .append("\n");
        sb.append("*text l ").append("日期/时间(DATE) :")
                .append(TextUtils.isEmpty(receipt.getTransDatetime()) ? "" : receipt.getTransDatetime())
                .append("\n");


        sb.append("!hz n\n!asc n\n");
        sb.append("!yspace 4\n");
        sb.append("!gray 8\n");
        sb.append("!hz sn\n!asc sn\n");
        sb.append("*line\n");

        sb.append("*text l ")
                .append("       交易时间        ").append("  类型  ").append("      金额       ")
                .append("\n");

        sb.append("*line\n");
        // list and every entry in it must be non-null here; unlike setCashTotalStyle, null entries
        // are not skipped.
        for (ExtraInfo extraInfo : list) {
            sb.append("*text l ")
                    .append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpDatetime(), 22, 2));
            sb.append(ReceiptFormatUtils.addSpace("现金交易", 6, 2));
            sb.append(ReceiptFormatUtils.addSpace(extraInfo.getChargeUpAmount(), 14, 2));
            sb.append("\n");
        }

        sb.append("*line\n");
        return sb.toString().getBytes("gbk");
    }

    /**
     * @param url
     * @param level 0/1/2代表左中右
     * @param size
     * @return
     * @throws UnsupportedEncodingException
     */
    public byte[] setQRCodeStyle(String url, int level, int size) throws UnsupportedEncodingException {
        // Emits a QR code command pair: a settings line carrying size, then the code line with l,
        // c or r alignment chosen by level.
        StringBuffer sb = new StringBuffer();
        String sn009 = "";
        // A level other than 0, 1 or 2 matches no case, leaves sn009 empty and returns an empty
        // byte array, so nothing prints.
        switch (level) {
            case 0:
                // Each case adds the same settings line; only the alignment letter of the second
                // line differs.
                sn009 = "!qrcode " + size + " 2\n";
                sn009 += "*qrcode l " + url + "\n";
                break;
            case 1:
                sn009 = "!qrcode " + size + " 2\n";
                sn009 += "*qrcode c " + url + "\n";
                break;
            case 2:
                sn009 = "!qrcode " + size + " 2\n";
                sn009 += "*qrcode r " + url + "\n";
                break;
        }
        sb.append(sn009);
        return sb.toString().getBytes("gbk");
    }

    /**
     * Emits a single *barcode line aligned left, center or right for level 0, 1 or 2; any other
     * level gives an empty byte array. No size or settings command is added, so the barcode uses
     * the printer's current settings.
     */
    public byte[] setBarCodeStyle(String url, int level) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        String sn009 = "";
        switch (level) {
            case 0:
                sn009 = "*barcode l " + url + "\n";
                break;
            case 1:
                sn009 = "*barcode c " + url + "\n";
                break;
            case 2:
                sn009 = "*barcode r " + url + "\n";
                break;
        }
        sb.append(sn009);
        return sb.toString().getBytes("gbk");
    }

    // 将打印指令按约2000字符分段，每段编码为gbk
    public static List<byte[]> splitList(List<String> sbList) throws UnsupportedEncodingException {
        // Each element of the result is one GBK-encoded chunk made of whole strings from sbList; a
        // string is never split across two chunks.
        List<byte[]> allB = new LinkedList<byte[]>();
        // Null or empty input gives an empty list rather than a list holding one empty array.
        if (sbList == null || sbList.isEmpty()) {
            return allB;
        }
        // Logs the whole command list under the tag "splitList" before chunking.
        Log.d("splitList", sbList.toString());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sbList.size(); i++) {
            // The check adds the length of the next string to the buffer before the current one is
            // appended; when this passes 2000, the buffer is flushed and string i starts the new
            // chunk. With lengths 1500, 300 and 800, i=0 appends 1500, i=1 sees 1500+800 > 2000
            // and flushes it, then 300 and 800 form a 1100-character second chunk. Lengths are
            // char counts, not GBK byte counts, and chunks are not capped at exactly 2000.
            if (i + 1 < sbList.size() && sb.length() + sbList.get(i + 1).length() > 2000) {
                allB.add(sb.toString().getBytes("gbk"));
                sb = new StringBuffer();
            }
            sb.append(sbList.get(i));
            // The last string always triggers a final flush, so the chunk being built at the end
            // of the loop is never lost.
            if (i + 1 == sbList.size()) {
                allB.add(sb.toString().getBytes("gbk"));
            }
        }
        return allB;
    }
}
