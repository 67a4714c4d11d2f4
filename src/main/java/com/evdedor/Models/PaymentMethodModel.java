/*
 * Holds one payment method record as a Serializable bean. Its text fields cover the key, name,
 * notes, company, image name, three extra strings, two dates and dbKey. Its int fields cover
 * users, deletion, visibility, online, type and sort order, and a boolean holds the checked state.
 * The long constructor sets everything except viewType, and the empty constructor leaves strings
 * null, ints 0 and the flag false. After construction, only the name, notes, image name,
 * show_hide, the checked flag and viewType can change, through their setters.
 */
package com.evdedor.Models;

public class PaymentMethodModel implements java.io.Serializable {
    private String pk, name, notes, company_id, image_name, extra1, extra2, extra3, modificationdate, created_date, dbKey;
    /**
     * viewType is not a constructor argument: it stays 0 until setViewType is called.
     */
    private int user_id, created_user_id, isdeleted, show_hide, is_online, payment_type, sort_order, viewType;
    private boolean isChecked;

    public PaymentMethodModel() {
    }

    /**
     * The arguments mix types in an order unlike the field declarations. user_id and
     * created_user_id come after extra3, followed by the two dates, then four ints, then
     * sort_order, dbKey and isChecked. Swapping two strings or two ints would still compile, so
     * callers must follow this exact order.
     */
    public PaymentMethodModel(String pk, String name, String notes, String company_id, String image_name, String extra1,
                              String extra2, String extra3, int user_id, int created_user_id, String modificationdate,
                              String created_date, int isdeleted, int show_hide, int is_online, int payment_type,
                              int sort_order, String dbKey, boolean isChecked) {
        this.pk = pk;
        this.name = name;
        this.notes = notes;
        this.company_id = company_id;
        this.image_name = image_name;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.user_id = user_id;
        this.created_user_id = created_user_id;
        this.modificationdate = modificationdate;
        this.created_date = created_date;
        this.isdeleted = isdeleted;
        this.show_hide = show_hide;
        this.is_online = is_online;
        this.payment_type = payment_type;
        this.sort_order = sort_order;
        this.dbKey = dbKey;
        this.isChecked = isChecked;
    }

    public String getPk() { return pk; }
    public String getName() { return name; }
    public String getNotes() { return notes; }
    public String getCompany_id() { return company_id; }
    public String getImage_name() { return image_name; }
    public String getExtra1() { return extra1; }
    public String getExtra2() { return extra2; }
    public String getExtra3() { return extra3; }
    public int getUser_id() { return user_id; }
    public int getCreated_user_id() { return created_user_id; }
    public String getModificationdate() { return modificationdate; }
    public String getCreated_date() { return created_date; }
    public int getIsdeleted() { return isdeleted; }
    public int getShow_hide() { return show_hide; }
    public void setShow_hide(int show_hide) { this.show_hide = show_hide; }
    public void setImage_name(String image_name) { this.image_name = image_name; }
    public void setName(String name) { this.name = name; }
    public void setNotes(String notes) { this.notes = notes; }
    public int is_online() { return is_online; }
    public int getPayment_type() { return payment_type; }
    public int getSort_order() { return sort_order; }
    public String getDbKey() { return dbKey; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
