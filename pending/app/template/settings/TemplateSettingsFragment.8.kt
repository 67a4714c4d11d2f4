package app.template.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.c_2
import app.adapter.SummaryReportFragment
import app.detail.AppUtils
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.model.ApiTemplate
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Activity.TemplateActivity
import com.evdedor.Models.AppSettingHeader
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Settings.CompanyStartUpActivity
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    private var templateType = 0

    private var previewBitmap: Bitmap? = null
    private var previewBitmap2: Bitmap? = null
    private var selectedTemplate: ApiTemplate? = null

    private var fontName = "Arial"

    private var fontAdapter: SummaryReportFragment? = null

    lateinit var styleModelList: ArrayList<SettingItemParcel>

    private var lineColor = ""

    private var horizontalAlignment = 2

    private var verticalAlignment = 2
    private var templateName = "DefaultTemplate"
    private val cameraRequestCode = 0

    private lateinit var outputName: String
    private var rightMargin = 0
    private var topMargin = 0
    private lateinit var settingsList: ArrayList<Settings>


    fun setupAdapter(settingModelList: ArrayList<SettingItemParcel>) {

        val arrHeader = ArrayList<AppSettingHeader>()
        val hedaerList = ArrayList<String>()

        // Collects each distinct header once. A null header is stored as "".
        for (i in 0 until settingModelList.size) { // get header
            if (!hedaerList.contains(settingModelList[i].getHeader())) {

                hedaerList.add(settingModelList[i].getHeader() ?: "")
            }
        }
        // Sorting keeps the sections in alphabetical order no matter how the items arrive.
        hedaerList.sort()




        for (i in 0 until hedaerList.size) {
            val sectionTitle = hedaerList[i]
            val displayName = getSectionName(hedaerList[i])

            val fontModelList = ArrayList<SettingItemParcel>()

            // Items keep their original order within each section.
            for (j in settingModelList) {

                if (j.getHeader() == hedaerList[i]) {
                    fontModelList.add(j)
                }
            }

            arrHeader.add(AppSettingHeader(sectionTitle,displayName, fontModelList))
        }

        // The name "custom" matches in any case, while "CompanyTemplate" must match exactly.
        val isCustomTemplate = (templateName.equals("custom", ignoreCase = true) || templateName == "CompanyTemplate")
        fontAdapter = SummaryReportFragment(requireActivity(),settingModelList,outputName,1,getDocumentTypeId(),
            isCustomTemplate,
            object : SummaryReportFragment.DashboardDataLoader{
                override fun onSettingChanged(
                    key: String?,
                    value: String?,
                    checkBox: Int,
                    settingFor: Int,
                    status: Int,
                    allSettingsFor: String?,
                    position: Int
                ) {

                    // These three keys report a zero-based choice index, and the setters take it
                    // one-based, so a checkBox of 0 becomes 1.
                    when (key) {
                        "Scalling" -> setScalingType(checkBox + 1)
                        "Horizontal" -> setOrientation(checkBox + 1)
                        "Vertical" -> setPageMode(checkBox + 1)
                        else -> {

                                // The key can hold several setting keys separated by commas. In
                                // this branch it must not be null, because key!! throws.
                                val currentSetKeys = Regex(",").split(key!!, 0)
                                val mArraySetList = ArrayList(currentSetKeys)

                                // A non-zero settingFor targets one document type. Zero means the
                                // value is applied to every type named in allSettingsFor.
                                if (settingFor != 0) {
                                    var settingsForKey = ""

                                        // The stored key is chosen in this order. A header or
                                        // number key is renamed for the given document type, and
                                        // an unlisted type gives "". Any other list gives the
                                        // element at index min(size - 1, 5). For example, "a,b,c"
                                        // gives "c", and seven entries give the sixth.
                                        settingsForKey = when
                                        {
                                            mArraySetList.contains("str_Invoice_Header")-> when (settingFor)
                                            {
                                                1 -> "str_Invoice_Header"
                                                2 -> "str_Estimate_Header"
                                                3 -> "str_PurchaseOrder_Header"
                                                4 -> "str_CreditNote_Header"
                                                13 -> "str_Proforma_Header"
                                                14 -> "str_salesreceipt_Header"
                                                16 -> "str_DC_Header"
                                                17 -> "str_Bill_Header"
                                                18 -> "str_DebitNote"
                                                19 -> "str_PaymentMade_Header"
                                                else -> ""
                                            }
                                            mArraySetList.contains("Invoice_Number")->{
                                                when (settingFor)
                                                {
                                                    1 -> "Invoice_Number"
                                                    2 -> "Estimate_Number"
                                                    3 -> "PO_Number"
                                                    4 -> "CreditNote_Number"
                                                    13 -> "Proforma_Number"
                                                    14 -> "salesreceipt_number"
                                                    16 -> "delivery_challan_no"
                                                    else -> ""
                                                }
                                            }
                                            mArraySetList.size > 5 -> {
                                                mArraySetList[5]
                                            }
                                            mArraySetList.size > 4 -> {
                                                mArraySetList[4]
                                            }
                                            mArraySetList.size > 3 -> {
                                                mArraySetList[3]
                                            }
                                            mArraySetList.size > 2 -> {
                                                mArraySetList[2]
                                            }
                                            mArraySetList.size > 1 -> {
                                                mArraySetList[1]
                                            }
                                            else -> {mArraySetList[0]}
                                        }

                                    // Stays -1 when no entry has the same key and document type.
                                    // Otherwise it holds the index of the first match.
                                    var j = -1
                                    for (i in 0 until settingsList.size) {
                                        if (settingsList[i].setting_key == settingsForKey &&
                                            settingsList[i].getSettings_for() == settingFor
                                        ) {
                                            j = i
                                            break
                                        }
                                    }
                                    if (j > 0) settingsList.removeAt(j)
                                    val arrSettings =  Settings(
                                        preferences.getString(
                                            "current_user_id",
                                            ""
                                        )!!, getHeaderText(), settingsForKey, value?:"",
                                        checkBox, settingFor, "", status, "","", "", "", ""
                                    )
                                    // The new entry is appended, so an edited setting moves to the
                                    // end of the list.
                                    settingsList.add(arrSettings)
                                } else {
                                    // In the all-types branch allSettingsFor must be non-null,
                                    // because settingsForKeyList!! throws otherwise.
                                    val settingsForKeyList = allSettingsFor?.let { Regex(",").split(it, 0) }
                                    val settingsForList = ArrayList(settingsForKeyList!!)
                                    // Declared outside both loops. A type name not listed below
                                    // keeps the id from the previous name, or 0 if none was
                                    // matched yet.
                                    var settingFor2 = 0
                                    for (settingKey in mArraySetList) {
                                        // Every setting key is written once per type name. For
                                        // example, two keys and three types add up to six entries.
                                        for (j in settingsForList) {

                                            if (j != null) {
                                                // These ids are the same ones getTypeKey maps back
                                                // to names.
                                                when (j) {
                                                    "delivery_challan" -> settingFor2 = 16
                                                    "invoice" -> settingFor2 = 1
                                                    "estimate" -> settingFor2 = 2
                                                    "credit" -> settingFor2 = 4
                                                    "sales" -> settingFor2 = 14
                                                    "proforma" -> settingFor2 = 13
                                                    "packing" -> settingFor2 = 9
                                                    "statement" -> settingFor2 = 8
                                                    "po" -> settingFor2 = 3
                                                    "expense" -> settingFor2 = 11
                                                    "product" -> settingFor2 = 5
                                                    "timelogs" -> settingFor2 = 6
                                                    "payment" -> settingFor2 = 7
                                                    "delivery" -> settingFor2 = 12
                                                    "bill" -> settingFor2 = 17
                                                    "debit" -> settingFor2 = 18
                                                    "payment_made" -> settingFor2 = 19
                                                    "all" -> settingFor2 = 0
                                                }
                                            }

                                            var j = -1
                                            for (i in 0 until settingsList.size) {
                                                if (settingsList[i].setting_key == settingKey &&
                                                    settingsList[i].getSettings_for() == settingFor2
                                                ) {
                                                    j = i
                                                    break
                                                }
                                            }
                                            if (j > 0) settingsList.removeAt(j)
                                            val arrSettings: Settings = Settings(
                                                preferences.getString(
                                                    "current_user_id",
                                                    ""
                                                )!!, getHeaderText(), settingKey, value?:"",
                                                checkBox, settingFor2, "", status, "","", "", "", ""
                                            )
                                            // This is the same list object as settingsList.
                                            getSettingsList().add(arrSettings)
                                        }
                                    }
                                }

                        }
                    }
                    // The 100 ms delay lets the adapter finish its own update before the preview
                    // is rebuilt. Handler() posts to the looper of the thread that calls this.
                    val handler = Handler()
                    handler.postDelayed({ refreshPreview() }, 100)
                }

                override fun onShowChanged(isShow: Boolean) {

                }

            })
        val layoutManager = LinearLayoutManager(requireActivity())
        getBinding().styleRecyclerView.layoutManager = layoutManager
        val itemAnimator = getBinding().recyclerViewPDFSetting.itemAnimator
        if (itemAnimator is c_2) {
            itemAnimator.R(false)
        }
        getBinding().styleRecyclerView.adapter = fontAdapter
    }


    fun getRightMargin2(): Int {
        return topMargin
    }

    fun getSettingsList(): ArrayList<Settings> {
        return settingsList
    }

    fun getVerticalAlignment(): Int {
        return verticalAlignment
    }

    fun setTemplateListener(template: ApiTemplate?) {
        selectedTemplate = template
    }

    /**
     * Maps the numeric document type to its key name. 10, 15 and any id not listed fall back to
     * "all".
     */
    fun getTypeKey(): String
    {
        return when(templateType)
        {
            1-> "invoice"
            2 -> "estimate"
            3 -> "po"
            4 -> "credit"
            5 -> "product"
            6-> "timelogs"
            7-> "payment"
            8 -> "statement"
            9 -> "packing"
            11 -> "expense"
            12 -> "delivery"
            13 -> "proforma"
            14 -> "sales"
            16 -> "delivery_challan"
            17 -> "bill"
            18 -> "debit"
            19 -> "payment_made"
            else-> "all"
        }
    }

    fun setTemplateName2(s: String) {
       templateName = s
    }

    /**
     * The first parameter is passed through as the result, so true also triggers the full-page
     * handling and a preview refresh after loading.
     */
    inner class ModelLoadTask : BaseAsyncTask<Boolean?, Void?, Boolean?>() {
        override fun doInBackground(vararg params: Boolean?): Boolean? {

            getTemplateJson()

            return params[0]
        }


        override fun onPostExecute(b1: Boolean?) {
            super.onPostExecute(b1)
            // The task can finish after the fragment is detached. getBinding() and
            // requireActivity() are only used while it is still attached.
            if (activity != null && isAdded) {
                if (b1 != null && b1
                ) {
                    // Payment templates hide the full-page options and reset the border style.
                    // Other templates restore those options only when both were hidden, and then
                    // select the first full-page segment.
                    if (getTemplateName() == "payment" || getTemplateName() == "payment_made"
                    ) {
                        getBinding().llFullPage.visibility = View.GONE
                        getBinding().viewFillPage.visibility = View.GONE
                        setBorderStyle(1)
                    } else {
                        if (getBinding().llFullPage.visibility == View.GONE && getBinding().viewFillPage.visibility == View.GONE) {
                            getBinding().llFullPage.visibility = View.VISIBLE
                            getBinding().viewFillPage.visibility = View.VISIBLE
                            setBorderStyle(1)

                            getBinding().segmentedFullPageGroup.o(0, false)
                        }
                    }
                }
                // Headers and the adapter are rebuilt whatever the result was.
                buildSettingHeaders(getPdfSettingList())
                setupAdapter(getStyleSettingList())
                if (b1 != null && b1) {
                    refreshPreview()
                }
            }
        }
    }

    /**
     * Reports whether the URL can be opened for reading. Any exception, such as a malformed URL or
     * an I/O or HTTP error, counts as false.
     */
    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) :
        BaseAsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            var exists = false
            try {
                val url = URL(params[0])
                val connection: URLConnection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                connection.inputStream
                exists = true
            } catch (e: Exception) {
                exists = false
            }
            return exists
        }

        override fun onPostExecute(b1: Boolean?) {
            super.onPostExecute(b1)
            // A null result skips the callback entirely.
            if (b1 != null) {
                urlCallBackResponse.onResult(b1)
            }
        }
    }

    interface UrlCallback {
        fun onResult(exists: Boolean)
    }


    /**
     * Style flags are applied off the main thread. Titles, headers and the adapter are then
     * refreshed in onPostExecute.
     */
    inner class SetupTask : BaseAsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {

            applyStyleFlag(true)
            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)
            // The host can be either activity, and each has its own title refresh. Other hosts
            // skip it.
            val activity = getActivity()
            if (activity is TemplateActivity) {
                activity.refreshTitle()
            } else if (activity is CompanyStartUpActivity) {
                activity.refreshReportTitle()
            }
            buildSettingHeaders(getPdfSettingList())
            setupAdapter(getStyleSettingList())
            // refreshViews runs only when there is no style entry to select.
            if (getStyleList2().size == 0) {
                refreshViews()
            }
            // The first item is selected after every setup.
            selectPosition(0)
        }
    }

    inner class ImageDownloadTask : BaseAsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg params: String): Void? {

            // Both directories are created if missing before the target file is touched.
            val targetDir = File(AppUtils.getTemplateImageDirectory(requireActivity()))
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }

            val step2Target = File(AppUtils.getImageDirectory(requireActivity()))
            if (!step2Target.exists()) {
                step2Target.mkdirs()
            }

            // Target file path
            val targetCheck: File = File(AppUtils.getTemplateImageDirectory(requireActivity()) + getTemplateName2())

            // && binds tighter than ||. So the image is fetched when the file is missing, or when
            // the network is up and params[0] is "1" to force a refresh.
            if (targetCheck.exists() == false || AppUtils.isNetworkAvailable(
                    requireContext()
                ) && (params[0] == "1")
            ) {
                // Any existing file is deleted and recreated so the download replaces it instead
                // of appending to it.
                if (targetCheck.exists()) {
                    targetCheck.delete()
                }
                targetCheck.createNewFile()

                // Network request to download the image
                val url = URL(getOutputName())
                try {
                    val bitmap = BitmapFactory.decodeStream(
                        (FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection).getInputStream()
                    )
                    if (bitmap != null) {
                        // Convert bitmap to byte array
                        val byteArr: ByteArray? = AppUtils.bitmapToByteArray(
                            null,
                            bitmap
                        )
                        // The bitmap is not used after conversion, so its pixel memory is released
                        // before the write.
                        bitmap.recycle()

                        // Write the byte array to the target file
                        val outputStream = FileOutputStream(
                            targetCheck,
                            false
                        )
                        outputStream.write(byteArr)
                        outputStream.flush()
                        outputStream.close()
                    }
                } catch (e: Exception) {
                    // Failures are only logged. The task still finishes and returns null.
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    /**
     * Values go into the arguments Bundle so they are restored when the system recreates the
     * fragment.
     */
    companion object Factory {

        fun create(
            fontName: String,
            fontSize: String,
            fontColor: String,
            fillColor: String,
            lineColor: String,
            fillTextColor: String,
            paperSize: String,
            scallingType: String,
            horizontalAlignment: String,
            verticalAlignment: String,
            fullPDFPage: String,
            outer_border: String,
            templateName: String,
            category: Int,
            comingFrom: String,
            uniqueId: String,
            companyPk: String,
            extra2: Boolean,
            left: Int,
            right: Int,
            top: Int,
            bottom: Int,
            detailSettingList: ArrayList<KeyValueData>
        ): TemplateSettingsFragment {
            val fragment = TemplateSettingsFragment()
            val args = Bundle()
            args.putString("fontName", fontName)
            args.putString("fontSize", fontSize)
            args.putString("fontColor", fontColor)
            args.putString("fillColor", fillColor)
            args.putString("fillTextColor", fillTextColor)
            args.putString("lineColor", lineColor)
            args.putString("paperSize", paperSize)
            args.putString("scallingType", scallingType)
            args.putString("companyPk", companyPk)
            args.putString("horizontalAlignment", horizontalAlignment)
            args.putString("verticalAlignment", verticalAlignment)
            args.putString("fullPDFPage", fullPDFPage)
            args.putString("outer_border", outer_border)
            args.putString("templateName", templateName)
            args.putString("comingFrom", comingFrom)
            // category and the margins are stored as ints, while the other style values are stored
            // as strings.
            args.putInt("category", category)
            args.putString("uniqueId", uniqueId)
            args.putBoolean("extra2", extra2)
            args.putInt("left", left)
            args.putInt("right", right)
            args.putInt("top", top)
            args.putInt("bottom", bottom)
            // putSerializable requires every KeyValueData element to be serializable as well.
            args.putSerializable("detailSettingList", detailSettingList)
            fragment.arguments = args
            return fragment
        }
    }
}
