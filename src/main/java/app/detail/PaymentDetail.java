/*
 * Holds one payment row in public fields, filled by two constructors. The longer one also sets the
 * date in milliseconds, a code and a currency. Contact names are not constructor arguments: they
 * start as "" and are set afterwards or carried over by copyPeople. Many getters are aliases over
 * one field. For example, getPaymentMethod, getItemType and getKey all return paymentType, and
 * getCurrencyInfo and getCurrencyLocale both return category.
 */
package app.detail;

/**
 * One payment row (DbQueries.getPaymentDetailList, PaymentDetailLoader). pk may hold several
 * comma-joined payment pks once payments with the same number and reference are grouped.
 */
public class PaymentDetail {
    /**
     * Only code, currency and the three name fields start as "". The rest stay null until the
     * constructor assigns them, and any of them can be null if null is passed.
     */
    public String pk, date, amount, title, note, paymentType, number, type, label, category, invoiceNumber, invoiceId,
            status, reference, code = "", currency = "", firstName = "", lastName = "", companyName = "";
    /**
     * Stays 0 when the short constructor is used.
     */
    public long dateMillis;
    /**
     * Unchecked by default; getSelected and setSelected read and write this flag.
     */
    public boolean checked;

    public PaymentDetail(String pk, String date, String amount, String title, String note, String paymentType, String number,
                         String type, String label, String category, String invoiceNumber, String invoiceId, String status,
                         String reference) {
        this.pk = pk; this.date = date; this.amount = amount; this.title = title; this.note = note; this.paymentType = paymentType;
        this.number = number; this.type = type; this.label = label; this.category = category; this.invoiceNumber = invoiceNumber;
        this.invoiceId = invoiceId; this.status = status; this.reference = reference;
    }

    public PaymentDetail(String pk, String date, String amount, String title, String note, String paymentType, String number,
                         String type, String label, String category, String invoiceNumber, String invoiceId, String status,
                         String reference, long dateMillis, String code, String currency) {
        // Chains to the short constructor so the fourteen shared fields are assigned in one place.
        this(pk, date, amount, title, note, paymentType, number, type, label, category, invoiceNumber, invoiceId, status, reference);
        // Replaces the "" defaults. A null code or currency passed in stays null.
        this.dateMillis = dateMillis; this.code = code; this.currency = currency;
    }

    public String getId() { return pk; }
    /**
     * getId and getPaymentId both return pk, which may list several pks after grouping.
     */
    public String getPaymentId() { return pk; }
    public String getPaymentNumber() { return number; }
    public String getPaymentMethod() { return paymentType; }
    public String getItemType() { return paymentType; }
    public String getKey() { return paymentType; }
    public String getDocumentType() { return type; }
    /**
     * Returns label, read as the contact's key.
     */
    public String getPeopleKey() { return label; }
    public String getCurrencyInfo() { return category; }
    public boolean getSelected() { return checked; }
    public void setSelected(boolean v) { checked = v; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    /** The contact's organisation; the reports call it customerName. */
    public String getCompanyName() { return companyName; }
    public String getCustomerName() { return companyName; }
    public String getNotes() { return note; }
    /**
     * Returns invoiceNumber, which for a grouped row can name several documents.
     */
    public String getDocumentNumbers() { return invoiceNumber; }
    /**
     * The reference is returned as the transaction id.
     */
    public String getTransactionId() { return reference; }
    public String getPaymentDate() { return date; }
    public String getCurrencyLocale() { return category; }
    /** The linked document's pk, from which the reports compute its taxes. */
    public String getTaxNumber() { return invoiceId; }
    /** Keeps the contact's names when grouped rows are merged into a new detail. */
    public PaymentDetail copyPeople(PaymentDetail o) { firstName = o.firstName; lastName = o.lastName; companyName = o.companyName; return this; }
}
