/*
 * Builds SQL reads over contacts, invoices, estimates, expenses, payments, products, credit notes
 * and permissions, and turns the rows into the detail objects the screens use. Both classes wrap a
 * DatabaseHelper and override sql and close, so every query runs on the wrapped helper's
 * connection. Most list methods build a WHERE string while pushing bind values into one list in
 * the same order, then add LIMIT and OFFSET values last and hand text and values to rows. Sort
 * columns and directions are spliced into the text, while filter values go in as ? parameters.
 * PeopleQueries reaches DbQueries through h.dbQueries for expense and payment-method work.
 */
package database

import android.app.Activity
import android.content.Context
import app.detail.ClientInfo
import app.detail.EstimateDetail
import app.detail.ItemDetails
import app.detail.MediaItem
import app.detail.PaymentDetail
import app.detail.PaymentDetails
import com.evdedor.Models.DBPermission
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.db.model.TableEstimateInfo
import com.evdedor.db.model.TableExpenseInfo
import com.evdedor.db.model.TableTaxInfo
import com.evdedor.db.model.additional.*
import app.detail.ItemSummary
import app.detail.PeopleDetail
import app.detail.ProductDetail
import com.evdedor.db.model.TableNewItemInfo
import com.evdedor.db.model.additional.PeopleDue
import com.evdedor.db.model.additional.ProjectPeople
import com.evdedor.db.model.additional.TableInvoiceInfoPeople

/** Contact lists with their dues (DatabaseHelper.dao). */
class PeopleQueries(private val h: DatabaseHelper) : DatabaseHelper(h.context) {
    /**
     * Three correlated subqueries per contact. due sums total minus paid (a null paid counts as 0)
     * over active, undeleted invoices that are not Recurring or Void; total sums every active
     * invoice, Recurring and Void included; hours sums timeloginfo.second over the contact's
     * projects. With no matching rows SUM gives NULL, so these fields can be null. Example:
     * invoices of 100 paid 40 and 50 paid null give due 110. The text ends inside a WHERE so
     * callers append "AND ...".
     */
    private val DUE = "SELECT people.*, (SELECT SUM(total-IFNULL(ammountpaid,0)) FROM invoiceinfo i WHERE i.invoicetopeople=people.pk AND i.isdeleted=0 AND i.state='active' AND i.invoicestatus NOT IN ('Recurring','Void')) AS due, " +
        "(SELECT SUM(total) FROM invoiceinfo i WHERE i.invoicetopeople=people.pk AND i.isdeleted=0 AND i.state='active') AS total, " +
        "(SELECT SUM(t.second) FROM timeloginfo t JOIN projectinfo p ON p.pk=t.timelogtoproject WHERE p.projecttopeople=people.pk AND t.isdeleted=0) AS hours FROM people WHERE people.isdeleted=0"
    /** type: customers (Cactive), vendors (Vactive), "both"/ALL; filter "yes" = trashed ones. */
    fun getPeopleDue(type: String?, flag: String?, filter: String?): List<PeopleDue> {
        // The trash check runs first and ignores type, so "yes" lists trashed customers and
        // vendors together; the isdeleted=0 in DUE still applies.
        if (filter?.trim() == "yes") return rows(PeopleDue::class.java, "$DUE AND people.status IN ('Ctrash','Vtrash','deleted') ORDER BY firstname")
        // Matching is case-insensitive. "2", "vendor" or "vactive" pick Vactive, "1", "customer"
        // or "cactive" pick Cactive, and anything else (null, "both", "ALL") gives "", meaning
        // every active contact.
        val st = when (type?.lowercase()) { "2", "vendor", "vactive" -> "Vactive"; "1", "customer", "cactive" -> "Cactive"; else -> "" }
        // Plain 'active' contacts are in every branch, so they show in both the customer and the
        // vendor list.
        return if (st.isEmpty()) rows(PeopleDue::class.java, "$DUE AND people.status IN ('active','Cactive','Vactive') ORDER BY firstname")
        else rows(PeopleDue::class.java, "$DUE AND (people.status=? OR people.status='active') ORDER BY firstname", st)
    }
    /**
     * Same columns as the list queries, for the single contact with this pk; no match gives an
     * empty list.
     */
    fun getSpecificPeopleDue(pk: String?, currency: String?): List<PeopleDue> = rows(PeopleDue::class.java, "$DUE AND people.pk=?", pk)
    /**
     * Only isdeleted=0 is checked, so contacts in any status, trashed ones included, are returned.
     */
    fun getAllPeopleDue(currency: String?): List<PeopleDue> = rows(PeopleDue::class.java, "$DUE ORDER BY firstname")
    /**
     * Due is rendered as text with null as "0.0", paymentreminder and extra4 default to "0", and
     * hours goes into the remark as the raw sum or "" when no time is logged. ctx reaches
     * PeopleDetail only when it is an Activity, otherwise null.
     */
    fun toPeopleDetails(ctx: Context?, list: List<PeopleDue>): ArrayList<PeopleDetail> = ArrayList(list.map { r ->
        // Shuffled slots as ContactDetailFragment2 / PeopleLedgerAdapter read them (column order of insertPeople)
        PeopleDetail(ctx as? Activity, r.pk, "", "", r.taxnumber, "", "", "", r.city, r.country, r.state, r.addressline1, r.addressline2, r.zipcode,
            r.phone, r.email, r.extra1, r.firstname, "", r.fax, r.notes, r.lastname, r.mobile, r.organixation, r.shipcity, r.shipcountry, r.shipstate,
            r.shipaddressline1, r.shipaddressline2, r.shipzipcode, r.status, "${r.due ?: 0.0}", r.imageurl, r.paymentreminder ?: "0", r.extra3, r.extra2, r.extra4 ?: "0")
            .apply { setRemark(r.hours?.toString() ?: "") } })
    /** Contact search over ten fields (blank ones match all); peopleType 1 vendors, 2 customers, else both. */
    fun getPeopleCustom(ctx: Context?, first: String?, last: String?, phone: String, address: String, city: String?, state: String?, company: String?, email: String?, zip: String, peopleType: Int): List<PeopleCustom> {
        // phone, address and zip cannot be null, but an empty string is dropped like null, so only
        // filled fields add a condition.
        val f = listOf("firstname" to first, "lastname" to last, "phone" to phone, "addressline1" to address, "city" to city, "state" to state, "organixation" to company, "email" to email, "zipcode" to zip)
            .filter { !it.second.isNullOrEmpty() }
        // Plain 'active' contacts are included whatever peopleType is.
        val st = when (peopleType) { 1 -> "'Vactive','active'"; 2 -> "'Cactive','active'"; else -> "'Cactive','Vactive','active'" }
        // Each kept field adds "AND IFNULL(col,'') LIKE ?" and one "%value%" argument in the same
        // order. Example: first "an" and city "pa" bind "%an%" then "%pa%". SQLite LIKE ignores
        // case for ASCII letters.
        return rows(PeopleCustom::class.java, "SELECT * FROM people WHERE isdeleted=0 AND status IN ($st)" + f.joinToString("") { " AND IFNULL(${it.first},'') LIKE ?" } + " ORDER BY firstname",
            *f.map { "%${it.second}%" }.toTypedArray())
    }
    /**
     * Each found contact is read again through the due query, one query per contact, so the
     * details carry due and hours; a contact that query no longer finds drops out.
     */
    fun toCustomPeopleDetails(ctx: Context?, list: List<PeopleCustom>) = toPeopleDetails(ctx, list.flatMap { getSpecificPeopleDue(it.pk, null) })
    /**
     * Each expense is looked up again by pk with GetSpecificExpenseDetail, and the combined rows
     * are mapped by DbQueries.toExpenseDetails.
     */
    fun toExpenseDetails(ctx: Activity?, list: List<TableExpenseInfo>) = h.dbQueries.toExpenseDetails(ctx, list.flatMap { GetSpecificExpenseDetail(it.pk) })
    /**
     * The key is bound twice, so a method matches by either dbkey or pk; deleted methods are
     * excluded and the order is sort_order.
     */
    fun getPaymentMethodsByKey(key: String?) = h.dbQueries.paymentMethods("(dbkey=? OR pk=?)", key, key)
    /**
     * Queries use the wrapped helper's connection, not one of this object's own, even though it
     * also constructs a DatabaseHelper from the same context.
     */
    override val sql get() = h.conn
    /**
     * Closing closes the shared helper h, which ends its use for every object built on it.
     */
    override fun close() = h.close()
}

