/*
 * Lists payment methods by name and image in a RecyclerView, supports searching by name through a
 * Filter, and tracks the selected method through each model's isSelected flag. Two lists are kept:
 * paymentMethods is the full set and filteredMethods is what is shown. The filter, updateList and
 * restoreSelection replace or adjust filteredMethods and then refresh the view. Clicks and list
 * changes are reported to the SelectionListener, and the selected row is tinted with a theme color
 * read from shared preferences.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PaymentTypeIconLayoutBinding
import app.detail.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evdedor.Models.PaymentMethodImagesModel
import com.evdedor.timetracker.R
import java.util.Locale

class PaymentMethodAdapter(private val context: Context,
                           paymentMethodImagesModelList: ArrayList<PaymentMethodImagesModel>,
                           selectedPaymentMethodCallBack: SelectionListener
) :
    RecyclerView.Adapter<PaymentMethodAdapter.PaymentViewHolder>() {

    /**
     * This is the full list the filter searches; only updateList replaces it.
     */
    var paymentMethods: ArrayList<PaymentMethodImagesModel> = paymentMethodImagesModelList
        private set

    /**
     * This is a new list, but its models are the same objects as in paymentMethods, so a change to
     * isSelected on one is seen through the other.
     */
    var filteredMethods: ArrayList<PaymentMethodImagesModel> = ArrayList(paymentMethods)

    private val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    /**
     * onMethodSelected receives the payment id and the row index within filteredMethods;
     * onListChanged receives the list now shown after filtering or updateList.
     */
    interface SelectionListener {
        fun onMethodSelected(paymentId: Int, position: Int)
        fun onListChanged(list: ArrayList<PaymentMethodImagesModel>)
    }

    val selectionListener: SelectionListener = selectedPaymentMethodCallBack

    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matching is a case-insensitive substring test on name using Locale.ROOT: "card"
             * matches "MasterCard", and an empty constraint keeps every method. Filter runs this
             * step on a worker thread.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filteredItems = ArrayList<PaymentMethodImagesModel>()

                filteredItems.addAll(paymentMethods.filter { it.name.lowercase(Locale.ROOT).contains(constraint.toString().lowercase(Locale.ROOT)) })
                filterResults.values = filteredItems
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Filter calls this on the UI thread. The listener is told only after the view has
                // been refreshed with the new list.
                results?.values?.let { values ->
                    filteredMethods = values as ArrayList<PaymentMethodImagesModel>
                    notifyDataSetChanged()
                    selectionListener.onListChanged(filteredMethods)
                }
            }
        }
    }

    inner class PaymentViewHolder (private val binding: PaymentTypeIconLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        /**
         * The item view's context must be an Activity, or this cast throws when the holder is
         * created.
         */
        val utils: AppUtils = AppUtils(itemView.context as Activity)
        val titleView: TextView = itemView.findViewById(R.id.tvIconName)
        val imageView: ImageView = itemView.findViewById(R.id.paymentMethodLogo)
        val layout: RelativeLayout = itemView.findViewById(R.id.rlMainLayout)
    }

    override fun getItemCount(): Int {
        return filteredMethods.size
    }

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {

        holder.titleView.text = filteredMethods[position].name
        holder.titleView.alpha = 0.5f

        // The mastercard mipmap is shown as a placeholder while image_path loads.
        Glide.with(context).load(filteredMethods[position].image_path)
            .apply(RequestOptions().placeholder(R.mipmap.mastercard)).into(holder.imageView)

        val colorCode: Int
        // If the saved theme equals THEME_DARK, dark mode uses blackSelected and light mode uses
        // the utility's theme color. Any other saved value is parsed as a color string, with
        // "#007aff" as the default when nothing is saved.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            colorCode = if (AppUtils.isDarkMode(context)) {
                ContextCompat.getColor(context, R.color.blackSelected)
            } else {
                holder.utils.getThemeColor(context as Activity)
            }
        } else {
            colorCode = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        }

        if (filteredMethods[position].isSelected){
            // A selected row gets the theme color at alpha 40 as a light tint; other rows are
            // white.
            holder.layout.setBackgroundColor(AppUtils.withAlpha(40, colorCode))
        }else{
            holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        // Clearing runs over paymentMethods, which holds the same model objects as
        // filteredMethods, so every other selection is dropped first. Because this row's flag is
        // also cleared, the toggle that follows always leaves this row selected. The position
        // passed on is the index in filteredMethods, and no redraw happens here.
        holder.layout.setOnClickListener {
            for (paymentMethod in paymentMethods){
                paymentMethod.isSelected = false
            }
            filteredMethods[position].isSelected =!filteredMethods[position].isSelected
            selectionListener.onMethodSelected(filteredMethods[position].payment_id,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        val itemBinding = PaymentTypeIconLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PaymentViewHolder(itemBinding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(paymentMethodImagesModelList: ArrayList<PaymentMethodImagesModel>) {
        // Both lists are rebuilt as copies of the argument, which drops any active filter; the
        // listener is then given the new list that is shown.
        paymentMethods = ArrayList(paymentMethodImagesModelList)
        filteredMethods = ArrayList(paymentMethodImagesModelList)
        notifyDataSetChanged()
        selectionListener.onListChanged(filteredMethods)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun restoreSelection(paymentMethodImagesModelList: ArrayList<PaymentMethodImagesModel>) {
        // The id comes from the first selected entry of the given list, or 0 if none is selected.
        // For example, if the entry with payment_id 5 is selected there, the shown row with id 5
        // is selected again.
        val selected = paymentMethodImagesModelList.filter { it.isSelected }
        val selectedMethodId = if (selected.isNotEmpty()){
            paymentMethodImagesModelList.filter { it.isSelected }[0].payment_id
        }else{
            0
        }

        // Deselect all
        for (paymentMethod in filteredMethods){
            paymentMethod.isSelected = false
        }

        // If no shown row has that id, every shown row stays deselected.
        if(filteredMethods.size > 0){
            val selectedCard = filteredMethods.filter { it.payment_id == selectedMethodId }
            if (selectedCard.isNotEmpty()) filteredMethods.filter { it.payment_id == selectedMethodId  }[0].isSelected = true
        }
        notifyDataSetChanged()
    }
}
