package app.template.settings

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.api.ApiTemplate
import app.constants.AppConstants
import app.databinding.PdfTemplateBinding
import app.detail.AppUtils
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Models.KeyValueData
import com.evdedor.Utility.PreviewImage
import com.evdedor.timetracker.R
import java.io.File
import java.net.URL
import java.net.URLConnection

class TemplateSettingsFragment : ScannerFragment(), View.OnClickListener {

    lateinit var fontStyleList : ArrayList<SettingItemParcel>
    lateinit var styleSettingModelArraylist : ArrayList<SettingItemParcel>
    lateinit var colorSettingList : ArrayList<ItemTypeInfo?>
    private var selectedTemplate : ApiTemplate ?=null
    private lateinit var documentType: String
    private var flagExtra = false
    private var templateType = 0
    private var templateName = "DefaultTemplate"
    private var fontName = "Arial"
    private var fontSize = "Medium"
    private var textColor = ""
    private var fillColor = ""
    private var lineColor = ""
    private var fillTextColor = ""
    private var backgroundUrl = ""
    private var companyName = ""
    private var imageUrl: String?=null
    /**
     * These defaults hold until the arguments overwrite them. The companyStartUp path keeps them
     * as they are.
     */
    private var borderWidthIndex: Int = 2   // paper
    private var lineWeightIndex: Int = 2    // scaling
    private var horizontalAlignment = 2     // horizontal
    private var verticalAlignment = 2       // vertical
    private var boldFlag: Int = 1               // full page
    private var borderPosition = 1          // outer border


    private var comingFrom :String? = null

    private var previewBitmap: Bitmap? = null

    private  var lastCheckTime=0L

    private lateinit var binding: PdfTemplateBinding

    private var leftMargin = 0
    private var rightMargin = 0
    private var topMargin = 0
    private var bottomMargin = 0

    private lateinit var keyValueItems : ArrayList<KeyValueData>
    private lateinit var extraKeyValueItems : ArrayList<KeyValueData>


    private fun getBinding() = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setHasOptionsMenu(false)
        // remove the cached preview PDF off the main thread
        Thread {
            clearImageCache()
        }.start()


