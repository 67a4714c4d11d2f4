package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The import/export field lists (asset ImportExport/ExportListFile.json), one per record kind:
 * contacts (customers/vendors), projects (tasks), items (products) and time logs. Screens name the
 * same lists differently; the aliases below return the same list.
 */
public class ExportField implements Serializable {
    private ArrayList<Field> contactFields = new ArrayList<>(), projectFields = new ArrayList<>(),
            itemFields = new ArrayList<>(), timeLogFields = new ArrayList<>();

    public ArrayList<Field> getContactFields() { return contactFields; }
    public ArrayList<Field> getCustomerFields() { return contactFields; }
    public ArrayList<Field> getFieldItems() { return contactFields; }
    public ArrayList<Field> getProjectFields() { return projectFields; }
    public ArrayList<Field> getTaskFields() { return projectFields; }
    public ArrayList<Field> getShippingFields() { return projectFields; }
    public ArrayList<Field> getOptionItems() { return projectFields; }
    public ArrayList<Field> getItemFields() { return itemFields; }
    public ArrayList<Field> getProductFields() { return itemFields; }
    public ArrayList<Field> getPaymentFields() { return itemFields; }
    public ArrayList<Field> getSwitchItems() { return itemFields; }
    public ArrayList<Field> getTimeLogFields() { return timeLogFields; }
    public ArrayList<Field> getInvoiceFields() { return timeLogFields; }
    public ArrayList<Field> getHeaderItems() { return timeLogFields; }

    /**
     * One field: its label key and default label, whether an import needs it ("1"), the CSV
     * column mapped to it on import ("" = none) and whether an export includes it.
     */
    public static class Field implements Serializable {
        private String key = "", defaultValue = "", required = "0", columnIndex = "";
        private boolean enabled;

        public String getKey() { return key; }
        public String getDefaultValue() { return defaultValue; }
        public String getDefaultName() { return defaultValue; }
        public String getRequired() { return required; }
        public void setRequired(String required) { this.required = required; }
        public String getColumnIndex() { return columnIndex; }
        public String getMappedColumn() { return columnIndex; }
        public void setMappedColumn(String column) { this.columnIndex = column; }
        public String getSelectedColumn() { return columnIndex; }
        public void setSelectedColumn(String column) { this.columnIndex = column; }
        public boolean isEnabled() { return enabled; }
        public boolean getEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public boolean getChecked() { return enabled; }
        public void setChecked(boolean checked) { this.enabled = checked; }
    }
}
