package app.document;

/** A two-pane host whose list screens show or hide the detail pane. */
public interface TimelogCallbacks {
    void setDetailPaneVisible(boolean visible);
}
