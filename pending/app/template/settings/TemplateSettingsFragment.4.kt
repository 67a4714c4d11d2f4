package app.template.settings

import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Models.TemplateStyle
import com.evdedor.Utility.PermissionChecker

import app.adapter.PdfSettingsExpandableAdapter
import app.adapter.SummaryReportFragment
import app.detail.AppUtils
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.cache.CacheStrategy
import app.imageHelper.ImageRequestOptions
import app.imageLoader.ImageLoader
import app.model.ApiTemplate

import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

/**
 * Template styling for the preview. Colors are "r,g,b,a" strings split on ",", and the
 * segmented-control values are 1-based indices.
 */
class TemplateSettingsFragment : ScannerFragment(), View.OnClickListener {
    private var imageFile: File? = null
    private var templateType = 0
    private var lastRefreshTime: Long = 0

    private var previewBitmap: Bitmap? = null

    // Template image shown in the preview
    private var previewBitmap2: Bitmap? = null

    private var selectedTemplate: ApiTemplate? = null

    private var adapter: PdfSettingsExpandableAdapter? = null
    private var fontAdapter: SummaryReportFragment? = null
    lateinit var fontStyleList: ArrayList<SettingItemParcel>

    private var logoBitmap: Bitmap? = null
    private var isInitializing = false

    private var backgroundUrl = ""

    private var fontName = "Arial"
    private var fontSize = "Medium"
    private var textColor: String = ""
    private var fillColor: String = ""
    private var lineColor: String = ""
    private var fillTextColor: String = ""
    private var borderWidthIndex = 2
    private var lineWeightIndex = 2

    private var horizontalAlignment = 2
    private var verticalAlignment = 2

    private var boldFlag = 1
    private var borderPosition = 1

    private var templateName = "DefaultTemplate"
    private val cameraRequestCode = 0

    private var imageUrl: String? = null
    private var filterType: String? = null

    private var leftMargin = 0
    private var rightMargin = 0
    private var topMargin = 0
    private var bottomMargin = 0


    private var keyValueItems: ArrayList<KeyValueData>? = null
    private var extraKeyValueItems: ArrayList<KeyValueData>? = null

    var settingsList: ArrayList<Settings>? = null

    private var styleList: ArrayList<TemplateStyle>? = null
    private var templateList: ArrayList<ApiTemplate>? = null

