/*
 * Extends DatabaseHelper with SQL for settings, companies and payment methods, titles, discounts,
 * report rankings, POS item order and running timers. Each method builds a query string and passes
 * positional arguments to inherited helpers such as count, str, rows, insert, update, set and
 * trash. Many public methods are aliases that forward to one core method, so several call sites
 * reach the same query. Most reads keep only rows with isdeleted=0. The report methods build their
 * WHERE text and argument list together, so the placeholders and the values must stay in the same
 * order.
 */
package database

import android.content.Context
import app.detail.Discount
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.db.model.additional.*
import com.evdedor.db.model.TableCompaniesInfo
import com.evdedor.db.model.TableImageInfo
import com.evdedor.db.model.TableInvoiceInfo
import com.evdedor.db.model.TableSettingInfo
import com.evdedor.db.model.TableUsedDiscountInfo

/** Settings, companies, titles, discounts and POS writes; a DatabaseHelper for the rest. */
open class DatabaseHelper2(context: Context?) : DatabaseHelper(context) {

    // ---- settings (settingkey, type, settingsfor, company) ----
    private val SET = "SELECT * FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=?"
    /**
     * The setting must match key, settingsFor and type exactly, and exist as a live row, with any
     * company value or none.
     */
    fun hasSetting(type: Any?, settingsFor: Any?, key: String?): Boolean = count("SELECT COUNT(*) FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND type=?", key, settingsFor, type) > 0
    /**
     * IFNULL turns a NULL company into '', so IN ('',?) accepts rows with no company as well as
     * the given company's own rows.
     */
    fun hasSetting(type: Any?, settingsFor: Any?, key: String?, company: String?): Boolean =
        count("SELECT COUNT(*) FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND type=? AND IFNULL(settingstocompany,'') IN ('',?)", key, settingsFor, type, company) > 0
    /**
     * Runs a SELECT of uservalue through count, so the setting's value comes back as the Int that
     * count yields, not as a row count; the other integer getters below forward here.
     */
    fun getIntSetting(type: Any?, settingsFor: Any?, key: String?): Int = count("SELECT uservalue FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND type=?", key, settingsFor, type)
    /**
     * Alias of getIntSetting, like getSettingInt, getSettingValue, getModuleValue,
     * getModuleSetting, getDefaultSetting, getGlobalSetting and getValue below.
     */
    fun getSetting(type: Any?, settingsFor: Any?, key: String?): Int = getIntSetting(type, settingsFor, key)
    /**
     * ORDER BY settingstocompany DESC puts a company row ahead of a global one, because '' sorts
     * below any non-empty string and NULL sorts lowest. With rows '' and 'C1' and company 'C1',
     * the 'C1' row comes first, so its uservalue wins if count reads the first row.
     */
    fun getSetting(type: Any?, settingsFor: Any?, key: String?, company: String?): Int =
        count("SELECT uservalue FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND type=? AND IFNULL(settingstocompany,'') IN ('',?) ORDER BY settingstocompany DESC", key, settingsFor, type, company)
    fun getSettingInt(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getSettingValue(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getSettingValue(type: Any?, settingsFor: Any?, key: String?, company: String?) = getSetting(type, settingsFor, key, company)
    fun getModuleValue(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getModuleSetting(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getDefaultSetting(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getGlobalSetting(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    fun getValue(type: Any?, settingsFor: Any?, key: String?) = getIntSetting(type, settingsFor, key)
    /**
     * hasSettingKey and keyExists only forward to the three-argument hasSetting.
     */
    fun hasSettingKey(type: Any?, settingsFor: Any?, key: String?) = hasSetting(type, settingsFor, key)
    fun keyExists(type: Any?, settingsFor: Any?, key: String?) = hasSetting(type, settingsFor, key)
    /**
     * Reads extra1 with no type filter and no ORDER BY. When both a global row and a company row
     * match, the query does not fix which one is returned. Gives "" when nothing matches.
     */
    fun getFieldValue(type: Any?, settingsFor: Any?, key: String?, company: String?): String =
        str("SELECT extra1 FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND IFNULL(settingstocompany,'') IN ('',?)", key, settingsFor, company) ?: ""
    fun isSettingExists(key: String?, type: Any?, settingsFor: Any?, company: String?, x: Any?) = hasSetting(settingsFor, type, key, company)
    fun settingExists(key: String?, type: Any?, settingsFor: Any?, company: String?, x: Any?) = hasSetting(settingsFor, type, key, company)
    /**
     * Column names are space-separated and pair with the values by position, with pk last. The pk
     * is built from key, type, settingsFor and company: key "tax", type 1, settingsFor 2, company
     * "C1" gives "SET-tax-1-2-C1". A null company becomes the text "null" in the pk.
     */
    fun insertSetting(key: Any?, value: Any?, type: Any?, settingsFor: Any?, company: Any?, extra1: Any?, userId: Any?, source: Any?, deleted: Any?, created: Any?, modified: Any?) =
        insert("settings", "settingkey uservalue type settingsfor settingstocompany extra1 user_id extra2 isdeleted created_date modificationdate pk",
            key, value, type, settingsFor, company, extra1, userId, source, deleted, created, modified, "SET-$key-$type-$settingsFor-$company")
    fun updateSetting(key: String?, value: Any?, settingsFor: Any?, type: Any?, company: String?, extra1: Any?, source: Any?, deleted: Any?, created: Any?, modified: Any?) =
        update("settings", "settingkey=? AND type=? AND settingsfor=? AND IFNULL(settingstocompany,'') IN ('',?)", arrayOf(key, settingsFor, type, company), "uservalue extra1", value, extra1)
    /**
     * Only global settings, meaning rows with no user_id. The type list goes into the SQL text,
     * which is possible because it is an IntArray: intArrayOf(1,2) becomes "type IN (1,2)".
     */
    fun getSettings(types: IntArray, settingsFor: Int, section: String?): List<TableSettingInfo> =
        rows(TableSettingInfo::class.java, "SELECT * FROM settings WHERE isdeleted=0 AND settingsfor=? AND type IN (${types.joinToString(",")}) AND IFNULL(user_id,'')=''", settingsFor)
    /**
     * The user-level counterpart of getSettings: rows that carry a user_id and whose extra2 equals
     * section.
     */
    fun getUserSettings(types: IntArray, settingsFor: Int, section: String?): List<TableSettingInfo> =
        rows(TableSettingInfo::class.java, "SELECT * FROM settings WHERE isdeleted=0 AND settingsfor=? AND type IN (${types.joinToString(",")}) AND IFNULL(user_id,'')!='' AND IFNULL(extra2,'')=?", settingsFor, section)
    /**
     * A row is returned if either the country id or the country code matches.
     */
    fun getTableSettings(countryId: Int, countryCode: String?): List<TableSettingInfo> =
        rows(TableSettingInfo::class.java, "SELECT * FROM settings WHERE isdeleted=0 AND (countryid=? OR countrycode=?)", countryId, countryCode)

    // ---- companies ----
    fun insertCompany(companyId: Any?, currency: Any?, company_min_decimal: Any?, company_vat: Any?, company_vat_include: Any?, first_month_year: Any?, billing_month: Any?,
                      company_min_date: Any?, company_city: Any?, company_country: Any?, company_email_json: Any?, company_palm_sign: Any?, company_email: Any?,
                      company_estimate_json: Any?, company_pdf_json: Any?, company_cn_json: Any?, company_name: Any?, company_pay_method_list: Any?, company_phone: Any?,
                      company_po_json: Any?, company_state: Any?, company_street_1: Any?, company_street_2: Any?, company_zip: Any?, company_image: Any?, createdBy: Any?,
                      company_sign: Any?, created_at: Any?, isPurged: Any?, company_web: Any?, company_proforma_json: Any?, company_tax: Any?, company_tax_number: Any?,
                      pdf_margin_bottom: Any?, created_by_image_date: Any?, updated_at: Any?, company_language: Any?) =
        insert("companiesinfo", "pk currency companymindecimal companyvat companyvatinclude firstmonthyear billingmonth extra1 companycity companycountry settingsjson template companyemail estimatejson pdfjson cnjson companyname paymentmethods companyphone pojson companystate companystreet1 companystreet2 companyzip companylogo user_id extra2 created_date isdeleted companyweb proformajson companytax companytaxnumber margin sync_date modificationdate companylanguage",
            companyId, currency, company_min_decimal, company_vat, company_vat_include, first_month_year, billing_month, company_min_date, company_city, company_country,
            company_email_json, company_palm_sign, company_email, company_estimate_json, company_pdf_json, company_cn_json, company_name, company_pay_method_list, company_phone,
            company_po_json, company_state, company_street_1, company_street_2, company_zip, company_image, createdBy, company_sign, created_at, isPurged, company_web,
            company_proforma_json, company_tax, company_tax_number, pdf_margin_bottom, created_by_image_date, updated_at, company_language)
    /**
     * The values in v pair by position with the 17 column names listed after pk, so callers must
     * pass them in that order.
     */
    fun updateCompany(pk: Any?, vararg v: Any?) = set("companiesinfo", pk, "companyvat firstmonthyear billingmonth companycity companycountry settingsjson companyemail companyname companyphone companystate companystreet1 companystreet2 companyzip companylogo isdeleted synchid companyweb", *v)
    fun getCompanyList(): List<TableCompaniesInfo> = getCompanyInfoList("")
    /**
     * Names of live companies, in alphabetical order.
     */
    fun getCompanyNames(): List<String> = strings("SELECT companyname FROM companiesinfo WHERE isdeleted=0 ORDER BY companyname")
    fun getCompanyRecord(pk: String?) = getCompanyInfo(pk)
    /**
     * Pks of live companies whose user_id is non-empty.
     */
    fun getInvitedCompanies(): ArrayList<String> = strings("SELECT pk FROM companiesinfo WHERE isdeleted=0 AND IFNULL(user_id,'')!=''")
    fun saveCompanyAppType(pk: String?, appType: Any?, a: Any?, b: Any?, c: Any?) = set("companiesinfo", pk, "apptype", appType)
    /**
     * The pk comes from the industry id, so industryId 7 gives "IND-7". Timestamps default to 0L
     * and the deleted flag to false.
     */
    fun insertCompanyIndustry(name: Any?, industryId: Any?, isPurged: Any? = false, created_by_image_date: Any? = 0L, updated_at: Any? = 0L) =
        insert("industryinfo", "pk name industryid isdeleted created_date modificationdate", "IND-$industryId", name, industryId, isPurged, created_by_image_date, updated_at)
    /**
     * The insert and the update share this list of 14 columns, and pmValues fills them in the same
     * order. A column added here needs its value at the same position in pmValues.
     */
    private val PM = "name notes company_id image_name extra1 extra2 extra3 user_id created_user_id show_hide is_online payment_type sort_order dbkey"
    private fun pmValues(m: PaymentMethodModel) = arrayOf<Any?>(m.name, m.notes, m.company_id, m.image_name, m.extra1, m.extra2, m.extra3, m.user_id, m.created_user_id, m.show_hide, m.is_online(), m.payment_type, m.sort_order, m.dbKey)
    /**
     * Keeps the model's pk when it is non-empty, else makes "PM-" plus a random UUID. created_date
     * is the current epoch time in milliseconds.
     */
    fun insertPaymentMethod(ownerPk: String?, m: PaymentMethodModel) =
        insert("paymentmethod", "pk $PM company_id created_date", m.pk.takeUnless { it.isNullOrEmpty() } ?: "PM-${java.util.UUID.randomUUID()}", *pmValues(m), ownerPk, System.currentTimeMillis())
    /**
     * Finds the row by the model's own pk and rewrites the same columns as the insert, without
     * created_date.
     */
    fun updatePaymentMethod(ownerPk: String?, m: PaymentMethodModel) = set("paymentmethod", m.pk, "$PM company_id", *pmValues(m), ownerPk)
    /**
     * Matches on both pk and company, so a method pk under another company is left alone.
     */
    fun deletePaymentMethod(ownerPk: String?, m: PaymentMethodModel) = trash("paymentmethod", "pk=? AND company_id=?", m.pk, ownerPk)
    /**
     * A payment method counts as in use if any live payment's paymentmode holds either its pk or
     * its dbKey, so both ways of recording it are caught.
     */
    fun isPaymentMethodInUse(pk: String?, dbKey: String?): Boolean = count("SELECT COUNT(*) FROM paymentinfo WHERE isdeleted=0 AND paymentmode IN (?,?)", pk, dbKey) > 0
    /** The payment method of the contact's latest payment. */
    fun getCustomerPaymentMethod(peoplePk: String?): String = str("SELECT paymentmode FROM paymentinfo WHERE isdeleted=0 AND people_id=? ORDER BY created_date DESC LIMIT 1", peoplePk) ?: ""
    /**
     * Writes only the paypalemail column of the company row.
     */
    fun updatePayPalEmail(companyPk: String?, email: String?) = set("companiesinfo", companyPk, "paypalemail", email)
    /** The first company's currency as CompanyInfo reads it: its settings' currency_locale (the company form's choice), else the currency column (1 when a company is made). */
    fun getDefaultCurrency(): String = getCompanyDetailParcelObject(rows(TableCompaniesInfo::class.java, "SELECT * FROM companiesinfo WHERE isdeleted=0 ORDER BY created_date LIMIT 1"), context)
        .firstOrNull()?.selectedCurrency ?: ""
    /** Live rows a plan limit key ("invoice_limit", "contact_limit", ...) counts; 0 for a key with no table. */
    fun countForLimit(key: String?): Int {
        // Maps a limit key to its table and, for document tables, the type value that tells kinds
        // apart: "bill_limit" gives invoiceinfo type "3" and "po_limit" gives estimateinfo type
        // "1". An unknown key returns 0 from inside the when.
        val (t, type) = when (key) {
            "invoice_limit" -> "invoiceinfo" to "0"; "sales_receipt_limit" -> "invoiceinfo" to "1"; "bill_limit" -> "invoiceinfo" to "3"
            "estimate_limit" -> "estimateinfo" to "0"; "po_limit" -> "estimateinfo" to "1"; "proforma_invoice_limit" -> "estimateinfo" to "3"; "deliverychallan_limit" -> "estimateinfo" to "2"
            "creditnote_limit" -> "creditnoteinfo" to "0"; "debitnote_limit" -> "creditnoteinfo" to "1"
            "company_limit" -> "companiesinfo" to null; "contact_limit" -> "people" to null; "expense_limit" -> "expenseinfo" to null
            "timelog_limit" -> "timeloginfo" to null; "task_limit" -> "taskinfo" to null; "project_limit" -> "projectinfo" to null; "product_limit" -> "newiteminfo" to null
            else -> return 0
        }
        // The table name comes only from the fixed strings above, so the interpolation cannot
        // inject SQL. For "po_limit" this runs COUNT(*) on estimateinfo with isdeleted=0 AND
        // type='1'.
        return if (type == null) count("SELECT COUNT(*) FROM $t WHERE isdeleted=0") else count("SELECT COUNT(*) FROM $t WHERE isdeleted=0 AND type=?", type)
    }
    /**
     * Two separate counts of live people: count1 for status 'active' or 'Cactive', count2 for
     * 'Vactive'.
     */
    fun getPeopleCount(): PeopleCount = PeopleCount().apply {
        count1 = count("SELECT COUNT(*) FROM people WHERE isdeleted=0 AND status IN ('active','Cactive')"); count2 = count("SELECT COUNT(*) FROM people WHERE isdeleted=0 AND status='Vactive'") }

    // ---- titles ----
    fun insertTitle(key: Any?, name: Any?, username: Any?, userId: Any?, language: Any?, extra1: Any?, extra2: Any?, deleted: Any?, status: Any?, company: Any?, created: Any?, modified: Any?) =
        insert("titles", "titlekey name username user_id language extra1 extra2 isdeleted status companyid created_date modificationdate pk", key, name, username, userId, language, extra1, extra2, deleted, status, company, created, modified, "TTL-$key-$company")
    /**
     * Matches on key, language and company without an isdeleted filter.
     */
    fun hasTitle(key: String?, language: String?, company: String?) = count("SELECT COUNT(*) FROM titles WHERE titlekey=? AND language=? AND companyid=?", key, language, company) > 0
    fun titleExists(key: String?, language: String?, company: String?) = hasTitle(key, language, company)
    /**
     * Matches on key and company only, so the row for that key is renamed in every language.
     */
    fun updateTitle(name: String?, username: String?, key: String?, company: String?) = update("titles", "titlekey=? AND companyid=?", arrayOf(key, company), "name username", name, username)
    /**
     * A direct sql.delete that removes the rows outright. All titles of that language and company
     * go.
     */
    fun resetTitles(language: String?, company: String?) = sql.delete("titles", "language=? AND companyid=?", args(arrayOf(language, company)))

    // ---- discounts ----
    fun getAllDiscounts(): ArrayList<Discount> = discounts("1")
    fun getDiscountsByPk(pk: String?): ArrayList<Discount> = discounts("pk=?", pk)
    /**
     * The where fragment is spliced into the SQL while its arguments are bound. Columns are read
     * by position 0 to 3, so the SELECT order must match, and each is read as a string. use closes
     * the cursor even if the read throws.
     */
    private fun discounts(where: String, vararg a: Any?) = sql.rawQuery("SELECT pk, name, value, type FROM discountinfo WHERE isdeleted=0 AND $where ORDER BY name", args(a)).use { c ->
        ArrayList<Discount>().apply { while (c.moveToNext()) add(Discount().apply { pk = c.getString(0); name = c.getString(1); value = c.getString(2); type = c.getString(3) }) } }
    /**
     * A null category becomes "", and then ?='' is true, so every category matches. With "CAT1",
     * only rows whose categoryid is CAT1 match.
     */
    fun getSingleUsedDiscount(itemPk: String?, categoryPk: String?): List<TableUsedDiscountInfo> =
        rows(TableUsedDiscountInfo::class.java, "SELECT * FROM useddiscount WHERE isdeleted=0 AND itempk=? AND (?='' OR categoryid=?)", itemPk, categoryPk ?: "", categoryPk ?: "")
    fun insertUsedDiscount(externalId: Any?, disName: Any?, disUnit: Any?, isPercentage: Any?, itemPk: Any?, orderType: Any?, disPk: Any?, companyPk: Any?, userPk: Any?, deviceId: Any?, currencyCode: Any?) =
        insert("useddiscount", "pk name value type itempk ordertype useddiscounttodiscount useddiscounttocompany user_id extra1 isdeleted", externalId, disName, disUnit, isPercentage, itemPk, orderType, disPk, companyPk, userPk, deviceId, currencyCode)

    // ---- images / invoices / payments for POS and PDFs ----
    fun queryImages(pk: String?): List<TableImageInfo> = getImageInfo(pk)
    /**
     * This alias and the next one forward to getImageInfo, like queryImages.
     */
    fun getImageInfoList(pk: String?) = getImageInfo(pk)
    fun getTableImageInfoList(pk: String?) = getImageInfo(pk)
    /**
     * getImageId, findImageInfoKey, buildImageQuery and GetPKforSignImage all forward to
     * getImagePK.
     */
    fun getImageId(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun findImageInfoKey(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun buildImageQuery(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun GetPKforSignImage(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun getInvoice(pk: String?): TableInvoiceInfo? = getInvoiceInfo(pk)
    /** The invoice's row id (0 when none), as PaymentView reads it back with getInvoiceInfo(Int). */
    fun getInvoiceLocalId(id: String?): Int = count("SELECT rowid FROM invoiceinfo WHERE pk=? OR number=? OR uniqueidentifier=?", id, id, id)
    /**
     * Looks the invoice up by SQLite rowid, which getInvoiceLocalId supplies.
     */
    fun getInvoiceInfo(localId: Int): TableInvoiceInfo? = first(TableInvoiceInfo::class.java, "SELECT * FROM invoiceinfo WHERE rowid=?", localId)
    fun getInvoiceIdByUniqueId(uid: String?) = getInvoicePk(uid)
    /** The next number of the type, "" when it has none yet. */
    fun getInvoiceInfoLargestNum(type: Any?): String = str("SELECT MAX(CAST(number AS INTEGER))+1 FROM invoiceinfo WHERE type=?", type) ?: ""
    /**
     * Counts distinct payment numbers across all rows, deleted ones included, and adds one.
     * Numbers 1, 2, 2 give 2 distinct values, so "3".
     */
    fun getNextPaymentNumber(): String = "${count("SELECT COUNT(DISTINCT paymentnumber) FROM paymentinfo") + 1}"
    /**
     * Counts every payment row, deleted ones included, plus one: 5 rows give "6".
     */
    fun getPaymentAutoId(): String = (count("SELECT COUNT(*) FROM paymentinfo") + 1).toString()
    /**
     * countByTransactionId and getPaymentCountByIntentId both forward to getTransactionCount.
     */
    fun countByTransactionId(id: String?) = getTransactionCount(id)
    fun getPaymentCountByIntentId(id: String?) = getTransactionCount(id)
    /**
     * Both this and linkPaymentIntent forward to setPaymentTransactionId.
     */
    fun updatePaymentTransactionId(pk: String?, id: String?) = setPaymentTransactionId(pk, id)
    fun linkPaymentIntent(pk: String?, id: String?) = setPaymentTransactionId(pk, id)
    /**
     * Both four-argument methods named here forward to updateInvoicePayment.
     */
    fun updateInvoiceAmount(pk: String?, due: Any?, paid: Any?, status: Any?) = updateInvoicePayment(pk, due, paid, status)
    fun updatePaymentStatus(pk: String?, due: Any?, paid: Any?, status: Any?) = updateInvoicePayment(pk, due, paid, status)
    /** A payment row's status, deleted flag and dates (PaymentActivity2 passes paymentId, 0, false, 0, 0). */
    fun updatePaymentStatus(pk: String?, status: Any?, deleted: Any?, modified: Any?, synced: Any?) = set("paymentinfo", pk, "status isdeleted modificationdate sync_date", status, deleted, modified, synced)
    /**
     * Writes only the discount column of one item line.
     */
    fun updateItemDiscount(pk: String?, discount: Any?) = set("itemlineinfo", pk, "discount", discount)
    fun updateItemTaxes(pk: String?, taxes: Any?, x: Any?) = updateItemLineTax(pk, taxes, x)
    fun insertItemTax(vararg v: Any?) = insertUsedTax(*v)
    /** PaymentActivity2 passes (1, used tax pk, order pk). */
    fun deleteItemTax(type: Any?, taxPk: String?, recordPk: String?) = trash("usedtaxinfo", "pk=? AND taxtoinvoice=?", taxPk, recordPk)
    /**
     * Runs trash on each of six tables, each linked to the company through its own column.
     */
    fun deleteCompanyData(companyPk: String?) { for (t in listOf("people", "taxinfo", "newiteminfo", "projectinfo", "taskinfo", "categoryinfo")) {
        // categoryinfo takes the else branch and uses accessid. A table added to the list above
        // without its own case here also falls to accessid.
        val col = when (t) { "people" -> "peopletocompany"; "taxinfo" -> "taxtocompany"; "newiteminfo" -> "itemtocompany"; "projectinfo" -> "projectocompany"; "taskinfo" -> "tasktocompany"; else -> "accessid" }
        trash(t, "$col=?", companyPk) } }
    /** On sign-out SettingsFragment passes a Context: the data of every company the user was invited to (userpermission). */
    fun deleteCompanyData(context: Context?) { for (p in permissionDao.getPermissions("")) deleteCompanyData(p.companyID) }
    /** Current user's id (prefs current_user_id). */
    val userId: String get() = context?.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)?.getString("current_user_id", "") ?: ""
    /**
     * These four fields refer to the same dbQueries object under different names.
     */
    @JvmField val lineCountDao = dbQueries
    @JvmField val paymentSettings = dbQueries
    @JvmField val paymentMethodTable = dbQueries
    @JvmField val invoiceInfoPeopleDao = dbQueries

    /**
     * Forwards to insertSetting unchanged, so PDF settings get the same "SET-" pk scheme.
     */
    fun insertPdfSetting(key: Any?, value: Any?, type: Any?, settingsFor: Any?, company: Any?, extra1: Any?, userId: Any?, source: Any?, deleted: Any?, created: Any?, modified: Any?) =
        insertSetting(key, value, type, settingsFor, company, extra1, userId, source, deleted, created, modified)
    /**
     * Passes the first 14 vararg values to insertImageInfo by position. Fewer than 14 throws
     * ArrayIndexOutOfBoundsException, and any extra values are dropped.
     */
    fun insertSignImage(vararg v: Any?) = insertImageInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13])
    /**
     * Same positional spread as insertSignImage, into updateImageInfo.
     */
    fun updateSignImage(vararg v: Any?) = updateImageInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13])
    /** Image pk of a record's signature (col names the link column, e.g. imagetoinvoice). */
    fun getInvoiceImageId(recordPk: String?, col: String?, type: Any?): String =
        str("SELECT pk FROM imageinfo WHERE isdeleted=0 AND ${if (col in SCHEMA["imageinfo"]!!.split(' ')) col else "imagetoinvoice"}=? AND type=?", recordPk, type) ?: ""
    /** Image id of a company's signature n. */
    fun getPaddedValue(companyPk: String?, n: String?) = getImagePK(companyPk, n)
    /**
     * Takes the company id from the MI_Pref preferences, defaulting to "1" when the key or the
     * context is missing. database!! throws if database is null.
     */
    fun getInvoiceCounts(): InvoiceCountData = database!!.invoiceCountDao.getInvoiceCounts(
        context?.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)?.getString(constants.AppConstants.companyIdKey, "1") ?: "1")
    /**
     * range receives the list a, so its date placeholders and their values go in together before
     * the people filter.
     */
    fun getPaymentInfoList(from: String?, to: String?, peoplePk: String?): List<PaymentInfoRow> {
        val a = ArrayList<Any?>(); var w = "SELECT * FROM paymentinfo WHERE isdeleted=0" + range("date", from, to, a)
        // The people filter is added after the date range, so its value follows the range values
        // in a, in placeholder order.
        if (!peoplePk.isNullOrEmpty()) { w += " AND people_id=?"; a.add(peoplePk) }
        // Newest payments first.
        return rows(PaymentInfoRow::class.java, "$w ORDER BY date DESC", *a.toTypedArray())
    }
    /** Invoices generated from a recurring one between two dates. */
    fun getRecurringInvoiceIds(parentPk: String?, from: String?, to: String?): List<String> {
        // parentPk goes first because extra2=? comes before the range clause in the SQL.
        val a = arrayListOf<Any?>(parentPk)
        return strings("SELECT pk FROM invoiceinfo WHERE isdeleted=0 AND extra2=?" + range("entrydate", from, to, a), *a.toTypedArray())
    }
    /**
     * Shared by getTopCustomers and getTopPeople. It groups by person and currency, so someone
     * invoiced in two currencies gets two rows whose sums are not converted. Results are sorted by
     * totalsum, largest first.
     */
    private fun top(doc: String, fk: String, cond: String, from: String?, to: String?, people: String?, having: String, vararg h: Any?): List<InvoiceInfoCountPeople> {
        // Argument order follows the SQL: range values, then the people values from within, then
        // the HAVING values in h. The cond strings passed in carry no placeholders, so nothing is
        // bound ahead of them.
        val a = ArrayList<Any?>(); val w = range("d.entrydate", from, to, a) + within("people.pk", people, a); a.addAll(h)
        // The aliases firstName, lastName, organization, count and totalsum name the
        // InvoiceInfoCountPeople fields the rows map to.
        return rows(InvoiceInfoCountPeople::class.java, "SELECT people.pk, people.firstname AS firstName, people.lastname AS lastName, IFNULL(people.organixation,'') AS organization, COUNT(*) AS count, SUM(d.total) AS totalsum, d.selectedcurrency " +
            "FROM $doc d JOIN people ON people.pk=d.$fk WHERE d.isdeleted=0 AND d.state='active' AND $cond$w GROUP BY people.pk, d.selectedcurrency $having ORDER BY totalsum DESC", *a.toTypedArray())
    }
    /** Customers by invoiced total, drafts left out as on the Sales card; dateFilter is carried by from/to. */
    fun getTopCustomers(dateFilter: String?, from: String?, to: String?, people: String?, locale: String?, minCount: Int) =
        top("invoiceinfo", "invoicetopeople", "d.invoicestatus NOT IN ('Recurring','Void','Draft') AND IFNULL(d.type,0)!=3", from, to, people, "HAVING COUNT(*)>=CAST(? AS INTEGER)", minCount)
    /**
     * Ranks people on estimateinfo rows of type 1, with no minimum count.
     */
    fun getTopPeople(dateFilter: String?, from: String?, to: String?, people: String?, locale: String?) = top("estimateinfo", "estimatetopeople", "d.type=1", from, to, people, "")
    /**
     * measure is spliced into SUM() and comes only from the two fixed expressions below. Rows
     * group by item and currency and are sorted by the sum, largest first.
     */
    private fun topProducts(measure: String, from: String?, to: String?, people: String?, category: String?): List<NewItemInfoTopProduct> {
        // Date values go into a before the people values, matching their order in w.
        val a = ArrayList<Any?>(); var w = range("d.entrydate", from, to, a) + within("d.invoicetopeople", people, a)
        // The category filter is added last, so its value is the last one in a.
        if (!category.isNullOrEmpty()) { w += " AND n.categoryid=?"; a.add(category) }
        return rows(NewItemInfoTopProduct::class.java, "SELECT n.pk AS taskPK, n.itemname AS taskname, SUM($measure) AS rate, d.selectedcurrency FROM itemlineinfo l JOIN invoiceinfo d ON d.pk=l.itemlinetoinvoice " +
            "JOIN newiteminfo n ON n.pk=l.itemlinetoitem WHERE l.isdeleted=0 AND d.isdeleted=0 AND d.state='active' AND d.invoicestatus NOT IN ('Recurring','Void') AND IFNULL(d.type,0)!=3$w GROUP BY n.pk, d.selectedcurrency ORDER BY rate DESC", *a.toTypedArray())
    }
    /**
     * Sums quantity*rate per item: a line of 3 at 10 adds 30.
     */
    fun getTopProductsBySales(dateFilter: String?, from: String?, to: String?, people: String?, category: String?) = topProducts("l.quantity*l.rate", from, to, people, category)
    /**
     * Sums quantity alone, so the same 3 at 10 line adds 3.
     */
    fun getTopProductsByQuantity(dateFilter: String?, from: String?, to: String?, people: String?, category: String?) = topProducts("l.quantity", from, to, people, category)

    // ---- POS selection (sortorder of the product; 0 takes it out) ----
    fun insertSelected(itemPk: String?, position: Int, deleted: Any?, created: Any?, modified: Any?) = set("newiteminfo", itemPk, "sortorder", position)
    /**
     * Only the product's sortorder changes, to position. Position 0 takes the item off the POS.
     */
    fun addToPosSelection(itemPk: String?, position: Int, deleted: Any?, created: Any?, modified: Any?) = insertSelected(itemPk, position, deleted, created, modified)
    /** ItemSelectDialog: an item taken off the POS goes back to position 0. */
    fun insertItem(itemPk: String?, position: Int, deleted: Any?, created: Any?, modified: Any?) = insertSelected(itemPk, position, deleted, created, modified)

    // ---- timers: every call stops the running ones (iscontinue=0) ----
    private fun stopTimers(where: String, vararg a: Any?) = update("timeloginfo", "iscontinue=1 AND $where", a, "iscontinue", 0)
    /**
     * The where text "1" matches every running timer, and the arguments passed in are not used.
     * saveTimerState and resetTimeLogs behave the same way.
     */
    fun updateRunningTimer(vararg v: Any?) = stopTimers("1")
    fun saveTimerState(vararg v: Any?) = stopTimers("1")
    fun resetTimeLogs(vararg v: Any?) = stopTimers("1")
    /**
     * Stops only the given company's running timers. When stop is false, no query runs and the
     * result is 0.
     */
    fun resetCompanyTimer(companyPk: String?, stop: Boolean) = if (stop) stopTimers("timelogtocompany=?", companyPk) else 0
    /**
     * Runs trash on every live time log, whatever arguments are passed.
     */
    fun deleteAllTimeLogs(vararg v: Any?) = trash("timeloginfo", "isdeleted=0")
    /**
     * Forwards to insertDefaultData with the given context.
     */
    fun seedDefaults(ctx: Context?) = insertDefaultData(ctx)
}
