/*
 * Reads the saved printer's device address from the selected_printer JSON and lists every bonded
 * Bluetooth device. The row whose address matches is recorded in the shared selectedPosition and
 * handed to PrinterSelectionActivity without connecting. A tap moves the selection, redraws the
 * list, stores the printer in the host and then connects to it.
 */
package app.template.settings

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PrinterDeviceAdapter
import com.evdedor.Models.PrinterModel
import com.evdedor.Print.PrinterSelectionActivity
import com.evdedor.timetracker.R
import com.google.gson.Gson

/** Lists the paired Bluetooth devices; the saved printer's row is marked and a tap connects to it. */
class BluetoothPrinterFragment : Fragment() {

    @SuppressLint("MissingPermission")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_device_list, container, false)
        rootView.findViewById<View>(R.id.relAddPrinter).visibility = View.GONE
        rootView.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        val saved = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString("selected_printer", "")
        // An empty preference gives an empty address, and so does a saved model whose
        // deviceAddress is null. In both cases no row matches.
        val address = if (saved.isNullOrEmpty()) "" else Gson().fromJson(saved, PrinterModel::class.java).deviceAddress ?: ""
        val printers = ArrayList<PrinterModel>()
        // selectedPosition lives in the companion object and outlives the fragment, so it is reset
        // before each scan. Otherwise a row index from an earlier list could stay marked.
        selectedPosition = -1
        // A device without a Bluetooth adapter, or with no bonded set, leaves the list empty.
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.forEach { device ->
            printers.add(PrinterModel(device.name ?: device.address, "", "", device.address))
            // Example: three paired devices where the saved address matches the second one gives
            // selectedPosition 1.
            if (address.isNotEmpty() && address == device.address) selectedPosition = printers.size - 1
        }
        // On opening, the saved printer is only selected in the host. No connection is made until
        // a row is tapped.
        if (selectedPosition != -1) (activity as? PrinterSelectionActivity)?.setPrinter(printers[selectedPosition], true)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.listViewScanDevice)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = PrinterDeviceAdapter(requireActivity(), printers, true, object : PrinterDeviceAdapter.PrinterSelectionListener {
            override fun onPrinterSelected(list: ArrayList<PrinterModel>, position: Int) {
                selectedPosition = position
                // The whole list is redrawn so the mark leaves the old row as well as appearing on
                // the new one.
                recyclerView.adapter?.notifyDataSetChanged()
                (activity as? PrinterSelectionActivity)?.let { it.setPrinter(list[position], true); it.connectPrinter() }
            }
        })
        return rootView
    }

    companion object {
        /** The row of the saved printer in the paired list; -1 when none matches. */
        var selectedPosition: Int = -1
    }
}
