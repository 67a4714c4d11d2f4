/*
 * Declares the data-access contract for payment rows (TablePaymentInfo) and for joined result
 * shapes that pair payments with people, invoices and credit notes, or that total amounts by
 * currency. Several reads take a prebuilt SupportSQLiteQuery instead of plain arguments, so the
 * SQL and its bound values come from the caller. Other methods filter by invoice number, person,
 * company or payment number, and the rest cover inserts, per-field updates, deletes and counts.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.evdedor.db.model.TablePaymentInfo;
import com.evdedor.db.model.additional.PaymentCustom;
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote;
import com.evdedor.db.model.additional.PaymentPeople;
import com.evdedor.db.model.additional.PaymentSumCurrency;
import com.evdedor.db.model.additional.PaymentTotalSelectedCurrancy;

import java.util.List;

public interface PaymentDao {
    void insertPayment(TablePaymentInfo paymentModel);

    void insertPayments(List<TablePaymentInfo> payments);

    List<TablePaymentInfo> getPaymentsByInvoice(String invoiceNumber);

    void deletePaymentsByInvoice(String invoiceNumber);

    /**
     * The invoice is identified by a long primary key, whereas most other methods here refer to
     * invoices, people and companies by strings.
     */
    void updatePaymentInvoice(long updatedInvoicePk, String invoiceNumber);

    void deletePaymentsByCompany(String company);

    void updatePaymentPeople(long peoplePK, String people);

    void updatePaymentCreditNote(String paymentNumber, String creditnote, String modelcreditid);

    List<TablePaymentInfo> getPaymentsForInvoice(String invoiceNumber, String peoplename, String companyId);

    TablePaymentInfo getPaymentByNumber(String paymentNumber);

    List<TablePaymentInfo> getPaymentsByQuery(SupportSQLiteQuery query);

    List<TablePaymentInfo> getPaymentsByNumber(String paymentNumber);

    List<PaymentPeople> getPeoplePayments(SupportSQLiteQuery query);

    List<PaymentInfoInvoiceCredintNote> getPaymentCreditNotesByPeople(String people);

    List<PaymentInfoInvoiceCredintNote> getPaymentCreditNotes(String company);

    String getLatestPaymentNumber(SupportSQLiteQuery query);

    List<PaymentInfoInvoiceCredintNote> getInvoiceCreditNotes(SupportSQLiteQuery query);

    List<PaymentInfoInvoiceCredintNote> getInvoiceCreditsByNumber(String number);

    List<PaymentInfoInvoiceCredintNote> getCreditNotesForPeople(String people);

    List<PaymentInfoInvoiceCredintNote> getCreditNotesByCompany(String company);

    /**
     * Here the date is a long, while getPaymentAmountsByDate takes its date as a String, so
     * callers must pass the form each method declares.
     */
    List<PaymentTotalSelectedCurrancy> getSelectedCurrencyTotals(String company, String currency, long date);

    List<PaymentPeople> getPaymentPeopleList(SupportSQLiteQuery query);

    List<PaymentSumCurrency> getPaymentSumsByCurrency(SupportSQLiteQuery query);

    List<Double> getPaymentAmountsByDate(String company, String date);

    void updatePaymentDetails(long invoiceId, String number, String toInvoice, String fileLocalName);

    /**
     * The amount is written as a long, while amounts read back by getPaymentAmounts and
     * getPaymentAmountsByDate come out as Double values.
     */
    void updatePaymentAmount(String paymentNumber, long paymentAmount, String paymentCurrency);

    List<String> getPaymentNumbersByCompany(String company);

    List<String> getPaymentStatus(String pk);

    List<Double> getPaymentAmounts(String company);

    List<PaymentCustom> getCustomPayments(SupportSQLiteQuery sql);

    void deletePaymentsByPeople(String peopleId);

    void updatePaymentRecord(TablePaymentInfo payment);

    List<PaymentInfoInvoiceCredintNote> getAllPaymentCredits();

    void deleteAllPayments();

    int countAllPayments();

    int countPaymentsByCompany(String company);

    int countUnsyncedPayments();

    /**
     * This method and getPaymentValue work on a single string value by key and do not name the
     * column they touch.
     */
    void updatePaymentValue(String paymentKey, String value);

    int countPayments(SupportSQLiteQuery query);

    List<PaymentInfoInvoiceCredintNote> getCreditNotes(String first, String second, String third);

    String getPaymentValue(String key);
}
