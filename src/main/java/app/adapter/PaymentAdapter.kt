/*
 * Shows each PaymentDetailModel as a RecyclerView row with its name and amount, using a view
 * binding created per holder. When hideLastDivider is true, the divider view in the final row is
 * hidden so the list ends without a trailing line, and every other row keeps it.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PaymentViewAdapterBinding
import com.evdedor.Models.PaymentDetailModel
import java.util.ArrayList

class PaymentAdapter(
    private val context: Context,
    val invoiceList: ArrayList<PaymentDetailModel>,
    val hideLastDivider: Boolean
) : RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder>() {

    override fun getItemCount(): Int = invoiceList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = PaymentViewAdapterBinding.inflate(inflater, parent, false)
        return PaymentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
        holder.bind()
    }

    inner class PaymentViewHolder(
        private val binding: PaymentViewAdapterBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Reads the row through absoluteAdapterPosition rather than a position argument, so it
         * relies on being called from onBindViewHolder while the holder belongs to this adapter.
         */
        fun bind() {
            binding.tvInvoiceNumber.text = invoiceList[absoluteAdapterPosition].name
            binding.tvInvoiceAmount.text = invoiceList[absoluteAdapterPosition].amount
            if (hideLastDivider && absoluteAdapterPosition == invoiceList.size - 1) {
                binding.view.visibility = View.GONE
            } else {
                // Set explicitly because a recycled holder may still be GONE from an earlier last
                // row.
                binding.view.visibility = View.VISIBLE
            }
        }

    }
}
