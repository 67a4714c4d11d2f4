/*
 * Result holders for joined and aggregate queries, with the same no-argument, all-var shape as the
 * table rows. Some extend SyncColumns, InvoiceColumns or TimeLogColumns to carry a table's columns
 * and add people name fields; others are small standalone classes for sums, counts and keys.
 * PeopleNames lets code read firstname, lastname and organixation from CreditNotePeople or
 * ExpensePeople through one type. InvoiceCountData alone is immutable and hands out its counts as
 * an array in fixed order.
 */
package com.evdedor.db.model.additional

import com.evdedor.db.model.*

// Joined / aggregate rows read by DatabaseHelper queries (filled by column name).
interface PeopleNames { var firstname: String?; var lastname: String?; var organixation: String? }

/**
 * Repeats TableCreditNoteInfo's properties plus shippingCost, since that class is final and can't
 * be extended.
 */
class CreditNotePeople : PeopleNames, SyncColumns() {
    var shippingCost: Double? = null
    var creditNoteId: Long? = null; var isPaypalPayment: Int? = null; var isRecurring: Int? = null; var creditToPeople: String? = null
    var dueDate: Long? = null; var entryDate: Long? = null; var amountDue: Double? = null; var ammountPaid: Double? = null
    var discountDec: Double? = null; var subTotal: Double? = null; var total: Double? = null; var creditHeader: String? = null
    var discount: String? = null; var discountValue: String? = null; var folder: String? = null; var invoiceStatus: String? = null
    var notes: String? = null; var number: String? = null; var poNo: String? = null; var selectedCurrency: String? = null
    var selectedTemplate: String? = null; var status: String? = null; var synId: String? = null; var taxValue: String? = null
    var terms: String? = null; var creditToUsedTax: String? = null; var type: Int? = null
    /**
     * Each override has its own field, defaulting to null.
     */
    override var firstname: String? = null; override var lastname: String? = null; override var organixation: String? = null
}

/**
 * Repeats TableExpenseInfo's properties because that class is final.
 */
class ExpensePeople : PeopleNames, SyncColumns() {
    var isRecurring: Int? = null; var recurringIntervalInDay: Int? = null; var expenseToInvoice: String? = null
    var expenseToItemLine: String? = null; var expenseToPeople: String? = null; var expenseToRecurringExpense: String? = null
    var date: Long? = null; var recurringEndDate: String? = null; var discount: Double? = null; var expenseCost: Double? = null
    var totalAmount: Double? = null; var category: String? = null; var expenseNotes: String? = null; var expenseNumber: String? = null
    var expenseStatus: String? = null; var paymentType: String? = null; var recurringIntervalInString: String? = null
    var selectedCurrency: String? = null; var status: String? = null; var syncId: String? = null; var expenseToUsedTax: String? = null
    override var firstname: String? = null; override var lastname: String? = null; override var organixation: String? = null
}

/**
 * Gets every invoice column from InvoiceColumns; its name fields are camelCase, unlike
 * PeopleNames.
 */
class TableInvoiceInfoPeople : InvoiceColumns() {
    var firstName: String? = null; var lastName: String? = null; var organization: String? = null; var peoplecurrency: String? = null
}

/**
 * Holds only the estimate fields this class lists, not TableEstimateInfo's full set.
 */
class TableEstimateInfoPeople : SyncColumns() {
    var estimateToPeople: String? = null; var number: String? = null; var total: Double? = null; var state: String? = null
    var firstName: String? = null; var lastName: String? = null; var organization: String? = null
}

/**
 * estimateStatus and selectedCurrency are kept here alongside the name fields.
 */
class EstimatePeople : SyncColumns() {
    var number: String? = null; var total: Double? = null; var estimateStatus: String? = null; var entryDate: Long? = null
    var firstName: String? = null; var lastName: String? = null; var organization: String? = null; var selectedCurrency: String? = null
}

/**
 * due, total and paid are Double while hours is Long.
 */
class PeopleDue : SyncColumns() {
    var firstname: String? = null; var lastname: String? = null; var organixation: String? = null; var email: String? = null
    var phone: String? = null; var mobile: String? = null; var status: String? = null; var peoplecurrency: String? = null
    var peopletocompany: String? = null; var type: String? = null; var imageurl: String? = null; var due: Double? = null
    /**
     * These aggregates have no defaults beyond null, so a missing sum stays null rather than 0.
     */
    var total: Double? = null; var paid: Double? = null; var hours: Long? = null
    var website: String? = null; var addressline1: String? = null; var addressline2: String? = null; var city: String? = null; var state: String? = null
    var zipcode: String? = null; var country: String? = null; var shipaddressline1: String? = null; var shipaddressline2: String? = null; var shipcity: String? = null
    var shipstate: String? = null; var shipzipcode: String? = null; var shipcountry: String? = null; var notes: String? = null; var fax: String? = null
    var taxnumber: String? = null; var paymentreminder: String? = null
}

/**
 * A shorter people row than PeopleDue, with no amounts.
 */
class PeopleCustom : SyncColumns() {
    var firstname: String? = null; var lastname: String? = null; var organixation: String? = null; var email: String? = null
    var phone: String? = null; var status: String? = null; var peoplecurrency: String? = null
}

