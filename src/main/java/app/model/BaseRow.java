package app.model;

/** A row of the order list: a date header (0) or an item (1). */
public abstract class BaseRow {
    public abstract int getViewType();
}
