/*
 * Extends StateModel with a single AppUpdateParams value, exposed through a getter and setter.
 */
package com.rensatia.alicashier.model;

public class Params extends StateModel {
    private AppUpdateParams appUpdateParams;

    public AppUpdateParams getAppUpdateParams() {
        return appUpdateParams;
    }

    public void setAppUpdateParams(AppUpdateParams appUpdateParams) {
        this.appUpdateParams = appUpdateParams;
    }
}