        arguments?.let {

            // A missing key yields "company", which takes the full-settings branch below.
            comingFrom = it.getString("comingFrom", "company")!!
            templateType = it.getInt("category", 0)

           // In this branch only keyValueItems is set. The style fields keep their declared
           // defaults, and extraKeyValueItems stays uninitialised, so reading it afterwards
           // throws.
           if (comingFrom == "companyStartUp"){

               keyValueItems = it.getSerializable("companyData") as ArrayList<KeyValueData>

           }else{

                // These six keys are required. A missing key throws on !!.
                fontName = it.getString("fontName")!!
                fontSize = it.getString("fontSize")!!
                textColor = it.getString("fontColor")!!
                fillColor = it.getString("fillColor")!!
                lineColor = it.getString("lineColor")!!
                fillTextColor = it.getString("fillTextColor")!!
                backgroundUrl = it.getString("uniqueId", "")
                companyName = it.getString("companyPk", "")

                flagExtra = it.getBoolean("extra2",false)
                // The margins apply only when the keys are absent: left 40, right 40, top 30,
                // bottom 50.
                leftMargin = it.getInt("left",40)
                rightMargin = it.getInt("right",40)
                topMargin = it.getInt("top",30)
                bottomMargin = it.getInt("bottom",50)

                extraKeyValueItems = it.getSerializable("detailSettingList") as ArrayList<KeyValueData>

                // convert stored colors to space-separated RGB values
                if (textColor != "")
                    textColor = AppUtils.convertDBColorToRGBSeparator(textColor, " ")
                if (lineColor != "")
                    lineColor = AppUtils.convertDBColorToRGBSeparator(lineColor, " ")
                if (fillColor != "")
                    fillColor = AppUtils.convertDBColorToRGBSeparator(fillColor, " ")
                if (fillTextColor != "")
                    fillTextColor = AppUtils.convertDBColorToRGBSeparator(fillTextColor, " ")

                // Each of these keys must be present, because a null value throws on !!. An empty
                // string falls back to a default. Any other non-numeric text makes toInt() throw.
                // An empty paperSize gives 0, not the field's initial 2.
                var paperSize = it.getString("paperSize")!!
                if (paperSize == "")
                    paperSize = "0"
                borderWidthIndex = paperSize.toInt()     // paper

                var scallingType = it.getString("scallingType")!!
                if (scallingType == "")
                    scallingType = "2"
                lineWeightIndex = scallingType.toInt()   // scaling

                var horizontalAlignment1 = it.getString("horizontalAlignment")!!
                if (horizontalAlignment1 == "")
                    horizontalAlignment1 = "2"
                horizontalAlignment = horizontalAlignment1.toInt()   // horizontal

                var verticalAlignment1 = it.getString("verticalAlignment")!!
                if (verticalAlignment1 == "")
                    verticalAlignment1 = "2"
                verticalAlignment = verticalAlignment1.toInt()       // vertical

                var fullPDFPage = it.getString("fullPDFPage")!!
                // An empty value or "2" both become 1, so "2" from the arguments never reaches
                // boldFlag. Any other number passes through unchanged.
                if (fullPDFPage == "" || fullPDFPage=="2")
                    fullPDFPage = "1"
                boldFlag = fullPDFPage.toInt()               // full page

                var outerBorder = it.getString("outer_border")!!
                if (outerBorder == "")
                    outerBorder = "1"
                borderPosition = outerBorder.toInt()          // border

                templateName = it.getString("templateName","DefaultTemplate")!!
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PdfTemplateBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupViews()


    }



    private fun clearImageCache() {
        val file = File("${AppUtils.getStorageDirectoryPath(requireActivity())}${File.separator}MI${File.separator}PDF${File.separator}static.pdf")
        if (file.exists()) {
            file.delete()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs on tablets only. In landscape the bottom bar is pinned to the parent's bottom,
        // with the custom block above it. In portrait the bar sits below the custom block with a
        // 100 px top gap. A rule anchor of 0 clears that rule.
        if (this.isTablet()) {
            val params1 = getBinding().linearBottom?.layoutParams as RelativeLayout.LayoutParams
            val params = getBinding().linearCustom?.layoutParams as RelativeLayout.LayoutParams
            val paramsPreview: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val paramsReset: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ABOVE, R.id.linearBottom)
                params1.addRule(RelativeLayout.BELOW, 0)
                params1.setMargins(0, 0, 0, 0)
                // setMargins takes pixels, so the 20 and 10 left gaps do not scale with screen
                // density.
                paramsPreview.setMargins(20, 0, 0, 0)
                paramsReset.setMargins(20, 0, 0, 0)
            } else {
                params.addRule(RelativeLayout.ABOVE, 0)
                params1.addRule(RelativeLayout.BELOW, R.id.linearCustom)
                params1.setMargins(0, 100, 0, 0)
                paramsPreview.setMargins(10, 0, 0, 0)
                paramsReset.setMargins(10, 0, 0, 0)
            }
            getBinding().linearBottom?.layoutParams = params1
            getBinding().linearPreview?.layoutParams = paramsPreview
            getBinding().linearTheme?.layoutParams = paramsReset
        }
        // This runs on every configuration change, not only on tablets.
        adjustLayout()
    }

