/*
 * Holds one record that Gson reads from and writes to JSON. Each field is bound to a JSON key
 * through @SerializedName, and a getter and setter pair exposes each field with no checks or
 * conversion. Amounts such as total, subtotal, the paid and due amounts, and discountdec are
 * doubles. Identifiers and flag-like values are ints, and the remaining values, including dates
 * and several tax and discount values, stay as raw strings. Nothing here links one field to
 * another, so keeping totals, discounts and taxes consistent is left to the code that fills the
 * object.
 */
package com.evdedor.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Both the class and every accessor are final, so no subclass can change how a value is read or
 * stored.
 */
public final class CreditNoteInfo {
    /**
     * Gson uses the key in each annotation rather than the field name. A field can therefore be
     * renamed without changing the JSON, while editing an annotation changes which key is read and
     * written.
     */
    @SerializedName("ammountpaid")
    private double ammountpaid;

    /**
     * The field and its accessors are spelled ammuntdue, but the JSON key is ammountdue; only the
     * annotation links them.
     */
    @SerializedName("ammountdue")
    private double ammuntdue;

    @SerializedName("archivestatus")
    private String archivestatus;

    /**
     * Dates are kept as raw text, with no parsing or format check, so whatever string the JSON
     * holds passes through unchanged.
     */
    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("creditheader")
    private String creditheader;

    /**
     * An int field: a missing key leaves 0, and a JSON boolean here makes Gson fail the whole
     * parse.
     */
    @SerializedName("creditnoteid")
    private int creditnoteid;

    @SerializedName("credittoimageinfo")
    private String credittoimageinfo;

    @SerializedName("credittoitemline")
    private String credittoitemline;

    @SerializedName("credittopayment")
    private String credittopayment;

    @SerializedName("credittopeople")
    private String credittopeople;

    @SerializedName("credittotaskline")
    private String credittotaskline;

    @SerializedName("credittousedtax")
    private String credittousedtax;

    /**
     * The discount is held in three fields of different types, and nothing here keeps them in
     * agreement.
     */
    @SerializedName("discount")
    private String discount;

    @SerializedName("discountdec")
    private double discountdec;

    @SerializedName("discountvalue")
    private String discountvalue;

    @SerializedName("duedate")
    private String duedate;

    @SerializedName("ent")
    private int ent;

    @SerializedName("entrydate")
    private String entrydate;

    /**
     * Three String slots mapped to their own keys, with no format given by this class.
     */
    @SerializedName("extra1")
    private String extra1;

    @SerializedName("extra2")
    private String extra2;

    @SerializedName("extra3")
    private String extra3;

    @SerializedName("folder")
    private String folder;

    @SerializedName("invoicestatus")
    private String invoicestatus;

    /**
     * The JSON key is is_delete but the field is isdeleted. The value is an int rather than a
     * boolean, so the JSON must carry a number; for example, 1 is accepted, while true makes the
     * parse fail.
     */
    @SerializedName("is_delete")
    private int isdeleted;

    /**
     * Also an int rather than a boolean, with the same need for a numeric JSON value; a missing
     * key reads as 0.
     */
    @SerializedName("ispaypalpayment")
    private int ispaypalpayment;

    @SerializedName("isrecurring")
    private int isrecurring;

    @SerializedName("modificationdate")
    private String modificationdate;

    @SerializedName("notes")
    private String notes;

    @SerializedName("number")
    private String number;

    /**
     * A missing key leaves 0, which cannot be told apart from an explicit 0 in the JSON.
     */
    @SerializedName("opt")
    private int opt;

    @SerializedName("people_id")
    private String people_id;

    @SerializedName("pk")
    private String pk;

    @SerializedName("pono")
    private String pono;

    @SerializedName("sectionrange")
    private String sectionrange;

    @SerializedName("selectedcurrency")
    private String selectedcurrency;

    @SerializedName("selectedtemplate")
    private String selectedtemplate;

    @SerializedName("status")
    private String status;

