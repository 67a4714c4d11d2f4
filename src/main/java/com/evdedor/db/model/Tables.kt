/*
 * Plain mutable row holders, each with a no-argument constructor and only var properties. Every
 * class here extends SyncColumns, directly or through InvoiceColumns or TimeLogColumns, which hold
 * columns shared by several row classes here and in Rows.kt. Nullable properties start null, so an
 * absent value stays apart from zero or empty. A few properties have no field of their own and
 * read and write another property under a second spelling.
 */
package com.evdedor.db.model

// Row classes of the app's tables; DatabaseHelper fills them by column name (case and '_' ignored).
open class SyncColumns {
    /**
     * pk is the only non-null column here, defaulting to the empty string; ent and opt are
     * nullable Int.
     */
    var pk: String = ""; var ent: Int? = null; var opt: Int? = null
    var extra1: String? = null; var extra2: String? = null; var extra3: String? = null; var extra4: String? = null
    /**
     * synchid, uniqueIdentifier and guid are separate strings; nothing here links their values.
     */
    var synchid: String? = null; var uniqueIdentifier: String? = null; var guid: String? = null
    /**
     * userId and createdDate are Long while modificationDate and syncDate are String, so callers
     * convert between them themselves.
     */
    var modificationDate: String? = null; var userId: Long? = null; var createdDate: Long? = null
    var syncDate: String? = null; var isDeleted: Int? = null
    /**
     * isdeleted has no field: setting it sets isDeleted, so a value given under either spelling
     * lands in one place.
     */
    var isdeleted: Int? get() = isDeleted; set(v) { isDeleted = v }
    /**
     * Same for created_date, which reads and writes createdDate.
     */
    var created_date: Long? get() = createdDate; set(v) { createdDate = v }
}

/**
 * Holds raw bytes in imageData; every link column here is a String key, not a Long.
 */
class TableImageInfo : SyncColumns() {
    var imageToCompany: String? = null; var imageToCreditNote: String? = null; var imageToEstimate: String? = null
    var imageToInvoice: String? = null; var imageToItemLine: String? = null; var imageToPeople: String? = null
    var imagetoExpense: String? = null; var imageToItem: String? = null; var dateValue: Long? = null
    var signInfo: String? = null; var type: String? = null; var imageData: ByteArray? = null
    /**
     * selected is a non-null Boolean with a default of false, unlike the nullable column
     * properties around it.
     */
    var itemLineToTax: String? = null; var companyName: String? = null; var companyPk: String? = null; var selected = false
}

/**
 * Adds only two link strings to the shared columns.
 */
class TableExpenseImageInfo : SyncColumns() {
    var imageToExpense: String? = null; var expenseToImageInfo: String? = null
}

/**
 * Adds three alias spellings on top of its own three columns.
 */
class TableTaskNameInfo : SyncColumns() {
    var tasktoproject: String? = null; var taskname: String? = null; var tasktotimelog: String? = null
    /**
     * OPT reads and writes opt, so either spelling gives the same Int?.
     */
    var OPT: Int? get() = opt; set(v) { opt = v }
    var modificationdate: String? get() = modificationDate; set(v) { modificationDate = v }
    /**
     * Both spellings share uniqueIdentifier's field.
     */
    var uniqueidentifier: String? get() = uniqueIdentifier; set(v) { uniqueIdentifier = v }
}

/**
 * percentage is kept as a String and percentagedec as a Double; nothing here keeps the two in
 * step.
 */
class TableTaxInfo : SyncColumns() {
    var name: String? = null; var percentage: String? = null; var percentagedec: Double? = null; var type: String? = null
    var taxtousedtax: String? = null; var usedtaxtotax: String? = null; var taxtocompany: String? = null
    var taxtoinvoice: String? = null; var taxtoestimate: String? = null; var taxtocreditnote: String? = null
    var taxtoexpense: String? = null; var status: String? = null; var taxjson: String? = null
}

/**
 * Open so that TableInvoiceInfo and TableInvoiceInfoPeople in Rows.kt share every invoice column.
 */
open class InvoiceColumns : SyncColumns() {
    var invoiceId: Long? = null; var isPaypalPayment: Int? = null; var invoiceToPeople: String? = null
    /**
     * Dates here are Long and money values Double, while discount and taxValue stay String.
     */
    var dueDate: Long? = null; var entryDate: Long? = null; var ammuntDue: Double? = null; var ammountPaid: Double? = null
    var discountDec: Double? = null; var subTotal: Double? = null; var total: Double? = null; var discount: String? = null
    var discountValue: String? = null; var folder: String? = null; var invoiceStatus: String? = null; var notes: String? = null
    var number: String? = null; var phNo: String? = null; var state: String? = null; var taxValue: String? = null
    var terms: String? = null; var selectedCurrency: String? = null; var selectedTemplate: String? = null
    var invoiceToUsedTax: String? = null; var shippingCost: Double? = null; var shippingMethod: String? = null
    var invoiceHeader: String? = null; var isRecurring: Int? = null; var recurringIntervalInDay: Int? = null
    var recurringEndDate: String? = null; var recurringIntervalInString: String? = null; var recurringDate: Long? = null
    /**
     * type is Int here, though several other row classes declare a String type.
     */
    var type: Int? = null; var paymentTypes: String? = null; var dcId: String? = null
}

