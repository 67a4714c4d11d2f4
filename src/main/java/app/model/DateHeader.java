package app.model;

/** Order-list header for one day; timestamp is epoch millis as text. */
public final class DateHeader extends BaseRow {
    private String timestamp;
    private boolean today;

    @Override
    public int getViewType() { return 0; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public boolean isToday() { return today; }
    public void setToday(boolean today) { this.today = today; }
}
