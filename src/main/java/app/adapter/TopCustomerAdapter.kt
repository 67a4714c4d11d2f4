/*
 * Fills a RecyclerView with rows that each show a customer's name and total, up to five rows. The
 * secondary constructor stores the activity, the list and the click listener. onCreateViewHolder
 * inflates a row binding, and onBindViewHolder passes the work to CustomerViewHolder.bind. bind
 * reads the item at the holder's position and sends row taps to the listener. dataList must be
 * supplied through the secondary constructor before layout, because getItemCount dereferences it
 * with !!.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TopCustomerRowBinding
import app.detail.AppUtils
import com.evdedor.Models.DashBoardTopCustomerModel

class TopCustomerAdapter() :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    private lateinit var activityHelper: AppUtils
    private lateinit var activity: Activity

    var dataList: ArrayList<DashBoardTopCustomerModel>? = null
        private set

    var onItemClick: OnCustomerClickListener? = null
        private set

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so holders are only reused for the same position,
        // never across rows.
        return position
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {

        if (holder is CustomerViewHolder) {
            holder.bind()
        }
    }

    // Shows at most five customers
    override fun getItemCount(): Int {
        // With seven items this returns 5; with three it returns 3.
        return if (dataList!!.size > 5)
            5
        else
            dataList!!.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val binding: TopCustomerRowBinding = TopCustomerRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return CustomerViewHolder(binding)
    }

    /**
     *  ViewHolder to store the references to the views and binding data to the views
     */
    inner class CustomerViewHolder(private val binding: TopCustomerRowBinding) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {

        fun bind() {

            // Get the data item for this position
            val modelList = dataList?.get(absoluteAdapterPosition)

            modelList?.let {

                binding.tvCustomerHeader.text = it.name
                binding.tvCustomerValue.text = it.total

                // The position is read when the tap happens, but it.pk is the value captured when
                // the row was bound.
                binding.linearCustomer.setOnClickListener { view ->
                    onItemClick?.onCustomerClick(absoluteAdapterPosition,it.pk)
                }

            }
        }
    }

    interface OnCustomerClickListener {
        fun onCustomerClick(positionPort: Int, customerId: String)
    }

    constructor(
        activity: Activity,
        dataList: ArrayList<DashBoardTopCustomerModel>,
        onItemClick: OnCustomerClickListener
    ) : this() {
        // The lateinit fields are only initialised on this constructor path.
        this.activityHelper = AppUtils(activity)
        this.activity = activity
        this.dataList = dataList
        this.onItemClick = onItemClick
    }
}
