package com.rensatia.alicashier.model;

import java.util.List;

/**
 * Response of getCountryList: the countries, or the regions of one country when a geonameId is sent.
 */
public class CountryListModel extends StateModel {
    /**
     * Same list type for countries and regions; the request decides which.
     */
    private List<Country> countryList;

    public List<Country> getCountryList() {
        return countryList;
    }
}
