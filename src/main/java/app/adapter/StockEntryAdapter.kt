/*
 * Shows one editable row per map in stockData, filling unit, buy price and vendor fields from the
 * keys QUANTITY, UNITCOST and NAME. Deleting a row goes through a confirmation dialog whose texts
 * come from preferences, with English fallbacks. The adapter never changes stockData itself. Once
 * the user confirms, it only reports the row position to DeleteListener, whose implementer must
 * remove the entry and refresh the list.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import com.evdedor.timetracker.R

class StockEntryAdapter(context: Activity, private val stockData: ArrayList<HashMap<String, String>>,  private val listener: DeleteListener) : RecyclerView.Adapter<StockEntryAdapter.StockEntryViewHolder>() {

    private val context: Context = context
    private val prefs: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    private val dialogHelper: AppUtils = AppUtils(context)

    override fun getItemCount(): Int = stockData.size

    inner class StockEntryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vendorEditText: EditText = view.findViewById(R.id.editTextHeaderVendor)
        val unitEditText: EditText = view.findViewById(R.id.editTextHeaderUnit)
        val buyPriceEditText: EditText = view.findViewById(R.id.editTextHeaderBuyPrice)
        val deleteImage: ImageView = view.findViewById(R.id.imageViewDelete)
    }

    /**
     * Shows the dialog through AppUtils.showAlertDialog. The positive action closes the dialog and
     * then reports the position; the negative action only closes it.
     */
    fun showDeleteDialog(context: Context, position: Int) {

        var dialogTitle = prefs.getString("AlertKey", "Alert")
        var dialogMessage = prefs.getString("DeleteStockMsg", "Are you sure you want to delete this stock entry?")
        var yesText = prefs.getString("YesKey", "Yes")
        var noText = prefs.getString("NoKey", "No")

        dialogHelper.showAlertDialog(context, dialogTitle, dialogMessage, yesText, noText, false, true,
            "no",
            { dialog, _ ->
                dialog.cancel()
                // The position is the one captured when the row was bound.
                listener.onDeleteRequested(position)
            },
            { dialog, _ -> dialog.cancel() },
            null, true)
    }

    override fun onBindViewHolder(holder: StockEntryViewHolder, position: Int) {
        val stockItem = stockData[position]

        // Set values based on what's available in the HashMap
        stockItem["QUANTITY"]?.let { holder.unitEditText.setText(it) }
        stockItem["UNITCOST"]?.let { holder.buyPriceEditText.setText(it) }

        // A missing NAME shows the localised "Optional" hint instead of text.
        if (stockItem["NAME"] != null) {
            holder.vendorEditText.setText(stockItem["NAME"])
        }else{
            holder.vendorEditText.hint = prefs.getString("OptionalKey", "Optional")
        }

        // Handle delete action
        holder.deleteImage.setOnClickListener {
            // The click handler captures this bind's position argument and passes it on to the
            // dialog.
            showDeleteDialog(context, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockEntryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stock_adapter_layout, parent, false)
        return StockEntryViewHolder(view)
    }

    /**
     * Implemented by the owner of stockData, which receives the confirmed position and handles the
     * removal.
     */
    interface DeleteListener {
        fun onDeleteRequested(position: Int)
    }

}
