/*
 * Extends StateModel with needDownloadParams and needUploadParams, two flags that start false and
 * are only set and read through plain accessors.
 */
package com.rensatia.alicashier.model;

public class NetworkModel extends StateModel {
    private boolean needDownloadParams;
    private boolean needUploadParams;

    public boolean isNeedDownloadParams() {
        return needDownloadParams;
    }

    public boolean isNeedUploadParams() {
        return needUploadParams;
    }

    public void setNeedDownloadParams(boolean needDownloadParams) {
        this.needDownloadParams = needDownloadParams;
    }

    public void setNeedUploadParams(boolean needUploadParams) {
        this.needUploadParams = needUploadParams;
    }
}
