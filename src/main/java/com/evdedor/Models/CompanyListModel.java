/*
 * Holds one company's key, name and image, which are fixed at construction, plus a checked flag.
 * The checked flag is the only field that setChecked can change, so a selectable list can toggle a
 * row while the row's identity stays the same.
 */
package com.evdedor.Models;

public class CompanyListModel {
    private final String pk, companyName, image;
    private boolean isChecked;

    public CompanyListModel(String pk, String companyName, String image, int unused1, int unused2, boolean isChecked) {
        this.pk = pk;
        this.companyName = companyName;
        this.image = image;
        this.isChecked = isChecked;
    }

    public String getPk() { return pk; }
    public String getCompanyName() { return companyName; }
    public String getImage() { return image; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
}
