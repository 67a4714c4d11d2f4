/*
 * Loads payment and credit-note rows through two database helpers and reshapes them into lists for
 * display. getPaymentDetails builds bare entries from payment info rows. getGroupedDetails and
 * getSummaryDetails merge rows that share a number and reference into one entry, then sort by a
 * chosen field and direction. getCreditNotes picks a query by a flag and, for "oneToMany", merges
 * notes that share a price key. The results live in instance fields that each call replaces with
 * new lists, and every method catches its exceptions and returns whatever list it had built by
 * then.
 */
package app.detail

import android.app.Activity
import android.content.Context
import android.util.Log
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote
import com.evdedor.timetracker.R
import database.DatabaseHelper
import database.DatabaseHelper2
import java.util.Collections

class PaymentDetailLoader {
    /**
     * Holds the payment list of the latest payment call; each payment method assigns a new list
     * here before loading.
     */
    private var details: ArrayList<PaymentDetail>? = ArrayList()
    /**
     * Grouping map keyed by number and reference joined with an underscore; it is rebuilt on each
     * grouped or summary call.
     */
    private var detailsByKey: HashMap<String, PaymentDetail>? = null
    private var creditNotes: ArrayList<ItemDetails>? = ArrayList()
    /**
     * Grouping map for "oneToMany" credit notes, keyed by the note's price field, with null stored
     * under an empty key.
     */
    private var notesByKey: HashMap<String, ItemDetails>? = null
    /**
     * Only getPaymentDetails writes this; after a load it holds the last entry built.
     */
    private var currentDetail : PaymentDetail? = null
    /**
     * First converted row in "oneToMany" mode, whose id and description select the extra rows.
     */
    private var selectedCreditNote : ItemDetails? = null

/**
 * Builds one entry per payment info row in the range and customer, filling only id, amount as
 * text, payment type and invoice id, with every other field empty or 0L. With no rows the empty
 * list is returned; on an exception the entries added before the failure are returned.
 */
fun getPaymentDetails(
    activity: Activity?,
    startDate: String?,
    endDate: String?,
    customerId: String?
): ArrayList<PaymentDetail>? {

    try {
        details = ArrayList()

        val db2 = DatabaseHelper2(activity)
        db2.open()

        val list = db2.getPaymentInfoList(startDate, endDate, customerId)

        if(list.isNotEmpty())
        {
            for (data in list)
            {
                // Takes the row's components 1, 5, 9 and 12 by position, so a change in the row's
                // component order changes what lands in each variable.
                val (id, _, _, _, paymentAmount, _, _, _, paymentType, _, _, invoiceId) = data

                currentDetail = PaymentDetail(id,"",paymentAmount.toString(),"","",paymentType,"","","","","",invoiceId,"","",0L,"","")
                details!!.add(currentDetail!!)
            }
        }

        db2.close()

    } catch (e : Exception) {
        Log.e("Error", "Add_Detail " + e.toString())
    }
    return details
}

fun getGroupedDetails(
    activity: Activity,
    sortBy: String,
    orderBy: String,
    startDate: String?,
    endDate: String?,
    customerId : String?,
    invoicePk: String,
    paymentType : String?,
    statusType : String?,
    status : Int
): ArrayList<PaymentDetail> {

    var db2: DatabaseHelper2? = null
    try {
        details = ArrayList()
        // Create new instance for getting the payment details
        db2 = DatabaseHelper2(activity)
        db2.open()

        val dbQueries = db2.dbQueries
        // A null start or end date throws here; the catch logs it and the empty list from the line
        // above is returned.
        details = dbQueries.getPaymentDetailList(startDate!!, endDate!!, customerId, "", statusType, paymentType, status)
        // Sorting by id descending before grouping makes the highest id open each group, so its
        // date, title, note and other fields are the ones the merged entry keeps, and payment ids
        // are joined from highest down.
        Collections.sort(details) { first, second ->
            second.id.compareTo(first.id)

        }
        detailsByKey = HashMap<String,PaymentDetail>()

        // When no case below matches, the group's current amount is kept
        var amount = 0.0

        // Payments with the same number and reference are merged into one entry
        for (item in details!!) {
            // With number "12" and reference "R1" the key is "12_R1"; rows differing in either
            // part stay separate.
            if (detailsByKey!!.containsKey(item.number + "_" + item.reference)) {
                val currentDetail = detailsByKey!!.get(item.number + "_" + item.reference)!!
                val id: String = currentDetail.paymentId + "," + item.paymentId

                val invoiceID : String?
                val invoiceNo : String?

                if (item.invoiceId == ""){
                    invoiceID = currentDetail.invoiceId
                    invoiceNo = currentDetail.invoiceNumber
                }
                else {
                    // A group with no invoice id yet takes the item's without a leading comma: ""
                    // then "7" gives "7", and a later "9" gives "7,9".
                    invoiceID = if (currentDetail.invoiceId == "") currentDetail.invoiceId + item.invoiceId else currentDetail.invoiceId + "," + item.invoiceId
                    invoiceNo = if (currentDetail.invoiceNumber == "") currentDetail.invoiceNumber + item.invoiceNumber else currentDetail.invoiceNumber + "," + item.invoiceNumber
                }

                // With current amount "10.0", item amount "5.0" and an empty invoicePk the result
                // is 15.0; with invoicePk equal to the item's invoice id it is 5.0.
                amount = when {
                    currentDetail.amount == null || currentDetail.amount.equals("", true) -> 0.0
                    invoicePk == "" -> (currentDetail.amount?.toDouble() ?: 0.0) + (item.amount?.toDouble() ?: 0.0)
                    // This compares against the group's joined invoice ids, so it only matches
                    // while the group holds a single invoice id.
                    invoicePk == currentDetail.invoiceId -> currentDetail.amount?.toDouble() ?: 0.0
                    invoicePk == item.invoiceId -> item.amount?.toDouble() ?: 0.0
                    else -> currentDetail.amount?.toDouble() ?: 0.0
                }

                val newDetail = PaymentDetail(
                    id, currentDetail.date, amount.toString(), currentDetail.title,
                    currentDetail.note, currentDetail.paymentType, currentDetail.number, currentDetail.type, currentDetail.label,
                    currentDetail.category, invoiceNo, invoiceID, currentDetail.status,currentDetail.reference).copyPeople(currentDetail)

                // The merged entry replaces the stored one under the same key, so the next row
                // with that key merges into it.
                detailsByKey!!.put(item.number + "_" + item.reference, newDetail)
            }
            else {
                detailsByKey!!.put(item.number + "_" + item.reference, item)
            }
         }

        // The list is rebuilt from the map, so the id order from the first sort is lost; with an
        // empty map the loaded list is kept as is.
        if (detailsByKey!!.size > 0) {
            details = ArrayList()
            val d = detailsByKey
            val clsPaymentInfoInvoice = PaymentInfoInvoice(activity)
            for (e in d!!.entries) {

                if (invoicePk == "") {
                    details!!.add(e.value)
                }
                else {
                    // With an invoicePk given, only groups whose linked invoice ids, looked up
                    // from their joined invoiceId, contain it are kept.
                    if (clsPaymentInfoInvoice.getLinkedInvoiceIds(e.value.invoiceId).contains(invoicePk)) {
                        details!!.add(e.value)
                    }
                }
            }

        }


        // The date, amount and payment-type options match localized strings ignoring case, while
        // "number" is a fixed word; any other sortBy leaves the map order. Any orderBy other than
        // "ASC", in any case, sorts descending.
        if (sortBy.equals(activity.resources.getString(R.string.date),true)) {

            Collections.sort(details) { p0, p1 ->
                var p0Date = if (p0.date!= null) p0.date!!.toLong() else 0L
                var p1Date = if (p1.date!= null) p1.date!!.toLong() else 0L

                if (orderBy.equals("ASC",true))
                    p0Date.compareTo(p1Date)
                else
                    p1Date.compareTo(p0Date)
            }

        }
        else if (sortBy.equals("number",true)) {

            Collections.sort(details) { p0, p1 ->
                var p0Number = if (p0.number!= null) p0.number!!.toInt() else 0
                var p1Number = if (p1.number!= null) p1.number!!.toInt() else 0

                if (orderBy.equals("ASC",true))
                    p0Number.compareTo(p1Number)
                else
                    p1Number.compareTo(p0Number)
            }

        }
        else if (sortBy.equals(activity.resources.getString(R.string.ammount),true)) {

            Collections.sort(details) { p0, p1 ->
                var p0Amount = if (p0.amount!= null) p0.amount!!.toDouble() else 0.0
                var p1Amount = if (p1.amount!= null) p1.amount!!.toDouble() else 0.0

                if (orderBy.equals("ASC",true))
                    p0Amount.compareTo(p1Amount)
                else
                    p1Amount.compareTo(p0Amount)
            }

        }
        else if (sortBy.equals(activity.resources.getString(R.string.payments_type),true)) {

            // This option orders by the note text, trimmed of spaces and control characters at
            // both ends, compared case-sensitively.
            Collections.sort(details) { p0, p1 ->

                if (orderBy.equals("ASC",true))
                    (p0.note ?: "").trim { it <= ' ' }.compareTo((p1.note ?: "").trim { it <= ' ' })
                else
                    (p1.note ?: "").trim { it <= ' ' }.compareTo((p0.note ?: "").trim { it <= ' ' })
            }

        }

    } catch (e : Exception) {
        Log.e("Error", "Add_Detail " + e.toString())
    } finally {
        // Runs on success and failure alike, and skips the close when the helper was never
        // created.
        db2?.close()
    }

    return details!!
}

/**
 * Chooses a credit-note query by flag, converts the rows to ItemDetails, and in "oneToMany" mode
 * adds the rows tied to the first note and merges them by price. Returns the converted list, or on
 * an exception whatever list was built before it.
 */
fun getCreditNotes(context: Context?,flag : String,customerId: String?, startDate: String?, endDate: String?, dateType: String?) : ArrayList<ItemDetails>? {

    var db: DatabaseHelper? = null
    try {
        creditNotes= ArrayList<ItemDetails>();
        db = DatabaseHelper(context);
        db.open();

        val transactions : List<PaymentInfoInvoiceCredintNote>

        // "ALL" and "STATEMENT" must match in case; the other flags ignore case. Any unmatched
        // flag, "oneToMany" included, loads getOtherCreditNotes.
        if (flag.equals("ALL"))
            transactions = db.getAllCreditNotes()!!
        else if (flag.equals("STATEMENT")) {
            val dbQueries = db.dbQueries
            // customerId and startDate must be non-null here; endDate and dateType are passed
            // through as given.
            transactions = dbQueries.getStatementCreditNotes(
                customerId!!,
                startDate!!,
                endDate,
                dateType
            )
        }
        else if (flag.equals("specific",true))
            transactions = db.getSpecificCreditNotes(customerId)!!
        else if (flag.equals("specificAll",true))
            transactions = db.getSpecificAllCreditNotes(customerId)!!
        else if (flag.equals("credit",true))
            transactions = db.getCreditTypeCreditNotes(customerId)!!
        else if (flag.equals("specificNumber",true))
            transactions = db.getCreditNotesByNumber(customerId)!!
        else
            transactions = db.getOtherCreditNotes(customerId)!!

        val dbQueries = db.dbQueries
        // The flag is passed on so the conversion can depend on the mode.
        creditNotes = dbQueries.toItemDetails(
            transactions,
            flag
        )

        if(flag.equals("oneToMany",true)){

            // selectedCreditNote is the first row loaded above; the other rows of its payment
            // number are added. With no row, the exception is caught below and the empty list is
            // returned.
            selectedCreditNote = creditNotes!!.firstOrNull()
            val transactions1 = db.getOneToManyCreditNotes(selectedCreditNote!!.id,selectedCreditNote!!.description)

            val dbQueries1 = db.dbQueries
            creditNotes!!.addAll(dbQueries1.toOneToManyItemDetails(transactions1!!))

            // Ascending updatedAt makes the earliest note open each group, so its description,
            // tag, price and other fields are the ones the merged note keeps.
            Collections.sort(creditNotes){i1, i2 ->

                i1.updatedAt.compareTo(i2.updatedAt)
            }

            notesByKey = HashMap<String, ItemDetails>()

            // Notes with the same row key are merged into one entry
            for (item in creditNotes!!) {
                // A null price never matches here, since no null key is stored; such a note is put
                // under the empty key, replacing any note already there.
                if (notesByKey!!.containsKey(item.price)) {
                    val currentNote = notesByKey!!.get(item.price);
                    // Ids join newest first: notes A then B with the same price give "B,A".
                    val updatedId: String = item.id + "," + currentNote!!.id
                    val newNote = ItemDetails(
                        updatedId,
                        currentNote.description,
                        currentNote.notes,
                        currentNote.tag,
                        currentNote.image,
                        currentNote.subtitle,
                        currentNote.value,
                        currentNote.unit,
                        currentNote.price,
                        currentNote.taxCode,
                        currentNote.extraInfo
                    )
                    notesByKey!!.put(currentNote.price ?: "", newNote)
                } else {

                    notesByKey!!.put(item.price ?: "", item)
                }

            }


            if (notesByKey!!.size > 0) {
                // The list is rebuilt from the map, so the updatedAt order is lost in the result.
                creditNotes = ArrayList();
                val noteMap = notesByKey

                for (note in noteMap!!.entries) {
                    creditNotes!!.add(note.value);
                }


            }
        }

    } catch (e :Exception) {
        Log.e("Error", "Add_Detail "+e.toString());
    } finally {
        // Closes the helper whether the load succeeded or threw.
        db?.close();
    }

    return creditNotes
}

/**
 * Loads the payment summary for the date range, merges rows sharing number and reference, sets
 * each entry's code, and sorts by the same options as getGroupedDetails. No invoice filter applies
 * here.
 */
fun getSummaryDetails(
    activity: Context,
    startDate: String?,
    endDate: String?,
    sortBy: String,
    orderBy: String
): ArrayList<PaymentDetail>? {
    var db2: DatabaseHelper2? = null
    try {
        details = ArrayList()
        db2 = DatabaseHelper2(activity)
        db2.open()
        val dbQueries = db2.dbQueries
        // A null start or end date throws here and the empty list from above is returned.
        details = dbQueries.getPaymentSummaryList(startDate!!, endDate!!)
        detailsByKey = HashMap()

        // When no case below matches, the group's current amount is kept
        var amount = 0.0

        // Payments with the same number and reference are merged into one entry
        for (item in details!!) {
            if (detailsByKey!!.containsKey(item.number + "_" + item.reference)) {
                val currentDetail = detailsByKey!![item.number + "_" + item.reference]!!
                val id: String = currentDetail.paymentId + "," + item.paymentId

                val invoiceID: String?
                val invoiceNo : String?

                if (item.invoiceId.equals("")){
                    invoiceID = currentDetail.invoiceId
                    invoiceNo = currentDetail.invoiceNumber
                }
                else {
                    // Ids are always joined with a comma, so an empty current invoice id and "7"
                    // give ",7".
                    invoiceID = currentDetail.invoiceId + "," + item.invoiceId
                    invoiceNo = currentDetail.invoiceNumber + "," + item.invoiceNumber
                }

                // The amount of the side with an empty invoiceId is kept, which is the payment not
                // tied to an invoice. When both sides have invoices, the current entry's amount is
                // kept.
                amount = when {

                    currentDetail.amount == null || currentDetail.amount.equals("", true) -> 0.0
                    currentDetail.invoiceId.equals("") -> currentDetail.amount?.toDouble() ?: 0.0
                    item.invoiceId.equals("") -> item.amount?.toDouble() ?: 0.0
                    else -> currentDetail.amount?.toDouble() ?: 0.0
                }

                val newDetail = PaymentDetail(
                    id, currentDetail.date, amount.toString(), currentDetail.title,
                    currentDetail.note, currentDetail.paymentType, currentDetail.number, currentDetail.type, currentDetail.label,
                    currentDetail.category, invoiceNo, invoiceID, currentDetail.status,currentDetail.reference).copyPeople(currentDetail)

                // The code precedence is the current entry's code, then the item's, then the
                // payment id of whichever side has no invoice id, current side first; when both
                // sides have invoices and no code, the code stays as the new entry was built.
                if (currentDetail.code != "")
                    newDetail.code = currentDetail.code
                else if (item.code != "")
                    newDetail.code = item.code
                else
                {
                    if (currentDetail.invoiceId.equals(""))
                        newDetail.code = currentDetail.paymentId ?: ""
                    else if (item.invoiceId.equals(""))
                        newDetail.code = item.paymentId ?: ""
                }

                detailsByKey!!.put(item.number + "_" + item.reference, newDetail)

            } else {

                // A first row with no invoice id gets its payment id as its code, which the merge
                // above then keeps.
                if (item.invoiceId.equals(""))
                    item.code = item.paymentId  ?: ""

                detailsByKey!!.put(item.number + "_" + item.reference, item)
            }
        }

        // The result is rebuilt from the map, so it comes out in map order until the sort below.
        if (detailsByKey!!.size > 0) {
            details = ArrayList()
            for ((_, value) in detailsByKey!!) {
                details!!.add(value)
            }
        }

        when {
            // Same rules as the grouped sort: localized names, the fixed word "number", and
            // descending for any orderBy other than "ASC".
            sortBy.equals(activity.resources.getString(R.string.date), ignoreCase = true) -> {
                Collections.sort(details) { p0: PaymentDetail, p1: PaymentDetail ->
                    val p0Date = if (p0.date != null) p0.date!!.toLong() else 0L
                    val p1Date = if (p1.date != null) p1.date!!.toLong() else 0L
                    if (orderBy.equals("ASC", ignoreCase = true)) p0Date.compareTo(p1Date) else p1Date.compareTo(
                        p0Date
                    )
                }
            }
            sortBy.equals("number", ignoreCase = true) -> {
                Collections.sort(details) { p0: PaymentDetail, p1: PaymentDetail ->
                    val p0nNumber = if (p0.number != null) p0.number!!.toInt() else 0
                    val p11Number = if (p1.number != null) p1.number!!.toInt() else 0
                    if (orderBy.equals("ASC", ignoreCase = true)) p0nNumber.compareTo(p11Number) else p11Number.compareTo(
                        p0nNumber
                    )
                }
            }
            sortBy.equals(activity.resources.getString(R.string.ammount), ignoreCase = true) -> {
                Collections.sort(details) { p0: PaymentDetail, p1: PaymentDetail ->
                    val p0Amount = if (p0.amount != null) p0.amount!!.toDouble() else 0.0
                    val p1Amount = if (p1.amount != null) p1.amount!!.toDouble() else 0.0
                    if (orderBy.equals("ASC", ignoreCase = true)) p0Amount.compareTo(p1Amount) else p1Amount.compareTo(
                        p0Amount
                    )
                }
            }
            sortBy.equals(activity.resources.getString(R.string.payments_type), ignoreCase = true) -> {
                Collections.sort(details) { p0: PaymentDetail, p1: PaymentDetail ->
                    if (orderBy.equals("ASC", ignoreCase = true)) (p0.note ?: "").trim { it <= ' ' }.compareTo((p1.note ?: "").trim { it <= ' ' }) else (p1.note ?: "").trim { it <= ' ' }.compareTo(
                        (p0.note ?: "").trim { it <= ' ' }
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Unlike the other methods the failure is printed, not logged; the list built so far is
        // returned.
        e.printStackTrace()
    } finally {
        db2?.close()
    }
    return details
}

}
