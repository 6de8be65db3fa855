/*
 * Wraps a list of ExcpTransModel entries as the single field of a body object.
 */
package com.rensatia.alicashier.model;

import java.util.List;

/**
 * 冲正/异常交易上送body model类
 */

public class ExcpTransBody {

    private List<ExcpTransModel> excpTransList;

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public ExcpTransBody(List<ExcpTransModel> excpTransList) {
        this.excpTransList = excpTransList;
    }

    public List<ExcpTransModel> getExcpTransList() {
        return excpTransList;
    }

    public void setExcpTransList(List<ExcpTransModel> excpTransList) {
        this.excpTransList = excpTransList;
    }

}