    /**
     * Amounts are doubles, so a value such as 0.1 is held in binary floating point and sums can
     * show tiny rounding differences.
     */
    @SerializedName("subtotal")
    private double subtotal;

    /**
     * The JSON key is sync_date while the field is syncDate; the annotation is what joins them.
     */
    @SerializedName("sync_date")
    private String syncDate;

    @SerializedName("synid")
    private String synid;

    /**
     * Kept as text even though the other amounts are doubles. If the JSON holds a number here, for
     * example 12.5, Gson stores it as the string "12.5".
     */
    @SerializedName("taxvalue")
    private String taxvalue;

    @SerializedName("terms")
    private String terms;

    @SerializedName("total")
    private double total;

    /**
     * An int field: a missing key leaves 0.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("uniqueidentifier")
    private String uniqueidentifier;

    @SerializedName("usedtaxinfo_id")
    private String usedtaxinfo_id;

    /**
     * The JSON key is created_user_id while the field is userId; a missing key gives 0.
     */
    @SerializedName("created_user_id")
    private int userId;

    /**
     * Getters return the stored value as it is; a String whose key was missing from the JSON
     * returns null, and a numeric field returns 0.
     */
    public final double getAmmountpaid() {
        return this.ammountpaid;
    }

    public final double getAmmuntdue() {
        return this.ammuntdue;
    }

