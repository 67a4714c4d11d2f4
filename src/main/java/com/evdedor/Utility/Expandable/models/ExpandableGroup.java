/*
 * Holds a title, a text and a child list, all fixed at construction. The list is kept as passed,
 * and getItemCount reports zero for a null list.
 */
package com.evdedor.Utility.Expandable.models;

import java.util.List;

/** A titled group of child items shown by an expandable list. */
public class ExpandableGroup<T> {
    private final String title;
    private final String text;
    private final List<T> items;

    public ExpandableGroup(String title, String text, List<T> items) {
        this.title = title;
        this.text = text;
        this.items = items;
    }

    public String getTitle() { return title; }

    public String getText() { return text; }

    public List<T> getItems() { return items; }

    public int getItemCount() { return items == null ? 0 : items.size(); }
}
