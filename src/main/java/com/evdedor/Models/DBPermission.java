/*
 * Wraps a single company ID that is fixed at construction and read back through its getter.
 */
package com.evdedor.Models;

public class DBPermission {
    private final String companyID;

    public DBPermission(String companyID) {
        this.companyID = companyID;
    }

    public String getCompanyID() { return companyID; }
}
