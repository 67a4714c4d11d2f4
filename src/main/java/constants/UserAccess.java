/*
 * Holds one user's plan, ids and per-module access levels as public mutable fields with plain
 * getters. AppConstants keeps a single instance of it, shared under many names.
 */
package constants;

import static database.ActivityConstants.FULL;

/** The signed-in user's plan and per-module access levels (levels as in ActivityConstants). */
public class UserAccess {
    /**
     * The plan and ids start at 0 until something assigns them.
     */
    public int ownerPlan, ownerID, userID;
    public String ownerEmail = "", companyID = "";
    /**
     * Every module starts at FULL (3), so until these fields are set from the user's rights, each
     * check sees full access.
     */
    public int invoice = FULL, sales = FULL, proforma = FULL, estimate = FULL, deliverychallan = FULL, bill = FULL, po = FULL, creditNote = FULL, expense = FULL, timeLog = FULL;
    public int project_task = FULL, service = FULL, product = FULL, contact = FULL, reports = FULL, company = FULL, settings = FULL, titles = FULL, imports = FULL, exports = FULL;
    /**
     * Getters return the fields directly; since the fields are also public, a write through either
     * path is what the other reads.
     */
    public int getOwnerPlan() { return ownerPlan; }
    public int getOwnerID() { return ownerID; }
    public int getUserID() { return userID; }
    public String getCompanyID() { return companyID; }
    public int getInvoice() { return invoice; }
    public int getSales() { return sales; }
    public int getProforma() { return proforma; }
    public int getEstimate() { return estimate; }
    public int getDeliverychallan() { return deliverychallan; }
    public int getBill() { return bill; }
    public int getPo() { return po; }
    public int getCreditNote() { return creditNote; }
    public int getExpense() { return expense; }
    public int getTimeLog() { return timeLog; }
    public int getProject_task() { return project_task; }
    public int getService() { return service; }
    public int getProduct() { return product; }
    public int getContact() { return contact; }
    public int getReports() { return reports; }
    public int getCompany() { return company; }
    public int getSettings() { return settings; }
    public int getTitles() { return titles; }
    public int getImports() { return imports; }
    public int getExports() { return exports; }
}
