/*
 * Adds a network printer (name, IP, port) to a JSON array stored in shared preferences under
 * "Custom_Printer_List". onCreate loads the preferences, which every other member reads through
 * `!!`, so it must run first. onCreateView binds the fields and shows labels taken from
 * preferences, then either prefills them from the arguments bundle or defaults the port to 9100. A
 * tap validates name and IP on the UI thread, then opens a socket on a background thread. The
 * entry is saved only if the socket connects and no stored entry has the same IP; the host
 * activity is then asked to show its Wi-Fi panel.
 */
package app.template.settings

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.detail.AppUtils
import com.evdedor.Print.PrinterSelectionActivity
import com.evdedor.timetracker.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.Socket

class AddPrinterFragment : Fragment(), View.OnClickListener {
    var alertHelper: AppUtils? = null
    lateinit var printerName: EditText
    lateinit var printerIp: EditText
    lateinit var printerPort: EditText
    lateinit var tvAddUpdate: TextView
    lateinit var layoutAddUpdatePrinter: RelativeLayout
    var preferences: SharedPreferences? = null
    /**
     * Written by the background thread in onClick; it is reset before each duplicate scan, so it
     * only reflects the latest attempt.
     */
    var sameIpFound = false
    /**
     * Copied from the fragment arguments in onCreateView, so saveCustomPrinter does nothing until
     * the view has been created with a bundle.
     */
    private var printerBundle: Bundle? = null