/**
 * Adds nothing to InvoiceColumns and exists as its own type.
 */
class TableInvoiceInfo : InvoiceColumns()

/**
 * Doesn't reuse InvoiceColumns; it declares its own overlapping set, including the people name
 * fields.
 */
class TableEstimateInfo : SyncColumns() {
    var estimateId: Long? = null; var type: Int? = null; var estimateToPeople: String? = null; var entryDate: Long? = null
    var amount: Double? = null; var amountPaid: Double? = null; var discountDec: Double? = null; var subtotal: Double? = null
    var total: Double? = null; var discount: String? = null; var discountValue: String? = null; var estimateStatus: String? = null
    var folder: String? = null; var notes: String? = null; var number: String? = null; var poNo: String? = null
    var state: String? = null; var taxValue: String? = null; var terms: String? = null; var selectedCurrency: String? = null
    var estimateToUsedTax: String? = null; var shippingCost: Double? = null; var shippingMethod: String? = null
    var estimateHeader: String? = null; var firstName: String? = null; var lastName: String? = null; var organization: String? = null
}

/**
 * Final by Kotlin's default, which is why CreditNotePeople in Rows.kt repeats these properties
 * instead of extending it.
 */
class TableCreditNoteInfo : SyncColumns() {
    var creditNoteId: Long? = null; var isPaypalPayment: Int? = null; var isRecurring: Int? = null; var creditToPeople: String? = null
    var dueDate: Long? = null; var entryDate: Long? = null; var amountDue: Double? = null; var ammountPaid: Double? = null
    var discountDec: Double? = null; var subTotal: Double? = null; var total: Double? = null; var creditHeader: String? = null
    var discount: String? = null; var discountValue: String? = null; var folder: String? = null; var invoiceStatus: String? = null
    var notes: String? = null; var number: String? = null; var poNo: String? = null; var selectedCurrency: String? = null
    var selectedTemplate: String? = null; var status: String? = null; var synId: String? = null; var taxValue: String? = null
    var terms: String? = null; var creditToUsedTax: String? = null; var type: Int? = null
}

/**
 * Also final; ExpensePeople repeats these properties.
 */
class TableExpenseInfo : SyncColumns() {
    var isRecurring: Int? = null; var recurringIntervalInDay: Int? = null; var expenseToInvoice: String? = null
    var expenseToItemLine: String? = null; var expenseToPeople: String? = null; var expenseToRecurringExpense: String? = null
    var date: Long? = null; var recurringEndDate: String? = null; var discount: Double? = null; var expenseCost: Double? = null
    var totalAmount: Double? = null; var category: String? = null; var expenseNotes: String? = null; var expenseNumber: String? = null
    var expenseStatus: String? = null; var paymentType: String? = null; var recurringIntervalInString: String? = null
    var selectedCurrency: String? = null; var status: String? = null; var syncId: String? = null; var expenseToUsedTax: String? = null
}

/**
 * Uses all-lowercase names, unlike the camelCase of most other classes here.
 */
class TableTaskLineInfo : SyncColumns() {
    var ispercentage: Int? = null; var tasklinetoestimate: String? = null; var tasklinetoinvoice: String? = null
    var tasklinetocreditnote: String? = null; var tasklinetotask: String? = null; var tasklinetotax: String? = null
    /**
     * hours, rate and total are Double here, while TableTaskInfo keeps hours and rate as String.
     */
    var discountvalue: Double? = null; var hours: Double? = null; var rate: Double? = null; var total: Double? = null
    var invoiceid: String? = null; var timenotes: String? = null; var todoitemid: String? = null; var orderindex: Int? = null
    var taskname: String? = null
}

/**
 * quantity, rate and discount are String here, while returnValue is Double.
 */
class TableItemLineInfo : SyncColumns() {
    var orderindex: Int? = null; var discountType: String? = null; var itemLineToEstimate: String? = null
    var itemLineToInvoice: String? = null; var description: String? = null; var discount: String? = null
    var quantity: String? = null; var unit: String? = null; var rate: String? = null; var itemLineToItem: String? = null
    var itemLineToCreditNote: String? = null; var category: String? = null; var itemLineToTax: String? = null
    var imageData: ByteArray? = null; var dcItemLine: String? = null; var returnValue: Double? = null; var taxes: String? = null
}

/**
 * status is Int here, while most classes declare it as String.
 */
