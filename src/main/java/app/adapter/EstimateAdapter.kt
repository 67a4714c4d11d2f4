/*
 * Shows a list of EstimateDetail rows as swipeable RecyclerView rows and passes every user action
 * to an OnEstimateActionListener instead of acting on it. The adapter holds the shared state: the
 * current item list, the checked pks, one highlighted pk and selectionMode. Each bind reads that
 * state to choose the checkbox, background and text colors. Mutators replace a value and then call
 * notifyDataSetChanged or notifyItemChanged so rows rebind, except setSelectedPks and
 * clearSelectedPks, which leave the refresh to the caller. Row clicks, checkbox presses and the
 * delete, send and print swipe buttons call back with a position or an EstimateDetail.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.InvoiceRowBinding
import app.detail.AppUtils
import app.detail.EstimateDetail
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import org.json.JSONObject

/**
 * docType decides which permission controls the delete button (13, 2 or any other value). lockDrag
 * is applied to every row's swipe layout. decimal, langCode and langCountry go unchanged to the
 * amount, status and date formatters.
 */
class EstimateAdapter(
    val activity: Activity,
    private val allItems: ArrayList<EstimateDetail>,
    val docType: Int,
    selectedPk: String,
    val decimal: String,
    val langCode: String,
    val langCountry: String,
    private val lockDrag: Boolean,
    selectedPks: ArrayList<String>,
    val listener: OnEstimateActionListener,
) : RecyclerView.Adapter<EstimateAdapter.EstimateViewHolder>() {

    /**
     * Starts as the same list object passed in as allItems; setItems later swaps in a copy, so
     * changes to the caller's list after that are not shown.
     */
    var items = allItems
        private set
    /**
     * pks of the checked rows; in selection mode a row's checkbox is checked when its pk is in
     * this list.
     */
    var selectedPks: ArrayList<String> = selectedPks
        private set
    /**
     * Both formats are overwritten on every bind from that row's currency, so they hold the values
     * of the last bound row.
     */
    var dateFormat = ""
    var timeFormat = ""
    val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * With open-only-one set, opening one row's swipe actions closes any other open row.
     */
    private val swipeHelper = SwipeActionHelper().also { it.setOpenOnlyOne(true) }

    // Auto-refresh on selectionMode change
    var selectionMode: Boolean = false
        set(value) { field = value; notifyDataSetChanged() }

    /**
     * The one row drawn highlighted, and only in landscape on a tablet outside selection mode; an
     * empty string means no row is highlighted.
     */
    var selectedPk: String = selectedPk
        private set

    // Auto-refresh on selectedPk change
    fun updateSelectedPk(pk: String?) {
        // A null pk throws NullPointerException here; otherwise every visible row rebinds so the
        // old and new highlights both redraw.
        selectedPk = pk!!
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EstimateViewHolder {
        val binding = InvoiceRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EstimateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EstimateViewHolder, position: Int) {
        // Swipe layouts are keyed by the position string, so the helper tracks the open row by
        // position rather than by holder, which survives recycling.
        swipeHelper.bind(holder.binding.swipeLayout, position.toString())
        holder.binding.swipeLayout.setLockDrag(lockDrag)
        holder.bind()
    }

    override fun getItemCount(): Int = items.size

    fun setItems(list: ArrayList<EstimateDetail>) {
        items = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Does not notify; rows keep their old checkbox state until something rebinds them.
     */
    fun setSelectedPks(pks: ArrayList<String>) { selectedPks = ArrayList(pks) }

    fun clearSelectedPks() { selectedPks = ArrayList() }

    // The names the list listeners call these by
    @JvmName("itemList") fun getItems() = items
    /**
     * From Java these are called itemList and selectPk. The JVM names are changed because the
     * items and selectedPk properties already generate getItems and setSelectedPk accessors with
     * the same signatures.
     */
    @JvmName("selectPk") fun setSelectedPk(pk: String?) = updateSelectedPk(pk)
    fun setSelectedIds(pks: ArrayList<String>) = setSelectedPks(pks)
    fun updateSelection(pks: ArrayList<String>, position: Int) = updateSelectedPks(pks, position)

    /**
     * Copies the list and redraws only the row at position, so only that row's checkbox and
     * background change.
     */
    fun updateSelectedPks(pks: ArrayList<String>, position: Int) {
        selectedPks = ArrayList(pks)
        notifyItemChanged(position)
    }

    /**
     * Does not touch selectedPks; the listener gets the current items and must send back a
     * selection and trigger a refresh.
     */
    fun selectAll(isChecked: Boolean) { listener.onSelectAll(isChecked, items) }

    inner class EstimateViewHolder(val binding: InvoiceRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The row's context is cast to Activity, so the adapter must be used with views inflated
         * from an Activity context.
         */
        private val helper = AppUtils(binding.root.context as Activity)

        fun bind() {
            // Items are read by absoluteAdapterPosition, so the holder must already be attached to
            // a position when bind runs.
            val detail = items[absoluteAdapterPosition]
            val time = AppUtils.splitFormatInfo(detail.currency)
            // Index 1 of the split currency info becomes the date format and index 0 the time
            // format; both are passed on to formatAmount.
            dateFormat = time[1]
            timeFormat = time[0]

            binding.mainNameText.text = if (detail.displayName == "") detail.firstName + " " + detail.lastName else detail.displayName

            val bsObj = detail.status
            val taxJson = detail.extraJson
            // The rounding mode comes from the "isroundoff" key in extraJson, defaulting to 0 when
            // the JSON is null, empty or lacks the key; malformed JSON throws JSONException.
            val statusValue = if (taxJson != null && taxJson != "") {
                JSONObject(taxJson).let { if (it.has("isroundoff")) AppUtils.parseIntValue(it.getString("isroundoff")) else 0 }
            } else 0

            // Status
            val statusArray = helper.getStatus(
                activity, docType, bsObj, 0L,
                AppUtils.getRoundedAmount(activity, "", detail.total, statusValue)[0].toDouble(),
                AppUtils.getRoundedAmount(activity, "", detail.total, statusValue)[0].toDouble(),
                0, decimal, langCode, langCountry
            )
            // statusArray[0] is the label text, and statusArray[1] is a color resource id held as
            // a value that is parsed back to Int.
            binding.statusText.text = statusArray[0].toString()
            binding.statusAmountText.visibility = View.GONE

            binding.statusLayout.background.setColorFilter(
                ContextCompat.getColor(activity, statusArray[1].toString().toInt()), PorterDuff.Mode.SRC_ATOP
            )

            // Selection mode
            if (selectionMode) {
                // The theme color is blackSelected for the default theme in dark mode, the accent
                // color for the default theme otherwise, and the stored hex color for any other
                // theme; a checked row gets that color at alpha 40.
                val color = if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME && AppUtils.isDarkMode(itemView.context)) {
                    ContextCompat.getColor(activity, R.color.blackSelected)
                } else if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
                    helper.getAccentColor(itemView.context as Activity)
                } else {
                    Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
                }
                binding.checkBoxLayout.visibility = View.VISIBLE
                binding.checkBox.isChecked = selectedPks.contains(items[absoluteAdapterPosition].pk)
                // isSelected on the item mirrors the checkbox, so code holding the list can read
                // the selection without consulting selectedPks.
                items[absoluteAdapterPosition].isSelected = binding.checkBox.isChecked
                if (binding.checkBox.isChecked) {
                    binding.mainLayout.setBackgroundColor(AppUtils.applyAlpha(40, color))
                } else {
                    binding.mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                }
            } else {
                // Clearing the checkbox here does not reach the listener, because
                // handleCheckChanged ignores changes that did not come from a press.
                binding.checkBox.isChecked = false
                binding.checkBoxLayout.visibility = View.GONE
                items[absoluteAdapterPosition].isSelected = false
                binding.mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }

            // Listeners are reattached on every bind so they capture this holder; positions are
            // read when a click happens, not at bind time.
            binding.mainLayout.setOnClickListener { handleRowClick(this@EstimateViewHolder, this@EstimateAdapter, it) }
            binding.checkBox.setOnCheckedChangeListener { button, isChecked ->
                handleCheckChanged(this@EstimateAdapter, this@EstimateViewHolder, button, isChecked)
            }

            // Total amount
            binding.totalAmountText.text = AppUtils.formatAmount(
                AppUtils.getRoundedAmount(activity, "", detail.total, statusValue)[0], dateFormat, false, true,
                timeFormat, true, docType.toString(), decimal, langCode, langCountry
            )

            // Notes
            val noteText = detail.notes
            val shipNote = detail.selectedShippingMethod
            // The notes color is reset on every bind, which is why the landscape branches below
            // can leave it alone for non-highlighted rows.
            binding.notesText.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))

            // Combine ship note and notes, falling back to the placeholder message
            var notesDisplay = noteText
            // Both notes present: "ship note" then notes, e.g. "Express" and "Fragile" give
            // "Express Fragile". Only one present: that one is shown. Neither: the "NoNotesKeyMsg"
            // preference is shown, defaulting to "No Notes".
            if (!noteText.isNullOrBlank() && !noteText.isNullOrEmpty() || !shipNote.isNullOrBlank() && !shipNote.isNullOrEmpty()) {
                if (noteText.isNullOrBlank() || shipNote.isNullOrBlank()) {
                    if (!shipNote.isNullOrBlank()) {
                        notesDisplay = shipNote
                    }
                } else {
                    notesDisplay = "$shipNote $noteText"
                }
            } else {
                notesDisplay = prefs.getString("NoNotesKeyMsg", "No Notes")!!
            }
            binding.notesText.text = notesDisplay

            // Date text
            val rawDate = detail.entryDate
            // An empty entryDate falls back to the current time; any value that is not numeric
            // makes toLong throw NumberFormatException.
            val displayDate = if (rawDate == "") helper.getCurrentTime().toString() else rawDate
            binding.dateText.text = AppUtils.formatDate(displayDate.toLong(), 2, 1, 3, true, langCode, langCountry)

            binding.numberText.text = "#" + detail.docNumber

            // Landscape selection highlight
            if (selectedPk != "" && !selectionMode &&
                activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                AppUtils.isTablet(activity)
            ) {
                if (selectedPk == detail.pk) {
                    if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
                        binding.mainLayout.setBackgroundColor(helper.getAccentColor(itemView.context as Activity))
                    } else {
                        binding.mainLayout.setBackgroundColor(AppUtils.getThemeColor(255))
                    }
                    val white = ContextCompat.getColor(activity, R.color.white)
                    binding.mainNameText.setTextColor(white)
                    binding.dateText.setTextColor(white)
                    binding.numberText.setTextColor(white)
                    binding.notesText.setTextColor(white)
                    binding.totalAmountText.setTextColor(white)
                    binding.clockImage.setColorFilter(white)
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.black))
                    binding.dateText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                }
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.dateText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            }

            // Posting runs after layout, when mainLayout has a measured height; the swipe buttons
            // need that height to match the row.
            binding.mainLayout.post { adjustLayoutHeights(this@EstimateViewHolder, detail) }

            // Swipe layout visibility
            binding.layoutDelete.visibility = when (docType) {
                13 -> if (AppConstants.userPermissions.getProforma() == ActivityConstants.NO_ACCESS.getValue()) View.GONE else View.VISIBLE
                2 -> if (AppConstants.userPermissions.getEstimate() == ActivityConstants.NO_ACCESS.getValue()) View.GONE else View.VISIBLE
                else -> if (AppConstants.userPermissions.getPo() == ActivityConstants.NO_ACCESS.getValue()) View.GONE else View.VISIBLE
            }

            binding.layoutDelete.setOnClickListener { handleDeleteClick(this@EstimateAdapter, detail, this@EstimateViewHolder, it) }
            binding.layoutSend.setOnClickListener { handleSendClick(this@EstimateAdapter, detail, this@EstimateViewHolder, it) }
            binding.layoutPrint.setOnClickListener { handlePrintClick(this@EstimateAdapter, detail, this@EstimateViewHolder, it) }
        }

        private fun handleRowClick(holder: EstimateViewHolder, adapter: EstimateAdapter, view: View) {
            // absoluteAdapterPosition is -1 (RecyclerView.NO_POSITION) while the holder is
            // detached or being removed, so such clicks are dropped.
            if (holder.absoluteAdapterPosition > -1) {
                if (adapter.selectionMode) {
                    adapter.listener.onCheckChanged(adapter.items[holder.absoluteAdapterPosition].pk, holder.absoluteAdapterPosition)
                } else {
                    adapter.listener.onItemClick(holder.absoluteAdapterPosition)
                }
            }
        }

        private fun handleCheckChanged(adapter: EstimateAdapter, holder: EstimateViewHolder, button: CompoundButton, isChecked: Boolean) {
            // Only user presses count; checkbox changes made in code during bind leave isPressed
            // false and are ignored.
            if (button.isPressed) {
                adapter.listener.onCheckChanged(adapter.items[holder.absoluteAdapterPosition].pk, holder.absoluteAdapterPosition)
            }
        }

        private fun adjustLayoutHeights(holder: EstimateViewHolder, detail: EstimateDetail) {
            // Each button is one pixel shorter than the row, e.g. a 121px row gives 120px buttons.
            // Reassigning layoutParams makes the view request a new layout so the height takes
            // effect.
            holder.binding.layoutDelete.layoutParams.height = holder.binding.mainLayout.measuredHeight - 1
            holder.binding.layoutDelete.layoutParams = holder.binding.layoutDelete.layoutParams

            holder.binding.layoutSend.layoutParams.height = holder.binding.mainLayout.measuredHeight - 1
            holder.binding.layoutSend.layoutParams = holder.binding.layoutSend.layoutParams

            holder.binding.layoutPrint.layoutParams.height = holder.binding.mainLayout.measuredHeight - 1
            holder.binding.layoutPrint.layoutParams = holder.binding.layoutPrint.layoutParams

            // The payment button is always hidden, though it is still resized like the others.
            holder.binding.layoutPayment.visibility = View.GONE
            holder.binding.layoutPayment.layoutParams.height = holder.binding.mainLayout.measuredHeight - 1
            holder.binding.layoutPayment.layoutParams = holder.binding.layoutPayment.layoutParams

            // Deleted rows hide print and swap the delete and send icons; active rows restore all
            // three, since recycled holders may carry a deleted row's state.
            if (detail.state == "deleted") {
                holder.binding.layoutPrint.visibility = View.GONE
                holder.binding.deleteImage.setImageResource(R.drawable.ic_delete_white_outline)
                holder.binding.sendImage.setImageResource(R.drawable.ic_move_to_active_white)
            } else {
                holder.binding.layoutPrint.visibility = View.VISIBLE
                holder.binding.deleteImage.setImageResource(R.drawable.ic_trash_white)
                holder.binding.sendImage.setImageResource(R.drawable.ic_send)
            }
        }

        private fun handleDeleteClick(adapter: EstimateAdapter, detail: EstimateDetail, holder: EstimateViewHolder, view: View) {
            // Action codes: 0 is delete, 1 is send and 2 is print; the swipe button layout is
            // passed as the anchor view.
            adapter.listener.onActionClick(0, detail, holder.binding.layoutDelete)
        }

        private fun handleSendClick(adapter: EstimateAdapter, detail: EstimateDetail, holder: EstimateViewHolder, view: View) {
            adapter.listener.onActionClick(1, detail, holder.binding.layoutSend)
        }

        private fun handlePrintClick(adapter: EstimateAdapter, detail: EstimateDetail, holder: EstimateViewHolder, view: View) {
            adapter.listener.onActionClick(2, detail, holder.binding.layoutPrint)
        }
    }

    /**
     * The adapter never changes selectedPks when a row is clicked or checked, so the checkboxes
     * show whatever selection the implementer passes back through updateSelectedPks or setItems.
     */
    interface OnEstimateActionListener {
        fun onItemClick(position: Int)
        fun onCheckChanged(pk: String, position: Int)
        fun onSelectAll(isChecked: Boolean, list: ArrayList<EstimateDetail>)
        fun onActionClick(action: Int, detail: EstimateDetail, view: View)
    }
}
