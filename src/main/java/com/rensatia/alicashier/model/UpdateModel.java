package com.rensatia.alicashier.model;

/**
 * Response of checkUpdate: the newer version's name, its download URL and what it brings; no
 * version when the app is up to date.
 */
public class UpdateModel extends StateModel {
    /**
     * Check this before url: only a present version means url points to a newer build.
     */
    private String version;
    private String url;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
