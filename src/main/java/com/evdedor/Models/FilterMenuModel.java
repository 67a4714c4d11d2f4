/*
 * Holds a filter option's preference key, image resource, default name and checked state. It
 * implements Parcelable so the option can be placed in an Intent or Bundle and rebuilt on the
 * other side.
 */
package com.evdedor.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterMenuModel implements Parcelable {
    private final String preferenceKey, defaultName;
    private final int image;
    private boolean isChecked;

    public FilterMenuModel(String preferenceKey, int image, String defaultName, boolean isChecked) {
        this.preferenceKey = preferenceKey;
        this.image = image;
        this.defaultName = defaultName;
        this.isChecked = isChecked;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: string, int, string,
     * byte. If either order changes, every field read after the change is garbled.
     */
    protected FilterMenuModel(Parcel in) {
        this(in.readString(), in.readInt(), in.readString(), in.readByte() != 0);
    }

    public String getPreferenceKey() { return preferenceKey; }
    public String getDefaultName() { return defaultName; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preferenceKey);
        dest.writeInt(image);
        dest.writeString(defaultName);
        // The flag is written as one byte, 1 for checked and 0 otherwise. The reading constructor
        // treats any non-zero byte as true.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * The platform uses this factory to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FilterMenuModel> CREATOR = new Creator<FilterMenuModel>() {
        public FilterMenuModel createFromParcel(Parcel in) { return new FilterMenuModel(in); }
        public FilterMenuModel[] newArray(int size) { return new FilterMenuModel[size]; }
    };
}
