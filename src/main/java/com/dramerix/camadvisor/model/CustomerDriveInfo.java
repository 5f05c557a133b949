/*
 * Plain holder of six values tied to one customer, set and read only through its accessors; it has
 * no JSON constructor and does no validation or parsing.
 */
package com.dramerix.camadvisor.model;

public class CustomerDriveInfo {
    /**
     * id is this record's own number and customerId points at the customer; nothing here stops
     * several records sharing one customerId.
     */
    private int id;
    private int customerId;
    private String driveLicense;
    private String testDriveProtocol;
    /**
     * createDt and updateDt are kept as strings, and setting other fields does not touch updateDt.
     */
    private String createDt;
    private String updateDt;

    public String getCreateDt() {
        return createDt;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDriveLicense() {
        return driveLicense;
    }

    public int getId() {
        return id;
    }

    public String getTestDriveProtocol() {
        return testDriveProtocol;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDriveLicense(String driveLicense) {
        this.driveLicense = driveLicense;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTestDriveProtocol(String testDriveProtocol) {
        this.testDriveProtocol = testDriveProtocol;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }
}
