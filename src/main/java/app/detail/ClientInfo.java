/*
 * Holds one record of string columns and can be passed between Android components as a Parcelable.
 * The full constructor copies each argument into its field. If extraKey is missing it makes one
 * and stores it through DatabaseHelper under primaryKey. It then parses addressJson into separate
 * billing and secondary address fields. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Several getters return the same fields under the names that
 * credit-note and list code read.
 */
package app.detail;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import database.DatabaseHelper;

public class ClientInfo implements Parcelable {

    /**
     * Only the Activity-only constructor sets this field; the full constructor uses its activity
     * parameter for the database and leaves this field null.
     */
    Activity activity;
    /**
     * Raw column values kept as strings; each stays null unless a constructor assigns it.
     */
    String primaryKey,entityName, optionName, projectId, hours, rate, taskName, taskType,taxable,
            description,code,sacCode,extraOne,extraTwo,extraThree, sequence, tag, reference, notes,taxOther,addressJson,
            shippingJson,timestamp,syncId,extraCode,extraKey,secondaryName,secondaryCode,customerRef,sortOrder,rateType,
            unitType,billingCode,quantity,amount,lastSync;
    /**
     * The "" default holds only for the short constructors, because the full constructor
     * overwrites it with its argument, null included.
     */
    String remarks = "";
    boolean isActive = false;

    /**
     * Filled from the "Billing_Add" and "Secondary_Add" objects inside addressJson; any part
     * missing there, or left unparsed after a JSON error, stays "".
     */
    String billingStreet1 = "", billingStreet2 = "", billingCity = "", billingState = "", billingZip = "", billingCountry = "";
    String secondaryStreet1 = "", secondaryStreet2 = "", secondaryCity = "", secondaryState = "", secondaryZip = "", secondaryCountry = "";
    /**
     * These defaults are kept when addressJson has no "Billing" or "Secondary" key.
     */
    String billingType = "1", secondaryType = "0";

    public String getSecondaryCountry() {
        return secondaryCountry;
    }

    public String getSecondaryState() {
        return secondaryState;
    }

    public String getSecondaryStreet1() {
        return secondaryStreet1;
    }

    public String getSecondaryStreet2() {
        return secondaryStreet2;
    }

    public String getSecondaryZip() {
        return secondaryZip;
    }

