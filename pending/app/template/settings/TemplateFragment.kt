package app.template.settings

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.database.DatabaseHelper
import app.database.DatabaseHelper2
import app.detail.AppUtils
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.detail.SettingsLoader
import app.detail.TableSettingsLoader
import app.document.BaseAsyncTask
import app.util.StringSplitter
import app.util.StringUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLConnection

// This file shows one part of the TemplateFragment class. This part loads the template settings,
// checks whether a URL is reachable, and builds the lists of settings.
// Used here, declared in other parts:
//   interface UrlCallback { fun onResult(isValid: Boolean) }
//   private fun getBinding(): PdfTemplateBinding
//   private fun findMatchingTemplates(itemType: ItemTypeInfo, parcels: ArrayList<SettingItemParcel>, matchedItems: ArrayList<ItemTypeInfo>): ArrayList<SettingItemParcel>
//   val parcelableSettingsDetailList: ArrayList<ItemTypeInfo>
//   val pdfSettingList: ArrayList<SettingItemParcel>
//   val documentTypeIds: IntArray
//   val documentTypeId: Int
//   fun setColorSettingList(itemInfos: ArrayList<ItemTypeInfo>)
//   var styleSettingList: ArrayList<SettingItemParcel>
//   var settingModelList: ArrayList<SettingItemParcel>
class TemplateFragment : BaseFragment(), View.OnClickListener  {
    private var flagExtra: Boolean = false
    private var backgroundUrl: String = ""
    private var fontName: String = "Arial"
    private var fontSize: String = "Medium"
    /**
     * These three values are 1-based. loadTemplateData subtracts one before storing them in the
     * style items.
     */
    private var lineWeightIndex: Int = 2
    private var horizontalAlignment: Int = 2
    private var verticalAlignment: Int = 2

    private var companyName: String = ""
    private var imageUrl: String? = null
    private var comingFrom: String? = null
    private var filterType : String? = null
    private var leftMargin: Int = 0
    private var rightMargin: Int = 0
    private var topMargin: Int = 0
    private var bottomMargin: Int = 0

    private lateinit var extraKeyValueItems: ArrayList<KeyValueData>
    private lateinit var settingsList: ArrayList<Settings>

