/*
 * Carries a login result on top of StateModel: user info, app update parameters and the
 * isAPPRefundForbidden flag. All three are set and read through plain accessors with no
 * validation, and the flag is false until set.
 */
package com.rensatia.alicashier.model;

public class LoginModel extends StateModel {
    private UserModel info;
    private AppUpdateParams appUpdateParams;
    private boolean isAPPRefundForbidden;

    public AppUpdateParams getAppUpdateParams() {
        return appUpdateParams;
    }

    public UserModel getInfo() {
        return info;
    }

    public boolean isAPPRefundForbidden() {
        return isAPPRefundForbidden;
    }

    public void setAPPRefundForbidden(boolean APPRefundForbidden) {
        isAPPRefundForbidden = APPRefundForbidden;
    }

    public void setAppUpdateParams(AppUpdateParams appUpdateParams) {
        this.appUpdateParams = appUpdateParams;
    }

    public void setInfo(UserModel info) {
        this.info = info;
    }

}
