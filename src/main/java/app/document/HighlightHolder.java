package app.document;

/** A row that highlights while it is dragged. */
public interface HighlightHolder {
    void onItemSelected();

    void onItemClear();
}