/**
 * The project name and its people link are kept alongside the person's name fields.
 */
class ProjectPeople : SyncColumns() {
    var projectName: String? = null; var projectToPeople: String? = null
    var firstname: String? = null; var lastname: String? = null; var organixation: String? = null
}

/**
 * Open and empty, so it carries exactly TimeLogColumns' properties.
 */
open class TimeLogProjectTask : TimeLogColumns()

class PaymentInfoInvoiceCredintNote : SyncColumns() {
    /**
     * type is a String here, while TablePaymentInfo declares it as Int.
     */
    var date: String? = null; var paymentMode: String? = null; var notes: String? = null; var peopleId: String? = null; var transactionId: String? = null; var type: String? = null
    var paymentNumber: String? = null; var ammount: Double? = null; var paymentToInvoice: String? = null
    var paymentToCreditNote: String? = null; var number: String? = null; var accountId: String? = null; var code: String? = null
    var extraJson: String? = null; var fax: String? = null; var priority: String? = null; var timezone: String? = null
}

/**
 * Only number, amount and date of a payment plus the payer's name.
 */
class PaymentPeople : SyncColumns() {
    var paymentNumber: String? = null; var ammount: Double? = null; var date: String? = null
    var firstname: String? = null; var lastname: String? = null; var organixation: String? = null
}

/**
 * Same payment fields as PaymentPeople, without names.
 */
class PaymentCustom : SyncColumns() { var paymentNumber: String? = null; var ammount: Double? = null; var date: String? = null }
/**
 * Same shape as PaymentTotalSelectedCurrancy; the two are separate types.
 */
class PaymentSumCurrency { var currency: String? = null; var total: Double? = null }
class PaymentTotalSelectedCurrancy { var currency: String? = null; var total: Double? = null }
/**
 * count is non-null and starts at 0, while total stays null when absent.
 */
class ExpenseCount { var count: Int = 0; var total: Double? = null }
/**
 * Both counts default to 0.
 */
class PeopleCount { var count1: Int = 0; var count2: Int = 0 }
/**
 * pk is non-null and starts empty; count defaults to 0.
 */
class InvoiceInfoCountPeople { var pk: String = ""; var firstName: String? = null; var lastName: String? = null
    var organization: String? = null; var count: Int = 0; var totalsum: Double? = null; var selectedcurrency: String? = null }
class NewItemInfoTopProduct { var taskPK: String? = null; var taskname: String? = null; var rate: Double? = null; var selectedCurrency: String? = null }
/**
 * Keys ppk, epk and peoplepk are Strings, with quantity and rate Double.
 */
class StockLine { var quantity: Double? = null; var rate: Double? = null; var ppk: String? = null; var epk: String? = null; var peoplepk: String? = null
    var firstname: String? = null; var lastname: String? = null; var organixation: String? = null }
/**
 * A data class, so equals, hashCode and copy cover all twelve properties; every one has a default,
 * which also gives it a no-argument constructor.
 */
data class PaymentInfoRow(var pk: String? = null, var ent: Int? = null, var opt: Int? = null, var date: String? = null, var ammount: Double? = null,
    var notes: String? = null, var paymentNumber: String? = null, var paymentToCreditNote: String? = null, var paymentMode: String? = null,
    var peopleId: String? = null, var companyId: String? = null, var paymentToInvoice: String? = null)
/**
 * dc_returnvalue keeps its underscore as a property name.
 */
class ItemLineCount { var dc_returnvalue: Double? = null; var totalquantity: Double? = null }
/**
 * pk is non-null and starts as the empty string.
 */
class PkRecurringDateData { var pk: String = ""; var recurringDate: Long? = null }
/**
 * pk is nullable here, unlike SyncColumns.pk.
 */
class TablePK { var pk: String? = null }

/**
 * data builds a new IntArray on every read, in constructor order: index 0 is invoiceTotalRecod and
 * index 16 paymentMadeTotalRecord, so reordering either list changes what each index means.
 */
class InvoiceCountData(
    val invoiceTotalRecod: Int, val estimateTotalRcod: Int, val poTotalRecod: Int, val expenseTotalRecord: Int,
    val timeLogTotalRecord: Int, val creditNoteTotalRecord: Int, val paymentTotal: Int, val projectCounts: Int,
    val productCounts: Int, val serviceTotalRecord: Int, val deliveryChallanTotalRecord: Int, val salesTotalRecord: Int,
    val orderTotalRecord: Int, val proformaTotalRecord: Int, val billTotalRecod: Int, val debitNoteTotalRecord: Int,
    val paymentMadeTotalRecord: Int
) { val data: IntArray get() = intArrayOf(invoiceTotalRecod, estimateTotalRcod, poTotalRecod, expenseTotalRecord,
        timeLogTotalRecord, creditNoteTotalRecord, paymentTotal, projectCounts, productCounts, serviceTotalRecord,
        deliveryChallanTotalRecord, salesTotalRecord, orderTotalRecord, proformaTotalRecord, billTotalRecod,
        debitNoteTotalRecord, paymentMadeTotalRecord) }