/** Invoice / product / project list queries (DatabaseHelper.dbQueries). */
class DbQueries(private val h: DatabaseHelper) : DatabaseHelper(h.context) {
    /**
     * Undeleted invoices except Recurring ones; the LEFT JOIN keeps invoices without a contact,
     * with null names. peoplecurrency is the fallback currency in mapToInvoiceList.
     */
    private val INVQ = "SELECT invoiceinfo.*, people.firstname AS firstName, people.lastname AS lastName, people.organixation AS organization, people.peoplecurrency FROM invoiceinfo LEFT JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE invoiceinfo.isdeleted=0 AND invoiceinfo.invoicestatus!='Recurring'"
    /** Invoices of a state and document category (InvoiceDetailStore's last argument: 1, 14, 17; else all types). */
    fun getInvoices(state: String?, category: Int): List<TableInvoiceInfoPeople> = docType(category).let { t ->
        rows(TableInvoiceInfoPeople::class.java, "$INVQ AND invoiceinfo.state=? AND (?='' OR invoiceinfo.type=?) ORDER BY invoiceinfo.entrydate", stateOf(state), t, t) }
    /**
     * Returns every matching row after offset, in the chosen sort.
     */
    fun getSortedInvoices(ctx: Context?, state: String?, sortBy: String?, order: String?, a: String?, b: String?, c: String?, d: String?, e: String?, category: Int, offset: Int): List<TableInvoiceInfoPeople> {
        // Only letters, digits, underscore and dot survive, so "people.firstname" stays whole
        // while "entrydate desc" becomes "entrydatedesc"; an empty result falls back to
        // invoiceinfo.entrydate.
        val col = (sortBy ?: "").replace(Regex("[^A-Za-z0-9_.]"), "").ifEmpty { "invoiceinfo.entrydate" }
        // The type is bound twice so that an empty value satisfies "?=''" and lists every type.
        val t = docType(category)
        // Direction is DESC only when order equals "DESC" ignoring case, else ASC. LIMIT -1 means
        // no limit in SQLite.
        return rows(TableInvoiceInfoPeople::class.java, "$INVQ AND invoiceinfo.state=? AND (?='' OR invoiceinfo.type=?) ORDER BY $col ${if (order.equals("DESC", true)) "DESC" else "ASC"} LIMIT -1 OFFSET ?",
            stateOf(state), t, t, offset)
    }
    /**
     * Undeleted products ordered by POS position, then name.
     */
    fun getAllProducts(companyPk: String?): List<TableNewItemInfo> = rows(TableNewItemInfo::class.java, "SELECT * FROM newiteminfo WHERE isdeleted=0 ORDER BY sortorder, itemname")
    /** A page of 50 as the product lists ask: status 0 active / 1 archived, sort 0 name, 1 code, 2 category, 3 stock; order 1 descending. */
    fun getFilteredProducts(status: Int, category: String, sortBy: Int, sortOrder: Int, search: String, offset: Int): List<TableNewItemInfo> {
        // productWhere fills a with its values first; offset is added last to match the final
        // OFFSET ?.
        val a = ArrayList<Any?>(); val w = productWhere(status, category, search, a); a.add(offset)
        // A sortBy outside 0..3, negatives included, falls back to itemname.
        val col = arrayOf("itemname", "code", "categoryid", "quantity").getOrElse(sortBy) { "itemname" }
        // Pages hold 50 rows: offset 100 gives rows 101 to 150.
        return rows(TableNewItemInfo::class.java, "SELECT * FROM newiteminfo$w ORDER BY $col ${if (sortOrder == 1) "DESC" else "ASC"} LIMIT 50 OFFSET ?", *a.toTypedArray())
    }
    /**
     * ctx must be a non-null Activity; the cast throws otherwise.
     */
    fun toProductDetails(ctx: Context?, list: List<TableNewItemInfo>): ArrayList<ProductDetail> = ArrayList(list.map { r ->
        // Slots as PosFragment's quick sale fills them: name in Brand, description in ModelNo, currency in Size, sale price in taxRate, POS position (sortorder) in LowStock;
        // the sale price also in SkuNo, the amount ProductAdapter's row shows (the buy price is in buyPrice)
        ProductDetail(ctx as Activity, r.pk, r.itemName, r.unit, "${r.quantity ?: 0.0}", "${r.price ?: 0.0}", r.code, r.itemName, r.notes, r.categoryId, "${r.price ?: 0.0}", "",
            r.currency, "", "", "${r.quantity ?: 0.0}", "", "${r.sortOrder ?: 0}", r.taxJson, r.notes).apply {
            // serialNumber and later color both take unit, and useMultipleTax and material take
            // taxable, defaulting to "1".
            pk = r.pk; serialNumber = r.unit; buyPrice = r.buyPrice; currency = r.currency ?: ""; useMultipleTax = "${r.taxable ?: 1}"; taxPks = r.taxPks
            // stock copies displayPrice as the constructor left it. defaultQuantity defaults a
            // null quantity to 1.0, while the constructor slots use 0.0.
            taxSetting = "${r.stockOn ?: 1}"; stock = displayPrice; categoryId = r.categoryId; hsn = r.hsn ?: ""; defaultQuantity = "${r.quantity ?: 1.0}"; taxJson = r.taxJson
            color = r.unit ?: ""; material = "${r.taxable ?: 1}" } })
    /**
     * An empty projectPk satisfies "?=''" and lists every project; a null search binds "%%", which
     * with IFNULL matches every name. Rows are always sorted by projectname, only the direction
     * varies.
     */
    fun getProjectPeople(projectPk: String, search: String?, sortBy: String?, sortMode: String, page: Int, all: Boolean): List<ProjectPeople> =
        rows(ProjectPeople::class.java, "SELECT projectinfo.*, people.firstname, people.lastname, people.organixation FROM projectinfo LEFT JOIN people ON people.pk=projectinfo.projecttopeople WHERE projectinfo.isdeleted=0 AND (?='' OR projectinfo.pk=?) AND IFNULL(projectinfo.projectname,'') LIKE ? ORDER BY projectinfo.projectname ${if (sortMode.equals("DESC", true)) "DESC" else "ASC"}",
            projectPk, projectPk, "%${search ?: ""}%")
    /**
     * ent, opt and isDeleted become text through toString or concatenation, so a null becomes
     * "null".
     */
    fun toProjectSummaries(list: List<ProjectPeople>): ArrayList<ItemSummary> =
        ArrayList(list.map { ItemSummary(it.pk, it.ent.toString(), it.opt.toString(), it.projectName, it.extra1, it.projectToPeople, "" + it.isDeleted) })
    // ---- invoice lists ----
    private fun invWhere(state: String?, search: String?, people: String?, from: String?, to: String?, a: MutableList<Any?>): String {
        // The state is always the first value in a, defaulting to "active" when null or empty.
        var w = "$INVQ AND invoiceinfo.state=?"; a.add(if (state.isNullOrEmpty()) "active" else state)
        // One "%search%" is bound for each of the four placeholders: number, first name, last
        // name, organisation.
        if (!search.isNullOrEmpty()) { w += " AND (invoiceinfo.number LIKE ? OR people.firstname LIKE ? OR people.lastname LIKE ? OR people.organixation LIKE ?)"; repeat(4) { a.add("%$search%") } }
        // within then range are appended in the same order as their values enter a, keeping
        // placeholders and arguments aligned.
        return w + within("invoiceinfo.invoicetopeople", people, a) + range("invoiceinfo.entrydate", from, to, a)
    }
    /**
     * Shared tail of the invoice lists: limit and offset go last, after all WHERE values.
     */
    private fun invPage(w: String, sortBy: String?, dir: String?, offset: Int, limit: Int, a: MutableList<Any?>): List<TableInvoiceInfoPeople> {
        // A zero or negative limit becomes -1, SQLite's no limit.
        a.add(if (limit > 0) limit else -1); a.add(offset)
        // A null or empty sortBy sorts by invoiceinfo.entrydate; order builds the ORDER BY text
        // from column and direction.
        return rows(TableInvoiceInfoPeople::class.java, "$w ORDER BY ${order(sortBy?.ifEmpty { "invoiceinfo.entrydate" } ?: "invoiceinfo.entrydate", dir)} LIMIT ? OFFSET ?", *a.toTypedArray())
    }
    /** Invoices of a state, searched, for the listed customers and the date range f1..f2. */
    fun getFilteredInvoices(ctx: Activity?, state: String?, sortBy: String?, dir: String?, search: String, people: String?, from: String?, to: String?, x: String?, offset: Int, limit: Int) =
        ArrayList<Any?>().let { a -> invPage(invWhere(state, search, people, from, to, a), sortBy, dir, offset, limit, a) }
    /**
     * No search, contact or date filter, sorted by entrydate with "DESC" and no limit.
     */
    fun getInvoicesByStatus(state: String?, offset: Int) = ArrayList<Any?>().let { a -> invPage(invWhere(state, null, null, null, null, a), null, "DESC", offset, -1, a) }
    /**
     * Runs the same query as getFilteredInvoices; its parameters come in a different order (from,
     * to, people), but each reaches the same slot in invWhere.
     */
    fun searchInvoicesRaw(ctx: Activity, state: String?, sortBy: String?, dir: String?, search: String, from: String, to: String?, people: String?, x: String?, y: String, offset: Int, limit: Int, z: Int) =
        ArrayList<Any?>().let { a -> invPage(invWhere(state, search, people, from, to, a), sortBy, dir, offset, limit, a) }
    /**
     * Amount due is total minus paid with nulls as 0: total 120 and paid 45 give "75.0". Currency
     * prefers the invoice's selectedCurrency, then the contact's peoplecurrency; other nullable
     * numbers stay null rather than "null".
     */
    fun mapToInvoiceList(ctx: Context?, list: List<TableInvoiceInfoPeople>): ArrayList<PaymentDetails> = ArrayList(list.map { i ->
        PaymentDetails(ctx, i.pk, i.ent?.toString(), i.opt?.toString(), i.invoiceId?.toString(), i.isPaypalPayment?.toString(), i.invoiceToPeople, i.dueDate?.toString(), i.entryDate?.toString(),
            "${(i.total ?: 0.0) - (i.ammountPaid ?: 0.0)}", "${i.ammountPaid ?: 0.0}", i.discountDec?.toString(), i.subTotal?.toString(), "${i.total ?: 0.0}", i.discount, i.discountValue,
            i.folder, i.invoiceStatus, i.notes, i.number, i.phNo, i.state, i.taxValue, i.terms, i.firstName, i.lastName, i.organization, i.selectedCurrency ?: i.peoplecurrency,
            i.invoiceToUsedTax, i.shippingCost?.toString(), i.shippingMethod, i.extra2, i.invoiceHeader, i.isRecurring?.toString(), i.recurringIntervalInDay?.toString(), i.recurringEndDate,
            i.recurringIntervalInString, i.recurringDate?.toString(), i.type?.toString(), i.paymentTypes, i.dcId) })
    /**
     * Same mapping as mapToInvoiceList.
     */
    fun mapToInvoiceItems(ctx: Context?, list: List<TableInvoiceInfoPeople>) = mapToInvoiceList(ctx, list)

