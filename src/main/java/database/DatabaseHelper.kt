/*
 * Defines the SQLiteOpenHelper for the app's database and the data-access methods that read and
 * write it. The schema is kept as a map from table name to a space-separated column list.
 * createStatements turns that map into CREATE statements, and every open checks the file against
 * it, adding any table or column it lacks. Reads run rawQuery and pass each row to rowOf, which
 * uses reflection to fill a model object, matching columns to fields by normalized name. Writes
 * map a space-separated column list onto vararg values by position, and most deletes only set
 * isdeleted to 1. open() connects lazily; between beginBatch and endBatch, close() does nothing so
 * the open transaction is not cut off.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.detail.CategoryItem
import app.detail.CompanyInfo
import app.detail.TaxItem
import app.detail.TaxSummary
import com.evdedor.Models.RecentActivityDetail
import app.detail.EditTitleDetails
import app.detail.ItemParcel
import com.evdedor.db.AppDatabase
import com.evdedor.db.model.*
import com.evdedor.db.model.additional.*
import java.lang.reflect.Field

/** The app's SQLite store (MoonBook2.db, shared with Room's AppDatabase). */
open class DatabaseHelper(@JvmField val context: Context?) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Holds the schema and the reflection row mapper. They need no instance:
     * DatabaseHelper.SCHEMA, createStatements and rowOf can be called statically from Java as
     * well.
     */
    companion object {
        const val DB_NAME = "MoonBook2.db"
        /**
         * With the version fixed at 1, onUpgrade runs only if this number rises. New columns added
         * to SCHEMA still reach existing files, because ensureSchema runs on every open and adds
         * them without a version bump.
         */
        const val DB_VERSION = 1
        /**
         * These sync columns are put in front of every table's own list in createStatements and
         * ensureSchema. distinct() drops a repeated name, so a table that lists one of them again
         * still gets a single column.
         */
        private const val SYNC = "ent opt extra1 extra2 extra3 extra4 synchid uniqueidentifier guid modificationdate user_id created_date sync_date"
        /**
         * Shared by invoiceinfo, estimateinfo and creditnoteinfo. A column added here reaches all
         * three tables on the next open.
         */
        private const val INV = "ispaypalpayment duedate entrydate ammountpaid discountdec subtotal total discount discountvalue folder notes number pono selectedcurrency selectedtemplate taxvalue terms shippingcost shippingmethod isrecurring recurringintervalinday recurringenddate recurringintervalinstring recurringdate type"
        /**
         * taxinfo and usedtaxinfo get the same column set. That is why rows from either table can
         * be read into TableTaxInfo, as getTaxes and GetUsedTaxDetail do with usedtaxinfo.
         */
        private const val TAX = "name percentage percentagedec type taxtousedtax usedtaxtotax taxtocompany taxtoinvoice taxtoestimate taxtocreditnote taxtoexpense status taxjson taxcategory ratevalue"
        /** Every table and its columns (besides pk, isdeleted and the sync columns). */
        @JvmField val SCHEMA = linkedMapOf(
            "people" to "firstname lastname organixation email secondaryemail phone mobile fax website addressline1 addressline2 city state zipcode country shipaddressline1 shipaddressline2 shipcity shipstate shipzipcode shipcountry notes status peoplecurrency peopletocompany type imageurl paymentreminder taxnumber code",
            "invoiceinfo" to "$INV invoiceid invoicetopeople ammuntdue invoicestatus phno state invoicetousedtax invoiceheader paymenttypes dcid",
            "estimateinfo" to "$INV estimateid estimatetopeople amount amountpaid estimatestatus state estimatetousedtax estimateheader",
            "creditnoteinfo" to "$INV creditnoteid credittopeople amountdue creditheader invoicestatus status synid credittousedtax creditnotetoinvoice",
            "expenseinfo" to "isrecurring recurringintervalinday expensetoinvoice expensetoitemline expensetopeople expensetorecurringexpense date recurringenddate discount expensecost totalamount category expensenotes expensenumber expensestatus paymenttype recurringintervalinstring selectedcurrency status syncid expensetousedtax",
            "paymentinfo" to "paymentnumber date ammount paymenttoinvoice paymenttocreditnote paymentmode notes people_id companyid type transactionid status",
            "taxinfo" to TAX, "usedtaxinfo" to TAX,
            "tasklineinfo" to "ispercentage tasklinetoestimate tasklinetoinvoice tasklinetocreditnote tasklinetotask tasklinetotax discountvalue hours rate total invoiceid timenotes todoitemid orderindex taskname",
            "itemlineinfo" to "orderindex discounttype itemlinetoestimate itemlinetoinvoice description discount quantity unit rate itemlinetoitem itemlinetocreditnote category itemlinetotax dcitemline returnvalue taxes",
            "taskinfo" to "tasktocompany tasktoproject hours rate isfromtimelog notes taskname tasktype tasktotax istaxable sac_code unit taxpks taxid status",
            "timeloginfo" to "timelogtocompany timelogtoproject timelogtotask timelogtotaskinfo entrydate invoiceid iscreatedinvoice notes second syncid iscontinue lastcontinuedate lastelapsedtime projectname taskname rate",
            "projectinfo" to "projectocompany projectname projecttopeople description status",
            "newiteminfo" to "itemtocompany itemname code notes quantity price buyprice unit currency taxpks taxable stockon taxjson hsn categoryid sortorder",
            "companiesinfo" to "companyname currency companyvat companyvatinclude firstmonthyear billingmonth companymindecimal companyemail companyphone companyweb companycity companystate companycountry companyzip companystreet1 companystreet2 companylogo companytax companytaxnumber companylanguage settingsjson emailjson estimatejson pdfjson cnjson pojson proformajson paymentmethods paypalemail template apptype status margin emailbcc emailcc",
            "imageinfo" to "imagetocompany imagetocreditnote imagetoestimate imagetoinvoice imagetoitemline imagetopeople imagetoitem imagetoexpense datevalue signinfo type imagedata itemlinetotax",
            "expenseimageinfo" to "imagetoexpense expensetoimageinfo",
            "tasknameinfo" to "tasktoproject taskname tasktotimelog",
            "categoryinfo" to "name parentid position isdefault isindex imagename accessid syncstatus",
            "discountinfo" to "name value type discounttocompany",
            "useddiscount" to "name value type useddiscounttodiscount useddiscounttocompany categoryid itempk ordertype",
            "settings" to "settingkey type uservalue settingsfor settingstocompany countryid countrycode",
            "titles" to "titlekey name username language status companyid",
            "activityinfo" to "activitytocompany activitytorecord activitytype activitycode name description projectname projectid notes",
            "userpermission" to "accessid companyid permissionid accessname createdby module permission phoneno islogin",
            "industryinfo" to "name industryid",
            "paymentmethod" to "name notes company_id image_name show_hide is_online payment_type sort_order dbkey created_user_id")
        /**
         * Regex.matches needs the whole name to match, and a match gives the column NUMERIC
         * affinity instead of TEXT. For example, "entrydate" matches ".*date.*" and "subtotal"
         * matches ".*total", while "tasktype" stays TEXT because only the exact name "type" is
         * listed, and "status" stays TEXT. The choice applies only inside CREATE statements;
         * columns that ensureSchema later adds with ALTER get no declared type.
         */
        private val NUMERIC = Regex("ent|opt|type|is.*|.*date.*|.*amount.*|ammount.*|ammunt.*|.*total|discountdec|shippingcost|percentagedec|hours|rate|quantity|price|uservalue|settingsfor|orderindex|position|parentid|user_id|second|expensecost|returnvalue|sortorder|stockon|taxable|syncstatus|recurringinterval.*|invoiceid|estimateid|creditnoteid")

        /** CREATE statements for the whole schema; Room's AppDatabase runs the same ones. */
        @JvmStatic fun createStatements(): List<String> = SCHEMA.map { (t, cols) ->
            "CREATE TABLE IF NOT EXISTS $t (pk TEXT PRIMARY KEY, " + "$SYNC $cols".split(' ').distinct()
                .joinToString(", ") { it + if (NUMERIC.matches(it)) " NUMERIC" else " TEXT" } + ", isdeleted INTEGER DEFAULT 0)"
        }

        /**
         * Drops underscores and lowercases, so a column and a field written in different styles
         * meet on one key. For example, "user_id" and a field userId both become "userid", and
         * "created_date" meets createdDate.
         */
        private fun norm(s: String) = s.replace("_", "").lowercase()
        /**
         * One entry per model class, from normalized name to Field. The class hierarchy is scanned
         * only the first time that class is mapped.
         */
        private val fieldCache = HashMap<Class<*>, Map<String, Field>>()
        /**
         * The whole lookup runs inside synchronized on the cache. Two threads mapping the same
         * class for the first time therefore cannot both build and store an entry.
         */
        private fun fields(c: Class<*>): Map<String, Field> = synchronized(fieldCache) {
            fieldCache.getOrPut(c) {
                val m = HashMap<String, Field>(); var k: Class<*>? = c
                // Any::class.java is java.lang.Object, so the walk covers the class and each
                // superclass above it and stops before Object.
                while (k != null && k != Any::class.java) {
                    // Static fields are skipped, and setAccessible lets private fields be written.
                    // putIfAbsent keeps the first field found for a key: a subclass field beats a
                    // superclass field with the same normalized name. Within one class, two names
                    // that normalize alike depend on declaredFields order, which the JVM does not
                    // fix.
                    k.declaredFields.forEach { f -> if (!java.lang.reflect.Modifier.isStatic(f.modifiers)) { f.isAccessible = true; m.putIfAbsent(norm(f.name), f) } }
                    // Moves up one level. Fields of the subclass were stored first, so they keep
                    // priority over inherited ones.
                    k = k.superclass
                }
                // This map is what getOrPut stores for the class and returns on later calls.
                m
            }
        }
        /** Fills a new row object from the cursor's current row, matching columns to fields by name. */
        @JvmStatic fun <T> rowOf(c: Cursor, type: Class<T>): T {
            // The type must have a no-argument constructor, or getDeclaredConstructor throws
            // NoSuchMethodException. A field with no matching column keeps whatever value that
            // constructor gave it.
            val o = type.getDeclaredConstructor().newInstance(); val fs = fields(type)
            // Columns are handled in cursor order. When two columns normalize to the same field,
            // the later non-NULL one wins.
            for (i in 0 until c.columnCount) {
                // A column with no matching field is skipped. For example, the people() join
                // selects people.firstname and then "firstname AS firstName"; both normalize to
                // "firstname", so the aliased column is written second.
                val f = fs[norm(c.getColumnName(i))] ?: continue
                // A NULL column leaves the field at its default. A primitive field is never given
                // a missing value, and an earlier column's value for the same field is not erased.
                if (c.isNull(i)) continue
                // The field's declared Java type, not the column's storage class, decides how the
                // value is read.
                val t = f.type
                // Each branch yields the value to store, or null when the text cannot be converted
                // to the field's type.
                val v: Any? = when {
                    // A BLOB column is copied as is. Any other storage class is read as text and
                    // turned into its bytes with the platform's default charset.
                    t == ByteArray::class.java -> if (c.getType(i) == Cursor.FIELD_TYPE_BLOB) c.getBlob(i) else c.getString(i).toByteArray()
                    t == String::class.java -> c.getString(i).let { s -> if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT && s.endsWith(".0")) s else s }
                    // The column is read as text and parsed as a Double before narrowing. So a
                    // REAL "12.7" becomes 12, and non-numeric text such as "abc" gives null, which
                    // leaves the field unchanged.
                    t == Int::class.javaObjectType || t == Int::class.javaPrimitiveType -> c.getString(i).toDoubleOrNull()?.toInt()
                    // Same parse-then-truncate path as the Int branch. This lets millisecond
                    // timestamps that were stored as REAL or text still fill Long fields.
                    t == Long::class.javaObjectType || t == Long::class.javaPrimitiveType -> c.getString(i).toDoubleOrNull()?.toLong()
                    // Text that does not parse as a number gives null, so the field keeps its
                    // default instead of holding 0.0.
                    t == Double::class.javaObjectType || t == Double::class.javaPrimitiveType -> c.getString(i).toDoubleOrNull()
                    // Only "1" or "true" in any letter case becomes true. Any other non-NULL text,
                    // such as "2" or "yes", gives false and is still written.
                    t == Boolean::class.javaPrimitiveType || t == Boolean::class.javaObjectType -> c.getString(i).let { it == "1" || it.equals("true", true) }
                    else -> null
                }
                // v is null when the field's type is not one of those above, such as Float, or
                // when a number failed to parse. Field.set unboxes the value for primitive fields.
                if (v != null) f.set(o, v)
            }
            // The object may be only partly filled; fields with no column, a NULL value or an
            // unsupported type keep their constructor values.
            return o
        }
    }

    /**
     * The connection open() caches. It is null before the first open() and again after close().
     */
    @JvmField var sqliteDb: SQLiteDatabase? = null
    /**
     * Read from another class's singleton when this helper is built. runCatching turns any
     * exception there into null, so code reading this field must handle null.
     */
    @JvmField var database: AppDatabase? = runCatching { com.evdedor.classes.FabricCrashlytics.getInstance()?.roomDatabase }.getOrNull()
    /**
     * Points at this helper itself, so callers that reach the helper through a db field get the
     * same instance.
     */
    @JvmField var db: DatabaseHelper? = this
    /** The settings-side helper on the same context (a DatabaseHelper2 is its own); nothing opens until open(). */
    lateinit var dbHelper2: DatabaseHelper2
    /** Value found by the last hasRecord call. */
    @JvmField var recordValue: String = ""
    /**
     * True between beginBatch and endBatch. While it is set, close() returns without closing, so
     * the connection holding the batch's open transaction stays usable.
     */
    private var batch = false

    /**
     * Runs only when the file is first created. Each CREATE statement uses IF NOT EXISTS, so
     * running it again alongside ensureSchema does no harm.
     */
    override fun onCreate(d: SQLiteDatabase) { createStatements().forEach { d.execSQL(it) } }
    /**
     * WAL: a read through another helper (ContactActions' loads) goes on while a batch holds the write transaction.
     * Set before the open, so no connection opens in the default journal mode and switches the file out of WAL.
     */
    init { setWriteAheadLoggingEnabled(true) }
    /**
     * Upgrading only adds missing tables and columns through ensureSchema. No column is dropped,
     * renamed or converted.
     */
    override fun onUpgrade(d: SQLiteDatabase, o: Int, n: Int) { ensureSchema(d) }
    /**
     * Every open re-checks the schema. A restored or older file gets its missing tables and
     * columns before the first query runs on it.
     */
    override fun onOpen(d: SQLiteDatabase) { super.onOpen(d); ensureSchema(d) }

    /** Adds any table or column of SCHEMA missing from an older or restored file. */
    private fun ensureSchema(d: SQLiteDatabase) {
        // A read-only connection cannot run DDL. Such a file is used as it is, even if it lacks
        // tables or columns listed in SCHEMA.
        if (d.isReadOnly) return
        // Creates only tables that do not exist yet; tables that exist are left untouched and are
        // completed column by column below.
        createStatements().forEach { d.execSQL(it) }
        // Each table is compared with its own SCHEMA list, so columns are added per table.
        for ((t, cols) in SCHEMA) {
            // Holds the column names the file already has for this table, in lowercase.
            val have = HashSet<String>()
            d.rawQuery("PRAGMA table_info($t)", null).use { c -> while (c.moveToNext()) have.add(c.getString(1).lowercase()) }
            ("$SYNC $cols isdeleted").split(' ').distinct().filter { it !in have }.forEach { d.execSQL("ALTER TABLE $t ADD COLUMN $it") }
        }
    }

    // ---- connection ----
    fun open(): DatabaseHelper { if (sqliteDb?.isOpen != true) sqliteDb = writableDatabase; return this }
    /**
     * open() reuses sqliteDb while it is open and otherwise fetches writableDatabase.
     * openDatabase, openConnection and reopen all take that same path, so none of them forces a
     * fresh connection.
     */
    fun openDatabase() = open()
    fun openConnection() = open()
    fun reopen() = open()
    /**
     * closeDatabase and closeConnection both go through close(), so a batch in progress holds them
     * off too.
     */
    fun closeDatabase() = close()
    fun closeConnection() = close()
    /**
     * super.close() closes the helper's connection, and clearing sqliteDb makes the next open()
     * fetch a new one. While batch is true nothing happens at all.
     */
    override fun close() { if (!batch) { super.close(); sqliteDb = null } }
    /**
     * Opens first, so a transaction can begin on a closed helper. It must be paired with
     * commitTransaction on the same connection.
     */
    fun beginTransaction() { open().sqliteDb!!.beginTransaction() }
    /**
     * Marks the transaction successful and ends it, committing its writes. If no transaction is
     * active, setTransactionSuccessful throws IllegalStateException.
     */
    fun commitTransaction() { sqliteDb?.apply { setTransactionSuccessful(); endTransaction() } }
    /**
     * The transaction starts before the flag is set, so close() calls made while it is open are
     * skipped until endBatch.
     */
    fun beginBatch() { beginTransaction(); batch = true }
    /**
     * The flag is cleared before the commit, so a close() issued after endBatch closes normally.
     * The commit itself does not close anything.
     */
    fun endBatch() { batch = false; commitTransaction() }

    // ---- shared query helpers ----
    protected open val sql: SQLiteDatabase get() = open().sqliteDb!!
    /**
     * Gives the module's other classes the same connection. Because sql is open, an override of
     * sql in a subclass changes conn as well.
     */
    internal val conn: SQLiteDatabase get() = sql
    /**
     * Every bound value becomes a string, and null becomes "". So "col=?" with a null argument
     * matches empty text, not NULL. When the column has NUMERIC affinity, SQLite turns text such
     * as "3" back into a number before comparing.
     */
    protected fun args(a: Array<out Any?>) = a.map { it?.toString() ?: "" }.toTypedArray()
    /**
     * use closes the cursor even when rowOf throws. Each row becomes one new object of the given
     * type, in query order.
     */
    protected fun <T> rows(type: Class<T>, q: String, vararg a: Any?): ArrayList<T> =
        sql.rawQuery(q, args(a)).use { c -> ArrayList<T>().apply { while (c.moveToNext()) add(rowOf(c, type)) } }
    /**
     * Maps all matching rows and returns the first one, or null when the query finds no row.
     */
    protected fun <T> first(type: Class<T>, q: String, vararg a: Any?): T? = rows(type, q, *a).firstOrNull()
    /**
     * Returns the first column of the first row as text. It is null when there is no row or that
     * value is NULL.
     */
    protected fun str(q: String, vararg a: Any?): String? = sql.rawQuery(q, args(a)).use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null }
    /**
     * A missing row, a NULL or text that does not parse all give 0.0.
     */
    protected fun num(q: String, vararg a: Any?): Double = str(q, *a)?.toDoubleOrNull() ?: 0.0
    /**
     * Truncates toward zero. For example, MAX(position) of 7.0 gives 7, and MAX over an empty
     * table is NULL, which gives 0.
     */
    protected fun count(q: String, vararg a: Any?): Int = num(q, *a).toInt()
    /**
     * NULL values become "". The list's size therefore matches the number of rows.
     */
    protected fun strings(q: String, vararg a: Any?): ArrayList<String> =
        sql.rawQuery(q, args(a)).use { c -> ArrayList<String>().apply { while (c.moveToNext()) add(c.getString(0) ?: "") } }
    /**
     * Splits the column list on whitespace, and column i takes value i. For example, cols "pk -
     * name" with ("A", "x", "B") writes pk=A and name=B; "x" is used up by the "-" but not
     * written.
     */
    protected fun values(cols: String, vals: Array<out Any?>) = ContentValues().apply {
        // Columns beyond the last value are skipped, and values beyond the last column are
        // ignored. So a short call writes only a prefix of the list.
        cols.trim().split(Regex("\\s+")).forEachIndexed { i, k ->
            if (k == "-" || i >= vals.size) return@forEachIndexed
            // null becomes an explicit NULL and Boolean becomes 1 or 0. Float is widened to
            // Double, and any other object is stored as its toString(), so a JSON object is
            // written as its JSON text.
            when (val v = vals[i]) {
                null -> putNull(k); is Boolean -> put(k, if (v) 1 else 0); is Int -> put(k, v); is Long -> put(k, v)
                is Float -> put(k, v.toDouble()); is Double -> put(k, v); is ByteArray -> put(k, v); else -> put(k, v.toString())
            }
        }
    }
    /** Inserts (or replaces by pk) one row; cols names each value in order, "-" skips one. */
    protected fun insert(table: String, cols: String, vararg v: Any?): Long = sql.insertWithOnConflict(table, null, values(cols, v), SQLiteDatabase.CONFLICT_REPLACE)
    /**
     * Every update also stamps modificationdate with the current epoch milliseconds as text. That
     * put replaces any modificationdate passed among the values. The result is the number of rows
     * changed.
     */
    protected fun update(table: String, where: String, whereArgs: Array<out Any?>, cols: String, vararg v: Any?): Int =
        sql.update(table, values(cols, v).apply { put("modificationdate", System.currentTimeMillis().toString()) }, where, args(whereArgs))
    /**
     * Updates by pk. A null pk binds as "", so it matches only a row whose pk is empty text.
     */
    protected fun set(table: String, pk: Any?, cols: String, vararg v: Any?) = update(table, "pk=?", arrayOf(pk), cols, *v)
    /**
     * A soft delete: isdeleted becomes 1 and modificationdate is stamped, but the row stays. The
     * list queries skip it with isdeleted=0.
     */
    protected fun trash(table: String, where: String, vararg a: Any?) = update(table, where, a, "isdeleted", 1)
    /**
     * Qualified with the table name because the people() joins put two tables that both have
     * isdeleted in one query.
     */
    protected fun live(t: String) = "$t.isdeleted=0"
    /** The record state a list asks for: "" active, the trash label the "deleted" state the engines write. */
    protected fun stateOf(s: String?) = if (s.isNullOrEmpty()) "active" else if (s == context?.getString(com.evdedor.timetracker.R.string.trash)) "deleted" else s
    /**
     * Strips every character except letters, digits, underscore and dot from the sort column. An
     * empty result falls back to entrydate. Only "desc" in any letter case sorts descending, so
     * ("total", "desc") gives "total DESC" and (null, null) gives "entrydate ASC".
     */
    protected fun order(by: String?, dir: String?) = (by ?: "").replace(Regex("[^A-Za-z0-9_.]"), "").ifEmpty { "entrydate" } + if ((dir ?: "").equals("DESC", true)) " DESC" else " ASC"
    /**
     * The LEFT JOIN keeps documents that have no matching contact, with the people columns NULL.
     * The names are selected twice, plain and with camel-case aliases; both forms reach the same
     * field through norm().
     */
    private fun people(t: String, fk: String) = "SELECT $t.*, people.firstname, people.lastname, people.organixation, people.firstname AS firstName, people.lastname AS lastName, people.organixation AS organization, people.peoplecurrency FROM $t LEFT JOIN people ON people.pk=$t.$fk"

    // ---- sub-objects used by loaders ----
    // lateinit: Java callers read these as fields; the query objects run on this helper's connection
    lateinit var dao: PeopleQueries
    /**
     * One DbQueries instance serves every *Dao field below, so they are all the same object with
     * shared state.
     */
    lateinit var dbQueries: DbQueries
    lateinit var creditNoteDao: DbQueries; lateinit var invoiceDao: DbQueries; lateinit var productDao: DbQueries; lateinit var productStore: DbQueries
    lateinit var stockDao: DbQueries; lateinit var taxDao: DbQueries; lateinit var permissionDao: DbQueries; lateinit var permissionHelper: DbQueries
    /**
     * Init blocks and property initializers run in declaration order. By this point write-ahead
     * logging has been requested and the SQL fields above are set.
     */
    init {
        // DbQueries and PeopleQueries instances skip this block, so building them here does not
        // recurse. Their own lateinit fields stay unset, and reading one on such an instance
        // throws UninitializedPropertyAccessException.
        if (this !is DbQueries && this !is PeopleQueries) {
            dao = PeopleQueries(this); dbQueries = DbQueries(this)
            // These seven names are aliases of dbQueries, not separate objects.
            creditNoteDao = dbQueries; invoiceDao = dbQueries; productDao = dbQueries; productStore = dbQueries
            stockDao = dbQueries; taxDao = dbQueries; permissionDao = dbQueries; permissionHelper = dbQueries
            // A DatabaseHelper2 uses itself. Any other helper builds a new DatabaseHelper2 on the
            // same context, and that constructor opens nothing.
            dbHelper2 = this as? DatabaseHelper2 ?: DatabaseHelper2(context)
        }
    }

    // ---- filter fragments: values go to the args list ----
    protected fun millis(s: String?): Long? = s?.trim()?.takeIf { it.isNotEmpty() }?.let { t ->
        t.toLongOrNull() ?: runCatching { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(t)!!.time }.getOrNull() }
    /** " AND col BETWEEN ? AND ?" when both ends parse, else "". */
    protected fun range(col: String, from: String?, to: String?, a: MutableList<Any?>): String {
        // Each end is either a plain number of epoch milliseconds or a yyyy-MM-dd text, read as
        // midnight in the default time zone. If either end is missing or does not parse, no
        // condition is added. BETWEEN includes both ends.
        val f = millis(from); val t = millis(to); if (f == null || t == null) return ""
        // Appends both bounds to a, so the caller must add its other fragments' arguments in the
        // same order as the fragments appear in the SQL.
        a.add(f); a.add(t); return " AND $col BETWEEN ? AND ?"
    }
    /** " AND col IN (?,..)" for a comma list, "" when it is empty. */
    protected fun within(col: String, csv: String?, a: MutableList<Any?>): String {
        // pkList trims spaces, quotes and brackets from each entry. For example, "['a', 'b']"
        // gives a and b and produces " AND col IN (?,?)".
        val l = pkList(csv); if (l.isEmpty()) return ""; a.addAll(l); return " AND $col IN (${l.joinToString(",") { "?" }})"
    }

    // ---- images ----
    private val IMG_IN = "pk ent opt imagetocompany imagetocreditnote imagetoestimate imagetoinvoice imagetoitemline imagetopeople datevalue signinfo type imagedata user_id - imagetoexpense imagetoitem isdeleted created_date modificationdate"
    /**
     * Values go to IMG_IN by position, not by parameter name. From imageToItem onward they land in
     * datevalue, signinfo, type, imagedata and user_id. created_by_image_date is dropped by the
     * "-", sync_image_key goes to imagetoexpense, updated_at to imagetoitem and isPurged to
     * isdeleted. created_at is kept only when it is a non-zero Number; otherwise the current time
     * is written.
     */
    fun insertImageInfo(pk: Any?, ent: Any?, opt: Any?, imageToCompany: Any?, imageToCreditNote: Any?, imageToEstimate: Any?, imageToInvoice: Any?,
                        imageToItemLine: Any?, imageToPeople: Any?, imageToItem: Any?, signInfo: Any?, type: Any?, imageData: Any?, userId: Any?,
                        created_by_image_date: Any? = 0, sync_image_key: Any? = "", updated_at: Any? = "", isPurged: Any? = false, created_at: Any? = 0L, updated_at_new: Any? = 0L): Long =
        // callers' order (ImageItem's): ..., people, date, sign, type, data, user, -, expense pk (expense images), item pk (product images), ...
        insert("imageinfo", IMG_IN, pk, ent, opt, imageToCompany, imageToCreditNote, imageToEstimate, imageToInvoice, imageToItemLine,
            imageToPeople, imageToItem, signInfo, type, imageData, userId, created_by_image_date, sync_image_key, updated_at, isPurged,
            (created_at as? Number)?.takeIf { it.toLong() != 0L } ?: System.currentTimeMillis(), updated_at_new)
    /**
     * The column list has fourteen names, so the first fourteen values are written in that order
     * and b through e are never stored. As in every set(), modificationdate is stamped as well.
     */
    fun updateImageInfo(pk: Any?, ent: Any?, opt: Any?, imageToCompany: Any?, imageToCreditNote: Any?, imageToEstimate: Any?, imageToInvoice: Any?,
                        imageToItemLine: Any?, imageToPeople: Any?, imageToItem: Any?, signInfo: Any?, type: Any?, imageData: Any?, userId: Any?,
                        a: Any? = null, b: Any? = null, c: Any? = null, d: Any? = null, e: Any? = null): Int =
        set("imageinfo", pk, "ent opt imagetocompany imagetocreditnote imagetoestimate imagetoinvoice imagetoitemline imagetopeople datevalue signinfo type imagedata imagetoexpense imagetoitem",
            ent, opt, imageToCompany, imageToCreditNote, imageToEstimate, imageToInvoice, imageToItemLine, imageToPeople, imageToItem, signInfo, type, imageData, userId, a)
    /**
     * Needs at least fourteen values, or v[13] throws ArrayIndexOutOfBoundsException. The values
     * past imageData and userId take insertImageInfo's defaults.
     */
    fun insertTemplateImage(vararg v: Any?) = insertImageInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13])
    /**
     * Needs at least fifteen values; the fifteenth becomes updateImageInfo's a, which lands in
     * imagetoitem.
     */
    fun updateTemplateImage(vararg v: Any?) = updateImageInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14])
    /**
     * The condition is joined after "isdeleted=0 AND", and "1" adds no further filter. Trashed
     * images never appear in these lists.
     */
    private fun images(where: String, vararg a: Any?) = rows(TableImageInfo::class.java, "SELECT * FROM imageinfo WHERE isdeleted=0 AND $where", *a)
    fun getAllImageInfo(): List<TableImageInfo> = images("1")
    fun getImageInfoForExpense(expensePk: String?): List<TableImageInfo> = images("imagetoexpense=?", expensePk)
    /**
     * Images linked to a product through imagetoitem.
     */
    fun GetImageForItem(itemPk: String?): List<TableImageInfo> = images("imagetoitem=?", itemPk)
    /**
     * Same query as GetImageForItem, under the name other callers use.
     */
    fun getImageForItem(itemPk: String?) = GetImageForItem(itemPk)
    /**
     * Another name for GetImageForItem.
     */
    fun getImages(itemPk: String?) = GetImageForItem(itemPk)
    /** The image of its own pk (logo, signature, template callers) or of the product pk (ProductDetailsFragment). */
    fun getImageInfo(pk: String?): List<TableImageInfo> = images("(pk=? OR imagetoitem=?)", pk, pk)
    /**
     * Same lookup as getImageInfo: the row with that pk, or the rows linked to it as a product.
     */
    fun getTemplateImages(pk: String?) = getImageInfo(pk)
    /** Builds the pk-lookup SQL for images of one record and type; "" when nothing can match.
     *  Callers pass (record pk, its imageinfo link column, the image type: 4 document attachments, 1 expense images). */
    fun getSpecificImageInfoKey(pk: String?, column: String?, type: Int): String {
        // Returns "" for an empty pk or a column not in IMG_LINKS. The column name is placed into
        // the SQL only after passing that whitelist.
        if (pk.isNullOrEmpty() || column !in IMG_LINKS) return ""
        // pk and type are inlined as quoted literals through sqlEscapeString. The quoted type, for
        // example '4', is compared with the NUMERIC type column, which turns it back into a
        // number.
        return "SELECT * FROM imageinfo WHERE isdeleted=0 AND $column=" + android.database.DatabaseUtils.sqlEscapeString(pk) +
            " AND type=" + android.database.DatabaseUtils.sqlEscapeString(type.toString())
    }
    /**
     * Whitelist of the imageinfo link columns that getSpecificImageInfoKey will splice into SQL.
     */
    private val IMG_LINKS = setOf("imagetocompany", "imagetocreditnote", "imagetoestimate", "imagetoinvoice", "imagetoitemline", "imagetopeople", "imagetoexpense", "imagetoitem")
    /** Rows of a query from getSpecificImageInfoKey, or the row of an image pk (what the signature/logo/template callers pass). */
    fun getSpecificImageInfoList(query: String?): List<TableImageInfo> = if (query.isNullOrEmpty()) ArrayList()
        else if (query.startsWith("SELECT ")) rows(TableImageInfo::class.java, query) else rows(TableImageInfo::class.java, "SELECT * FROM imageinfo WHERE pk=?", query)
    /**
     * Gives the pk of the first live image of that company and type. With no ORDER BY, which row
     * comes first among several is not set by the query. "" when none match.
     */
    fun getImagePK(companyPk: String?, type: String?): String = str("SELECT pk FROM imageinfo WHERE isdeleted=0 AND imagetocompany=? AND type=?", companyPk, type) ?: ""
    /**
     * This and the next four methods run the same company-and-type query as getImagePK.
     */
    fun getImageInfoId(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun getSignatureImageId(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun getTemplatePk(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun getTemplateTablePk(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    fun getSignaturePath(companyPk: String?, type: String?) = getImagePK(companyPk, type)
    /** Callers pass (record pk, its link column, the image type the detail stores: 1). */
    fun GetPKforSignImageForAll(record: String?, column: String?, type: Any?): String =
        str("SELECT pk FROM imageinfo WHERE isdeleted=0 AND (imagetoexpense=? OR imagetoinvoice=? OR imagetoestimate=? OR imagetocreditnote=?) AND type=?", record, record, record, record, type?.toString() ?: "") ?: ""
    /**
     * type is passed as GetPKforSignImageForAll's column and signInfo as its image type. The
     * column only reaches that method's signature; its query always checks all four document link
     * columns.
     */
    fun getLinkedImagePk(record: String?, type: String?, signInfo: Any?) = GetPKforSignImageForAll(record, type, signInfo)
    /**
     * The pk joins the position to a random UUID, giving a new row on every call, for example
     * "EXPIMG-2-" followed by a UUID.
     */
    fun insertImageToExpense(expensePk: String?, imagePk: String?, position: Int) = insert("expenseimageinfo", "pk imagetoexpense expensetoimageinfo", "EXPIMG-$position-${java.util.UUID.randomUUID()}", expensePk, imagePk)
    /**
     * The template name is kept in signinfo.
     */
    fun updateTemplateName(pk: String?, name: String?) = set("imageinfo", pk, "signinfo", name)
    /**
     * A template's settings JSON is kept in extra1 of its image row.
     */
    fun updateTemplateSettings(pk: String?, json: String?) = set("imageinfo", pk, "extra1", json)
    /**
     * Trashes images linked to the record through any of the four document links, so one pk covers
     * invoice, estimate, credit note and expense attachments.
     */
    fun deleteAttachments(recordPk: String?) = trash("imageinfo", "imagetoinvoice=? OR imagetoestimate=? OR imagetocreditnote=? OR imagetoexpense=?", recordPk, recordPk, recordPk, recordPk)

    // ---- companies ----
    fun getCompanyInfoList(search: String?): List<TableCompaniesInfo> =
        rows(TableCompaniesInfo::class.java, "SELECT * FROM companiesinfo WHERE isdeleted=0 AND IFNULL(companyname,'') LIKE ? ORDER BY companyname", "%${search ?: ""}%")
    /**
     * Has no isdeleted filter, so a trashed company is still returned. getCompanyInfoList, by
     * contrast, keeps only live companies, matches a null name as '' and sorts by name.
     */
    fun getCompanyInfo(pk: String?): TableCompaniesInfo? = first(TableCompaniesInfo::class.java, "SELECT * FROM companiesinfo WHERE pk=?", pk)
    /** Maps company rows to the CompanyInfo models the screens read. */
    fun getCompanyDetailParcelObject(list: List<TableCompaniesInfo>, ctx: Context?): ArrayList<CompanyInfo> = ArrayList(list.map { r ->
        CompanyInfo().apply {
            // currency is set here from the column but is overwritten further down with the
            // symbol-and-code form.
            companyId = r.pk; companyName = r.companyName; currency = r.currency; email = r.companyEmail; phone = r.companyPhone
            website = r.companyWeb; city = r.companyCity; state = r.companyState; country = r.companyCountry; zip = r.companyZip
            // The tax JSON comes from the companytax column.
            street1 = r.companyStreet1; street2 = r.companyStreet2; vatNumber = r.companyVat; taxJson = r.companyTax
            taxNumber = r.companyTaxNumber; languageCompany = r.companyLanguage; settingsJson = r.settingsJson
            // what insertCompany/updateCompany and the detail editors write: columns, then the settings and per-document JSON
            company_url = r.companyWeb; ba_street1 = r.companyStreet1; ba_street2 = r.companyStreet2; ba_city = r.companyCity; ba_zip = r.companyZip
            // year comes from firstmonthyear, the same column fyStart uses to begin the financial
            // year.
            ba_country = r.companyCountry; year = r.firstMonthYear; template = r.template; paypal_email = r.paypalEmail; emailbcc = r.emailBcc; emailcc = r.emailCc
            // The logo bytes are Base64-encoded. null, empty and one-byte logos all give "".
            comp_logo = r.companyLogo?.takeIf { it.size > 1 }?.let { android.util.Base64.encodeToString(it, android.util.Base64.DEFAULT) } ?: ""
            // One object gathers the keys of all six JSON columns. Every lookup below reads this
            // merged object.
            val j = org.json.JSONObject()
            // Sources are merged in this order: settings, pdf, estimate, credit note, PO,
            // proforma. A later source overwrites an earlier one on the same key, so a key in
            // proformaJson beats the same key in settingsJson.
            for (s in listOf(r.settingsJson, r.pdfJson, r.estimateJson, r.cnJson, r.poJson, r.proformaJson))
                // A null column throws at s!! and malformed JSON throws in the constructor.
                // runCatching catches both, so that source is just skipped.
                runCatching { org.json.JSONObject(s!!) }.getOrNull()?.let { o -> o.keys().forEach { k -> j.put(k, o.get(k)) } }
            // A null object or a missing key gives "". This lets the nested dictionaries read
            // below be absent without errors.
            fun g(o: org.json.JSONObject?, k: String) = o?.optString(k) ?: ""
            dueDate = g(j, "payment_terms"); decimal_place = g(j, "DecimalPoints"); mobile = g(j, "Mobile_number"); fax = g(j, "FaxNo"); regNo = g(j, "Buisness_number")
            // The payment text from the JSON wins, and the paymentmethods column is used only when
            // it is empty. paymentSettings holds the whole merged JSON text.
            paymentMethods = g(j, "payment_str").ifEmpty { r.paymentMethods ?: "" }; paymentSettings = j.toString()
            // currency_locale from the JSON wins over the currency column, and localeCode copies
            // the same value.
            selectedCurrency = g(j, "currency_locale").ifEmpty { r.currency ?: "" }; localeCode = selectedCurrency
            // Uses the first two entries of splitCurrency's result as symbol and code, so that
            // result needs at least two entries. currency is then rebuilt as "symbol code".
            val cp = app.detail.AppUtils.splitCurrency(selectedCurrency); currencySymbol = cp[0]; currencyCode = cp[1]; currency = "${cp[0]} ${cp[1]}"
            // Splitting "en_US" gives languageCode "en" and languageCountry "US". Without an
            // underscore, the country is "".
            val lc = g(j, "lang_locale2").split("_"); languageCode = lc[0]; languageCountry = lc.getOrElse(1) { "" }
            // Uses entry 2 of the asset lookup, so that result needs at least three entries. When
            // that entry is empty, the name of the Locale built from the code and country is used
            // instead.
            language = app.detail.AppUtils.loadJSONFromAssetLanguage(g(j, "lang_locale2"))[2].ifEmpty { java.util.Locale(languageCode, languageCountry).displayName }
            fontName = g(j, "Font_Name"); fontSize = g(j, "Font_Size"); paperSize = g(j, "Paper_Size"); fullPdfPage = g(j, "FullPDFPage"); outerBorder = g(j, "outer_border")
            // The scaling dictionary is nested. If it is absent, sc is null and all three
            // alignment fields become "".
            emailFontSize = g(j, "email_font_Size"); emailFontStyle = g(j, "email_Font_Name"); val sc = j.optJSONObject("Saclling_Dic")
            scalling = g(sc, "Scalling"); horizontalAlignment = g(sc, "Horizontal"); verticalAlignment = g(sc, "Vertical")
            // optInt returns 0 for a missing or non-numeric key, except bankFontSize, which falls
            // back to 18.
            bank_deatils = g(j, "banks_details"); color = g(j, "color"); boldEnabled = j.optInt("bold"); fontItalic = j.optInt("italic"); fontUnderline = j.optInt("underline"); bankFontSize = j.optInt("fontsize", 18)
            // Each pair links a JSON key to a setter. Every setter is called, and a missing key
            // passes "".
            for ((k, f) in listOf<Pair<String, (String) -> Unit>>("invoice_notes" to this::setInvoiceNotes, "invoice_terms" to this::setInvoiceTerms, "estimate_notes" to this::setEstimateNotes,
                    "estimate_terms" to this::setEstimateTerms, "credit_notes" to this::setCredit_note, "credit_terms" to this::setCredit_terms, "po_notes" to this::setPo_note, "po_terms" to this::setPo_terms,
                    "proforma_notes" to this::setProformaNotes, "proforma_terms" to this::setProformaTerms, "sales_notes" to this::setSalesNotes, "sales_terms" to this::setSalesTerms,
                    "deliverychallan_notes" to this::setDeliveryChallanNotes, "deliverychallan_terms" to this::setDeliveryChallanTerms, "bill_notes" to this::setBill_notes,
                    "bill_terms" to this::setBill_terms, "dn_notes" to this::setDn_notes, "dn_terms" to this::setDn_terms)) f(g(j, k))
            // The bodies and subjects are in two separate nested objects. If either is absent, all
            // of its setters receive "".
            val body = j.optJSONObject("Email_Formate_Dic"); val sub = j.optJSONObject("Email_SubjectFrmt_Dic")
            // Email bodies come from Email_Formate_Dic.
            for ((k, f) in listOf<Pair<String, (String) -> Unit>>("InvoiceEmailFormate" to this::setInvoiceEmailFormat, "bill_body" to this::setBillEmailFormat,
                    "payment_made_body" to this::setPaymentMadeEmailFormat, "SalesEmailFormate" to this::setSalesEmailFormat, "ProformaEmailFormate" to this::setProformaEmailFormat,
                    "EstimateEmailFormate" to this::setEstimateEmailFormat, "deliverychallan_body" to this::setDeliveryChallanEmailformat, "PurchaseEmailFormate" to this::setPOEmailFormat,
                    "CreditEmailFormate" to this::setCreditEmailFormate, "dn_body" to this::setDebitEmailFormate, "StatementEmailFormate" to this::setStatementEmailFormat,
                    "PaymentReceiptEmailFormate" to this::setPaymentEmailFormat, "PaymentReminderEmailFormate" to this::setPaymentReminderEmailFormat, "SignatureEmailFormate" to this::setSignatureEmailFormat)) f(g(body, k))
            // Several keys repeat the body keys, such as "InvoiceEmailFormate", but here they are
            // read from Email_SubjectFrmt_Dic, so subject and body stay apart.
            for ((k, f) in listOf<Pair<String, (String) -> Unit>>("InvoiceEmailFormate" to this::setInvoiceSubFormat, "bill_subject" to this::setBillSubFormat,
                    "payment_made_subject" to this::setPaymentMadeSubFormat, "SalesEmailFormate" to this::setSalesSubFormat, "ProformaEmailFormate" to this::setProformaSubFormat,
                    "EstimateEmailFormate" to this::setEstimateSubFormat, "deliverychallan_subject" to this::setDeliverychallanSubFormat, "PurchaseEmailFormate" to this::setPOSubFormat,
                    "CreditEmailFormate" to this::setCreditSubFormat, "dn_subject" to this::setDebitSubFormat, "StatementEmailFormate" to this::setStatementSubFormat,
                    "PaymentReceiptEmailFormate" to this::setPaymentSubFormat, "PaymentReminderEmailFormate" to this::setPaymentReminderSubFormat, "SignatureEmailFormate" to this::setSignatureSubEmailFormat)) f(g(sub, k))
            // Per-module cc lists, bcc lists and file names each come from their own nested
            // object.
            val cc = j.optJSONObject("module_cc"); val bcc = j.optJSONObject("module_bcc"); val fn = j.optJSONObject("module_filename")
            // Turns a JSON array into a list of strings. A missing object or key gives an empty
            // list.
            fun list(o: org.json.JSONObject?, k: String) = ArrayList<String>().apply { o?.optJSONArray(k)?.let { a -> for (i in 0 until a.length()) add(a.optString(i)) } }
            // Each Triple holds a module key, a lambda that stores its cc and bcc lists, and an
            // optional file-name setter. map { it.first to it } makes the (key, triple) pairs the
            // loop takes apart. payment_reminder and signature have no file-name setter, so invoke
            // is skipped for them.
            for ((k, f) in listOf<Triple<String, (ArrayList<String>, ArrayList<String>) -> Unit, ((String) -> Unit)?>>(
                    Triple("invoice", { c, b -> invoiceCc = c; invoiceBcc = b }, this::setInvoiceFn), Triple("bill", { c, b -> billCc = c; billBcc = b }, this::setBillFn),
                    Triple("sales", { c, b -> salesCc = c; salesBcc = b }, this::setSalesFn), Triple("estimate", { c, b -> estimateCc = c; estimateBcc = b }, this::setEstimateFn),
                    Triple("deliverychallan", { c, b -> deliveryCc = c; deliveryBcc = b }, this::setDeliverychallanFn), Triple("proforma", { c, b -> proformaCc = c; proformaBcc = b }, this::setProformaFn),
                    Triple("purchase", { c, b -> purchaseCc = c; purchaseBcc = b }, this::setPurchaseFn), Triple("credit", { c, b -> creditCc = c; creditBcc = b }, this::setCreditFn),
                    Triple("debitnote", { c, b -> debitCc = c; debitBcc = b }, this::setDebitFn), Triple("payment", { c, b -> paymentCc = c; paymentBcc = b }, this::setPaymentFn),
                    Triple("paymentmade", { c, b -> paymentmadeCc = c; paymentmadeBcc = b }, this::setPaymentmadeFn), Triple("statement", { c, b -> statementCc = c; statementBcc = b }, this::setStatementFn),
                    Triple("payment_reminder", { c, b -> paymentReminderCc = c; paymentReminderBcc = b }, null), Triple("signature", { c, b -> signatureCc = c; signatureBcc = b }, null)).map { it.first to it })
                { f.second(list(cc, k), list(bcc, k)); f.third?.invoke(g(fn, k)) }
        }
    })
    /**
     * Values land by position: accessId_2 in permissionid, created_date_time in extra1,
     * device_token_id in extra2, isSync in sync_date, created_at in created_date, isPurged in
     * isdeleted, isFetch in extra3 and updated_at in modificationdate.
     */
    fun insertAccessRecord(actId: Any?, accessId: Any?, comId: Any?, accessId_2: Any?, accessName: Any?, created_by: Any?, created_date_time: Any?, app_module: Any?,
                           device_token_id: Any?, phone_no: Any?, isLogin: Any?, isSync: Any?, created_at: Any?, isPurged: Any?, isFetch: Any?, updated_at: Any?) =
        insert("userpermission", "pk accessid companyid permissionid accessname createdby extra1 module extra2 phoneno islogin sync_date created_date isdeleted extra3 modificationdate",
            actId, accessId, comId, accessId_2, accessName, created_by, created_date_time, app_module, device_token_id, phone_no, isLogin, isSync, created_at, isPurged, isFetch, updated_at)
    /**
     * Counts only live companies.
     */
    fun getCompanyCount(): Int = count("SELECT COUNT(*) FROM companiesinfo WHERE isdeleted=0")
    /**
     * Trashes the company row alone; its contacts, documents and taxes keep their own isdeleted
     * values.
     */
    fun deleteCompany(pk: String?, userId: Any?) = trash("companiesinfo", "pk=?", pk)
    /**
     * Writes only the currency column. modificationdate is stamped with the current time, not
     * taken from the time argument.
     */
    fun updateCompanyCurrency(pk: String?, currency: String?, userId: Any?, time: Any?) = set("companiesinfo", pk, "currency", currency)
    /**
     * The company's tax JSON; updateTaxJson writes this same column.
     */
    fun updateCompanyTax(pk: String?, taxJson: String?) = set("companiesinfo", pk, "companytax", taxJson)
    fun updateCompanyTemplate(pk: String?, template: String?) = set("companiesinfo", pk, "template", template)
    /**
     * Kotlin picks among the updateCompanySettings overloads by argument count: two, eight or
     * nine.
     */
    fun updateCompanySettings(pk: String?, json: String?) = set("companiesinfo", pk, "settingsjson", json)
    /** The detail screen's document JSONs (invoice, notes/terms, estimate, credit, PO) and the default e-mail bcc/cc. */
    fun updateCompanySettings(pk: String?, invoiceJson: String?, notesTermsJson: String?, estimateJson: String?, creditJson: String?, poJson: String?, bcc: String?, cc: String?) =
        set("companiesinfo", pk, "pdfjson proformajson estimatejson cnjson pojson emailbcc emailcc", invoiceJson, notesTermsJson, estimateJson, creditJson, poJson, bcc, cc)
    /**
     * Writes the detail screen's contact and address columns in the order listed.
     */
    fun updateCompanySettings(pk: String?, name: Any?, email: Any?, phone: Any?, web: Any?, street1: Any?, street2: Any?, city: Any?, zip: Any?) =
        set("companiesinfo", pk, "companyname companyemail companyphone companyweb companystreet1 companystreet2 companycity companyzip", name, email, phone, web, street1, street2, city, zip)
    /**
     * The paymentmethods column is only getCompanyDetailParcelObject's fallback when the JSON has
     * no payment_str.
     */
    fun updatePaymentString(pk: String?, methods: String?) = set("companiesinfo", pk, "paymentmethods", methods)
    fun updateLanguage(pk: String?, language: String?) = set("companiesinfo", pk, "companylanguage", language)
    /**
     * The pks of the company's live contacts, in no set order.
     */
    fun getPeopleIdByCompanyID(companyPk: String?): ArrayList<String> = strings("SELECT pk FROM people WHERE peopletocompany=? AND isdeleted=0", companyPk)
    /**
     * Only live contacts whose status is exactly 'Vactive'.
     */
    fun getVendor(companyPk: String?): ArrayList<String> = strings("SELECT pk FROM people WHERE peopletocompany=? AND status='Vactive' AND isdeleted=0", companyPk)

    // ---- categories ----
    private fun categories(where: String, vararg a: Any?): ArrayList<CategoryItem> =
        sql.rawQuery("SELECT * FROM categoryinfo WHERE isdeleted=0 AND $where ORDER BY position", args(a)).use { c ->
            // itemName = pk (a product's categoryid); itemValue = position, the number parentid points at (CategoryFilterDialog); itemNote = parent, itemExtra = name
            ArrayList<CategoryItem>().apply { while (c.moveToNext()) { val pk = c.getString(c.getColumnIndexOrThrow("pk"))
                // getString returns null for NULL, so a category with no parent carries null in
                // that slot. Position is read twice, once for itemValue and once for the later
                // slot. Sorting by position is numeric because the column has NUMERIC affinity.
                add(CategoryItem(pk, pk, "", c.getString(c.getColumnIndexOrThrow("position")), c.getString(c.getColumnIndexOrThrow("parentid")), "", c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("position")), "")) } }
        }
    /**
     * Every live category, parents and children alike, in position order.
     */
    fun getAllCategories() = categories("1")
    /**
     * The Int is bound as text and turned back into a number when compared with parentid.
     */
    fun getCategoriesByParent(parent: Int) = categories("parentid=?", parent)
    /**
     * Top-level categories: IFNULL makes a NULL parentid count as 0.
     */
    fun getParentCategories() = categories("IFNULL(parentid,0)=0")
    /**
     * The category with this pk, as a one-entry list, or an empty list.
     */
    fun getCategoriesByPk(pk: String?) = categories("pk=?", pk)
    /**
     * Same query as getAllCategories.
     */
    fun getExpenseCategories() = categories("1")
    /**
     * The number of live children whose parentid equals the given value.
     */
    fun getCategoryCount(parent: Any?): Int = count("SELECT COUNT(*) FROM categoryinfo WHERE isdeleted=0 AND parentid=?", parent)
    /**
     * Exact match: the comparison is case-sensitive because it uses = rather than LIKE.
     */
    fun countCategoryByName(name: String?): Int = count("SELECT COUNT(*) FROM categoryinfo WHERE isdeleted=0 AND name=?", name)
    /** The categories other than pk that already carry the name: an edited category does not clash with itself. */
    fun countOtherCategoryByName(name: String?, pk: String?): Int = count("SELECT COUNT(*) FROM categoryinfo WHERE isdeleted=0 AND name=? AND pk!=?", name, pk)
    /** The new row's position: one past the highest, so it stays a unique id that parentid and deleteCategory use. */
    fun getLastCategoryPosition(): Int = count("SELECT MAX(position) FROM categoryinfo") + 1
    /**
     * Values land by position: sync_image_key in extra1, createdBy in user_id, isPurged in
     * isdeleted, and created_at and updated_at in created_date and modificationdate.
     */
    fun insertCategory(categoryPK: Any?, is_default: Any?, is_index: Any?, sorting_position: Any?, parent_id: Any?, accessId: Any?, categoryName: Any?,
                       image_name: Any?, sync_image_key: Any?, sync_status: Any?, createdBy: Any?, isPurged: Any?, created_at: Any?, updated_at: Any?) =
        insert("categoryinfo", "pk isdefault isindex position parentid accessid name imagename extra1 syncstatus user_id isdeleted created_date modificationdate",
            categoryPK, is_default, is_index, sorting_position, parent_id, accessId, categoryName, image_name, sync_image_key, sync_status, createdBy, isPurged, created_at, updated_at)
    /**
     * Writes only the seven listed columns. sync_image_key, sync_status, createdBy, isPurged and
     * the time arguments are not stored, and modificationdate is stamped as in every set().
     */
    fun updateCategory(categoryPK: Any?, is_default: Any?, is_index: Any?, sorting_position: Any?, parent_id: Any?, accessId: Any?, categoryName: Any?,
                       image_name: Any?, sync_image_key: Any?, sync_status: Any?, createdBy: Any?, isPurged: Any?, created_at: Any?, updated_at: Any?) =
        set("categoryinfo", categoryPK, "isdefault isindex position parentid accessid name imagename", is_default, is_index, sorting_position, parent_id, accessId, categoryName, image_name)
    /** CategoryListFragment passes the category's position (itemValue); its children go with it. */
    fun deleteCategory(userId: Any?, pk: Any?) = trash("categoryinfo", "position=? OR parentid=?", pk, pk)

    // ---- taxes ----
    private fun taxes(where: String, vararg a: Any?) = rows(TableTaxInfo::class.java, "SELECT * FROM taxinfo WHERE isdeleted=0 AND $where ORDER BY name", *a)
    // a group tax has percentage "G" (GroupTaxActivity); taxtousedtax holds a tax's used-tax pks (StockActivity, InvoiceCopyHelper), so using a tax keeps it listed
    fun GetTaxDetail(): List<TableTaxInfo> = taxes("1")
    /**
     * The same query as GetTaxDetail: every live tax of every company, sorted by name.
     */
    fun GetAllTaxDetail(): List<TableTaxInfo> = taxes("1")
    /**
     * Another name for GetAllTaxDetail.
     */
    fun getAllTaxes(): List<TableTaxInfo> = GetAllTaxDetail()
    /**
     * group 1 returns only group taxes. Any other value returns every live tax of the company,
     * group taxes included.
     */
    fun GetTaxDetailFromCompany(companyPk: String?, group: Int): List<TableTaxInfo> =
        if (group == 1) taxes("taxtocompany=? AND percentage='G'", companyPk) else taxes("taxtocompany=?", companyPk)
    /**
     * Leaves out group and archived taxes. IFNULL makes a NULL percentage or status count as '',
     * so such rows are kept.
     */
    fun GetTaxDetailFromCompanyWithoutGroup(companyPk: String?): List<TableTaxInfo> = taxes("taxtocompany=? AND IFNULL(percentage,'')!='G' AND IFNULL(status,'')!='archived'", companyPk)
    /**
     * Like the method above but keeps archived taxes.
     */
    fun GetTaxDetailFromCompanyWithoutGroupAll(companyPk: String?): List<TableTaxInfo> = taxes("taxtocompany=? AND IFNULL(percentage,'')!='G'", companyPk)
    /**
     * The query filters by pk alone, whatever company pk is passed.
     */
    fun GetSpecificTxDetail(pk: String?, companyPk: String?): List<TableTaxInfo> = taxes("pk=?", pk)
    /**
     * A null search becomes "%%", which matches any non-NULL name. SQLite's LIKE ignores letter
     * case for ASCII.
     */
    fun getTaxesByCompany(search: String?, companyPk: String?): List<TableTaxInfo> = taxes("taxtocompany=? AND name LIKE ?", companyPk, "%${search ?: ""}%")
    /** Taxes already used by a record (entityType names the link column: invoice/estimate/creditnote/expense). */
    fun getTaxes(entityType: String?, recordPk: String?, search: String?): ArrayList<TaxItem> {
        // callers pass usedtaxto<doc> and the main tax pk to find (their lines' tax ids); rate is the used tax's percentagedec
        val col = when (entityType?.removePrefix("usedtaxto")) { "estimate" -> "taxtoestimate"; "creditnote" -> "taxtocreditnote"; "expense" -> "taxtoexpense"; else -> "taxtoinvoice" }
        // The prefix is removed first, so "usedtaxtoestimate" selects taxtoestimate, and null or
        // an unknown name falls back to taxtoinvoice. An empty search returns every used tax of
        // the record; otherwise only the rows whose usedtaxtotax or own pk equals the search. id
        // prefers the main tax pk, and a NULL percentagedec shows as "0.0".
        return ArrayList(rows(TableTaxInfo::class.java, "SELECT * FROM usedtaxinfo WHERE isdeleted=0 AND $col=? AND (?='' OR ? IN (usedtaxtotax, pk))", recordPk, search ?: "", search ?: "").map { t ->
            TaxItem().apply { id = t.usedtaxtotax ?: t.pk; name = t.name; percentage = t.percentage ?: ""; percentageDec = "${t.percentagedec ?: 0.0}"; rate = percentageDec
                type = t.type; extra1 = t.extra1; extra3 = t.extra3; enabled = true } })
    }
    /**
     * The used-tax row with this pk, if it is live.
     */
    fun GetUsedTaxDetail(usedTaxPk: String?): List<TableTaxInfo> = rows(TableTaxInfo::class.java, "SELECT * FROM usedtaxinfo WHERE isdeleted=0 AND pk=?", usedTaxPk)
    /** Used taxes of one record; table is the caller's link name (usedtaxtoinvoice...), type carries the main tax pk. */
    fun GetUsedTaxDetail(table: String?, recordPk: String?, status: String?): ArrayList<TaxSummary> {
        // Needs the full "usedtaxto" name, unlike getTaxes. A bare "estimate" here falls to
        // taxtoinvoice.
        val col = when (table) { "usedtaxtoestimate" -> "taxtoestimate"; "usedtaxtocreditnote" -> "taxtocreditnote"; "usedtaxtoexpense" -> "taxtoexpense"; else -> "taxtoinvoice" }
        // An empty or null status returns all used taxes of the record. Otherwise
        // IFNULL(status,'') must equal the given status exactly.
        return ArrayList(rows(TableTaxInfo::class.java, "SELECT * FROM usedtaxinfo WHERE isdeleted=0 AND $col=? AND (?='' OR IFNULL(status,'')=?)", recordPk, status ?: "", status ?: "").map { t ->
            // InvoiceTotalsCalculator reads createdDate as the tax name, extra1 the kind (P/A/G), extra2 the type (2 inclusive), extra3 the group members
            TaxSummary(t.pk, "${t.ent}", "${t.opt}", t.percentage, t.name, "", "", t.usedtaxtotax ?: t.pk, "${t.percentagedec ?: 0.0}", t.name, t.percentage, t.type, t.extra1, "") })
    }
    /**
     * True when any live used tax points at taxPk. The query filters by that pk alone, whatever
     * company pk is passed; countUsage gives the same count.
     */
    fun GetUsedTaxFromMainTaxPk(taxPk: String?, companyPk: String?): Boolean = 0 < count("SELECT COUNT(*) FROM usedtaxinfo WHERE isdeleted=0 AND usedtaxtotax=?", taxPk)
    /** Used-tax order of every caller (InvoiceActionTask.saveTaxEntry, InvoiceTaxUpdater, StockActivity, ExpenseBatchHandler, InvoiceCopyHelper.saveUsedTax). */
    private val TAXCOLS = "pk - taxtocompany taxtocreditnote taxtoexpense taxtoinvoice taxtoestimate usedtaxtotax percentagedec name percentage type - created_date user_id modificationdate sync_date ent isdeleted extra1 extra3"
    /**
     * Chooses the table by argument count. Exactly sixteen values go to taxinfo in the column
     * order below, and any other count goes to usedtaxinfo in TAXCOLS order. A caller that adds or
     * drops one value therefore writes to the other table.
     */
    fun insertTax(vararg v: Any?): Long = if (v.size == 16)
        // TaxActivity/GroupTaxActivity/NewTaxListActivity/CompanyActivity order; TaxLoader reads extra1 as the item's type and extra2 as its extra1 (group members)
        insert("taxinfo", "pk ent opt percentagedec name percentage user_id - created_date taxtocompany extra1 isdeleted extra2 extra3 modificationdate sync_date", *v)
    else insertUsedTax(*v)
    /**
     * Values map onto TAXCOLS by position; its two "-" entries use up a value without writing it.
     */
    fun insertUsedTax(vararg v: Any?) = insert("usedtaxinfo", TAXCOLS, *v)
    /**
     * Another name for insertUsedTax.
     */
    fun insertTaxRecord(vararg v: Any?) = insertUsedTax(*v)
    fun insertUserTaxInfo(vararg v: Any?) = insertUsedTax(*v)
    /**
     * Up to twelve values are written in the listed order. A shorter call updates only the leading
     * columns.
     */
    fun updateTax(pk: Any?, vararg v: Any?) =
        set("taxinfo", pk, "ent opt percentagedec name percentage taxtocompany isdeleted status extra1 extra2 modificationdate sync_date", *v)
    /** TaxActivity passes the company pk and its tax JSON (same column as updateCompanyTax). */
    fun updateTaxJson(pk: String?, json: String?) = updateCompanyTax(pk, json)
    /**
     * An 'archived' status hides the tax from GetTaxDetailFromCompanyWithoutGroup but not from
     * GetTaxDetailFromCompanyWithoutGroupAll.
     */
    fun archiveTax(pk: String?, status: Any?) = set("taxinfo", pk, "status", status)
    /**
     * A soft delete; used taxes that point at this tax keep their rows.
     */
    fun deleteTax(pk: String?, userId: Any?) = trash("taxinfo", "pk=?", pk)
    /**
     * Replaces the tax's list of used-tax pks with the given value.
     */
    fun updateTaxUsage(pk: String?, used: Any?) = set("taxinfo", pk, "taxtousedtax", used)
    /** InvoiceCopyHelper passes (main tax pk, its used-tax pk list). */
    fun updateUsedTax(pk: String?, usedTax: Any?) = set("taxinfo", pk, "taxtousedtax", usedTax)
    private fun linkUsedTax(col: String, pk: String?, usedTax: Any?, a: Any?, b: Any?, c: Any?) = update("usedtaxinfo", "pk=?", arrayOf(usedTax), col, pk)
    /**
     * Stores the used-tax value on the invoice row only; the three trailing arguments are not
     * written.
     */
    fun updateInvoiceUsedTax(pk: String?, usedTax: Any?, a: Any?, b: Any?, c: Any?) = set("invoiceinfo", pk, "invoicetousedtax", usedTax)
    /**
     * Same as for invoices, on the estimate's estimatetousedtax column.
     */
    fun updateEstimateUsedTax(pk: String?, usedTax: Any?, a: Any?, b: Any?, c: Any?) = set("estimateinfo", pk, "estimatetousedtax", usedTax)
    fun updateCreditUsedTax(pk: String?, usedTax: Any?, a: Any?, b: Any?, c: Any?) = set("creditnoteinfo", pk, "credittousedtax", usedTax)
    fun updateExpenseTaxInfo(pk: String?, usedTax: Any?, a: Any?, b: Any?, c: Any?) = set("expenseinfo", pk, "expensetousedtax", usedTax)
    /**
     * "" when the expense is missing or its column is NULL.
     */
    fun getExpenseTaxInfo(pk: String?): String = str("SELECT expensetousedtax FROM expenseinfo WHERE pk=?", pk) ?: ""
    /**
     * Writes the tax total of an invoice. Credit notes use updateCreditNoteTaxTotal for theirs.
     */
    fun updateTaxTotal(pk: String?, total: Any?) = set("invoiceinfo", pk, "taxvalue", total)

    // ---- invoices ----
    private val INVCOLS = "pk ent opt ispaypalpayment isrecurring invoicetopeople entrydate duedate ammuntdue ammountpaid discountdec subtotal total discount notes folder invoicestatus paymenttypes number phno state taxvalue terms selectedcurrency user_id extra1 created_date isdeleted shippingcost invoiceheader shippingmethod extra2 extra3 extra4 discountvalue selectedtemplate recurringintervalinstring type recurringenddate recurringintervalinday recurringdate dcid"
    /**
     * Values map onto INVCOLS by position, so the first is pk and the sixth is invoicetopeople.
     * CONFLICT_REPLACE means inserting an existing pk replaces the whole row, and columns not
     * given fall back to their defaults or NULL.
     */
    fun insertInvoice(vararg v: Any?) = insert("invoiceinfo", INVCOLS, *v)
    /**
     * The people join adds the contact's names and currency to each invoice row.
     */
    private fun invoices(where: String, vararg a: Any?) = rows(TableInvoiceInfoPeople::class.java, people("invoiceinfo", "invoicetopeople") + " WHERE $where", *a)
    /**
     * Has no isdeleted filter, so a trashed invoice is still returned.
     */
    fun getInvoiceInfo(pk: String?): TableInvoiceInfo? = first(TableInvoiceInfo::class.java, "SELECT * FROM invoiceinfo WHERE pk=?", pk)
    fun getInvoiceById(pk: String?) = getInvoiceInfo(pk)
    /**
     * The detail query has no isdeleted filter either.
     */
    fun getInvoiceDetail(pk: String?): List<TableInvoiceInfoPeople> = invoices("invoiceinfo.pk=?", pk)
    /** invoiceinfo.type of a document category (1 invoice, 14 sales receipt, 17 bill); "" for any other. */
    protected fun docType(category: Int) = when (category) { 1 -> "0"; 14 -> "1"; 17 -> "3"; else -> "" }
    /**
     * The category becomes a type through docType, and "" turns the type filter off. people.phone
     * and people.email are selected after invoiceinfo.*, so rowOf overwrites the phno and terms
     * fields with the contact's values, unless those are NULL.
     */
    fun getPeopleInvoices(peoplePk: String?, category: Int): List<TableInvoiceInfoPeople> = docType(category).let { t ->
        rows(TableInvoiceInfoPeople::class.java, "SELECT invoiceinfo.*, people.phone AS phno, people.email AS terms FROM invoiceinfo LEFT JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE ${live("invoiceinfo")} AND invoicetopeople=? AND invoicestatus!='Recurring' AND (?='' OR invoiceinfo.type=?) ORDER BY entrydate DESC", peoplePk, t, t) }
    /**
     * from and to are epoch milliseconds and both ends are included. Recurring and Void invoices
     * are left out, and rows come oldest first.
     */
    fun getStatementInvoices(peoplePk: String?, from: Long, to: Long): List<TableInvoiceInfoPeople> =
        invoices("${live("invoiceinfo")} AND invoicetopeople=? AND invoiceinfo.entrydate BETWEEN ? AND ? AND invoicestatus NOT IN ('Recurring','Void') ORDER BY invoiceinfo.entrydate", peoplePk, from, to)
    protected fun pkList(pks: String?) = (pks ?: "").split(',').map { it.trim().trim('\'', '"', '[', ']') }.filter { it.isNotEmpty() }
    /**
     * The limit argument is not used in the query. An empty pk list produces "IN ()", which SQLite
     * accepts and which matches nothing. There is no isdeleted filter.
     */
    fun getMultipleInvoices(pks: String?, limit: Int): List<TableInvoiceInfoPeople> = pkList(pks).let { l ->
        invoices("invoiceinfo.pk IN (${l.joinToString(",") { "?" }}) ORDER BY invoiceinfo.entrydate", *l.toTypedArray()) }
    /**
     * Same as getMultipleInvoices for a comma list of pks.
     */
    fun getMultipleRecords(pks: String?): List<TableInvoiceInfoPeople> = getMultipleInvoices(pks, 0)
    /**
     * Runs the caller's SQL as given, with no bound values, and maps each row to
     * TableInvoiceInfoPeople.
     */
    fun getInvoicesByQuery(query: String?): List<TableInvoiceInfoPeople> = rows(TableInvoiceInfoPeople::class.java, query ?: "")
    /**
     * Amounts of the invoice's live payments that carry a credit note. Text that does not parse
     * becomes 0.0.
     */
    fun getCreditNotePaidAmounts(invoicePk: String?): MutableList<Double> =
        strings("SELECT ammount FROM paymentinfo WHERE isdeleted=0 AND paymenttoinvoice=? AND IFNULL(paymenttocreditnote,'')!=''", invoicePk).mapTo(ArrayList()) { it.toDoubleOrNull() ?: 0.0 }
    /**
     * Every live payment of the invoice, with or without a credit note, ordered by creation time.
     */
    fun getInvoicePayments(invoicePk: String?) = creditPayments("AND paymentinfo.paymenttoinvoice=?", invoicePk)
    /**
     * Two-text overload: writes invoicestatus only.
     */
    fun updateInvoiceStatus(pk: String?, status: String?) = set("invoiceinfo", pk, "invoicestatus", status)
    /** Callers pass (pk, the state "deleted"/"active", the document's state or type): only the state moves. */
    fun updateInvoiceStatus(pk: String?, state: String?, x: String?) = updateInvoiceDetailStatus(pk, state)
    /**
     * Kotlin picks among the four-argument overloads by types. Text in the second and third places
     * reaches this one, while two Doubles reach the overload that writes due, paid and status.
     */
    fun updateInvoiceStatus(pk: String?, status: String?, state: String?, paid: Any?) = set("invoiceinfo", pk, "invoicestatus state ammountpaid", status, state, paid)
    /**
     * state is the trash and restore flag ("active"/"deleted"), which is separate from
     * invoicestatus.
     */
    fun updateInvoiceDetailStatus(pk: String?, state: String?) = set("invoiceinfo", pk, "state", state)
    /** The same writes for every invoice / estimate of one contact. */
    fun updateContactInvoiceStatus(peoplePk: String?, status: String?) = update("invoiceinfo", "invoicetopeople=?", arrayOf(peoplePk), "invoicestatus", status)
    /**
     * Updates every invoice of the contact, trashed ones included.
     */
    fun updateContactInvoiceDetailStatus(peoplePk: String?, state: String?) = update("invoiceinfo", "invoicetopeople=?", arrayOf(peoplePk), "state", state)
    /**
     * Same for the contact's estimates, through estimatestatus.
     */
    fun updateContactEstimateStatus(peoplePk: String?, status: String?) = update("estimateinfo", "estimatetopeople=?", arrayOf(peoplePk), "estimatestatus", status)
    fun updateContactEstimateDetailStatus(peoplePk: String?, state: String?) = update("estimateinfo", "estimatetopeople=?", arrayOf(peoplePk), "state", state)
    /**
     * Writes the three amounts as given; ammuntdue is left untouched.
     */
    fun updateInvoiceAmounts(pk: String?, paid: Any?, subTotal: Any?, total: Any?) = set("invoiceinfo", pk, "ammountpaid subtotal total", paid, subTotal, total)
    /**
     * The five-argument form also works out the balance.
     */
    fun updateInvoiceAmounts(pk: String?, paid: Any?, subTotal: Any?, total: Any?, status: Any?): Int {
        // A null or non-numeric total or paid counts as 0. For example, total "150" and paid 40.5
        // give a due of 109.5.
        val due = (total.toString().toDoubleOrNull() ?: 0.0) - (paid.toString().toDoubleOrNull() ?: 0.0)
        // Writes the computed due into ammuntdue alongside the three amounts and the status.
        return set("invoiceinfo", pk, "ammountpaid subtotal total ammuntdue invoicestatus", paid, subTotal, total, due, status)
    }
    /** Callers pass (pk, balance, paid, status). */
    fun updateInvoicePayment(pk: String?, due: Any?, paid: Any?, status: Any?) = set("invoiceinfo", pk, "ammuntdue ammountpaid invoicestatus", due, paid, status)
    /**
     * Same writes as updateInvoicePayment.
     */
    fun updateInvoicePaymentStatus(pk: String?, due: Any?, paid: Any?, status: Any?) = updateInvoicePayment(pk, due, paid, status)
    /**
     * Called with two Doubles, this overload writes due, paid and status, not the state.
     */
    fun updateInvoiceStatus(pk: String?, due: Double, paid: Double, status: String?) = updateInvoicePayment(pk, due, paid, status)
    /** A document line's taxes (item or task line, by its pk): the tax pk list and the {"Tax1":[...]} JSON. */
    fun updateInvoiceTaxes(pk: String?, taxIds: Any?, taxJson: Any?) =
        set("itemlineinfo", pk, "itemlinetotax taxes", taxIds, taxJson) + set("tasklineinfo", pk, "tasklinetotax extra3", taxIds, taxJson)
    /**
     * Updates every invoice whose contact belongs to the company. The two trailing arguments are
     * not written.
     */
    fun updateInvoiceCurrency(companyPk: String?, currency: String?, a: Any?, b: Any?) =
        update("invoiceinfo", "invoicetopeople IN (SELECT pk FROM people WHERE peopletocompany=?)", arrayOf(companyPk), "selectedcurrency", currency)
    /**
     * Trashes only the invoice row; its lines, task lines and used taxes need the calls below.
     */
    fun deleteInvoice(pk: String?) = trash("invoiceinfo", "pk=?", pk)
    fun deleteInvoiceDetails(pk: String?) = deleteInvoice(pk)
    /**
     * Each of these three trashes one kind of child row by the invoice's pk.
     */
    fun deleteInvoiceItems(pk: String?) = trash("itemlineinfo", "itemlinetoinvoice=?", pk)
    fun deleteInvoiceTasks(pk: String?) = trash("tasklineinfo", "tasklinetoinvoice=?", pk)
    fun deleteInvoiceTaxes(pk: String?) = trash("usedtaxinfo", "taxtoinvoice=?", pk)
    /**
     * Counts every row of the type, trashed ones included, and adds one. For example, seven rows
     * of type "0" give 8.
     */
    fun getNextInvoiceNumber(type: Any?): Int = count("SELECT COUNT(*) FROM invoiceinfo WHERE type=?", type) + 1
    /**
     * Names of the invoiceinfo type codes; docType maps category 14 to "1", which is listed here
     * as Sales Receipt.
     */
    fun getInvoiceTypeName(type: Any?): String = when (type.toString()) { "1" -> "Sales Receipt"; "2" -> "Order"; "3" -> "Bill"; else -> "Invoice" }
    /**
     * Sets the paid amount to zero; ammuntdue and the status are left unchanged.
     */
    fun resetInvoicePayments(pk: String?) = set("invoiceinfo", pk, "ammountpaid", 0.0)
    /** Recurring invoices with a line of this task (EditTaskActivity asks before changing it). */
    fun getRecurringInvoices(taskPk: String?, unused: Boolean): List<TableInvoiceInfo> =
        rows(TableInvoiceInfo::class.java, "SELECT * FROM invoiceinfo WHERE isdeleted=0 AND invoicestatus='Recurring' AND pk IN (SELECT tasklinetoinvoice FROM tasklineinfo WHERE isdeleted=0 AND tasklinetotask=?)", taskPk)
    /**
     * Selects only pk and recurringdate, so the other PkRecurringDateData fields keep their
     * defaults.
     */
    fun getRecurringInvoiceWithPk(pk: String?, isRecurring: Any?): List<PkRecurringDateData> =
        rows(PkRecurringDateData::class.java, "SELECT pk, recurringdate FROM invoiceinfo WHERE isdeleted=0 AND pk=? AND isrecurring=?", pk, isRecurring)

    // ---- estimates ----
    /** StockActivity/InvoiceActionTask order: discount mode, address JSON (folder), number, tax value and currency where insertInvoice has them; header after discountdec. */
    fun insertEstimate(vararg v: Any?) = insert("estimateinfo",
        "pk ent opt - type estimatetopeople entrydate amount amountpaid - subtotal total discount notes estimatestatus folder extra2 number extra1 state taxvalue terms selectedcurrency user_id - created_date isdeleted discountdec estimateheader extra3 modificationdate sync_date", *v)
    /**
     * The join columns are stored only if TableEstimateInfo has fields that match them after
     * norm().
     */
    private fun estimates(where: String, vararg a: Any?) = rows(TableEstimateInfo::class.java, people("estimateinfo", "estimatetopeople") + " WHERE $where", *a)
    /**
     * Has no isdeleted filter, so a trashed estimate is still returned.
     */
    fun getEstimateInfo(pk: String?): TableEstimateInfo? = first(TableEstimateInfo::class.java, "SELECT * FROM estimateinfo WHERE pk=?", pk)
    fun getEstimateById(pk: String?) = getEstimateInfo(pk)
    /**
     * stateOf turns "" into "active" and the trash label into "deleted" before the comparison with
     * the state column.
     */
    fun getEstimateDetailByFilter(type: Int, state: String?): List<TableEstimateInfo> =
        estimates("${live("estimateinfo")} AND estimateinfo.type=? AND estimateinfo.state=? ORDER BY estimateinfo.entrydate DESC", type, stateOf(state))
    /**
     * Live estimates of one contact, newest first.
     */
    fun getEstimateListForPeople(peoplePk: String?): List<TableEstimateInfo> = estimates("${live("estimateinfo")} AND estimatetopeople=? ORDER BY estimateinfo.entrydate DESC", peoplePk)
    fun getSpecificEstimateDetail(pk: String?): List<TableEstimateInfo> = estimates("estimateinfo.pk=?", pk)
    /**
     * Type 1 is also the type getPoStock and updatePurchaseOrderCurrency pick.
     */
    fun getEstimateTypeName(type: Any?): String = when (type.toString()) { "1" -> "Purchase Order"; "2" -> "Delivery Challan"; "3" -> "Proforma Invoice"; else -> "Estimate" }
    /**
     * Counts every row of the type, trashed ones included, plus one, returned as text.
     */
    fun getNextEstimateNumber(type: Any?): String = "${count("SELECT COUNT(*) FROM estimateinfo WHERE type=?", type) + 1}"
    /**
     * Writes estimatestatus; the separate state column is changed by updateEstimateDetailStatus.
     */
    fun updateEstimateStatus(pk: String?, status: String?) = set("estimateinfo", pk, "estimatestatus", status)
    /** ContactDetailFragment passes (pk, "deleted", ""): only the state moves. */
    fun updateEstimateStatus(pk: String?, state: String?, x: String?) = updateEstimateDetailStatus(pk, state)
    /**
     * state is the trash and restore flag of the estimate.
     */
    fun updateEstimateDetailStatus(pk: String?, state: String?) = set("estimateinfo", pk, "state", state)
    /**
     * Estimates keep the paid amount in amountpaid, not in the ammountpaid column that INV also
     * gives the table.
     */
    fun updateEstimateAmounts(pk: String?, paid: Any?, subTotal: Any?, total: Any?) = set("estimateinfo", pk, "amountpaid subtotal total", paid, subTotal, total)
    /**
     * Changes every non-type-1 estimate of the company's contacts; type 1 rows go through
     * updatePurchaseOrderCurrency.
     */
    fun updateEstimateCurrency(companyPk: String?, currency: String?, a: Any?, b: Any?) =
        update("estimateinfo", "type!=1 AND estimatetopeople IN (SELECT pk FROM people WHERE peopletocompany=?)", arrayOf(companyPk), "selectedcurrency", currency)
    /**
     * Changes type 1 rows only.
     */
    fun updatePurchaseOrderCurrency(companyPk: String?, currency: String?, a: Any?, b: Any?) =
        update("estimateinfo", "type=1 AND estimatetopeople IN (SELECT pk FROM people WHERE peopletocompany=?)", arrayOf(companyPk), "selectedcurrency", currency)
    /**
     * Trashes only the estimate row.
     */
    fun deleteEstimate(pk: String?) = trash("estimateinfo", "pk=?", pk)
    fun deleteEstimateDetails(pk: String?) = deleteEstimate(pk)
    /**
     * Returns the number of item lines trashed plus the number of task lines trashed.
     */
    fun deleteEstimateItems(pk: String?) = trash("itemlineinfo", "itemlinetoestimate=?", pk) + trash("tasklineinfo", "tasklinetoestimate=?", pk)
    /**
     * Trashes the estimate's used taxes and images and returns both counts added together.
     */
    fun deleteEstimateExtras(pk: String?) = trash("usedtaxinfo", "taxtoestimate=?", pk) + trash("imageinfo", "imagetoestimate=?", pk)
    /**
     * The three deleteRecord* methods act on estimates.
     */
    fun deleteRecord(pk: String?) = deleteEstimate(pk)
    fun deleteRecordItems(pk: String?) = deleteEstimateItems(pk)
    fun deleteRecordExtras(pk: String?) = deleteEstimateExtras(pk)

    // ---- credit notes ----
    private fun credits(where: String, vararg a: Any?) = rows(CreditNotePeople::class.java, people("creditnoteinfo", "credittopeople") + " WHERE $where", *a)
    /**
     * A null type becomes "0", and "" turns the type filter off. The state goes through stateOf
     * before it is compared with status. order() falls back to entrydate when sortBy is empty.
     */
    fun GetCreditDetailByFilter(type: String?, state: String?, sortBy: String?, order: String?): List<CreditNotePeople> =
        (type ?: "0").let { t -> credits("${live("creditnoteinfo")} AND (?='' OR creditnoteinfo.type=?) AND creditnoteinfo.status=? ORDER BY ${order(sortBy, order)}", t, t, stateOf(state)) }
    /**
     * Live credit notes of one contact, in no set order.
     */
    fun GetCreditListForPeople(peoplePk: String?): List<CreditNotePeople> = credits("${live("creditnoteinfo")} AND credittopeople=?", peoplePk)
    /**
     * Has no isdeleted filter.
     */
    fun GetSpecificCreditDetail(pk: String?): List<CreditNotePeople> = credits("creditnoteinfo.pk=?", pk)
    fun getCreditNoteInfo(pk: String?): TableCreditNoteInfo? = first(TableCreditNoteInfo::class.java, "SELECT * FROM creditnoteinfo WHERE pk=?", pk)
    /**
     * Every row with this pk, trashed ones included.
     */
    fun getCreditNotesById(pk: String?): List<TableCreditNoteInfo> = rows(TableCreditNoteInfo::class.java, "SELECT * FROM creditnoteinfo WHERE pk=?", pk)
    /**
     * Counts trashed rows too, plus one, returned as text.
     */
    fun getCreditNoteNumber(type: Any?): String = "${count("SELECT COUNT(*) FROM creditnoteinfo WHERE type=?", type) + 1}"
    /**
     * Another name for getCreditNoteNumber.
     */
    fun getNextNoteNumber(type: Any?) = getCreditNoteNumber(type)
    /**
     * The two "-" entries take a value after isrecurring and another after created_date without
     * writing them.
     */
    fun insertCreditNote(vararg v: Any?) = insert("creditnoteinfo",
        "pk ent opt ispaypalpayment isrecurring - credittopeople entrydate duedate ammountpaid amountdue discountdec taxvalue total selectedcurrency extra1 extra2 extra3 folder creditheader notes invoicestatus terms number creditnotetoinvoice pono synid status shippingcost shippingmethod discountvalue selectedtemplate user_id isdeleted created_date - modificationdate sync_date type", *v)
    /**
     * total goes to amountdue and used to ammountpaid, the reverse of updateCreditNote's argument
     * order.
     */
    fun updateCreditBalance(pk: String?, total: Any?, used: Any?, status: String?) = set("creditnoteinfo", pk, "amountdue ammountpaid invoicestatus", total, used, status)
    /**
     * paid goes to ammountpaid and due to amountdue.
     */
    fun updateCreditNote(pk: String?, paid: Any?, due: Any?, status: Any?) = set("creditnoteinfo", pk, "ammountpaid amountdue invoicestatus", paid, due, status)
    fun updateCreditNoteTotal(pk: String?, total: Any?) = set("creditnoteinfo", pk, "total", total)
    fun updateCreditNoteTaxTotal(pk: String?, total: Any?) = set("creditnoteinfo", pk, "taxvalue", total)
    /**
     * Sets the used amount and status of a credit note.
     */
    fun updateAppliedCredit(pk: String?, paid: Any?, status: Any?) = set("creditnoteinfo", pk, "ammountpaid invoicestatus", paid, status)
    /**
     * A soft delete of one credit note; its payment links stay until deleteLinks is called.
     */
    fun deleteCredits(pk: String?) = trash("creditnoteinfo", "pk=?", pk)
    /** PopupMenus passes (status "Unused"/"Partial", the contact's pk, the invoice's currency). */
    fun getCreditNoteCount(status: Any?, peoplePk: String?, currency: Any?): Int =
        count("SELECT COUNT(*) FROM creditnoteinfo WHERE isdeleted=0 AND invoicestatus=? AND credittopeople=? AND selectedcurrency=?", status, peoplePk, currency)
    /** PopupMenus passes the "all" label as the status: any credit note of the contact in the currency. */
    fun hasCreditNotes(status: Any?, peoplePk: String?, currency: Any?, invoicePk: Any?) =
        count("SELECT COUNT(*) FROM creditnoteinfo WHERE isdeleted=0 AND credittopeople=? AND selectedcurrency=?", peoplePk, currency) > 0
    /**
     * Writes status, the field GetCreditDetailByFilter compares with the state; the type argument
     * is not used.
     */
    fun updateRecordStatus(pk: String?, status: String?, type: String?) = set("creditnoteinfo", pk, "status", status)

    // ---- expenses ----
    private fun expenses(where: String, vararg a: Any?) = rows(ExpensePeople::class.java, people("expenseinfo", "expensetopeople") + " WHERE $where", *a)
    /**
     * The second argument is not part of the query.
     */
    fun GetExpenseDetails(state: String?, filter: String?, from: String?, to: String?): List<ExpensePeople> {
        // Both ends must be non-empty, and each is inlined as a number. Text that does not parse
        // becomes 0, so "abc" to "100" gives BETWEEN 0 AND 100.
        val range = if (from.isNullOrEmpty() || to.isNullOrEmpty()) "" else " AND expenseinfo.date BETWEEN ${from.toLongOrNull() ?: 0} AND ${to.toLongOrNull() ?: 0}"
        // An empty state or "ALL" lists active expenses; any other value goes through stateOf.
        return expenses("${live("expenseinfo")} AND expenseinfo.status=?$range ORDER BY expenseinfo.date DESC", if (state.isNullOrEmpty() || state == "ALL") "active" else stateOf(state))
    }
    /**
     * No isdeleted filter, so a trashed expense is still found.
     */
    fun GetSpecificExpenseDetail(pk: String?): List<ExpensePeople> = expenses("expenseinfo.pk=?", pk)
    /**
     * Plain expense rows, without the people join.
     */
    fun getExpensesForPeople(peoplePk: String?): List<TableExpenseInfo> = rows(TableExpenseInfo::class.java, "SELECT * FROM expenseinfo WHERE isdeleted=0 AND expensetopeople=?", peoplePk)
    fun getExpensePeople(pk: String?): List<ExpensePeople> = GetSpecificExpenseDetail(pk)
    /**
     * Counts every expense, trashed ones included, plus one, returned as text.
     */
    fun getNextExpenseNumber(): String = "${count("SELECT COUNT(*) FROM expenseinfo") + 1}"
    /**
     * Values map onto the listed columns by position; the single "-" takes the value after
     * user_id.
     */
    fun insertExpense(vararg v: Any?) = insert("expenseinfo",
        "pk ent opt isrecurring recurringintervalinday expensetoinvoice expensetoitemline expensetopeople expensetorecurringexpense date recurringenddate discount expensecost totalamount category expensenotes expensenumber expensestatus paymenttype recurringintervalinstring selectedcurrency status syncid expensetousedtax user_id - created_date isdeleted modificationdate sync_date", *v)
    /**
     * status is the state column the expense list filters on.
     */
    fun updateExpenseStatus(pk: String?, status: String?) = set("expenseinfo", pk, "status", status)
    /**
     * Updates every expense whose contact belongs to the company.
     */
    fun updateExpenseCurrency(companyPk: String?, currency: String?, a: Any?, b: Any?) =
        update("expenseinfo", "expensetopeople IN (SELECT pk FROM people WHERE peopletocompany=?)", arrayOf(companyPk), "selectedcurrency", currency)
    /**
     * Trashes the expense row only.
     */
    fun deleteExpense(pk: String?) = trash("expenseinfo", "pk=?", pk)
    /** ExpenseBatchHandler passes (the recurring expense's pk, an occurrence's date, the recurring end date): the occurrences dated from one to the other. */
    fun getRecurringExpensePks(pk: String?, from: String?, to: Any?): List<String> =
        strings("SELECT pk FROM expenseinfo WHERE isdeleted=0 AND expensetorecurringexpense=? AND date BETWEEN ? AND ?", pk, from, to)

    // ---- people ----
    /** The callers' 41 values in PeopleDetail order (see ContactActions.addPeople; its fields hold shuffled meanings, ContactDetailFragment2). */
    private val PEOPLE = "pk ent opt taxnumber - - - city country state addressline1 addressline2 zipcode phone email extra1 firstname - fax notes lastname mobile organixation shipcity shipcountry shipstate shipaddressline1 shipaddressline2 shipzipcode status imageurl user_id type created_date peopletocompany paymentreminder extra3 isdeleted extra2 modificationdate sync_date"
    /**
     * Values map onto PEOPLE by position. The "-" entries use up their values without writing
     * them.
     */
    fun insertPeople(vararg v: Any?) = insert("people", PEOPLE, *v)
    /**
     * Dropping "pk " sends the first value to ent. created_date becomes "-", so the value in that
     * position is used up but the creation time is never overwritten.
     */
    fun updatePeople(pk: Any?, vararg v: Any?) = set("people", pk, PEOPLE.substringAfter("pk ").replace("created_date", "-"), *v)
    /**
     * The status column, which getVendor checks for 'Vactive'.
     */
    fun updatePeopleStatus(pk: String?, status: String?) = set("people", pk, "status", status)
    /** Archive status of a contact: 0 live, 1 deleted, 2 archived (PeopleDetail.extraInfo). */
    fun setPeopleStatus(pk: String?, archive: Int) = set("people", pk, "extra4", archive)
    /**
     * Writes the same extra4 archive flag as setPeopleStatus.
     */
    fun updateContactStatus(pk: String?, archive: Int) = setPeopleStatus(pk, archive)
    fun updateImageUrl(pk: String?, url: String?) = set("people", pk, "imageurl", url)
    /**
     * Whether the contact receives payment reminders.
     */
    fun updatePaymentReminder(pk: String?, value: Any?) = set("people", pk, "paymentreminder", value)
    /**
     * Sets peoplecurrency for every contact of the company.
     */
    fun updateContactCurrency(companyPk: String?, currency: String?, a: Any?, b: Any?) = update("people", "peopletocompany=?", arrayOf(companyPk), "peoplecurrency", currency)
    fun saveCurrency(peoplePk: String?, currency: String?) = set("people", peoplePk, "peoplecurrency", currency)
    /**
     * The contact's code column.
     */
    fun saveCode(pk: String?, code: String?) = set("people", pk, "code", code)

    // ---- lines ----
    fun insertItemLine(vararg v: Any?) = insert("itemlineinfo",
        "pk ent opt orderindex discounttype itemlinetoestimate itemlinetoinvoice description discount quantity unit rate itemlinetoitem itemlinetocreditnote category user_id - created_date isdeleted extra1 extra2 - modificationdate returnvalue dcitemline", *v)
    /** POS order lines: price, line total (not stored), quantity, description, unit. */
    fun insertInvoiceItem(vararg v: Any?) = insert("itemlineinfo",
        "pk ent opt orderindex discounttype itemlinetoestimate itemlinetoinvoice description discount rate - quantity extra3 itemlinetocreditnote unit user_id - created_date isdeleted extra1 extra2 - modificationdate returnvalue dcitemline", *v)
    /**
     * Another name for insertItemLine.
     */
    fun insertItem(vararg v: Any?) = insertItemLine(*v)
    /** The lines of a document, or the one line whose pk an expense keeps (expensetoitemline). */
    fun getItemLineInfo(pk: String?): List<TableItemLineInfo> = rows(TableItemLineInfo::class.java, "SELECT * FROM itemlineinfo WHERE isdeleted=0 AND (itemlinetoinvoice=? OR itemlinetoestimate=? OR itemlinetocreditnote=? OR pk=?) ORDER BY orderindex", pk, pk, pk, pk)
    /**
     * The second argument is not part of the query.
     */
    fun getItemLines(recordPk: String?, x: Any?) = getItemLineInfo(recordPk)
    /**
     * Same lines as getItemLineInfo.
     */
    fun GetDCItemlineQtyOfAll(pk: String?) = getItemLineInfo(pk)
    /** Callers pass (pk, the tax pk list, the {"Tax1":[...]} JSON). */
    fun updateItemLineTax(pk: String?, taxIds: Any?, taxJson: Any?) = set("itemlineinfo", pk, "itemlinetotax taxes", taxIds, taxJson)
    /**
     * Same two-column write as updateItemLineTax.
     */
    fun updateItemLineTaxes(pk: String?, taxes: Any?, x: Any?) = updateItemLineTax(pk, taxes, x)
    /**
     * Writes the tax pk list alone and leaves the taxes JSON as it is.
     */
    fun updateItemUsedTax(pk: String?, usedTax: Any?) = set("itemlineinfo", pk, "itemlinetotax", usedTax)
    /**
     * A soft delete of one line.
     */
    fun deleteItemLine(pk: String?) = trash("itemlineinfo", "pk=?", pk)
    /**
     * Trashes the lines of a record of any document kind by its pk.
     */
    fun deleteItems(recordPk: String?) = trash("itemlineinfo", "itemlinetoinvoice=? OR itemlinetoestimate=? OR itemlinetocreditnote=?", recordPk, recordPk, recordPk)
    /**
     * Order of the task-line insert values; each of the two "-" entries uses up one value.
     */
    private val TLCOLS = "pk ent opt orderindex tasklinetoestimate tasklinetocreditnote tasklinetoinvoice tasklinetotask hours rate discountvalue total timenotes taskname invoiceid todoitemid isdeleted extra1 - - extra2 tasklinetotax ispercentage extra3"
    /**
     * Inserts or replaces a task line by pk.
     */
    fun insertTaskLine(vararg v: Any?) = insert("tasklineinfo", TLCOLS, *v)
    /**
     * Live task lines in orderindex order, which sorts numerically.
     */
    private fun taskLines(where: String, vararg a: Any?) = rows(TableTaskLineInfo::class.java, "SELECT * FROM tasklineinfo WHERE isdeleted=0 AND $where ORDER BY orderindex", *a)
    /**
     * Every live task line of every document.
     */
    fun GetTasklineDetail(): List<TableTaskLineInfo> = taskLines("1")
    /**
     * Only the invoice and credit-note column names are used as given; any other value, including
     * null, selects tasklinetoestimate.
     */
    fun GetMultiTasklineDetail(parentPk: String?, column: String?): List<TableTaskLineInfo> =
        taskLines("${if (column in setOf("tasklinetoinvoice", "tasklinetocreditnote")) column else "tasklinetoestimate"}=?", parentPk)
    fun GetInvoiceTasklineDetail(pk: String?) = taskLines("tasklinetoinvoice=?", pk)
    /**
     * The "Two" variants keep only lines linked to a task, leaving out rows whose tasklinetotask
     * is NULL or "".
     */
    fun GetInvoiceTasklineDetailTwo(pk: String?) = taskLines("tasklinetoinvoice=? AND IFNULL(tasklinetotask,'')!=''", pk)
    fun GetEstimateTasklineDetail(pk: String?) = taskLines("tasklinetoestimate=?", pk)
    fun GetEstimateTasklineDetailTwo(pk: String?) = taskLines("tasklinetoestimate=? AND IFNULL(tasklinetotask,'')!=''", pk)
    fun GetCreditNoteTasklineDetail(pk: String?) = taskLines("tasklinetocreditnote=?", pk)
    fun GetCreditNoteTasklineDetailTwo(pk: String?) = taskLines("tasklinetocreditnote=? AND IFNULL(tasklinetotask,'')!=''", pk)
    fun GetSpecificTasklineDetail(pk: String?) = taskLines("pk=?", pk)
    /**
     * Writes tasklinetotax only; the third argument is not stored.
     */
    fun updateTaskLineTax(pk: String?, tax: Any?, x: Any?) = set("tasklineinfo", pk, "tasklinetotax", tax)
    fun updateTaskLineTaxes(pk: String?, tax: Any?, x: Any?) = updateTaskLineTax(pk, tax, x)

    // ---- tasks, projects, time logs ----
    /** 24 values: ProductConstants copies a product row in insertProduct's order. */
    fun insertTask(vararg v: Any?) = if (v.size == 24) insertProduct(*v) else insert("taskinfo",
        "pk ent opt tasktoproject hours rate isfromtimelog notes taskname user_id tasktype created_date tasktocompany isdeleted unit taxpks istaxable taxid sac_code modificationdate sync_date", *v)
    /** EditTaskActivity/TaskEditFragment order: ..., name, user, deleted flag, type, unit, taxes, taxable, tax id/json, SAC. */
    fun updateTask(pk: Any?, vararg v: Any?) = set("taskinfo", pk, "ent opt tasktoproject hours rate isfromtimelog notes taskname user_id isdeleted tasktype unit taxpks istaxable taxid sac_code", *v)
    /**
     * No isdeleted filter of its own, so each caller's condition decides whether archived tasks
     * show.
     */
    private fun tasks(where: String, vararg a: Any?) = rows(TableTaskInfo::class.java, "SELECT * FROM taskinfo WHERE $where ORDER BY taskname", *a)
    /**
     * deleted 2 returns tasks in any state, and 0 or 1 must equal isdeleted. isfromtimelog is
     * compared as text, with NULL taken as '0', so (0, "1") gives live tasks that came from time
     * logs.
     */
    fun getTasksByStatus(deleted: Int, fromTimelog: String?): List<TableTaskInfo> = tasks("(isdeleted=? OR CAST(? AS INTEGER)=2) AND CAST(IFNULL(isfromtimelog,'0') AS TEXT)=?", deleted, deleted, fromTimelog)
    /**
     * Live tasks of the company among the listed pks. An empty list matches nothing.
     */
    fun getTasksByCodes(pks: String?, companyPk: String?): List<TableTaskInfo> = pkList(pks).let { l ->
        tasks("isdeleted=0 AND tasktocompany=? AND pk IN (${l.joinToString(",") { "?" }})", companyPk, *l.toTypedArray()) }
    /**
     * Joins the array with commas and uses the text version.
     */
    fun getTasksByCodes(pks: Array<String>?, companyPk: String?) = getTasksByCodes(pks?.joinToString(","), companyPk)
    /**
     * Tasks with no project: tasktoproject is NULL, "" or '0'.
     */
    fun getSingleTask(companyPk: String?): List<TableTaskInfo> = tasks("isdeleted=0 AND tasktocompany=? AND IFNULL(tasktoproject,'') IN ('','0')", companyPk)
    /**
     * The same projectless filter plus an exact tasktype.
     */
    fun getBlankTasks(companyPk: String?, type: Any?): List<TableTaskInfo> = tasks("isdeleted=0 AND tasktocompany=? AND tasktype=? AND IFNULL(tasktoproject,'') IN ('','0')", companyPk, type)
    /** TaskLoader.loadTasksByType's callers pass one task's pk here. */
    fun getTasksByType(pk: Any?, companyPk: String?): List<TableTaskInfo> = tasks("pk=? AND tasktocompany=?", pk, companyPk)
    /**
     * status is compared with isdeleted, and hours and rate are not part of the query. Only a
     * Boolean true sorts ascending; anything else sorts descending. A limit that does not parse
     * becomes -1, which SQLite treats as no limit.
     */
    fun getTasksByFilter(status: Any?, hours: Any?, rate: Any?, name: String?, projectPk: String?, limit: Any?, ascending: Any?): List<TableTaskInfo> =
        rows(TableTaskInfo::class.java, "SELECT * FROM taskinfo WHERE isdeleted=? AND tasktoproject=? AND taskname LIKE ? ORDER BY taskname " + (if (ascending == true) "ASC" else "DESC") + " LIMIT ?",
            status, projectPk, "%${name ?: ""}%", limit.toString().toIntOrNull() ?: -1)
    /** The task when a live recurring invoice has a line with it. */
    fun getRecurringTasks(pk: String?, x: Any?) = tasks("pk=? AND pk IN (SELECT l.tasklinetotask FROM tasklineinfo l JOIN invoiceinfo i ON i.pk=l.tasklinetoinvoice WHERE l.isdeleted=0 AND i.isdeleted=0 AND i.isrecurring=1)", pk)
    /** Archive (1) or restore (0) a task; deleteTask removes the row. */
    fun setTaskArchived(pk: String?, archived: Int) = set("taskinfo", pk, "isdeleted", archived)
    /**
     * A real delete that removes the row, unlike the isdeleted flag most other deletes set. A null
     * pk binds as "".
     */
    fun deleteTask(pk: String?) = sql.delete("taskinfo", "pk=?", arrayOf(pk ?: ""))
    /**
     * "projectocompany" is written as the schema spells it.
     */
    fun insertProject(vararg v: Any?) = insert("projectinfo", "pk ent opt projectocompany description status extra1 extra2 projectname projecttopeople extra3 user_id isdeleted created_date - modificationdate sync_date", *v)
    /**
     * A project's archive flag is its isdeleted column, just as for tasks.
     */
    fun setProjectArchived(pk: String?, archived: Int) = set("projectinfo", pk, "isdeleted", archived)
    /**
     * 2 returns projects in any state, as in getTasksByStatus.
     */
    fun getProjects(deleted: Int): List<TableProjectInfo> = rows(TableProjectInfo::class.java, "SELECT * FROM projectinfo WHERE (isdeleted=? OR CAST(? AS INTEGER)=2) ORDER BY projectname", deleted, deleted)
    fun getProjectsByPk(pk: String?): List<TableProjectInfo> = rows(TableProjectInfo::class.java, "SELECT * FROM projectinfo WHERE pk=?", pk)
    /**
     * Same lookup by pk as getProjectsByPk, without an isdeleted filter.
     */
    fun getProjectInfo(pk: String?) = getProjectsByPk(pk)
    /**
     * Insert order for time logs; both "-" entries use up a value.
     */
    private val TLOG = "pk ent opt - timelogtotask entrydate invoiceid iscreatedinvoice notes second iscontinue timelogtocompany lastcontinuedate lastelapsedtime timelogtotaskinfo uniqueidentifier user_id isdeleted created_date - timelogtoproject modificationdate sync_date"
    fun insertTimelog(vararg v: Any?) = insert("timeloginfo", TLOG, *v)
    fun insertTimeLog(vararg v: Any?) = insertTimelog(*v)
    /**
     * This order differs from TLOG: timelogtoproject is the fifth value here. The three "-"
     * entries skip values.
     */
    fun updateTimelog(pk: Any?, vararg v: Any?) = set("timeloginfo", pk, "ent opt - timelogtotask timelogtoproject entrydate - - notes second iscontinue timelogtocompany lastcontinuedate lastelapsedtime timelogtotaskinfo", *v)
    /**
     * Marks a time log as billed and records which invoice it went to.
     */
    fun updateTimelogInvoice(pk: String?, invoiceId: String?, invoiced: String?) = set("timeloginfo", pk, "invoiceid iscreatedinvoice", invoiceId, invoiced)
    /**
     * Saves the running timer's state in one update.
     */
    fun updateTimerState(pk: String?, iscontinue: Any?, lastcontinue: Any?, elapsedMillis: Any?, second: Any?) =
        set("timeloginfo", pk, "iscontinue lastcontinuedate lastelapsedtime second", iscontinue, lastcontinue, elapsedMillis, second)
    /**
     * timeloginfo has its own projectname, taskname and rate columns. The joined aliases come
     * after timeloginfo.*, so rowOf replaces the row's values with the project's and task's,
     * unless those are NULL.
     */
    private val TLQ = "SELECT timeloginfo.*, projectinfo.projectname AS projectname, taskinfo.taskname AS taskname, taskinfo.rate AS rate FROM timeloginfo LEFT JOIN projectinfo ON projectinfo.pk=timeloginfo.timelogtoproject LEFT JOIN taskinfo ON taskinfo.pk=timeloginfo.timelogtotask WHERE timeloginfo.isdeleted=0"
    /**
     * Every live time log, newest first.
     */
    fun getAllTimeLogs(): List<TableTimeLogInfo> = rows(TableTimeLogInfo::class.java, "$TLQ ORDER BY timeloginfo.entrydate DESC")
    // TimelogDetailFragment(2) pass one timelog's pk ("Specific"), the timelog list a project's pk.
    fun getTimeLogsByProject(taskPk: String?, companyPk: String?): List<TableTimeLogInfo> =
        rows(TableTimeLogInfo::class.java, "$TLQ AND (timeloginfo.pk=? OR timeloginfo.timelogtoproject=?) AND timelogtocompany=? ORDER BY timeloginfo.entrydate DESC", taskPk, taskPk, companyPk)
    /**
     * "" when the project does not exist or its name is NULL.
     */
    fun GetTimeLogProjectName(pk: String?): String = str("SELECT projectname FROM projectinfo WHERE pk=?", pk) ?: ""
    /**
     * A soft delete of one time log.
     */
    fun deleteTimeLog(pk: String?) = trash("timeloginfo", "pk=?", pk)

    // ---- activity log ----
    fun insertActivity(vararg v: Any?) = insert("activityinfo",
        "pk activitytocompany activitytorecord activitytype activitycode name description projectname projectid notes extra1 ent created_date opt isdeleted modificationdate user_id", *v)
    /**
     * Another name for insertActivity.
     */
    fun insertActivityLog(vararg v: Any?) = insertActivity(*v)

    // ---- products ----
    fun insertProduct(vararg v: Any?) = insert("newiteminfo",
        "pk ent opt quantity price code itemname notes user_id extra1 created_date itemtocompany isdeleted categoryid buyprice unit currency taxpks taxable stockon taxjson hsn modificationdate sync_date", *v)
    /** ProductDetailsFragment order: ent, opt, ..., notes, company, deleted flag, extra1, category, ... */
    fun updateProductRecord(pk: Any?, vararg v: Any?) = set("newiteminfo", pk, "ent opt quantity price code itemname notes itemtocompany isdeleted extra1 categoryid buyprice unit currency taxpks taxable stockon taxjson hsn", *v)
    /**
     * Looks up by pk alone, so the price level plays no part, and a trashed product is still
     * returned.
     */
    fun getProducts(pk: String?, priceLevel: String?): List<TableNewItemInfo> = rows(TableNewItemInfo::class.java, "SELECT * FROM newiteminfo WHERE pk=?", pk)
    fun getProductCount(): Int = count("SELECT COUNT(*) FROM newiteminfo WHERE isdeleted=0")
    /**
     * Takes its next number from the same MAX(position)+1 of categoryinfo as new categories.
     */
    fun getNextSortOrder(): Int = getLastCategoryPosition()
    /**
     * The product itself is left out of the check. A null pk binds as "", so a new product is
     * compared with every live product of the company.
     */
    fun checkSkuExists(code: String?, companyPk: String?, pk: String?): Boolean =
        count("SELECT COUNT(*) FROM newiteminfo WHERE isdeleted=0 AND code=? AND pk!=? AND itemtocompany=?", code, pk, companyPk) > 0
    /**
     * Turns stock tracking on or off for the product.
     */
    fun updateStockFlag(pk: String?, on: Any?) = set("newiteminfo", pk, "stockon", on)
    /** Products of a category, given by pk or by name. */
    fun getItemsByCategory(category: String?): List<TableNewItemInfo> =
        rows(TableNewItemInfo::class.java, "SELECT * FROM newiteminfo WHERE isdeleted=0 AND categoryid IN (SELECT pk FROM categoryinfo WHERE name=? UNION SELECT ?)", category, category)
    /**
     * Only the product's categoryid changes; no separate link row is written.
     */
    fun insertItemCategory(pk: String?, itemPk: String?, categoryPk: String?) = set("newiteminfo", itemPk, "categoryid", categoryPk)

    // ---- payments ----
    @JvmOverloads fun insertPayment(pk: Any?, ent: Any?, opt: Any?, date: Any?, amount: Any?, notes: Any?, mode: Any?, creditNote: Any?, userId: Any?, extra1: Any?,
                      created: Any?, deleted: Any?, payNumber: Any?, invoicePk: Any?, peoplePk: Any?, modified: Any?, synced: Any?, type: Any? = 0, transactionId: Any? = "") =
        insert("paymentinfo", "pk ent opt date ammount notes paymentmode paymenttocreditnote user_id extra1 created_date isdeleted paymentnumber paymenttoinvoice people_id modificationdate sync_date type transactionid",
            pk, ent, opt, date, amount, notes, mode, creditNote, userId, extra1, created, deleted, payNumber, invoicePk, peoplePk, modified, synced, type, transactionId)
    /**
     * Same query as getInvoicePayments.
     */
    fun getPaymentsForInvoice(invoicePk: String?) = creditPayments("AND paymentinfo.paymenttoinvoice=?", invoicePk)
    /**
     * Matches the pk or the payment number, so passing a number trashes every row that shares it.
     */
    fun deletePayment(pk: String?) = trash("paymentinfo", "pk=? OR paymentnumber=?", pk, pk)
    /** Live payments of a list category: 19 = made (against bills, invoice type 3), else received (invoices, sales). */
    fun countPayments(category: Int): Int = count("SELECT COUNT(*) FROM paymentinfo p JOIN invoiceinfo i ON i.pk=p.paymenttoinvoice WHERE p.isdeleted=0 AND i.type" + (if (category == 19) "=?" else "!=?"), 3)
    /**
     * Counts payments with this transaction id, trashed ones included.
     */
    fun getTransactionCount(transactionId: String?): Int = count("SELECT COUNT(*) FROM paymentinfo WHERE transactionid=?", transactionId)
    fun setPaymentTransactionId(pk: String?, transactionId: String?) = set("paymentinfo", pk, "transactionid", transactionId)
    /**
     * Matches number or uniqueidentifier, trashed invoices included. When several match, the query
     * does not fix which one comes first.
     */
    fun getInvoicePk(number: String?): String = str("SELECT pk FROM invoiceinfo WHERE number=? OR uniqueidentifier=?", number, number) ?: ""
    /**
     * The oldest live company by created_date, or "" when there is none.
     */
    fun getCompanyId(): String = str("SELECT pk FROM companiesinfo WHERE isdeleted=0 ORDER BY created_date LIMIT 1") ?: ""

    // ---- activity log reads, discounts, titles ----
    private val ACT = "pk activitytocompany activitytorecord activitytype activitycode name description projectname projectid notes"
    /**
     * Values map onto ACT and then the trailing columns by position.
     */
    fun addEmailActivity(vararg v: Any?) = insert("activityinfo", "$ACT extra2 extra1 ent created_date opt isdeleted modificationdate user_id sync_date", *v)
    /**
     * Unlike the email form, the ninth value after ACT goes to extra2 and nothing is written to
     * user_id or sync_date.
     */
    fun addWhatsAppActivity(vararg v: Any?) = insert("activityinfo", "$ACT extra1 ent created_date opt isdeleted modificationdate extra2", *v)
    /** Latest activities, newest first; byRecord "1" keeps those of recordPk, module "" any module. */
    fun GetRecentActivity(start: Int, module: String?, byRecord: String?, recordPk: String?, limit: String?): ArrayList<RecentActivityDetail> =
        sql.rawQuery("SELECT activitytype, activitycode, name, description, projectname, projectid, notes, created_date FROM activityinfo WHERE isdeleted=0 AND (?='' OR activitytype=?) AND (?!='1' OR activitytorecord=?) ORDER BY created_date DESC LIMIT ? OFFSET ?",
            args(arrayOf(module ?: "", module, byRecord, recordPk, limit?.toIntOrNull() ?: -1, start))).use { c ->
            val s = { i: Int -> c.getString(i) ?: "" }
            // The fields follow the SELECT order and NULL values become "". module "" matches any
            // type, byRecord other than "1" drops the record filter, and a missing limit binds -1,
            // meaning no limit.
            ArrayList<RecentActivityDetail>().apply { while (c.moveToNext()) add(RecentActivityDetail(s(0), s(1), s(2), s(3), s(4), s(5), s(6), s(7))) }
        }
    /**
     * deviceId is stored in extra1 and created_date is set to the current time. userId goes to
     * user_id.
     */
    fun insertDiscount(pk: Any?, name: Any?, value: Any?, type: Any?, company: Any?, userId: Any?, deviceId: Any?, deleted: Any?) =
        insert("discountinfo", "pk name value type discounttocompany user_id extra1 isdeleted created_date", pk, name, value, type, company, userId, deviceId, deleted, System.currentTimeMillis())
    /**
     * Writes only name, value, type and company; the user, device and deleted arguments are not
     * stored.
     */
    fun updateDiscount(pk: Any?, name: Any?, value: Any?, type: Any?, company: Any?, userId: Any?, deviceId: Any?, deleted: Any?) =
        set("discountinfo", pk, "name value type discounttocompany", name, value, type, company)
    /**
     * Trashes every discount whose pk is in the comma list; an empty list matches nothing.
     */
    fun deleteDiscounts(pks: String?) = pkList(pks).let { l -> trash("discountinfo", "pk IN (${l.joinToString(",") { "?" }})", *l.toTypedArray()) }
    /**
     * The pk is built from key, language and company, so saving the same triple again replaces the
     * row through CONFLICT_REPLACE. For example, key "inv", "en", "1" gives "TTL-inv-en-1".
     */
    fun insertTitleKey(key: Any?, name: Any?, username: Any?, userId: Any?, language: Any?, extra1: Any?, extra2: Any?, deleted: Any?, status: Any?, company: Any?, created: Any?, modified: Any?) =
        insert("titles", "titlekey name username user_id language extra1 extra2 isdeleted status companyid created_date modificationdate pk", key, name, username, userId, language, extra1, extra2, deleted, status, company, created, modified, "TTL-$key-$language-$company")
    /** Label editor rows of the selected language and company; all=false keeps only the renamed ones. */
    fun getItems(all: Boolean): ArrayList<EditTitleDetails> = context!!.getSharedPreferences("MI_Pref", 0).let { p ->
        sql.rawQuery("SELECT titlekey, name, username, companyid, language FROM titles WHERE isdeleted=0 AND language=? AND companyid=? AND (?='1' OR IFNULL(username,'')!=IFNULL(name,'')) ORDER BY titlekey", args(arrayOf(p.getString("selected_language", "en"), p.getString(constants.AppConstants.companyIdKey, "1"), if (all) 1 else 0))).use { c ->
            ArrayList<EditTitleDetails>().apply { while (c.moveToNext()) add(EditTitleDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4))) } } }
    /**
     * True only when a live row for the key has a non-empty username.
     */
    fun hasKey(key: String?): Boolean = count("SELECT COUNT(*) FROM titles WHERE isdeleted=0 AND titlekey=? AND IFNULL(username,'')!=''", key) > 0
    /**
     * Usernames of every live row with this key, across languages and companies; NULL becomes "".
     */
    fun getStringList(key: String?): ArrayList<String> = strings("SELECT username FROM titles WHERE isdeleted=0 AND titlekey=?", key)
    /** Signature text n of a company (the signinfo of its signature image of that type). */
    fun getLocalizedText(companyPk: String?, n: String?): String = str("SELECT signinfo FROM imageinfo WHERE isdeleted=0 AND imagetocompany=? AND type=?", companyPk, n) ?: ""
    /** Looks a setting up and keeps its text value in recordValue. */
    fun hasRecord(type: Any?, settingsFor: Any?, key: String?): Boolean {
        // IFNULL makes a found row yield text, so str is null only when no row matches. A match
        // with a NULL extra1 therefore sets recordValue to "" and returns true. With no match,
        // recordValue is cleared and false is returned.
        recordValue = str("SELECT IFNULL(extra1,'') FROM settings WHERE isdeleted=0 AND settingkey=? AND settingsfor=? AND type=?", key, settingsFor, type) ?: return false.also { recordValue = "" }
        // recordValue now holds the setting's text for callers to read after this call.
        return true
    }

    // ---- credit notes as payments (PaymentDetailLoader) ----
    private val PCN = "SELECT paymentinfo.*, creditnoteinfo.number AS number FROM paymentinfo LEFT JOIN creditnoteinfo ON creditnoteinfo.pk=paymentinfo.paymenttocreditnote WHERE paymentinfo.isdeleted=0"
    /**
     * The credit note's number is selected under the name "number". The LEFT JOIN leaves it NULL
     * for payments without a credit note, so that field keeps its default.
     */
    protected fun creditPayments(where: String, vararg a: Any?): List<PaymentInfoInvoiceCredintNote> =
        rows(PaymentInfoInvoiceCredintNote::class.java, "$PCN $where ORDER BY paymentinfo.created_date", *a)
    /**
     * Keeps payments that carry a credit note, with NULL and "" both left out.
     */
    private val CN = "AND IFNULL(paymentinfo.paymenttocreditnote,'')!=''"
    /**
     * Every live payment made with a credit note, in creation order.
     */
    fun getAllCreditNotes() = creditPayments(CN)
    fun getSpecificCreditNotes(invoicePk: String?) = creditPayments("$CN AND paymentinfo.paymenttoinvoice=?", invoicePk)
    /**
     * All live payments of the invoice, with or without a credit note.
     */
    fun getSpecificAllCreditNotes(invoicePk: String?) = creditPayments("AND paymentinfo.paymenttoinvoice=?", invoicePk)
    /**
     * Live payments made with one credit note.
     */
    fun getCreditTypeCreditNotes(creditPk: String?) = creditPayments("AND paymentinfo.paymenttocreditnote=?", creditPk)
    fun getCreditNotesByNumber(number: String?) = creditPayments("AND paymentinfo.paymentnumber=?", number)
    /**
     * Matches either the pk or the payment number.
     */
    fun getOtherCreditNotes(pk: String?) = creditPayments("AND (paymentinfo.pk=? OR paymentinfo.paymentnumber=?)", pk, pk)
    /** The other rows of one payment number, besides the given ids. */
    fun getOneToManyCreditNotes(ids: String?, number: String?) = pkList(ids).let { l ->
        creditPayments("AND paymentinfo.paymentnumber=? AND paymentinfo.pk NOT IN (${l.joinToString(",") { "?" }})", number, *l.toTypedArray()) }
    /**
     * Trashes the payments made with the credit note.
     */
    fun deleteLinks(creditPk: String?) = trash("paymentinfo", "paymenttocreditnote=?", creditPk)

    // ---- stock, products, taxes ----
    private fun stockLines(doc: String, line: String, people: String, type: Int, itemPk: String?) = rows(StockLine::class.java,
        "SELECT itemlineinfo.quantity, itemlineinfo.rate, itemlineinfo.pk AS ppk, d.pk AS epk, people.pk AS peoplepk, people.firstname, people.lastname, people.organixation FROM itemlineinfo JOIN $doc d ON d.pk=itemlineinfo.$line " +
            "LEFT JOIN people ON people.pk=d.$people WHERE itemlineinfo.isdeleted=0 AND d.isdeleted=0 AND d.type=? AND itemlineinfo.itemlinetoitem=? ORDER BY d.entrydate", type, itemPk)
    /**
     * Lines for the product on live type 1 estimates, ordered by document date.
     */
    fun getPoStock(itemPk: String?) = stockLines("estimateinfo", "itemlinetoestimate", "estimatetopeople", 1, itemPk)
    /**
     * Lines for the product on live type 3 invoices.
     */
    fun getBillStock(itemPk: String?) = stockLines("invoiceinfo", "itemlinetoinvoice", "invoicetopeople", 3, itemPk)
    fun getItemParcels(categoryPk: String?): List<ItemParcel> = getCategoriesByPk(categoryPk)
    /**
     * The comparison gives 1 or 0. recurring true keeps only invoices with status 'Recurring', and
     * false keeps all the others. DISTINCT gives each invoice once even when it has several lines
     * for the item.
     */
    fun getLinkedRecurringInvoices(itemPk: String?, recurring: Boolean): List<String> =
        strings("SELECT DISTINCT invoiceinfo.pk FROM itemlineinfo JOIN invoiceinfo ON invoiceinfo.pk=itemlineinfo.itemlinetoinvoice WHERE itemlineinfo.isdeleted=0 AND invoiceinfo.isdeleted=0 AND itemlineinfo.itemlinetoitem=? AND (invoiceinfo.invoicestatus='Recurring')=CAST(? AS INTEGER)", itemPk, if (recurring) 1 else 0)
    /**
     * Same write as updateTaxUsage.
     */
    fun updateTaxUsedTax(taxPk: String?, usedTax: String?) = set("taxinfo", taxPk, "taxtousedtax", usedTax)
    /** Writes a used tax of a record (its name, rate and type) under its tax pk. */
    fun updateUsedTaxRecord(percentageDec: Any?, name: Any?, percentage: Any?, type: Any?, recordPk: String?, taxPk: String?, estimate: Boolean) =
        update("usedtaxinfo", "${if (estimate) "taxtoestimate" else "taxtoinvoice"}=? AND (usedtaxtotax=? OR pk=?) AND isdeleted=0", arrayOf(recordPk, taxPk, taxPk),
            "percentagedec name percentage type", percentageDec, name, percentage, type)

    // ---- financial year (company's first month, 1-based) ----
    private fun fyStart(label: String?): java.util.Calendar {
        // Uses the oldest live company's firstmonthyear, clamped to 1..12 and turned zero-based. A
        // missing or non-numeric value means January. For example, 4 gives m=3, which is April in
        // Calendar.
        val m = (str("SELECT firstmonthyear FROM companiesinfo WHERE isdeleted=0 ORDER BY created_date LIMIT 1")?.toDoubleOrNull()?.toInt() ?: 1).coerceIn(1, 12) - 1
        // getInstance starts at the current moment, so the year and month below are today's.
        return java.util.Calendar.getInstance().apply {
            // If the current month comes before the starting month, the year in progress began
            // last calendar year. The last-financial-year label takes off one more year. For
            // example, with m=3 and a current month of February in year Y, the start is April 1 of
            // Y−1, or of Y−2 for the last-year label.
            val y = get(java.util.Calendar.YEAR) - (if (get(java.util.Calendar.MONTH) < m) 1 else 0) -
                (if (label != null && label == context?.getString(com.evdedor.timetracker.R.string.menu_lastfinancialyear)) 1 else 0)
            // clear() resets the time fields too, so the start is midnight on day 1 of the month.
            clear(); set(y, m, 1)
        }
    }
    /**
     * A US locale keeps the digits in yyyy-MM-dd form whatever the device's language is.
     */
    private fun ymd(c: java.util.Calendar) = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.time)
    fun getFinancialYearStartDate(label: String?): String = ymd(fyStart(label))
    /**
     * The end is the start plus one year minus one day. For example, a start of April 1 in year Y
     * gives March 31 of Y+1.
     */
    fun getFinancialYearEndDate(label: String?): String = ymd(fyStart(label).apply { add(java.util.Calendar.YEAR, 1); add(java.util.Calendar.DAY_OF_MONTH, -1) })

    // ---- time logs ----
    /** Time logs filtered by project, task, state, date range and text, sorted by the given column. */
    fun getTimeLogsByProjectTask(projectPk: String?, groupBy: String?, sortBy: String?, direction: String?, search: String?, status: String?, startDate: String?,
                                 toDate: String?, fromDate: String?, taskPk: String?, endDate: String?, limit: Int): List<TimeLogProjectTask> {
        // a collects the bound values in the same order as the fragments added to w, which starts
        // from the live time-log join.
        val a = ArrayList<Any?>(); var w = TLQ
        // Each filter is added only when its value is non-empty.
        if (!projectPk.isNullOrEmpty()) { w += " AND timeloginfo.timelogtoproject=?"; a.add(projectPk) }
        if (!taskPk.isNullOrEmpty()) { w += " AND timeloginfo.timelogtotask=?"; a.add(taskPk) }
        // iscreatedinvoice is compared as text, with NULL taken as '0', so the status must be "0"
        // or "1" in that form.
        if (!status.isNullOrEmpty()) { w += " AND CAST(IFNULL(timeloginfo.iscreatedinvoice,'0') AS TEXT)=?"; a.add(status) }
        // fromDate and toDate win and startDate and endDate fill in when they are empty. range()
        // adds nothing unless both ends parse.
        w += range("timeloginfo.entrydate", fromDate.takeUnless { it.isNullOrEmpty() } ?: startDate, toDate.takeUnless { it.isNullOrEmpty() } ?: endDate, a)
        // The same %search% pattern is bound three times, once for each LIKE.
        if (!search.isNullOrEmpty()) { w += " AND (timeloginfo.notes LIKE ? OR projectinfo.projectname LIKE ? OR taskinfo.taskname LIKE ?)"; repeat(3) { a.add("%$search%") } }
        // The group column is stripped to letters, digits, underscore and dot. When it is not
        // empty it becomes the first sort key.
        val g = (groupBy ?: "").replace(Regex("[^A-Za-z0-9_.]"), "")
        // The limit is added last because LIMIT ? is the last placeholder. 0 or less binds -1,
        // meaning no limit.
        a.add(if (limit > 0) limit else -1)
        // An empty sortBy falls back to timeloginfo.entrydate; the direction is handled by
        // order().
        return rows(TimeLogProjectTask::class.java, "$w ORDER BY ${if (g.isEmpty()) "" else "$g, "}${order(sortBy?.ifEmpty { "timeloginfo.entrydate" } ?: "timeloginfo.entrydate", direction)} LIMIT ?", *a.toTypedArray())
    }

    /** After a wipe: recreates every table and column of SCHEMA (the rows come back with the next sync or setup). */
    fun insertDefaultData(ctx: Context?) = ensureSchema(sql)

    // ---- generic ----
    /** The restore engine's call (pk, "active", 0): the invoice's state back to active. */
    fun updateColumn(pk: String?, state: String?, flag: Any?) = updateInvoiceDetailStatus(pk, state)
    /**
     * The two-argument form writes invoicestatus, unlike the three-argument form, which moves only
     * the state.
     */
    fun updateStatus(pk: String?, status: String?) = updateInvoiceStatus(pk, status)
    /** The trash/restore engine passes (pk, "deleted"/"active", document type). */
    fun updateStatus(pk: String?, state: String?, type: String?) = updateInvoiceDetailStatus(pk, state)
    /** InvoiceCopyHelper's credit note restore passes (pk, "active", note type). */
    fun updateActiveStatus(pk: String?, state: String?, type: String?) = updateRecordStatus(pk, state, type)
    /**
     * The number of live used-tax rows pointing at the tax.
     */
    fun countUsage(taxPk: String?): Int = count("SELECT COUNT(*) FROM usedtaxinfo WHERE isdeleted=0 AND usedtaxtotax=?", taxPk)
    /**
     * Removes every row of every SCHEMA table but keeps the tables and columns. This is a real
     * delete, not isdeleted.
     */
    fun clearTables(ctx: Context?) { SCHEMA.keys.forEach { sql.delete(it, null, null) } }
    /**
     * clearAllTables and both deleteAllData forms all lead to clearTables.
     */
    fun clearAllTables(ctx: Context?) = clearTables(ctx)
    fun deleteAllData() = clearTables(context)
    fun deleteAllData(ctx: Context?) = clearTables(ctx)
    /**
     * Clears sync_date and synchid on every row, trashed ones included. The raw UPDATE bypasses
     * update(), so modificationdate is not stamped.
     */
    fun resetSyncData() { SCHEMA.keys.forEach { sql.execSQL("UPDATE $it SET sync_date=NULL, synchid=NULL") } }
}
