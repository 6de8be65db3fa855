/*
 * Keeps a local table of transaction records through the app-wide DAO session. buildExcpTrans
 * turns a request into an unsaved record marked "fail", and insertExcpTrans stores it. Later calls
 * look rows up by order number to update their result or delete them. Every database method
 * catches any exception and only logs it, so callers get no signal of failure, and
 * loadAllExcpTrans falls back to an empty list.
 */
package com.rensatia.alicashier.util;

import android.util.Log;

import com.rensatia.alicashier.api.QPRequest;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.model.ExcpTransModel;
import com.rensatia.alicashier.model.ExcpTransModelDao;

import java.util.ArrayList;
import java.util.List;

public class ExcpTransRepo {
    private static final String logTag = "n";

    public static void deleteAllExcpTrans() {
        try {
            EvoCashierApp.getInstance().getDaoSession()
                    .deleteAll(ExcpTransModel.class);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public static void deleteExcpTrans(String orderNum) {
        try {
            // Collects every row with this order number, then removes them in one transaction; if
            // nothing matches, nothing is deleted.
            List<ExcpTransModel> excpTransModels = EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao()
                    .queryBuilder()
                    .where(ExcpTransModelDao.Properties.OrderNum.eq(orderNum)).list();
            EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao().deleteInTx(excpTransModels);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public static List<ExcpTransModel> loadAllExcpTrans() {
        // Returned as is when the query throws, so a failed load yields an empty list.
        List<ExcpTransModel> excpTransModels = new ArrayList<>();
        try {
            excpTransModels = EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao()
                    .loadAll();
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
        return excpTransModels;
    }

    public static void insertExcpTrans(ExcpTransModel excpTransModel) {
        try {
            EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao().insert(excpTransModel);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public static ExcpTransModel buildExcpTrans(String transType, QPRequest qpRequest) {
        // A null request gives null rather than a record.
        if (qpRequest == null)
            return null;

        ExcpTransModel excpTransModel = new ExcpTransModel();
        excpTransModel.setOrderNum(qpRequest.getOrderNum());
        excpTransModel.setOrigOrderNum(qpRequest.getOrigOrderNum());
        excpTransModel.setPaymentBrand(qpRequest.getPaymentBrand());
        excpTransModel.setTradeFrom(qpRequest.getTradeFrom());
        excpTransModel.setTransAmt(qpRequest.getTransAmt());
        excpTransModel.setTransCurrency(qpRequest.getTransCurrency());
        // The record time comes from the merchant transaction time on the request.
        excpTransModel.setTransTime(qpRequest.getMerTransTime());
        excpTransModel.setTransType(transType);
        // Every new record starts as "fail"; updateExcpTransResult is the method here that changes
        // it.
        excpTransModel.setTransResult("fail");
        return excpTransModel;
    }

    public static void updateExcpTransResult(String orderNum, String transResult) {
        try {
            // unique expects at most one row for the order number; if none or several match, the
            // exception that follows is caught and logged, and nothing is updated.
            ExcpTransModel excpTransModel = EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao()
                    .queryBuilder()
                    .where(ExcpTransModelDao.Properties.OrderNum.eq(orderNum)).unique();
            excpTransModel.setTransResult(transResult);
            EvoCashierApp.getInstance().getDaoSession()
                    .getExcpTransModelDao().update(excpTransModel);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }
}
