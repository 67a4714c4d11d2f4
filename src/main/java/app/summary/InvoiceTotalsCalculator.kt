/*
 * Builds the money summary (subtotal, discounts, per-tax totals, deposit, round-off and balance)
 * for one stored document, chosen by a numeric document type and a primary key. computeTotals
 * reads the document's header row into the class fields, then calls loadItems, which turns task
 * lines and product/expense lines into TaskProductData entries with their matched taxes attached,
 * then calls finishTotals. finishTotals sums the lines, works out inclusive, exclusive and
 * compound taxes per line, merges them into one list keyed by parent tax, and packs everything
 * into a SummaryData. The header fields and both product lists are shared state, so the header
 * must be loaded before loadItems and both before finishTotals.
 */
package app.summary

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import constants.AppConstants
import app.detail.AmountUtils
import app.detail.AppUtils
import app.detail.ClientInfo
import app.detail.ContactRecord
import app.detail.CreditDetailLoader
import app.detail.EstimateDetail
import app.detail.EstimateDetailLoader
import app.detail.ExpenseDetailStore
import app.detail.ExpenseItemLoader
import app.detail.InvoiceDetailStore
import app.detail.LineItem
import app.detail.MediaItem
import app.detail.PaymentDetails
import app.detail.ProductDetailStore
import app.detail.TaskLineLoader
import app.detail.TaskLoader
import app.detail.TaxItem
import app.detail.UsedTaxStore
import com.evdedor.Models.TaskProductData
import com.evdedor.Models.TaxModel
import com.evdedor.timetracker.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Holds per-document state that computeTotals fills and finishTotals reads. The lists are appended
 * to and never cleared, so one instance serves one computeTotals call; a second call on the same
 * instance adds every line a second time.
 */
