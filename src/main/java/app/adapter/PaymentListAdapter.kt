/*
 * Shows payment rows in a RecyclerView, filters them by search text, tracks multi-selection,
 * totals the amounts per currency and reports header text, row taps and swipe actions to a
 * PaymentListener. The constructor list is kept as sourceItems, and items starts as that same list
 * until the filter replaces it with matches. Binding reads items, while selection taps write the
 * flag both to the row and to every sourceItems entry with the same pk. The static
 * PaymentFragment.isViewMode switches rows between selection mode (checkbox, totals of selected
 * rows) and click mode (onItemClicked). updateHeader must call computeTotal first, because
 * computeTotal sets the visibleCount that the header text reads.
 */
package app.adapter

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import app.detail.PaymentDetail
import com.evdedor.Payment.PaymentFragment
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.Utility.SwipeActions.SwipeRevealLayout
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import java.util.Calendar
import java.util.Locale

/**
 * documentType picks the header strings, the document-number prefix and which permission governs
 * the delete action. selectedPk marks the row that is highlighted in landscape.
 */
class PaymentListAdapter(
    private val activity: Activity,
    parcelablePaymentDetails: ArrayList<PaymentDetail>,
    selectedPk: String,
    documentType: Int,
    private val listener: PaymentListener
) : RecyclerView.Adapter<PaymentListAdapter.PaymentViewHolder>(), Filterable {

    /**
     * The adapter owns no navigation or deletion. Every user action and every header change is
     * forwarded through these callbacks, usually together with the visible list.
     */
    interface PaymentListener {
        fun onItemClicked(list: ArrayList<PaymentDetail>, position: Int)
        fun onSelectionChanged(list: ArrayList<PaymentDetail>)
        fun onSelectAll(select: Boolean, list: ArrayList<PaymentDetail>, allList: ArrayList<PaymentDetail>)
        fun onHeaderUpdated(visibility: Int, headerText: String, totalAmount: String, listSize: Int)
        fun onActionClicked(id: String, action: Int)
    }

    /**
     * Looks up every row view once per inflated row, so rebinding a recycled row repeats no
     * findViewById calls.
     */
    class PaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val customerNameView: TextView = view.findViewById(R.id.tvCustomer)
        private val dateView: TextView = view.findViewById(R.id.date_textView)
        private val amountView: TextView = view.findViewById(R.id.amt_textView)
        private val numberView: TextView = view.findViewById(R.id.tvNumber)
        private val notesView: TextView = view.findViewById(R.id.notes_textView)
        private val typeView: TextView = view.findViewById(R.id.type_textView)

        private val mainLayout: RelativeLayout = view.findViewById(R.id.relative_main)

        private val printLayout: LinearLayout = view.findViewById(R.id.layoutPrint)
        private val previewLayout: LinearLayout = view.findViewById(R.id.layoutPreview)
        private val sendLayout: LinearLayout = view.findViewById(R.id.layoutSend)
        private val deleteLayout: LinearLayout = view.findViewById(R.id.layoutDelete)
        private val selectCheckBox: CheckBox = view.findViewById(R.id.pay_checkBox)
        private val swipeRevealLayout: SwipeRevealLayout = view.findViewById(R.id.swipeLayout)

        fun getDeleteLayout(): LinearLayout = deleteLayout
        fun getPreviewLayout(): LinearLayout = previewLayout
        fun getPrintLayout(): LinearLayout = printLayout
        fun getSendLayout(): LinearLayout = sendLayout
        fun getSelectCheckBox(): CheckBox = selectCheckBox
        fun getMainLayout(): RelativeLayout = mainLayout
        fun getSwipeRevealLayout(): SwipeRevealLayout = swipeRevealLayout
        fun getCustomerNameView(): TextView = customerNameView
        fun getDateView(): TextView = dateView
        fun getAmountView(): TextView = amountView
        fun getNumberView(): TextView = numberView
        fun getNotesView(): TextView = notesView
        fun getTypeView(): TextView = typeView
    }

    /**
     * Rows currently shown. It starts as the very same list object as sourceItems, and
     * publishResults swaps in a new list of matches.
     */
    var items: ArrayList<PaymentDetail>
    /**
     * Full unfiltered list. performFiltering always searches this list, so a wider query brings
     * back rows that an earlier query hid.
     */
    private val sourceItems: ArrayList<PaymentDetail> = parcelablePaymentDetails
    private var selectedPk: String = ""
    private val documentType: Int
    private var groupSeparator: String = ""
    private var decimalSeparator: String = ""
    private var currencyFormat: String = ""
    private var selectionFlag: Boolean = false

    /**
     * Set to View.GONE for an empty list and View.VISIBLE otherwise, then passed to
     * onHeaderUpdated.
     */
    private var emptyVisibility: Int = 0
    /**
     * These three fields are overwritten on every bind, so they hold the values of the row bound
     * most recently.
     */
    private var lastRawMeta: String = ""
    private var symbolOne: String = ""
    private var symbolTwo: String = ""
    /**
     * Trailing empty parts are dropped. The init block reads indices 0 to 2, so fewer than three
     * parts throws during construction.
     */
    private val formatParts: Array<String> = AppUtils.toDecimalPlacesRoundID().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    /**
     * Runs after the property initializers above it, so formatParts is ready. Part 0 is the
     * currency format, part 1 the group separator and part 2 the decimal separator.
     */
    init {
        items = sourceItems
        this.selectedPk = selectedPk
        currencyFormat = formatParts[0]
        decimalSeparator = formatParts[2]
        groupSeparator = formatParts[1]

        this.documentType = documentType
        selectionFlag = false
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this off the main thread. It only reads sourceItems and builds
             * a new list.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val matches = ArrayList<PaymentDetail>()
                // The query and every field are lowercased with the same locale, so matching
                // ignores case. An empty query matches every row, because any string contains "".
                val query = constraint.toString().lowercase(Locale.getDefault())

                // A null field is searched as "", so it matches only the empty query.
                fun String?.match(q: String) = (this ?: "").lowercase(Locale.getDefault()).contains(q)

                for (payment in sourceItems) {
                    // A row matches if any field contains the query. A null amount is searched as
                    // "0". The last clause joins the names with spaces, so a query such as "f l"
                    // matches first name "F" with last name "L".
                    if (payment.paymentMethod.match(query) ||
                        (payment.amount ?: "0").match(query) ||
                        payment.getLastName().match(query) ||
                        payment.getCompanyName().match(query) ||
                        payment.getDocumentNumbers().match(query) ||
                        payment.getFirstName().match(query) ||
                        payment.getNotes().match(query) ||
                        payment.getPaymentNumber().match(query) ||
                        "${payment.getFirstName() ?: ""} ${payment.getLastName() ?: ""} ${payment.getFirstName() ?: ""}".match(query)
                    ) {
                        matches.add(payment)
                    }
                }

                filterResults.values = matches
                return filterResults
            }

            /**
             * Runs on the main thread. If results are null or values is not an ArrayList, it
             * returns early and leaves items and the header unchanged.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                items = results?.values as? ArrayList<PaymentDetail> ?: return

                notifyDataSetChanged()
                // Called after the swap, so the count and total describe the filtered rows.
                updateHeader()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The listener sets the selected flags itself, given the visible list and the full list. The
     * adapter then redraws and recomputes the header.
     */
    fun selectAll(select: Boolean) {
        listener.onSelectAll(select, items, sourceItems)
        notifyDataSetChanged()
        updateHeader()
    }

    fun getSourceItems() = sourceItems

    private var visibleCount = 0
    /**
     * Adds the amounts into one GroupTotal per currencyInfo, with null grouped as "", and counts
     * the rows it added. In view mode only selected rows count; otherwise all rows do. Example:
     * rows ("A", "10,5"), ("A", "4") and (null, "7") give "A" = 14.5 and "" = 7.0, with
     * visibleCount 3.
     */
    fun computeTotal(): String {
        visibleCount = 0
        var hash: HashMap<String?, GroupTotal> = HashMap()
        for (i in 0 until items.size) {
            if (PaymentFragment.isViewMode) {
                if (items[i].selected) {
                    visibleCount++

                    val group = hash[items[i].currencyInfo ?: ""] ?: GroupTotal()
                    // The comma becomes a dot, so "10,5" parses as 10.5. An amount that still
                    // fails to parse, such as "1,234.5" turning into "1.234.5", throws
                    // NumberFormatException.
                    group.total += (items[i].amount ?: "0").replace(",".toRegex(), ".").toDouble()
                    hash[items[i].currencyInfo ?: ""] = group
                }
            } else {
                visibleCount++

                val group = hash[items[i].currencyInfo ?: ""] ?: GroupTotal()
                group.total += (items[i].amount ?: "0").replace(",".toRegex(), ".").toDouble()
                hash[items[i].currencyInfo ?: ""] = group
            }
        }

        // counted becomes 1 on the first row outside view mode, or on the first selected row in
        // view mode. It stays 0 for an empty list or for view mode with no selection.
        var counted = 0
        for (i in 0 until items.size) {
            if (PaymentFragment.isViewMode) {
                if (items[i].selected) {
                    counted = 1
                    break
                }
            } else {
                counted = 1
                break
            }
        }

        // Nothing selected: the total covers every row
        if (counted == 0) {
            // After this fallback, visibleCount equals items.size. An empty list adds nothing, so
            // the total map is empty and the count is 0.
            for (i in 0 until items.size) {
                visibleCount++

                val group = hash[items[i].currencyInfo ?: ""] ?: GroupTotal()
                // A null amount becomes "0.0" here, which adds the same zero as the "0" used in
                // the loops above.
                group.total += (items[i].amount?.replace(",".toRegex(), ".") ?: "0.0").toDouble()
                hash[items[i].currencyInfo ?: ""] = group
            }
        }

        // The per-currency map and the three format parts are handed to AppUtils, which builds the
        // displayed total string.
        return AppUtils.getCurrencySybmolByCode(activity, hash, decimalSeparator, groupSeparator, currencyFormat)
    }

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        // Swipe state is registered under the position as text, before the range guard below.
        swipeHelper.bind(holder.getSwipeRevealLayout(), position.toString())

        // With view-only invoice permission, dragging is locked, so the swipe actions cannot be
        // revealed.
        holder.getSwipeRevealLayout().setLockDrag(
            AppConstants.permissions.invoice == ActivityConstants.ActivityTypeCodes.viewOnlyPermission()
        )

        // A position past the current list returns early, leaving the recycled views with their
        // previous content.
        if (items.size <= position) return

        val payment = items[position]

        // Company name wins. Without it, the name is "first last", or the last name alone when the
        // first name is null or empty; first "F" and last "L" give "F L".
        val customerName = payment.getCompanyName()
        if (customerName == null || customerName.equals("", true)) {
            holder.getCustomerNameView().text = if (payment.getFirstName() == null || payment.getFirstName().equals("", true)) {
                payment.getLastName()
            } else {
                "${payment.getFirstName()} ${payment.getLastName()}"
            }
        } else {
            holder.getCustomerNameView().text = customerName
        }

        // Cleared before isChecked is set, so the listener from an earlier bind, which captured
        // another position, does not fire for this row.
        holder.getSelectCheckBox().setOnCheckedChangeListener(null)

        if (PaymentFragment.isViewMode) {
            holder.getSelectCheckBox().visibility = View.VISIBLE
        } else {
            holder.getSelectCheckBox().visibility = View.GONE
        }

        holder.getSelectCheckBox().isChecked = payment.selected

        holder.getNumberView().text = "#${payment.getPaymentNumber()}"
        holder.getTypeView().text = AppUtils.getPaymentMethodName(payment.paymentMethod)
        var sValue: String
        // With the package name checked here, rows whose document type starts with "1" get "SR",
        // documentType 19 gets "BILL" and anything else gets "INV". Every other package gets
        // "ORD".
        var sPrefix: String = if (activity.packageName == "com.example.billingapp") {
            when {
                items[position].getDocumentType().startsWith("1") -> "SR"
                documentType == 19 -> "BILL"
                else -> "INV"
            }
        } else {
            "ORD"
        }
        when {
            // This test reads the first row, not the current one, so it sets "BILL" for every row
            // in the list.
            items[0].getDocumentType().startsWith("3") -> sPrefix = "BILL"
        }
        // A null value becomes the text "null" here. The notes logic below shows sValue only when
        // the numbers are non-null and non-empty.
        val ss = "${payment.getDocumentNumbers()}"
        // Each number in the list gets the prefix, and a number that already starts with it has
        // the prefix dropped first. With "INV", "INV12,13" becomes "INV12,INV13".
        // A single number gets a space: "INV 12".
        if (ss.contains(",")) {
            // Dropping trailing empty parts makes "12,13," join the same way as "12,13".
            val parts = ss.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var joined = ""
            for (s in parts) {
                if (joined.isNotEmpty()) joined += ","
                var s = s
                if (s.startsWith(sPrefix)) {
                    s = s.substring(sPrefix.length)
                }
                joined += sPrefix + s
            }
            sValue = joined
        } else {
            sValue = "$sPrefix ${payment.getDocumentNumbers()}"
        }
        // With sValue "INV 12" and notes "paid", the notes view shows "INV 12 paid".
        val fullNote = "$sValue "
        // Notes take priority over the transaction ID, which takes priority over the placeholder.
        // Each branch adds the document numbers only when they are non-empty.
        when {
            payment.getNotes() != null && !payment.getNotes().equals("", true) -> {
                holder.getNotesView().text = payment.getNotes()
                if ((payment.getDocumentNumbers() ?: "").isNotEmpty()) {
                    holder.getNotesView().text = fullNote + (payment.getNotes() ?: "")
                }
            }

            payment.getTransactionId() != null && !payment.getTransactionId().equals("", true) -> {
                holder.getNotesView().text = "Transaction ID: " + payment.getTransactionId()
                if ((payment.getDocumentNumbers() ?: "").isNotEmpty()) {
                    holder.getNotesView().text = fullNote + "Transaction ID: " + (payment.getTransactionId() ?: "")
                }
            }

            else -> {
                // The placeholder comes from prefs and defaults to "No Notes". It is replaced by
                // sValue alone when document numbers exist.
                holder.getNotesView().text = prefs.getString("NoNotesKeyMsg", "No Notes")
                if ((payment.getDocumentNumbers() ?: "").isNotEmpty()) {
                    holder.getNotesView().text = sValue
                }
            }
        }

        // The date is kept as epoch milliseconds in text form. A non-numeric value throws
        // NumberFormatException at toLong below.
        var date = payment.getPaymentDate()

        // A missing date is shown as today: AppUtils.getDateMillis builds it from the current
        // year, month and day.
        if (date == null || date.equals("", true)) {
            val currentDate = Calendar.getInstance()
            currentDate.time = Calendar.getInstance().time
            date = AppUtils.getDateMillis(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).toString()
        }

        holder.getDateView().text =
            AppUtils.formatDate(date.toLong(), 2, 1, 0, false, decimalSeparator, groupSeparator)

        lastRawMeta = payment.currencyInfo ?: ""
        val metaParts = AppUtils.getCurrencySymbols(lastRawMeta)
        symbolOne = metaParts[0]
        symbolTwo = metaParts[1]

        // The comma becomes a dot before formatting, as in computeTotal. Only the first symbol
        // from getCurrencySymbols is passed.
        val formattedAmount = AppUtils.formatAmount((payment.amount ?: "").replace(",".toRegex(), "."), "",
            false,
            false,
            symbolOne,
            true,
            "",
            currencyFormat,
            decimalSeparator,
            groupSeparator)

        holder.getAmountView().text = formattedAmount

        // In view mode a tap toggles the row's selection and reports it. Otherwise the tap opens
        // the row through onItemClicked.
        holder.getMainLayout().setOnClickListener {
            if (PaymentFragment.isViewMode) {
                if (items[position].selected) {
                    holder.getSelectCheckBox().isChecked = false
                    items[position].selected = false

                    // Every sourceItems entry whose pk matches, ignoring case, gets the same flag,
                    // so the selection survives a later change of filter.
                    for (i in 0 until sourceItems.size) {
                        if (items[position].pk.equals(sourceItems[i].pk, true)) {
                            sourceItems[i].selected = false
                        }
                    }
                } else {
                    holder.getSelectCheckBox().isChecked = true

                    items[position].selected = true

                    for (i in 0 until sourceItems.size) {
                        if (items[position].pk.equals(sourceItems[i].pk, true)) {
                            sourceItems[i].selected = true
                        }
                    }
                }
                // The visible list is reported, not sourceItems.
                listener.onSelectionChanged(items)
            } else {
                listener.onItemClicked(items, position)
            }
        }

        // The reported checked value is ignored. The row's selected flag decides whether this call
        // selects or deselects.
        holder.getSelectCheckBox().setOnCheckedChangeListener { _, _ ->
            if (PaymentFragment.isViewMode) {
                if (!items[position].selected) {
                    holder.getSelectCheckBox().isChecked = true
                    items[position].selected = true

                    for (i in 0 until sourceItems.size) {
                        if (items[position].pk.equals(sourceItems[i].pk, true)) {
                            sourceItems[i].selected = true
                        }
                    }
                } else {
                    holder.getSelectCheckBox().isChecked = false
                    items[position].selected = false

                    for (i in 0 until sourceItems.size) {
                        if (items[position].pk.equals(sourceItems[i].pk, true)) {
                            sourceItems[i].selected = false
                        }
                    }
                }

                listener.onSelectionChanged(items)
            } else {
                listener.onItemClicked(items, position)
            }
        }

        // A highlight needs a selectedPk, click mode and landscape orientation, and then applies
        // only to the row whose pk matches, ignoring case. Every other case resets the row
        // colours.
        if (!selectedPk.equals("", true) && !PaymentFragment.isViewMode) {
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyRowColors(holder, selectedPk.equals(payment.pk, true))
            } else {
                applyRowColors(holder, false)
            }
        } else {
            applyRowColors(holder, false)
        }

        // Posted so it runs after the layout pass, when the main layout's measured height is
        // known.
        holder.getMainLayout().post(ActionHeightSync(holder))

        // Each action layout reports the row's pk with its own code: print 0, send 1, preview 2
        // and delete 3.
        holder.getSendLayout().setOnClickListener {
            listener.onActionClicked(items[position].pk, 1)
        }

        holder.getPreviewLayout().setOnClickListener {
            listener.onActionClicked(items[position].pk, 2)
        }

        holder.getPrintLayout().setOnClickListener {
            listener.onActionClicked(items[position].pk, 0)
        }

        // For documentType 19 the delete action follows the bill permission; for every other type
        // it follows the invoice permission.
        when (documentType) {
            19 -> {
                if (AppConstants.permissions.bill == ActivityConstants.ActivityTypeCodes.fullPermission()) {
                    holder.getDeleteLayout().visibility = View.VISIBLE
                } else {
                    holder.getDeleteLayout().visibility = View.GONE
                }
            }
            else -> {
                if (AppConstants.permissions.invoice == ActivityConstants.ActivityTypeCodes.fullPermission()) {
                    holder.getDeleteLayout().visibility = View.VISIBLE
                }
            }
        }

        holder.getDeleteLayout().setOnClickListener {
            listener.onActionClicked(items[position].pk, 3)
        }
    }

    /**
     * Sizes the four swipe action layouts to the row height minus one pixel, so they line up with
     * the measured main layout.
     */
    class ActionHeightSync(val holder: PaymentViewHolder) : Runnable {
        override fun run() {
            val layoutParams = holder.getDeleteLayout().layoutParams
            layoutParams.height = holder.getMainLayout().measuredHeight - 1
            holder.getDeleteLayout().layoutParams = layoutParams

            val layoutParams1 = holder.getSendLayout().layoutParams
            layoutParams1.height = holder.getMainLayout().measuredHeight - 1
            holder.getSendLayout().layoutParams = layoutParams1

            val layoutParams2 = holder.getPreviewLayout().layoutParams
            layoutParams2.height = holder.getMainLayout().measuredHeight - 1
            holder.getPreviewLayout().layoutParams = layoutParams2

            val layoutParams3 = holder.getPrintLayout().layoutParams
            layoutParams3.height = holder.getMainLayout().measuredHeight - 1
            holder.getPrintLayout().layoutParams = layoutParams3
        }
    }

    /**
     * Both branches set every colour, because a recycled holder may still carry the colours of a
     * highlighted row.
     */
    private fun applyRowColors(holder: PaymentViewHolder, isSelected: Boolean) {
        if (isSelected) {
            // When the stored theme colour equals AppUtils.defaultThemeColor, colorPrimary is
            // used; any other stored colour is drawn from AppUtils.getThemeColor(255).
            if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                holder.getMainLayout().setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            } else {
                holder.getMainLayout().setBackgroundColor(AppUtils.getThemeColor(255))
            }
            holder.getCustomerNameView().setTextColor(ContextCompat.getColor(activity, R.color.white))
            holder.getDateView().setTextColor(ContextCompat.getColor(activity, R.color.white))
            holder.getNumberView().setTextColor(ContextCompat.getColor(activity, R.color.white))
            holder.getNotesView().setTextColor(ContextCompat.getColor(activity, R.color.white))
            holder.getAmountView().setTextColor(ContextCompat.getColor(activity, R.color.white))
            holder.getTypeView().setTextColor(ContextCompat.getColor(activity, R.color.white))
        } else {
            holder.getMainLayout().setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            holder.getCustomerNameView().setTextColor(ContextCompat.getColor(activity, R.color.black))
            holder.getDateView().setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            holder.getNumberView().setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            holder.getNotesView().setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))
            holder.getAmountView().setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            holder.getTypeView().setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
        }
    }

    /**
     * Declared after the first init block but still created during construction, so it is ready
     * before any bind or header update reads it.
     */
    private val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE)
    private val appUtils = AppUtils(activity)
    private val swipeHelper = SwipeActionHelper()

    /**
     * Runs after the prefs, appUtils and swipeHelper initializers, so swipeHelper exists when it
     * is configured here.
     */
    init {
        swipeHelper.setOpenOnlyOne(true)
        selectionFlag = false
    }

    /**
     * Redraws every row so the landscape highlight moves to the new pk.
     */
    fun setSelectedPk(selectedPk: String) {
        this.selectedPk = selectedPk
        notifyDataSetChanged()
    }

    /**
     * computeTotal adds into total only; code and currency keep their empty defaults in this
     * class.
     */
    inner class GroupTotal {
        var total: Double = 0.toDouble()

        var code: String = ""
        var currency: String = ""
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.payment_list_row, parent, false)
        return PaymentViewHolder(view)
    }

    /**
     * Recomputes the header's visibility, count text and total, then sends them to the listener.
     */
    fun updateHeader() {
        emptyVisibility = if (items.size == 0) View.GONE else View.VISIBLE

        // Must come before the text below, since it resets and recounts visibleCount.
        val amount = computeTotal()
        // documentType 89 uses the unsettled strings. A count of 1 takes the singular, so the
        // result is "1 Payment", while 0 and 3 give "0 Payments" and "3 Payments". Stored pref
        // strings replace these defaults.
        val headerText = when(documentType) {
            89 -> when(visibleCount) {
                1 -> "$visibleCount " + prefs.getString("UnsettledPaymentTitleKey", "Unsettled Payment")
                else -> "$visibleCount " + prefs.getString("UnsettledPaymentsTitleKey", "Unsettled Payments")
            }
            else -> when(visibleCount) {
                1 -> "$visibleCount " + prefs.getString("PaymentKey", "Payment")
                else -> "$visibleCount " + prefs.getString("PaymentsKey", "Payments")
            }
        }

        // The last argument is the size of the visible list, which differs from visibleCount when
        // view mode counts only selected rows.
        listener.onHeaderUpdated(emptyVisibility, headerText, amount, items.size)
    }
}
