package common;

/** Template data of a document (held by InvoiceActionTask). */
public class TemplateData {
}
