/*
 * Shows the printers the user can pick from: saved custom printers plus networks found by a Wi-Fi
 * scan, in one list. On view creation it loads the saved selection from shared preferences, turns
 * Wi-Fi on, and then goes through the location permission request and the location settings check.
 * Each of these paths ends in startScan when it succeeds. The scan result broadcast is received
 * between onResume and onStop; it rebuilds the list, reselects the saved printer in
 * PrinterSelectionActivity and binds a new adapter. Taps on the add row and on list items go to
 * PrinterSelectionActivity, and the chosen position is kept in the shared selectedIndex.
 */
package app.template.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.gson.Gson
import com.evdedor.Models.PrinterModel
import com.evdedor.Print.PrinterSelectionActivity
import com.evdedor.timetracker.R

import app.adapter.PrinterDeviceAdapter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles clicks for the add-printer row only; onCreateView registers it as that row's listener.
 */
class PrinterListFragment : Fragment(), View.OnClickListener {

    var recyclerView: RecyclerView? = null
    var adapter: PrinterDeviceAdapter? = null
    var wifiManager: WifiManager? = null
    lateinit var progressBar: ProgressBar

    /**
     * Holds the last WifiManager scan results; it is replaced on each scan broadcast and read only
     * inside the receiver.
     */
    var scanResults: List<ScanResult> = arrayListOf()
    lateinit var preferences: SharedPreferences
    lateinit var relAddPrinter: RelativeLayout
    lateinit var addPrinterPlusSign: ImageView
    lateinit var viewLine:View
    lateinit var addPrinterTextView: TextView
    /**
     * Set in onCreateView to the saved printer, or to a blank PrinterModel when none is saved, so
     * the receiver's non-null assertions hold once the view exists.
     */
    var selectedPrinter: PrinterModel? = null

