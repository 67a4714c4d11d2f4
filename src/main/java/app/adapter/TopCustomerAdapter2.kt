/*
 * Shows up to five top customers from the dashboard, each with a name and total, and reports a tap
 * on a row to CustomerClickListener with the position and the customer's pk. Data, helper and
 * listener are filled in by the secondary constructor; the no-argument constructor leaves them
 * null.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TopCustomerRowBinding
import app.detail.AppUtils
import com.evdedor.Models.DashBoardTopCustomerModel

class TopCustomerAdapter2() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var helper: AppUtils? = null

    private var activity: Activity? = null
    var listener: CustomerClickListener? = null
    var customers: ArrayList<DashBoardTopCustomerModel>? = null

    constructor(
        activity: Activity,
        dataList: ArrayList<DashBoardTopCustomerModel>,
        onItemClick: CustomerClickListener
    ) : this() {
        this.helper = AppUtils(activity)
        this.activity = activity
        this.customers = dataList
        this.listener = onItemClick

    }

    override fun getItemCount(): Int {
        // Caps the rows at five: 8 customers show 5 rows and 3 customers show 3. customers must be
        // set before the count is read.
        return if (customers!!.size > 5) {
            5
        } else {
            customers!!.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives each row its own view type. RecyclerView pools views by
        // type, so a view made for one position is not reused for another.
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only CustomerHolder rows are bound, and onCreateViewHolder creates no other holder type.
        when (holder) {
            is CustomerHolder -> {
                holder.bind()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = TopCustomerRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CustomerHolder(binding)
    }

    inner class CustomerHolder (private val binding : TopCustomerRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {

            // With no list set, the row is left without text and without a click listener.
            val customerModel: DashBoardTopCustomerModel? = if (customers != null)
                            customers!![absoluteAdapterPosition]
                        else null

            if (customerModel != null) {
                binding.tvCustomerHeader.text = customerModel.name
                binding.tvCustomerValue.text = customerModel.total

                binding.linearCustomer.setOnClickListener {

                    // The position is read when the tap happens, while pk comes from the model
                    // captured when the row was bound.
                    listener?.onCustomerClick(absoluteAdapterPosition, customerModel.pk)
                }
            }

        }
    }


    interface CustomerClickListener {
        fun onCustomerClick(position: Int, pk: String)
    }
}
