/*
 * Binds ProductListModel plans as RecyclerView cards and compares each productId with two ids.
 * currentId is fixed at construction and shows the current-plan label. selectedId is replaced
 * through updateSelection or setItemsWithSelection and sets the highlighted background. A tap does
 * not change the selection itself; it reports the position and model, and the host decides whether
 * to call updateSelection.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PlanListRowBinding
import com.evdedor.Models.ProductListModel
import com.evdedor.timetracker.R

/**
 * The plan cards of the plan store: name, price and duration, the owned plan (currentId) marked
 * "Current Plan" and the chosen one (selectedId) highlighted. A tap reports the plan to the listener.
 */
class PlanSelectionAdapter(
    private val context: Context,
    private var items: ArrayList<ProductListModel>,
    private val currentId: String,
    private var selectedId: String,
    private val listener: OnPlanSelectedListener
) : RecyclerView.Adapter<PlanSelectionAdapter.ViewHolder>() {

    interface OnPlanSelectedListener {
        fun onPlanSelected(position: Int, productListModel: ProductListModel)
    }

    /**
     * Translated labels are stored here under "<text>Key" names; a missing key falls back to the
     * default text given with it.
     */
    private val prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    fun updateSelection(id: String) {
        selectedId = id
        notifyDataSetChanged()
    }

    fun setItems(list: ArrayList<ProductListModel>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * The id is set before setItems, so the single rebind already shows the new highlight.
     */
    fun setItemsWithSelection(list: ArrayList<ProductListModel>, id: String) {
        selectedId = id
        setItems(list)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(PlanListRowBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        holder.binding.apply {
            tvPlanName.text = model.title
            tvPrice.text = model.price
            // "Monthly"/"Yearly" are shown through their translation keys, as the screen's tabs are.
            tvDuration.text = prefs.getString(model.durartion + "Key", model.durartion)
            tvCurrent.text = prefs.getString("CurrentPlanKey", "Current Plan")
            tvCurrent.visibility = if (model.productId == currentId) View.VISIBLE else View.GONE
            linearPlan.isSelected = model.productId == selectedId
            root.setBackgroundResource(if (model.productId == selectedId) R.drawable.card_borderblue else R.drawable.card_border)
            // The position is read at tap time rather than captured at bind time, so the listener
            // gets the row's present position and model.
            root.setOnClickListener { listener.onPlanSelected(holder.absoluteAdapterPosition, items[holder.absoluteAdapterPosition]) }
        }
    }

    class ViewHolder(val binding: PlanListRowBinding) : RecyclerView.ViewHolder(binding.root)
}