    /**
     * Null until the first scan broadcast, then rebuilt from scratch on each one and handed to the
     * adapter.
     */
    var printerList: ArrayList<PrinterModel>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened here because onCreateView reads it; the same file holds the add-row title, the
        // saved selection and the custom printer list.
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_device_list, container, false)
        recyclerView = rootView.findViewById(R.id.listViewScanDevice)
        relAddPrinter = rootView.findViewById(R.id.relAddPrinter)
        relAddPrinter.visibility = View.VISIBLE
        addPrinterPlusSign = rootView.findViewById(R.id.addPrinterPlusSign)
        viewLine=rootView.findViewById(R.id.view)
        viewLine.visibility = View.VISIBLE
        progressBar = rootView.findViewById(R.id.progress_bar)

        addPrinterTextView = rootView.findViewById(R.id.addPrinterTextView)
        addPrinterTextView.text = preferences.getString(
            "AddPrinterTitleKey","Add Printer")

        addPrinterPlusSign.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.pos_bottom_icon), android.graphics.PorterDuff.Mode.MULTIPLY);
        relAddPrinter.setOnClickListener(this)

        val gson = Gson()
        // The selection is stored as a Gson JSON string; a missing key yields the empty default,
        // which leads to a blank PrinterModel.
        val jsonSelectedPrinter = preferences.getString("selected_printer", "")
        selectedPrinter = if(jsonSelectedPrinter != null && !jsonSelectedPrinter.equals("", true)) {
            gson.fromJson(jsonSelectedPrinter, PrinterModel::class.java)
        } else {
            PrinterModel()
        }

        // Get WifiManager from context
        wifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Cleared for every new view so an index left by an earlier instance is not used before a
        // scan fills the list.
        selectedIndex = -1
        // The scan needs Wi-Fi on, so it is switched on here if it was off.
        if (!wifiManager!!.isWifiEnabled) wifiManager!!.isWifiEnabled = true

        // Below API 23 the permission is granted at install, so the flow goes straight to the
        // settings check. From Android 10 Wi-Fi scan results need fine location; Android 12 takes
        // the fine request only together with coarse.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 12333 must match the code checked in onRequestPermissionsResult, where the flow
            // continues once the user answers.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 12333)
        } else {
            requestLocationSettings()
        }
        return rootView
    }

    private fun requestLocationSettings() {
        // A new client is built on each call and is disconnected in the callback once the settings
        // result arrives.
        val mGoogleApiClient = GoogleApiClient.Builder(requireActivity())
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient.connect()

        // Asks for high accuracy every 10 s, fastest 5 s (10 * 1000 and 5 * 1000 ms); the request
        // is only used to check the settings, and no locations are received from it.
        val mLocationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 10 * 1000
            fastestInterval = 5 * 1000
        }

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)

        // Makes the settings check offer the resolution dialog whenever the settings need
        // changing.
        builder.setAlwaysShow(true)
        val result: PendingResult<LocationSettingsResult> = LocationServices.SettingsApi.checkLocationSettings(
            mGoogleApiClient,
            builder.build()
        )

        result.setResultCallback { result ->
            mGoogleApiClient.disconnect()
            val status: Status = result.status
            // Status codes other than the two handled below end the flow with no scan.
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    Log.i("", "All location settings are satisfied.")
                    startScan()
                }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                    try {
                        // Show the dialog from this fragment, so its result comes to this fragment's onActivityResult().
                        status.resolution?.let {
                            startIntentSenderForResult(it.intentSender, 199, null, 0, 0, 0, null)
                        }
                    } catch (e: IntentSender.SendIntentException) {
                        Log.i("", "PendingIntent unable to execute request.")
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 12333) {
            // Only the first result, the fine location grant, is checked; if it is denied nothing
            // more happens and no scan starts.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationSettings()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 199 must match the request code passed to startIntentSenderForResult.
        if (requestCode == 199) {
            // If the user declines the dialog, no scan runs and the list stays empty.
            if (resultCode == Activity.RESULT_OK) {
                startScan()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.relAddPrinter -> {
                // The add row works only when the host is PrinterSelectionActivity; in any other
                // activity the click does nothing.
                if(activity is PrinterSelectionActivity) {
                    val printerSelectionActivity = activity as PrinterSelectionActivity
                    printerSelectionActivity.showDeviceFragment(null)
                }
            }
        }
    }

    private fun startScan() {
        // The results come later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast handled by
        // wifiReceiver, which is only registered between onResume and onStop.
        wifiManager!!.startScan()
    }

    private val wifiReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            // The list is rebuilt on every scan broadcast, so repeated broadcasts never duplicate
            // entries, and the saved printer is matched afresh in it (-1 when it is absent). Custom
            // printers are added first, so their indices come before the Wi-Fi entries.
            printerList = arrayListOf()
            selectedIndex = -1
            scanResults = wifiManager!!.scanResults
            val customPrinterList = preferences.getString("Custom_Printer_List", "")

            if(customPrinterList!= null && !customPrinterList.equals("", true)) {
                try {
                    val customArray = JSONArray(customPrinterList)

                    for(y in 0 until customArray.length()) {

                        val printerJson = customArray.getJSONObject(y)
                        // Each custom entry needs deviceName, devicePort and deviceIP; a missing
                        // key throws JSONException, which ends the loop and keeps only the entries
                        // read before it.
                        val model = PrinterModel(printerJson.getString("deviceName"),printerJson.getString("devicePort"),printerJson.getString("deviceIP"),"")

                        // The progress bar is hidden as soon as any entry is added; with no custom
                        // printers and no named networks it stays visible.
                        progressBar.visibility = View.GONE
                        printerList!!.add(model)

                        // A custom entry becomes the selection when the saved printer has an empty
                        // deviceAddress and the same ip. Example: with two custom entries where
                        // the second matches, selectedIndex becomes 1.
                        if(selectedPrinter!!.deviceAddress != null && selectedPrinter!!.deviceAddress.equals("", true) && selectedPrinter!!.ip == model.ip) {
                            selectedIndex = printerList!!.size -1
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            for (device in scanResults) {
                // Networks with an empty SSID are skipped, so they take no index in the list.
                if(device.SSID != null && !device.SSID.equals("", true)) {

                    // Built from the SSID alone, with the other three fields as empty strings.
                    val model = PrinterModel(device.SSID,"","","")
                    progressBar.visibility = View.GONE
                    printerList!!.add(model)

                    if(selectedPrinter!!.deviceAddress.equals("", true) && selectedPrinter!!.ip == model.ip) {
                        selectedIndex = printerList!!.size -1
                    }
                }
            }

            // Checks that an index was found and lies within the list. Example: two custom
            // printers and three named networks give size 5, so indices 0 to 4 reach setPrinter,
            // while -1 skips the call.
            if(printerList!!.size > selectedIndex && selectedIndex != -1 && activity is PrinterSelectionActivity) {
                val printerSelectionActivity = activity as PrinterSelectionActivity
                printerSelectionActivity.setPrinter(printerList!![selectedIndex], false)
            }

            // A new adapter is built on each broadcast because printerList is a new object each
            // time.
            adapter = PrinterDeviceAdapter(this@PrinterListFragment.requireActivity(), printerList!!, false, object : PrinterDeviceAdapter.PrinterSelectionListener {
                override fun onPrinterSelected(list: ArrayList<PrinterModel>, position: Int) {
                    // A tap stores the position in the shared selectedIndex, sets the host's
                    // printer, redraws the list and then asks the host to connect; the casts
                    // assume the host is PrinterSelectionActivity.
                    selectedIndex = position
                    val printerSelectionActivity = this@PrinterListFragment.activity as PrinterSelectionActivity
                    printerSelectionActivity.setPrinter(list!![position], false)
                    adapter!!.notifyDataSetChanged()

                    val printerSelection = this@PrinterListFragment.activity as PrinterSelectionActivity
                    printerSelection.connectPrinter()
                }
            })
            recyclerView!!.layoutManager = LinearLayoutManager(this@PrinterListFragment.activity)
            recyclerView!!.adapter = adapter
        }
    }

    override fun onResume() {
        // Registered on each resume and unregistered in onStop, so broadcasts are handled only
        // while the fragment is on screen.
        this@PrinterListFragment.requireActivity().registerReceiver(wifiReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        super.onResume()
    }

    override fun onDestroy() {
        try {
            // onStop has normally unregistered the receiver already, so the exception from
            // unregistering again is caught and ignored.
            this@PrinterListFragment.requireActivity().unregisterReceiver(wifiReceiver)
        } catch (_: Exception) {

        }
        super.onDestroy()
    }

    override fun onStop() {
        activity?.let {
            it.unregisterReceiver(wifiReceiver)
        }
        super.onStop()
    }

    companion object {
        /**
         * Kept in the companion object, so all instances of this fragment share it and it outlives
         * any one of them; -1 means no selection.
         */
        var selectedIndex: Int = 0
    }
}
