package common;

/** A detail row of a document template (held by InvoiceActionTask). */
public class DetailRow {
}
