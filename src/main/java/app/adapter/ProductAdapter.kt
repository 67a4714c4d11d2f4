/*
 * Lists products in a RecyclerView with text search, a multi-select edit mode and a highlighted
 * single selection, reporting taps to an OnItemClickListener. The constructor and setProducts
 * point both allProducts and displayedProducts at one list; getFilter matches against allProducts
 * and swaps displayedProducts for the result, and every bind and click reads displayedProducts by
 * absoluteAdapterPosition. Edit mode checks rows against the shared
 * ProductConstants.selectedProductIds, while normal mode compares each row with selectedProductID.
 * Binding also writes size and unitName back into the ProductDetail objects, so those values stay
 * on the shared list after a row is shown.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import database.DatabaseHelper2
import app.databinding.ProductItemBinding
import app.detail.AppUtils
import app.detail.ProductDetail
import product.list.ProductConstants
import com.evdedor.Activity.TabletActivity
import com.evdedor.timetracker.R
import java.util.Locale

class ProductAdapter(
    parcelableProductDetailArrayList: ArrayList<ProductDetail>,
    val context: Context,
    val companyCurreny: String,
    selectedProductID: String,
    val type: String,
    val langCountry: String,
    val langCode: String,
    val getDecimal: String,
    val itemClick : OnItemClickListener
) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>(),Filterable {

    /**
     * Rebuilt on every bind, so it only ever holds the name text of the row bound most recently.
     */
    private var builder: StringBuilder? = null
    /**
     * Adapter-wide rather than per row: any bind of a row that matches the selection overwrites
     * it. Click callbacks pass it along, so it reports the last matching row that was bound, not
     * necessarily one that is on screen now.
     */
    private var selectedPosition: Int = 0
    private var isEditMode = false

    /**
     * Starts as the same list object as allProducts. A non-empty search replaces it with a new
     * list, and an empty search points it back at allProducts itself.
     */
    var displayedProducts: ArrayList<ProductDetail> = parcelableProductDetailArrayList
    var selectedProductID: String = selectedProductID
        private set
    var allProducts: ArrayList<ProductDetail> = parcelableProductDetailArrayList
        private set
    val isStockDisplayed: Boolean

    init {
        // the stock display setting is read once when the adapter is created
        val db = DatabaseHelper2(context)
        db.open()
        val status: String = db.getSetting(5, 2, "isDisplayStockInProduct").toString()
        db.close()
        // A null setting becomes the text "null" through toString before AppUtils.toBoolean
        // converts it.
        isStockDisplayed = AppUtils.toBoolean(status)
    }

    fun setEditMode(editMode: Boolean) {
        this.isEditMode = editMode
        // Every visible row is rebound so that checkboxes show or hide and highlights switch
        // between the edit-mode and normal rules.
        notifyDataSetChanged()
    }

    fun setSelectedProductId(selected: String) {
        this.selectedProductID = selected
        // A full rebind is needed because the old highlighted row must go back to white and the
        // new one must be tinted.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(ProductItemBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    fun setProducts(parcelableProductDetailArrayList:ArrayList<ProductDetail>){
        // Both fields get the same list object, and any active search text is not reapplied until
        // the filter runs again.
        this.displayedProducts = parcelableProductDetailArrayList
        this.allProducts = parcelableProductDetailArrayList
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter(){
            /**
             * Filter runs this off the main thread, and it reads allProducts, which setProducts
             * may replace on the main thread.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {

                val results = FilterResults()

                var filteredProducts: ArrayList<ProductDetail> = arrayListOf()

                // Only the empty test uses the trimmed text; matching below uses the untrimmed
                // constraint. So "  " shows every product, while " ab" only matches fields that
                // contain a space before "ab".
                val charString = constraint.toString().trim { it <= ' ' }
                if (!charString.equals("", true)) {
                    for (i in allProducts.indices) {

                        if (allProducts[i].itemCode.isEmpty()) {
                            allProducts[i].itemCode = ""
                        }

                        if (allProducts[i].brand.isEmpty()) {
                            allProducts[i].brand = ""
                        }

                        if (allProducts[i].model.isEmpty()) {
                            allProducts[i].model = ""
                        }

                        if (allProducts[i].categoryName.isEmpty()) {
                            allProducts[i].categoryName = ""
                        }

                        // Case-insensitive substring match on brand, model, category name or item
                        // code, lowercased with the default locale. For example, "acme" matches
                        // the brand "ACME Tools".
                        if (allProducts[i].brand.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())) ||
                            allProducts[i].model.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())) ||
                            allProducts[i].categoryName.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())) ||
                            allProducts[i].itemCode.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))) {
                            filteredProducts.add(allProducts[i])
                        }
                    }
                } else {
                    // The full list itself is shared, not a copy.
                    filteredProducts = allProducts
                }
                results.values = filteredProducts
                return results
            }

            /**
             * Runs on the main thread. A null result leaves the current list as it is, and any
             * other value is cast to ArrayList<ProductDetail>.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.values?.let {
                    displayedProducts = it as ArrayList<ProductDetail>
                    notifyDataSetChanged()
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return if (displayedProducts.size==-1) 0 else displayedProducts.size
    }

    inner class ProductViewHolder(private val binding : ProductItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Theme color, placeholder texts and the stock label all come from this preferences file
         * on each bind.
         */
        private val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        /**
         * The cast means the adapter's context must be an Activity, or creating any view holder
         * throws ClassCastException.
         */
        private val utils: AppUtils = AppUtils(context as Activity)

        fun bind() {

            // Reset to white first, because a recycled view may still carry the tint of the row it
            // showed before.
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )

            // absoluteAdapterPosition can be -1 or past the end while the list is changing, so the
            // row is only filled when it points inside displayedProducts.
            if (displayedProducts.size > absoluteAdapterPosition && absoluteAdapterPosition >= 0) {
                val data = displayedProducts[absoluteAdapterPosition]

                var selectedColor = 0
                if (isEditMode) {

                    // Picks the highlight color. If the stored theme equals
                    // AppUtils.defaultThemeColor and dark mode is on, it uses blackSelected. If
                    // the stored theme is the default without dark mode, it uses
                    // utils.getThemeColor. Any other stored value is parsed as a color string,
                    // which throws IllegalArgumentException if it is malformed.
                    selectedColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor
                        && AppUtils.isDarkMode(
                            context
                        )
                    ) ContextCompat.getColor(
                        context,
                        R.color.blackSelected
                    ) else if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) utils.getThemeColor(
                        context as Activity
                    ) else Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )

                    binding.checkBox.visibility = View.VISIBLE

                    binding.mainLayout.setPadding(10, 10, 10, 10)

                    // The membership test uses the global ProductConstants.selectedProductIds set,
                    // so the selection survives rebinding and is shared by anything else that
                    // reads that set.
                    if (ProductConstants.selectedProductIds.contains(data.productCode)) {
                        itemView.setBackgroundColor(
                            AppUtils.withAlpha(
                                40,
                                selectedColor
                            )
                        )
                        selectedPosition = absoluteAdapterPosition
                        // Setting isChecked here does not report a click, because the checkbox
                        // listener ignores changes that are not pressed.
                        binding.checkBox.isChecked = true
                    } else {
                        itemView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                        binding.checkBox.isChecked = false
                    }
                } else {
                    // Outside edit mode the checkbox is hidden and cleared, so a recycled view
                    // never shows a stale check.
                    binding.checkBox.visibility = View.GONE
                    binding.checkBox.isChecked = false
                    binding.mainLayout.setPadding(10, 10, 10, 10)

                    if (selectedProductID == data.productCode) {
                        // The matching row is tinted only when the context is a TabletActivity, or
                        // when the package name matches and AppUtils.isPosEnabled is true.
                        // Otherwise it stays white, although it is still recorded as
                        // selectedPosition.
                        if (context !is TabletActivity &&
                            !(context.packageName.equals("com.evdedor.posandroid", true)
                                    && AppUtils.isPosEnabled(context))
                        ) {
                            itemView.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        } else {
                            // Uses the same three-way color choice as edit mode.
                            selectedColor = if (preferences.getString("themeSelectedColor", "") ==
                                AppUtils.defaultThemeColor &&
                                AppUtils.isDarkMode(context)
                            ) ContextCompat.getColor(context, R.color.blackSelected)
                            else if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor)
                                utils.getThemeColor(context as Activity)
                            else Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))

                            if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor)
                                itemView.setBackgroundColor(
                                    AppUtils.withAlpha(
                                        40,
                                        selectedColor
                                    )
                                )
                             else itemView.setBackgroundColor(
                                AppUtils.withAlpha(
                                    40,
                                    selectedColor
                                )
                            )

                        }
                        // Recorded whether or not the row was tinted, so clicks carry this
                        // position either way.
                        selectedPosition = absoluteAdapterPosition

                    } else {
                        itemView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                    }
                }

                // The name is the brand followed by the item code in parentheses, so brand "Acme"
                // with code "A1" gives "Acme (A1)". With an empty brand the result is " (A1)",
                // including the leading space.
                builder = StringBuilder()

                //write brand and product code
                if (data.brand != null && !data.brand.equals("", true)) {
                    builder!!.append(data.brand)
                }
                if (data.itemCode != null && !data.itemCode.equals(
                        "",
                        true
                    )
                
                ) builder!!.append(" (" + data.itemCode + ")")

                // An empty size is replaced with the company currency on the product object
                // itself, so the fallback stays after this bind.
                if (data.size == null || data.size == "") {
                    data.size = companyCurreny
                }

                // The first piece of the size text, as AppUtils.splitString returns it, becomes
                // unitName and is passed as the unit to every formatAmount call below.
                val symbol = AppUtils.splitString(data.size)[0]

                data.unitName = symbol

                binding.tvProductName.text = builder
                // In both branches the shown amount comes from taxRate when type is a purchase
                // order, bill or debit note, and from sku otherwise. A value of exactly "0" is
                // replaced by AppConstants.ZERO_CODE before formatting.
                if (data.price == "0") {
                    // type is compared with localized resource strings, so it has to be passed in
                    // the same language as those resources.
                    if (type != "" &&
                        (type == context.resources.getString(R.string.po)
                                || type == context.resources.getString(R.string.bills)
                                || type == context.resources.getString(R.string.debitnotes))) {
                        if (data.taxRate != null && data.taxRate == "0") {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                AppConstants.ZERO_CODE,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        } else {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                data.taxRate,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        }
                    } else {
                        if (data.sku != null && data.sku == "0") {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                AppConstants.ZERO_CODE,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        } else {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                data.sku,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        }
                    }
                } else {
                    // Same choice of field as the branch above, for a price that is not "0".
                    if (type != "" &&
                        (type == context.resources.getString(R.string.po)
                                || type == context.resources.getString(R.string.bills)
                                || type == context.resources.getString(R.string.debitnotes))
                    ) {
                        if (data.taxRate != null && data.taxRate == "0") {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                AppConstants.ZERO_CODE,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        } else {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                data.taxRate,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        }
                    } else {
                        if (data.sku != null && data.sku == "0") {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                AppConstants.ZERO_CODE,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        } else {
                            binding.productAmountText.text = AppUtils.formatAmount(
                                data.sku,
                                "",
                                false,
                                false,
                                data.unitName,
                                true,
                                "",
                                getDecimal,
                                langCode,
                                langCountry
                            )
                        }
                    }
                }

                // A blank or whitespace-only category shows the "NoCategoryKey" preference text,
                // falling back to "No Category".
                if (data.categoryName != null && data.categoryName.toString().trim() != ""
                ) {
                    binding.categoryNameText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.pos_90_alpha
                        )
                    )
                    binding.categoryNameText.text = data.categoryName
                } else {
                    binding.categoryNameText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.pos_90_alpha
                        )
                    )
                    binding.categoryNameText.text = preferences.getString("NoCategoryKey",
                        "No Category"
                    )
                }
                // The model field fills the notes line. If it is blank, the "NoNotesKeyMsg"
                // preference text is shown, falling back to "No Notes".
                if (data.model != null && data.model.toString().trim() != ""
                ) {
                    binding.productNotesText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.pos_50_alpha
                        )
                    )
                    binding.productNotesText.text = data.model
                } else {
                    binding.productNotesText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.pos_50_alpha
                        )
                    )
                    binding.productNotesText.text = preferences.getString(
                        "NoNotesKeyMsg",
                        "No Notes"
                    )
                }

                // The stock quantity is read from displayPrice, then formatted with getDecimal and
                // the language settings. The checks below parse that formatted text again, so they
                // compare the rounded value.
                val qtyProductText =
                    AppUtils.stringToDouble(data.displayPrice).toDouble()
                val roundOffCountText = AppUtils.formatStock(
                    qtyProductText,
                    getDecimal,
                    langCode,
                    langCountry
                )
                if (roundOffCountText != null && AppUtils.stringToDouble(roundOffCountText)
                        .toDouble() != 0.0
                ) {
                    // The label is the "InStockKey" preference text, falling back to "Stock", then
                    // ": " and the formatted quantity, for example "Stock: 3".
                    binding.productStockText.text = preferences.getString(
                        "InStockKey",
                        "Stock"
                    ) + ": " + roundOffCountText
                } else {
                    binding.productStockText.text = preferences.getString(
                        "InStockKey",
                        "Stock"
                    ) + ": " + roundOffCountText
                }
                // Colors by the rounded quantity. Below 1 uses white_overdue_due, 1 up to just
                // under 6 uses white_on_hold, and 6 or more uses white_paid. For example, 0.5
                // gives overdue, 3 gives on hold and 6 gives paid.
                if (AppUtils.stringToDouble(roundOffCountText).toDouble() < 1) {
                    binding.productStockText.setTextColor(
                        context.resources.getColor(R.color.white_overdue_due)
                    )
                } else if (AppUtils.stringToDouble(roundOffCountText)
                        .toDouble() > 0.0 &&
                    AppUtils.stringToDouble(roundOffCountText).toDouble() < 6.0
                ) {
                    binding.productStockText.setTextColor(
                        context.resources.getColor(R.color.white_on_hold)
                    )
                } else {
                    binding.productStockText.setTextColor(
                        context.resources.getColor(R.color.white_paid)
                    )
                }

                // Only visibility depends on the setting; the text and color above are set in
                // either case.
                if (isStockDisplayed) {
                    binding.productStockText.visibility = View.VISIBLE
                } else {
                    binding.productStockText.visibility = View.GONE
                }

                // The position is read when the tap happens, not when the row is bound, so the
                // listener stays correct after items move.
                itemView.setOnClickListener(
                    View.OnClickListener() {
                        // Skips taps that arrive while the row has no valid position, for example
                        // during a removal animation.
                        if (displayedProducts.size > absoluteAdapterPosition && absoluteAdapterPosition >= 0) {
                            val data = displayedProducts[absoluteAdapterPosition]
                            itemClick.onItemClick(
                                data,
                                selectedPosition,
                                absoluteAdapterPosition
                            )
                        }
                    })

                // isPressed is true only for a user touch, so setting isChecked during bind does
                // not send a callback, even through a listener left over from an earlier bind.
                binding.checkBox.setOnCheckedChangeListener() { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        if (displayedProducts.size > absoluteAdapterPosition && absoluteAdapterPosition >= 0) {
                            val data = displayedProducts[absoluteAdapterPosition]
                            itemClick.onItemClick(
                                data,
                                selectedPosition,
                                absoluteAdapterPosition
                            )
                        }
                    }
                }
            }

        }
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // The position argument is ignored; the holder looks up its own absoluteAdapterPosition.
        holder.bind()
    }

    interface OnItemClickListener {
        /**
         * Receives the tapped product, the adapter-wide selectedPosition and the tapped row's
         * current position. Row taps and checkbox presses both call it.
         */
        fun onItemClick(product: ProductDetail, selectedPostion: Int, position: Int)
    }

}