class TableTaskInfo : SyncColumns() {
    var tasktocompany: String? = null; var tasktoproject: String? = null; var hours: String? = null; var rate: String? = null
    var isfromtimelog: String? = null; var notes: String? = null; var taskname: String? = null; var tasktype: String? = null
    /**
     * sac_code keeps its underscore as a property name.
     */
    var tasktotax: String? = null; var istaxable: Int? = null; var sac_code: String? = null; var unit: String? = null
    var taxpks: String? = null; var taxid: String? = null; var status: Int? = null
}

/**
 * Open so TableTimeLogInfo and TimeLogProjectTask share these columns.
 */
open class TimeLogColumns : SyncColumns() {
    var timelogtocompany: String? = null; var timelogtoproject: String? = null; var timelogtotask: String? = null
    var timelogtotaskinfo: String? = null; var entrydate: Long? = null; var invoiceid: String? = null
    var iscreatedinvoice: String? = null; var notes: String? = null; var second: String? = null; var syncid: String? = null
    var iscontinue: Int? = null; var lastcontinuedate: String? = null; var lastelapsedtime: String? = null
    /**
     * A second spelling of uniqueIdentifier with no field of its own.
     */
    var uniqueidentifier: String? get() = uniqueIdentifier; set(v) { uniqueIdentifier = v }
    var projectname: String? = null; var taskname: String? = null; var rate: Double? = null
}

/**
 * Adds nothing to TimeLogColumns.
 */
class TableTimeLogInfo : TimeLogColumns()

/**
 * Link and name columns are String; no numeric columns beyond the shared ones.
 */
class TableProjectInfo : SyncColumns() {
    var projectocompany: String? = null; var projectName: String? = null; var projectToPeople: String? = null
    var description: String? = null; var status: String? = null
}

/**
 * quantity and price are Double while buyPrice is String.
 */
class TableNewItemInfo : SyncColumns() {
    var itemtocompany: String? = null; var itemName: String? = null; var code: String? = null; var notes: String? = null
    var quantity: Double? = null; var price: Double? = null; var buyPrice: String? = null; var unit: String? = null
    var currency: String? = null; var taxPks: String? = null; var taxable: Int? = null; var stockOn: Int? = null
    var taxJson: String? = null; var hsn: String? = null; var categoryId: String? = null; var sortOrder: Int? = null
}

/**
 * companyLogo holds raw bytes; all other company fields are String.
 */
class TableCompaniesInfo : SyncColumns() {
    var companyName: String? = null; var currency: String? = null; var companyVat: String? = null; var companyEmail: String? = null
    var companyPhone: String? = null; var companyWeb: String? = null; var companyCity: String? = null; var companyState: String? = null
    var companyCountry: String? = null; var companyZip: String? = null; var companyStreet1: String? = null
    var companyStreet2: String? = null; var companyLogo: ByteArray? = null; var companyTax: String? = null
    var companyTaxNumber: String? = null; var companyLanguage: String? = null; var settingsJson: String? = null
    var paymentMethods: String? = null; var template: String? = null; var appType: String? = null; var status: String? = null
    var firstMonthYear: String? = null; var billingMonth: String? = null; var pdfJson: String? = null; var estimateJson: String? = null; var cnJson: String? = null
    var poJson: String? = null; var proformaJson: String? = null; var paypalEmail: String? = null; var emailBcc: String? = null; var emailCc: String? = null
}

/**
 * categoryid is the only Int column added here.
 */
class TableUsedDiscountInfo : SyncColumns() {
    var name: String? = null; var value: String? = null; var type: String? = null; var useddiscounttodiscount: String? = null
    var useddiscounttocompany: String? = null; var categoryid: Int? = null; var itempk: String? = null
}

/**
 * date is a String here, not a Long like the dates in InvoiceColumns.
 */
class TablePaymentInfo : SyncColumns() {
    var paymentNumber: String? = null; var date: String? = null; var ammount: Double? = null; var paymentToInvoice: String? = null
    var paymentToCreditNote: String? = null; var paymentMode: String? = null; var notes: String? = null; var peopleId: String? = null
    var companyId: String? = null; var type: Int? = null; var transactionId: String? = null; var status: String? = null
}

/**
 * userIdKey is a String separate from the inherited Long userId.
 */
class TableUserPermission : SyncColumns() {
    var module: String? = null; var permission: String? = null; var userIdKey: String? = null; var companyId: String? = null
}

class TableSettingInfo : SyncColumns() {
    var settingKey: String? = null; var type: Int? = null; var userValue: Int? = null; var settingsFor: Int? = null
    /**
     * count and totalcount are non-null Int defaulting to 0, so a missing value reads as 0, unlike
     * countryId, which stays null.
     */
    var settingsToCompany: String? = null; var count: Int = 0; var totalcount: Int = 0; var countryId: Int? = null
    var countryCode: String? = null
}
