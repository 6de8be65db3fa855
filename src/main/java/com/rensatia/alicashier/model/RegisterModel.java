/*
 * Extends StateModel with one more field, registerTime, kept as a plain string.
 */
package com.rensatia.alicashier.model;

public class RegisterModel extends StateModel {

    private String registerTime;


    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }
}