    override fun onClick(view: View?) {
        // A null view throws here instead of being ignored.
        when (view!!.id) {
            R.id.imgReset,R.id.tvReset ,R.id.linearReset -> {
                // ignore repeated taps within 3 seconds
                if (SystemClock.elapsedRealtime() - lastCheckTime< 3000) {
                } else {
                    if (activity != null && isAdded) {
                        lastCheckTime = SystemClock.elapsedRealtime()

                        resetTemplate()
                    }
                }
            }

            R.id.imgPreview,R.id.tvPreview,R.id.linearPreview -> {
                // The preview opens only when a bitmap has been produced and static.pdf exists on
                // disk. Clearing previewSource makes the viewer read previewFile.
                if (previewBitmap != null) {
                    AppConstants.previewFile = File("${AppUtils.getStorageDirectoryPath(requireContext())}${File.separator}MI${File.separator}PDF${File.separator}static.pdf")
                    AppConstants.previewSource = null
                    if (AppConstants.previewFile.exists()) {
                        val intentShowDetail = Intent(requireActivity(), PreviewImage::class.java)
                        intentShowDetail.putExtra("title", prefs.getString("PreviewKey", "Preview"))
                        startActivity(intentShowDetail)
                    }
                }
            }

            R.id.imgBrush,R.id.tvTheme,R.id.linearTheme ->  showBackgroundMenu()

            R.id.layoutStyleHeader-> this.showStyleHeaderMenu()

            R.id.layoutFontName-> this.openFloatingButtonDialog(true)
            R.id.layoutFontSize-> this.openFloatingButtonDialog(false)

            R.id.layoutTextColor-> this.openColorPicker(getTextColor(), prefs.getString("FontColorKey", "Text Color")!!)

            R.id.layoutFillColor-> this.openColorPicker(getBorderColor(), prefs.getString("FillColorKey", "Fill Color")!!)

            R.id.layoutLineColor-> this.openColorPicker(getHeaderColor(), prefs.getString("LineColorKey", "Border Color")!!)

            R.id.layoutFillTextColor-> this.openColorPicker(getFillTextColor(), prefs.getString("FillTextColorKey", "Fill Text Color")!!)

           R.id.layoutMargin-> this.showMarginDialog()

        }
    }

    /**
     * documentType must be set before this is called, or the lateinit access throws. "all" and any
     * unknown type both give 0, and the ids 10 and 15 are never returned.
     */
    fun getDocumentTypeId(): Int {
        return when (documentType) {
            "invoice" -> 1
            "estimate" -> 2
            "po" -> 3
            "credit" ->4
            "product" -> 5
            "timelogs" -> 6
            "payment" ->7
            "statement" -> 8
            "packing" -> 9
            "delivery" -> 12
            "proforma" -> 13
            "sales" -> 14
            "delivery_challan" -> 16
            "bill" -> 17
            "debit" -> 18
            "payment_made" -> 19
            "expense" -> 11
            "all" -> 0
            else ->0
        }
    }

    /**
     * "all" and any unknown type return all 17 ids in this fixed order, not in numeric order. A
     * caller that needs sorted ids must sort them itself.
     */
    fun getDocumentTypeIds(): IntArray {
        return when (documentType) {
            "invoice" -> intArrayOf(1)
            "estimate" -> intArrayOf(2)
            "po" -> intArrayOf(3)
            "credit" ->intArrayOf(4)
            "product" -> intArrayOf(5)
            "timelogs" -> intArrayOf(6)
            "payment" ->intArrayOf(7)
            "statement" -> intArrayOf(8)
            "packing" -> intArrayOf(9)
            "delivery" -> intArrayOf(12)
            "proforma" -> intArrayOf(13)
            "sales" -> intArrayOf(14)
            "delivery_challan" -> intArrayOf(16)
            "bill" -> intArrayOf(17)
            "debit" -> intArrayOf(18)
            "payment_made" -> intArrayOf(19)
            "expense" -> intArrayOf(11)
            "all" -> intArrayOf(1, 14,13,2,16,3,17,19,18,4,7,8,9,12,5,6,11)
            else ->intArrayOf(1, 14,13,2,16,3,17,19,18,4,7,8,9,12,5,6,11)
        }
    }

    fun getTemplateName2():String{
        return templateName
    }

    fun getOutputName():String?{
        return imageUrl

    }
    /**
     * This writes the same field that onCreate fills from "scallingType", so the picker and the
     * arguments share one value.
     */
    fun setScalingType(pos : Int){
        lineWeightIndex = pos
    }

    fun getScalingType():Int{
        return lineWeightIndex
    }

    fun getTemplateHelper():ApiTemplate?{
        return selectedTemplate}

    /**
     * The result is true only when opening the input stream succeeds. Any exception, such as a bad
     * URL, a network error or an HTTP error status, yields false.
     */
    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) : BaseAsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            var boolean = false
            try {
                val url = URL(params[0])
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                connection.getInputStream()
                boolean = true
            } catch (e: Exception) {
            }
            return boolean
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // doInBackground always returns a non-null value, so the callback fires whenever the
            // task completes normally.
            if (result != null) {
                urlCallBackResponse.onResult(result)
            }
        }
    }

    interface UrlCallback { fun onResult(exists: Boolean) }

}