    /**
     * Checks a URL by opening its input stream on a background thread. The connection is wrapped
     * by Firebase Performance Monitoring so the request is measured.
     */
    class UrlCheckTask(private val callback: UrlCallback) : BaseAsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            // Any exception while opening the stream, including a malformed URL, counts as
            // unreachable.
            return try {
                (FirebasePerfUrlConnection.instrument(URL(params[0]).openConnection()) as URLConnection).getInputStream()
                true
            } catch (e: Exception) {
                false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // The callback runs on the UI thread, and only when a result exists. A null result
            // never reaches it.
            result?.let {
                callback.onResult(it)
            }
        }
    }

    private fun loadTemplateData(fromReset: Boolean){
        // The guard keeps the work off a detached fragment. The requireActivity calls below depend
        // on it.
        if (activity!=null && isAdded){
            setColorSettingList(SettingsLoader().loadSettings(activity, documentTypeIds, 1, backgroundUrl))

            if (backgroundUrl != "") {
                // The checkbox is ticked only on a normal load, never after a reset.
                if (flagExtra && !fromReset){
                    val mainLooper = Looper.getMainLooper()
                    // Posting to the main looper runs the view change on the UI thread, whatever
                    // thread calls this method.
                    Handler(mainLooper).post {
                        getBinding().checkApplyInvoice.isChecked = true
                    }
                }
            }

            try {

                // The array is parsed once and reused by the reset branch for its defaults.
                val settingJosnArray = JSONArray(AppUtils.getTemplateSettingsJson(1))

                // Both lists are replaced on every load, so entries from an earlier load do not
                // pile up.
                styleSettingList = ArrayList()
                settingModelList = ArrayList()

                for (i in 0 until settingJosnArray.length()) {
                    // A failure in one entry only skips that entry, and the loop goes on with the
                    // next.
                    try {
                        val ob: JSONObject = settingJosnArray.getJSONObject(i)
                        if (ob.has("isAvailable")) {
                            val isAvailableString: String =
                                ob.getString("isAvailable")
                            val splitData = ArrayList(listOf(*StringSplitter(",").split(isAvailableString, 0).toTypedArray()))
                            var flavorData: ArrayList<String>? = null

                            if (ob.has("flavor")) {
                                val isFlavourString: String = ob.getString("flavor")
                                flavorData = ArrayList(listOf(*StringSplitter(",").split(isFlavourString, 0).toTypedArray()))
                            }

                            // Only settings whose "flavor" list holds this app's code are loaded
                            val flavourCode = when {
                                StringUtils.equals(requireActivity().packageName, "com.example.posandroid", true) -> {
                                    "2"
                                }
                                StringUtils.equals(requireActivity().packageName, "com.example.timetracker", true) -> {
                                    "3"
                                }
                                else -> {
                                    "1"
                                }
                            }

                            // An entry is kept only if its "isAvailable" list holds filterType and
                            // its "flavor" list holds this app's code. Entries without a "flavor"
                            // field are always skipped.
                            if (splitData.contains(filterType) &&  flavorData!=null && flavorData.contains(flavourCode)) {
                                val parcelableStuff = Gson().fromJson(ob.toString(),SettingItemParcel::class.java)


                                val databaseHandler = DatabaseHelper2(activity)
                                databaseHandler.openDatabase()
                                // A value saved for this document type overrides the JSON default.
                                // minLength carries the setting's value from here on.
                                if (databaseHandler.hasSetting(documentTypeId, 1, parcelableStuff.dbKey)) {
                                    parcelableStuff.minLength=databaseHandler.getSettingValue(documentTypeId, 1, parcelableStuff.dbKey)
                                } else {
                                    parcelableStuff.minLength=parcelableStuff.defaultValue

                                }
                                databaseHandler.closeDatabase()

                                // For keys that start with this prefix, the value saved under the
                                // bare prefix replaces the one read under the full key just above.
                                // If nothing is saved under the prefix, the value falls back to
                                // the default.
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"Include_Outstanding")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(documentTypeId, 1, "Include_Outstanding")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(documentTypeId, 1, "Include_Outstanding")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                if (StringUtils.startsWith(parcelableStuff.dbKey,"template_background")){
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(documentTypeId, 1, "template_background")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(documentTypeId, 1, "template_background")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"taxable_amount")){
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(documentTypeId, 1, "taxable_amount")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(documentTypeId, 1, "taxable_amount")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"Status_on_off")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(documentTypeId, 1, "Status_on_off")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(documentTypeId, 1, "Status_on_off")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                if (StringUtils.startsWith(parcelableStuff.dbKey,"line_image")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(documentTypeId, 1, "line_image")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(documentTypeId, 1, "line_image")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                // Entries whose "Header" is "StyleKey" go to the style list. Every
                                // other entry goes to the PDF list.
                                if(ob.getString("Header") != "StyleKey") {
                                    pdfSettingList.add(parcelableStuff)
                                } else {
                                    // These three style keys always take the current field values,
                                    // replacing whatever was read from the database above.
                                    when(parcelableStuff.dbKey){
                                        "Scalling" -> {
                                            // The field holds a 1-based index and the style item
                                            // stores it 0-based. For example, the default
                                            // lineWeightIndex of 2 becomes a minLength of 1.
                                            parcelableStuff.minLength = (lineWeightIndex - 1)
                                        }
                                        "Horizontal"-> {
                                            parcelableStuff.minLength = (horizontalAlignment -1)
                                        }
                                        "Vertical" -> {
                                            parcelableStuff.minLength = (verticalAlignment - 1)
                                        }
                                    }

                                    styleSettingList.add(parcelableStuff)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("ExceltipnFlavour","FlavourExcetion")
                    }
                }

                // A reset rebuilds settingsList from the JSON defaults instead of reading what is
                // saved. The loops after this branch then apply that list to both setting lists.
                if (fromReset){
                    settingsList = ArrayList()
                    val settingsList4 = ArrayList<Settings>()
                    val newPdfAllSettingArray = ArrayList<SettingItemParcel>()

                    val settingDetailList: ArrayList<ItemTypeInfo> = TableSettingsLoader().loadSettings( activity, 1, backgroundUrl)

                    val list1 = ArrayList<ItemTypeInfo>()

                    for (i in 0 until settingJosnArray.length()){
                        val ob: JSONObject = settingJosnArray.getJSONObject(i)
                        val parcelableStuff = Gson().fromJson(ob.toString(),SettingItemParcel::class.java)
                        // On reset every entry starts from its JSON default, whatever is saved in
                        // the database.
                        parcelableStuff.minLength=parcelableStuff.defaultValue
                        newPdfAllSettingArray.add(parcelableStuff)
                    }

                    for (i in 0 until settingDetailList.size){

                        var modelList = ArrayList<SettingItemParcel>()
                        if(list1.size>0){
                            modelList = findMatchingTemplates(settingDetailList[i],newPdfAllSettingArray,list1)
                        }

                        if(modelList.isEmpty()){
                            modelList = ArrayList()
                            for (k in newPdfAllSettingArray) {
                                val key = k.dbKey?:""
                                // Only defaults whose dbKey contains the detail item's name, and
                                // whose value differs from its quantity, produce a reset record.
                                if (StringUtils.contains(key, settingDetailList[i].name) && k.minLength != settingDetailList[i].quantity) {
                                    modelList.add(k)
                                }
                            }
                        }


                        if(modelList.isNotEmpty()) {
                            // The reset record takes the first matching default's pdfKey and
                            // value, along with the detail item's name, position and code.
                            val settings = Settings(
                                getPreferences().getString("current_user_id", "")!!, companyName,
                                settingDetailList[i].name, modelList[0].pdfKey?:"", modelList[0].minLength,
                                settingDetailList[i].position,"",
                                1, "",settingDetailList[i].code,"","","")

                            // Marks the record as produced by a reset, not by the user.
                            settings.setComingFromReset(true)

                            settingsList.add(settings)
                        }
                    }

                    for (i in 0 until list1.size){
                        val modelList = ArrayList<SettingItemParcel>()

                        for (k in 0 until newPdfAllSettingArray.size) {
                            val key = newPdfAllSettingArray[k].dbKey?:""
                            if (StringUtils.contains(key, list1[i].name) && newPdfAllSettingArray[k].minLength != list1[i].quantity) {
                                modelList.add(newPdfAllSettingArray[k])
                            }
                        }

                        if(modelList.isNotEmpty()) {
                            val settings = Settings(
                                getPreferences().getString("current_user_id", "")!!, companyName,
                                list1[i].name, modelList[0].pdfKey?:"", list1[i].quantity,
                                list1[i].position,"",
                                1, "",list1[i].code,"","","")

                            settings.setComingFromReset(true)

                            settingsList.add(settings)
                        }
                    }
                } else {
                    for (z in 0 until pdfSettingList.size) {
                        // One database handle is opened per PDF entry and closed after its inner
                        // loop.
                        val databaseHandler: DatabaseHelper = DatabaseHelper2(requireActivity())
                        databaseHandler.openDatabase()

                        for (k in 0 until parcelableSettingsDetailList.size) {
                            val key = pdfSettingList[z].dbKey
                            // A null dbKey makes this throw, and the outer catch then ends the
                            // whole load.
                            val splitData = ArrayList(listOf(*StringSplitter(",").split(key!!, 0).toTypedArray()))
                            if (splitData.contains(parcelableSettingsDetailList[k].name)) {
                                // Outside "all", all three fields are copied from the detail item.
                                if (filterType != "all") {
                                    pdfSettingList[z].minLength = parcelableSettingsDetailList[k].quantity
                                    pdfSettingList[z].sortIndex = parcelableSettingsDetailList[k].amount
                                    pdfSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength
                                } else {
                                    // In "all", taxable_amount keeps the value already loaded.
                                    if (parcelableSettingsDetailList[k].name != "taxable_amount") {
                                        pdfSettingList[z].minLength = parcelableSettingsDetailList[k].quantity
                                    }
                                    // In "all", the header row's sortIndex depends on whether any
                                    // of these header keys exists in the database: 2 if one does,
                                    // otherwise 0 with a maxLength of 10.
                                    if (splitData.contains("str_Invoice_Header")) {
                                        if (databaseHandler.hasKey("str_Invoice_Header")
                                            || databaseHandler.hasKey("str_Bill_Header")
                                            || databaseHandler.hasKey("str_PaymentMade_Header")
                                            || databaseHandler.hasKey("str_salesreceipt_Header")
                                            || databaseHandler.hasKey("str_Proforma_Header")
                                            || databaseHandler.hasKey("str_Estimate_Header")
                                            || databaseHandler.hasKey("str_DC_Header")
                                            || databaseHandler.hasKey("str_DebitNote")
                                            || databaseHandler.hasKey("str_CreditNote_Header")
                                            || databaseHandler.hasKey("str_Proforma_Header")
                                            || databaseHandler.hasKey("str_PurchaseOrder_Header")
                                        ) {
                                            pdfSettingList[z].sortIndex = 2
                                            pdfSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength

                                        } else {
                                            pdfSettingList[z].sortIndex = 0
                                            pdfSettingList[z].maxLength = 10
                                        }
                                    } else if (splitData.contains("Invoice_Number")) {
                                        if (databaseHandler.hasKey("Invoice_Number")
                                            || databaseHandler.hasKey("salesreceipt_number")
                                            || databaseHandler.hasKey("Proforma_Number")
                                            || databaseHandler.hasKey("Estimate_Number")
                                            || databaseHandler.hasKey("delivery_challan_no")
                                            || databaseHandler.hasKey("CreditNote_Number")
                                            || databaseHandler.hasKey("PO_Number")
                                            ) {
                                            pdfSettingList[z].sortIndex = 2
                                            pdfSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength

                                        } else {
                                            pdfSettingList[z].sortIndex = 0
                                            pdfSettingList[z].maxLength = 10
                                        }
                                    } else {
                                        pdfSettingList[z].sortIndex = parcelableSettingsDetailList[k].amount
                                        pdfSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength
                                    }
                                }
                            }
                        }

                        databaseHandler.closeDatabase()
                    }

                    // Values passed in from the detail screen override the PDF list, but only for
                    // document type 1. Each value must parse as an Int. Otherwise toInt throws,
                    // the outer catch ends the load, and the steps below are skipped.
                    if (comingFrom == "detail" && extraKeyValueItems.size > 0 && documentTypeId == 1) {
                        pdfSettingList.forEachIndexed { index, item ->
                            val filteredList = extraKeyValueItems.filter { it.key == item.dbKey }
                            if (filteredList.isNotEmpty()) {
                                pdfSettingList[index].minLength = filteredList[0].value.toInt()
                            }
                        }
                    }

                    for (z in 0 until styleSettingList.size) {
                        val databaseHandler: DatabaseHelper = DatabaseHelper2(requireActivity())
                        databaseHandler.openDatabase()


                        for (k in 0 until parcelableSettingsDetailList.size) {
                            val key = styleSettingList[z].dbKey

                            val splitData = ArrayList(listOf(*StringSplitter(",").split(key!!, 0).toTypedArray()))


                            if (splitData.contains(parcelableSettingsDetailList[k].name)) {
                                styleSettingList[z].minLength = parcelableSettingsDetailList[k].quantity
                                styleSettingList[z].sortIndex = parcelableSettingsDetailList[k].amount
                                styleSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength
                            }
                        }

                        databaseHandler.closeDatabase()
                    }
                }


                // This runs after both branches, so the reset records or the saved settings have
                // the last word over the PDF values. In the non-reset path, settingsList must
                // already be initialised. Otherwise this access throws and the outer catch ends
                // the load.
                for (z in 0 until pdfSettingList.size) {
                    val modelList = ArrayList<Settings>()

                    for (k in 0 until settingsList.size) {
                        if(settingsList[k].getSettings_for() == documentTypeId) {
                            if (settingsList[k].setting_key == pdfSettingList[z].dbKey) {
                                modelList.add(settingsList[k])
                            }
                        }
                    }

                    if(modelList.isNotEmpty()) {
                        // Saved settings are matched by the document type and the exact dbKey.
                        // When several match, the last one in settingsList wins here, but the
                        // style loop below takes the first.
                        pdfSettingList[z].minLength=modelList[modelList.size-1].user_value
                    }
                }

                for (z in 0 until styleSettingList.size) {
                    val modelList = ArrayList<Settings>()

                    for (k in 0 until settingsList.size) {
                        if(settingsList[k].getSettings_for() == documentTypeId) {
                            if (settingsList[k].setting_key == styleSettingList[z].dbKey) {
                                modelList.add(settingsList[k])
                            }
                        }
                    }

                    if(modelList.isNotEmpty()) {
                        // The style list takes the first matching saved setting, unlike the PDF
                        // list above, which takes the last.
                        styleSettingList[z].minLength=modelList[0].user_value
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun updatePaddingText(){
        // The margins are shown in the order top, bottom, left, right. For example, top 10 and
        // bottom 5 with no side margins reads "10,5,0,0".
        getBinding().tvMarginValues.text = "$topMargin,$bottomMargin,$leftMargin,$rightMargin"
    }
}