    /**
     * Appends the bundle's printer to the stored list without a connection test or duplicate-IP
     * check. For example, a stored one-entry array becomes a two-entry array. A malformed stored
     * string throws JSONException, which is only printed, and the stored list stays unchanged.
     */
    fun saveCustomPrinter() {
            val arguments = printerBundle

            if (arguments != null) {
                try {
                    val printers = preferences!!.getString("Custom_Printer_List", "")
                    val editor = preferences!!.edit()
                    // If the list was never stored, a new array is started.
                    val contacts = if (printers.isNullOrEmpty()) JSONArray() else JSONArray(printers)

                    val deviceName = arguments.getString("deviceName")
                    val deviceIP = arguments.getString("deviceIP")
                    val devicePort = arguments.getString("devicePort")

                    val contact = JSONObject()
                    contact.put("deviceName", deviceName)
                    contact.put("deviceIP", deviceIP)
                    contact.put("devicePort", devicePort)

                    // JSONArray.put appends at the end, so entries keep their insertion order.
                    contacts.put(contact)

                    editor.putString("Custom_Printer_List", contacts.toString())
                    editor.apply()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutAddUpdatePrinter -> {
                val name = printerName.text.toString()
                val ip = printerIp.text.toString()

                // The dialog is shown before validation, so every branch below, including the
                // error paths, has to dismiss it.
                val pd = ProgressDialog(activity)
                pd.setMessage(preferences!!.getString("PleaseWaitMsg", "Please Wait..."))
                pd.setCancelable(false)
                pd.show()
                AppUtils.styleProgressDialog(activity, pd)

                // A case-insensitive compare with "" is just an emptiness test; a name of spaces
                // passes.
                if (name.equals("", true)) {
                    pd.dismiss()

                    alertHelper!!.showAlertDialog(activity, preferences!!.getString("AlertKey", "Alert"), "Name is empty", preferences!!.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, id ->
                        dialog.cancel()
                    }, null, null, false)
                } else if (!alertHelper!!.isValidIp(ip)) {
                    pd.dismiss()

                    alertHelper!!.showAlertDialog(activity, preferences!!.getString("AlertKey", "Alert"), "Ip is not Valid", preferences!!.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, id ->
                        dialog.cancel()
                    }, null, null, false)
                } else {
                    // The socket connect must stay off the main thread, where Android rejects
                    // network I/O. The thread uses the name and ip read above.
                    object : Thread() {
                        override fun run() {
                            var socket: Socket? = null
                            try {
                                var port = printerPort.text.toString()

                                // A blank port falls back to 9100, the same value onCreateView
                                // prefills. A non-numeric or out-of-range port makes parseInt or
                                // Socket throw, which ends in the "Unable to connect" alert.
                                if (port.equals("", true)) {
                                    port = "9100"
                                }

                                val editor = preferences!!.edit()

                                // The constructor blocks until connected or throws; it serves only
                                // as a reachability test, since nothing is sent before the socket
                                // is closed.
                                socket = Socket(ip, Integer.parseInt(port))

                                val printers = preferences!!.getString("Custom_Printer_List", "")

                                // A missing or empty list skips the duplicate scan and goes to the
                                // branch that starts a new one-element array.
                                if (printers != null && !printers.equals("", true)) {
                                    val contacts = JSONArray(printers)

                                    // Result of an earlier attempt must not block this one
                                    sameIpFound = false
                                    for (i in 0..contacts.length() - 1) {
                                        val customer = contacts.getJSONObject(i)
                                        if (customer.getString("deviceIP").equals(ip, true)) {
                                            sameIpFound = true
                                        }
                                    }

                                    if (!sameIpFound) {
                                        val contact = JSONObject()
                                        contact.put("deviceName", name)
                                        contact.put("deviceIP", ip)
                                        contact.put("devicePort", port)

                                        contacts.put(contact)

                                        editor.putString("Custom_Printer_List", contacts.toString())
                                        pd.dismiss()
                                        editor.apply()
                                        socket.close()

                                        // showWifiPanel is called only when the host is a
                                        // PrinterSelectionActivity; any other host just sees the
                                        // dialog close.
                                        requireActivity().runOnUiThread {
                                            if (activity is PrinterSelectionActivity) {
                                                (activity as PrinterSelectionActivity).showWifiPanel()
                                            }
                                        }

                                    } else {
                                        // Duplicate IP: nothing is stored, the probe socket is
                                        // closed, and the alert runs on the UI thread.
                                        socket.close()
                                        requireActivity().runOnUiThread {
                                            pd.dismiss()

                                            alertHelper!!.showAlertDialog(activity, preferences!!.getString("AlertKey", "Alert"), "Same Ip not allowed", preferences!!.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, id ->
                                                dialog.cancel()
                                            }, null, null, false)
                                        }
                                    }
                                } else {
                                    // First printer ever saved: a fresh array holds only this
                                    // entry.
                                    val contacts = JSONArray()
                                    val contact = JSONObject()
                                    contact.put("deviceName", name)
                                    contact.put("deviceIP", ip)
                                    contact.put("devicePort", port)
                                    contacts.put(contact)

                                    editor.putString("Custom_Printer_List", contacts.toString())
                                    pd.dismiss()
                                    editor.apply()
                                    socket.close()

                                    requireActivity().runOnUiThread {
                                        if (activity is PrinterSelectionActivity) {
                                            (activity as PrinterSelectionActivity).showWifiPanel()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Closes the socket if it was opened before the failure; any error
                                // from close is swallowed so the alert below still runs.
                                try { socket?.close() } catch (ignored: Exception) { }

                                // The safe call skips the alert, and the dismiss, when the
                                // fragment is no longer attached.
                                activity?.runOnUiThread {
                                    pd.dismiss()

                                    alertHelper!!.showAlertDialog(activity, preferences!!.getString("AlertKey", "Alert"), "Unable to connect", preferences!!.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, id ->
                                        dialog.cancel()
                                    }, null, null, false)
                                }
                            }
                        }
                    }.start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mode 0 is Context.MODE_PRIVATE. "MI_Pref" holds both the localized strings and the
        // printer list used throughout this fragment.
        preferences = requireActivity().getSharedPreferences("MI_Pref", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_add_printer, container, false)

        printerName = view.findViewById<View>(R.id.editPrinterName) as EditText
        printerIp = view.findViewById<View>(R.id.editPrinterIp) as EditText
        printerPort = view.findViewById<View>(R.id.editPrinterPort) as EditText
        tvAddUpdate = view.findViewById<View>(R.id.tvAddUpdate) as TextView

        layoutAddUpdatePrinter = view.findViewById<View>(R.id.layoutAddUpdatePrinter) as RelativeLayout

        // Labels come from preferences, with English defaults when a key is missing.
        printerName.hint = preferences!!.getString("NameKey", "Name")
        tvAddUpdate.text = preferences!!.getString("AddKey", "Add")

        // The black tint is applied only when the stored theme color equals
        // AppUtils.BLACK_TINT_THEME_COLOR; otherwise the layout's own tint remains.
        if (preferences!!.getString("themeSelectedColor", "") == AppUtils.BLACK_TINT_THEME_COLOR) {
            val color = AppCompatResources.getColorStateList(requireActivity(), R.color.black)
            ViewCompat.setBackgroundTintList(layoutAddUpdatePrinter, color)
        }

        alertHelper = AppUtils(activity)

        // A bundle carrying deviceName, deviceIP and devicePort prefills the form and relabels the
        // button as Update. Without one, the form is empty except for port 9100.
        printerBundle = arguments
        val arguments = printerBundle
        if (arguments != null) {
            printerName.setText(arguments.getString("deviceName"))
            printerIp.setText(arguments.getString("deviceIP"))
            printerPort.setText(arguments.getString("devicePort"))
            tvAddUpdate.text = preferences!!.getString("UpdateKey", "Update")
        } else {
            printerPort.setText("9100")
        }

        layoutAddUpdatePrinter.setOnClickListener(this)

        return view
    }
}
