/*
 * Backs a product list with a filter that swaps its rows for search results. Filtering queries a
 * ProductDetailStore with the typed text, or with empty text copies the list saved at
 * construction. publishResults then replaces both listViewItems and the adapter's contents with
 * that result. getView reads rows from listViewItems and shows the name, an optional item-code
 * header and one or two formatted prices chosen by priceType and dualPriceMode.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import app.detail.AppUtils
import app.detail.ProductDetail
import app.detail.ProductDetailStore
import com.evdedor.timetracker.R

class ProductAdapter2(
    context: Context,
    productDetailList: ArrayList<ProductDetail>,
    private val layoutResource: Int,
    private val priceType: Int,
    private val getDecimal: String,
    private val langCode: String,
    private val langCountry: String,
    private val currencySymbol: String,
    private val headerFlag: Int,
    private val dualPriceMode: Int,
) : ArrayAdapter<ProductDetail>(context, layoutResource, productDetailList) {
    private val data: ArrayList<ProductDetail> = productDetailList
    private val productStore: ProductDetailStore
    private var inflater: LayoutInflater? = null

    /**
     * Rows that getView draws; replaced by each filter result and by setListViewItems.
     */
    private var listViewItems: ArrayList<ProductDetail> = productDetailList
    // Unfiltered copy of the items, restored when the filter text is empty
    private val listViewItemsOriginal: ArrayList<ProductDetail> = ArrayList()

    private val myFilter = object : Filter() {
        override fun convertResultToString(resultValue: Any): CharSequence {
            val product = resultValue as ProductDetail
            return product.brand
        }

        // Runs off the main thread, per Filter's contract. Any non-empty text, even only spaces,
        // goes to the store. Null or empty text returns a new copy of the saved list, so later
        // clearing of the adapter cannot touch the saved one.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val suggestions: ArrayList<ProductDetail>
                suggestions = if (constraint != null && !constraint.toString().equals("", ignoreCase = true)) {
                    productStore.loadFilteredProducts(context as Activity,
                        "ALL",
                        "",
                       "",
                        0,
                        0,
                        0,
                        constraint.toString(), 0)
                } else {
                    ArrayList(listViewItemsOriginal)
                }
            val filterResults = FilterResults()
            filterResults.values = suggestions
            filterResults.count = suggestions.size
            return filterResults
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the main thread, and a null result leaves the rows as they are. Both
            // listViewItems and the adapter's contents are replaced so the row count and getView
            // agree.
            results?.values?.let {
                listViewItems = results.values as ArrayList<ProductDetail>

                clear()
                addAll(listViewItems)
                notifyDataSetChanged()
            }
        }
    }

    override fun getFilter(): Filter {
        return myFilter
    }

    init {
        productStore = ProductDetailStore()
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Taken once here, so an empty filter always restores the list given to the constructor,
        // not a later result.
        listViewItemsOriginal.addAll(listViewItems)
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater = inflater ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).also { inflater = it }

        if (convertView == null)
            if (inflater != null) {
                // Inflated without a parent, so the root layout parameters in the layout file are
                // not applied.
                convertView = inflater.inflate(layoutResource, null)
            }

        val tvHeader: TextView? = convertView?.findViewById(R.id.tvHeader)
        val tvName: TextView? = convertView?.findViewById(R.id.tvName)
        val buyPrice: TextView? = convertView?.findViewById(R.id.tvBuyPrice)
        val salesPrice: TextView? = convertView?.findViewById(R.id.tvSalesPrice)

        // Reset to visible first because a recycled view may have had the sales price hidden for
        // an earlier row.
        salesPrice!!.visibility = View.VISIBLE
        // The adapter's count and listViewItems can differ after setListViewItems. If position is
        // past the end, the view keeps whatever text it was recycled with.
        if (listViewItems.size > position) {
            val productDetail = listViewItems[position]
            tvName!!.text = productDetail.brand

            // Header shows only when headerFlag is 1 and itemCode is non-empty. Otherwise it is
            // hidden and cleared, so a recycled view shows no stale code.
            if (productDetail.itemCode != null && productDetail.itemCode != "" && headerFlag == 1) {
                tvHeader?.visibility = View.VISIBLE
                tvHeader?.text = productDetail.itemCode
            } else {
                tvHeader?.visibility = View.GONE
                tvHeader?.text = ""
            }

            salesPrice.visibility = View.VISIBLE
            // Example: with priceType 17 and dualPriceMode 1, buyPrice shows sku and salesPrice
            // shows taxRate. With any other priceType and dualPriceMode 1 the two swap, taxRate in
            // buyPrice and sku in salesPrice. With dualPriceMode not 1, only buyPrice shows, and
            // it shows sku in both branches.
            if ((priceType == 3) ||(priceType == 17) ||(priceType == 18)|| (priceType == 3||priceType==17||priceType==18)) {

                buyPrice!!.text = AppUtils.formatPrice(productDetail.sku, "",false,true, currencySymbol, true, "", getDecimal, langCode, langCountry)

                if (dualPriceMode == 1) {
                    salesPrice.text = AppUtils.formatPrice(productDetail.taxRate, "",false,true, currencySymbol, true, "", getDecimal, langCode, langCountry)
                } else {
                    salesPrice.visibility = View.GONE
                }
            } else {
                if (dualPriceMode == 1) {
                    buyPrice!!.text = AppUtils.formatPrice(productDetail.taxRate, "",false,true, currencySymbol, true, "", getDecimal, langCode, langCountry)
                    salesPrice.text = AppUtils.formatPrice(productDetail.sku, "",false,true, currencySymbol, true, "", getDecimal, langCode, langCountry)
                } else {
                    buyPrice!!.text = AppUtils.formatPrice(productDetail.sku, "",false,true, currencySymbol, true, "", getDecimal, langCode, langCountry)
                    salesPrice.visibility = View.GONE
                }
            }
        }


        return convertView!!
    }

    fun getListViewItems() : ArrayList<ProductDetail>{
        return listViewItems
    }

    internal fun getProductRepository() : ProductDetailStore{
        return productStore
    }

    fun setListViewItems(list : ArrayList<ProductDetail>){
        listViewItems = list
    }
}
