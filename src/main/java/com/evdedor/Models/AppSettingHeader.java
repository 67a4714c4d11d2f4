/*
 * Builds an ExpandableGroup of SettingItemParcel items by passing the title, text and list
 * straight to the parent constructor.
 */
package com.evdedor.Models;

import com.evdedor.Utility.Expandable.models.ExpandableGroup;

import app.detail.SettingItemParcel;

import java.util.List;

public class AppSettingHeader extends ExpandableGroup<SettingItemParcel> {

    public AppSettingHeader(String title, String text, List<SettingItemParcel> items) {
        super(title, text, items);
    }
}