    // ---- estimates ----
    private val ESTQ = "SELECT estimateinfo.*, people.firstname AS firstName, people.lastname AS lastName, people.organixation AS organization FROM estimateinfo LEFT JOIN people ON people.pk=estimateinfo.estimatetopeople WHERE estimateinfo.isdeleted=0"
    /** A page (50) of one estimate type (statusFilterId) in a state, searched, for the listed customers. */
    fun loadEstimatePeople(page: Int, type: String?, dir: String, sortBy: String, state: String, people: String?, search: String?, searchType: String?, company: String): List<TableEstimateInfo> {
        // These two values answer type=? and state=? in that order; a null type becomes "0" and an
        // empty state "active".
        val a = arrayListOf<Any?>(type ?: "0", state.ifEmpty { "active" })
        // The contact filter is appended before the search, so its values precede the search
        // values in a.
        var w = "$ESTQ AND estimateinfo.type=? AND estimateinfo.state=?" + within("estimateinfo.estimatetopeople", people, a)
        if (!search.isNullOrEmpty()) { w += " AND (estimateinfo.number LIKE ? OR people.firstname LIKE ? OR people.lastname LIKE ? OR people.organixation LIKE ?)"; repeat(4) { a.add("%$search%") } }
        // A set company drops estimates without a contact, whose peopletocompany is NULL after the
        // LEFT JOIN.
        if (company.isNotEmpty()) { w += " AND people.peopletocompany=?"; a.add(company) }
        // page counts from zero: page 2 skips 100 rows.
        a.add(page * 50)
        // An empty sortBy sorts by estimateinfo.entrydate.
        return rows(TableEstimateInfo::class.java, "$w ORDER BY ${order(sortBy.ifEmpty { "estimateinfo.entrydate" }, dir)} LIMIT 50 OFFSET ?", *a.toTypedArray())
    }
    /**
     * Always descending with the default sort and no company filter; search wins unless it is
     * empty, then searchText is used.
     */
    fun loadEstimatePeoplePage(page: Int, type: String?, people: String?, state: String?, search: String, fav: String, searchText: String?, searchType: String?, x: String, lastId: Int, y: String?) =
        loadEstimatePeople(page, type, "DESC", "", state ?: "", people, search.ifEmpty { searchText }, searchType, "")
    fun toEstimateDetails(ctx: Activity, list: List<TableEstimateInfo>): ArrayList<EstimateDetail> = ArrayList(list.map { r ->
        EstimateDetail().apply { pk = r.pk ?: ""; docNumber = r.number ?: ""; amount = "${r.amount ?: 0.0}"; total = "${r.total ?: 0.0}"; entryDate = "${r.entryDate ?: 0}"; status = r.estimateStatus ?: ""
            // Null text fields become "" except peoplePk.
            firstName = r.firstName ?: ""; lastName = r.lastName ?: ""; displayName = r.organization ?: ""; currency = r.selectedCurrency ?: ""; peoplePk = r.estimateToPeople
            // extraJson takes the estimate header.
            state = r.state; notes = r.notes; extraJson = r.estimateHeader ?: ""; selectedShippingMethod = r.shippingMethod } })
    /**
     * Same mapping as toEstimateDetails.
     */
    fun toCustomerEstimateDetails(ctx: Activity, list: List<TableEstimateInfo>) = toEstimateDetails(ctx, list)