    /**
     * Reports through the callback whether the URL could be opened for reading.
     */
    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) :
        BaseAsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            return try {
                val url = URL(params[0])
                val connection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                // Fetching the input stream is the check. Any exception (malformed URL, I/O
                // failure, HTTP error) makes the result false.
                connection.getInputStream() // If successful, the URL is valid
                true
            } catch (e: Exception) {
                false
            }
        }

        override fun onPostExecute(isValid: Boolean?) {
            super.onPostExecute(isValid)
            // The callback is skipped when no result was delivered.
            if (isValid != null) {
                urlCallBackResponse.onResult(isValid)
            }
        }
    }

    private fun showMarginDialog() {
        val marginDialog = MarginDialogFragment()

        val bundle = Bundle()
        bundle.putString("selectedTemplate", templateName)
        bundle.putInt("left_margin", leftMargin)
        bundle.putInt("right_margin", rightMargin)
        bundle.putInt("top_margin", topMargin)
        bundle.putInt("bottom_margin", bottomMargin)
        marginDialog.setArguments(bundle)

        // Request code 1001 identifies the margin result when it comes back to this fragment.
        marginDialog.setTargetFragment(this, 1001)
        marginDialog.show(requireActivity().supportFragmentManager, "MarginButtonDialog")
    }

    private fun requestPermissions(requestPermission: Array<String>) {
        val i = Intent(activity, PermissionChecker::class.java)
        i.putExtra("requestPermission", requestPermission)
        startActivityForResult(i, 9999)
    }

    /**
     * Returns the label stored in preferences, with the English name as the default. Unknown keys
     * fall back to the Arial label.
     */
    private fun getFontDisplayName(fontKey: String): String {
        return when (fontKey) {
            "Helvetica" -> preferences.getString("HelveticaFontKey", "Helvetica")!!
            "Arial" -> preferences.getString("ArialFontKey", "Arial")!!
            "Montserrat" -> preferences.getString("MontserratFontKey", "Montserrat")!!
            "Verdana" -> preferences.getString("VerdanaFontKey", "Verdana")!!
            "Poppins" -> preferences.getString("PoppinsFontKey", "Poppins")!!
            "Roboto" -> preferences.getString("RobotoFontKey", "Roboto")!!
            "Open Sans" -> preferences.getString("OpenSansFontKey", "Open Sans")!!
            "Japanese" -> preferences.getString("JapaneseTitleKey", "Japanese")!!
            "Khmer" -> preferences.getString("KhmerTitleKey", "Khmer")!!
            "Arabic" -> preferences.getString("ArabicTitleKey", "Arabic")!!
            "Arial - All languages" -> preferences.getString(
                "ArialAllLanguageKey",
                "Arial - All languages"
            )!!

            else -> preferences.getString("ArialFontKey", "Arial")!!
        }
    }

    /**
     * With calledFromReset true, this finishes by running SetupTask. Otherwise it loads the
     * default template (index 0) directly.
     */
    private fun resetTemplate(calledFromReset: Boolean = true) {
        // Stays true until the reset finishes. On the non-reset path, nothing here sets it back.
        isInitializing = true

        templateName = "DefaultTemplate"

        previewBitmap = null
        settingsList = ArrayList()

        // templateName was just set to DefaultTemplate, so this always takes the disabling branch
        // here and never calls loadTemplate(-1).
        updateMarginControls()

        fontName = "Arial"
        fontSize = "Medium"
        // Defaults are black text, lines and fill text on a light grey fill ("211,211,211,1").
        textColor = "0,0,0,1"
        fillColor = "211,211,211,1"
        lineColor = "0,0,0,1"
        fillTextColor = "0,0,0,1"

        topMargin = 30
        bottomMargin = 50
        leftMargin = 40
        rightMargin = 40

        binding.tvFontName.text = getFontDisplayName(fontName)
        binding.tvFontSize.text = getSizeDisplayName(fontSize)


        // Inside each posted block, the right-hand name still means the field, because the local
        // only shadows it after its declaration. The field is read when the block runs, not when
        // it is posted.
        binding.tvTextColor.post {
            val textColor = AppUtils.parseColor(textColor, ",")
            setColorSwatch(textColor, binding.tvTextColor)
        }

        binding.tvLineColor.post {
            val borderColor = AppUtils.parseColor(lineColor, ",")
            setColorSwatch(borderColor, binding.tvLineColor)
        }

        binding.tvFillColor.post {
            val fillColor = AppUtils.parseColor(fillColor, ",")
            setColorSwatch(fillColor, binding.tvFillColor)
        }

        binding.tvFillTextColor.post {
            val fillTextColor = AppUtils.parseColor(fillTextColor, ",")
            setColorSwatch(fillTextColor, binding.tvFillTextColor)
        }

        borderWidthIndex = 2
        lineWeightIndex = 2

        horizontalAlignment = 2
        verticalAlignment = 2

        boldFlag = 1
        borderPosition = 1
        binding.llFullPage.visibility = View.VISIBLE
        binding.viewFillPage.visibility = View.VISIBLE


        // Stored values are 1-based and positions are 0-based. The default 2 selects position 1.
        binding.segmentedPaperGroup.setPosition(borderWidthIndex - 1, false)
        binding.segmentedScaleGroup.setPosition(lineWeightIndex - 1, false)

        binding.segmentedHAlignmentGroup.setPosition(horizontalAlignment - 1, false)
        binding.segmentedVAlignmentGroup.setPosition(verticalAlignment - 1, false)
        // A flag of 1 selects the first segment, and any other value selects the second.
        if (boldFlag == 1) binding.segmentedFullPageGroup.setPosition(0, false)
        else binding.segmentedFullPageGroup.setPosition(1, false)
        if (borderPosition == 1) binding.segmentedOuterBorderGroup.setPosition(0, false)
        else binding.segmentedOuterBorderGroup.setPosition(1, false)

        updatePaddingText()

        if (calledFromReset) {
            isInitializing = false
            if (backgroundUrl == "") filterType = "all"
            SetupTask().execute()
        } else {
            loadTemplate(0, false)
        }
    }

    private fun getSizeDisplayName(fontSize: String): String {
        return when (fontSize) {
            "Small" -> preferences.getString("SmallKey", "Small")!!
            "Large" -> preferences.getString("LargeKey", "Large")!!
            "Extra Large" -> preferences.getString("ExtraLargeKey", "Extra Large")!!
            else -> preferences.getString("MediumLableKey", "Medium")!!
        }
    }

    /**
     * index -1 means custom, 0 means the default template, and any other value is a position in
     * templateList. The caller must make sure that position exists.
     */
    private fun loadTemplate(index: Int, isFromCustomMargin: Boolean = false) {
        var iStream: InputStream? = null
        var assetManager: AssetManager? = null

        if (index != -1) {
            if (index != 0) {
                selectedTemplate = templateList!![index]
                if (selectedTemplate != null) {
                    textColor = selectedTemplate!!.textColor
                    lineColor = selectedTemplate!!.lineColor
                    fillColor = selectedTemplate!!.fillColor
                    // Margins come from the template only on this path. A missing margin object or
                    // side becomes 0.
                    if (isFromCustomMargin) {
                        val margin = selectedTemplate!!.margin
                        topMargin = margin?.top ?: 0
                        bottomMargin = margin?.bottom ?: 0
                        leftMargin = margin?.left ?: 0
                        rightMargin = margin?.right ?: 0
                    }

                    // Fill text color falls back to the template's text color when it is null or
                    // empty.
                    if (selectedTemplate!!.fillTextColor != null && selectedTemplate!!.fillTextColor != "") {
                        fillTextColor = selectedTemplate!!.fillTextColor
                    } else {
                        fillTextColor = selectedTemplate!!.textColor
                    }

                    val textColor = AppUtils.parseColor(currentTextColor, ",")
                    setColorSwatch(textColor, binding.tvTextColor)

                    val borderColor = AppUtils.parseColor(headerColor, ",")
                    setColorSwatch(borderColor, binding.tvLineColor)

                    val fillColor = AppUtils.parseColor(this.borderColor, ",")
                    setColorSwatch(fillColor, binding.tvFillColor)

                    val fillTextColor = AppUtils.parseColor(currentFillTextColor, ",")
                    setColorSwatch(fillTextColor, binding.tvFillTextColor)


                    imageUrl =
                        if (!selectedTemplate!!.imageUrl.isNullOrEmpty()) selectedTemplate!!.imageUrl else ""
                    templateName = selectedTemplate!!.templateName
                    // The background is downloaded only when the template has an image URL, a
                    // background URL and a connection.
                    if (imageUrl != "" && selectedTemplate!!.backgroundUrl != null
                        && AppUtils.isInternetAvailable(
                            requireContext()
                        )
                    ) {
                        ImageDownloadTask().execute(selectedTemplate!!.backgroundUrl)
                    }
                    updatePaddingText()
                }
            } else {
                templateName = "DefaultTemplate"
                logoBitmap = null
                imageUrl = ""
            }
        } else {
            imageUrl = ""
            templateName = "custom"
            val textColor = AppUtils.parseColor(currentTextColor, ",")
            setColorSwatch(textColor, binding.tvTextColor)

            val borderColor = AppUtils.parseColor(headerColor, ",")
            setColorSwatch(borderColor, binding.tvLineColor)

            val fillColor = AppUtils.parseColor(this.borderColor, ",")
            setColorSwatch(fillColor, binding.tvFillColor)

            val fillTextColor = AppUtils.parseColor(currentFillTextColor, ",")
            setColorSwatch(fillTextColor, binding.tvFillTextColor)
        }

        // "custom" matches case-insensitively here, but "CompanyTemplate" must match exactly.
        fontAdapter?.setCustomTemplate(
            (templateName.equals("custom", ignoreCase = true) ||
                    templateName == "CompanyTemplate")
        )

        val displayText = when {
            templateName == "DefaultTemplate" -> preferences.getString("DefaultTitleKey", "Default")!!

            templateName.equals("custom", ignoreCase = true) -> preferences.getString(
                "FilterDateRange",
                "Custom"
            )!!

            else -> preferences.getString("TemplateTitleKey", "Theme")!! + " #" + templateName
                .replace("Template", "", ignoreCase = false)
                .replace(".png", "", ignoreCase = false)

        }
        binding.tvTheme?.text = displayText

        // The old preview is cleared and the spinner shown before any source is tried. Every
        // branch below ends by calling refreshPreview.
        previewBitmap2 = null
        binding.progressBarImage.visibility = View.VISIBLE

        if (AppUtils.isInternetAvailable(activity)) {
            if (templateName.equals("DefaultTemplate", ignoreCase = true)) {
                val context = activity
                if (context != null) {
                    assetManager = context.assets
                }
                if (assetManager != null) {
                    iStream = assetManager.open("templates_blank/datatemplate_blank.png")
                }
                this.previewBitmap2 = BitmapFactory.decodeStream(iStream)
                if (iStream != null) {
                    iStream.close()
                }
                refreshPreview()
            } else if (templateName.equals("custom", ignoreCase = true)) {
                // This throws if logoBitmap is null. updateMarginControls only takes this path
                // when a logo is set.
                previewBitmap2 = logoBitmap!!
                refreshPreview()
            } else {
                if (imageUrl != "") {
                    // Prevents requireActivity from throwing before the thread starts.
                    if (activity == null || !isAdded) {
                        return
                    }
                    // The loader's get() blocks, so it runs off the main thread. The preview
                    // refresh is posted back to the main looper afterwards.
                    object : Thread() {
                        override fun run() {
                            try {
                                previewBitmap2 = ImageLoader.with(
                                    requireActivity()
                                )
                                    .asBitmap()
                                    .apply(
                                        ImageRequestOptions()
                                            .diskCacheStrategy(CacheStrategy.ALL)
                                            .skipMemoryCache(true)
                                    )
                                    .load(imageUrl)
                                    .submit(Int.MIN_VALUE, Int.MIN_VALUE)
                                    .get() as Bitmap
                            } catch (e: Exception) {
                                // Any failure, including the fragment detaching mid-load, falls
                                // back to the bundled blank template. If the activity is gone, no
                                // stream is opened and the preview bitmap is left without an
                                // image.
                                val context = activity
                                var iStream: InputStream? = null
                                val assets = context?.assets

                                if (assets != null) {
                                    iStream = assets.open("templates_blank/datatemplate_blank.png")
                                }
                                previewBitmap2 = BitmapFactory.decodeStream(iStream)
                                iStream?.close()
                            }
                            Handler(Looper.getMainLooper()).post {
                                refreshPreview()
                            }
                        }
                    }.start()
                } else {
                    val context = activity
                    if (context != null) {
                        assetManager = context.assets
                    }
                    if (assetManager != null) {
                        iStream = assetManager.open("templates_blank/datatemplate_blank.png")
                    }
                    this.previewBitmap2 = BitmapFactory.decodeStream(iStream)
                    if (iStream != null) {
                        iStream.close()
                    }
                    refreshPreview()
                }
            }
        } else {
            // Offline, a file named after the template is looked for directly under the local
            // storage path. The path is a plain concatenation, so dir must end with a separator.
            val dir = AppUtils.getLocalStoragePath(requireActivity())
            val file = File(dir + templateName)
            if (file.exists()) {
                this.previewBitmap2 = BitmapFactory.decodeFile(file.absolutePath)
            } else {
                val context = activity
                if (context != null) {
                    assetManager = context.assets
                }
                if (assetManager != null) {
                    iStream = assetManager.open("templates_blank/datatemplate_blank.png")
                }
                this.previewBitmap2 = BitmapFactory.decodeStream(iStream)
                if (iStream != null) {
                    iStream.close()
                }
            }
            refreshPreview()
        }
    }

    private fun setColorSwatch(color: Int, view: TextView) {
        // The view's background must be a GradientDrawable, or this cast throws. The swatch gets a
        // 1-pixel black outline around the parsed color.
        val background = view.background as GradientDrawable
        background.setStroke(1, Color.BLACK)
        background.setColor(color)
        view.background = background
    }

    private fun updateMarginControls() {
        // Scale and alignment are editable only for custom or company templates that have a logo.
        // In that case the preview is rebuilt as custom.
        if ((templateName.equals("custom", true)
                    || templateName.equals("CompanyTemplate", true))
            && logoBitmap != null
        ) {
            binding.segmentedScaleGroup.setEnabled(true)
            binding.segmentedHAlignmentGroup.setEnabled(true)
            binding.segmentedVAlignmentGroup.setEnabled(true)
            loadTemplate(-1, false)
        } else {
            binding.segmentedScaleGroup.setEnabled(false)
            binding.segmentedHAlignmentGroup.setEnabled(false)
            binding.segmentedVAlignmentGroup.setEnabled(false)
        }
    }
}
