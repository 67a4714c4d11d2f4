/*
 * Shows one row per ordered product with its ordered quantity, the quantity already recorded
 * against it in the database, and an editable field prefilled with the difference. Each bind
 * reloads the line quantities for every record returned by invoiceDao.getInvoiceCounts(mainPk),
 * sums them per item-line key into totalsByPk, and reads this row's total by the product's pk. The
 * prefilled amount goes into changedAmounts and savedAmounts, and both maps are reported through
 * QuantityListener. Later edits update only savedAmounts and report the parsed number with the row
 * position. totalsByPk, remaining and both amount maps live on the adapter, so every bound row
 * writes into the same objects.
 */
package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RowReturnItemBinding
import app.detail.AppUtils
import com.evdedor.Models.TaskProductData
import com.evdedor.db.model.TableItemLineInfo
import database.DatabaseHelper
import database.DatabaseHelper2
import java.util.Locale

class ItemQuantityAdapter(
    val context: Context,
    private val precision: Int,
    val langCountry:String,
    val langCode:String,
    val decimalPattern:String,
    private val currencySymbol: String,
    val mainPk: String,
    private val itemLineDetails: ArrayList<TaskProductData>,
    var listener: QuantityListener
): RecyclerView.Adapter<ItemQuantityAdapter.ItemQuantityHolder>() {

    /**
     * Scratch lists rebuilt at the start of each bind; they hold the record keys and every line
     * quantity found for them.
     */
    private var pkList: ArrayList<String> = ArrayList()
    private var quantityList: ArrayList<Double> = ArrayList()
    var totalsByPk: HashMap<String, Double> = HashMap()
    /**
     * Set during bind to the ordered total minus all recorded quantities, then overwritten with
     * the typed value whenever a field changes, so it reflects whichever row changed last.
     */
    var remaining: Double = 0.0
    /**
     * Keyed by product pk; holds the current amount for each row, including user edits.
     */
    val savedAmounts: HashMap<String, Double> = HashMap()

    lateinit var preferences: SharedPreferences
    /**
     * Keyed by product pk; holds only the prefilled amount set in bind, never a user edit.
     */
    private val changedAmounts: HashMap<String, Double> = HashMap()

    fun getchangedAmounts(): HashMap<String, Double> {
        return changedAmounts
    }
    override fun onBindViewHolder(holder: ItemQuantityHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemQuantityHolder {
        val binding = RowReturnItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // preferences is assigned here, so bind relies on onCreateViewHolder having run first,
        // which RecyclerView does before binding a new holder.
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        return ItemQuantityHolder(binding)
    }

    override fun getItemCount(): Int {
        return itemLineDetails.size
    }

    inner class ItemQuantityHolder(private val binding: RowReturnItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Kept so the watcher from an earlier bind of this recycled holder can be removed before
         * rebinding.
         */
        private var quantityWatcher: TextWatcher? = null
        fun bind() {
            val order = itemLineDetails[absoluteAdapterPosition]
            pkList = ArrayList()
            quantityList = ArrayList()
            totalsByPk = HashMap()

            // The database is opened and closed again on every bind, on the calling thread.
            val dbHelper: DatabaseHelper = DatabaseHelper2(context)
            dbHelper.openDatabase()

            val itemLine = dbHelper.invoiceDao.getInvoiceCounts(mainPk)
            if (itemLine.isNotEmpty()) {
                for (getProductModel in itemLine)
                    pkList.add(getProductModel.pk ?: "")
            }

            for (i in pkList.indices) {
                val getInvoiceLineInfo: List<TableItemLineInfo> = dbHelper.GetDCItemlineQtyOfAll(pkList[i])
                if (getInvoiceLineInfo.isNotEmpty()) {
                    for (x in getInvoiceLineInfo.indices) {
                        // A missing or unparseable quantity counts as 0.0 in both the overall sum
                        // and the per-line totals.
                        quantityList.add(getInvoiceLineInfo[x].quantity?.toDoubleOrNull() ?: 0.0)

                        val pk = getInvoiceLineInfo[x].dcItemLine ?: ""

                        val qty = getInvoiceLineInfo[x].quantity?.toDoubleOrNull() ?: 0.0
                        addAmount(pk, qty)
                    }
                }
            }

            dbHelper.closeDatabase()

            if (!order.name.isNullOrEmpty()) {
                binding.tvItemsName.text = order.name
            }

            val finalAmount = order.quantity

            val totalValue = AppUtils.normalizeNumber(finalAmount, decimalPattern, langCode, langCountry)
            binding.tvOrderedQty.text = AppUtils.formatQuantity(order.quantity)

            if (order.unit.isNullOrEmpty()) {
                binding.tvOrderedType.text = preferences.getString("QtyKey", "Qty")
                binding.tvInvoicedType.text = preferences.getString("QtyKey", "Qty")
            } else {
                binding.tvOrderedType.text = order.unit
                binding.tvInvoicedType.text = order.unit
            }

            binding.inputLayoutReturnQty.hint = preferences.getString("QuantityKey", "Quantity")

            val usedAmount = quantityList?.sum() ?: 0.0
            // For example, an ordered total of 10 with recorded lines of 3 and 2 across all
            // records gives remaining 5.
            remaining = totalValue - usedAmount

            var invoiceQty: Double = 0.0
            // Picks the summed quantity whose item-line key equals this product's pk; with no
            // match it stays 0.0.
            for ((key, value) in totalsByPk) {
                if (key==itemLineDetails[absoluteAdapterPosition].pk){
                    invoiceQty= value
                }
            }

            if (invoiceQty != 0.0) {
                binding.tvInvoicedQty.text =AppUtils.formatQuantity(invoiceQty)
            } else {
                binding.tvInvoicedQty.text = AppUtils.formatQuantity(0.0)
            }
            // Removing the previous watcher before setText stops the prefill from firing it. That
            // watcher still holds the earlier product, so it would write the new text into that
            // product's savedAmounts entry and call the listener.
            quantityWatcher?.let { binding.edtReturnQty.removeTextChangedListener(it) }
            // Prefills ordered minus invoiced. With 10 ordered and matching lines of 3 and 2, the
            // field shows 5 and 5 is stored under this pk in both maps.
            binding.edtReturnQty.setText(AppUtils.formatQuantity(totalValue - invoiceQty))
            changedAmounts[order.pk] = totalValue - invoiceQty
            savedAmounts[order.pk] = totalValue - invoiceQty
            listener.onSavedAmountsChanged(savedAmounts)
            listener.onTotalsChanged(changedAmounts)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    val quantityNotZero = AppUtils.parseLocalizedDouble(
                        Locale(langCode, langCountry),
                        s.toString()
                    )
                    // The typed number replaces remaining outright; nothing is subtracted from it.
                    remaining = quantityNotZero

                    listener.onQuantityChanged(quantityNotZero, absoluteAdapterPosition)
                    savedAmounts[order.pk] = quantityNotZero
                    listener.onSavedAmountsChanged(savedAmounts)
                }
            }
            quantityWatcher = watcher
            binding.edtReturnQty.addTextChangedListener(watcher)
        }


        // Adds the quantity to the running total kept for the item line key
        fun addAmount(key: String, amount: Double) {
            if (totalsByPk.containsKey(key)) {
                totalsByPk[key] = (totalsByPk[key] ?: 0.0) + amount
            } else {
                totalsByPk[key] = amount
            }
        }
    }

    /**
     * Callbacks fire on every bind as well as on every edit, so implementers receive the prefilled
     * values before any user input.
     */
    interface QuantityListener {
        fun onQuantityChanged(amount: Double, position: Int)
        fun onSavedAmountsChanged(map: HashMap<String, Double>)
        fun onTotalsChanged(map: HashMap<String, Double>)
    }
}
