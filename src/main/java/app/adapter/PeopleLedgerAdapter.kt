/*
 * Binds each person in a people list to a swipeable row that shows a name line, a secondary line
 * and a balance per currency, summed from the invoice or estimate, credit-note and payment lists
 * passed in. The holder's bindData reads the adapter's shared state (displayedPeople,
 * selectionMode, selectedPk, multipleSelectionPk), so the setters replace that state and most of
 * them then rebind rows. Row taps, checkbox presses and the two swipe actions are not handled here
 * but forwarded to ItemActionListener. One SwipeActionHelper tracks the swipe state of every row.
 */
package app.adapter

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import app.databinding.ContactListRowBinding
import app.detail.AppUtils
import app.detail.ClientInfo
import app.detail.EstimateDetail
import app.detail.ItemDetails
import app.detail.PaymentDetails
import app.detail.PeopleDetail
import database.ActivityConstants
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R

class PeopleLedgerAdapter(
    val activity: Activity,
    private val peopleList: ArrayList<PeopleDetail>,
    var invoiceDetails: ArrayList<PaymentDetails>,
    var creditNoteDetails: ArrayList<ClientInfo>,
    var estimateDetails: ArrayList<EstimateDetail>,
    var paymentDetails: ArrayList<ItemDetails>,
    val documentType: Int,
    var decimalFormat: String,
    val langCode: String,
    val langCountry: String,
    selectedPk: String,
    private var lockDrag: Boolean,
    multipleSelectionPk: ArrayList<String>,
    val listener: ItemActionListener
) : RecyclerView.Adapter<PeopleLedgerAdapter.ItemViewHolder>() {

    /**
     * Primary key of the person highlighted in the tablet landscape layout, where an empty value
     * means none. It changes only through setSelectedPk, which rebinds every row.
     */
    var selectedPk: String = selectedPk
        private set
    /**
     * Keys of the people checked in selection mode. bindData tests each row's pk against this list
     * to set its checkbox.
     */
    var multipleSelectionPk: ArrayList<String> = multipleSelectionPk
        private set

    val preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", 0)

    /**
     * Left-to-right mark, inserted when joining amounts so that right-to-left and left-to-right
     * currency strings keep their order.
     */
    val directionMark = "\u200E"
    var selectionMode = false
        private set
    /**
     * Starts as the same list object passed as peopleList. setDisplayedPeople later replaces it
     * with a copy, so edits to the caller's list no longer reach the adapter.
     */
    var displayedPeople = peopleList
        private set

    private val swipeActions = SwipeActionHelper()

    init {
        swipeActions.setOpenOnlyOne(true)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ContactListRowBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Swipe state is keyed by the position string, so after filtering or reordering, an open
        // or closed state follows the position and not the person.
        swipeActions.bind(holder.binding.swipeLayout, position.toString())
        // Set on every bind because recycled holders would otherwise keep whatever lock state they
        // had before.
        holder.binding.swipeLayout.setLockDrag(lockDrag)
        holder.bindData()
    }

    inner class ItemViewHolder(val binding: ContactListRowBinding)
        : RecyclerView.ViewHolder(binding.root) {
        private val appUtils = AppUtils(binding.root.context as Activity)

        fun bindData() {
            // Looks up the item by position at bind time. The click listeners below read
            // absoluteAdapterPosition again when they fire.
            val data = displayedPeople[absoluteAdapterPosition]

            val creditNote = creditNoteDetails.filter { it.taskName == data.pk }
            val creditNoteData = creditNote.groupBy(
                keySelector = { it.extraKey },
                valueTransform = { it.extraTwo?.toDouble() ?: 0.0 }
            ).mapValues { (_, yAmounts) ->
                yAmounts.sum()
            }

            // When documentType is 0, invoices for this person other than "Draft" each add
            // timezone minus code to their currency's total, for example (100 − 20) + (50 − 0) =
            // 130. For any other type, estimates add their amount. A null currency becomes the
            // empty-string key.
            val salesIncome: Map<String, Double> = if (documentType == 0) {
                val invoiceData = invoiceDetails.filter { it.fax == data.pk && it.reference != "Draft" }
                invoiceData.groupBy(
                    keySelector = { it.currency.orEmpty() },
                    valueTransform = { it.timezone!!.toDouble() - it.code!!.toDouble() }
                ).mapValues { (_, _amounts) ->
                    _amounts.sum()
                }
            } else {
                val estimateData = estimateDetails.filter { it.peoplePk == data.pk }
                estimateData.groupBy(
                    keySelector = { it.currency.orEmpty() },
                    valueTransform = { it.amount.toDouble() }
                ).mapValues { (_, _amounts) ->
                    _amounts.sum()
                }
            }

            // Only payments with an empty category count. They are grouped by label, and their tag
            // values are summed with null counted as zero.
            val payment = paymentDetails.filter { it.category == "" && it.extraInfo == data.pk }
            val paymentData = payment.groupBy(
                keySelector = { it.label },
                valueTransform = { it.tag?.toDouble() ?: 0.0 }
            ).mapValues { (_, yAmounts) ->
                yAmounts.sum()
            }

            var totalText = ""
            // Under one hard-coded package name, the total column shows a duration instead of
            // money: the remark is parsed as a Long, passed through formatHours and followed by
            // the "ShortHrsKey" preference, which defaults to "HRS". A null or empty remark leaves
            // the column blank.
            if (activity.packageName == "com.evdedor.timetracker") {
                totalText = if (data.getRemark() != null && data.getRemark() != "") {
                    "${AppUtils.formatHours(data.getRemark()?.toLong() ?: 0)} ${preferences.getString("ShortHrsKey","HRS")}"
                } else {
                    ""
                }
            } else {
                // Balance per currency: sales less credit notes and payments
                var mergedKeys = salesIncome.toMutableMap()
                // Credit notes subtract from the sales total with the same key. A key with no
                // sales starts from zero, so sales of 130 less a credit of 30 gives 100, while a
                // credit of 30 alone gives −30.
                for (key in creditNoteData.keys) {
                    if (mergedKeys.containsKey(key)) {
                        mergedKeys[key!!] = mergedKeys[key]!! - creditNoteData[key]!!
                    } else {
                        mergedKeys[key!!] = 0 - creditNoteData[key]!!
                    }
                }
                // Payments subtract in the same way. A null label is stored under the empty-string
                // key, the same key that a null-currency invoice or estimate receives.
                for (key in paymentData.keys) {
                    if (mergedKeys.containsKey(key ?: "")) {
                        mergedKeys[key ?: ""] =
                            mergedKeys[key ?: ""]!! - paymentData[key]!!
                    } else {
                        mergedKeys[key ?: ""] = 0.0 - paymentData[key]!!
                    }
                }
                // Each key is split by splitCurrencyKey, and parts 1 and 0 are passed to
                // formatAmount. The amounts are joined in insertion order: sales keys first, then
                // keys added by credit notes, then keys added by payments.
                for ((key, value) in mergedKeys) {
                    val keyPair = AppUtils.splitCurrencyKey(key)
                    if (totalText == "") {
                        totalText = AppUtils.formatAmount(
                            value.toString(),
                            keyPair[1], true, true,
                            keyPair[0], true, "1", decimalFormat, langCode, langCountry
                        )
                    } else {
                        val amountText = AppUtils.formatAmount(
                            value.toString(),
                            keyPair[1], true, true,
                            keyPair[0], true, "1", decimalFormat, langCode, langCountry
                        )
                        // If both texts are right-to-left, a plain space joins them. If only the
                        // accumulated text is, marks go before both parts. If only the new amount
                        // is, a mark goes before the space. Otherwise a plain space is used.
                        if (AppUtils.isRightToLeft(totalText) && AppUtils.isRightToLeft(amountText)) {
                            totalText += " $amountText"
                        } else if (AppUtils.isRightToLeft(totalText)) {
                            totalText = "$directionMark$totalText $directionMark$amountText"
                        } else if (AppUtils.isRightToLeft(amountText)) {
                            totalText += "$directionMark $amountText"
                        } else {
                            totalText += " $amountText"
                        }
                    }
                }
            }

            // With a non-empty street, the street becomes the main line and the first name plus
            // company move to the small line. Without one, first name plus company fill the main
            // line and the small line is cleared.
            if (data.street != null && data.street != "") {
                binding.tvMainName.text = data.street

                if (data.firstName != null) {
                    if (data.firstName!!.trim() != "") {
                        binding.tvSmall.text = "${data.firstName} ${data.company.orEmpty()}".trim()
                    } else {
                        binding.tvSmall.text = (data.company ?: "").trim()
                    }
                } else binding.tvSmall.text = (data.company ?: "").trim()

                // Ends up visible only when firstName is non-null and company is non-blank. A
                // blank firstName with a non-blank company still shows it.
                binding.llFnameLname.visibility = View.VISIBLE
                if (data.firstName != null) {
                    if (data.firstName!!.trim() == "" && data.company == null) {
                        binding.llFnameLname.visibility = View.GONE
                    } else if ((data.company ?: "").trim() == "") {
                        binding.llFnameLname.visibility = View.GONE
                    }
                } else {
                    binding.llFnameLname.visibility = View.GONE
                }

            } else {
                if (data.firstName != null) {
                    if (data.firstName!!.trim() != "") {
                        binding.tvMainName.text = "${data.firstName} ${data.company.orEmpty()}".trim()
                    } else {
                        binding.tvMainName.text = (data.company ?: "").trim()
                    }
                } else binding.tvMainName.text = (data.company ?: "").trim()

                binding.tvSmall.text = ""
            }
            binding.tvTotalAmount.text = totalText

            // Highlight colour for selection mode. The default theme uses blackSelected in dark
            // mode and the theme colour otherwise. A custom theme colour is parsed from the stored
            // hex string, with "#007aff" as the fallback. Checked rows get this colour at alpha
            // 40.
            if (selectionMode) {
                val color =
                    if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor && AppUtils.isDarkMode(itemView.context)) {
                        ContextCompat.getColor(activity, R.color.blackSelected)
                    } else if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor) {
                        appUtils.getThemeColor(itemView.context as Activity)
                    } else {
                        Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
                    }

                binding.layoutCheckBox.visibility = View.VISIBLE
                binding.checkBox.isChecked =
                    multipleSelectionPk.contains(displayedPeople[absoluteAdapterPosition].pk)
                // Copies the checkbox state back into the item's selected flag, so the data
                // matches what the row shows after each bind.
                displayedPeople[absoluteAdapterPosition].selected = binding.checkBox.isChecked
                if (binding.checkBox.isChecked) binding.mainLayout.setBackgroundColor(
                    AppUtils.applyAlpha(40, color)
                )
                else binding.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.white)
                )
            } else {
                // Outside selection mode, each row clears its checkbox and resets the item's
                // selected flag as it is bound.
                binding.checkBox.isChecked = false
                binding.layoutCheckBox.visibility = View.GONE
                displayedPeople[absoluteAdapterPosition].selected = false
                binding.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.white)
                )
            }

            binding.mainLayout.setOnClickListener {
                if (selectionMode) {
                    listener.onRowCheckChanged(
                        displayedPeople[absoluteAdapterPosition].pk ?: "",
                        absoluteAdapterPosition
                    )
                } else {
                    listener.onRowClick(absoluteAdapterPosition)
                }
            }
            // The isPressed check lets only user taps report a change. Setting isChecked during
            // bind also triggers the listener left on a recycled holder.
            binding.checkBox.setOnCheckedChangeListener { view, _ ->
                if (view.isPressed) {
                    listener.onRowCheckChanged(
                        displayedPeople[absoluteAdapterPosition].pk ?: "",
                        absoluteAdapterPosition
                    )
                }
            }

            // The open-person highlight applies only when selectedPk is set, selection mode is
            // off, and the device is a tablet in landscape.
            if (selectedPk != "" && !selectionMode && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isTablet(activity)) {
                if (selectedPk == data.pk) {
                    if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor) {
                        // The selected row is filled with the theme colour at full alpha and its
                        // text is turned white. Other rows get black and semi-transparent text.
                        binding.mainLayout.setBackgroundColor(appUtils.getThemeColor(itemView.context as Activity))
                    }
                    else binding.mainLayout.setBackgroundColor(AppUtils.themeColorWithAlpha(255))

                    binding.tvMainName.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.tvTotalAmount.setTextColor(ContextCompat.getColor(activity, R.color.white))
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

                    binding.tvMainName.setTextColor(ContextCompat.getColor(activity, R.color.black))
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))
                    binding.tvTotalAmount.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                }
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

                binding.tvMainName.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))
                binding.tvTotalAmount.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            }

            // Runs after layout so that measuredHeight is known. Both swipe panels are sized to
            // the row height minus 1.
            binding.mainLayout.post {
                val layoutParamsDelete = binding.layoutDelete.layoutParams
                layoutParamsDelete.height = binding.mainLayout.measuredHeight - 1
                binding.layoutDelete.layoutParams = layoutParamsDelete
                val layoutParamsPrint = binding.layoutSend.layoutParams
                layoutParamsPrint.height = binding.mainLayout.measuredHeight - 1
                binding.layoutSend.layoutParams = layoutParamsPrint

                // For trashed or deleted sources, the panels mean permanent delete and restore.
                // Otherwise they mean trash and archive, or unarchive when extraInfo is "2".
                if (data.source == "Ctrash" || data.source == "Vtrash" || data.source == "deleted") {
                    binding.imgDelete.setImageResource(R.drawable.ic_delete_white_outline)
                    binding.imgSend.setImageResource(R.drawable.ic_move_to_active_white)
                } else {
                    binding.imgDelete.setImageResource(R.drawable.ic_trash_white)
                    if (data.getExtraInfo() == "2") binding.imgSend.setImageResource(R.drawable.ic_outline_unarchive_white)
                    else binding.imgSend.setImageResource(R.drawable.ic_outline_archive_white)
                }

                binding.layoutPayment.visibility = View.GONE
                binding.layoutPrint.visibility = View.GONE
            }
            // A view-only contact permission hides the delete panel.
            if (AppConstants.userPermissions.contact == ActivityConstants.ActivityTypeCodes.viewOnly()) {
                binding.layoutDelete.visibility = View.GONE
            } else {
                binding.layoutDelete.visibility = View.VISIBLE
            }
            // Action 0 is the delete panel and action 1 is the send panel. Both pass the item
            // captured at bind time.
            binding.layoutDelete.setOnClickListener { listener.onActionClick(0,data) }
            binding.layoutSend.setOnClickListener { listener.onActionClick(1,data) }
        }
    }
    fun setSelectionMode(active: Boolean) {
        selectionMode = active
        // Every row's checkbox visibility and colours depend on selectionMode, so all rows are
        // rebound.
        notifyDataSetChanged()
    }
    fun setSelectedPk(id: String?) {
        // id must be non-null, because the !! throws on null.
        selectedPk = id!!
        notifyDataSetChanged()
    }
    fun setMultipleSelectionPk(list: ArrayList<String>) {
        // Stores a copy without notifying, so rows show the new selection only once they are next
        // bound.
        multipleSelectionPk = ArrayList(list)
    }
    fun updateMultipleSelectionAt(list: ArrayList<String>, index: Int) {
        multipleSelectionPk = ArrayList(list)
        // Only the row at index is rebound.
        notifyItemChanged(index)
    }
    override fun getItemCount(): Int = displayedPeople.size

    fun setDisplayedPeople(list: ArrayList<PeopleDetail>) {
        // Copying keeps later changes to the caller's list from altering the count or the rows.
        displayedPeople = ArrayList(list)
        notifyDataSetChanged()
    }
    fun selectAll(value: Boolean) {
        // Does not change the selection itself. It hands the current displayed list to the
        // listener.
        listener.onSelectAllChanged(value,displayedPeople)
    }
    fun clearMultipleSelection() {
        // Clears without notifying. Bound rows keep their checkboxes until they are rebound.
        multipleSelectionPk = ArrayList()
    }
    /**
     * onRowClick fires on taps outside selection mode. onRowCheckChanged receives the pk (empty if
     * null) and position from row taps or checkbox presses in selection mode. onActionClick
     * receives 0 or 1 from the swipe panels.
     */
    interface ItemActionListener {
        fun onRowClick(position: Int)
        fun onRowCheckChanged(pk: String, position: Int)
        fun onSelectAllChanged(value: Boolean, list : ArrayList<PeopleDetail>)
        fun onActionClick(action: Int, item: PeopleDetail)
    }
}
