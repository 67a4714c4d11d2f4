/*
 * Describes one navigation entry: a module name, a title key, an image name, a count, a selected
 * state and a divider flag. After construction, only the module name and the divider flag can
 * change, through their setters.
 */
package com.evdedor.Models;

public class NavigationModel {
    private String moduleName;
    private final String title_key, image_name;
    private final int count;
    private final boolean isSelected;
    /**
     * This flag is mutable through setDividerShow, whereas isSelected keeps the value it was
     * constructed with.
     */
    private boolean isDividerShow;

    public NavigationModel(String moduleName, String title_key, String image_name, int isGroup, boolean isSelected,
                           int hasChild, boolean drop_down, int count, boolean isDividerShow) {
        this.moduleName = moduleName;
        this.title_key = title_key;
        this.image_name = image_name;
        this.isSelected = isSelected;
        this.count = count;
        this.isDividerShow = isDividerShow;
    }

    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public String getTitle_key() { return title_key; }
    public String getImage_name() { return image_name; }
    public int getCount() { return count; }
    public boolean isSelected() { return isSelected; }
    public boolean isDividerShow() { return isDividerShow; }
    public void setDividerShow(boolean dividerShow) { isDividerShow = dividerShow; }
}