    // ---- expenses ----
    private val EXQ = "SELECT expenseinfo.*, people.firstname, people.lastname, people.organixation FROM expenseinfo LEFT JOIN people ON people.pk=expenseinfo.expensetopeople WHERE expenseinfo.isdeleted=0"
    /** Expenses in a status, dated from..to, searched, optionally one expensestatus (filterType), a page at offset. */
    fun getExpenses(status: String?, sortBy: String?, dir: String?, from: String, search: String, to: String?, offset: String?, filterType: String, limit: Int, people: String? = null): List<ExpensePeople> {
        // A null, empty or "ALL" status means "active"; it is the first bound value.
        val a = arrayListOf<Any?>(if (status.isNullOrEmpty() || status == "ALL") "active" else status)
        // Date range before contact filter, in the same order their values enter a.
        var w = "$EXQ AND expenseinfo.status=?" + range("expenseinfo.date", from, to, a) + within("expenseinfo.expensetopeople", people, a)
        // Three "%search%" values: number, notes, category.
        if (search.isNotEmpty()) { w += " AND (expenseinfo.expensenumber LIKE ? OR expenseinfo.expensenotes LIKE ? OR expenseinfo.category LIKE ?)"; repeat(3) { a.add("%$search%") } }
        // An empty or "ALL" filterType adds no expensestatus condition.
        if (filterType.isNotEmpty() && filterType != "ALL") { w += " AND expenseinfo.expensestatus=?"; a.add(filterType) }
        // A non-positive limit becomes -1 (no limit); an offset that is null or not a number
        // becomes 0, so "20" gives 20 and "abc" gives 0.
        a.add(if (limit > 0) limit else -1); a.add(offset?.toIntOrNull() ?: 0)
        // A null or empty sortBy sorts by expenseinfo.date.
        return rows(ExpensePeople::class.java, "$w ORDER BY ${order(sortBy?.ifEmpty { "expenseinfo.date" } ?: "expenseinfo.date", dir)} LIMIT ? OFFSET ?", *a.toTypedArray())
    }
    /**
     * One contact's expenses, with no search, no expensestatus filter and no limit.
     */
    fun getExpensesByCustomer(status: String?, sortBy: String?, dir: String?, from: String, people: String, to: String?, offset: String?) = getExpenses(status, sortBy, dir, from, "", to, offset, "", -1, people)
    /**
     * Interpolated nulls such as date or ent become the text "null"; the money fields default to
     * 0.0 and category to "".
     */
    fun toExpenseDetails(ctx: Activity?, list: List<ExpensePeople>): ArrayList<MediaItem> = ArrayList(list.map { r ->
        MediaItem(ctx, r.pk, "${r.ent}", "${r.opt}", "${r.isRecurring}", "${r.recurringIntervalInDay}", r.expenseToInvoice, r.expenseToItemLine, r.expenseToPeople,
            r.expenseToRecurringExpense, "${r.date}", "${r.recurringEndDate}", "${r.discount ?: 0.0}", "${r.expenseCost ?: 0.0}", "${r.totalAmount ?: 0.0}", r.category ?: "",
            r.expenseNotes, r.expenseNumber, r.expenseStatus, r.paymentType, r.recurringIntervalInString, r.selectedCurrency, r.status, r.syncId, r.uniqueIdentifier,
            r.firstname, r.lastname, r.organixation, r.expenseToUsedTax) })
    /** By category pk (CategoryListFragment's itemName); an expense stores the category's pk or name. */
    fun getExpensesByCategory(category: String?): List<TableExpenseInfo> = rows(TableExpenseInfo::class.java,
        "SELECT * FROM expenseinfo WHERE isdeleted=0 AND category IN (?, (SELECT name FROM categoryinfo WHERE pk=?))", category, category)
    /** Category pk (the list's itemName) -> pk of one record using it (expenses and products). */
    fun getUsedCategories(): HashMap<String, String> = sql.rawQuery("SELECT c.pk, e.pk FROM expenseinfo e JOIN categoryinfo c ON e.category IN (c.pk, c.name) WHERE e.isdeleted=0 UNION ALL " +
        "SELECT categoryid, pk FROM newiteminfo WHERE isdeleted=0 AND IFNULL(categoryid,'')!=''", null).use { c ->
        HashMap<String, String>().apply { while (c.moveToNext()) put(c.getString(0), c.getString(1)) } }

