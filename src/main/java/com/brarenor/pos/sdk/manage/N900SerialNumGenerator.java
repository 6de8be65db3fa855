/*
 * Hands out six-digit, zero-padded serial and batch numbers that persist in shared preferences, so
 * counts survive restarts. Each serial read returns the stored value and stores the next one,
 * wrapping from 999999 to 1. That wrap sets an in-memory flag that makes the next batch read
 * advance the stored batch number. The flag is cleared by the next serial read that does not wrap,
 * so getBatchNum must be called after the wrapping getSerialNum and before the following one.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;

import com.brarenor.core.SerialNumGenerator;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;

import java.util.Locale;

public class N900SerialNumGenerator implements SerialNumGenerator {
    private static final String TAG = N900SerialNumGenerator.class.getName();

    private static final int MAX_NUM = 999999;
    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";
    private int serialNum;
    private int batchNum;

    // 标识批次号是否要自增
    private boolean needIncBatchNum;


    private Context context;

    public N900SerialNumGenerator(Context context) {
        this.context = context;
        // A default of 1 applies when nothing is stored yet.
        serialNum = (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        batchNum = (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    @Override
    public String getSerialNum() {
        // Reloads from storage on every call, so values written by setSerialNum or by another
        // instance are picked up.
        serialNum = (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
        String ret = String.format(Locale.getDefault(), "%06d", serialNum);
        // Example: a stored 42 returns "000042" and stores 43; a stored 999999 returns "999999",
        // stores 1 and flags the batch.
        if (serialNum == MAX_NUM) {
            serialNum = 1;
            needIncBatchNum = true;
        } else {
            serialNum++;
            // Any call that does not wrap clears the flag, so a pending batch increment is lost if
            // getBatchNum is not called in between.
            needIncBatchNum = false;
        }
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
        return ret;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text; the parsed value is
     * stored as given.
     */
    public void setSerialNum(String serialNum) {
        this.serialNum = Integer.parseInt(serialNum);
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, this.serialNum);
    }

    @Override
    public String getBatchNum() {
        batchNum = (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
        // The returned string is the value before any increment; the advanced batch number is only
        // seen on the following call.
        String ret = String.format(Locale.getDefault(), "%06d", batchNum);
        if (needIncBatchNum) {
            if (batchNum == MAX_NUM) {
                batchNum = 1;
            } else {
                batchNum++;
            }
            needIncBatchNum = false;
        }
        // Written back even when unchanged.
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
        return ret;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = Integer.parseInt(batchNum);
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, this.batchNum);
    }
}
