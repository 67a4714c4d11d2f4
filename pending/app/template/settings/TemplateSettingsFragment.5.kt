package app.template.settings

import app.adapter.PdfSettingsExpandableAdapter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import api.ApiTemplate
import com.evdedor.Invoice.DocumentToInvoiceConverter
import com.evdedor.Invoice.InvoiceCopyHelper
import com.evdedor.Invoice.InvoicePdfBuilder
import com.evdedor.Models.AppSettingHeader
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import app.databinding.PdfTemplateBinding
import app.detail.AppUtils
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.document.PdfPreviewLoader
import document.ProgressDialogHelper
import payment.pdf.PaymentReceiptGenerator
import java.net.URL

class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    private var _binding: PdfTemplateBinding? = null
    /**
     * Throws once _binding is null, so it must only be used while the view exists.
     */
    private val binding get() = _binding!!

    private lateinit var settingsList: ArrayList<Settings>

    private var backgroundUrl: String = ""
    private var fontName: String = "Arial"
    private var fontSize: String = "Medium"
    private var textColor: String = ""
    private var fillColor: String = ""
    private var lineColor: String = ""
    private var fillTextColor: String = ""

    private var borderWidthIndex: Int = 2
    private var lineWeightIndex: Int = 2
    private var horizontalAlignment: Int = 2
    private var verticalAlignment: Int = 2
    private var boldFlag: Int = 1
    private var templateType: Int = 0
    private var companyName: String = ""
    private var templateName: String = "DefaultTemplate"
    private var selectedTemplate: ApiTemplate? = null

    private var selectedTemplateName: String = ""
    private var leftMargin = 0
    private var bottomMargin = 0
    private var previewBitmap2: Bitmap? = null
    private lateinit var keyValueItems: ArrayList<KeyValueData>
    private lateinit var templateList: ArrayList<ApiTemplate>
    private var isLoading: Boolean = false

    private var adapter: PdfSettingsExpandableAdapter? = null
    private var lastRefreshTime = 0L
    private var loadingListener : ProgressDialogHelper? = null

    private var logoBitmap : Bitmap?= null
    private val checkApplyInvoice by lazy { binding.checkApplyInvoice }

    private fun adjustLayout() {
        val screenSize = AppUtils.getScreenSize(requireActivity())
        var maxSize = screenSize[1]
        val minSize = screenSize[0]

        // Tablets size the template panel from screen dimensions. In landscape with maxSize 2000,
        // the panel is 1428 wide and the custom and bottom rows are 1203 wide.
        if (isTablet()) {
            val pdfParam = binding.templateSelectionLayout.layoutParams
            val customParam = binding.linearCustom?.layoutParams
            val bottomParam = binding.linearBottom?.layoutParams

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pdfParam.width = (maxSize / 1.4).toInt()
                pdfParam.height = LinearLayout.LayoutParams.MATCH_PARENT

                customParam?.height = LinearLayout.LayoutParams.WRAP_CONTENT
                customParam?.width = (maxSize / 1.6625).toInt()

                bottomParam?.width = (maxSize / 1.6625).toInt()
            } else {
                // In portrait with minSize 1200, the panel is 800 wide.
                pdfParam.width = (minSize / 1.5).toInt()
                pdfParam.height = LinearLayout.LayoutParams.WRAP_CONTENT

                customParam?.height = LinearLayout.LayoutParams.WRAP_CONTENT
                bottomParam?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            binding.templateSelectionLayout.layoutParams = pdfParam
        } else {
            // On phones in landscape the panel is a square of minSize / 1.5, for example 720 gives
            // 480 by 480.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxSize = ((minSize / 1.5).toInt())
                binding.templateSelectionLayout.layoutParams.height = maxSize
                binding.templateSelectionLayout.layoutParams.width = maxSize
            } else {
                // In portrait the height equals minSize and the width wraps its content.
                maxSize = minSize
                binding.templateSelectionLayout.layoutParams.height = maxSize
                binding.templateSelectionLayout.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            }
        }
    }

    fun getTemplateName(): String = selectedTemplateName
    fun getPageMode() = verticalAlignment
    fun getTemplateType() = templateType
    fun getTemplateStyleName() = templateName
    fun getTemplateList() = templateList
    fun getSelectedTemplate() = selectedTemplate
    fun getTotalPages() = bottomMargin
    fun getCheckBox() = checkApplyInvoice
    fun getHeaderText() = companyName
    fun getPreviewBitmap() = logoBitmap
    /**
     * An empty stored colour falls back to this default, so callers never receive "".
     */
    fun getBorderColor() = if (fillColor != "") fillColor else "211,211,211,1"
    fun getFillTextColor() = if (fillTextColor != "") fillTextColor else "0,0,0,1"
    fun getTextColor() = if (textColor != "") textColor else "0,0,0,1"
    fun getHeaderColor() = if (lineColor != "") lineColor else "0,0,0,1"
    fun getFontName() = fontName
    fun getFontSize() = fontSize
    fun getHorizontalAlignment() = 1
    fun getBorderWidth() = boldFlag
    fun getCopies() = leftMargin
    fun getKeyValue() = keyValueItems

    interface PdfTemplateListener{
        fun pdfCallback(double: Double)
    }

    fun setPageMode(mode: Int) {
        verticalAlignment = mode
    }

    fun setTemplateType(mode: Int) {
        templateType = mode
    }

    fun setClickable(b:Boolean){
        binding.linearMain.isEnabled = b
        binding.recyclerViewPDFSetting.isEnabled = b
    }

    fun setTemplateName(name: String) {
        selectedTemplateName = name
    }

    fun getMarginSize() = horizontalAlignment
    fun getStyleList() = templateList

    fun isApplyOnAll() = binding.checkApplyInvoice.isChecked

    /**
     * A URL counts as valid only if its input stream can be opened. Any exception, including a
     * malformed URL, reports false.
     */
    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) : BaseAsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean {
            return try {
                val url = URL(params[0])
                val connection = url.openConnection()
                connection.inputStream
                true // URL is valid
            } catch (e: Exception) {
                false // URL is invalid or unreachable
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // A null result is dropped, so the callback may never fire.
            if (result != null) {
                urlCallBackResponse.onResult(result)
            }
        }
    }

    /**
     * The 3-second throttle is checked before anything else, but lastRefreshTime is only stamped
     * when a render actually starts, so calls that bail out later do not restart the window.
     */
    fun refreshPreview() {
        val currentTime = SystemClock.elapsedRealtime()

        if (currentTime - lastRefreshTime < 3000L) {
            return // Ignore if less than 3 seconds have passed
        }
        // previewBitmap2 is handed to every renderer below, several with !!, so nothing is started
        // until it exists.
        if (activity == null || !isAdded || previewBitmap2 == null) {
            return // Fragment not ready yet → ignore
        }

        // A render starts only while isLoading is true, and the flag is cleared first, so one
        // request produces at most one render.
        if (isLoading) {
            isLoading = false
            lastRefreshTime = SystemClock.elapsedRealtime()
            binding.nestedScrollView?.scrollTo(0, 0)
            loadingListener?.show(requireActivity())
            binding.progressBarImage.visibility = View.VISIBLE

            // With no background URL, every template type falls back to PdfPreviewLoader, the same
            // as the else branch below.
            if (backgroundUrl != "") {
                when (templateType) {
                    // Types 1 and 17 share one builder and differ only in the mode argument: 0 for
                    // type 1, 3 for type 17.
                    1,17 -> {
                        InvoicePdfBuilder(requireActivity(), 15,
                            (if (templateType == 1) 0 else 3),
                            getDocumentTypeId(), buildTemplateStyleList(), settingsList, previewBitmap2,
                            getAllFunction().getUrlList(backgroundUrl), object :
                                InvoicePdfBuilder.BitmapCallback{
                                override fun onPdfBitmapReady(bitmap: Bitmap) {
                                    onFirstBitmapReady(bitmap)
                                }
                            })
                    }
                    12->{
                        InvoicePdfBuilder(requireActivity(),15,0,
                            getDocumentTypeId(), buildTemplateStyleList(),settingsList,previewBitmap2,
                            getAllFunction().getUrlList(backgroundUrl),object : InvoicePdfBuilder.BitmapCallback{
                            override fun onPdfBitmapReady(bitmap: Bitmap) {
                                onSecondBitmapReady(bitmap)
                            }
                        })
                    }
                    14->{
                        InvoicePdfBuilder(requireActivity(), 15,1,
                            getDocumentTypeId(), buildTemplateStyleList(),settingsList,previewBitmap2,
                            getAllFunction().getUrlList(backgroundUrl),object : InvoicePdfBuilder.BitmapCallback{
                                override fun onPdfBitmapReady(bitmap: Bitmap) {
                                    onThirdBitmapReady(bitmap)
                                }
                            })
                    }

                     2,16,3,13 -> {
                         DocumentToInvoiceConverter(requireActivity(),
                             11,getDocumentTypeId(), buildTemplateStyleList(), settingsList, previewBitmap2!!,getAllFunction().
                             getUrlList(backgroundUrl),object : DocumentToInvoiceConverter.BitmapCallback{
                                 override fun onPdfBitmapReady(bitmap: Bitmap) {
                                     onFourthBitmapReady(bitmap)
                                 }
                             })
                    }
                     // Types 4 and 18 share InvoiceCopyHelper: mode 1 for 18, 0 for 4.
                     4,18 -> {
                         InvoiceCopyHelper(requireActivity(), 7,
                             if (templateType == 18) 1 else 0,
                             getDocumentTypeId(), buildTemplateStyleList(), settingsList, previewBitmap2!!,getAllFunction().getUrlList(backgroundUrl), object :
                                 InvoiceCopyHelper.BitmapCallback{
                                 override fun onPdfBitmapReady(bitmap: Bitmap) {
                                     onFifthBitmapReady(bitmap)
                                 }
                             })
                    }
                     7,19 -> {
                         PaymentReceiptGenerator(requireActivity(), getAllFunction().getUrlList(backgroundUrl),
                             templateType.toString(), 7, previewBitmap2, buildTemplateStyleList(), object :
                                 PaymentReceiptGenerator.BitmapCallback{
                                 override fun onPdfBitmapReady(bitmap: Bitmap) {
                                     onSixthBitmapReady(bitmap)
                                 }
                             })
                    }
                    else -> {
                        PdfPreviewLoader(requireActivity(),companyName,buildTemplateStyleList(),keyValueItems,selectedTemplate,
                            settingsList ,getDocumentTypeId(),previewBitmap2!!,object : PdfPreviewLoader.Callback2{
                                override fun onImageReady(bitmap: Bitmap) {
                                    postBitmap(bitmap)
                                }
                            })
                    }
                }
            }else{
                PdfPreviewLoader(requireActivity(),companyName,buildTemplateStyleList(),keyValueItems,selectedTemplate,
                    settingsList ,getDocumentTypeId(),previewBitmap2!!,object : PdfPreviewLoader.Callback2{
                        override fun onImageReady(bitmap: Bitmap) {
                            postBitmap(bitmap)
                        }
                    })
            }

        }
    }



    fun buildSettingHeaders(settingModelList: ArrayList<SettingItemParcel>) {
        val headerList = ArrayList<AppSettingHeader>()
        val filterList = ArrayList<String>()
        // Collects each distinct header once. A null header is stored as "".
        for (i in settingModelList.indices) {
            if (!filterList.contains(settingModelList[i].header)) {
                filterList.add(settingModelList[i].header ?: "")
            }
        }
        // Sections appear in alphabetical header order. Items inside a section keep their original
        // order.
        filterList.sort()
        for (k in filterList.indices) {
            val headerName = filterList[k]
            val moduleName = getSectionName(filterList[k])
            val filterSettings = ArrayList<SettingItemParcel>()
            for (item in settingModelList) {
                if (item.header == filterList[k]) {
                    filterSettings.add(item)
                }
            }

            headerList.add(AppSettingHeader(headerName, moduleName, filterSettings))
        }

        // The adapter needs an attached activity, so when detached the headers are built but not
        // shown.
        if (isAdded && activity != null) {
            adapter =
                PdfSettingsExpandableAdapter(requireActivity(), headerList, selectedTemplateName, 1, getDocumentTypeId(), 1,(object : PdfSettingsExpandableAdapter.PdfSettingsListener{
                    override fun onFlagChanged(b: Boolean) {

                    }

                    override fun onValueChanged(userValue: String, forWhat: String) {

                    }

                    override fun onSettingsApplied(headerValue: String?, containerValue: String?, fontFamily: Int, settingsFor: Int, colorCode: Int, moduleValue: String?, position: Int) {
                        // headerValue is a comma-separated list of setting keys, for example
                        // "a,b,c" gives three entries. It must not be null.
                        val headerList = ArrayList<String?>(listOf(*Regex(",").split(headerValue!!, 0).toTypedArray()))

                        // A non-zero settingsFor targets one document type; 0 means the change
                        // applies to the modules listed in moduleValue.
                        if (settingsFor != 0) {
                            // Resolve the setting key for the given document type
                            var key = "str_Invoice_Header"
                            if (headerList.contains("str_Invoice_Header")) {
                                if (settingsFor != 1) {
                                    // An unlisted settingsFor yields an empty key, so the entry
                                    // below is stored under "".
                                    key = when (settingsFor) {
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
                                }
                            } else {
                                key = "Invoice_Number"
                                if (!headerList.contains("Invoice_Number")) {
                                    // Without either known key, the last entry up to index 5 is
                                    // used: a list of three gives headerList[2], a list of eight
                                    // gives headerList[5].
                                    key = when {
                                        headerList.size > 5 -> headerList[5]!!
                                        headerList.size > 4 -> headerList[4]!!
                                        headerList.size > 3 -> headerList[3]!!
                                        headerList.size > 2 -> headerList[2]!!
                                        headerList.size > 1 -> headerList[1]!!
                                        else -> headerList[0]!!
                                    }
                                } else if (settingsFor != 1) {
                                    key = when (settingsFor) {
                                        2 -> "Estimate_Number"
                                        3 -> "PO_Number"
                                        4 -> "CreditNote_Number"
                                        13 -> "Proforma_Number"
                                        14 -> "salesreceipt_number"
                                        16 -> "delivery_challan_no"
                                        else -> ""
                                    }
                                }
                            }

                            // Removing the first entry with the same key and type before adding
                            // keeps one entry per key and type, provided the list held no
                            // duplicates before.
                            val settingIndex = getSettingsList().indexOfFirst { it.setting_key == key && it.settings_for == settingsFor }
                            if (settingIndex >= 0) {
                                getSettingsList().removeAt(settingIndex)
                            }
                            // A missing user id is stored as an empty string, not skipped.
                            val userId = prefs.getString("current_user_id", "")!!
                            getSettingsList().add(Settings(userId, getHeaderText(), key, containerValue ?: "", fontFamily, settingsFor, "", colorCode, "", "","","",""))
                        } else {
                            val moduleSplit = moduleValue?.let { Regex(",").split(it, 0) }
                            val moduleList = ArrayList<String?>(listOf(*moduleSplit!!.toTypedArray()))
                            // Keeps the last matched module type when a module name is unknown
                            var moduleType = 0
                            // Every header key is written once for each module, so two keys and
                            // three modules give six replace-and-add steps.
                            for (item in headerList) {
                                val key = item!!
                                for (module in moduleList) {
                                    when (module) {
                                        "statement" -> moduleType = 8
                                        "timelogs" -> moduleType = 6
                                        "estimate" -> moduleType = 2
                                        "delivery_challan" -> moduleType = 16
                                        "credit" -> moduleType = 4
                                        "expense" -> moduleType = 11
                                        "proforma" -> moduleType = 13
                                        "packing" -> moduleType = 9
                                        "payment" -> moduleType = 7
                                        "payment_made" -> moduleType = 19
                                        "product" -> moduleType = 5
                                        "po" -> moduleType = 3
                                        "all" -> moduleType = 0
                                        "bill" -> moduleType = 17
                                        "debit" -> moduleType = 18
                                        "sales" -> moduleType = 14
                                        "delivery" -> moduleType = 12
                                        "invoice" -> moduleType = 1
                                        else -> {}
                                    }
                                    val settingIndex = getSettingsList().indexOfFirst { it.setting_key == key && it.settings_for == moduleType }
                                    if (settingIndex >= 0) {
                                        getSettingsList().removeAt(settingIndex)
                                    }
                                    val userId = prefs.getString("current_user_id", "")!!
                                    getSettingsList().add(Settings(userId, getHeaderText(), key, containerValue ?: "", fontFamily, moduleType, "", colorCode, "", "","","",""))
                                }
                            }
                        }

                        // The 100 ms delay lets the settings list update settle first.
                        // refreshPreview still applies its 3-second throttle, so rapid changes
                        // inside that window do not re-render.
                        Handler().postDelayed({
                            refreshPreview()
                        },100)

                    }

                    override fun onApplyAllRequested() {

                    }
                }))

            val expandableListView = binding.recyclerViewPDFSetting!!
            expandableListView.layoutManager = LinearLayoutManager(activity)

            // With change animations off, a changed row redraws in place instead of cross-fading.
            val animator = expandableListView.getItemAnimator()
            if (animator is DefaultItemAnimator) {
                animator.supportsChangeAnimations = false
            }

            expandableListView.adapter = adapter
        }

    }
}
