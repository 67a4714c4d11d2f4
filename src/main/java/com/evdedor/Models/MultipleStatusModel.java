/*
 * Holds a status option's preference key, default name and color, together with a checked flag
 * that a selection list can toggle. After construction, only the checked flag can change.
 */
package com.evdedor.Models;

public class MultipleStatusModel {
    private final String preferenceKey, defaultName;
    private final int color;
    private boolean checked;

    /**
     * The color argument comes between the key and the name, not after them.
     */
    public MultipleStatusModel(String preferenceKey, int color, String defaultName, boolean checked) {
        this.preferenceKey = preferenceKey;
        this.color = color;
        this.defaultName = defaultName;
        this.checked = checked;
    }

    public String getPreferenceKey() { return preferenceKey; }
    public String getDefaultName() { return defaultName; }
    public int getColor() { return color; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
