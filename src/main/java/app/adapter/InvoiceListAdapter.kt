/*
 * Binds each PaymentDetails in a list to an invoice row, showing a name, a formatted date, a
 * number, a coloured status, notes, a rounded total, a clock icon and four swipe actions. The
 * adapter holds the list and the selection state (selectionMode, selectedPk, multipleSelectionPk),
 * and bind() reads that state on every rebind. The setters replace this state, and most of them
 * trigger a rebind. Row taps, checkbox presses and swipe-action clicks go only to the
 * ActionListener, so the caller must hand updated keys back through setSelectedKeys or
 * setSelectedKeysForItem before checkboxes change.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import database.ActivityConstants
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R
import constants.AppConstants
import app.databinding.InvoiceRowBinding
import app.detail.AppUtils
import app.detail.PaymentDetails
import org.json.JSONObject

/**
 * The list passed in is used as the backing list itself until setItems replaces it with a copy. A
 * non-empty selectedPk highlights the row whose accountId matches it. getDecimal, langCode and
 * langCountry are only passed on to the AppUtils formatting calls.
 */
class InvoiceListAdapter(val activity: Activity, val documentType : Int, private val list: ArrayList<PaymentDetails>,
                         val getDecimal : String, val langCode :String, val langCountry : String, private var selectedPk : String,
                         private val selectable: Boolean,
                         private val lockDrag: Boolean,
                         private var multipleSelectionPk : ArrayList<String>,
                         val listener: ActionListener) :
    RecyclerView.Adapter<InvoiceListAdapter.ViewHolder>() {

    /**
     * Read for the theme colour during selection and highlighting, and for the "NoNotesKeyMsg"
     * text shown when a row has no notes.
     */
    val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * Both fields are overwritten from the currency symbol array on every bind and used within
     * that same bind, so afterwards they hold the values of the row bound last.
     */
    var primaryText = ""
    var secondaryText = ""
    private var selectionMode = false
    /**
     * The setter is renamed so that it does not clash on the JVM with the setItems(list) function,
     * which has the same signature.
     */
    @set:JvmName("assignItems")
    var items = list
    /**
     * The JVM name is changed because the property getter already produces getItems().
     */
    @JvmName("itemList") fun getItems() = items
    private val swipeHelper = SwipeActionHelper()

    /**
     * The action codes passed to onActionClick are 0 for delete, 1 for send, 2 for payment and 3
     * for print, matching the swipe layouts in bind().
     */
    interface ActionListener {
        fun onActionClick(action: Int, paymentDetails : PaymentDetails,v : View)
        fun onItemClick(position: Int)
        fun onItemSelected(pk : String,position: Int)
        fun onSelectAllChanged(isSelectAll: Boolean, items : ArrayList<PaymentDetails>)

    }

    init {
        // The single helper is shared by all rows, and each row's swipe layout is registered with
        // it in onBindViewHolder.
        swipeHelper.setOpenOnlyOne(true)
    }

    inner class ViewHolder(val binding: InvoiceRowBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Casting the root context requires the row to be inflated with an Activity context.
         */
        private val itemHelper = AppUtils(binding.root.context as Activity)

        /**
         * The row is read at absoluteAdapterPosition, so this must run while the holder is bound,
         * as it is from onBindViewHolder.
         */
        fun bind() {
            val parcelableInvoiceDetail = items[absoluteAdapterPosition]
            val currencySymbol = AppUtils.getCurrencySymbol(parcelableInvoiceDetail.currency)
            // Element 1 of the array becomes primaryText and element 0 becomes secondaryText, and
            // both are passed to formatCurrencyAmount.
            primaryText = currencySymbol[1]
            secondaryText = currencySymbol[0]

            // With an empty company and names "A" and "B", the row shows "A B". Otherwise the
            // company is shown.
            binding.mainNameText.text = if (parcelableInvoiceDetail.company == "") {
                parcelableInvoiceDetail.firstName + " " + parcelableInvoiceDetail.lastName
            } else {
                parcelableInvoiceDetail.company
            }
            // website is parsed with toLong and passed to formatDate, so it must be a numeric
            // string. When it is empty, the current time from itemHelper is used instead.
            var website = parcelableInvoiceDetail.website
            if (website == ""){
                website = itemHelper.getCurrentTimeMillis().toString()
            }
            binding.invoicedText.text=AppUtils.formatDate(website!!.toLong(), 2, 1, 3, true, langCode, langCountry)
            binding.numberText.text ="#" + parcelableInvoiceDetail.priority

            // The flag defaults to 0 and is read from the "isroundoff" key only when extraJson is
            // non-empty and has that key. It then goes to every getRoundOffAmount call below.
            var isRoundOff = 0
            if (parcelableInvoiceDetail.extraJson != null && parcelableInvoiceDetail.extraJson != ""){
                val jsonObject = JSONObject(parcelableInvoiceDetail.extraJson)
                if (jsonObject.has("isroundoff")) {
                    isRoundOff = AppUtils.stringToInt(jsonObject.getString("isroundoff"))
                }
            }

            // Element 0 of the result is taken as the status name. Element 1 is parsed to an Int
            // and used as a colour resource id. email must parse as a Long.
            val statusObj = itemHelper.getStatusDetails(activity, 1,
                parcelableInvoiceDetail.reference, parcelableInvoiceDetail.email!!.toLong(),AppUtils. getRoundOffAmount(activity, "", parcelableInvoiceDetail.timezone, isRoundOff)[0].toDouble(),
                AppUtils.getRoundOffAmount(activity, "", parcelableInvoiceDetail.code, isRoundOff)[0].toDouble(), 0, getDecimal, langCode, langCountry)

            val statusName = statusObj[0].toString()
            binding.statusLayout.background.setColorFilter(ContextCompat.getColor(activity, statusObj[1].toString().toInt()), PorterDuff.Mode.SRC_ATOP)

            // For a partial status, the remaining amount is timezone minus code, without rounding.
            // For example, "100" and "40" give 60.0, which is then formatted with the row's
            // currency.
            if (parcelableInvoiceDetail.reference == activity.getString(R.string.partial)){
                binding.statusAmountText.visibility = View.VISIBLE
                binding.statusAmountText.setTextColor(ContextCompat.getColor(activity, statusObj[1].toString().toInt()))
                val total = parcelableInvoiceDetail.timezone!!.toDouble() - (parcelableInvoiceDetail.code!!.toDouble() - 0)
                val formattedAmount = AppUtils.formatCurrencyAmount(total.toString(), primaryText, false, true, secondaryText, true,"1",getDecimal, langCode, langCountry)
                binding.statusAmountText.text = formattedAmount
            }else{
                binding.statusAmountText.visibility = View.GONE
            }

            binding.statusText.text = statusName

            var reason : String? = parcelableInvoiceDetail.status
            val memo : String? = parcelableInvoiceDetail.total
            // The notes colour is reset here on every bind, before any later branch sets it to
            // white for a highlighted row.
            binding.notesText.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))
            // Shows both texts when both are set, otherwise the one that is set
            if ((!reason.isNullOrBlank() && !reason.isNullOrEmpty()) ||
                (!memo.isNullOrBlank() && !memo.isNullOrEmpty())
            ) {
                // When reason is "R" and memo is "M", the text is "M R". When only one of them is
                // set, that one is shown.
                if (reason.isNullOrBlank() ||
                    memo.isNullOrBlank()
                ) {
                    if (!memo.isNullOrBlank()) {
                        reason = memo
                    }
                } else {
                    reason = "$memo $reason"
                }

            } else {
                // When both are blank, the stored message is shown, with "No Notes" if the key is
                // missing.
                reason =prefs.getString("NoNotesKeyMsg", "No Notes")!!
            }

            binding.notesText.text = reason

            // The total shown is the rounded timezone amount, unlike the partial amount above,
            // which is not rounded.
            val formattedAmount = AppUtils.formatCurrencyAmount(AppUtils.getRoundOffAmount(activity, "", parcelableInvoiceDetail.timezone, isRoundOff)[0], primaryText, false, true, secondaryText, true,"1",getDecimal, langCode, langCountry)
            binding.totalAmountText.text = formattedAmount
            // The clock icon is shown when terms is longer than 3 characters or subtotal is "1".
            // With terms "abc" and subtotal "0", the icon is hidden.
            if (parcelableInvoiceDetail.terms==null || parcelableInvoiceDetail.terms == ""){
                if (parcelableInvoiceDetail.subtotal != null && parcelableInvoiceDetail.subtotal == "1"){
                    binding.clockImage.visibility = View.VISIBLE
                }else{
                    binding.clockImage.visibility = View.GONE
                }
            }else{
                if (parcelableInvoiceDetail.terms!!.length > 3){
                    binding.clockImage.visibility = View.VISIBLE
                }else{
                    if (parcelableInvoiceDetail.subtotal != null && parcelableInvoiceDetail.subtotal == "1"){
                        binding.clockImage.visibility = View.VISIBLE
                    }else{
                        binding.clockImage.visibility = View.GONE
                    }
                }
            }

            if (selectionMode) {
                // A default theme in dark mode uses blackSelected, a default theme in light mode
                // uses itemHelper's theme colour, and any other stored value is parsed as a colour
                // string.
                val color = if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor && AppUtils.isDarkMode(binding.root.context)){
                    ContextCompat.getColor(activity, R.color.blackSelected)
                }else if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor){
                    itemHelper.getThemeColor(binding.root.context as Activity)
                }else{
                    Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))

                }

                binding.checkBoxLayout.visibility = View.VISIBLE
                // The checkbox reflects multipleSelectionPk, and isVerified on the item is written
                // to match, so the item flags follow what the row shows.
                binding.checkBox.isChecked = multipleSelectionPk.contains(items[absoluteAdapterPosition].accountId)
                items[absoluteAdapterPosition].isVerified = binding.checkBox.isChecked

                if (binding.checkBox.isChecked){
                    // Checked rows get the selection colour at alpha 40, and unchecked rows stay
                    // white.
                    binding.mainLayout.setBackgroundColor(AppUtils.getColorWithAlpha(40, color))
                }else{
                    binding.mainLayout.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white))

                }

            } else {

                // Leaving selection mode clears isVerified on each row as it rebinds.
                binding.checkBox.isChecked = false
                binding.checkBoxLayout.visibility = View.GONE
                items[absoluteAdapterPosition].isVerified = false
                binding.mainLayout.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.white))
            }


            binding.frontLayout.setOnClickListener {
                if (selectionMode) {
                    // In selection mode, a tap reports the accountId and position for the caller
                    // to toggle, and this requires accountId to be non-null.
                    listener.onItemSelected(items[absoluteAdapterPosition].accountId!!,absoluteAdapterPosition)

                } else {
                    listener.onItemClick(absoluteAdapterPosition)
                }
            }

            // The isPressed check ignores changes made in code, such as the isChecked assignment
            // above while a recycled holder still has its old listener attached.
            binding.checkBox.setOnCheckedChangeListener { compoundButton, _ ->
                if (compoundButton.isPressed) {
                    listener.onItemSelected(items[absoluteAdapterPosition].accountId!!,absoluteAdapterPosition)
                }
            }

            // The highlight applies only on a tablet in landscape, outside selection mode and with
            // a selectedPk set.
            if (selectedPk != "" && !selectionMode && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isTablet(
                    activity
                )) {
                // The matching row gets a theme-coloured background with white text and a white
                // icon tint.
                if (selectedPk == parcelableInvoiceDetail.accountId) {
                    if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                        binding.mainLayout.setBackgroundColor(
                            itemHelper.getThemeColor(binding.root.context as Activity)
                        )
                    } else {
                        binding.mainLayout.setBackgroundColor(AppUtils.getThemeColorWithAlpha(255))
                    }

                    binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.invoicedText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.notesText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.white))

                } else {
                    // Holders are recycled, so rows that do not match must reset the colours a
                    // highlighted row may have left behind.
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.black))
                    binding.invoicedText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                    binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.pos_90_alpha))

                }

            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                binding.mainNameText.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.invoicedText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.numberText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.totalAmountText.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
                binding.clockImage.setColorFilter(ContextCompat.getColor(activity, R.color.pos_90_alpha))


            }

            // Match the swipe action heights to the measured row height
            binding.mainLayout.post {
                // post defers the sizing to a later UI message, when the row has normally been
                // measured. Each action layout is set to the row height minus 1.
                val deleteLayoutParams = binding.layoutDelete.layoutParams
                deleteLayoutParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutDelete.layoutParams = deleteLayoutParams

                val sendLayoutParams = binding.layoutSend.layoutParams
                sendLayoutParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutSend.layoutParams = sendLayoutParams

                val paymentLayoutParams = binding.layoutPayment.layoutParams
                paymentLayoutParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutPayment.layoutParams = paymentLayoutParams

                val printLayoutParams = binding.layoutPrint.layoutParams
                printLayoutParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutPrint.layoutParams = printLayoutParams

                // A carrier of "deleted" hides payment and print and swaps in the alternative
                // icons. Other rows show print, and show payment unless the reference is paid or
                // void.
                if (parcelableInvoiceDetail.carrier == "deleted") {
                    binding.layoutPayment.visibility = View.GONE
                    binding.layoutPrint.visibility = View.GONE
                    binding.deleteImage.setImageResource(R.drawable.ic_delete_white_outline)
                    binding.sendImage.setImageResource(R.drawable.ic_move_to_active_white)
                } else {
                    binding.deleteImage.setImageResource(R.drawable.ic_trash_white)
                    binding.sendImage.setImageResource(R.drawable.ic_send)
                    if (parcelableInvoiceDetail.reference != activity.getString(R.string.paid)
                        && parcelableInvoiceDetail.reference != activity.getString(R.string.void_status)
                    ) {
                        binding.layoutPayment.visibility = View.VISIBLE
                    } else {
                        binding.layoutPayment.visibility = View.GONE
                    }
                    binding.layoutPrint.visibility = View.VISIBLE
                }
            }

            // Action buttons
            if (documentType == 14) {
                // For documentType 14 and the default branch, delete is hidden only for view-only
                // permission. For 17, delete is shown only with full access.
                if (AppConstants.permissions.sales == ActivityConstants.ActivityTypeCodes.viewOnly()) {
                    binding.layoutDelete.visibility = View.GONE
                } else {
                    binding.layoutDelete.visibility = View.VISIBLE
                }
            }else if (documentType == 17) {
                if (AppConstants.permissions.bill == ActivityConstants.ActivityTypeCodes.fullAccess()) {
                    binding.layoutDelete.visibility = View.VISIBLE
                } else {
                    binding.layoutDelete.visibility = View.GONE
                }
            }else {
                if (AppConstants.permissions.invoice == ActivityConstants.ActivityTypeCodes.viewOnly()) {
                    binding.layoutDelete.visibility = View.GONE
                } else {
                    binding.layoutDelete.visibility = View.VISIBLE
                }
            }

            // Every action click sends the PaymentDetails captured during this bind, together with
            // the layout that was clicked as the anchor view.
            binding.layoutDelete.setOnClickListener {
                listener.onActionClick(0,parcelableInvoiceDetail,  binding.layoutDelete)
            }

            binding.layoutSend.setOnClickListener {
                listener.onActionClick(1,parcelableInvoiceDetail,  binding.layoutSend)
            }

            binding.layoutPayment.setOnClickListener {
                listener.onActionClick(2,parcelableInvoiceDetail, binding.layoutPayment)
            }

            binding.layoutPrint.setOnClickListener {
                listener.onActionClick(3,parcelableInvoiceDetail, binding.layoutPrint)
            }

        }
    }

    /**
     * Rows are inflated without being attached, and the RecyclerView adds them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = InvoiceRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The swipe state is keyed by the position string, so the key follows the position rather
        // than the item.
        swipeHelper.bind(holder.binding.swipeLayout,position.toString())
        holder.binding.swipeLayout.setLockDrag(lockDrag)

        if (documentType == 14) {
            // documentType 14 hides the whole status section, but bind() still computes the status
            // values.
            holder.binding.mainStatusLayout.visibility = View.GONE
        } else {
            holder.binding.mainStatusLayout.visibility = View.VISIBLE
        }
        holder.bind()

    }

    /**
     * The count always follows the current items list, which setItems replaces.
     */
    override fun getItemCount(): Int = items.size

    fun setItems(list: ArrayList<PaymentDetails>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = ArrayList(list)
        notifyDataSetChanged()
    }



    fun setSelectionMode(selectionMode: Boolean) {
        // Every row rebinds, so checkboxes and background colours switch together.
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }

    fun setSelectedPk(selectedPk: String?) {
        // A full rebind is needed because both the previously highlighted row and the new one must
        // repaint.
        this.selectedPk = selectedPk!!
        notifyDataSetChanged()
    }

    fun setSelectedKeys(multipleSelectionPk: ArrayList<String>) {
        // The keys are copied but no rebind is triggered, so checkboxes change only when rows next
        // rebind.
        this.multipleSelectionPk = ArrayList(multipleSelectionPk)
    }

    fun setSelectedKeysForItem(multipleSelectionPk: ArrayList<String>, position: Int) {
        this.multipleSelectionPk = ArrayList(multipleSelectionPk)
        // Only the row at position is rebound with the new keys.
        notifyItemChanged(position)
    }


    fun selectAll(isSelectAll: Boolean) {
        // The adapter changes no state here, and the listener receives the live items list rather
        // than a copy.
        listener.onSelectAllChanged(isSelectAll, items) // Passes the current items to the listener
    }
    fun clearSelectedKeys(){
        // No rebind is triggered, so checkboxes stay as drawn until the next notify.
        multipleSelectionPk = arrayListOf()

    }


}
