/*
 * Lists saved printers in a RecyclerView, marks one row with a check icon and lets rows that have
 * a port be edited or deleted. The selected index lives in a static field of
 * BluetoothPrinterFragment or PrinterListFragment, chosen by singleSelect, and removeDevice moves
 * it down when an earlier row goes away. Deleting drops matching entries by IP from the JSON list
 * stored under "Custom_Printer_List", then removes the row from the in-memory list. Tapping a name
 * hands the whole list and the row's index to the listener. Editing opens a prefilled
 * AddPrinterFragment and then removes the old entry.
 */
package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.evdedor.Models.PrinterModel
import com.evdedor.Print.PrinterSelectionActivity
import com.evdedor.timetracker.R

import java.util.ArrayList

import app.template.settings.AddPrinterFragment
import app.template.settings.BluetoothPrinterFragment
import app.template.settings.PrinterListFragment

import org.json.JSONArray
import org.json.JSONException

class PrinterDeviceAdapter(
    val context: Context,
    private val printers: ArrayList<PrinterModel>,
    private var singleSelect :Boolean,
    private var listener: PrinterSelectionListener
) : RecyclerView.Adapter<PrinterDeviceAdapter.DeviceViewHolder>() {

    /**
     * Assigned in each DeviceViewHolder's init block, so it stays null until a holder has been
     * created; removeDevice dereferences it with !!.
     */
    var preferences: SharedPreferences? = null

    /**
     * The code reads absoluteAdapterPosition rather than position, and the click lambdas read it
     * at click time, so a row that shifted after a removal acts on its current index.
     */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.getNameView().text = printers[holder.absoluteAdapterPosition].name



        holder.getNameView().setOnClickListener {
            listener.onPrinterSelected(printers, holder.absoluteAdapterPosition)
        }



        // Only the unselected branch clears the background, and the static index is read at bind
        // time, so a change to it shows only after the rows are rebound.
        if (singleSelect) {
            if (BluetoothPrinterFragment.selectedPosition == holder.absoluteAdapterPosition) {
                holder.getSelectIcon().visibility = View.VISIBLE
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                holder.getSelectIcon().visibility = View.GONE
            }
        } else {
            if (PrinterListFragment.selectedIndex == holder.absoluteAdapterPosition) {
                holder.getSelectIcon().visibility = View.VISIBLE
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                holder.getSelectIcon().visibility = View.GONE
            }
        }



        // A blank port, compared case-insensitively with "", hides and disables edit and delete;
        // INVISIBLE keeps their space so the rows stay aligned.
        if (!printers[holder.absoluteAdapterPosition].port.equals("", true)) {
            holder.getDeleteButton().visibility = View.VISIBLE
            holder.getEditButton().visibility = View.VISIBLE
            holder.getDeleteButton().isEnabled = true
            holder.getEditButton().isEnabled = true
        } else {
            holder.getDeleteButton().visibility = View.INVISIBLE
            holder.getEditButton().visibility = View.INVISIBLE
            holder.getDeleteButton().isEnabled = false
            holder.getEditButton().isEnabled = false
        }
        holder.getDeleteButton().setOnClickListener {
            removeDevice(holder.absoluteAdapterPosition)
        }
        holder.getEditButton().setOnClickListener {
            val bundle = Bundle()
            bundle.putString("deviceName", printers[holder.absoluteAdapterPosition].name)
            bundle.putString("deviceIP", printers[holder.absoluteAdapterPosition].ip)
            bundle.putString("devicePort", printers[holder.absoluteAdapterPosition].port)

            val fragment: Fragment = AddPrinterFragment()
            fragment.arguments = bundle

            // removeDevice runs whether or not the context is a PrinterSelectionActivity that can
            // show the fragment.
            if (context is PrinterSelectionActivity){
                (context as PrinterSelectionActivity).showDeviceFragment(fragment)
            }
            removeDevice(holder.absoluteAdapterPosition)
        }

        // Only the last row hides its divider; the range rebind in removeDevice lets a new last
        // row refresh this.
        if (holder.absoluteAdapterPosition == itemCount - 1) {
            holder.getDivider().visibility = View.GONE
        } else {
            holder.getDivider().visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.device_name, parent, false)
        return DeviceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return printers.size
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.deviceName)
        private val deleteButton: ImageView = itemView.findViewById<ImageView>(R.id.deleteDevice)
        private val editButton: ImageView = itemView.findViewById<ImageView>(R.id.editDevice)
        private val selectIcon: ImageView = itemView.findViewById<ImageView>(R.id.imgSelect)
        private val divider:View = itemView.findViewById<View>(R.id.view)
        init {
            deleteButton.setColorFilter(ContextCompat.getColor(context, R.color.pos_bottom_icon), PorterDuff.Mode.MULTIPLY)
            editButton.setColorFilter(ContextCompat.getColor(context, R.color.pos_bottom_icon), PorterDuff.Mode.MULTIPLY)
            preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
            // Each holder tints its check icon with the stored theme colour, falling back to
            // "#007aff".
            selectIcon.setColorFilter(Color.parseColor(preferences?.getString("themeSelectedColor", "#007aff")))
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getDeleteButton(): ImageView {
            return deleteButton
        }

        fun getEditButton(): ImageView {
            return editButton
        }
        fun getSelectIcon(): ImageView {
            return selectIcon
        }
        fun getDivider(): View {
            return divider
        }

    }

    /**
     * Every stored entry whose "deviceIP" equals the removed printer's ip is dropped, so two saved
     * printers sharing an IP both leave storage while only one row leaves the list. A
     * JSONException skips the storage update, but the row is still removed below.
     */
    fun removeDevice(position: Int) {
        try {
            val jsonArray = JSONArray(preferences!!.getString("Custom_Printer_List", ""))
            // Walk backwards so removing an entry keeps the remaining indices valid
            for (i in jsonArray.length() - 1 downTo 0) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (printers[position].ip == jsonObject.getString("deviceIP"))
                    jsonArray.remove(i)
            }
            val editor = preferences!!.edit()
            editor.putString("Custom_Printer_List", jsonArray.toString())
            editor.apply()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        printers.removeAt(position)
        // Example: with the selected index at 3, removing position 1 lowers it to 2, so it keeps
        // pointing at the same printer. Removing the selected position itself leaves the index
        // unchanged, so it then points at the printer that moved into that slot.
        if (singleSelect) {
            if (BluetoothPrinterFragment.selectedPosition > position) BluetoothPrinterFragment.selectedPosition--
        } else {
            if (PrinterListFragment.selectedIndex > position) PrinterListFragment.selectedIndex--
        }
        notifyItemRemoved(position)
        // Rebinds the rows from position onward so their indices and dividers refresh; the count
        // is the full list size, which can run past the remaining rows.
        notifyItemRangeChanged(position, printers.size)
    }

    /**
     * The implementer receives the adapter's own list, not a copy, together with the tapped index.
     */
    interface PrinterSelectionListener {
        fun onPrinterSelected(printers:ArrayList<PrinterModel>,position: Int)
    }
}
