/*
 * Supplies fixed analytics event codes: static methods return the expense and app-open codes, and
 * the shared eventType instance returns the product-saved code.
 */
package config;

public class AnalyticsEvents {
    public static String convertToInvoice() { return "expense_convert_to_invoice"; }
    public static String duplicateExpense() { return "expense_duplicate"; }
    public static String invoiceAppOpened() { return "invoice_app_opened"; }
    public static final Event eventType = new Event();
    public static class Event { public String getEventCode() { return "product_saved"; } }
}