class InvoiceTotalsCalculator(
    private val context: Activity,
    private val documentType: Int,
    private val mainPK: String,
    private val langCode: String,
    private val langCountry: String,
    private val getDecimal: String
) {

    /**
     * Document-level discount value, read as a percent when percent is "P" and as a flat amount
     * otherwise; it stays 0.0 for credit, debit and expense documents.
     */
    private var percentageDec  = 0.0
    /**
     * Header amount that finishTotals adds on top of the line subtotal; it comes from the
     * estimate, invoice or expense header and stays 0.0 for credit and debit notes.
     */
    private var estimateAmount = 0.0
    /**
     * Deposit value from the invoice extra JSON, treated as a percent of the total when percentage
     * is true and as a flat amount otherwise.
     */
    private var depositeAmt    = 0.0
    private var paidAmount     = 0.0
    /**
     * Round-off mode parsed from the "isroundoff" JSON key and passed unchanged to
     * AppUtils.applyRoundOff.
     */
    private var roundOff       = 0
    private var percentage     = false
    /**
     * Raw line rows loaded in loadItems; task rows are left empty for expense documents (type 11).
     */
    private var taskListArray  = arrayListOf<ContactRecord>()
    private var expListArray   = arrayListOf<LineItem>()
    /**
     * Only one of these header rows is filled, depending on which branch of computeTotals runs;
     * the others keep their empty defaults.
     */
    private var staticRow  = PaymentDetails()
    private var invoiceRow = EstimateDetail()
    private var receiptRow = ClientInfo()
    /**
     * Expense header for type 11; loadItems reads its name to find the expense items, so
     * computeTotals must set it before calling loadItems.
     */
    private var expenseArray = MediaItem()

    /**
     * Converted lines that finishTotals prices; finishTotals also adds or updates entries in each
     * line's tax list while it works.
     */
    private var taskProductList     = arrayListOf<TaskProductData>()
    private var expenseProductList  = arrayListOf<TaskProductData>()

    /**
     * Amount from InvoiceDetailStore.getCreditNotePaidAmount; finishTotals subtracts it from both
     * the balance and the deposit due, and it stays 0.0 outside the invoice branch.
     */
    private var creditAmount   = 0.0
    /**
     * Header discount mode taken from one string: percent is its first character, and companyval
     * is the text from index 2 on. When companyval is "Y", the document discount is spread onto
     * each line's base before taxes.
     */
    private var companyval     = "N"
    private var percent        = "P"
    /**
     * Per-tax totals across all lines, one row per parentTaxPk; finishTotals rebuilds it from
     * empty on each call.
     */
    private var taxListArray   = ArrayList<TaxModel>()

    /**
     * Read only for the "HourKey" and "HoursKey" unit labels that loadItems puts on some task
     * lines.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE)

    // ── Sub-routines ──────────────────────────────────────────────────────────

    private fun loadItems() {
        // Reads the line rows for the current document, sorts them, and matches each line's tax
        // ids against the document's used-tax rows. It fills taskProductList and
        // expenseProductList. It depends on mainPK, documentType and, for expenses, expenseArray
        // having been set first.
        val taskLineLoader = TaskLineLoader()
        val expenseItemLoader = ExpenseItemLoader()
        val documentTitle: String
        // The localized title is passed to both loaders together with mainPK. Types 1, 14, 17 and
        // any unknown type all map to the invoices title.
        documentTitle = when (documentType) {
            1    -> context.resources.getString(R.string.invoices)
            2    -> context.resources.getString(R.string.estimates)
            3    -> context.resources.getString(R.string.po)
            4    -> context.resources.getString(R.string.creditnotes)
            11   -> context.resources.getString(R.string.expense)
            13   -> context.resources.getString(R.string.proforma_invoices)
            14   -> context.resources.getString(R.string.invoices)
            16   -> context.resources.getString(R.string.delivery_challans)
            17   -> context.resources.getString(R.string.invoices)
            18   -> context.resources.getString(R.string.debitnotes)
            else -> context.resources.getString(R.string.invoices)
        }
        // Expense documents have no task lines. Their items are keyed by the expense header's
        // name, not by mainPK, and an empty or null name gives an empty list without a load.
        if (documentType == 11) {
            taskListArray = arrayListOf()
            expListArray  = if (expenseArray.name.isNullOrEmpty()) arrayListOf()
                            else expenseItemLoader.loadExpenseItems(context, "", expenseArray.name, "")
            // the sorted copy is not kept
            expListArray.sortedWith(InvoiceEntryKeyComparator())
        } else {
            // Every other type loads its task lines and product lines by mainPK and title. Each
            // list is sorted only when it has at least two rows, which keeps empty and single-row
            // lists as loaded.
            taskListArray = taskLineLoader.loadTaskLines(context, "", mainPK, documentTitle)
            expListArray  = expenseItemLoader.loadExpenseItems(context, "", mainPK, documentTitle)
            if (taskListArray.size > 1) taskListArray.sortWith(TaxItemComparator())
            if (expListArray.size > 1)  expListArray.sortWith(InvoiceEntryComparator())
        }

        // Selects the used-tax table for the document family. Any type not listed gets an empty
        // table name, which is still passed to loadUsedTaxes.
        val usedTaxTableName = when (documentType) {
            1, 14, 17 -> "usedtaxtoinvoice"
            2, 16, 3, 13 -> "usedtaxtoestimate"
            4, 18 -> "usedtaxtocreditnote"
            11 -> "usedtaxtoexpense"
            else -> ""
        }

        // The document's used-tax rows. These are the only taxes a line can match by id; a line id
        // with no row here is dropped silently.
        val usedTaxList = UsedTaxStore()
            .loadUsedTaxes(context, mainPK, usedTaxTableName, "")


        // Created once and reused for each task line lookup and each product lookup in the loops
        // below.
        val taskAccess = TaskLoader()
        val productList = ProductDetailStore()

        // Builds a list of the used taxes with no duplicates and with group taxes (extra1 "G")
        // left out. It is shared by every product line and passed to expandGroupTax later.
        val taxList1 = arrayListOf<TaxItem>()
        for (model in usedTaxList) {
            // A row is skipped when a TaxItem whose id equals its type is already in the list, so
            // the first row for each type wins.
            val fv = taxList1.find { it.id == model.type }
            if (fv == null && model.extra1 != "G") {
                val usedTax = TaxItem(
                    model.type, "1", "1", model.percentageDec, model.createdDate,
                    model.extra1, model.extra2, "", model.extra3, ""
                )

                taxList1.add(usedTax)
            }
        }

        // Turns each task line into a TaskProductData. It looks up the task for client, project
        // and status, collects the line's tax ids, and maps discount flags into codes.
        if (taskListArray.isNotEmpty()) {
            // Reused across lines and cleared at the top of each iteration.
            val lineTaxIds = arrayListOf<String>()
            for (i in taskListArray.indices) {
                lineTaxIds.clear()
                // title becomes the line's text and city holds the task key used for the lookup.
                val name                  = taskListArray[i].title
                val taskPk                = taskListArray[i].city
                val productTaxArrayList   = arrayListOf<TaxModel>()

                var clientPk = ""; var projectId = ""; var projectTitle = ""
                var status = ""

                // A global flag is raised just around the task lookup so code that reads
                // AppConstants can tell a details load is in progress.
                AppConstants.loadingTaskDetails = true
                val cursor = taskAccess.loadTasksByType(context, "",  taskPk)
                AppConstants.loadingTaskDetails = false
                // When the task is found, the line's own code wins over the task's address as the
                // client key. Status, project title and project id come from the first match. When
                // it is not found, all four stay empty.
                if (cursor.size > 0) {
                    clientPk     = if (taskListArray[i].code != "") taskListArray[i].code else cursor[0].address
                    status       = cursor[0].status
                    projectTitle = cursor[0].projectName2
                    projectId    = cursor[0].city
                }

                // Tax ids come from the line's extra JSON when it is present, else from the
                // comma-separated tag. setTaxType stays empty unless the JSON names one.
                var jsonTax1Array      = JSONArray()
                var setTaxType         = ""

                // Malformed JSON in extra is not caught here, so the JSONException leaves
                // loadItems and computeTotals.
                if (taskListArray[i].extra != null && taskListArray[i].extra != "") {
                    val jsonObject = JSONObject(taskListArray[i].extra)
                    // Either key spelling, "taxType" or "TaxType", is accepted, with the lowercase
                    // one checked first.
                    if (jsonObject.has("Tax1")) jsonTax1Array = jsonObject.getJSONArray("Tax1")
                    setTaxType = if (jsonObject.has("taxType")) jsonObject["taxType"].toString()
                                 else if (jsonObject.has("TaxType")) jsonObject["TaxType"].toString()
                                 else ""
                } else {
                    if (taskListArray[i].tag != null) {
                        // Trailing empty pieces are dropped and inner empty pieces are kept, so
                        // "3,5," gives ids "3" and "5", while "3,,5" gives "3", "" and "5".
                        val general = Regex(",").split(taskListArray[i].tag, 0)
                        var actualSize = general.size
                        while (actualSize > 0 && general[actualSize - 1].isEmpty()) actualSize--
                        val array = general.subList(0, actualSize)
                        for (index in array.indices) {
                            jsonTax1Array.put(array[index].trim())
                        }
                    }
                }

                // Each listed id is compared, trimmed, with every used-tax row's type. A hit adds
                // a new TaxModel built from that row, so the line never shares the row object.
                if (jsonTax1Array.length() > 0) {
                    for (y in 0 until jsonTax1Array.length()) {
                        val taxId = jsonTax1Array.getString(y)
                        if (usedTaxList.isNotEmpty()) {
                            for (model in usedTaxList) {
                                // lineTaxIds is cleared for each line. Each tax id is
                                // therefore attached at most once per line, even when it is listed
                                // twice or matched by several used-tax rows.
                                if (taxId.trim() == model.type && !lineTaxIds.contains(model.type)) {
                                    lineTaxIds.add(model.type ?: "")
                                    // model belongs to usedTaxList, which all lines share, so the
                                    // line's tax type is kept locally. A later line without its own
                                    // tax type sees the stored value.
                                    val lineTaxType = if (setTaxType != "") setTaxType else model.extra2
                                    val lineTax = TaxModel(
                                        model.type ?: "", model.id ?: "", model.createdDate ?: "",
                                        model.percentageDec?.toDouble() ?: 0.0,
                                        model.extra1 ?: "", lineTaxType ?: "", extra2 = model.extra3 ?: ""
                                    )
                                    productTaxArrayList.add(lineTax)
                                }
                            }
                        }
                    }
                }

                // phone "1" marks a percent discount ("P"), and any other value marks a flat
                // amount ("A"). finishTotals relies on exactly these two codes.
                val discountType: String = if (taskListArray[i].phone == "1") "P" else "A"
                // The discount counts as shown unless kind is exactly "0", and the label is only
                // kept as description when it is shown.
                val discountShow = taskListArray[i].kind != "0"
                val discDescription = if (taskListArray[i].label != null && discountShow) taskListArray[i].label else ""
                // When a shown discount has no project id, types 14, 17 and any type not listed
                // get a unit label from preferences instead. A postcode of 1.0 or less picks the
                // singular key, for example 1.0 gives "Hour" and 2.5 gives "Hours".
                if (discountShow && projectId.equals("", true)) {
                    if (documentType != 2 && documentType != 16 && documentType != 3 &&
                        documentType != 13 && documentType != 4 && documentType != 18 && documentType != 1) {
                        projectId = if (taskListArray[i].postcode.toDouble() <= 1.0)
                            prefs.getString("HourKey", "Hour")!!
                        else
                            prefs.getString("HoursKey", "Hours")!!
                    }
                }

                val productTax: String = if (taskListArray[i].region == "") "0.0" else taskListArray[i].region
                val productLine = TaskProductData(
                    taskPk, taskListArray[i].key, clientPk, projectTitle,
                    taskListArray[i].postcode.toDouble(),
                    taskListArray[i].country.toDouble(),
                    taskListArray[i].website.toDouble(),
                    productTaxArrayList,
                    productTax.toDouble(),
                    discountType, name, discountShow, taxList1, false,
                    discDescription, projectId, "", status
                )
                taskProductList.add(productLine)
            }
        }

        // Converts the product/expense item rows in the same way: tax ids from JSON or a comma
        // list, matched against usedTaxList, then product details added when a product key is
        // present.
        if (expListArray.isNotEmpty()) {
            val lineTaxIds = arrayListOf<String>()
            for (i in expListArray.indices) {
                lineTaxIds.clear()
                val details = expListArray[i].notes
                val productTaxArrayList = arrayListOf<TaxModel>()
                // setTaxType starts as "1" and stays "1" when the JSON has no type key or fails to
                // parse. It becomes "" only for the comma-list path, so that each matched tax
                // keeps its used-tax row's extra2.
                var jsonTax1Array      = JSONArray()
                var setTaxType         = "1"

                // Unlike the task loop, JSON errors here are caught and logged. A bad Tax1 value
                // then leaves the line with no tax ids, or with ids read before the failure.
                if (expListArray[i].taxJson != null && expListArray[i].taxJson != "") {
                    try {
                        val jsonObject = JSONObject(expListArray[i].taxJson)
                        // A Tax1 equal to an empty string is skipped, while a Tax1 that is not an
                        // array throws inside getJSONArray and lands in the catch.
                        if (jsonObject.has("Tax1") && jsonObject["Tax1"] != "") {
                            jsonTax1Array = jsonObject.getJSONArray("Tax1")
                        }
                        setTaxType = if (jsonObject.has("taxType")) jsonObject["taxType"].toString()
                                     else if (jsonObject.has("TaxType")) jsonObject["TaxType"].toString()
                                     else "1"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (expListArray[i].taxIds != null) {
                        // Same split rule as the task tags: trailing empty ids are removed and
                        // inner ones are kept.
                        val general = Regex(",").split(expListArray[i].taxIds, 0)
                        var actualSize = general.size
                        while (actualSize > 0 && general[actualSize - 1].isEmpty()) actualSize--
                        val array = general.subList(0, actualSize)
                        for (index in array.indices) {
                            jsonTax1Array.put(array[index].trim())
                        }
                        setTaxType = ""
                    } else {
                        setTaxType = "1"
                    }
                }

                // Same matching as in the task loop: one TaxModel per distinct used-tax type per
                // line, with lineTaxType falling back to the row's extra2 when setTaxType is
                // empty.
                if (jsonTax1Array.length() > 0) {
                    for (y in 0 until jsonTax1Array.length()) {
                        val taxId = jsonTax1Array.getString(y)
                        if (usedTaxList.isNotEmpty()) {
                            for (model in usedTaxList) {
                                if (taxId.trim() == model.type && !lineTaxIds.contains(model.type)) {
                                    lineTaxIds.add(model.type ?: "")
                                    val lineTaxType = if (setTaxType != "") setTaxType else model.extra2
                                    val lineTax = TaxModel(
                                        model.type ?: "", model.id ?: "", model.createdDate ?: "",
                                        model.percentageDec?.toDouble() ?: 0.0,
                                        model.extra1 ?: "", lineTaxType ?: "", extra2 = model.extra3 ?: ""
                                    )
                                    productTaxArrayList.add(lineTax)
                                }
                            }
                        }
                    }
                }

                // These stay empty when the line has no product key or the product is not found.
                var color = ""; var itemCode = ""; var itemName = ""; var itemDesc = ""

                // the flag is only reset when a product is looked up
                AppConstants.loadingProductDetails = true
                if (!expListArray[i].productPk.isNullOrEmpty()) {
                    val cursor = productList.loadProducts(context, "", expListArray[i].productPk)
                    AppConstants.loadingProductDetails = false

                    if (cursor.size > 0) {
                        // A line's own non-empty item name overrides the product's category name;
                        // code, description and color always come from the product.
                        itemName = if (!expListArray[i].itemName.isNullOrEmpty()) {
                            expListArray[i].itemName
                        } else {
                            cursor[0].categoryName
                        }
                        itemCode = cursor[0].itemCode
                        itemDesc = cursor[0].note
                        color    = cursor[0].color
                    }
                }

                // "1" marks a percent discount and anything else a flat amount, the same mapping
                // as task lines use for phone.
                val discountType: String = if (expListArray[i].discountType == "1") "P" else "A"
                val quantity:     String = if (expListArray[i].quantity?.isNotEmpty() == true) expListArray[i].quantity else "0.0"
                val rate:         String = if (expListArray[i].rate?.isNotEmpty() == true) expListArray[i].rate else "0.0"
                val discount:     String = if (expListArray[i].discount?.isNotEmpty() == true) expListArray[i].discount else "0.0"
                val totalDiscount: String = if (expListArray[i].totalDiscount?.isNotEmpty() == true) expListArray[i].totalDiscount else "0.0"

                val productLine = TaskProductData(
                    expListArray[i].productPk, expListArray[i].key, itemName, itemCode,
                    quantity.toDouble(), rate.toDouble(), discount.toDouble(),
                    productTaxArrayList, totalDiscount.toDouble(), discountType, details,
                    false, taxList1, false, "", color, "", itemDesc
                )
                expenseProductList.add(productLine)
            }
        }
    }

    /**
     * Loads the header for the document family, copies its discount, amount, paid and round-off
     * values into fields, then runs loadItems and finishTotals in that order. The branches are
     * tested top to bottom: credit/debit notes (4, 18), expenses (11), the estimate-style family
     * (every type except 1, 14, 17), and finally invoices.
     */
    fun computeTotals(): SummaryData {

        when {
            documentType == 4 || documentType == 18 -> {
                // Credit and debit notes only set roundOff and paidAmount. Discount fields keep
                // their defaults ("P" and 0.0), so the document discount is 0 for them.
                val list = CreditDetailLoader().loadCreditDetails(context, mainPK, "ONE", "", "", "", "")
                if (list != null && list.size > 0) {
                    receiptRow = list[0]
                    // The round-off flag lives in addressJson for these rows. A missing key gives
                    // 0, and malformed JSON throws out of this method.
                    if (receiptRow.addressJson != "") {
                        val jsonObject = JSONObject(receiptRow.addressJson)
                        roundOff = if (jsonObject.has("isroundoff")) AppUtils.parseInt(jsonObject.getString("isroundoff")) else 0
                    }
                    // An empty paid amount means 0.0, and other text must be numeric.
                    paidAmount = if (receiptRow.ammountpaid != "") receiptRow.ammountpaid.toDouble() else 0.0
                }
                loadItems()
                return finishTotals()
            }

            documentType == 11 -> {
                // Expense header: owner supplies estimateAmount, and the tags JSON supplies the
                // round-off flag. Its createdAt value later seeds the subtotal in finishTotals.
                val list = ExpenseDetailStore()
                    .loadExpenseDetails(context, mainPK, "", "", "", "", "")

                if (list != null && list.size > 0) {
                    expenseArray = list[0]
                    if (expenseArray.owner != null && expenseArray.owner != "") {
                        estimateAmount = expenseArray.owner.toDouble()
                    }
                    // JSON errors in tags are caught and logged, leaving roundOff at its previous
                    // value, 0 on a fresh instance.
                    try {
                        if (expenseArray.tags != null) {
                            if (expenseArray.tags != "") {
                                val jsonObject = JSONObject(expenseArray.tags)
                                roundOff = if (jsonObject.has("isroundoff")) AppUtils.parseInt(jsonObject.getString("isroundoff")) else 0
                            }
                        }
                    } catch (e: JSONException) { e.printStackTrace() }
                }
                loadItems()
                return finishTotals()
            }

            documentType != 1 && documentType != 14 && documentType != 17 -> {
                // Maps the document type to the estimate-store type code: 2 gives 0, 16 gives 3,
                // 13 gives 2, and 3 or any other type that reaches this branch gives 1.
                val estimateType = when (documentType) {
                    2    -> 0
                    16   -> 3
                    13   -> 2
                    else -> 1
                }
                val list =  EstimateDetailLoader().loadEstimateDetails(context, mainPK, "ONE", estimateType, "", "")

                if (list != null && list.size > 0) {
                    invoiceRow = list[0]
                    // discountValue becomes percentageDec. It is read as a percent or a flat
                    // amount depending on percent, which is set just below.
                    if (invoiceRow.discountValue != null && invoiceRow.discountValue != "") {
                        percentageDec = invoiceRow.discountValue.toString().toDouble()
                    }
                    // A non-empty discountDetail needs at least two characters, or substring(2)
                    // throws. For example "P,Y" gives percent "P" and companyval "Y"; the
                    // character at index 1 is skipped.
                    if (invoiceRow.discountDetail != "") {
                        percent    = invoiceRow.discountDetail[0].toString()
                        companyval = invoiceRow.discountDetail.substring(2)
                    }
                    estimateAmount = if (invoiceRow.amount != null) invoiceRow.amount.toDouble() else 0.0
                    if (invoiceRow.extraJson != "") {
                        val jsonRootObject = JSONObject(invoiceRow.extraJson)
                        roundOff = if (jsonRootObject.has("isroundoff")) AppUtils.parseInt(jsonRootObject.getString("isroundoff")) else 0
                    }
                    // An empty paid amount means 0.0.
                    paidAmount = if (invoiceRow.paidAmount != "") invoiceRow.paidAmount.toDouble() else 0.0
                }
                loadItems()
                return finishTotals()
            }

            else -> {
                // Invoices (1, 14, 17): the header also supplies the deposit settings, and a
                // credit-note amount is fetched for the same key.
                val invoiceAccess = InvoiceDetailStore()
                val list = invoiceAccess
                    .loadInvoiceDetails(context, mainPK, "ONE", "", "", "", "", documentType)

                if (list != null && list.size > 0) {
                    staticRow = list[0]
                    // creditAmount is looked up by mainPK and is later subtracted from both the
                    // deposit due and the balance due.
                    creditAmount = invoiceAccess.getCreditNotePaidAmount(context, mainPK)
                    // region carries the document discount value for invoices.
                    if (staticRow.region != null && staticRow.region != "") {
                        percentageDec = staticRow.region.toString().toDouble()
                    }
                    // Same layout as discountDetail: first character to percent, text from index 2
                    // to companyval. A non-empty value shorter than two characters throws.
                    if (staticRow.paymentMethod != "") {
                        percent    = staticRow.paymentMethod!![0].toString()
                        companyval = staticRow.paymentMethod!!.substring(2)
                    }
                    estimateAmount = staticRow.amount!!.toDouble()
                    if (staticRow.extraJson != "") {
                        val jsonRootObject = JSONObject(staticRow.extraJson)
                        // The deposit is parsed with the document's locale, so a value such as
                        // "12,5" can read as 12.5 under a locale that uses a decimal comma.
                        if (jsonRootObject.has("depositeAmount")) {
                            depositeAmt = AppUtils.parseDecimal(
                                Locale(langCode, langCountry),
                                jsonRootObject.get("depositeAmount").toString()
                            )
                        }
                        // "Percentage" switches the deposit between a percent of the total and a
                        // flat amount.
                        if (jsonRootObject.has("Percentage")) {
                            percentage = AppUtils.parseBoolean(jsonRootObject.get("Percentage").toString())
                        }
                        roundOff = if (jsonRootObject.has("isroundoff")) AppUtils.parseInt(jsonRootObject.getString("isroundoff")) else 0
                    }
                    // paidAmountFormat only feeds the log line below; the stored paidAmount is
                    // computed separately.
                    val paidAmountFormat = if (staticRow.code != "") creditAmount - (staticRow.code!!.toDouble()) else creditAmount
                    Log.e("getCreditNotePaidAmount", "CNAmount=$creditAmount-${staticRow.code} $paidAmountFormat")
                    // When code is non-empty, paidAmount comes from AmountUtils.difference over
                    // creditAmount and code; when it is empty, paidAmount is 0.0.
                    paidAmount = if (staticRow.code != "") AmountUtils.difference(creditAmount, staticRow.code) else 0.0

                }
                loadItems()
                return finishTotals()
            }
        }
    }

    /**
     * Prices every line and builds the SummaryData from the fields and lists set by computeTotals.
     * Calling it without computeTotals works on empty lists and default fields. It mutates the
     * lines' tax lists, so a repeat call starts from the entries the previous call added.
     */
    fun finishTotals(): SummaryData {
        taxListArray = arrayListOf()
        // Instance used for expandGroupTax and getInclusiveTaxTotals in both line loops.
        val utilsObj = AppUtils(context)

        // ---------- subtotal seed ----------
        var subTotal = if (documentType == 11) {
            // For expenses the subtotal is the header's createdAt value, not a sum of lines. A
            // null or empty value gives 0.0, and non-numeric text throws.
            if (expenseArray.createdAt != null && expenseArray.createdAt.isNotEmpty())
                expenseArray.createdAt.toDouble()
            else 0.0
        } else {
            0.0
        }

        // totalDiscount only grows in the non-expense loops, so it stays 0.0 for type 11.
        // taxInvoiceTotal collects only taxes that add to the total.
        var totalDiscount   = 0.0
        var taxInvoiceTotal = 0.0

        // For every type except expenses, the subtotal is the sum of each line's quantity times
        // rate less that line's discount, over task lines and then product lines.
        if (documentType != 11) {
            // ---------- subtotal and discount over all lines ----------
            for (i in taskProductList.indices) {
                // Example: quantity 2, rate 50 and a "P" discount of 10 give 100, a discount of 10
                // and 90 added to the subtotal. With "A" the discount is taken as 10 as it stands,
                // giving the same 90 here.
                val subTotalBeforeDics = taskProductList[i].quantity * taskProductList[i].rate
                val subTotalDiscount = if (taskProductList[i].discountType == "P") {
                    (taskProductList[i].discount * subTotalBeforeDics) / 100
                } else {
                    taskProductList[i].discount
                }
                totalDiscount += subTotalDiscount
                subTotal += (subTotalBeforeDics - subTotalDiscount)
            }
            for (i in expenseProductList.indices) {
                val subTotalBeforeDics = expenseProductList[i].quantity * expenseProductList[i].rate
                val subTotalDiscount = if (expenseProductList[i].discountType == "P") {
                    (expenseProductList[i].discount * subTotalBeforeDics) / 100
                } else {
                    expenseProductList[i].discount
                }
                totalDiscount += subTotalDiscount
                subTotal += (subTotalBeforeDics - subTotalDiscount)
            }

            // ===== Product loop =====
            for (i in taskProductList.indices) {
                // Skips a task line only when both name and notes are empty, rate is 0 and
                // quantity is at most 1. Any non-zero rate keeps the line. Skipped lines were
                // already counted in the subtotal above.
                if (taskProductList[i].name == "" && taskProductList[i].notes == "" &&
                    !(taskProductList[i].quantity > 1.0 && taskProductList[i].rate == 0.0) &&
                    !(taskProductList[i].quantity == 0.0 && taskProductList[i].rate != 0.0) &&
                    !(taskProductList[i].quantity != 0.0 && taskProductList[i].rate != 0.0)
                ) continue

                // Expands group taxes (percentage "G") into member taxes with expandGroupTax,
                // using the group's extra2, the line's tax list and the group's tax type. A group
                // with empty extra2 adds nothing.
                val allTax = arrayListOf<TaxModel>()
                for (k in taskProductList[i].tax.indices) {
                    if (taskProductList[i].tax[k].percentage != "G") {
                        allTax.add(taskProductList[i].tax[k])
                    } else {
                        if (taskProductList[i].tax[k].extra2 != null && taskProductList[i].tax[k].extra2 != "") {
                            val arrayModel = utilsObj.expandGroupTax(taskProductList[i].tax[k].extra2, taskProductList[i].taxArrayList, taskProductList[i].tax[k].taxType)
                            allTax.addAll(arrayModel)
                        }
                    }
                }
                val allCumTax    = allTax.filter { it.taxType == "2" && it.taxType != "" }.toCollection(ArrayList())
                // allNonCumTax holds the type "2" taxes. The branch below depends only on how its
                // size compares with allTax: all of them, none of them, or some.
                val allNonCumTax = allTax.filter { it.taxType == "2" && it.taxType != "" }.toCollection(ArrayList())

                // ---- base amount block ----
                var baseAmount = taskProductList[i].quantity * taskProductList[i].rate
                val subTotalDiscount = if (taskProductList[i].discountType == "P") {
                    (taskProductList[i].quantity * taskProductList[i].rate * taskProductList[i].discount) / 100
                } else {
                    taskProductList[i].discount
                }
                if (baseAmount == 0.0) {
                    baseAmount = 0.0
                } else if (companyval == "Y") {
                    baseAmount = if (percent == "P") {
                        val afterDiscount = baseAmount - subTotalDiscount
                        afterDiscount - (percentageDec * afterDiscount) / 100
                    } else {
                        baseAmount - subTotalDiscount - (if (subTotal > 0.0) ((percentageDec * (baseAmount - subTotalDiscount)) / subTotal) else 0.0)
                    }
                }

                // Every tax is type "2", and this also holds for an empty tax list, where the loop
                // runs zero times. These taxes are worked out of the base and are never added to
                // taxInvoiceTotal.
                if (allNonCumTax.size == allTax.size) {
                    // every tax is of type 2
                    val exclusiveTaxArray = utilsObj.getInclusiveTaxTotals(allTax)

                    // The code reads index 0 as a summed percent and index 1 as a summed flat
                    // amount. Example: base 118 with index 0 at 18 and index 1 at 0 gives
                    // taxinclusive 118 × 18 / 118 = 18, so taxes apply to 100.
                    val taxinclusive = baseAmount * exclusiveTaxArray[0] / (100 + (exclusiveTaxArray[0])) + exclusiveTaxArray[1]

                    var localPercentage = 0.0
                    for (index in allTax.indices) {
                        // extra2 "1" compounds: the previous tax's amount is added to the base for
                        // this tax. Example: net 100, first tax 10% gives 10, and a compounding 5%
                        // then applies to 110 for 5.5.
                        val taxOnAmount = if (allTax[index].extra2 == "1") baseAmount - taxinclusive + localPercentage else baseAmount - taxinclusive
                        localPercentage = if (allTax[index].percentage == "P") {
                            // A non-"P" percentage is read as a flat amount and used as it stands.
                            if (taxOnAmount == 0.0) 0.0 else (allTax[index].percentageDec * taxOnAmount) / 100
                        } else {
                            allTax[index].percentageDec
                        }

                        // Merges into the document-wide tax row for the same parentTaxPk, adding
                        // this line's amount and taxed base. Rows with an empty parentTaxPk are
                        // never merged and get a new row each time.
                        val taxListModelCheck: TaxModel? =
                            taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (taxListModelCheck != null && taxListModelCheck.parentTaxPk.isNotEmpty()) {
                            val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taxListModelCheck.total += localPercentage
                            taxListModelCheck.taxOnAmount = taxListModelCheck.taxOnAmount + taxOnAmount
                            taxListArray[position] = taxListModelCheck
                        } else {
                            // Before a new aggregate row is created, the line's own tax object is
                            // also stamped with this line's amount and base.
                            allTax[index].total = localPercentage
                            allTax[index].taxOnAmount = taxOnAmount
                            taxListArray.add(TaxModel(
                                allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                                allTax[index].percentageDec, allTax[index].percentage,
                                allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                            ))
                        }

                        // Keeps the line's tax list in step. A tax that came from a group
                        // expansion is not on the line yet, so a copy of the aggregate row is
                        // added, carrying the running document-wide totals at this point. A tax
                        // already on the line is replaced by a copy with this line's amount.
                        val productTaxCheck1: TaxModel? =
                            taskProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (productTaxCheck1 == null) {
                            val taxListModel = taxListArray.singleOrNull {
                                it.parentTaxPk == allTax[index].parentTaxPk
                            }!!
                            taskProductList[i].tax.add(TaxModel(
                                taxListModel.parentTaxPk, taxListModel.taxPk, taxListModel.taxName,
                                taxListModel.percentageDec, taxListModel.percentage,
                                taxListModel.taxType, taxListModel.total, taxListModel.taxOnAmount, taxListModel.extra2
                            ))
                        } else {
                            productTaxCheck1.total = localPercentage
                            val position = taskProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taskProductList[i].tax[position] = TaxModel(
                                productTaxCheck1.parentTaxPk, productTaxCheck1.taxPk, productTaxCheck1.taxName,
                                productTaxCheck1.percentageDec, productTaxCheck1.percentage,
                                productTaxCheck1.taxType, productTaxCheck1.total, productTaxCheck1.taxOnAmount, productTaxCheck1.extra2
                            )
                        }
                    }
                } else if (allTax.size - allNonCumTax.size == allTax.size) {
                    // no tax is of type 2
                    var localPercentage = 0.0
                    // No tax is type "2", so every tax is added on top of the base and counted in
                    // taxInvoiceTotal. The base is the same for each tax unless extra2 "1"
                    // compounds on the previous tax's amount.
                    for (index in allTax.indices) {
                        val taxOnAmount = if (allTax[index].extra2 == "1") localPercentage + baseAmount else baseAmount
                        // Only "P" and empty percentage codes are treated as percents; any other
                        // code is a flat amount. Example: base 200 and 18% give 36.
                        localPercentage = if (allTax[index].percentage != "" && allTax[index].percentage != "P") {
                            allTax[index].percentageDec
                        } else if (taxOnAmount == 0.0) {
                            0.0
                        } else {
                            (allTax[index].percentageDec * taxOnAmount) / 100
                        }

                        // Only taxes that add to the price reach taxInvoiceTotal, which
                        // finishTotals later adds to the subtotal.
                        taxInvoiceTotal += localPercentage

                        val taxListModelCheck: TaxModel? =
                            taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (taxListModelCheck != null && taxListModelCheck.parentTaxPk.isNotEmpty()) {
                            val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taxListModelCheck.total += localPercentage
                            taxListModelCheck.taxOnAmount += taxOnAmount
                            taxListArray[position] = taxListModelCheck
                        } else {
                            allTax[index].total = localPercentage
                            allTax[index].taxOnAmount = taxOnAmount
                            taxListArray.add(TaxModel(
                                allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                                allTax[index].percentageDec, allTax[index].percentage,
                                allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                            ))
                        }

                        val productTaxCheck1: TaxModel? =
                            taskProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (productTaxCheck1 == null) {
                            val taxListModel = taxListArray.singleOrNull {
                                it.parentTaxPk == allTax[index].parentTaxPk
                            }!!
                            taskProductList[i].tax.add(TaxModel(
                                taxListModel.parentTaxPk, taxListModel.taxPk, taxListModel.taxName,
                                taxListModel.percentageDec, taxListModel.percentage,
                                taxListModel.taxType, taxListModel.total, taxListModel.taxOnAmount, taxListModel.extra2
                            ))
                        } else {
                            productTaxCheck1.total = localPercentage
                            val position = taskProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taskProductList[i].tax[position] = TaxModel(
                                productTaxCheck1.parentTaxPk, productTaxCheck1.taxPk, productTaxCheck1.taxName,
                                productTaxCheck1.percentageDec, productTaxCheck1.percentage,
                                productTaxCheck1.taxType, productTaxCheck1.total, productTaxCheck1.taxOnAmount, productTaxCheck1.extra2
                            )
                        }
                    }
                } else {
                    // mixed tax types
                    val inclusivePercentage = allTax.filter { it.percentage == "P" && it.taxType == "2" }.sumOf { it.percentageDec }
                    // Mixed lines: the type "2" taxes are first backed out of the base as one
                    // combined percent plus flat amount, and the remaining net is used for every
                    // tax. Example: base 236 and one 18% inclusive tax give taxinclusive 36 and
                    // net 200.
                    val inclusiveAmount = allTax.filter { it.percentage == "A" && it.taxType == "2" }.sumOf { it.percentageDec }
                    val taxinclusive = baseAmount * inclusivePercentage / (inclusivePercentage + 100) + 0.0 + inclusiveAmount

                    // First pass handles only the type "2" taxes; each applies to the same net
                    // with no compounding and is not added to taxInvoiceTotal.
                    for (index in allTax.indices) {
                        if (allTax[index].taxType == "2" && allTax[index].taxType != "") {
                            val taxOnAmount = baseAmount - taxinclusive
                            val localPercentage = if (allTax[index].percentage == "P") {
                                if (taxOnAmount == 0.0) 0.0 else (allTax[index].percentageDec * taxOnAmount) / 100
                            } else {
                                allTax[index].percentageDec
                            }

                            val taxModelCheck: TaxModel? =
                                taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                            if (taxModelCheck != null && taxModelCheck.parentTaxPk.isNotEmpty()) {
                                val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                                taxModelCheck.total += localPercentage
                                taxModelCheck.taxOnAmount += taxOnAmount
                                taxListArray[position] = taxModelCheck
                            } else {
                                allTax[index].total = localPercentage
                                allTax[index].taxOnAmount = taxOnAmount
                                taxListArray.add(TaxModel(
                                    allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                                    allTax[index].percentageDec, allTax[index].percentage,
                                    allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                                ))
                            }

                            val productTaxCheck1: TaxModel? =
                                taskProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                            if (productTaxCheck1 == null) {
                                val taxListModel = taxListArray.singleOrNull {
                                    it.parentTaxPk == allTax[index].parentTaxPk
                                }!!
                                taskProductList[i].tax.add(TaxModel(
                                    taxListModel.parentTaxPk, taxListModel.taxPk, taxListModel.taxName,
                                    taxListModel.percentageDec, taxListModel.percentage,
                                    taxListModel.taxType, taxListModel.total, taxListModel.taxOnAmount, taxListModel.extra2
                                ))
                            } else {
                                productTaxCheck1.total = localPercentage
                                val position = taskProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                                taskProductList[i].tax[position] = TaxModel(
                                    productTaxCheck1.parentTaxPk, productTaxCheck1.taxPk, productTaxCheck1.taxName,
                                    productTaxCheck1.percentageDec, productTaxCheck1.percentage,
                                    productTaxCheck1.taxType, productTaxCheck1.total, productTaxCheck1.taxOnAmount, productTaxCheck1.extra2
                                )
                            }
                        }
                    }

                    // Second pass handles type "1" and untyped taxes on the same net, adding each
                    // to taxInvoiceTotal. Taxes of any other type are counted in neither pass.
                    val taxOnAmount = baseAmount - taxinclusive
                    for (index in allTax.indices) {
                        if (allTax[index].taxType != "1" && allTax[index].taxType != "") continue
                        // Unlike the first pass, a zero net is not special-cased here; a percent
                        // of 0 is 0 anyway.
                        val localPercentage = if (allTax[index].percentage != "" && allTax[index].percentage != "P") {
                            allTax[index].percentageDec
                        } else {
                            (allTax[index].percentageDec * taxOnAmount) / 100
                        }

                        taxInvoiceTotal += localPercentage

                        val taxModelCheck: TaxModel? =
                            taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (taxModelCheck != null && taxModelCheck.parentTaxPk.isNotEmpty()) {
                            val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taxModelCheck.total += localPercentage
                            taxModelCheck.taxOnAmount += taxOnAmount
                            taxListArray[position] = taxModelCheck
                        } else {
                            allTax[index].total = localPercentage
                            allTax[index].taxOnAmount = taxOnAmount
                            taxListArray.add(TaxModel(
                                allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                                allTax[index].percentageDec, allTax[index].percentage,
                                allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                            ))
                        }

                        val productTaxCheck1: TaxModel? =
                            taskProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        // A tax missing from the line gets the allTax object itself, with this
                        // line's amount and base, rather than a copy of the aggregate row.
                        if (productTaxCheck1 != null) {
                            productTaxCheck1.total = localPercentage
                            val position = taskProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taskProductList[i].tax[position] = TaxModel(
                                productTaxCheck1.parentTaxPk, productTaxCheck1.taxPk, productTaxCheck1.taxName,
                                productTaxCheck1.percentageDec, productTaxCheck1.percentage,
                                productTaxCheck1.taxType, productTaxCheck1.total, productTaxCheck1.taxOnAmount, productTaxCheck1.extra2
                            )
                        } else {
                            allTax[index].total = localPercentage
                            allTax[index].taxOnAmount = taxOnAmount
                            taskProductList[i].tax.add(allTax[index])
                        }
                    }
                }
            }
        }



        // ===== Expense product loop =====
        for (i in expenseProductList.indices) {

            // Prices product/expense lines with the same three tax branches as the task loop. The
            // expense loop runs for every document type, including expenses, where the task list
            // is empty.
            val allTax = arrayListOf<TaxModel>()
            for (k in expenseProductList[i].tax.indices) {
                if (expenseProductList[i].tax[k].percentage != "G") {
                    allTax.add(expenseProductList[i].tax[k])
                } else {
                    if (expenseProductList[i].tax[k].extra2 != null && expenseProductList[i].tax[k].extra2 != "") {
                        val arrayModel = utilsObj.expandGroupTax(expenseProductList[i].tax[k].extra2, expenseProductList[i].taxArrayList, expenseProductList[i].tax[k].taxType)
                        allTax.addAll(arrayModel)
                    }
                }
            }
            // allNonCumTax again selects the type "2" taxes and picks the branch by size.
            val allCumTax    = allTax.filter { it.taxType == "2" && it.taxType != "" }.toCollection(ArrayList())
            val allNonCumTax = allTax.filter { it.taxType == "2" && it.taxType != "" }.toCollection(ArrayList())

            // ---- base amount block ----
            var baseAmount = expenseProductList[i].quantity * expenseProductList[i].rate
            val subTotalDiscount = if (expenseProductList[i].discountType == "P") {
                (expenseProductList[i].quantity * expenseProductList[i].rate * expenseProductList[i].discount) / 100
            } else {
                expenseProductList[i].discount
            }
            // Zero-value lines stay zero except on expenses. For expenses companyval is never set
            // to "Y", so control reaches the last case and each line's base becomes the whole
            // expense subtotal. For example, a subtotal of 250 means every expense line's taxes
            // are worked on 250.
            if (baseAmount == 0.0 && documentType != 11) {
                baseAmount = 0.0
            } else if (companyval == "Y") {
                baseAmount = if (percent == "P") {
                    val afterDiscount = baseAmount - subTotalDiscount
                    afterDiscount - (percentageDec * afterDiscount) / 100
                } else {
                    baseAmount - subTotalDiscount - (if (subTotal > 0.0) ((percentageDec * (baseAmount - subTotalDiscount)) / subTotal) else 0.0)
                }
            } else if (documentType == 11) {
                baseAmount = subTotal
            }

            // All taxes type "2", or no taxes at all: inclusive back-out as in the task loop, with
            // nothing added to taxInvoiceTotal.
            if (allNonCumTax.size == allTax.size) {
                // every tax is of type 2
                val exclusiveTaxArray = utilsObj.getInclusiveTaxTotals(allTax)

                val taxinclusive = baseAmount * exclusiveTaxArray[0] / (100 + (exclusiveTaxArray[0])) + exclusiveTaxArray[1]

                var localPercentage = 0.0
                for (g in allTax.indices) {
                    val taxOnAmount = if (allTax[g].extra2 == "1") baseAmount - taxinclusive + localPercentage else baseAmount - taxinclusive
                    localPercentage = if (allTax[g].percentage == "P") {
                        if (taxOnAmount == 0.0) 0.0 else (allTax[g].percentageDec * taxOnAmount) / 100
                    } else {
                        allTax[g].percentageDec
                    }

                    val taxListModelCheck: TaxModel? =
                        taxListArray.singleOrNull { it.parentTaxPk == allTax[g].parentTaxPk }
                    if (taxListModelCheck != null && taxListModelCheck.parentTaxPk.isNotEmpty()) {
                        val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[g].parentTaxPk }
                        taxListModelCheck.total += localPercentage
                        taxListModelCheck.taxOnAmount = taxListModelCheck.taxOnAmount + taxOnAmount
                        taxListArray[position] = taxListModelCheck
                    } else {
                        allTax[g].total = localPercentage
                        allTax[g].taxOnAmount = taxOnAmount
                        taxListArray.add(TaxModel(
                            allTax[g].parentTaxPk, allTax[g].taxPk, allTax[g].taxName,
                            allTax[g].percentageDec, allTax[g].percentage,
                            allTax[g].taxType, allTax[g].total, allTax[g].taxOnAmount, allTax[g].extra2
                        ))
                    }

                    val productTaxCheck1: TaxModel? =
                        expenseProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[g].parentTaxPk }
                    if (productTaxCheck1 == null) {
                        // Here the aggregate row object itself goes into the line's list, not a
                        // copy. Later merges into taxListArray therefore also change this line's
                        // entry.
                        expenseProductList[i].tax.add(taxListArray.singleOrNull {
                            it.parentTaxPk == allTax[g].parentTaxPk
                        }!!)
                    } else {
                        // The line's existing tax object is updated in place with this line's
                        // amount and put back at the same position.
                        productTaxCheck1.total = localPercentage
                        val position = expenseProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[g].parentTaxPk }
                        expenseProductList[i].tax[position] = productTaxCheck1
                    }
                }
            } else if (allTax.size - allNonCumTax.size == allTax.size) {
                // no tax is of type 2
                var localPercentage = 0.0
                // No type "2" taxes: each tax adds on top of the base, with extra2 "1" compounding
                // on the previous tax's amount, and each amount goes into taxInvoiceTotal.
                for (index in allTax.indices) {
                    val taxOnAmount = if (allTax[index].extra2 == "1") localPercentage + baseAmount else baseAmount
                    localPercentage = if (allTax[index].percentage != "" && allTax[index].percentage != "P") {
                        allTax[index].percentageDec
                    } else if (taxOnAmount == 0.0) {
                        0.0
                    } else {
                        (allTax[index].percentageDec * taxOnAmount) / 100
                    }

                    taxInvoiceTotal += localPercentage

                    val taxModelCheck: TaxModel? =
                        taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                    if (taxModelCheck != null && taxModelCheck.parentTaxPk.isNotEmpty()) {
                        val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                        taxModelCheck.total += localPercentage
                        taxModelCheck.taxOnAmount = taxModelCheck.taxOnAmount + taxOnAmount
                        taxListArray[position] = taxModelCheck
                    } else {
                        allTax[index].total = localPercentage
                        allTax[index].taxOnAmount = taxOnAmount
                        taxListArray.add(TaxModel(
                            allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                            allTax[index].percentageDec, allTax[index].percentage,
                            allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                        ))
                    }

                    val productTaxCheck1: TaxModel? =
                        expenseProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                    // Existing line taxes are replaced by a fresh copy with this line's amount;
                    // missing ones get a copy built from allTax after stamping it.
                    if (productTaxCheck1 != null) {
                        productTaxCheck1.total = localPercentage
                        val position = expenseProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                        expenseProductList[i].tax[position] = TaxModel(
                            productTaxCheck1.parentTaxPk, productTaxCheck1.taxPk, productTaxCheck1.taxName,
                            productTaxCheck1.percentageDec, productTaxCheck1.percentage,
                            productTaxCheck1.taxType, productTaxCheck1.total, productTaxCheck1.taxOnAmount, productTaxCheck1.extra2
                        )
                    } else {
                        allTax[index].total = localPercentage
                        allTax[index].taxOnAmount = taxOnAmount
                        expenseProductList[i].tax.add(TaxModel(
                            allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                            allTax[index].percentageDec, allTax[index].percentage,
                            allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                        ))
                    }
                }
            } else {
                // mixed tax types
                val inclusivePercentage = allTax.filter { it.percentage == "P" && it.taxType == "2" }.sumOf { it.percentageDec }
                // Mixed types: inclusive type "2" percents and flat amounts are backed out of the
                // base first, leaving one net shared by both passes.
                val inclusiveAmount = allTax.filter { it.percentage == "A" && it.taxType == "2" }.sumOf { it.percentageDec }
                val taxinclusive = 0.0 + baseAmount * inclusivePercentage / (inclusivePercentage + 100) + inclusiveAmount

                // First pass: the type "2" taxes on the net, recorded in the aggregate and on the
                // line but not added to taxInvoiceTotal.
                for (index in allTax.indices) {
                    if (allTax[index].taxType == "2" && allTax[index].taxType != "") {
                        val taxOnAmount = baseAmount - taxinclusive
                        val localPercentage = if (allTax[index].percentage == "P") {
                            if (taxOnAmount == 0.0) 0.0 else (allTax[index].percentageDec * taxOnAmount) / 100
                        } else {
                            allTax[index].percentageDec
                        }

                        val taxModelCheck: TaxModel? =
                            taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (taxModelCheck != null && taxModelCheck.parentTaxPk.isNotEmpty()) {
                            val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            taxModelCheck.total += localPercentage
                            taxModelCheck.taxOnAmount = taxModelCheck.taxOnAmount + taxOnAmount
                            taxListArray[position] = taxModelCheck
                        } else {
                            allTax[index].total = localPercentage
                            allTax[index].taxOnAmount = taxOnAmount
                            taxListArray.add(TaxModel(
                                allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                                allTax[index].percentageDec, allTax[index].percentage,
                                allTax[index].taxType, allTax[index].total, allTax[index].taxOnAmount, allTax[index].extra2
                            ))
                        }

                        val productTaxCheck1: TaxModel? =
                            expenseProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                        if (productTaxCheck1 == null) {
                            expenseProductList[i].tax.add(taxListArray.singleOrNull {
                                it.parentTaxPk == allTax[index].parentTaxPk
                            }!!)
                        } else {
                            productTaxCheck1.total = localPercentage
                            val position = expenseProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                            expenseProductList[i].tax[position] = productTaxCheck1
                        }
                    }
                }

                // Second pass: type "1" and untyped taxes on the same net, each added to
                // taxInvoiceTotal; other types are counted in neither pass.
                val taxOnAmount = baseAmount - taxinclusive
                for (index in allTax.indices) {
                    if (allTax[index].taxType != "1" && allTax[index].taxType != "") continue
                    val localPercentage = if (allTax[index].percentage != "" && allTax[index].percentage != "P") {
                        allTax[index].percentageDec
                    } else {
                        (allTax[index].percentageDec * taxOnAmount) / 100
                    }

                    taxInvoiceTotal += localPercentage

                    val taxModelCheck: TaxModel? =
                        taxListArray.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                    if (taxModelCheck != null && taxModelCheck.parentTaxPk.isNotEmpty()) {
                        val position = taxListArray.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                        taxModelCheck.total += localPercentage
                        taxModelCheck.taxOnAmount = taxModelCheck.taxOnAmount + taxOnAmount
                        taxListArray[position] = taxModelCheck
                    } else {
                        // A new aggregate row is built straight from this line's amount and base;
                        // the allTax object is not stamped in this pass.
                        taxListArray.add(TaxModel(
                            allTax[index].parentTaxPk, allTax[index].taxPk, allTax[index].taxName,
                            allTax[index].percentageDec, allTax[index].percentage,
                            allTax[index].taxType, localPercentage, taxOnAmount, allTax[index].extra2
                        ))
                    }

                    val productTaxCheck1: TaxModel? =
                        expenseProductList[i].tax.singleOrNull { it.parentTaxPk == allTax[index].parentTaxPk }
                    // A missing line tax gets the shared aggregate object, so its total keeps
                    // growing as later lines merge into the same parentTaxPk.
                    if (productTaxCheck1 == null) {
                        expenseProductList[i].tax.add(taxListArray.singleOrNull {
                            it.parentTaxPk == allTax[index].parentTaxPk
                        }!!)
                    } else {
                        productTaxCheck1.total = localPercentage
                        val position = expenseProductList[i].tax.indexOfFirst { it.parentTaxPk == allTax[index].parentTaxPk }
                        expenseProductList[i].tax[position] = productTaxCheck1
                    }
                }
            }
        }

        // ---------- discount ----------
        val discount = if (percent == "P") {
            // The document discount comes off the subtotal: as a percent when percent is "P", e.g.
            // subtotal 200 at 5 gives 10, and otherwise as a flat percentageDec. Credit, debit and
            // expense documents keep the defaults, so their discount is 0.
            if ((subTotal * percentageDec) == 0.0) 0.0 else (percentageDec * subTotal) / 100
        } else {
            percentageDec
        }

        // ---------- final amounts ----------
        val totalAmount = AppUtils.roundToDecimal(subTotal + estimateAmount - discount + taxInvoiceTotal, getDecimal)

        // totalAmount is subTotal plus estimateAmount minus discount plus taxInvoiceTotal, rounded
        // to getDecimal. The deposit is either a percent of that total, e.g. 500 at 20 gives 100,
        // or the flat depositeAmt.
        val localdepositValue = if (percentage) {
            if ((totalAmount * depositeAmt) == 0.0) 0.0 else (totalAmount * depositeAmt) / 100
        } else {
            depositeAmt
        }

        // Rounded again with the same decimal setting; this is the total before round-off.
        val innerTotal = AppUtils.roundToDecimal(totalAmount, getDecimal)
        // Deposit still owed after what was paid and the credit-note amount; it can go negative
        // when payments exceed the deposit.
        val depositDue = localdepositValue - paidAmount - creditAmount

        // Index 0 of the result is read as the final total and index 1 as the round-off
        // adjustment; both must parse as numbers below.
        val finalTotal = AppUtils.applyRoundOff(context, documentType.toString(), innerTotal.toString(), roundOff)
        val roundOffF = finalTotal[1].ifEmpty { "0.0" }

        // Balance is the rounded-off final total less both paidAmount and creditAmount.
        val balanceDue = finalTotal[0].toDouble() - paidAmount - creditAmount

        // subTotal is passed twice, and the product lists go out with the per-line tax entries
        // this method added or updated.
        return SummaryData(
            subTotal, depositeAmt, localdepositValue, discount, totalDiscount, estimateAmount,
            innerTotal, roundOffF.toDouble(), finalTotal[0].toDouble(), paidAmount,
            balanceDue, depositDue, taxListArray, subTotal, percentageDec, percent,
            taskProductList, expenseProductList, creditAmount
        )
    }
}
