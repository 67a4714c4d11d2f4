package app.detail;

/** A row of an invoice report; InvoiceActionTask only keeps a list of them. */
public class InvoiceRow {
}
