/*
 * Shows expense records as swipeable RecyclerView rows, with a multi-select mode and a highlighted
 * current row on landscape tablets. The hosting screen passes in the items, locale settings, the
 * drag flag, the selected keys and a Listener. It then drives the adapter through
 * setDisplayedItems, isSelectionMode, selectedPk and the selected-key setters; several of these
 * call notifyDataSetChanged, so a change redraws the list. Each bind reads its row from
 * displayedItems and matches selection against the item's title. Row taps, checkbox presses and
 * the swipe buttons are all reported back through the Listener rather than handled here.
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
import app.databinding.InvoiceRowBinding
import app.detail.AppUtils
import app.detail.MediaItem
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import org.json.JSONObject

/**
 * The constructor's selectedPk feeds the selectedPk property declared lower down, whose setter
 * triggers a full refresh. dragEnabled is applied to every bound row's swipe layout, and
 * selectedPks holds the titles of the checked rows.
 */
class ExpenseAdapter(
    val activity: Activity,
    private val items: ArrayList<MediaItem>,
    val decimalSeparator: String,
    val langCode: String,
    val langCountry: String,
    selectedPk: String,
    private val dragEnabled: Boolean,
    private var selectedPks: ArrayList<String>,
    val listener: Listener
) : RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder>() {

    val preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE)
    /**
     * These two fields are shared by the whole adapter and are overwritten on every bind, so after
     * a scroll they hold the values of whichever row was bound last.
     */
    var currencyPattern: String = ""
    var currencySymbol: String = ""
    private var swipeHelper: SwipeActionHelper? = null
    /**
     * This starts as the same list object as items, so the two stay in step until
     * setDisplayedItems replaces it with a copy.
     */
    private var displayedItems: ArrayList<MediaItem> = items
    /**
     * Toggling this redraws every row, because bind shows or hides the checkbox and resets each
     * row's background from this flag.
     */
    var isSelectionMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // With only one row allowed open at a time, swiping a row closes any other row that is
        // already showing its actions.
        swipeHelper = SwipeActionHelper()
        swipeHelper?.setOpenOnlyOne(true)
    }

    interface Listener {
        fun onItemSelected(position: Int)
        fun onSelectionToggled(pk: String, position: Int)
        fun onSelectionChanged(selected: Boolean, allItems: ArrayList<MediaItem>)
        fun onItemActionClicked(action: Int, item: MediaItem, v: View)
    }
    fun setDisplayedItems(list: ArrayList<MediaItem>) {
        // The list is copied, so later changes to the caller's list are not seen until this is
        // called again.
        displayedItems = ArrayList(list)
        notifyDataSetChanged()
    }

    fun getDisplayedItems(): ArrayList<MediaItem> {
        return displayedItems
    }

    fun notifySelectAll(selectAll: Boolean) {
        // Passes the currently displayed list, not the full items list, so select-all or clear-all
        // covers only the rows now shown.
        listener.onSelectionChanged(selectAll, displayedItems)
    }
    fun clearSelectedPks() {
        // This does not refresh the list; the checkboxes keep their old state until the next bind
        // or notify.
        selectedPks = arrayListOf()
    }
    fun setSelectedPksAndRefresh(selectedPk: ArrayList<String>, position: Int) {
        // Only the given position is redrawn. Rows whose checked state changed elsewhere stay
        // stale until they are rebound.
        this.selectedPks = ArrayList(selectedPk)
        notifyItemChanged(position)
    }
    fun setSelectedPks(selectedPk: ArrayList<String>) {
        this.selectedPks = ArrayList(selectedPk)
    }

    fun getSelectedPks(): ArrayList<String> {
        // Returns the adapter's own list rather than a copy, so a caller that changes it changes
        // the selection the next bind will read.
        return selectedPks
    }

    var selectedPk: String = selectedPk
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpenseViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val binding = InvoiceRowBinding
            .inflate(inflater, parent, false)

        return ExpenseViewHolder(binding)
    }
    override fun onBindViewHolder(holder: ExpenseViewHolder, position: Int) {
        // The swipe state is keyed by the position as text, so a row that moves to another
        // position is tracked under the new key.
        swipeHelper?.bind(holder.binding.swipeLayout, position.toString())
        holder.binding.swipeLayout.setLockDrag(dragEnabled)
        holder.bind()
    }

    override fun getItemCount(): Int = displayedItems.size

    inner class ExpenseViewHolder(
        val binding: InvoiceRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private val helper = AppUtils(binding.root.context as Activity)

        init {
            binding.invoicedText.text = preferences.getString("InvoicedKey", "Invoiced")
        }

        fun bind() {
            // The row data is read by absoluteAdapterPosition at bind time; click lambdas below
            // read it again when they fire, so they act on the item at that moment.
            val item = displayedItems[absoluteAdapterPosition]
            // Index 0 of the returned parts becomes the symbol and index 1 the pattern.
            val currency = AppUtils.getCurrencyParts(item.license)
            currencyPattern = currency[1]
            currencySymbol = currency[0]
            val totalAmount: String

            var bt =
                if (item.label == "") "${item.duration} ${item.genre}" else item.label

            binding.mainNameText.text = bt
            // An empty hash falls back to the current time in milliseconds. Any other value must
            // be a whole number, or toLong throws NumberFormatException.
            val hash = if (item.hash == "") helper.getCurrentTimeMillis().toString()
            else item.hash

            bt = AppUtils.formatDate(
                hash.toLong(),
                2,
                1,
                3,
                true,
                langCode,
                langCountry
            )
            binding.dateText.text = bt

            bt = "#${item.version}"
            binding.numberText.text = bt

            val tagss = item.tags

            val json = if (tagss != null && tagss != "") {
                // A tags string that is not valid JSON makes JSONObject throw JSONException during
                // bind.
                JSONObject(tagss)
            } else null

            // Stays 0 unless the tags JSON has an "isroundoff" key; that value is passed to
            // formatAmount as the rounding argument.
            var roundOffQty = 0
            if (json?.has("isroundoff") == true) {
                roundOffQty = AppUtils.toIntValue(json.getString("isroundoff"))
            }

            totalAmount = AppUtils.formatAmount(
                activity,
                activity.resources.getString(R.string.expense),
                item.modifiedAt,
                roundOffQty
            )[0]

            binding.totalAmountText.text = AppUtils.formatCurrency(
                Regex(",").replace(totalAmount, "."),
                "",
                false,
                false,
                currencySymbol,
                true,
                "",
                decimalSeparator,
                langCode,
                langCountry
            )

            // The status layout is always hidden, yet its text is still filled in below from the
            // thumbnail or the preference fallback.
            binding.statusLayout.visibility = View.GONE
            binding.statusAmountText.text =
                if (item.thumbnail != "") item.thumbnail
                else preferences.getString(
                    "CategoryKey",
                    "Category"
                )

            var notes: String? = item.summary
            // The notes colour is set on every bind because the highlight branch below can paint
            // it white, and a recycled row would otherwise keep that colour.
            binding.notesText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.pos_50_alpha
                )
            )
            if (notes.isNullOrBlank() || notes.isNullOrEmpty()) {
                // Blank or empty notes are replaced by the stored "NoNotesKeyMsg" text, with "No
                // Notes" as its default.
                notes = preferences.getString("NoNotesKeyMsg", "No Notes")!!
            }
            binding.notesText.text = notes

            // The clock icon shows whenever extension is longer than 3 characters. Otherwise it
            // shows only when author is exactly "1"; for example, an extension of "ab" with author
            // "0" hides it.
            if (item.extension == null || item.extension == ""
                || item.extension.length <= 3
            ) {
                if (item.author == null || item.author != "1") {
                    binding.clockImage.visibility = View.GONE
                } else {
                    binding.clockImage.visibility = View.VISIBLE
                }
            } else {
                binding.clockImage.visibility = View.VISIBLE
            }

            // The invoiced label is shown only when path is longer than 5 characters; null or
            // shorter paths hide it.
            if (item.path != null && item.path.length > 5) {
                binding.invoicedText.visibility = View.VISIBLE
            } else {
                binding.invoicedText.visibility = View.GONE
            }

            if (isSelectionMode) {
                // If the stored theme colour equals the default, the highlight comes from dark
                // mode or the helper's theme colour. Otherwise the stored string is parsed, and
                // Color.parseColor throws IllegalArgumentException on text it cannot parse.
                val codeStr = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                    if (AppUtils.isDarkMode(itemView.context)) {
                        ContextCompat.getColor(activity, R.color.blackSelected)
                    } else {
                        helper.getThemeColor(this.itemView.context as Activity)
                    }
                } else {
                    Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
                }
                binding.checkBoxLayout.visibility = View.VISIBLE
                binding.checkBox.isChecked = selectedPks.contains(
                    displayedItems[absoluteAdapterPosition].title
                )
                // Writes the checked state back into the item's ready flag, so the data list
                // reflects what the row shows after each bind.
                displayedItems[absoluteAdapterPosition].ready = binding.checkBox.isChecked
                if (binding.checkBox.isChecked) {
                    // The highlight colour is passed to applyAlpha with 40 before it is used as
                    // the row background.
                    val resultColor = AppUtils.applyAlpha(40, codeStr)
                    binding.mainLayout.setBackgroundColor(resultColor)
                } else {
                    binding.mainLayout.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.white)
                    )
                }
            } else {
                binding.checkBox.isChecked = false
                binding.checkBoxLayout.visibility = View.GONE
                // Leaving selection mode clears ready on each row as it is rebound, not on the
                // whole list at once.
                displayedItems[absoluteAdapterPosition].ready = false
                binding.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.white)
                )
            }
            binding.frontLayout.setOnClickListener {
                // Row taps toggle selection by title while in selection mode; otherwise they
                // report a normal item selection by position.
                if (isSelectionMode) {
                    listener.onSelectionToggled(
                        displayedItems[absoluteAdapterPosition].title,
                        absoluteAdapterPosition
                    )
                } else {
                    listener.onItemSelected(absoluteAdapterPosition)
                }
            }
            binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    listener.onSelectionToggled(
                        displayedItems[absoluteAdapterPosition].title,
                        absoluteAdapterPosition
                    )
                }
            }

            // Users whose expense permission equals the view-only code lose the delete swipe
            // action.
            if (AppConstants.userPermissions.expense == ActivityConstants.ActivityTypeCodes.getViewOnlyCode()) {
                binding.layoutDelete.visibility = View.GONE
            } else {
                binding.layoutDelete.visibility = View.VISIBLE
            }

            binding.layoutDelete.setOnClickListener {
                // The action codes sent to the listener are 0 for delete, 1 for send and 2 for
                // convert, each with the tapped button view.
                listener.onItemActionClicked(0, displayedItems[absoluteAdapterPosition], binding.layoutDelete)
            }

            binding.layoutSend.setOnClickListener {
                listener.onItemActionClicked(1, displayedItems[absoluteAdapterPosition], binding.layoutSend)
            }

            binding.layoutConvertToInvoice.setOnClickListener {
                listener.onItemActionClicked(2, displayedItems[absoluteAdapterPosition], binding.layoutConvertToInvoice)
            }

            // The current-row highlight applies only outside selection mode, with a non-empty
            // selectedPk, in landscape on a tablet, and only to the row whose title matches.
            if (selectedPk != "" && !isSelectionMode) {
                if ((activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) && AppUtils.isTablet(
                        activity
                    )
                ) {
                    if (selectedPk == item.title) {
                        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                            binding.mainLayout.setBackgroundColor(helper.getThemeColor(itemView.context as Activity))
                            val white = ContextCompat.getColor(activity, R.color.white)
                            binding.mainNameText.setTextColor(white)
                            binding.dateText.setTextColor(white)
                            binding.numberText.setTextColor(white)
                            binding.notesText.setTextColor(white)
                            binding.totalAmountText.setTextColor(white)
                            binding.statusAmountText.setTextColor(white)
                            binding.clockImage.setColorFilter(white)
                            binding.invoicedText.setTextColor(white)
                        } else {
                            binding.mainLayout.setBackgroundColor(AppUtils.getThemeColorWithAlpha(255))
                            val white = ContextCompat.getColor(activity, R.color.white)
                            binding.mainNameText.setTextColor(white)
                            binding.dateText.setTextColor(white)
                            binding.numberText.setTextColor(white)
                            binding.notesText.setTextColor(white)
                            binding.totalAmountText.setTextColor(white)
                            binding.statusAmountText.setTextColor(white)
                            binding.clockImage.setColorFilter(white)
                            binding.invoicedText.setTextColor(white)
                        }
                    } else {
                        // Rows that are not highlighted are reset to white and default text
                        // colours, because recycled views may still carry the highlight.
                        this.itemView.setBackgroundColor(
                            ContextCompat.getColor(
                                activity, R.color.white
                            )
                        )
                        val blackColor = ContextCompat.getColor(activity, R.color.black)
                        binding.mainNameText.setTextColor(blackColor)
                        val pos90Alpha = ContextCompat.getColor(activity, R.color.pos_90_alpha)
                        binding.dateText.setTextColor(pos90Alpha)
                        binding.numberText.setTextColor(pos90Alpha)
                        binding.totalAmountText.setTextColor(pos90Alpha)
                        binding.statusAmountText.setTextColor(pos90Alpha)
                        binding.clockImage.setColorFilter(pos90Alpha)
                        binding.invoicedText.setTextColor(pos90Alpha)
                    }
                } else {
                    this.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            activity, R.color.white
                        )
                    )
                    val blackColor = ContextCompat.getColor(activity, R.color.black)
                    binding.mainNameText.setTextColor(blackColor)
                    val pos90Alpha = ContextCompat.getColor(activity, R.color.pos_90_alpha)
                    binding.dateText.setTextColor(pos90Alpha)
                    binding.numberText.setTextColor(pos90Alpha)
                    binding.totalAmountText.setTextColor(pos90Alpha)
                    binding.statusAmountText.setTextColor(pos90Alpha)
                    binding.clockImage.setColorFilter(pos90Alpha)
                    binding.invoicedText.setTextColor(pos90Alpha)
                }
            } else {
                // This reset also covers rows bound in selection mode. It changes only itemView's
                // background and the text colours, while mainLayout keeps the colour chosen by the
                // selection branch.
                this.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity, R.color.white
                    )
                )
                val blackColor = ContextCompat.getColor(activity, R.color.black)
                binding.mainNameText.setTextColor(blackColor)
                val pos90Alpha = ContextCompat.getColor(activity, R.color.pos_90_alpha)
                binding.dateText.setTextColor(pos90Alpha)
                binding.numberText.setTextColor(pos90Alpha)
                binding.totalAmountText.setTextColor(pos90Alpha)
                binding.statusAmountText.setTextColor(pos90Alpha)
                binding.clockImage.setColorFilter(pos90Alpha)
                binding.invoicedText.setTextColor(pos90Alpha)
            }

            // Once the row is measured, size the swipe action buttons to its height
            binding.mainLayout.post {
                // The print and payment swipe actions are always hidden for expense rows.
                binding.layoutPrint.visibility = View.GONE
                binding.layoutPayment.visibility = View.GONE
                val lp = binding.layoutDelete.layoutParams
                // Each action button is made one pixel shorter than the measured row; for a
                // 120-pixel row they become 119.
                lp.height = binding.mainLayout.measuredHeight - 1
                binding.layoutDelete.layoutParams = lp

                val lp1 = binding.layoutSend.layoutParams
                lp1.height = binding.mainLayout.measuredHeight - 1
                binding.layoutSend.layoutParams = lp1

                val lp2 = binding.layoutConvertToInvoice.layoutParams
                lp2.height = binding.mainLayout.measuredHeight - 1
                binding.layoutConvertToInvoice.layoutParams = lp2

                binding.imgConvertToInvoice.setColorFilter(
                    ContextCompat.getColor(
                        activity, R.color.white
                    )
                )

                // Convert-to-invoice is hidden when the app's package name equals a specific
                // package or when isFeatureEnabled(1) returns false.
                if ((activity.packageName == "com.evdedor.posandroid" ||
                            !AppUtils.isFeatureEnabled(1))
                ) {
                    binding.layoutConvertToInvoice.visibility = View.GONE
                } else {
                    binding.layoutConvertToInvoice.visibility = View.VISIBLE
                }

                // Items whose coverUrl is "deleted" offer send with a move-to-active icon and an
                // outline delete icon, and never offer convert.
                if (item.coverUrl == "deleted") {
                    binding.layoutSend.visibility = View.VISIBLE
                    binding.sendImage.setImageResource(R.drawable.ic_move_to_active_white)
                    binding.deleteImage.setImageResource(R.drawable.ic_delete_white_outline)
                    binding.layoutConvertToInvoice.visibility = View.GONE
                } else {
                    // Active items hide send and use the trash icon, and they recheck the same
                    // package and feature rule for convert.
                    binding.layoutSend.visibility = View.GONE
                    binding.deleteImage.setImageResource(R.drawable.ic_trash_white)
                    binding.layoutConvertToInvoice.visibility =
                        if (activity.packageName == "com.evdedor.posandroid" ||
                            !AppUtils.isFeatureEnabled(1)
                        ) View.GONE else View.VISIBLE
                }
            }
        }

    }

}