    public String getSecondaryCode() {
        return secondaryCode;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getRateType() {
        return rateType;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingCountry() {
        return billingCountry;
    }

    public String getBillingState() {
        return billingState;
    }

    public String getBillingStreet1() {
        return billingStreet1;
    }

    public String getBillingStreet2() {
        return billingStreet2;
    }

    public String getBillingZip() {
        return billingZip;
    }

    /**
     * Returns 0 because writeToParcel writes only strings and one byte.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtraThree() {
        return extraThree;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getSacCode() {
        return sacCode;
    }

    public String getTaxable() {
        return taxable;
    }

    public String getNotes() {
        return notes;
    }

    public String getAddressJson() {
        return addressJson;
    }

    public String getShippingJson() {
        return shippingJson;
    }

    public String getBillingType() {
        return billingType;
    }

    public String getSecondaryType() {
        return secondaryType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSyncId() {
        return syncId;
    }

    public String getRemarks() {return remarks;}
    /** The PO number (pono) for credit notes, and their discount value. */
    public String getExtraCode() { return extraCode; }
    /**
     * No constructor but the Parcel one sets this field; otherwise only setShipping changes it,
     * and it is the last value written to a parcel.
     */
    private String shipping = "";
    public String getShipping() { return shipping; }
    public void setShipping(String shipping) { this.shipping = shipping; }
    public String getTag() { return tag; }

    public String getBillingCode() {
        return billingCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Leaves every column null apart from the initialised defaults and does no database work.
     */
    public ClientInfo(Activity activity){this.activity = activity;}

    public ClientInfo(){

    }

    /**
     * Arguments are taken in the order the fields are declared. The activity must be usable
     * whenever extraKey is null or empty, because the constructor then opens a DatabaseHelper with
     * it.
     */
    public ClientInfo(Activity activity, String primaryKey, String entityName, String optionName, String projectId, String hours, String rate
    , String taskName, String taskType, String taxable, String description, String code, String sacCode, String extraOne,
                      String extraTwo, String extraThree, String sequence, String tag, String reference, String notes, String taxOther,
                      String addressJson, String shippingJson,String timestamp,String syncId,String extraCode,String extraKey,
                      String secondaryName,String secondaryCode,String customerRef,String sortOrder,String rateType,
                      String unitType,String billingCode,String quantity,String amount,String lastSync, String remarks){

        this.primaryKey = primaryKey;
        this.entityName = entityName;
        this.optionName = optionName;
        this.projectId = projectId;
        this.hours = hours;
        this.rate = rate;
        this.taskName = taskName;
        this.taskType = taskType;
        this.taxable = taxable;
        this.description = description;
        this.code = code;
        this.sacCode = sacCode;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.sequence = sequence;
        this.tag = tag;
        this.reference = reference;
        // A null notes becomes "", so getNotes never returns null for objects built here.
        this.notes = notes != null ? notes : "";
        this.taxOther = taxOther;
        this.addressJson = addressJson;
        this.shippingJson = shippingJson;
        this.timestamp = timestamp;
        this.syncId = syncId;
        this.extraCode = extraCode;
        this.extraKey = extraKey;
        this.secondaryName = secondaryName;
        this.secondaryCode = secondaryCode;
        this.customerRef = customerRef;
        this.sortOrder = sortOrder;
        this.rateType = rateType;
        this.unitType = unitType;
        this.billingCode = billingCode;
        this.quantity = quantity;
        this.amount = amount;
        this.lastSync = lastSync;
        this.remarks = remarks;

        // A null extraKey and an empty one are handled the same way: a new key comes from
        // AppUtils.generateKey and is saved with saveCode against primaryKey.
        if (extraKey == null){
            this.extraKey = AppUtils.generateKey();

            // The database is opened and closed around a single save; this runs outside the try
            // below, so an exception here propagates out of the constructor.
            DatabaseHelper database = new DatabaseHelper(activity);
            database.open();
            database.saveCode(primaryKey, this.extraKey);
            database.close();
        } else if (extraKey.equals("")){
            this.extraKey = AppUtils.generateKey();

            DatabaseHelper database = new DatabaseHelper(activity);
            database.open();
            database.saveCode(primaryKey, this.extraKey);
            database.close();
        }

        // Parsing is skipped for a null or empty addressJson, which leaves the address fields at
        // their defaults.
        if (addressJson != null &&  !addressJson.equalsIgnoreCase("")){
            // Any parse error is swallowed, so keys read before the failing one keep their values
            // and the rest stay at their defaults.
            try {

                JSONObject dataObj = new JSONObject(addressJson);

                if (dataObj.has("Billing")) {
                    billingType = dataObj.getString("Billing");
                }

                if (dataObj.has("Secondary")){
                    secondaryType = dataObj.getString("Secondary");
                }

                if (dataObj.has("Secondary_Add")) {
                    // The nested value is fetched with getString and parsed again as its own
                    // JSONObject; each part is optional. Example:
                    // {"Billing":"2","Billing_Add":"{\"City\":\"Oslo\"}"} gives billingType "2"
                    // and billingCity "Oslo", with every other part "".
                    JSONObject secondaryAddress = new JSONObject(dataObj.getString("Secondary_Add"));

                    if (secondaryAddress.has("Street1")){
                        secondaryStreet1 = secondaryAddress.getString("Street1");
                    }

                    if (secondaryAddress.has("Street2")){
                        secondaryStreet2 = secondaryAddress.getString("Street2");
                    }

                    if (secondaryAddress.has("City")){
                        secondaryCity = secondaryAddress.getString("City");
                    }

                    if (secondaryAddress.has("State")){
                        secondaryState = secondaryAddress.getString("State");
                    }

                    if (secondaryAddress.has("Country")){
                        secondaryCountry = secondaryAddress.getString("Country");
                    }

                    if (secondaryAddress.has("Zip")){
                        secondaryZip = secondaryAddress.getString("Zip");
                    }
                }

                if (dataObj.has("Billing_Add")){
                    JSONObject billingAddress = new JSONObject(dataObj.getString("Billing_Add"));

                    if (billingAddress.has("Street1")){
                        billingStreet1 = billingAddress.getString("Street1");
                    }

                    if (billingAddress.has("Street2")){
                        billingStreet2 = billingAddress.getString("Street2");
                    }

                    if (billingAddress.has("City")){
                        billingCity = billingAddress.getString("City");
                    }

                    if (billingAddress.has("State")){
                        billingState = billingAddress.getString("State");
                    }

                    if (billingAddress.has("Country")){
                        billingCountry = billingAddress.getString("Country");
                    }

                    if (billingAddress.has("Zip")){
                        billingZip = billingAddress.getString("Zip");
                    }
                }

            } catch (Exception e){

            }
        }
    }

    /** primaryKey under the name the list listeners read (pk). */
    public String getPk() { return primaryKey; }
    // Credit-note columns under the names the loaders and totals read (CreditDetailLoader's argument order)
    public String getEntrydate() { return taxable; }
    public String getAmmountpaid() { return code; }
    public String getTotal() { return extraTwo; }
    public String getInvoicestatus() { return shippingJson; }
    public String getNumber() { return syncId; }
    public String getPeopleFname() { return billingCode; }
    public String getPeopleLname() { return quantity; }
    public String getPeopleOrganization() { return amount; }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getSecondaryCity() {
        return secondaryCity;
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor; newArray returns an
     * array of nulls.
     */
    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    /**
     * The order here must match the Parcel constructor exactly. The parsed address fields are not
     * written and the Parcel constructor does not reparse addressJson, so a copy read back has ""
     * address parts and types "1" and "0".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryKey);
        dest.writeString(entityName);
        dest.writeString(optionName);
        dest.writeString(projectId);
        dest.writeString(hours);
        dest.writeString(rate);
        dest.writeString(taskName);
        dest.writeString(taskType);
        dest.writeString(taxable);
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(sacCode);
        dest.writeString(extraOne);
        dest.writeString(extraTwo);
        dest.writeString(extraThree);
        dest.writeString(sequence);
        dest.writeString(tag);
        dest.writeString(reference);
        dest.writeString(notes);
        dest.writeString(taxOther);
        dest.writeString(addressJson);
        dest.writeString(shippingJson);
        dest.writeString(timestamp);
        dest.writeString(syncId);
        dest.writeString(extraCode);
        dest.writeString(extraKey);
        dest.writeString(secondaryName);
        dest.writeString(secondaryCode);
        dest.writeString(customerRef);
        dest.writeString(sortOrder);
        dest.writeString(rateType);
        dest.writeString(billingCode);
        dest.writeString(quantity);
        dest.writeString(amount);
        dest.writeString(lastSync);
        dest.writeString(remarks);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(shipping);
    }

    /**
     * Reads in write order and does no database work or key generation, so an extraKey that was
     * null when written stays null.
     */
    protected ClientInfo(Parcel in){

        primaryKey = in.readString();
        entityName = in.readString();
        optionName = in.readString();
        projectId = in.readString();
        hours = in.readString();
        rate = in.readString();
        taskName = in.readString();
        taskType = in.readString();
        taxable = in.readString();
        description = in.readString();
        code = in.readString();
        sacCode = in.readString();
        extraOne = in.readString();
        extraTwo = in.readString();
        extraThree = in.readString();
        sequence = in.readString();
        tag = in.readString();
        reference = in.readString();
        notes = in.readString();
        taxOther = in.readString();
        addressJson = in.readString();
        shippingJson = in.readString();
        timestamp = in.readString();
        syncId = in.readString();
        extraCode = in.readString();
        extraKey = in.readString();
        secondaryName = in.readString();
        secondaryCode = in.readString();
        customerRef = in.readString();
        sortOrder = in.readString();
        rateType = in.readString();
        billingCode = in.readString();
        quantity = in.readString();
        amount = in.readString();
        lastSync = in.readString();
        remarks = in.readString();
        // Any non-zero byte reads back as true.
        isActive = in.readByte() != 0;
        shipping = in.readString();
    }
}
