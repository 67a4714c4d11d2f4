package app.template.settings

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.evdedor.Activity.TemplateActivity
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Models.TemplateStyle
import com.evdedor.Settings.CompanyStartUpActivity
import com.evdedor.timetracker.R
import app.adapter.PdfSettingsExpandableAdapter
import app.adapter.SummaryReportFragment
import app.detail.AppUtils
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.databinding.PdfTemplateBinding
import app.document.BaseAsyncTask
import app.document.LoadingListener
import app.model.ApiTemplate
import app.model.MarginModel
import app.productlist.TemplateDownloader
import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.Calendar

/*
 * Screen for customising the PDF template: fills in the labels, wires the click listeners,
 * colours and positions the controls, and loads the template list.
 */
class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set from the camera or gallery flow, not in this method.
     */
    private var imageFile: File? = null
    private val cameraRequestCode = 0
    private val galleryRequestCode = 0
    private val templateRequestCode = 0
    private var imageUrl: String? = null

    private var flagExtra: Boolean = false

    private var companyId: String? = null
    private var templateType: Int = 0
    private var cachedTypeKey: String? = null
    private var selectedTemplate: ApiTemplate? = null

    /**
     * The offline template list copies these four margins into every template it builds, so with
     * no prior load each side is 0.
     */
    private var leftMargin = 0
    private var rightMargin = 0
    private var topMargin = 0
    private var bottomMargin = 0

    private var rotationAngle = 0f
    lateinit var fontStyleList: ArrayList<SettingItemParcel>
    lateinit var fontList: ArrayList<SettingItemParcel>
    private var lastRefreshTime: Long = 0
    private var lastCheckTime: Long = 0
    private var loadingListener: LoadingListener? = null
    private val checkApplyInvoice: Any? by lazy { null }
    private var keyValueItems: ArrayList<KeyValueData>? = null
    private var extraKeyValueItems: ArrayList<KeyValueData>? = null
    private var settingsList: ArrayList<Settings>? = null
    private var styleList: ArrayList<TemplateStyle>? = null
    var templateList: ArrayList<ApiTemplate>? = null

    private var isInitializing = false

    private var _binding: PdfTemplateBinding? = null
    private var previewBitmap: Bitmap? = null
    /**
     * An empty value hides the apply-to-this-module check in setupViews.
     */
    private var backgroundUrl = ""
    /**
     * Replaced by Arial in setupViews when AppUtils does not accept the name.
     */
    private var fontName = "Arial"
    private var fontSize = "Medium"
    private var textColor = ""
    private var fillColor = ""
    /**
     * The segment values that follow are 1-based: setupViews selects position value − 1, so these
     * defaults of 2 select the middle segment.
     */
    private var borderWidthIndex = 2
    private var lineWeightIndex = 2
    private var horizontalAlignment = 2
    private var verticalAlignment = 2
    /**
     * 1 selects the first full-page segment; any other value selects the second.
     */
    private var boldFlag = 1
    /**
     * 1 selects the first outer-border segment; any other value selects the second.
     */
    private var borderPosition = 1
    private var companyName = ""

    private var imageSource = 0

    private var templateName = "DefaultTemplate"
    private var adapter: PdfSettingsExpandableAdapter? = null
    private var fontAdapter: SummaryReportFragment? = null
    lateinit var colorSettingList: ArrayList<ItemTypeInfo>

    private var isLoading = false

    /**
     * Reports whether a URL can be opened. Any exception, from a malformed address to a failed
     * connection, yields false rather than propagating.
     */
    class UrlCheckTask(private val callback: UrlCallback) : BaseAsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean {
            return try {
                val url = URL(params[0])
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // recorded; the result is cast back to a plain URLConnection.
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                // Reading inputStream forces the connection to open; reaching the next line is
                // what counts as success.
                connection.inputStream
                true
            } catch (e: Exception) {
                false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // A null result skips the callback entirely.
            result?.let { callback.onResult(it) }
        }
    }
    /**
     * Fills the screen in a fixed order: labels, listeners, colours, layout placement, the
     * template list, then segment selections. The final style-header click relies on the listeners
     * set earlier in this method.
     */
    private fun setupViews() {
        // The name is lower-cased only for validation. An unknown font falls back to Arial before
        // it is displayed below.
        if (!AppUtils.isValidFont(fontName.lowercase())) {
            fontName = "Arial"
        }

        // Must be assigned before the label reads below, which all go through preferences.
        preferences =
            requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        loadingListener = LoadingListener()

        binding.tvFontName.text = getFontDisplayName(fontName)
        binding.tvFontSize.text = getSizeDisplayName(fontSize)

        // Setup UI text
        binding.tvStyleHeader.text = preferences.getString("StyleKey", "Style")
        binding.tvTextColorHeader.text = preferences.getString("FontColorKey", "Text Color")
        binding.tvLineColorHeader.text = preferences.getString("LineColorKey", "Border Color")
        binding.tvFillColorHeader.text = preferences.getString("FillColorKey", "Fill Color")
        binding.tvFillTextColorHeader.text = preferences.getString("FillTextColorKey", "Fill text Color")
        binding.tvPaperSizeHeader.text = preferences.getString("PaperKey", "Paper")
        binding.tvHAlignment.text = preferences.getString("HorizontalKey", "Horizontal")
        binding.tvVAlignment.text = preferences.getString("VerticalKey", "Vertical")
        binding.segmentedButtonA4.text = preferences.getString("A4PaperKey", "A4 Paper")
        binding.segmentedButtonUS.text = preferences.getString("USPaperKey", "US Paper")
        binding.segmentedScaleToFill.text = preferences.getString("ScaleToFillKey", "Scale To Fill")
        binding.segmentedAspectToFit.text = preferences.getString("AspectToFitKey", "Aspect To Fit")
        binding.segmentedAspectToFill.text = preferences.getString("AspectToFillKey", "Aspect To Fill")
        binding.segmentedHLeft.text = preferences.getString("LeftKey", "Left")
        binding.segmentedHCenter.text = preferences.getString("CenterKey", "Center")
        binding.segmentedHRight.text = preferences.getString("RightKey", "Right")
        binding.segmentedVLeft.text = preferences.getString("TopKey", "Top")
        binding.segmentedVCenter.text = preferences.getString("CenterKey", "Center")
        binding.segmentedVRight.text = preferences.getString("BottomKey", "Bottom")
        binding.tvMargin.text = preferences.getString("MarginTitleKey", "Margin")
        binding.tvFullPage.text = preferences.getString("FulPagePDFKey", "Full Page")
        binding.tvOuterBorder.text = preferences.getString("OuterBoarderTitleKey", "Outer Border")
        binding.tvReset?.text = preferences.getString("ResetKey", "Reset")
        binding.tvPreview?.text = preferences.getString("PreviewKey", "Preview")
        binding.segmentedFullPageYes?.text = preferences.getString("YesKey", "Yes")
        binding.segmentedFullPagePDFNo?.text = preferences.getString("NoKey", "No")

        updatePaddingText()
        loadTemplateList()

        // Setup click listeners
        binding.layoutFontName.setOnClickListener(this)
        binding.layoutFontSize.setOnClickListener(this)
        binding.layoutTextColor.setOnClickListener(this)
        binding.layoutLineColor.setOnClickListener(this)
        binding.layoutFillColor.setOnClickListener(this)
        binding.layoutFillTextColor.setOnClickListener(this)
        binding.layoutStyleHeader.setOnClickListener(this)
        binding.layoutMargin.setOnClickListener(this)
        // Phone and tablet layouts expose different controls. Phones listen on both the icon and
        // the text of each action; tablets listen on the wrapping layouts, which are nullable
        // bindings.
        if (!isTablet()) {
            binding.imgReset.setOnClickListener(this)
            binding.tvReset.setOnClickListener(this)
            binding.imgBrush.setOnClickListener(this)
            binding.tvTheme.setOnClickListener(this)
            binding.imgPreview.setOnClickListener(this)
            binding.tvPreview.setOnClickListener(this)
        } else {
            binding.linearReset?.setOnClickListener(this)
            binding.linearPreview?.setOnClickListener(this)
            binding.linearTheme?.setOnClickListener(this)
        }
        companyId = getCompanyId()

        // The hosting activity decides which title is refreshed. companyName is filled only under
        // CompanyStartUpActivity and stays "" otherwise.
        if (activity is TemplateActivity) {
            var templateActivityRef = activity as TemplateActivity
            templateActivityRef.refreshTitle()
        } else if (activity is CompanyStartUpActivity) {
            var templateActivityRef = activity as CompanyStartUpActivity
            templateActivityRef.refreshReportTitle()
            companyName = templateActivityRef.companyId
        }

        // The blank template image is read from the app assets; the stream is closed once decoding
        // has consumed it.
        var imgStream: InputStream? = null
        context?.let { ctx ->
            val assets: AssetManager? = ctx.assets
            assets?.let { mgr ->
                imgStream = mgr.open("templates_blank/datatemplate_blank.png")
            }
        }
        val drawable = BitmapFactory.decodeStream(imgStream)
        imgStream?.close()
        binding.imgCustom.setImageBitmap(drawable)

        // From API 29 forced dark mode could recolour these swatches, so it is turned off to keep
        // the chosen colours exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.tvTextColor.isForceDarkAllowed = false
            binding.tvLineColor.isForceDarkAllowed = false
            binding.tvFillColor.isForceDarkAllowed = false
            binding.tvFillTextColor.isForceDarkAllowed = false
        }

        // Each stored colour is a comma-separated string, and the index from getColorIndex picks
        // the swatch shown.
        binding.tvTextColor.apply {
            setColorSwatch(AppUtils.getColorIndex(getFontColor(), ","), this)
        }
        binding.tvLineColor.apply {
            setColorSwatch(AppUtils.getColorIndex(getHeaderColor(), ","), this)
        }
        binding.tvFillColor.apply {
            setColorSwatch(AppUtils.getColorIndex(getBorderColor(), ","), this)
        }
        binding.tvFillTextColor.apply {
            setColorSwatch(AppUtils.getColorIndex(getFillTextColor(), ","), this)
        }

        binding.imgReset.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        binding.imgBrush.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        binding.imgPreview.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP)
        val themeSelectedColor = preferences.getString("themeSelectedColor", "")
        // The light-grey and blue group styling is applied only when the stored theme colour
        // equals the default; any other theme, including a missing preference read as "", leaves
        // the groups as they are.
        if(themeSelectedColor == AppUtils.defaultThemeColor) {
            binding.segmentedPaperGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedPaperGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedScaleGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedScaleGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedHAlignmentGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedHAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedVAlignmentGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedVAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedFullPageGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedFullPageGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedOuterBorderGroup.l(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedOuterBorderGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))
        }

        // This block runs after the default-theme block, so on large screens with API 29+ its gray
        // and black_75 backgrounds replace the blue selection set there, and both text states
        // become white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.segmentedPaperGroup.isForceDarkAllowed = false
            binding.segmentedScaleGroup.isForceDarkAllowed = false
            binding.segmentedHAlignmentGroup.isForceDarkAllowed = false
            binding.segmentedVAlignmentGroup.isForceDarkAllowed = false
            binding.segmentedFullPageGroup.isForceDarkAllowed = false
            binding.segmentedOuterBorderGroup.isForceDarkAllowed = false
            binding.imgCustom.isForceDarkAllowed = false
            binding.cardImgCustom.isForceDarkAllowed = false

            if(AppUtils.isLargeScreen(requireActivity())) {
                binding.segmentedPaperGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedPaperGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedScaleGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedScaleGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedHAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedHAlignmentGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedVAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedVAlignmentGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedFullPageGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedFullPageGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedOuterBorderGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.gray))
                binding.segmentedOuterBorderGroup.setBackground(ContextCompat.getColor(requireActivity(), R.color.black_75))

                binding.segmentedButtonA4.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedButtonA4.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedButtonUS.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedButtonUS.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedFullPageYes.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedFullPageYes.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedFullPagePDFNo.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedFullPagePDFNo.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedScaleToFill.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedScaleToFill.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedAspectToFit.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedAspectToFit.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedAspectToFill.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedAspectToFill.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedHLeft.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedHLeft.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedHCenter.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedHCenter.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedHRight.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedHRight.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedVLeft.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedVLeft.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedVCenter.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedVCenter.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding.segmentedVRight.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.segmentedVRight.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

            }
        }

        // Set check based on backgroundUrl
        if(backgroundUrl == "") {
            if(isTablet()) {
                binding.viewCenter?.visibility = View.GONE
                binding.linearCheckApplyInvoice?.visibility = View.GONE
                binding.viewCenter?.visibility = View.GONE
                binding.checkApplyInvoice.isClickable = false
            } else {
                binding.checkApplyInvoice.visibility = View.GONE
            }
        } else {
            // A background image shows the check again, and on tablets it is clickable again.
            binding.checkApplyInvoice.visibility = View.VISIBLE
            if(isTablet()) {
                binding.viewCenter?.visibility = View.VISIBLE
                binding.checkApplyInvoice.isClickable = true
            }
        }

        // On tablets the checkbox text is cleared and the label goes to the separate
        // tvCheckApplyInvoice view. Template types not listed leave the text unchanged.
        if(isTablet()) {
            binding.checkApplyInvoice.text = ""
            when(templateType) {
                1 -> {
                    // The "%@" placeholder in the stored phrase is replaced with the module name.
                    // getString returns the given non-null default when a key is absent, so the !!
                    // calls hold.
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("InvoiceStrKey","Invoice")!!)
                }
                2 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("HeaderEstimateKey","Estimate")!!)
                }
                18 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("DebitNoteTitleKey","Debit Note")!!)
                }
                4 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("CreditNoteLabelKey","Credit Note")!!)
                }
                13 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("ProformaInvoiceKey","Proforma Invoice")!!)
                }
                14 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("SalesReceiptKey","Sales Receipt")!!)
                }
                19 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("PaymentMadeTitleKey","Payment Made")!!)
                }
                17 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("BillTitleKey","Bill")!!)
                }
                3 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("PurchaseOderTitleKey","Purchase Order")!!)
                }
                16 -> {
                    binding.tvCheckApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("DCTitleKey","Delivery Challan")!!)
                }
                else -> {}
            }
        } else {
            when(templateType) {
                1 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("InvoiceStrKey","Invoice")!!)
                }
                2 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("HeaderEstimateKey","Estimate")!!)
                }
                18 -> {
                    binding.checkApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("DebitNoteTitleKey","Debit Note")!!)
                }
                4 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("CreditNoteLabelKey","Credit Note")!!)
                }
                13 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("ProformaInvoiceKey","Proforma Invoice")!!)
                }
                // Type 9 gets a label only when cachedTypeKey is exactly "estimate"; otherwise the
                // text is left as it was.
                9 -> {
                    if(cachedTypeKey == "estimate") {
                        binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("HeaderEstimateKey","Estimate")!!)
                    }
                }
                14 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("SalesReceiptKey","Sales Receipt")!!)
                }
                19 -> {
                    binding.checkApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("PaymentMadeTitleKey","Payment Made")!!)
                }
                17 -> {
                    binding.checkApplyInvoice?.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("BillTitleKey","Bill")!!)
                }
                3 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("PurchaseOderTitleKey","Purchase Order")!!)
                }
                16 -> {
                    binding.checkApplyInvoice.text = preferences.getString("ApplyToThisModule", "Apply to this %@ only")!!.replace("%@", preferences.getString("DCsTitleKey","Delivery Challans")!!)
                }
                else -> {}
            }
        }

        // Tablets only, and only while attached, because resources and the layout params are read
        // here. Landscape pins the bottom bar to the parent bottom with the custom preview above
        // it; portrait puts the bar below the preview with a 100 px top gap.
        if (isTablet() && isAdded) {
            // The tablet layout must hold linearBottom and linearCustom inside a RelativeLayout; a
            // missing view or other params type makes these casts throw.
            val rlp = binding.linearBottom?.layoutParams as RelativeLayout.LayoutParams
            val rlp2 = binding.linearCustom?.layoutParams as RelativeLayout.LayoutParams
            val lp4 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val lp5 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                rlp2.addRule(RelativeLayout.ABOVE,R.id.linearBottom)
                // A subject of 0 clears the BELOW rule left from a portrait layout, so the two
                // placements never apply at once.
                rlp.addRule(RelativeLayout.BELOW,0)
                rlp.setMargins(0,0,0,0)
                // Preview and theme buttons get a 20 px left margin in landscape and 10 px in
                // portrait.
                lp4.setMargins(20, 0, 0, 0)
                lp5.setMargins(20, 0, 0, 0)
            } else {
                // Clears the ABOVE rule from landscape so the preview no longer depends on the
                // bottom bar.
                rlp2.addRule(RelativeLayout.ABOVE,0)
                rlp.addRule(RelativeLayout.BELOW,R.id.linearCustom)
                rlp.setMargins(0,100,0,0)
                lp4.setMargins(10, 0, 0, 0)
                lp5.setMargins(10, 0, 0, 0)
            }
            binding.linearBottom?.layoutParams = rlp

            binding.linearPreview?.layoutParams = lp4
            binding.linearTheme?.layoutParams = lp5
        }

        adjustLayout()

        // With a network the list comes from TemplateDownloader; without one it is rebuilt from
        // PNGs already on the device. Both paths store the result under TEMPLATE_ARRAYLIST.
        if(AppUtils.isNetworkAvailable(requireActivity())) {
            TemplateDownloader(requireActivity(), true, "", object : TemplateDownloader.Callback {
                override fun onTemplatesLoaded(templateLists: ArrayList<ApiTemplate>) {
                    // The download can finish after the fragment has left its activity, so the
                    // result is dropped unless it is still attached.
                    if(activity == null) return
                    if(!isAdded) return

                    // Stored in epoch milliseconds.
                    preferences.edit().putLong("last_update_date", Calendar.getInstance().timeInMillis).apply()

                    templateList = ArrayList()
                    templateList = templateLists

                    preferences.edit().putString("TEMPLATE_ARRAYLIST",Gson().toJson(templateLists).toString()).apply()

                    updateList(templateLists)
                }
            })
        } else {
            // Offline: build the list from the templates already stored on the device
            val path = AppUtils.getTemplateDirectory(requireActivity())
            val folder = File(path)
            val apiList = ArrayList<ApiTemplate>()

            if (folder.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read; the
                // check below treats that like an empty folder.
                val files = folder.listFiles { dir, name -> isPngFile(dir, name) }

                if (!files.isNullOrEmpty()) {
                    for(f in files) {
                        val apiTemplate = ApiTemplate()
                        apiTemplate.apply {
                            val margin = MarginModel(leftMargin, rightMargin, topMargin, bottomMargin)
                            this.margin = margin
                            originalMargin = margin
                            setHeaderColor(this@TemplateSettingsFragment.getHeaderColor())
                            setBorderColor(this@TemplateSettingsFragment.getBorderColor())
                            setFontColor(this@TemplateSettingsFragment.getFontColor())
                            setPath(f.absolutePath)
                            setName(f.name)
                            setTemplateId("0")
                        }
                        apiList.add(apiTemplate)
                    }

                    // A single entry needs no ordering; two or more are sorted with
                    // TemplateNameComparator.
                    if (apiList.size > 1) {
                        apiList.sortWith(TemplateNameComparator())
                    }
                }
            }

            templateList = ArrayList()
            templateList = apiList

            // A missing folder or one without PNGs still writes an empty JSON array here,
            // replacing any earlier stored list.
            preferences.edit().putString("TEMPLATE_ARRAYLIST",Gson().toJson(apiList).toString()).apply()

            buildTemplateList(apiList)
        }

        // Stored selections are 1-based and segment positions 0-based, so the value is reduced by
        // one before being passed; the default of 2 becomes position 1.
        binding.segmentedPaperGroup.o(borderWidthIndex - 1, false)
        binding.segmentedPaperGroup.setOnPositionChangedListener { position ->
            onPaperPositionChanged(this, position)
        }

        binding.segmentedScaleGroup.o(lineWeightIndex - 1, false)
        binding.segmentedScaleGroup.setOnPositionChangedListener { position ->
            onScalePositionChanged(this, position)
        }

        binding.segmentedHAlignmentGroup.o(horizontalAlignment - 1, false)
        binding.segmentedHAlignmentGroup.setOnPositionChangedListener { position ->
            onHAlignmentPositionChanged(this, position)
        }

        binding.segmentedVAlignmentGroup.o(verticalAlignment - 1, false)
        binding.segmentedVAlignmentGroup.setOnPositionChangedListener { position ->
            onVAlignmentPositionChanged(this, position)
        }

        // Set selectedFullPage True/False
        if(boldFlag == 1) {
            binding.segmentedFullPageGroup.o(0, false)
        } else {
            binding.segmentedFullPageGroup.o(1, false)
        }
        binding.segmentedFullPageGroup.setOnPositionChangedListener { position ->
            onFullPagePositionChanged(this, position)
        }

        // Set selectedBoardBorder True/False
        if(borderPosition == 1) {
            binding.segmentedOuterBorderGroup.o(0, false)
        } else {
            binding.segmentedOuterBorderGroup.o(1, false)
        }
        binding.segmentedOuterBorderGroup.setOnPositionChangedListener { position ->
            onOuterBorderPositionChanged(this, position)
        }

        // Starts empty before the model load and settings detail fill it.
        settingsList = ArrayList()

        ModelLoadTask().execute(false)
        getSettingDetail()

        // Runs last on purpose: the style header's click listener is registered above, so this
        // triggers the fragment's onClick as if the user had tapped it, after every control has
        // its state.
        binding.layoutStyleHeader.performClick()
    }


}
