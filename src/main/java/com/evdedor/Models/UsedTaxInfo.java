/*
 * Holds one used-tax record as Gson reads it from JSON or writes it back, with plain getters and
 * setters and no logic of its own. Each @SerializedName fixes the JSON key independently of the
 * Java name. A field can therefore be renamed safely, but the annotation value must keep matching
 * the payload. Where the two names differ, the annotation decides what is read and written.
 */
package com.evdedor.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Fields whose keys are missing from the JSON keep Java defaults. That means null for the String
 * fields and the boxed rate, and 0 for the int fields.
 */
public final class UsedTaxInfo {
    @SerializedName(value = "pk")
    private String pk;
    @SerializedName(value = "usedtaxtotax")
    private String usedtaxtotax;
    /**
     * rate is a boxed Double, so a record without a "rate" key yields null. Unboxing getRate()
     * into a primitive double then throws NullPointerException.
     */
    @SerializedName(value = "rate")
    private Double rate;
    /**
     * The JSON key is "name" while the field and its accessors say "names". Serialized output
     * still uses "name".
     */
    @SerializedName(value = "name")
    private String names;
    @SerializedName(value = "usedtaxtocompany")
    private String usedtaxtocompany;
    @SerializedName(value = "usedtaxtoexpense")
    private String usedtaxtoexpense;
    @SerializedName(value = "usedtaxtoestimate")
    private String usedtaxtoestimate;
    @SerializedName(value = "usedtaxtocreditnote")
    private String usedtaxtocreditnote;
    @SerializedName(value = "usedtaxtoinvoice")
    private String usedtaxtoinvoice;
    @SerializedName(value = "guid")
    private String guid;
    @SerializedName(value = "uniqueidentifier")
    private String uniqueidentifier;
    /**
     * created_user_id is read into an int, so a non-numeric value in that key makes Gson reject
     * the whole record instead of leaving this field empty.
     */
    @SerializedName(value = "created_user_id")
    private int userId;
    /**
     * Both date fields are kept as the raw text from the payload; Gson does not parse or normalise
     * them.
     */
    @SerializedName(value = "created_date")
    private String createdDate;
    @SerializedName(value = "modificationdate")
    private String modificationdate;
    @SerializedName(value = "extra1")
    private String extra1;
    @SerializedName(value = "extra2")
    private String extra2;
    @SerializedName(value = "extra3")
    private String extra3;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "taxtype")
    private String taxtype;
    /**
     * The key is is_delete; the value is held as an int flag, 0 when the key is absent.
     */
    @SerializedName(value = "is_delete")
    private int isdeleted;
    /**
     * archivestatus has no accessor here, so it is filled and written only through Gson's
     * reflective field access.
     */
    @SerializedName(value = "archivestatus")
    private int archivestatus;
    /**
     * sync_date is kept as the raw string from the payload, like the other dates.
     */
    @SerializedName(value = "sync_date")
    private String syncDate;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUsedtaxtotax() {
        return usedtaxtotax;
    }

    public void setUsedtaxtotax(String usedtaxtotax) {
        this.usedtaxtotax = usedtaxtotax;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getUsedtaxtocompany() {
        return usedtaxtocompany;
    }

    public void setUsedtaxtocompany(String usedtaxtocompany) {
        this.usedtaxtocompany = usedtaxtocompany;
    }

    public String getUsedtaxtoexpense() {
        return usedtaxtoexpense;
    }

    public void setUsedtaxtoexpense(String usedtaxtoexpense) {
        this.usedtaxtoexpense = usedtaxtoexpense;
    }

    public String getUsedtaxtoestimate() {
        return usedtaxtoestimate;
    }

    public void setUsedtaxtoestimate(String usedtaxtoestimate) {
        this.usedtaxtoestimate = usedtaxtoestimate;
    }

    public String getUsedtaxtocreditnote() {
        return usedtaxtocreditnote;
    }

    public void setUsedtaxtocreditnote(String usedtaxtocreditnote) {
        this.usedtaxtocreditnote = usedtaxtocreditnote;
    }

    public String getUsedtaxtoinvoice() {
        return usedtaxtoinvoice;
    }

    public void setUsedtaxtoinvoice(String usedtaxtoinvoice) {
        this.usedtaxtoinvoice = usedtaxtoinvoice;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUniqueidentifier() {
        return uniqueidentifier;
    }

    public void setUniqueidentifier(String uniqueidentifier) {
        this.uniqueidentifier = uniqueidentifier;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModificationdate() {
        return modificationdate;
    }

    public void setModificationdate(String modificationdate) {
        this.modificationdate = modificationdate;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }
}