    // ---- payments ----
    private fun itemDetail(r: PaymentInfoInvoiceCredintNote) = ItemDetails(r.pk, r.paymentNumber, r.notes, "${r.ammount ?: 0.0}", r.paymentToInvoice, r.paymentToCreditNote,
        r.number, r.date, r.paymentMode, r.transactionId, r.createdDate ?: 0L, r.type, r.peopleId)
    /**
     * Each payment row becomes one ItemDetails through itemDetail.
     */
    fun toItemDetails(list: List<PaymentInfoInvoiceCredintNote>, flag: String?): ArrayList<ItemDetails> = ArrayList(list.map { itemDetail(it) })
    fun toOneToManyItemDetails(list: List<PaymentInfoInvoiceCredintNote>) = toItemDetails(list, null)
    fun getStatementCreditNotes(peoplePk: String, from: String, to: String?, dateType: String?): List<PaymentInfoInvoiceCredintNote> {
        // The contact pk is bound first for people_id=?; range then adds its date values after it.
        val a = arrayListOf<Any?>(peoplePk)
        return creditPayments("AND IFNULL(paymentinfo.paymenttocreditnote,'')!='' AND paymentinfo.people_id=?" + range("paymentinfo.date", from, to, a), *a.toTypedArray())
    }
    /**
     * payments reads these columns by position: 0 pk through 13 transaction id feed the
     * constructor, 14 to 16 the names. Column 3 is the trimmed full name, so first name "Ana" with
     * a null last name gives "Ana". The text ends in WHERE, so callers begin with a condition, not
     * AND.
     */
    private val PAYQ = "SELECT p.pk, p.date, p.ammount, TRIM(IFNULL(people.firstname,'')||' '||IFNULL(people.lastname,'')), p.notes, p.paymentmode, p.paymentnumber, p.type, p.people_id, i.selectedcurrency, i.number, p.paymenttoinvoice, p.status, IFNULL(p.transactionid,''), people.firstname, people.lastname, people.organixation " +
        "FROM paymentinfo p LEFT JOIN invoiceinfo i ON i.pk=p.paymenttoinvoice LEFT JOIN people ON people.pk=p.people_id WHERE "
    /**
     * Each column is read by index, a null becoming "".
     */
    private fun payments(where: String, a: List<Any?>): ArrayList<PaymentDetail> = sql.rawQuery(PAYQ + where, args(a.toTypedArray())).use { c ->
        val s = { i: Int -> c.getString(i) ?: "" }
        ArrayList<PaymentDetail>().apply { while (c.moveToNext()) add(PaymentDetail(s(0), s(1), s(2), s(3), s(4), s(5), s(6), s(7), s(8), s(9), s(10), s(11), s(12), s(13)).apply { firstName = s(14); lastName = s(15); companyName = s(16) }) } }
    /** Live payments; PaymentDetailLoader hands on its callers' (date filter, contact pks, payment modes, "", from, to as dd-MM-yyyy): filter "ALL" reads every date, "" lists any contact/mode; status is the category: 19 made (bills), 111 received, else all. */
    fun getPaymentDetailList(filter: String, peoplePks: String?, modes: String?, x: String?, from: String?, to: String?, status: Int): ArrayList<PaymentDetail> {
        // Only undeleted payments; every later condition is appended with AND.
        val a = arrayListOf<Any?>(); var w = "p.isdeleted=0"
        // Both 19 and 111 compare with invoice type 3, so a payment without an invoice (i.type
        // NULL) drops out of either list.
        if (status == 19 || status == 111) { w += if (status == 19) " AND i.type=?" else " AND i.type!=?"; a.add(3) }
        // Parses dd-MM-yyyy in the device's default time zone into epoch milliseconds plus an
        // offset, returned as text; a null or unparseable date gives null.
        val day = { s: String?, plus: Long -> runCatching { java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).parse(s!!)!!.time + plus }.getOrNull()?.toString() }
        // Adding 86_399_999 ms moves the end to the last millisecond of its day, so payments
        // anywhere in that day count. "ALL" in any case skips the range.
        if (!filter.equals("ALL", true)) w += range("p.date", day(from, 0), day(to, 86_399_999), a)
        // Contact filter before mode filter, matching the order of their values in a.
        w += within("p.people_id", peoplePks, a) + within("p.paymentmode", modes, a)
        return payments("$w ORDER BY p.date DESC", a)
    }
    fun getPaymentSummaryList(from: String, to: String) = getPaymentDetailList(from, to, null, null, null, null, 0)
    /**
     * where is spliced into the text, while its values are bound; deleted methods are excluded.
     */
    fun paymentMethods(where: String, vararg a: Any?): ArrayList<PaymentMethodModel> =
        rows(PaymentMethodModel::class.java, "SELECT * FROM paymentmethod WHERE isdeleted=0 AND $where ORDER BY sort_order", *a)
    /** Methods of a company or contact; the set asked for (1 company-wide, 2 for invoices) has no column of its own, and payment_type is the method's kind. */
    fun getPaymentMethods(ownerPk: String?, type: Int) = paymentMethods("company_id=?", ownerPk)
    /**
     * True when the company has at least one undeleted method.
     */
    fun hasPaymentMethods(ownerPk: String?) = count("SELECT COUNT(*) FROM paymentmethod WHERE isdeleted=0 AND company_id=?", ownerPk) > 0
    /**
     * Same check as hasPaymentMethods.
     */
    fun hasPaymentSettings(ownerPk: String?) = hasPaymentMethods(ownerPk)

    // ---- products and stock ----
    private fun productWhere(status: Any?, category: String?, search: String?, a: MutableList<Any?>): String {
        // status is compared through toString, so Int 1 and "1" both mean archived (isdeleted=1);
        // anything else, null included, means 0.
        var w = " WHERE isdeleted=?"; a.add(if (status.toString() == "1") 1 else 0)
        // An empty or null category adds no condition.
        if (!category.isNullOrEmpty()) w += within("categoryid", category, a)
        // Two "%search%" values: name and code.
        if (!search.isNullOrEmpty()) { w += " AND (itemname LIKE ? OR code LIKE ?)"; a.add("%$search%"); a.add("%$search%") }
        // The text starts with " WHERE", so callers append it straight after the table name.
        return w
    }
    /**
     * Uses the same productWhere as getFilteredProducts, so the count covers exactly the rows
     * those pages walk through; sorting plays no part.
     */
    fun getFilteredProductCount(status: Any?, category: String?, sortBy: Any?, sortOrder: Any?, search: String?): Int =
        ArrayList<Any?>().let { a -> count("SELECT COUNT(*) FROM newiteminfo" + productWhere(status, category, search, a), *a.toTypedArray()) }
    /**
     * Same count as getFilteredProductCount.
     */
    fun countProducts(status: Any?, category: String?, sortBy: Any?, sortOrder: Any?, search: String?) = getFilteredProductCount(status, category, sortBy, sortOrder, search)
    /** The on-hand stock, which the product screens show from displayPrice; stockMode is the po_count_stock setting (getOnHandStock's poCount). */
    fun getDisplayPrice(product: String, x: Int, stockMode: Int): String = getOnHandStock(product, x, stockMode)
    /**
     * doc, line and types are spliced into the text; only the product pk is bound. Only active,
     * undeleted documents and lines count.
     */
    private fun lineSum(doc: String, line: String, types: String, pk: String?) = num("SELECT SUM(l.quantity) FROM itemlineinfo l JOIN $doc d ON d.pk=l.$line " +
        "WHERE l.isdeleted=0 AND d.isdeleted=0 AND d.state='active' AND d.type IN ($types) AND l.itemlinetoitem=?", pk)
    /** Bills (and purchase orders when poCount is 1) - sales; by pk or code. newiteminfo.quantity is the default quantity, not stock. */
    fun getOnHandStock(product: String?, x: Int, poCount: Int): String {
        // Accepts a pk or a code; ORDER BY isdeleted prefers an undeleted product, and no match
        // returns "".
        val pk = str("SELECT pk FROM newiteminfo WHERE pk=? OR code=? ORDER BY isdeleted LIMIT 1", product, product) ?: return ""
        // Billed (invoice type 3) minus sold (types 0 and 1), plus purchase orders (estimate type
        // 1) when poCount is 1. Example: billed 10, sold 4, ordered 3 gives 9.0 with poCount 1 and
        // 6.0 otherwise.
        val q = lineSum("invoiceinfo", "itemlinetoinvoice", "3", pk) - lineSum("invoiceinfo", "itemlinetoinvoice", "0,1", pk) +
            (if (poCount == 1) lineSum("estimateinfo", "itemlinetoestimate", "1", pk) else 0.0)
        // The Double's text, such as "6.0".
        return q.toString()
    }
    /**
     * Same figure as getOnHandStock.
     */
    fun getAvailableStock(product: String?, x: Int, poCount: Int) = getOnHandStock(product, x, poCount)
    /**
     * Sums quantities and return values (null returns as 0); HAVING COUNT(*)>0 yields no row
     * rather than a row of nulls when nothing matches.
     */
    private fun lineCount(doc: String, line: String, types: String, pk: String?) = rows(ItemLineCount::class.java,
        "SELECT SUM(l.quantity) AS totalquantity, SUM(IFNULL(l.returnvalue,0)) AS dc_returnvalue FROM itemlineinfo l JOIN $doc d ON d.pk=l.$line " +
            "WHERE l.isdeleted=0 AND d.isdeleted=0 AND d.state='active' AND d.type IN ($types) AND l.itemlinetoitem=? HAVING COUNT(*)>0", pk)
    /**
     * Invoice types: 0 and 1 sold, 2 orders, 3 billed.
     */
    fun getSoldCounts(pk: String?) = lineCount("invoiceinfo", "itemlinetoinvoice", "0,1", pk)
    fun getOrderCounts(pk: String?) = lineCount("invoiceinfo", "itemlinetoinvoice", "2", pk)
    fun getBilledCounts(pk: String?) = lineCount("invoiceinfo", "itemlinetoinvoice", "3", pk)
    /**
     * Estimate types: 1 purchases, 2 transfers.
     */
    fun getPurchaseCounts(pk: String?) = lineCount("estimateinfo", "itemlinetoestimate", "1", pk)
    fun getTransferCounts(pk: String?) = lineCount("estimateinfo", "itemlinetoestimate", "2", pk)
    /** Records made from a document: invoices carrying it as dcid and credit notes against it. */
    fun getInvoiceCounts(mainPk: String?): List<TablePK> = rows(TablePK::class.java,
        "SELECT pk FROM invoiceinfo WHERE isdeleted=0 AND dcid=? UNION SELECT pk FROM creditnoteinfo WHERE isdeleted=0 AND creditnotetoinvoice=?", mainPk ?: "", mainPk ?: "")
    /**
     * State "ALL" satisfies the first test and lists every state; otherwise the state must match
     * exactly. Recurring invoices stay out through INVQ.
     */
    fun getInvoiceInfoPeople(state: String?, type: Int): List<TableInvoiceInfoPeople> =
        rows(TableInvoiceInfoPeople::class.java, "$INVQ AND (?='ALL' OR invoiceinfo.state=?) AND invoiceinfo.type=?", state, state, type)
    fun getTaxesByName(name: String?, companyPk: String): List<TableTaxInfo> =
        rows(TableTaxInfo::class.java, "SELECT * FROM taxinfo WHERE isdeleted=0 AND name=? AND taxtocompany=?", name, companyPk)

    // ---- permissions ----
    fun getPermissions(companyPk: String?): ArrayList<DBPermission> =
        ArrayList(strings("SELECT DISTINCT companyid FROM userpermission WHERE isdeleted=0 AND (?='' OR companyid=?)", companyPk ?: "", companyPk ?: "").map { DBPermission(it) })
    /**
     * A null or empty pk lists every company id with undeleted permissions, each once.
     */
    fun getDBPermissions(companyPk: String?) = getPermissions(companyPk)

    // ---- credit note lists (CreditNoteListLoader) ----
    private val CNQ = "SELECT creditnoteinfo.*, people.firstname, people.lastname, people.organixation FROM creditnoteinfo LEFT JOIN people ON people.pk=creditnoteinfo.credittopeople WHERE creditnoteinfo.isdeleted=0"
    /**
     * Credit-note counterpart of invPage: limit and offset last, a non-positive limit meaning
     * none.
     */
    private fun creditPage(w: String, sortBy: String?, dir: String?, offset: Int, limit: Int, a: MutableList<Any?>): List<CreditNotePeople> {
        a.add(if (limit > 0) limit else -1); a.add(offset)
        // A null or empty sortBy sorts by creditnoteinfo.entrydate.
        return rows(CreditNotePeople::class.java, "$w ORDER BY ${order(sortBy?.ifEmpty { "creditnoteinfo.entrydate" } ?: "creditnoteinfo.entrydate", dir)} LIMIT ? OFFSET ?", *a.toTypedArray())
    }
    /**
     * The four values go into a as the clause is built, so the call must sit where its text sits
     * in the query.
     */
    private fun creditSearch(search: String?, a: MutableList<Any?>) = if (search.isNullOrEmpty()) "" else
        " AND (creditnoteinfo.number LIKE ? OR people.firstname LIKE ? OR people.lastname LIKE ? OR people.organixation LIKE ?)".also { repeat(4) { a.add("%$search%") } }
    /** Credit notes of a company dated from..to, searched by number/name. */
    fun getFilteredCreditNotes(companyPk: String?, sortBy: String?, dir: String?, from: String, to: String, search: String?, x: String?, y: String?, offset: Int, limit: Int): List<CreditNotePeople> {
        // The company pk is bound twice for "(?='' OR ...)"; null or empty means all companies.
        val a = arrayListOf<Any?>(companyPk ?: "", companyPk ?: "")
        // Kotlin evaluates the concatenation left to right, so the range values and then the
        // search values enter a in placeholder order.
        return creditPage("$CNQ AND (?='' OR people.peopletocompany=?)" + range("creditnoteinfo.entrydate", from, to, a) + creditSearch(search, a), sortBy, dir, offset, limit, a)
    }
    /** Credit notes of the listed people in a status. */
    fun getCreditNotesByPeople(people: String?, sortBy: String?, dir: String?, from: String, to: String, x: String?, status: String?, search: String, page: Int, y: String?, offset: Int, limit: Int): List<CreditNotePeople> {
        // Default status "active". The final offset is offset plus page times limit, a negative
        // limit counting as 0: page 2, limit 50, offset 0 skip 100 rows.
        val a = arrayListOf<Any?>(if (status.isNullOrEmpty()) "active" else status)
        return creditPage("$CNQ AND creditnoteinfo.status=?" + within("creditnoteinfo.credittopeople", people, a) + range("creditnoteinfo.entrydate", from, to, a) + creditSearch(search, a),
            sortBy, dir, offset + page * limit.coerceAtLeast(0), limit, a)
    }
    /**
     * Descending, 50 per page, no extra offset; a null from becomes "".
     */
    fun getCreditNotesByStatus(people: String?, sortBy: String?, from: String?, to: String, search: String, page: Int, status: String): List<CreditNotePeople> =
        getCreditNotesByPeople(people, sortBy, "DESC", from ?: "", to, null, status, search, page, null, 0, 50)
    /**
     * Interpolated nulls such as dueDate become "null"; the last slot is always "".
     */
    fun toCreditNoteDetails(ctx: Activity, list: List<CreditNotePeople>): ArrayList<ClientInfo> = ArrayList(list.map { r ->
        ClientInfo(ctx, r.pk, "${r.ent}", "${r.opt}", "${r.creditNoteId}", "${r.isPaypalPayment}", "${r.isRecurring}", r.creditToPeople, "${r.dueDate}", "${r.entryDate}",
            "${r.amountDue}", "${r.ammountPaid}", "${r.discountDec}", "${r.subTotal}", "${r.total}", r.creditHeader, r.discount, r.discountValue, r.extra1, r.extra2, r.extra3,
            r.folder, r.invoiceStatus, r.notes, r.number, r.poNo, r.selectedCurrency, r.selectedTemplate, r.status, r.synId, r.taxValue, r.terms, r.uniqueIdentifier,
            r.firstname, r.lastname, r.organixation, r.creditToUsedTax, "") })
    /**
     * Same mapping as toCreditNoteDetails.
     */
    fun toCreditNoteStatusList(ctx: Activity, list: List<CreditNotePeople>) = toCreditNoteDetails(ctx, list)
    /**
     * Same connection as PeopleQueries: the wrapped helper's.
     */
    override val sql get() = h.conn
    /**
     * Closes the shared helper h.
     */
    override fun close() = h.close()
}
