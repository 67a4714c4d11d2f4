/*
 * Shows credit-note rows in a RecyclerView list, each with amount, status badge, remaining amount,
 * notes, date, number and swipe-revealed delete, send and print actions. The host passes in the
 * list, display settings and current selections; the adapter keeps them in fields that every bind
 * reads. Taps, checkbox presses and action buttons are sent back through CreditNoteListener, and
 * the host then pushes new state in through the update methods. Rows are keyed by primaryKey, or
 * by remarks when type and subType are both 4. Theme colours and localized labels come from the
 * "MI_Pref" shared preferences.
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
import constants.AppConstants
import database.ActivityConstants
import app.databinding.InvoiceRowBinding
import app.detail.AppUtils
import app.detail.CreditNoteDetail
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R
import org.json.JSONObject

/**
 * The list is kept as given and not copied until submitList. The type and subType codes choose the
 * selection key, the delete-access flag and the highlight rules inside bind.
 */
class CreditNoteAdapter(
    val activity: Activity,
    list: ArrayList<CreditNoteDetail>,
    val type: Int,
    val subType: Int,
    getDecimal: String,
    val langCode: String,
    val langCountry: String,
    selectedPk: String,
    private var lockDrag: Boolean,
    multipleSelectionPk: ArrayList<String>,
    val listener: CreditNoteListener,
) : RecyclerView.Adapter<CreditNoteAdapter.CreditNoteViewHolder>() {

    /**
     * Passed through to date, status and currency formatting. Only the constructor sets it.
     */
    var decimal = getDecimal
        private set
    /**
     * The primary key of the row to highlight in tablet landscape. The empty string means no
     * highlight.
     */
    var selectedPk = selectedPk
        private set
    /**
     * Keys of the rows checked in selection mode. It holds primary keys, or remarks when type and
     * subType are both 4.
     */
    var selectedPks = multipleSelectionPk
        private set

    /**
     * Backs both getItemCount and the position lookups in the view holder, so every position given
     * to the listener indexes into this list.
     */
    var displayedList = list
        private set
    var isSelectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    /**
     * Adapter-wide state that each bind overwrites from its own row's extraKey. After any bind it
     * holds the last bound row's currency, not a list-wide value.
     */
    var currencySymbol = ""
    var currencyCode = ""

    /**
     * A single helper shared by all rows. Rows are registered with it under their position as a
     * string.
     */
    private val swipeActions = SwipeActionHelper().apply { setSwipeEnabled(true) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditNoteViewHolder {
        val binding = InvoiceRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CreditNoteViewHolder(binding)
    }

    /**
     * Swipe state is bound before bind() runs. The drag lock is applied on every bind because
     * holders are recycled between rows.
     */
    override fun onBindViewHolder(holder: CreditNoteViewHolder, position: Int) {
        // Attach swipe
        swipeActions.bind(holder.binding.swipeLayout, position.toString())
        holder.binding.swipeLayout.setLockDrag(lockDrag)
        holder.bind()
    }

    override fun getItemCount(): Int = displayedList.size

    // region - PUBLIC API
    fun submitList(list: ArrayList<CreditNoteDetail>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until it
        // is submitted again. The full refresh rebinds every row.
        displayedList = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Changes only the state and does not notify. Rows show the change on their next bind, so the
     * caller must trigger a refresh.
     */
    fun clearSelectedPks() {
        selectedPks = ArrayList()
    }

    /**
     * Copies the keys and, like clearSelectedPks, does not redraw anything.
     */
    fun replaceSelectedPks(multipleSelectionPk: ArrayList<String>) {
        selectedPks = ArrayList(multipleSelectionPk)
    }

    // The names the list listeners call these by
    @JvmName("selectPk") fun setSelectedPk(pk: String?) = updateSelectedPk(pk)
    @JvmName("selectPks") fun setSelectedPks(pks: ArrayList<String>) = replaceSelectedPks(pks)

    fun updateSelectedPk(pk: String?) {
        // pk must not be null, because !! throws a NullPointerException. The full refresh is
        // needed since both the old and the new highlighted rows must be redrawn.
        selectedPk = pk!!
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole key set but redraws only one row. It suits a single toggle, where only
     * the row at position changed its checked state.
     */
    fun updateSelectedPksAt(multipleSelectionPk: ArrayList<String>, position: Int) {
        selectedPks = ArrayList(multipleSelectionPk)
        notifyItemChanged(position)
    }

    /**
     * Only reports the flag and the current list to the host. It does not change isSelectionMode
     * itself.
     */
    fun notifySelectionChanged(isSelectionMode: Boolean) {
        listener.onSelectAll(isSelectionMode, displayedList)
    }
    // endregion

    // region - VIEWHOLDER
    inner class CreditNoteViewHolder(val binding: InvoiceRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * One AppUtils per holder. The item view's context is cast to Activity, which throws if
         * the row is inflated from a non-activity context.
         */
        private val utils = AppUtils(itemView.context as Activity)

        /**
         * Reads the row at the holder's current absolute position and resets every view it
         * touches. Resetting matters because recycled holders keep the colours and visibility left
         * by the last row they showed.
         */
        fun bind() {
            // Data
            val model = displayedList[absoluteAdapterPosition]

            // Index 0 of the split extraKey is used as the currency code and index 1 as the
            // symbol, so the pair must have at least two parts.
            val pair = AppUtils.splitKeyPair(model.extraKey)
            currencySymbol = pair[1]
            currencyCode = pair[0]

            // An empty amount falls back to billing code and quantity joined by a space. For
            // example, code "A" with quantity "3" shows "A 3".
            val amountText = if (model.amount == "") "${model.billingCode} ${model.quantity}" else model.amount
            binding.mainNameText.text = amountText
            val addressJson = model.addressJson
            // The round-off flag is read from the "isroundoff" key of addressJson. A null or empty
            // JSON, or a missing key, gives 0. Malformed JSON makes the JSONObject constructor
            // throw a JSONException.
            val roundOffInt = if (!addressJson.isNullOrEmpty()) {
                val json = JSONObject(addressJson)
                if (json.has("isroundoff")) AppUtils.toRoundOffInt(json.getString("isroundoff")) else 0
            } else 0

            // Badge / status
            val status = utils.getStatus(
                activity,
                type,
                model.shippingJson,
                0L,
                AppUtils.getAmountValues(activity, "", model.extraTwo, roundOffInt)[0].toDouble(),
                AppUtils.getAmountValues(activity, "", model.extraTwo, roundOffInt)[0].toDouble(),
                0,
                decimal,
                langCode,
                langCountry
            )
            // status[0] is the badge text, and status[1] is a colour resource id held as a value
            // whose string form parses to Int.
            binding.statusText.text = status[0].toString()

            // Status color
            val statusColor = status[1].toString().toInt()
            val drawable = binding.statusLayout.background
            // The colour is applied as a filter on the badge's background drawable.
            drawable.setColorFilter(ContextCompat.getColor(activity, statusColor), PorterDuff.Mode.SRC_ATOP)

            // Show due/partial amount
            if ((model.shippingJson == prefs.getString("PartialKey", "Partial") || model.shippingJson == prefs.getString("UnusedKey", "Unused") || model.shippingJson == prefs.getString("DueKey", "Due")) && status[1].toString().toInt() != R.color.white_unused) {
                binding.statusAmountText.visibility = View.VISIBLE
                binding.statusAmountText.setTextColor(ContextCompat.getColor(activity, statusColor))
                // Remaining is the extraTwo total minus the code amount, with null treated as 0.0.
                // For example, "100" and "40" give 60.0. A non-numeric string throws a
                // NumberFormatException.
                val remainingAmount = (model.extraTwo?.toDouble() ?: 0.0) - (model.code?.toDouble() ?: 0.0)
                binding.statusAmountText.text = AppUtils.formatCurrency(remainingAmount.toString(), currencySymbol, false, true, currencyCode, true, type.toString(), decimal, langCode, langCountry)
            } else {
                binding.statusAmountText.visibility = View.GONE
            }

            // Selection mode UI
            if (isSelectionMode) {
                // The highlight colour comes from the saved theme. The black theme uses
                // blackSelected in dark mode and the theme colour otherwise. Any other value is
                // parsed as a colour string, defaulting to "#007aff".
                val selectedColor: Int = if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME && AppUtils.isDarkTheme(itemView.context)) {
                    ContextCompat.getColor(activity, R.color.blackSelected)
                } else if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME) {
                    utils.getThemeColor(itemView.context as Activity)
                } else {
                    Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
                }

                binding.checkBoxLayout.visibility = View.VISIBLE
                // With type and subType both 4, rows are matched by remarks and the status column
                // is hidden. All other rows are matched by primaryKey.
                if (type == 4 && subType == 4) {
                    binding.checkBox.isChecked = selectedPks.contains(model.remarks)
                    binding.mainStatusLayout.visibility = View.GONE
                } else {
                    binding.checkBox.isChecked = selectedPks.contains(model.primaryKey)
                    binding.mainStatusLayout.visibility = View.VISIBLE
                }
                // isActive mirrors the checkbox here, so the model records whether the row was
                // checked when it was last bound.
                model.apply {
                    isActive = binding.checkBox.isChecked
                }
                // A checked row gets the theme colour at alpha 40 as a light tint. An unchecked
                // row is reset to white.
                if (binding.checkBox.isChecked) binding.mainLayout.setBackgroundColor(AppUtils.withAlpha(40, selectedColor))
                else binding.mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            } else {
                // Outside selection mode, subType 7 keeps rows already marked isActive checked and
                // tinted. All other rows are unchecked and have isActive cleared.
                if (subType == 7 && model.isActive) {
                    val selectedColor = if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME) {
                        utils.getThemeColor(itemView.context as Activity)
                    } else {
                        Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
                    }
                    binding.checkBox.isChecked = true
                    binding.checkBoxLayout.visibility = View.VISIBLE

                    binding.mainLayout.setBackgroundColor(AppUtils.withAlpha(40, selectedColor))
                } else {
                    binding.checkBox.isChecked = false
                    binding.checkBoxLayout.visibility = View.GONE
                    model.isActive = false

                    binding.mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                }
            }

            // Click / toggle
            binding.mainLayout.setOnClickListener { handleItemClick(this@CreditNoteAdapter, this, it) }
            // The isChecked assignments above run before this listener is replaced, so they can
            // reach the previous row's listener. handleCheckChanged ignores such programmatic
            // changes by requiring a pressed button.
            binding.checkBox.setOnCheckedChangeListener { checkBox, isChecked ->
                handleCheckChanged(this@CreditNoteAdapter, model, this, checkBox, isChecked)
            }

            // Texts
            binding.totalAmountText.text = AppUtils.formatCurrency(AppUtils.getAmountValues(activity, "", model.extraTwo, roundOffInt)[0], currencySymbol, false, true, currencyCode, true, type.toString(), decimal, langCode, langCountry)

            // Notes combine extraThree and remarks. Both present gives "code note", one present
            // gives that one alone, and neither gives the "NoNotesKeyMsg" preference (default "No
            // Notes").
            var note = model.remarks
            val supportingCode = model.extraThree
            binding.notesText.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))
            note = if ((!note.isNullOrBlank() && !note.isNullOrEmpty()) || (!supportingCode.isNullOrBlank() && !supportingCode.isNullOrEmpty())) {
                if (note.isNullOrBlank() || supportingCode.isNullOrBlank()) {
                    if (!supportingCode.isNullOrBlank()) supportingCode else note
                } else {
                    "$supportingCode $note"
                }
            } else {
                prefs.getString("NoNotesKeyMsg", "No Notes")!!
            }
            binding.notesText.text = note

            // taxable is read as epoch milliseconds. An empty value falls back to the current
            // time, and a non-numeric value makes toLong throw.
            val dateRaw = if (model.taxable != "") model.taxable else utils.currentTimeMillis().toString()
            binding.dateText.text = AppUtils.formatDate((dateRaw?.toLong() ?: 0L), 2, 1, 3, true, langCode, langCountry)
            binding.numberText.text = "#${model.syncId}"

            // Tablet landscape selection highlight
            if (selectedPk != "" && subType != 7 && !isSelectionMode) {
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isTablet(activity)) {
                    // The matching row gets a theme or full-alpha background with white text and
                    // clock icon so it stands out in the list.
                    if (selectedPk == model.primaryKey) {
                        if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME) {
                            binding.mainLayout.setBackgroundColor(utils.getThemeColor(itemView.context as Activity))
                        } else {
                            binding.mainLayout.setBackgroundColor(AppUtils.getAlphaColor(255))
                        }

                        binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        binding.dateText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        binding.notesText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.white))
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
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.dateText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            }

            // match the swipe action layouts' height to the row
            binding.mainLayout.post { adjustActionHeights(this, model) }

            // Conditional actions per API flag
            if (type == 18) {
                if (AppConstants.apiFlagForInvoiceData.bill == ActivityConstants.ActivityTypeCodes.noAccessCode()) binding.layoutDelete.visibility = View.GONE else binding.layoutDelete.visibility = View.VISIBLE
            } else {
                if (AppConstants.apiFlagForInvoiceData.creditNote == ActivityConstants.ActivityTypeCodes.noAccessCode()) binding.layoutDelete.visibility = View.GONE else binding.layoutDelete.visibility = View.VISIBLE
            }

            // Action button listeners
            binding.layoutDelete.setOnClickListener { onDeleteClick(this@CreditNoteAdapter, model, this, it) }
            binding.layoutSend.setOnClickListener { onSendClick(this@CreditNoteAdapter, model, this, it) }
            binding.layoutPrint.setOnClickListener { onPrintClick(this@CreditNoteAdapter, model, this, it) }
        }

        // sets the swipe action layouts to the row's height
        private fun adjustActionHeights(holder: CreditNoteViewHolder, model: CreditNoteDetail) {
            // Each action panel is sized one pixel shorter than the measured row.
            val height = holder.binding.mainLayout.measuredHeight - 1
            val deleteParams = holder.binding.layoutDelete.layoutParams
            deleteParams.height = height
            holder.binding.layoutDelete.layoutParams = deleteParams
            val sendParams = holder.binding.layoutSend.layoutParams
            sendParams.height = height
            holder.binding.layoutSend.layoutParams = sendParams
            val paymentParams = holder.binding.layoutPayment.layoutParams
            paymentParams.height = height
            holder.binding.layoutPayment.layoutParams = paymentParams
            val printParams = holder.binding.layoutPrint.layoutParams
            printParams.height = height
            holder.binding.layoutPrint.layoutParams = printParams

            // The payment action is always hidden. A row whose secondaryCode is "deleted" also
            // hides print and swaps the delete and send icons, using the move-to-active icon for
            // send.
            holder.binding.layoutPayment.visibility = View.GONE
            if (model.secondaryCode == "deleted") {
                holder.binding.layoutPrint.visibility = View.GONE
                holder.binding.deleteImage.setImageResource(R.drawable.ic_delete_white_outline)
                holder.binding.sendImage.setImageResource(R.drawable.ic_move_to_active_white)
            } else {
                holder.binding.layoutPrint.visibility = View.VISIBLE
                holder.binding.deleteImage.setImageResource(R.drawable.ic_trash_white)
                holder.binding.sendImage.setImageResource(R.drawable.ic_send)
            }
        }

        /**
         * Reads the holder's position at click time, not at bind time, so the row still resolves
         * correctly after items move. In selection mode it reports the row's key, or "" for a null
         * primaryKey. Otherwise it reports a plain item click.
         */
        private fun handleItemClick(adapter: CreditNoteAdapter, holder: CreditNoteViewHolder, view: View) {
            if (adapter.isSelectionMode) {
                if (adapter.type == 4 && adapter.subType == 4) {
                    adapter.listener.onSelectionToggled(adapter.displayedList[holder.absoluteAdapterPosition].remarks, holder.absoluteAdapterPosition)
                } else {
                    adapter.listener.onSelectionToggled(adapter.displayedList[holder.absoluteAdapterPosition].primaryKey ?: "", holder.absoluteAdapterPosition)
                }
            } else {
                adapter.listener.onItemClick(holder.absoluteAdapterPosition)
            }
        }

        private fun handleCheckChanged(adapter: CreditNoteAdapter, model: CreditNoteDetail, holder: CreditNoteViewHolder, button: CompoundButton, isChecked: Boolean) {
            // Only a user press counts, so checked changes made during binding send nothing to the
            // listener.
            if (button.isPressed) {
                // An already-active row in subType 7 acts as an item click instead of a selection
                // toggle.
                if (adapter.subType == 7 && model.isActive) {
                    adapter.listener.onItemClick(holder.absoluteAdapterPosition)
                } else {
                    if (adapter.type == 4 && adapter.subType == 4) {
                        adapter.listener.onSelectionToggled(adapter.displayedList[holder.absoluteAdapterPosition].remarks, holder.absoluteAdapterPosition)
                    } else {
                        adapter.listener.onSelectionToggled(adapter.displayedList[holder.absoluteAdapterPosition].primaryKey ?: "", holder.absoluteAdapterPosition)
                    }
                }
            }
        }

        private fun onDeleteClick(adapter: CreditNoteAdapter, model: CreditNoteDetail, holder: CreditNoteViewHolder, view: View) {
            // Action code 0 means delete and is sent with the delete panel view.
            adapter.listener.onActionClick(0, model, holder.binding.layoutDelete)
        }

        private fun onSendClick(adapter: CreditNoteAdapter, model: CreditNoteDetail, holder: CreditNoteViewHolder, view: View) {
            // Action code 1 means send and is sent with the send panel view.
            adapter.listener.onActionClick(1, model, holder.binding.layoutSend)
        }

        private fun onPrintClick(adapter: CreditNoteAdapter, model: CreditNoteDetail, holder: CreditNoteViewHolder, view: View) {
            // Action code 2 means print and is sent with the print panel view.
            adapter.listener.onActionClick(2, model, holder.binding.layoutPrint)
        }
    }
    // endregion

    // region - LISTENER

    /**
     * Contract to notify host fragment/activity about adapter events.
     */
    interface CreditNoteListener {
        // called when an item is clicked outside selection mode
        fun onItemClick(position: Int)

        // request to toggle selection state for given id
        fun onSelectionToggled(id: String, position: Int)

        // passes a selection flag together with the displayed list
        fun onSelectAll(isSelectionMode: Boolean, displayedList: ArrayList<CreditNoteDetail>)

        // action: 0 = delete, 1 = send, 2 = print; layout is the clicked action view
        fun onActionClick(action: Int, model: CreditNoteDetail, layout: View)
    }
    // endregion
}
