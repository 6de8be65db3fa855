/*
 * Holds the version numbers and the institution, store and system models that make up one set of
 * app update parameters. Each field is read and replaced through its own getter and setter, with
 * no checks. Until set, the int fields read back as 0 and the model fields as null.
 */
package com.rensatia.alicashier.model;

public class AppUpdateParams {

    /**
     * Nine fields in all: six int versions and three model objects. Merchant and agent have a
     * version number here but no model field.
     */
    private int agentVersion;
    /**
     * Model fields are held by reference, so a caller that changes the object returned by a getter
     * changes what this holder exposes.
     */
    private InstitutionModel institution;
    private int institutionVersion;
    private int merchantVersion;
    private StoreModel store;
    private int storeVersion;
    private SystemModel system;
    private int systemVersion;
    private int terminalVersion;

    public int getAgentVersion() {
        return agentVersion;
    }

    public InstitutionModel getInstitution() {
        return institution;
    }

    public int getInstitutionVersion() {
        return institutionVersion;
    }

    public int getMerchantVersion() {
        return merchantVersion;
    }

    public StoreModel getStore() {
        return store;
    }

    public int getStoreVersion() {
        return storeVersion;
    }

    public SystemModel getSystem() {
        return system;
    }

    public int getSystemVersion() {
        return systemVersion;
    }

    public int getTerminalVersion() {
        return terminalVersion;
    }

    /**
     * Setters store the value as given, with no range or null check, so a negative or zero version
     * is accepted unchanged.
     */
    public void setAgentVersion(int agentVersion) {
        this.agentVersion = agentVersion;
    }

    public void setInstitution(InstitutionModel institution) {
        this.institution = institution;
    }

    public void setInstitutionVersion(int institutionVersion) {
        this.institutionVersion = institutionVersion;
    }

    public void setMerchantVersion(int merchantVersion) {
        this.merchantVersion = merchantVersion;
    }

    public void setStore(StoreModel store) {
        this.store = store;
    }

    public void setStoreVersion(int storeVersion) {
        this.storeVersion = storeVersion;
    }

    public void setSystem(SystemModel system) {
        this.system = system;
    }

    public void setSystemVersion(int systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setTerminalVersion(int terminalVersion) {
        this.terminalVersion = terminalVersion;
    }
}