    public final String getArchivestatus() {
        return this.archivestatus;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getCreditheader() {
        return this.creditheader;
    }

    public final int getCreditnoteid() {
        return this.creditnoteid;
    }

    public final String getCredittoimageinfo() {
        return this.credittoimageinfo;
    }

    public final String getCredittoitemline() {
        return this.credittoitemline;
    }

    public final String getCredittopayment() {
        return this.credittopayment;
    }

    public final String getCredittopeople() {
        return this.credittopeople;
    }

    public final String getCredittotaskline() {
        return this.credittotaskline;
    }

    public final String getCredittousedtax() {
        return this.credittousedtax;
    }

    public final String getDiscount() {
        return this.discount;
    }

    public final double getDiscountdec() {
        return this.discountdec;
    }

    public final String getDiscountvalue() {
        return this.discountvalue;
    }

    public final String getDuedate() {
        return this.duedate;
    }

    public final int getEnt() {
        return this.ent;
    }

    public final String getEntrydate() {
        return this.entrydate;
    }

    public final String getExtra1() {
        return this.extra1;
    }

    public final String getExtra2() {
        return this.extra2;
    }

    public final String getExtra3() {
        return this.extra3;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final String getInvoicestatus() {
        return this.invoicestatus;
    }

    public final int getIsdeleted() {
        return this.isdeleted;
    }

    public final int getIspaypalpayment() {
        return this.ispaypalpayment;
    }

    public final int getIsrecurring() {
        return this.isrecurring;
    }

    public final String getModificationdate() {
        return this.modificationdate;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final String getNumber() {
        return this.number;
    }

    public final int getOpt() {
        return this.opt;
    }

    public final String getPeople_id() {
        return this.people_id;
    }

    public final String getPk() {
        return this.pk;
    }

    public final String getPono() {
        return this.pono;
    }

    public final String getSectionrange() {
        return this.sectionrange;
    }

    public final String getSelectedcurrency() {
        return this.selectedcurrency;
    }

    public final String getSelectedtemplate() {
        return this.selectedtemplate;
    }

    public final String getStatus() {
        return this.status;
    }

    public final double getSubtotal() {
        return this.subtotal;
    }

    public final String getSyncDate() {
        return this.syncDate;
    }

    public final String getSynid() {
        return this.synid;
    }

    public final String getTaxvalue() {
        return this.taxvalue;
    }

    public final String getTerms() {
        return this.terms;
    }

    public final double getTotal() {
        return this.total;
    }

    public final int getType() {
        return this.type;
    }

    public final String getUniqueidentifier() {
        return this.uniqueidentifier;
    }

    public final String getUsedtaxinfo_id() {
        return this.usedtaxinfo_id;
    }

    public final int getUserId() {
        return this.userId;
    }

    /**
     * Setters store the argument with no checks, so a negative amount or a null string is kept as
     * given.
     */
    public final void setAmmountpaid(double ammountpaid) {
        this.ammountpaid = ammountpaid;
    }

    /**
     * The due and paid amounts are independent; setting one leaves the other untouched.
     */
    public final void setAmmuntdue(double ammuntdue) {
        this.ammuntdue = ammuntdue;
    }

    public final void setArchivestatus(String archivestatus) {
        this.archivestatus = archivestatus;
    }

    public final void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public final void setCreditheader(String creditheader) {
        this.creditheader = creditheader;
    }

    public final void setCreditnoteid(int creditnoteid) {
        this.creditnoteid = creditnoteid;
    }

    public final void setCredittoimageinfo(String credittoimageinfo) {
        this.credittoimageinfo = credittoimageinfo;
    }

    public final void setCredittoitemline(String credittoitemline) {
        this.credittoitemline = credittoitemline;
    }

    public final void setCredittopayment(String credittopayment) {
        this.credittopayment = credittopayment;
    }

    public final void setCredittopeople(String credittopeople) {
        this.credittopeople = credittopeople;
    }

    public final void setCredittotaskline(String credittotaskline) {
        this.credittotaskline = credittotaskline;
    }

    public final void setCredittousedtax(String credittousedtax) {
        this.credittousedtax = credittousedtax;
    }

    public final void setDiscount(String discount) {
        this.discount = discount;
    }

    public final void setDiscountdec(double discountdec) {
        this.discountdec = discountdec;
    }

    public final void setDiscountvalue(String discountvalue) {
        this.discountvalue = discountvalue;
    }

    public final void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    public final void setEnt(int ent) {
        this.ent = ent;
    }

    public final void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }

    public final void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public final void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public final void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    /**
     * Takes the int form used in the JSON, so callers pass a number rather than true or false.
     */
    public final void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public final void setIspaypalpayment(int ispaypalpayment) {
        this.ispaypalpayment = ispaypalpayment;
    }

    public final void setIsrecurring(int isrecurring) {
        this.isrecurring = isrecurring;
    }

    public final void setModificationdate(String modificationdate) {
        this.modificationdate = modificationdate;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setOpt(int opt) {
        this.opt = opt;
    }

    public final void setPeople_id(String people_id) {
        this.people_id = people_id;
    }

    public final void setPk(String pk) {
        this.pk = pk;
    }

    public final void setPono(String pono) {
        this.pono = pono;
    }

    public final void setSectionrange(String sectionrange) {
        this.sectionrange = sectionrange;
    }

    public final void setSelectedcurrency(String selectedcurrency) {
        this.selectedcurrency = selectedcurrency;
    }

    public final void setSelectedtemplate(String selectedtemplate) {
        this.selectedtemplate = selectedtemplate;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    /**
     * Changing subtotal recomputes nothing, so total, discount and tax must be set to match by the
     * caller.
     */
    public final void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public final void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public final void setSynid(String synid) {
        this.synid = synid;
    }

    public final void setTaxvalue(String taxvalue) {
        this.taxvalue = taxvalue;
    }

    public final void setTerms(String terms) {
        this.terms = terms;
    }

    /**
     * Sets only total; subtotal and the paid and due amounts are left as they are.
     */
    public final void setTotal(double total) {
        this.total = total;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setUniqueidentifier(String uniqueidentifier) {
        this.uniqueidentifier = uniqueidentifier;
    }

    public final void setUsedtaxinfo_id(String usedtaxinfo_id) {
        this.usedtaxinfo_id = usedtaxinfo_id;
    }

    /**
     * Changes only the value written under the created_user_id key.
     */
    public final void setUserId(int userId) {
        this.userId = userId;
    }
}
