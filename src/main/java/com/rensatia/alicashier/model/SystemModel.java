package com.rensatia.alicashier.model;

import java.util.List;

/**
 * System part of the update parameters: the currencies the server knows.
 */
public class SystemModel {
    /**
     * No setter; stays null unless the parser fills it.
     */
    private List<CurrencyInfo> currencyList;

    public List<CurrencyInfo> getCurrencyList() {
        return currencyList;
    }
}
