/*
 * Reuses ProductLineAdapter's binding and total logic for task lines, swapping in a
 * TaskLineViewHolder and the TaskLine watchers. The extra properties only rename state the base
 * class already holds. needsRefresh reads and writes pendingRefresh, and the holder exposes utils,
 * prefs and the discount field under the names those watchers use, so both names always see the
 * same values.
 */
package app.adapter

import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.TaskProductAdapterBinding
import com.evdedor.Models.TaskProductData
import kotlin.jvm.internal.Ref

/**
 * Editable task lines (hours × rate): the item-line adapter under the names the task-line
 * watchers use.
 */
class TaskLineAdapter(
    context: Context,
    val taskLines: ArrayList<TaskProductData>,
    decimalSeparator: String,
    val languageCode: String,
    val languageCountry: String,
    val currencySymbol: String,
    val listener: ProductLineAdapter.Callback?
) : ProductLineAdapter(context, taskLines, decimalSeparator, languageCode, languageCountry, currencySymbol, listener) {

    var needsRefresh: Boolean
        get() = pendingRefresh
        set(value) { pendingRefresh = value }

    /**
     * Must create TaskLineViewHolder, because watchers below casts every holder it gets to that
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductLineAdapter.ItemViewHolder =
        TaskLineViewHolder(TaskProductAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun watchers(holder: ProductLineAdapter.ItemViewHolder, data: TaskProductData): List<TextWatcher> {
        val h = holder as TaskLineViewHolder
        // Each row gets a fresh BooleanRef, so one discount watcher's skip flag is never shared
        // with another row.
        return listOf(TaskLineQuantityWatcher(data, this, h), TaskLineRateWatcher(data, this, h), TaskLineDiscountWatcher(this, h, Ref.BooleanRef(), data))
    }

    class TaskLineViewHolder(binding: TaskProductAdapterBinding) : ProductLineAdapter.ItemViewHolder(binding) {
        val helper get() = utils
        val preferences get() = prefs
        val discountInput get() = binding.edtDiscount

        companion object {
            /**
             * Delegates to the base recalculation with the same holder, so the total still comes
             * from the row's layout position in list.
             */
            @JvmStatic
            fun recalculateTotal(holder: TaskLineViewHolder, list: ArrayList<TaskProductData>, lang: String, country: String,
                                 decimalSeparator: String, symbol: String, callback: ProductLineAdapter.Callback?) =
                ProductLineAdapter.ItemViewHolder.recalculateTotal(holder, list, lang, country, decimalSeparator, symbol, callback)
        }
    }
}
