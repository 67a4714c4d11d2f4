/*
 * Mutable holder for a value, a label and a position. Every field starts null and changes only
 * through its setters; position is a boxed Integer, so it can stay unset.
 */
package app.model;

public final class KeyValueItem {
    private String value;
    private String label;
    private Integer position;

    public final Integer getPosition() {
        return this.position;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setPosition(Integer position) {
        this.position = position;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
