/*
 * Holds one institution name as a mutable string, with no checks on its value.
 */
package com.rensatia.alicashier.model;

public class InstitutionModel {
    private String insName;

    public String getInsName() {
        return insName;
    }

    public void setInsName(String insName) {
        this.insName = insName;
    }
}
