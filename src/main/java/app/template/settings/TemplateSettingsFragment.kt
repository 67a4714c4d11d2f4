/*
 * Lets the user set how PDF documents look (font, colors, paper, scaling, alignment, full page,
 * border, margins, a background theme or uploaded image, and per-section settings) and shows a
 * rendered preview. onCreate copies the Factory.create arguments into fields. setupViews then
 * wires the controls, builds the template list and starts ModelLoadTask, whose loadTemplateData
 * merges bundled JSON settings with stored values for the two adapters. Each change updates a
 * field or a settingsList row and calls refreshPreview, which starts one render at a time and
 * needs the templateBitmap that loadTemplate produces. onActivityResult routes picker, camera and
 * crop results back into the fields by request code.
 */
package app.template.settings

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import app.adapter.PdfSettingsExpandableAdapter
import app.adapter.SummaryReportFragment
import app.databinding.PdfTemplateBinding
import app.detail.CompanyInfo
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.document.LoadingListener
import app.model.ApiTemplate
import app.model.ApiTemplate as ProductTemplate
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Models.TemplateStyle
import java.io.File
import java.net.URL
import java.net.URLConnection
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.evdedor.Activity.TemplateActivity
import com.evdedor.Settings.CompanyStartUpActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.model.MarginModel
import app.productlist.TemplateDownloader
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.widget.PopupMenu
import app.detail.CompanyDetailLoader
import constants.AppConstants
import com.evdedor.Activity.ColorPicker
import com.evdedor.Activity.TemplateListActivity
import java.util.Locale
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.evdedor.Utility.PermissionChecker
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.bumptech.glide.Glide as ImageLoader
import android.os.SystemClock
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdedor.Invoice.DocumentToInvoiceConverter
import com.evdedor.Invoice.InvoiceCopyHelper
import com.evdedor.Invoice.InvoiceActionTask as InvoicePdfBuilder
import com.evdedor.Models.AppSettingHeader
import app.document.PdfPreviewLoader
import payment.pdf.PaymentReceiptGenerator
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.document.FilePathHelper
import app.document.UriPathResolver
import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import java.util.Collections
import android.view.LayoutInflater
import android.view.WindowManager
import com.evdedor.Utility.PreviewImage
import java.io.FileOutputStream
import android.util.Log
import database.DatabaseHelper
import database.DatabaseHelper2
import app.detail.SettingsLoader
import app.detail.TableSettingsLoader
import kotlin.text.Regex
import kotlin.text.Regex as StringSplitter
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every control registered with setOnClickListener(this) in setupViews is handled in onClick; all
 * editing state lives in the fields below, which the renderers and the public getters read.
 */
class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    private var _binding: PdfTemplateBinding? = null

    /**
     * URL of the selected list template's image, set by loadTemplate. Empty means there is no
     * remote image, and loadTemplate then uses the blank asset. ImageDownloadTask downloads from
     * it through getOutputName.
     */
    private var imageUrl = ""
    /**
     * Filled from the "uniqueId" argument. Empty and non-empty values take different paths. An
     * empty value hides the apply-only checkbox, sets filterType to "all" and sends every render
     * to PdfPreviewLoader. A non-empty value picks the renderer by templateType and is passed to
     * the settings loaders.
     */
    private var backgroundUrl = ""
    /**
     * Font key such as "Arial" or "Open Sans". setupViews replaces a key that AppUtils.isValidFont
     * rejects with "Arial", and getFontDisplayName turns the key into the label shown.
     */
    private var fontName = "Arial"
    /**
     * Size key: "Small", "Medium", "Large" or "Extra Large". Any other value is shown with the
     * Medium label.
     */
    private var fontSize = "Medium"
    /**
     * The four colors are kept as component strings, and empty means unset. The getters near the
     * end substitute defaults, e.g. getTextColor returns "0,0,0,1" while textColor is empty.
     */
    private var textColor = ""
    private var fillColor = ""
    private var lineColor = ""
    private var fillTextColor = ""

    /**
     * Paper segment stored 1-based (segment position + 1). onCreate parses it from "paperSize" and
     * maps an empty string to 0; getSpacingType returns it.
     */
    private var paperSizeIndex = 2
    /**
     * Scaling segment stored 1-based. The "Scalling" style setting writes it through
     * setScalingType, and loadTemplateData feeds it back to that setting 0-based.
     */
    private var scaleIndex = 2
    /**
     * Horizontal alignment stored 1-based. getMarginSize returns it, and the "Horizontal" style
     * setting writes it through setOrientation.
     */
    private var horizontalAlignment = 2
    /**
     * Vertical alignment stored 1-based. It doubles as the page mode in getPageMode and
     * setPageMode and is written by the "Vertical" style setting.
     */
    private var verticalAlignment = 2
    /**
     * Full-page flag: 1 selects the first segment, anything else the second. getBorderWidth
     * returns it, and ModelLoadTask forces it to 1 when it hides or restores the full-page row.
     */
    private var boldFlag = 1
    /**
     * Outer border flag: 1 selects the first segment, otherwise the second. getHeaderStyle returns
     * it.
     */
    private var borderPosition = 1

    /**
     * Company value from the "companyPk" argument or, when the host is CompanyStartUpActivity,
     * from its companyId. getHeaderText returns it, so every Settings row built in this class
     * carries it, and PdfPreviewLoader receives it.
     */
    private var companyName = ""
    /**
     * Name of the active background: "DefaultTemplate", "custom" (an uploaded image),
     * "CompanyTemplate", or a list template's name. loadTemplate, updateMarginControls and
     * ImageDownloadTask branch on it or build file paths from it.
     */
    private var templateName = "DefaultTemplate"

    /**
     * Request codes routed in onActivityResult. The other screens use literal codes there: 1234
     * font, 123 color, 456 image source, 1001 margins, 9999 permissions and 203 crop.
     */
    private val cameraRequestCode = 106
    private val galleryRequestCode = 107
    private val templateRequestCode = 108

    /**
     * Caller tag from the "comingFrom" argument. "companyStartUp" makes onCreate read only company
     * data, and "detail" lets loadTemplateData apply extraKeyValueItems.
     */
    private var comingFrom = ""
    /**
     * From the "extra2" argument. With a non-empty backgroundUrl, loadTemplateData ticks the
     * apply-only checkbox when this is true, except during a reset.
     */
    private var flagExtra = false
    private var selectedFilter = "all"

    /**
     * Margins in points of the layout the renderers use, shown by updatePaddingText in the order
     * top, bottom, left, right. resetTemplate and the remove-theme action restore these same
     * defaults.
     */
    private var leftMargin = 40
    private var rightMargin = 40
    private var topMargin = 30
    private var bottomMargin = 50

    /**
     * Angle of the style header arrow, which also records whether the style section is open. It
     * starts at 180, and toggleStyleSection swaps it between 180 and 0.
     */
    private var rotationAngle = 180f

    private var apiTemplates = ArrayList<CompanyInfo>()
    /**
     * Company key/value data from the "companyData" argument on the companyStartUp path;
     * PdfPreviewLoader renders with it.
     */
    private var keyValueItems = ArrayList<KeyValueData>()
    /**
     * Per-setting overrides from the "detailSettingList" argument. loadTemplateData writes a
     * matching entry's value into pdfSettingList when the caller is "detail" and the document type
     * id is 1.
     */
    private var extraKeyValueItems = ArrayList<KeyValueData>()
    /**
     * Pending Settings rows produced by the adapters, identified by setting key plus document
     * type. loadTemplateData lets them override loaded values, and every renderer receives the
     * list. setupViews and resetTemplate replace it with a new list.
     */
    private var settingsList = ArrayList<Settings>()
    /**
     * Rebuilt by buildTemplateStyleList for every render.
     */
    private var styleList = ArrayList<TemplateStyle>()
    /**
     * Template list from TemplateDownloader or from the on-device PNG folder. It is the same list
     * object that buildTemplateList prepends the default entry to, so after setupViews index 0 is
     * the default and loadTemplate indexes straight into it.
     */
    private var templateList = ArrayList<ApiTemplate>()

    /**
     * Resolved from the binding on first access, so it must not be read before onCreateView has
     * inflated the view.
     */
    private val checkApplyInvoice: AppCompatCheckBox by lazy {
        getBinding().checkApplyInvoice
    }

    private var isInitializing = false
    /**
     * Render gate. refreshPreview starts a render only while this is true and sets it to false;
     * applyBitmapOnUi sets it back to true when the image arrives, so at most one render runs at a
     * time.
     */
    private var isLoading = true

    /**
     * Time of the last started render; refreshPreview drops calls that come within 3000 ms of it.
     * lastCheckTime does the same for Reset taps in onClick.
     */
    private var lastRefreshTime: Long = 0
    private var lastCheckTime: Long = 0

    /**
     * Picture source chosen in the image sheet: 6 for gallery, 7 for camera. When the permission
     * screen returns, 6 opens the gallery and any other value opens the camera.
     */
    private var imageSource = 0
    /**
     * Category from the "category" argument. It chooses the renderer in refreshPreview, the
     * checkbox label in setupViews and the filter key returned by getTypeKey.
     */
    private var templateType = 0

    /**
     * Camera output file, later replaced by the cropped file; it is deleted once the cropped image
     * has been decoded.
     */
    private var imageFile: File? = null

    /**
     * Last rendered preview. The Preview button does nothing while it is null, and resetTemplate
     * clears it.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Background image handed to the renderers. loadTemplate clears it before loading a new one,
     * and refreshPreview does nothing while it is null.
     */
    private var templateBitmap: Bitmap? = null
    /**
     * Uploaded and cropped image. loadTemplate uses it as templateBitmap for the "custom"
     * template, and getPreviewBitmap returns it.
     */
    private var logoBitmap: Bitmap? = null

    /**
     * List template picked by loadTemplate or setTemplateListener. The margin dialog's result
     * copies the new margins into its margin models.
     */
    private var selectedTemplate: ApiTemplate? = null

    /**
     * Adapter for the section settings built by buildSettingHeaders. fontAdapter is the style list
     * adapter built by setupAdapter; loadTemplate tells it whether the template is custom.
     */
    private var adapter: PdfSettingsExpandableAdapter? = null
    private var fontAdapter: SummaryReportFragment? = null
    /**
     * Created in setupViews. It is shown when a render starts and finished in applyBitmapOnUi.
     */
    private var loadingListener: LoadingListener? = null

    lateinit var fontStyleList: ArrayList<SettingItemParcel>
    lateinit var fontList: ArrayList<SettingItemParcel>
    /**
     * Stored detail values loaded by getSettingDetail and loadTemplateData. They are read through
     * parcelableSettingsDetailList, which yields an empty list until this is assigned.
     */
    lateinit var colorSettingList: ArrayList<ItemTypeInfo>

    // Reports whether the URL in params[0] can be opened and read.
    class UrlCheckTask(
        private val callback: UrlCallback
    ) : BaseAsyncTask<String, Void, Boolean>() {

        // Any exception, including a malformed URL, a connection failure or a missing params[0],
        // yields false. The stream is opened only to prove the URL can be read and is closed at
        // once; Firebase Performance instruments the connection.
        override fun doInBackground(vararg params: String): Boolean? {
            return try {
                val connection = URL(params[0]).openConnection()
                (FirebasePerfUrlConnection.instrument(connection) as URLConnection).inputStream.close()
                true
            } catch (_: Exception) {
                false
            }
        }

        // doInBackground returns only true or false, so the callback gets exactly one answer per
        // execute.
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            result?.let { callback.onResult(it) }
        }
    }

    /**
     * Renderer callbacks may arrive off the main thread, so the work is posted to the main looper.
     */
    private fun applyBitmapOnUi(bitmap: Bitmap?) {
        Handler(Looper.getMainLooper()).post {
            // A result that lands after the fragment is detached is dropped.
            if (activity == null || !isAdded) return@post

            previewBitmap = bitmap
            loadingListener?.onLoadingFinished()

            getBinding().progressBarImage.visibility = View.GONE

            // Reopens the render gate even when bitmap is null, so a failed render does not block
            // later refreshPreview calls.
            isLoading = true
            bitmap?.let {
                getBinding().imgCustom?.setImageBitmap(it)
            }
        }
    }

    // Expands or collapses the style section and rotates its arrow to match.
    private fun toggleStyleSection(expand: Boolean) {
        // In this class only showStyleHeaderMenu calls this, and it always passes expand false, so
        // each header tap flips the section. From 180 it sets 0 and shows only the style options.
        // From 0 it sets 180 and, 300 ms later, hides the sections list and shows the other two
        // layouts.
        val transition = AutoTransition()
        transition.setDuration(250L)
        // The transition has to begin before the visibility changes below so that they animate
        // over 250 ms.
        TransitionManager.beginDelayedTransition(getBinding().mainLayout, transition)
        if (expand) {
            if (rotationAngle == 0f) {
                Handler().postDelayed({ showPreviewViews() }, 300L)
            } else {
                getBinding().layoutStyleOptions.visibility = View.VISIBLE
                getBinding().layoutColorOptions.visibility = View.GONE
                getBinding().layoutFontOptions.visibility = View.GONE
            }
        } else if (rotationAngle == 0f) {
            rotationAngle = 180f
            // Posted 300 ms ahead, after the 250 ms transition and arrow rotation have had time to
            // finish.
            Handler().postDelayed({ revealPreviewViews() }, 300L)
        } else {
            rotationAngle = 0f
            getBinding().layoutStyleOptions.visibility = View.VISIBLE
            getBinding().layoutColorOptions.visibility = View.GONE
            getBinding().layoutFontOptions.visibility = View.GONE
        }
        getBinding().imgStyleHeader.animate().rotation(rotationAngle).setDuration(250L).start()
    }

    /*
     * Screen for customising the PDF template: fills in the labels, wires the click listeners,
     * colours and positions the controls, and loads the template list.
     */


    // Members the pieces call under these names.
    var pdfSettingList = ArrayList<SettingItemParcel>()
    /**
     * loadTemplateData fills this with the JSON entries whose Header is "StyleKey", and
     * pdfSettingList with the rest. ModelLoadTask and SetupTask hand them to setupAdapter and
     * buildSettingHeaders.
     */
    var styleSettingList = ArrayList<SettingItemParcel>()
    /** Stored values of the settings (name = key, quantity = value, amount = sort, level = max length). */
    val parcelableSettingsDetailList: ArrayList<ItemTypeInfo>
        get() = if (::colorSettingList.isInitialized) colorSettingList else ArrayList()
    /**
     * loadTemplateData copies level into SettingItemParcel.maxLength through this.
     */
    private val ItemTypeInfo.maxLength get() = level

    private fun getFontColor() = getTextColor()
    /**
     * Falls back to "1" when no company id is stored.
     */
    private fun getCompanyId() = preferences.getString(AppConstants.COMPANY_ID_KEY, "1")
    /**
     * Runs on the calling thread right after ModelLoadTask is started; loadTemplateData assigns
     * colorSettingList from the same loader call as well.
     */
    private fun getSettingDetail() { colorSettingList = SettingsLoader().loadSettings(requireActivity(), getDocumentTypeIds(), 1, backgroundUrl) }
    /**
     * Public entry used after the template list screen returns. An index of -1 (name not found)
     * reaches loadTemplate's custom branch, and fromCustomMargin true copies the template's
     * margins.
     */
    fun applyIndexedOption(index: Int, fromCustomMargin: Boolean) = loadTemplate(index, fromCustomMargin)
    /**
     * Passes false, so toggleStyleSection decides from rotationAngle whether to open or close.
     */
    private fun showStyleHeaderMenu() = toggleStyleSection(false)
    private fun setBorderStyle(fullPage: Int) { boldFlag = fullPage }
    private fun setOrientation(horizontal: Int) { horizontalAlignment = horizontal }
    /**
     * loadTemplateData(true) rebuilds settingsList as reset rows; false merges stored values
     * instead.
     */
    private fun applyStyleFlag(fromReset: Boolean) = loadTemplateData(fromReset)
    private fun refreshViews() = refreshPreview()
    private fun selectPosition(position: Int) { getBinding().styleRecyclerView.scrollToPosition(position) }

    // Segment positions are 0-based, the stored values 1-based (full page and border: 1 = first).
    private fun onPaperPositionChanged(f: TemplateSettingsFragment, position: Int) { paperSizeIndex = position + 1; refreshPreview() }
    private fun onScalePositionChanged(f: TemplateSettingsFragment, position: Int) { scaleIndex = position + 1; refreshPreview() }
    private fun onHAlignmentPositionChanged(f: TemplateSettingsFragment, position: Int) { horizontalAlignment = position + 1; refreshPreview() }
    private fun onVAlignmentPositionChanged(f: TemplateSettingsFragment, position: Int) { verticalAlignment = position + 1; refreshPreview() }
    private fun onFullPagePositionChanged(f: TemplateSettingsFragment, position: Int) { boldFlag = if (position == 0) 1 else 0; refreshPreview() }
    private fun onOuterBorderPositionChanged(f: TemplateSettingsFragment, position: Int) { borderPosition = if (position == 0) 1 else 0; refreshPreview() }

    /**
     * One entry per renderer callback in refreshPreview; all of them end in applyBitmapOnUi.
     */
    private fun onFirstBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun onSecondBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun onThirdBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun onFourthBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun onFifthBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun onSixthBitmapReady(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)
    private fun postBitmap(bitmap: Bitmap?) = applyBitmapOnUi(bitmap)

    /**
     * Dismiss handlers for the alert dialogs shown in onActivityResult.
     */
    private fun dismissDialogPrimary(d: DialogInterface, which: Int) = d.dismiss()
    private fun dismissDialogSecondary(d: DialogInterface, which: Int) = d.dismiss()
    private fun dismissDialogTertiary(d: DialogInterface, which: Int) = d.dismiss()
    private fun dismissDialogQuaternary(d: DialogInterface, which: Int) = d.dismiss()
    private fun dismissDialogQuinary(d: DialogInterface, which: Int) = d.dismiss()

    private var companyId: String? = null
    private var cachedTypeKey: String? = null





    /**
     * Called from onViewCreated once the binding exists. Besides labelling and styling the
     * controls, it builds the template list (downloaded or read from disk), places the segments at
     * the values onCreate read, starts ModelLoadTask and finally opens the style section.
     */
    private fun setupViews() {
        // The check runs on the lowercased key; an unknown key falls back to "Arial" before any
        // label is set.
        if (!AppUtils.isValidFont(fontName.lowercase())) {
            fontName = "Arial"
        }

        // Must come before every preferences lookup below, which all read localized labels with
        // English fallbacks.
        preferences =
            requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        loadingListener = LoadingListener()

        // Stored keys are shown through their localized names, e.g. "Open Sans" through
        // OpenSansFontKey.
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

        // Shows the current margins before the template list exists; the defaults give
        // "30,50,40,40".
        updatePaddingText()
        // Loads the stored company's details into apiTemplates.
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
        // Phones register the separate icon and text views; tablets register the Reset, Preview
        // and Theme containers. onClick handles both sets under the same cases.
        if (!AppUtils.isTablet(requireActivity())) {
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

        // The host activity's title is refreshed; a CompanyStartUpActivity host also supplies
        // companyName.
        if (activity is TemplateActivity) {
            var templateActivityRef = activity as TemplateActivity
            templateActivityRef.refreshTitle()
        } else if (activity is CompanyStartUpActivity) {
            var templateActivityRef = activity as CompanyStartUpActivity
            templateActivityRef.refreshReportTitle()
            companyName = templateActivityRef.companyId
        }

        // The blank template asset is shown until the first render arrives. Without a context
        // imgStream stays null, and decodeStream then returns null.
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

        // Force dark is turned off on Android 10 and later so the swatches show the real colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.tvTextColor.isForceDarkAllowed = false
            binding.tvLineColor.isForceDarkAllowed = false
            binding.tvFillColor.isForceDarkAllowed = false
            binding.tvFillTextColor.isForceDarkAllowed = false
        }

        // Each swatch is filled from the current color, or from the getter's default when the
        // field is empty.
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
        // With the default theme color, the six segment groups get a 3-px light-gray border and a
        // blue selected background.
        val themeSelectedColor = preferences.getString("themeSelectedColor", "")
        if(themeSelectedColor == AppUtils.defaultThemeColor) {
            binding.segmentedPaperGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedPaperGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedScaleGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedScaleGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedHAlignmentGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedHAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedVAlignmentGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedVAlignmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedFullPageGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedFullPageGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))

            binding.segmentedOuterBorderGroup.setBorder(3, ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            binding.segmentedOuterBorderGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.segmentedPaperGroup.isForceDarkAllowed = false
            binding.segmentedScaleGroup.isForceDarkAllowed = false
            binding.segmentedHAlignmentGroup.isForceDarkAllowed = false
            binding.segmentedVAlignmentGroup.isForceDarkAllowed = false
            binding.segmentedFullPageGroup.isForceDarkAllowed = false
            binding.segmentedOuterBorderGroup.isForceDarkAllowed = false
            binding.imgCustom.isForceDarkAllowed = false
            binding.cardImgCustom.isForceDarkAllowed = false

            // Large screens on Android 10 and later switch the segments to a gray-on-dark palette
            // with white text in both states.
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
            // With no backgroundUrl the apply-only option is hidden. Tablets hide its container
            // and make the box unclickable; phones hide the box itself.
            if(AppUtils.isTablet(requireActivity())) {
                binding.viewCenter?.visibility = View.GONE
                binding.linearCheckApplyInvoice?.visibility = View.GONE
                binding.viewCenter?.visibility = View.GONE
                binding.checkApplyInvoice.isClickable = false
            } else {
                binding.checkApplyInvoice.visibility = View.GONE
            }
        } else {
            binding.checkApplyInvoice.visibility = View.VISIBLE
            if(AppUtils.isTablet(requireActivity())) {
                binding.viewCenter?.visibility = View.VISIBLE
                binding.checkApplyInvoice.isClickable = true
            }
        }

        // The label puts the document name in place of %@ in the localized pattern, e.g.
        // templateType 2 gives "Apply to this Estimate only" with the fallbacks. Tablets write it
        // to tvCheckApplyInvoice and blank the box's own text. A templateType with no case leaves
        // the label unchanged.
        if(AppUtils.isTablet(requireActivity())) {
            binding.checkApplyInvoice.text = ""
            when(templateType) {
                1 -> {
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
                9 -> {
                    // Type 9 gets the estimate label only when cachedTypeKey is "estimate".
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

        // Tablet placement by orientation. Landscape pins the bottom bar to the parent bottom,
        // places the custom block above it and gives 20-px left margins. Portrait puts the bar
        // below the custom block with a 100-px top margin and 10-px left margins. addRule(verb, 0)
        // clears the opposite rule.
        if (AppUtils.isTablet(requireActivity()) && isAdded) {
            val bottomParams = binding.linearBottom?.layoutParams as RelativeLayout.LayoutParams
            val customParams = binding.linearCustom?.layoutParams as RelativeLayout.LayoutParams
            val previewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val themeParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                customParams.addRule(RelativeLayout.ABOVE,R.id.linearBottom)
                bottomParams.addRule(RelativeLayout.BELOW,0)
                bottomParams.setMargins(0,0,0,0)
                previewParams.setMargins(20, 0, 0, 0)
                themeParams.setMargins(20, 0, 0, 0)
            } else {
                customParams.addRule(RelativeLayout.ABOVE,0)
                bottomParams.addRule(RelativeLayout.BELOW,R.id.linearCustom)
                bottomParams.setMargins(0,100,0,0)
                previewParams.setMargins(10, 0, 0, 0)
                themeParams.setMargins(10, 0, 0, 0)
            }
            binding.linearBottom?.layoutParams = bottomParams

            binding.linearPreview?.layoutParams = previewParams
            binding.linearTheme?.layoutParams = themeParams
        }

        adjustLayout()

        // Online, TemplateDownloader supplies the list; offline, the PNG files in the template
        // directory are turned into entries.
        if(AppUtils.isNetworkAvailable(requireActivity())) {
            TemplateDownloader(requireActivity(), true, "", object : TemplateDownloader.Callback {
                override fun onTemplatesLoaded(templateLists: ArrayList<ApiTemplate>) {
                    // The download can finish after the fragment is gone, so the result is used
                    // only while it is still attached.
                    if(activity == null) return
                    if(!isAdded) return

                    // Records when the list was last downloaded and caches it as JSON under
                    // "TEMPLATE_ARRAYLIST". The JSON is written before buildTemplateList adds the
                    // default entry, so the cache holds only the downloaded templates.
                    preferences.edit().putLong("last_update_date", Calendar.getInstance().timeInMillis).apply()

                    // templateList becomes the very list passed to buildTemplateList, so the
                    // default entry inserted there at index 0 appears here too.
                    templateList = ArrayList()
                    templateList = templateLists

                    preferences.edit().putString("TEMPLATE_ARRAYLIST",Gson().toJson(templateLists).toString()).apply()

                    buildTemplateList(templateLists)
                }
            })
        } else {
            // Offline: build the list from the templates already stored on the device
            val path = AppUtils.getTemplateDirectory(requireActivity())
            val folder = File(path)
            val apiList = ArrayList<ApiTemplate>()

            if (folder.exists()) {
                // Only names ending in lowercase ".png" are taken.
                val files = folder.listFiles { dir, name -> isPngFile(dir, name) }

                if (!files.isNullOrEmpty()) {
                    for(f in files) {
                        val apiTemplate = ApiTemplate()
                        apiTemplate.apply {
                            // Local entries carry the current margins and colors and a template id
                            // of "0".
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

                    // Sorted with TemplateNameComparator when there is more than one file.
                    if (apiList.size > 1) {
                        apiList.sortWith(TemplateNameComparator())
                    }
                }
            }

            templateList = ArrayList()
            templateList = apiList

            // The offline list is cached the same way, also without the default entry.
            preferences.edit().putString("TEMPLATE_ARRAYLIST",Gson().toJson(apiList).toString()).apply()

            buildTemplateList(apiList)
        }

        // Segments are positioned from the 1-based fields (value − 1). Their listeners are
        // attached afterwards, so the initial positions do not pass through the handlers or
        // request a render.
        binding.segmentedPaperGroup.setPosition(paperSizeIndex - 1, false)
        binding.segmentedPaperGroup.setOnPositionChangedListener { position ->
            onPaperPositionChanged(this, position)
        }

        binding.segmentedScaleGroup.setPosition(scaleIndex - 1, false)
        binding.segmentedScaleGroup.setOnPositionChangedListener { position ->
            onScalePositionChanged(this, position)
        }

        binding.segmentedHAlignmentGroup.setPosition(horizontalAlignment - 1, false)
        binding.segmentedHAlignmentGroup.setOnPositionChangedListener { position ->
            onHAlignmentPositionChanged(this, position)
        }

        binding.segmentedVAlignmentGroup.setPosition(verticalAlignment - 1, false)
        binding.segmentedVAlignmentGroup.setOnPositionChangedListener { position ->
            onVAlignmentPositionChanged(this, position)
        }

        // Set selectedFullPage True/False
        if(boldFlag == 1) {
            binding.segmentedFullPageGroup.setPosition(0, false)
        } else {
            binding.segmentedFullPageGroup.setPosition(1, false)
        }
        binding.segmentedFullPageGroup.setOnPositionChangedListener { position ->
            onFullPagePositionChanged(this, position)
        }

        // Set selectedBoardBorder True/False
        if(borderPosition == 1) {
            binding.segmentedOuterBorderGroup.setPosition(0, false)
        } else {
            binding.segmentedOuterBorderGroup.setPosition(1, false)
        }
        binding.segmentedOuterBorderGroup.setOnPositionChangedListener { position ->
            onOuterBorderPositionChanged(this, position)
        }

        // Pending setting rows start empty for this screen.
        settingsList = ArrayList()

        // Kept if already set. Otherwise it is "all" without a backgroundUrl, or the document key,
        // e.g. templateType 2 gives "estimate". loadTemplateData loads only JSON entries whose
        // isAvailable list contains this value.
        if (filterType == null) filterType = if (backgroundUrl == "") "all" else getTypeKey()
        // Executed with false, so its onPostExecute only builds the two adapters; renders are
        // requested by loadTemplate through buildTemplateList.
        ModelLoadTask().execute(false)
        getSettingDetail()

        // Goes through onClick to toggleStyleSection; from the starting angle of 180 this opens
        // the style options.
        binding.layoutStyleHeader.performClick()
    }

    lateinit var settingItems: ArrayList<SettingItemParcel>

    /**
     * showBackgroundMenu and openImageChooser branch on whether this is empty.
     */
    private var Background: String = ""
    /**
     * name is passed to the font picker as the current value and becomes the font key in the
     * render style; size does the same for the size list.
     */
    private var name: String = "Arial"
    private var size: String = "Medium"
    /**
     * Style name that buildTemplateList matches against list entries and that openTemplateList
     * marks as current.
     */
    private var _currentStyleName: String = "DefaultTemplate"

    /**
     * Theme color overrides applied to the matching list entry in buildTemplateList; an empty
     * value leaves that entry's own color.
     */
    private var rowZeroE1: String = ""
    private var rowTwoE1: String = ""
    private var rowFourE1: String = ""
    private var rowThreeE1: String = ""

    /**
     * Style values sent to the renderers as strings by buildTemplateStyleList. The selection
     * handlers below store segment positions 1-based.
     */
    private var boldCheck = 1
    private var lineWidthSize: Int = 2
    private var borderPadding: Int = 2
    private var _scaleValue: Int = 2
    private var _repeatCountValue: Int = 2
    private var _isCustomLayoutMode: Int = 1

    /**
     * While true, bold and border-padding changes are stored without requesting a render.
     */
    private var visitedPrintScreen = false


    private fun onScaleSelected(position: Int) {
        _scaleValue = position + 1
    }

    private fun onRepeatCountSelected(position: Int) {
        _repeatCountValue = position + 1
    }

    /**
     * Position 1 stores 0 and any other position stores 1, the same inverse mapping the full-page
     * segment uses.
     */
    private fun onBoldCheckSelected(position: Int) {
        if (position == 1) {
            boldCheck = 0
        } else {
            boldCheck = 1
        }
        if (!visitedPrintScreen) {
            refreshPreview()
        }
    }

    private fun onCustomLayoutModeSelected(position: Int) {
        if (position == 1) {
            _isCustomLayoutMode = 0
        } else {
            _isCustomLayoutMode = 1
        }
    }

    /**
     * Stored 1-based; the preview is refreshed only while visitedPrintScreen is false.
     */
    private fun onBorderPaddingSelected(position: Int) {
        borderPadding = position + 1
        if (visitedPrintScreen) {
            return
        }
        refreshPreview()
    }

    private fun onLineWidthSelected(position: Int) {
        lineWidthSize = position + 1
    }

    private fun loadTemplateList() {
        apiTemplates = CompanyDetailLoader().loadCompanyDetail(activity, preferences.getString(AppConstants.COMPANY_ID, "1"), "")
    }

    /**
     * Hides the sections list and shows the two layout groups; showPreviewViews does exactly the
     * same.
     */
    private fun revealPreviewViews() {
        with(getBinding()) {
            _sectionsList.visibility = View.GONE
            arrayLayOut.visibility = View.VISIBLE
            arrayWorkFlow.visibility = View.VISIBLE
        }
    }

    /**
     * When Background is set and the style is the default, the menu is skipped and the template
     * list opens directly. Otherwise the upload item is hidden if Background is set, the remove
     * item is hidden for the default style, and the item at position 2 is tinted with themecolor1.
     */
    private fun showBackgroundMenu() {
        if (!(Background != "" && _currentStyleName == "DefaultTemplate")) {
            val popup = PopupMenu(activity, getBinding().imgBrush)
            popup.menuInflater.inflate(R.menu.paint_brush_menu, popup.menu)
            popup.menu.findItem(R.id.menu_upload_background).title = preferences.getString("OwnBackgroundKey", "Upload background")
            popup.menu.findItem(R.id.menu_select_themes).title = preferences.getString("SelectFromThemesKey", "Select from Themes")
            popup.menu.findItem(R.id.menu_remove_theme).title = preferences.getString("RemoveThemeKey", "Remove Theme")
            if (Background != "") popup.menu.findItem(R.id.menu_upload_background).isVisible = false
            if (_currentStyleName == "DefaultTemplate") popup.menu.findItem(R.id.menu_remove_theme).isVisible = false
            val s = SpannableString(popup.menu.getItem(2).title)
            s.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.themecolor1)), 0, s.length, 0
            )
            popup.menu.getItem(2).title = s
            popup.show()
            popup.setOnMenuItemClickListener { item -> handleBackgroundMenuClick(item) }
        } else {
            openTemplateList()
        }
    }

    /**
     * Sends a copy, so removing an entry leaves templateList untouched; only the first entry with
     * a null image URL is dropped.
     */
    private fun openTemplateList() {
        val listArray = ArrayList(templateList)
        val index = listArray.indexOfFirst { it.getImageUrl() == null }
        if (index >= 0) {
            listArray.removeAt(index)
        }
        // The current style name and the filtered list travel as extras; the screen returns the
        // chosen name as "selectedTemplate".
        var intent = Intent(requireActivity(), TemplateListActivity::class.java)
        intent.putExtra("selectedTemplate", _currentStyleName)
        intent.putExtra("apiTemplateList", listArray)
        // The result comes back with request code templateRequestCode.
        startActivityForResult(intent, templateRequestCode)
    }

    /**
     * Returns true for every item, so the click counts as handled.
     */
    private fun handleBackgroundMenuClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_upload_background -> openImageChooser()

            R.id.menu_select_themes -> {

                openTemplateList()
            }

            R.id.menu_remove_theme -> {

                // Remove theme returns all color fields, the theme overrides and the margins to
                // their defaults. It then redraws the swatches and the margin text before
                // loadTemplate(0) selects the default background.
                rowZeroE1 = "0,0,0,1"
                rowFourE1 = "211,211,211,1"
                rowTwoE1 = "0,0,0,1"
                rowThreeE1 = "0,0,0,1"
                textColor = "0,0,0,1"
                fillColor = "211,211,211,1"
                lineColor = "0,0,0,1"
                fillTextColor = "0,0,0,1"

                topMargin = 30

                bottomMargin = 50
                leftMargin = 40
                rightMargin = 40

                var color: Int = AppUtils.getColorFromString(getTextColor(), ",");
                setColorSwatch(color, getBinding().tvTextColor)

                color = AppUtils.getColorFromString(getHeaderColor(), ",");
                setColorSwatch(color, getBinding().tvLineColor)

                color = AppUtils.getColorFromString(getBorderColor(), ",");
                setColorSwatch(color, getBinding().tvFillColor)

                color = AppUtils.getColorFromString(getFillTextColor(), ",");
                setColorSwatch(color, getBinding().tvFillTextColor)
                updatePaddingText()
                loadTemplate(0)
            }
        }
        return true
    }

    private fun showPreviewViews() {
        with(getBinding()) {
            _sectionsList.visibility = View.GONE
            arrayLayOut.visibility = View.VISIBLE
            arrayWorkFlow.visibility = View.VISIBLE
        }
    }

    /**
     * The filter ignores the directory. Names are non-null here, and the match is case-sensitive,
     * so "a.PNG" is skipped.
     */
    private fun isPngFile(pathname: File, fileName: String?) = fileName!!.endsWith(".png")

    /**
     * Inserts the default entry at index 0 of the given list and re-applies the current style's
     * colors to its entry. It then loads that entry through loadTemplate; custom styles load the
     * stored custom image instead. The list is changed in place, which is why templateList sees
     * the new entry.
     */
    private fun buildTemplateList(list: ArrayList<ApiTemplate>) {
        // Add default template entry at the beginning
        val defaultTemplate = ApiTemplate()
        // The default entry gets the current margins both as margin and as defaultMargin.
        val margin = MarginModel(leftMargin, rightMargin, topMargin, bottomMargin)
        defaultTemplate.margin = margin
        defaultTemplate.setHeaderColor("0,0,0,1")
        defaultTemplate.setBorderColor("211,211,211,1")
        defaultTemplate.setTextColor("0,0,0,1")
        defaultTemplate.setFillTextColor("0,0,0,1")
        defaultTemplate.setName("DefaultTemplate")
        defaultTemplate.defaultMargin = margin
        list.add(0, defaultTemplate)

        // After the insert the list holds at least the default entry.
        if (list.isNotEmpty()) {
            val lower = _currentStyleName.lowercase()
            var index = 0
            // Compares ignoring case, so "default", "default template", "defaulttemplate" (the
            // stored "DefaultTemplate") or a blank name all count as the built-in default.
            val isBuiltInDefault = lower.equals("default", true) ||
                    _currentStyleName.lowercase().equals("default template", true) ||
                    _currentStyleName.lowercase().equals("defaulttemplate", true) ||
                    _currentStyleName.trim() == ""

            if (isBuiltInDefault) {
                // Use the current colors for the default template
                list[0].setTextColor(getTextColor())
                list[0].setHeaderColor(getHeaderColor())
                list[0].setBorderColor(getBorderColor())
                list[0].setFillTextColor(getFillTextColor())
            } else if (!_currentStyleName.equals("custom", true) && !_currentStyleName.equals("CompanyTemplate", true)) {
                // Find matching template and apply colors
                index = list.indexOfFirst {
                    // Named styles are matched ignoring case, and a found entry takes each
                    // non-empty row*E1 override.
                    it.getName().lowercase(Locale.getDefault()) == _currentStyleName.lowercase(Locale.getDefault())
                }
                if (index >= 0) {
                    if (rowZeroE1 != "") list[index].setTextColor(rowZeroE1)
                    if (rowTwoE1 != "") list[index].setHeaderColor(rowTwoE1)
                    if (rowFourE1 != "") list[index].setBorderColor(rowFourE1)
                    if (rowThreeE1 != "") list[index].setFillTextColor(rowThreeE1)
                } else {
                    // Fallback: reset the colors of the default entry
                    index = list.indexOfFirst { it.getName() == "DefaultTemplate" }
                    // The search order is "DefaultTemplate", then "default template", then index
                    // 0.
                    if (index < 0) index = list.indexOfFirst { it.getName() == "default template" }
                    if (index < 0) index = 0
                    list[index].setFillTextColor("0,0,0,1")
                    list[index].setTextColor("0,0,0,1")
                    list[index].setHeaderColor("0,0,0,1")
                    list[index].setBorderColor("211,211,211,1")
                }
            }

            // Only the exact name "DefaultTemplate" takes loadTemplate(0). Other default spellings
            // reach loadTemplate(index, false) with index 0, which is the same branch.
            if (!_currentStyleName.equals("custom", true) && !_currentStyleName.equals("CompanyTemplate", true)) {
                if (_currentStyleName == "DefaultTemplate") {
                    loadTemplate(0)
                } else {
                    loadTemplate(index, false)
                }
            } else {
                // Custom template — load image and apply colors
                if (preferences.getString("ALL_CUSTOM_TEMPLATE", "") != "") {
                    // A custom style needs the image stored as a string under
                    // "ALL_CUSTOM_TEMPLATE"; without it the style drops back to the default
                    // template.
                    logoBitmap = AppUtils.stringToBitmap(preferences.getString("ALL_CUSTOM_TEMPLATE", ""))
                } else {
                    logoBitmap = null
                    _currentStyleName = "DefaultTemplate"
                    loadTemplate(0)
                }

                // Custom styles keep the current colors; only the swatches are redrawn.
                var color: Int = AppUtils.getColorFromString(getTextColor(), ",")
                setColorSwatch(color, getBinding().tvTextColor)

                color = AppUtils.getColorFromString(getHeaderColor(), ",")
                setColorSwatch(color, getBinding().tvLineColor)

                color = AppUtils.getColorFromString(getBorderColor(), ",")
                setColorSwatch(color, getBinding().tvFillColor)

                color = AppUtils.getColorFromString(getFillTextColor(), ",")
                setColorSwatch(color, getBinding().tvFillTextColor)
            }
        }
        // Runs after every branch; it enables scale and alignment only for a custom image.
        updateMarginControls()
    }

    /**
     * Opens the image-source sheet only when Background is empty. The sheet answers through
     * onActivityResult with code 456 and a "value" of "remove", "gallery" or "camera". The remove
     * option is offered only while logoBitmap exists.
     */
    private fun openImageChooser() {
        if (Background == "") {
            val bottomSheetDialog = ImageSourceSheet()
            val bundle = Bundle()
            bundle.putString("actionBarTitle", preferences.getString("ChooseImageKey", "Choose Image"))
            if (logoBitmap != null) {
                bundle.putBoolean("showRemovePhoto", true)
            } else {
                bundle.putBoolean("showRemovePhoto", false)
            }
            bundle.putBoolean("showPreview", false)
            bottomSheetDialog.arguments = bundle
            bottomSheetDialog.setTargetFragment(this, 456)
            bottomSheetDialog.show(requireActivity().supportFragmentManager, "CustomTemplate")
        }
    }

    /**
     * true opens the font list with name as the current value, false the size list with size; the
     * choice comes back under code 1234.
     */
    private fun openFloatingButtonDialog(isNumberList : Boolean){
        val dialog = FontSizePickerSheet() //create an instance of dialogClass
        val bundle = Bundle()
        bundle.putBoolean("font", isNumberList)
        bundle.putString("comingFrom", "template")
        if (isNumberList) {
            bundle.putString("value", name)
        } else {
            bundle.putString("value", size)
        }
        dialog.arguments = bundle
        dialog.setTargetFragment(this, 1234)
        dialog.show(requireActivity().supportFragmentManager, "FloatingButtonDialog")
    }

    /**
     * Builds a one-element list describing the current style. The font key becomes
     * "arial_all_languages" when the font label reads the localized or English "Arial - All
     * languages". Margins are passed top, bottom, left, right. Every render calls this again, so
     * the style matches the fields at render time.
     */
    private fun buildTemplateStyleList(): ArrayList<TemplateStyle> {
        styleList = ArrayList()
        styleList.add(
            TemplateStyle(
                if (getBinding().tvFontName.text.trim() == preferences.getString("ArialAllLanguageKey", "Arial - All languages")
                    || getBinding().tvFontName.text == "Arial - All languages"
                ) "arial_all_languages" else name,
                size,
                getTextColor(),
                getBorderColor(),
                getHeaderColor(),
                getFillTextColor(),
                borderPadding.toString(),
                lineWidthSize.toString(),
                _scaleValue.toString(),
                _repeatCountValue.toString(),
                boldCheck.toString(),
                _isCustomLayoutMode.toString(),
                _currentStyleName,
                topMargin, bottomMargin, leftMargin, rightMargin
            ))

        return styleList
    }

    /**
     * Deletes the cached static.pdf in the storage directory. onCreate runs this on a worker
     * thread, and the Preview button needs this same file to exist.
     */
    private fun clearImageCache() {
        File("${AppUtils.getStorageDirectoryPath(requireActivity())}${File.separator}MI${File.separator}PDF${File.separator}static.pdf").delete()
    }

    /**
     * Saves the color being edited under "last_selected_color" and passes title as "actionBar".
     * onActivityResult matches the picker's result on that title, so both places must use the same
     * preference keys and fallbacks.
     */
    private fun openColorPicker(comingFromActionBar: String, title: String) {
        val intent = Intent(requireActivity(), ColorPicker::class.java)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putString("last_selected_color", comingFromActionBar)
        editor.apply()
        intent.putExtra("actionBar", title)
        startActivityForResult(intent, 123)
    }

    /**
     * Maps a localized section title back to its English key by comparing it with each localized
     * label; unmatched or null titles give "". For example, if HeaderKey is stored as "Kopf", the
     * title "Kopf" yields "Header".
     */
    private fun getSectionName(title: String?): String {
        var sectionName = title
        if (sectionName == preferences.getString("SummaryTitleKey", "Summary")) {
            sectionName = "Summary"
        } else if (sectionName == preferences.getString("ItemLineKey", "Item Line")) {
            sectionName = "Item Line"
        } else if (sectionName == preferences.getString("NotesKey", "Notes")) {
            sectionName =  "Notes"
        } else if (sectionName == preferences.getString("HeaderKey", "Header")) {
            sectionName = "Header"
        } else if (sectionName == preferences.getString("GeneralKey", "General")) {
            sectionName = "General"
        }   else if (sectionName == preferences.getString("TermsAndConditionKey", "Terms & Conditions")) {
            sectionName = "Terms & Conditions"
        } else if (sectionName == preferences.getString("SignatureKey", "Signature")) {
            sectionName = "Signature"
        } else if (sectionName == preferences.getString("FooterKey", "Footer")) {
            sectionName = "Footer"
        } else {
            sectionName = ""
        }
        return sectionName!!
    }

    /**
     * Looks in allComponents for entries with component's name but a different quantity. If any
     * exist, it copies the first setting whose dbKey contains that name, carrying the first
     * similar entry's quantity; otherwise the result is empty.
     */
    private fun findMatchingTemplates(
        component: ItemTypeInfo,
        allSettings: ArrayList<SettingItemParcel>,
        allComponents: ArrayList<ItemTypeInfo>
    ): ArrayList<SettingItemParcel> {
        val result = ArrayList<SettingItemParcel>()

        // Check if there are other components with same name but different quantities
        val similarComponents = allComponents.filter {
            it.name == component.name && it.quantity != component.quantity
        }

        if (similarComponents.isNotEmpty()) {
            // Find existing settings for this component type
            val existingSettings = allSettings.filter {
                (it.dbKey ?: "").contains(similarComponents[0].name)
            }

            // Create a copy of the first similar component setting
            result.add(
                SettingItemParcel(
                    existingSettings[0].gartaLinKey, existingSettings[0].available, existingSettings[0].switchFlag,
                    existingSettings[0].dbKey, existingSettings[0].preferenceKey, existingSettings[0].name,
                    existingSettings[0].defaultValue, existingSettings[0].spinnerArray, existingSettings[0].header,
                    existingSettings[0].pdfKey,
                    0,0,similarComponents[0].quantity
                )
            )
        }

        return result
    }



    // Template image shown in the preview


    private var filterType: String? = null



    /**
     * Passes the current margins and template name. The dialog answers under code 1001 with the
     * four margins as string extras.
     */
    private fun showMarginDialog() {
        val marginDialog = MarginDialogFragment()

        val bundle = Bundle()
        bundle.putString("selectedTemplate", templateName)
        bundle.putInt("left_margin", leftMargin)
        bundle.putInt("right_margin", rightMargin)
        bundle.putInt("top_margin", topMargin)
        bundle.putInt("bottom_margin", bottomMargin)
        marginDialog.setArguments(bundle)

        marginDialog.setTargetFragment(this, 1001)
        marginDialog.show(requireActivity().supportFragmentManager, "MarginButtonDialog")
    }

    /**
     * Asks for permissions through PermissionChecker, whose result arrives under code 9999;
     * imageSource then decides what opens next.
     */
    private fun requestPermissions(requestPermission: Array<String>) {
        val i = Intent(activity, PermissionChecker::class.java)
        i.putExtra("requestPermission", requestPermission)
        startActivityForResult(i, 9999)
    }

    /**
     * Unknown keys show the Arial label.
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
     * Restores every style field to its default and repositions the segments. With calledFromReset
     * (the Reset button), SetupTask reloads the settings as reset rows; otherwise loadTemplate(0,
     * false) loads the default background.
     */
    private fun resetTemplate(calledFromReset: Boolean = true) {
        isInitializing = true

        // templateName is set before updateMarginControls, so that call disables the scale and
        // alignment groups instead of reloading a custom image.
        templateName = "DefaultTemplate"

        // Clearing previewBitmap disables the Preview button until the next render.
        previewBitmap = null
        settingsList = ArrayList()

        updateMarginControls()

        fontName = "Arial"
        fontSize = "Medium"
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


        // Each swatch update is posted to its view and reads the color field when it runs, after
        // the resets below have been applied.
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

        paperSizeIndex = 2
        scaleIndex = 2

        horizontalAlignment = 2
        verticalAlignment = 2

        // Full page and outer border go back to 1, and the full-page row is shown again.
        boldFlag = 1
        borderPosition = 1
        binding.llFullPage.visibility = View.VISIBLE
        binding.viewFillPage.visibility = View.VISIBLE


        binding.segmentedPaperGroup.setPosition(paperSizeIndex - 1, false)
        binding.segmentedScaleGroup.setPosition(scaleIndex - 1, false)

        binding.segmentedHAlignmentGroup.setPosition(horizontalAlignment - 1, false)
        binding.segmentedVAlignmentGroup.setPosition(verticalAlignment - 1, false)
        if (boldFlag == 1) binding.segmentedFullPageGroup.setPosition(0, false)
        else binding.segmentedFullPageGroup.setPosition(1, false)
        if (borderPosition == 1) binding.segmentedOuterBorderGroup.setPosition(0, false)
        else binding.segmentedOuterBorderGroup.setPosition(1, false)

        updatePaddingText()

        if (calledFromReset) {
            isInitializing = false
            // The filter widens to "all" only when there is no backgroundUrl; otherwise the
            // document key chosen in setupViews stays.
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
     * index selects the source. -1 keeps the current colors with the uploaded image, 0 is the
     * default template, and any other value is templateList[index], whose colors are copied in.
     * isFromCustomMargin also copies that entry's margins, using 0 for a missing margin model.
     * Then the theme label is set, templateBitmap is cleared and a new one comes from the asset,
     * logoBitmap, Glide or local storage. Each of these paths ends in refreshPreview.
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
                    if (isFromCustomMargin) {
                        val margin = selectedTemplate!!.margin
                        topMargin = margin?.top ?: 0
                        bottomMargin = margin?.bottom ?: 0
                        leftMargin = margin?.left ?: 0
                        rightMargin = margin?.right ?: 0
                    }

                    // An empty or missing fill text color falls back to the template's text color.
                    if (selectedTemplate!!.fillTextColor != null && selectedTemplate!!.fillTextColor != "") {
                        fillTextColor = selectedTemplate!!.fillTextColor
                    } else {
                        fillTextColor = selectedTemplate!!.textColor
                    }

                    val textColor = AppUtils.parseColor(textColor, ",")
                    setColorSwatch(textColor, binding.tvTextColor)

                    val borderColor = AppUtils.parseColor(lineColor, ",")
                    setColorSwatch(borderColor, binding.tvLineColor)

                    val fillColor = AppUtils.parseColor(this.fillColor, ",")
                    setColorSwatch(fillColor, binding.tvFillColor)

                    val fillTextColor = AppUtils.parseColor(this.fillTextColor, ",")
                    setColorSwatch(fillTextColor, binding.tvFillTextColor)


                    imageUrl =
                        if (!selectedTemplate!!.imageUrl.isNullOrEmpty()) selectedTemplate!!.imageUrl else ""
                    templateName = selectedTemplate!!.templateName
                    // The image is also saved to disk when the template has a backgroundUrl and
                    // the internet is available. That value is passed as the task's params[0],
                    // where "1" forces a new download.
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
                // Index 0 drops any uploaded image.
                templateName = "DefaultTemplate"
                logoBitmap = null
                imageUrl = ""
            }
        } else {
            // The custom branch keeps the colors already held in the fields.
            imageUrl = ""
            templateName = "custom"
            val textColor = AppUtils.parseColor(textColor, ",")
            setColorSwatch(textColor, binding.tvTextColor)

            val borderColor = AppUtils.parseColor(lineColor, ",")
            setColorSwatch(borderColor, binding.tvLineColor)

            val fillColor = AppUtils.parseColor(this.fillColor, ",")
            setColorSwatch(fillColor, binding.tvFillColor)

            val fillTextColor = AppUtils.parseColor(this.fillTextColor, ",")
            setColorSwatch(fillTextColor, binding.tvFillTextColor)
        }

        // The style adapter is told whether the template is custom or CompanyTemplate.
        fontAdapter?.setCustomTemplate(
            (templateName.equals("custom", ignoreCase = true) ||
                    templateName == "CompanyTemplate")
        )

        // Label examples: "DefaultTemplate" shows DefaultTitleKey and "custom" shows
        // FilterDateRange. "Template12.png" shows "Theme #12", because "Template" and ".png" are
        // removed case-sensitively.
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

        // Cleared first, so refreshPreview cannot render the previous background while the new one
        // loads.
        templateBitmap = null
        binding.progressBarImage.visibility = View.VISIBLE

        if (AppUtils.isInternetAvailable(activity)) {
            // Online, the default uses the bundled blank asset, and custom uses logoBitmap, which
            // must be non-null here. A list template downloads imageUrl, or uses the asset when
            // imageUrl is empty.
            if (templateName.equals("DefaultTemplate", ignoreCase = true)) {
                val context = activity
                if (context != null) {
                    assetManager = context.assets
                }
                if (assetManager != null) {
                    iStream = assetManager.open("templates_blank/datatemplate_blank.png")
                }
                this.templateBitmap = BitmapFactory.decodeStream(iStream)
                if (iStream != null) {
                    iStream.close()
                }
                refreshPreview()
            } else if (templateName.equals("custom", ignoreCase = true)) {
                templateBitmap = logoBitmap!!
                refreshPreview()
            } else {
                if (imageUrl != "") {
                    // Returning here leaves the progress bar visible and templateBitmap null.
                    if (activity == null || !isAdded) {
                        return
                    }
                    // Glide's get() blocks, so the download runs on a new thread. Int.MIN_VALUE is
                    // Glide's original-size value, the memory cache is skipped, and the disk cache
                    // keeps both source and decoded data. Any failure falls back to the blank
                    // asset, and the render is then requested on the main looper.
                    object : Thread() {
                        override fun run() {
                            try {
                                templateBitmap = ImageLoader.with(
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
                                val context = activity
                                var iStream: InputStream? = null
                                val assets = context?.assets

                                if (assets != null) {
                                    iStream = assets.open("templates_blank/datatemplate_blank.png")
                                }
                                templateBitmap = BitmapFactory.decodeStream(iStream)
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
                    this.templateBitmap = BitmapFactory.decodeStream(iStream)
                    if (iStream != null) {
                        iStream.close()
                    }
                    refreshPreview()
                }
            }
        } else {
            // Offline, the file named by appending templateName to the local storage path is used
            // when it exists, otherwise the blank asset.
            val dir = AppUtils.getLocalStoragePath(requireActivity())
            val file = File(dir + templateName)
            if (file.exists()) {
                this.templateBitmap = BitmapFactory.decodeFile(file.absolutePath)
            } else {
                val context = activity
                if (context != null) {
                    assetManager = context.assets
                }
                if (assetManager != null) {
                    iStream = assetManager.open("templates_blank/datatemplate_blank.png")
                }
                this.templateBitmap = BitmapFactory.decodeStream(iStream)
                if (iStream != null) {
                    iStream.close()
                }
            }
            refreshPreview()
        }
    }

    /**
     * The view's background must be a GradientDrawable, or the cast throws. It is recolored with a
     * 1-px black outline and the given fill.
     */
    private fun setColorSwatch(color: Int, view: TextView) {
        val background = view.background as GradientDrawable
        background.setStroke(1, Color.BLACK)
        background.setColor(color)
        view.background = background
    }

    /**
     * Scale and alignment apply only to an uploaded image. For a custom or CompanyTemplate name
     * with logoBitmap set, the three groups are enabled and loadTemplate(-1, false) reloads the
     * image; otherwise the groups are disabled.
     */
    private fun updateMarginControls() {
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



    /**
     * Name set by setTemplateName. ModelLoadTask compares it with "payment" and "payment_made",
     * and the section adapter receives it.
     */
    private var selectedTemplateName: String = ""


    /**
     * Sizes the template area from AppUtils.getScreenSize, taking maxSize from index 1 and minSize
     * from index 0. A tablet in landscape with maxSize 2000 gets a 1428-px-wide area and a 1203-px
     * custom block and bottom bar. A phone in landscape with minSize 1080 gets a 720 × 720 area.
     */
    private fun adjustLayout() {
        val screenSize = AppUtils.getScreenSize(requireActivity())
        var maxSize = screenSize[1]
        val minSize = screenSize[0]

        if (AppUtils.isTablet(requireActivity())) {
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
                // Tablet portrait width is minSize / 1.5, truncated, e.g. 1600 gives 1066.
                pdfParam.width = (minSize / 1.5).toInt()
                pdfParam.height = LinearLayout.LayoutParams.WRAP_CONTENT

                customParam?.height = LinearLayout.LayoutParams.WRAP_CONTENT
                bottomParam?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            binding.templateSelectionLayout.layoutParams = pdfParam
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxSize = ((minSize / 1.5).toInt())
                binding.templateSelectionLayout.layoutParams.height = maxSize
                binding.templateSelectionLayout.layoutParams.width = maxSize
            } else {
                // Phone portrait: the height is minSize and the width wraps its content.
                maxSize = minSize
                binding.templateSelectionLayout.layoutParams.height = maxSize
                binding.templateSelectionLayout.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Accessors for callers. Several return fields other than their names suggest: getTotalPages
     * gives bottomMargin, getCopies leftMargin, getPageMode verticalAlignment, getBorderWidth the
     * full-page flag, getPreviewBitmap the uploaded image, getHeaderText companyName, and
     * getHorizontalAlignment the constant 1.
     */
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
     * The color getters substitute defaults for empty fields, so callers never receive an empty
     * color string.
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

    /**
     * Enables or disables the main layout and the section settings list.
     */
    fun setClickable(b:Boolean){
        binding.linearMain.isEnabled = b
        binding.recyclerViewPDFSetting.isEnabled = b
    }

    fun setTemplateName(name: String) {
        selectedTemplateName = name
    }

    /**
     * getMarginSize returns horizontalAlignment, and getStyleList returns templateList.
     */
    fun getMarginSize() = horizontalAlignment
    fun getStyleList() = templateList

    /**
     * Reports the state of the apply-only checkbox.
     */
    fun isApplyOnAll() = binding.checkApplyInvoice.isChecked


    /**
     * Starts one render of the preview. A call is dropped, not queued, when less than 3000 ms have
     * passed since the last started render, when the fragment is detached, when templateBitmap is
     * null, or while a render is running. Example: a render starts at 10 000 ms. A call at 12 000
     * ms is dropped by the timer; a call at 13 500 ms is dropped only if isLoading is still false.
     */
    fun refreshPreview() {
        val currentTime = SystemClock.elapsedRealtime()

        if (currentTime - lastRefreshTime < 3000L) {
            return // Ignore if less than 3 seconds have passed
        }
        // templateBitmap is handed to every renderer below, several with !!, so nothing is started
        // until it exists.
        if (activity == null || !isAdded || templateBitmap == null) {
            return // Fragment not ready yet → ignore
        }

        // Closing the gate and stamping the time before the renderer is built keeps a second call
        // from starting a parallel render.
        if (isLoading) {
            isLoading = false
            lastRefreshTime = SystemClock.elapsedRealtime()
            binding.nestedScrollView?.scrollTo(0, 0)
            loadingListener?.show(requireActivity())
            binding.progressBarImage.visibility = View.VISIBLE

            // With a backgroundUrl the renderer follows templateType: 1, 17, 12 and 14 use
            // InvoicePdfBuilder; 2, 16, 3 and 13 use DocumentToInvoiceConverter; 4 and 18 use
            // InvoiceCopyHelper; 7 and 19 use PaymentReceiptGenerator; anything else uses
            // PdfPreviewLoader. Each is only constructed here with a callback, and its image comes
            // back through applyBitmapOnUi.
            if (backgroundUrl != "") {
                when (templateType) {
                    1,17 -> {
                        // The third argument is 0 for type 1 and 3 for type 17.
                        InvoicePdfBuilder(requireActivity(), 15,
                            (if (templateType == 1) 0 else 3),
                            getDocumentTypeId(), buildTemplateStyleList(), settingsList, templateBitmap,
                            allFunction.getUrlList(backgroundUrl), object :
                                InvoicePdfBuilder.BitmapCallback{
                                override fun onBitmapReady(bitmap: Bitmap) {
                                    onFirstBitmapReady(bitmap)
                                }
                            })
                    }
                    12->{
                        InvoicePdfBuilder(requireActivity(),15,0,
                            getDocumentTypeId(), buildTemplateStyleList(),settingsList,templateBitmap,
                            allFunction.getUrlList(backgroundUrl),object : InvoicePdfBuilder.BitmapCallback{
                            override fun onBitmapReady(bitmap: Bitmap) {
                                onSecondBitmapReady(bitmap)
                            }
                        })
                    }
                    14->{
                        InvoicePdfBuilder(requireActivity(), 15,1,
                            getDocumentTypeId(), buildTemplateStyleList(),settingsList,templateBitmap,
                            allFunction.getUrlList(backgroundUrl),object : InvoicePdfBuilder.BitmapCallback{
                                override fun onBitmapReady(bitmap: Bitmap) {
                                    onThirdBitmapReady(bitmap)
                                }
                            })
                    }

                     2,16,3,13 -> {
                         DocumentToInvoiceConverter(requireActivity(),
                             11,getDocumentTypeId(), buildTemplateStyleList(), settingsList, templateBitmap!!,allFunction.
                             getUrlList(backgroundUrl),object : DocumentToInvoiceConverter.BitmapCallback{
                                 override fun onPdfBitmapReady(bitmap: Bitmap) {
                                     onFourthBitmapReady(bitmap)
                                 }
                             })
                    }
                     4,18 -> {
                         // The third argument is 1 for type 18 and 0 for type 4.
                         InvoiceCopyHelper(requireActivity(), 7,
                             if (templateType == 18) 1 else 0,
                             getDocumentTypeId(), buildTemplateStyleList(), settingsList, templateBitmap!!,allFunction.getUrlList(backgroundUrl), object :
                                 InvoiceCopyHelper.BitmapCallback{
                                 override fun onBitmapReady(bitmap: Bitmap) {
                                     onFifthBitmapReady(bitmap)
                                 }
                             })
                    }
                     7,19 -> {
                         PaymentReceiptGenerator(requireActivity(), allFunction.getUrlList(backgroundUrl),
                             templateType.toString(), 7, templateBitmap, buildTemplateStyleList(), object :
                                 PaymentReceiptGenerator.BitmapCallback{
                                 override fun onBitmapReady(bitmap: Bitmap) {
                                     onSixthBitmapReady(bitmap)
                                 }
                             })
                    }
                    else -> {
                        PdfPreviewLoader(requireActivity(),companyName,buildTemplateStyleList(),keyValueItems,selectedTemplate,
                            settingsList ,getDocumentTypeId(),templateBitmap!!,object : PdfPreviewLoader.Callback2{
                                override fun onImageReady(bitmap: Bitmap?) {
                                    postBitmap(bitmap)
                                }
                            })
                    }
                }
            }else{
                // Without a backgroundUrl every type uses PdfPreviewLoader with the company values
                // and the selected template.
                PdfPreviewLoader(requireActivity(),companyName,buildTemplateStyleList(),keyValueItems,selectedTemplate,
                    settingsList ,getDocumentTypeId(),templateBitmap!!,object : PdfPreviewLoader.Callback2{
                        override fun onImageReady(bitmap: Bitmap?) {
                            postBitmap(bitmap)
                        }
                    })
            }

        }
    }


    /**
     * Groups the section settings by header for the expandable adapter. Headers are collected once
     * each and sorted by their raw text, e.g. "Notes", "Header", "Notes" give the groups "Header"
     * then "Notes". Each group keeps its items in input order and gets an English key from
     * getSectionName.
     */
    fun buildSettingHeaders(settingModelList: ArrayList<SettingItemParcel>) {
        val headerList = ArrayList<AppSettingHeader>()
        val filterList = ArrayList<String>()
        for (i in settingModelList.indices) {
            if (!filterList.contains(settingModelList[i].header)) {
                filterList.add(settingModelList[i].header ?: "")
            }
        }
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

        // The adapter is built only while the fragment is attached.
        if (isAdded && activity != null) {
            adapter =
                PdfSettingsExpandableAdapter(requireActivity(), headerList, selectedTemplateName, 1, getDocumentTypeId(), 1,(object : PdfSettingsExpandableAdapter.PdfSettingsListener{
                    override fun onFlagChanged(b: Boolean) {

                    }

                    override fun onValueChanged(userValue: String, forWhat: String) {

                    }

                    // Records one change from the section adapter as Settings rows in
                    // settingsList, replacing an older row with the same key and document type,
                    // and asks for a render 100 ms later.
                    override fun onSettingsApplied(headerValue: String?, containerValue: String?, fontFamily: Int, settingsFor: Int, colorCode: Int, moduleValue: String?, position: Int) {
                        // headerValue is a comma-separated list of candidate setting keys and must
                        // not be null.
                        val headerList = ArrayList<String?>(listOf(*Regex(",").split(headerValue!!, 0).toTypedArray()))

                        // A non-zero settingsFor targets one document type, which decides the key.
                        // A list holding "str_Invoice_Header" maps to that type's header key, e.g.
                        // settingsFor 2 gives "str_Estimate_Header". A list holding
                        // "Invoice_Number" maps to the number key. Any other list uses its element
                        // at the highest index up to 5, e.g. "a,b,c" gives "c". Unlisted types
                        // give an empty key.
                        if (settingsFor != 0) {
                            // Resolve the setting key for the given document type
                            var key = "str_Invoice_Header"
                            if (headerList.contains("str_Invoice_Header")) {
                                if (settingsFor != 1) {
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

                            // Only the first row with this key and type is removed before the new
                            // row is appended.
                            val settingIndex = getSettingsList().indexOfFirst { it.setting_key == key && it.settings_for == settingsFor }
                            if (settingIndex >= 0) {
                                getSettingsList().removeAt(settingIndex)
                            }
                            val userId = preferences.getString("current_user_id", "")!!
                            getSettingsList().add(Settings(userId, getHeaderText(), key, containerValue ?: "", fontFamily, settingsFor, "", colorCode, "", "","","",""))
                        } else {
                            // settingsFor 0 covers several types: every key in headerValue is
                            // written once per module name in moduleValue, e.g. key "k1" with
                            // modules "invoice,estimate" gives the rows (k1, 1) and (k1, 2).
                            val moduleSplit = moduleValue?.let { Regex(",").split(it, 0) }
                            val moduleList = ArrayList<String?>(listOf(*moduleSplit!!.toTypedArray()))
                            // Keeps the last matched module type when a module name is unknown
                            var moduleType = 0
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
                                    val userId = preferences.getString("current_user_id", "")!!
                                    getSettingsList().add(Settings(userId, getHeaderText(), key, containerValue ?: "", fontFamily, moduleType, "", colorCode, "", "","","",""))
                                }
                            }
                        }

                        // The delayed refresh still passes through refreshPreview's timer and gate
                        // checks.
                        Handler().postDelayed({
                            refreshPreview()
                        },100)

                    }

                    override fun onApplyAllRequested() {

                    }
                }))

            val expandableListView = binding.recyclerViewPDFSetting!!
            expandableListView.layoutManager = LinearLayoutManager(activity)

            // With change animations off, an updated item is redrawn in place instead of
            // cross-fading.
            val animator = expandableListView.getItemAnimator()
            if (animator is DefaultItemAnimator) {
                animator.supportsChangeAnimations = false
            }

            // The list shows the headers built above, each with its own settings.
            expandableListView.adapter = adapter
        }

    }



    lateinit var pdfSettingModelArrayList: ArrayList<ItemTypeInfo>

    lateinit var parcelableSettingsDetailArrayList: ArrayList<SettingItemParcel?>


    var setting: Int = 0


    /**
     * Document key set by callers. It drives getDocumentTypeId, getDocumentTypeIds and
     * getDocumentTypeCode; an unset or unknown value maps to 0 and to the full id list.
     */
    var documentType : String = ""


    var template: ProductTemplate? = null

    /**
     * Uses a numbering separate from getDocumentTypeId: "invoice" gives 2 here but 1 there, and
     * "all" or an unknown key gives 0.
     */
    fun getDocumentTypeCode(): Int{
        return when (documentType) {
            "invoice" -> 2
            "sales" -> 3
            "proforma" -> 4
            "estimate" -> 5
            "delivery_challan" -> 6
            "po" -> 7
            "bill" -> 8
            "payment_made" -> 9
            "debit" -> 10
            "credit" -> 11
            "payment" -> 12
            "statement" -> 13
            "packing" -> 14
            "delivery" -> 15
            "all" -> 0

            else -> 0
        }
    }

    /**
     * The spacing type is the same value as paperSizeIndex.
     */
    fun getSpacingType(): Int{
        return paperSizeIndex
    }
    /**
     * Returns the outer border flag.
     */
    fun getHeaderStyle(): Int{
        return borderPosition
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled screen leaves every field as it was. Each
     * branch updates the fields for one request code and, where the look changes, asks for a
     * render.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 1234) {
                if (data != null) {
                    // The "font" extra tells a font choice from a size choice. "value" holds the
                    // stored key and "languageValue" the label shown.
                    if (data.getBooleanExtra("font", false)) {
                        fontName = data.getStringExtra("value")!!
                        binding.tvFontName.text = data.getStringExtra("languageValue")
                    } else {
                        fontSize = data.getStringExtra("value")!!
                        binding.tvFontSize.text = data.getStringExtra("languageValue")
                    }
                }

                refreshPreview()
            } else if (requestCode == 123) {
                if (data != null) {
                    // The returned "actionBar" title identifies which color was edited, compared
                    // with the same localized titles openColorPicker sent. A title matching none
                    // of them changes no color.
                    if (data.getStringExtra("actionBar")
                            == preferences.getString("FontColorKey", "Text Color")
                    ) {
                        textColor = data.getStringExtra("color")!!
                        var pos = AppUtils.getColorIndex(textColor,",")
                        setColorSwatch(pos, binding.tvTextColor)
                    } else if (data.getStringExtra("actionBar")
                            == preferences.getString("LineColorKey", "Border Color")
                    ) {
                        lineColor = data.getStringExtra("color")!!
                        var pos = AppUtils.getColorIndex(lineColor,",")
                        setColorSwatch(pos, binding.tvLineColor)
                    } else if (data.getStringExtra("actionBar")
                            == preferences.getString("FillColorKey", "Fill Color")
                    ) {
                        fillColor = data.getStringExtra("color")!!
                        var pos = AppUtils.getColorIndex(fillColor,",")
                        setColorSwatch(pos, binding.tvFillColor)
                    } else if (data.getStringExtra("actionBar")
                            == preferences.getString(
                                    "FillTextColorKey",
                                    "Fill Text Color"
                                )
                    ) {
                        fillTextColor = data.getStringExtra("color")!!
                        var pos = AppUtils.getColorIndex(fillTextColor,",")
                        setColorSwatch(pos, binding.tvFillTextColor)
                    }
                }

                refreshPreview()
            }

            else if (requestCode == 456) {
                if (data != null) {
                    // "remove" clears the uploaded image and returns to the default template.
                    // "gallery" and "camera" record the source in imageSource and first ask for
                    // the storage (and camera) permissions.
                    if (data.getStringExtra("value") == "remove") {
                        logoBitmap = null
                        loadTemplate(0)
                    } else if (data.getStringExtra("value") == "gallery") {
                        imageSource = 6
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        )
                    } else if (data.getStringExtra("value") == "camera") {
                        val packageManager: PackageManager = requireActivity().packageManager
                        // Without any camera feature an alert is shown instead of asking for
                        // permissions.
                        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            imageSource = 7
                            requestPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )
                        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            requestPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )
                        } else {
                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                "Camera Not Supported.",
                                preferences.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { di: DialogInterface, i: Int ->
                                    dismissDialogPrimary(
                                        di,
                                        i
                                    )
                                },
                                null,
                                null,
                                false
                            )
                        }
                    }
                }
            }

            else if (requestCode == 1001) {
                if (data != null) {
                    // The dialog returns margins as strings, so a non-numeric value makes toInt
                    // throw.
                    topMargin = data.getStringExtra("top_margin")!!.toInt()
                    bottomMargin = data.getStringExtra("bottom_margin")!!.toInt()
                    leftMargin = data.getStringExtra("left_margin")!!.toInt()
                    rightMargin = data.getStringExtra("right_margin")!!.toInt()

                    // The new margins are copied into both margin models of the selected template
                    // when it has them.
                    selectedTemplate?.marginModel?.top = topMargin
                    selectedTemplate?.marginModel?.bottom = bottomMargin
                    selectedTemplate?.marginModel?.left = leftMargin
                    selectedTemplate?.marginModel?.right = rightMargin

                    selectedTemplate?.secondMarginModel?.top = topMargin
                    selectedTemplate?.secondMarginModel?.bottom = bottomMargin
                    selectedTemplate?.secondMarginModel?.left = leftMargin
                    selectedTemplate?.secondMarginModel?.right = rightMargin
                    updatePaddingText()
                    refreshPreview()
                }
            }

            else if (requestCode== templateRequestCode){

                // Collects the templates whose name equals the returned "selectedTemplate" extra;
                // nothing happens when none match.
                val list: ArrayList<ApiTemplate> = ArrayList<ApiTemplate>()
                for (s in templateList) {
                    var name = data?.getStringExtra("selectedTemplate")
                    if (s.name == name) {
                        list.add(s)
                    }
                }
                if (list.isNotEmpty()) {
                    // Download the template when its URL cannot be opened, otherwise apply it directly
                    UrlCheckTask(
                        object : UrlCallback {
                            override fun onResult(reachable: Boolean) {

                                // The download of an unreachable template runs only while a
                                // network is available. A reachable template is applied through
                                // applyIndexedOption with its own margins.
                                if (!reachable) {
                                    if (AppUtils.isNetworkAvailable(requireActivity())){
                                        TemplateDownloader(
                                            requireActivity(),
                                            true,
                                            list[0].code.toString(),
                                            TemplateListCallback(this@TemplateSettingsFragment, data)
                                        )
                                    }
                                } else {
                                    if (data!=null){
                                        val targetName = data.getStringExtra("selectedTemplate")

                                        val index = templateList.indexOfFirst { it.name == targetName }

                                        // An index of -1 (name no longer in the list) reaches
                                        // loadTemplate's custom branch.
                                        applyIndexedOption(index, true)
                                    }

                                }

                            }
                        }
                    ).execute(list[0].url)
                }
            }else if (requestCode == 9999) {
                if (data != null) {
                    // After permissions, source 6 opens the gallery. Every other value starts the
                    // camera, which writes to temp.jpg in the app files folder shared through the
                    // FileProvider authority; imageFile keeps the path for the camera result.
                    if (imageSource == 6) {
                        val intent =
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(intent, galleryRequestCode)
                    } else {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val path = AppUtils.getAppFilesPath(requireContext())
                        val file = File(path, "temp.jpg")

                        val imageProvider = FileProvider.getUriForFile(requireContext(), "com.evdedor.timetracker.provider", file)
                        imageFile = file

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageProvider)
                        intent.putExtra("return-data", true)

                        startActivityForResult(intent, cameraRequestCode)
                    }
                }
            } else if (requestCode == cameraRequestCode) {
                try {
                    val options = BitmapFactory.Options()
                    // The photo is decoded from imageFile, copied at the same size,
                    // orientation-corrected and handed to CropImageActivity through the static
                    // AppConstants.cropBitmap. Any failure is only printed.
                    val bitmap = BitmapFactory.decodeFile(imageFile!!.absolutePath, options)
                    val scaledbm =
                        Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

                    AppConstants.cropBitmap =
                        AppUtils.fixImageOrientation(imageFile, scaledbm)

                    val cropIntent = Intent(activity, CropImageActivity::class.java)
                    cropIntent.putExtra("Shape", "Rectangle")
                    startActivityForResult(cropIntent, 203)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == galleryRequestCode) {
                if (data != null && data.data != null) {
                    val selectedImage = data.data
                    // A file path is preferred so the size can be checked. A file above 5 (as
                    // AppUtils.bytesToMegabytes reports) gets an alert and stops here. Without a
                    // path the bitmap is read from the URI with no size check.
                    val realPath = UriPathResolver.getPath2(requireActivity(), selectedImage)
                    val newBitmap: Bitmap? = if (realPath != null) {
                        val decodeFile = File(realPath)
                        val fileSize = decodeFile.length()

                        if (AppUtils.bytesToMegabytes(fileSize) > 5) {

                            val fileSize =
                                preferences.getString("FileSizeAlert", "File size is larger than %@ MB")

                            // The %@ in the localized pattern becomes 5.
                            val text = fileSize?.replace("%@", "5")

                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                text,
                                preferences.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { di: DialogInterface, i: Int ->
                                    dismissDialogSecondary(
                                        di,
                                        i
                                    )
                                },
                                null,
                                null,
                                false
                            )
                            return
                        }
                        AppUtils.fixImageOrientation(decodeFile, AppUtils.decodeBitmapFile(decodeFile))
                    } else {
                        AppUtils.getBitmapFromUri(selectedImage, requireActivity())
                    }
                    // A decoded image goes on to cropping through AppConstants.cropBitmap; a null
                    // one gets an alert.
                    if (newBitmap != null) {
                        AppConstants.cropBitmap = newBitmap
                        val cropIntent = Intent(activity, CropImageActivity::class.java)
                        cropIntent.putExtra("Shape", "Rectangle")
                        startActivityForResult(cropIntent, 203)
                    } else {
                        allFunction.showAlertDialog(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            "Please check your image",
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { di: DialogInterface, i: Int ->
                                dismissDialogTertiary(
                                    di,
                                    i
                                )
                            },
                            null,
                            null,
                            false
                        )
                    }
                } else {
                    allFunction.showAlertDialog(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        "Please try again",
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { di: DialogInterface, i: Int ->
                            dismissDialogQuaternary(
                                di,
                                i
                            )
                        },
                        null,
                        null,
                        false
                    )
                }
            } else if (requestCode == 203) {
                val result = CropImageUtils.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file's path is resolved and checked against the same 5 limit
                    // before use.
                    val realPath = FilePathHelper.resolveFilePath(
                        requireContext(), result.uri!!.path
                    )
                    imageFile = File(realPath)
                    val fileSize: Long = imageFile!!.length()
                    if (AppUtils.bytesToMegabytes(fileSize) > 5) {
                        allFunction.showAlertDialog(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            "Please select image less than 5 mb",
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { di: DialogInterface, i: Int ->
                                dismissDialogQuinary(
                                    di,
                                    i
                                )
                            },
                            null,
                            null,
                            false
                        )

                    } else {

                        // An accepted crop becomes the custom template with default colors, and an
                        // oval crop is masked by toOvalBitmap. updateMarginControls then enables
                        // the scale and alignment groups and reloads through loadTemplate(-1,
                        // false). The temporary file is deleted afterwards.
                        textColor = "0,0,0,1"
                        fillColor = "211,211,211,1"
                        lineColor = "0,0,0,1"
                        fillTextColor = "0,0,0,1"

                        templateName = "custom"

                        if (data != null) {
                            val bundleCrop = data.extras!!
                            if (bundleCrop.get("Shape").toString().equals(
                                    resources.getString(R.string.oval),
                                    true
                                )
                            ) {
                                logoBitmap = CropImageUtils.toOvalBitmap(
                                    AppUtils.decodeBitmapFile(imageFile)
                                )
                                updateMarginControls()
                            } else {
                                logoBitmap =
                                    AppUtils.decodeBitmapFile(imageFile)
                                updateMarginControls()
                            }

                        } else {
                            logoBitmap =
                                AppUtils.decodeBitmapFile(imageFile)
                            updateMarginControls()
                        }
                        imageFile!!.delete()
                    }
                }
            }
        }
    }


    // Reports whether the given URL can be opened

    interface UrlCallback {
        /**
         * Receives whether UrlCheckTask could open the URL.
         */
        fun onResult(reachable: Boolean)
    }

    lateinit var styleSettingModelArraylist : ArrayList<SettingItemParcel>


    /**
     * Set in onCreateView; reading it earlier throws.
     */
    private lateinit var binding: PdfTemplateBinding


    private fun getBinding() = binding

    /**
     * Reads the arguments written by Factory.create into the fields before any view exists. The
     * soft keyboard is set to pan the window rather than resize it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setHasOptionsMenu(false)
        // remove the cached preview PDF off the main thread
        Thread {
            clearImageCache()
        }.start()


        arguments?.let {

            comingFrom = it.getString("comingFrom", "company")!!
            templateType = it.getInt("category", 0)

           // The companyStartUp path reads only the company data. Every other caller must supply
           // all the style keys, which are read with !! and throw when missing.
           if (comingFrom == "companyStartUp"){

               keyValueItems = it.getSerializable("companyData") as ArrayList<KeyValueData>

           }else{

                fontName = it.getString("fontName")!!
                fontSize = it.getString("fontSize")!!
                textColor = it.getString("fontColor")!!
                fillColor = it.getString("fillColor")!!
                lineColor = it.getString("lineColor")!!
                fillTextColor = it.getString("fillTextColor")!!
                backgroundUrl = it.getString("uniqueId", "")
                companyName = it.getString("companyPk", "")

                flagExtra = it.getBoolean("extra2",false)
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

                var paperSize = it.getString("paperSize")!!
                if (paperSize == "")
                    paperSize = "0"
                // An empty paperSize becomes 0, while empty scaling and alignment values become 2
                // and an empty outer border becomes 1.
                paperSizeIndex = paperSize.toInt()     // paper

                var scallingType = it.getString("scallingType")!!
                if (scallingType == "")
                    scallingType = "2"
                scaleIndex = scallingType.toInt()   // scaling

                var horizontalAlignment1 = it.getString("horizontalAlignment")!!
                if (horizontalAlignment1 == "")
                    horizontalAlignment1 = "2"
                horizontalAlignment = horizontalAlignment1.toInt()   // horizontal

                var verticalAlignment1 = it.getString("verticalAlignment")!!
                if (verticalAlignment1 == "")
                    verticalAlignment1 = "2"
                verticalAlignment = verticalAlignment1.toInt()       // vertical

                var fullPDFPage = it.getString("fullPDFPage")!!
                // Both "" and "2" become 1; any other numeric string is stored as is, e.g. "0"
                // gives 0.
                if (fullPDFPage == "" || fullPDFPage=="2")
                    fullPDFPage = "1"
                boldFlag = fullPDFPage.toInt()               // full page

                var outerBorder = it.getString("outer_border")!!
                if (outerBorder == "")
                    outerBorder = "1"
                borderPosition = outerBorder.toInt()          // border

                // A missing templateName falls back to "DefaultTemplate".
                templateName = it.getString("templateName","DefaultTemplate")!!
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PdfTemplateBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * setupViews needs the binding that onCreateView inflated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupViews()


    }


    /**
     * Repeats setupViews' tablet placement for the new orientation and resizes the template area.
     * It runs only when the host activity handles configuration changes itself instead of being
     * recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(requireActivity())) {
            val bottomParams = getBinding().linearBottom?.layoutParams as RelativeLayout.LayoutParams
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
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ABOVE, R.id.linearBottom)
                bottomParams.addRule(RelativeLayout.BELOW, 0)
                bottomParams.setMargins(0, 0, 0, 0)
                paramsPreview.setMargins(20, 0, 0, 0)
                paramsReset.setMargins(20, 0, 0, 0)
            } else {
                params.addRule(RelativeLayout.ABOVE, 0)
                bottomParams.addRule(RelativeLayout.BELOW, R.id.linearCustom)
                bottomParams.setMargins(0, 100, 0, 0)
                paramsPreview.setMargins(10, 0, 0, 0)
                paramsReset.setMargins(10, 0, 0, 0)
            }
            getBinding().linearBottom?.layoutParams = bottomParams
            getBinding().linearPreview?.layoutParams = paramsPreview
            getBinding().linearTheme?.layoutParams = paramsReset
        }
        adjustLayout()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgReset,R.id.tvReset ,R.id.linearReset -> {
                // ignore repeated taps within 3 seconds
                if (SystemClock.elapsedRealtime() - lastCheckTime< 3000) {
                } else {
                    // lastCheckTime is stamped only when the reset actually runs, so a tap while
                    // detached does not start the 3-second wait.
                    if (activity != null && isAdded) {
                        lastCheckTime = SystemClock.elapsedRealtime()

                        resetTemplate()
                    }
                }
            }

            R.id.imgPreview,R.id.tvPreview,R.id.linearPreview -> {
                // Preview opens PreviewImage only after a render has produced previewBitmap and
                // static.pdf exists; the file is handed over in AppConstants.previewFile.
                if (previewBitmap != null) {
                    AppConstants.previewFile = File("${AppUtils.getStorageDirectoryPath(requireContext())}${File.separator}MI${File.separator}PDF${File.separator}static.pdf")
                    AppConstants.previewSource = null
                    if (AppConstants.previewFile.exists()) {
                        val intentShowDetail = Intent(requireActivity(), PreviewImage::class.java)
                        intentShowDetail.putExtra("title", preferences.getString("PreviewKey", "Preview"))
                        startActivity(intentShowDetail)
                    }
                }
            }

            R.id.imgBrush,R.id.tvTheme,R.id.linearTheme ->  showBackgroundMenu()

            R.id.layoutStyleHeader-> this.showStyleHeaderMenu()

            R.id.layoutFontName-> this.openFloatingButtonDialog(true)
            R.id.layoutFontSize-> this.openFloatingButtonDialog(false)

            // Each color row opens the picker with the current color and the localized title that
            // onActivityResult matches on.
            R.id.layoutTextColor-> this.openColorPicker(getTextColor(), preferences.getString("FontColorKey", "Text Color")!!)

            R.id.layoutFillColor-> this.openColorPicker(getBorderColor(), preferences.getString("FillColorKey", "Fill Color")!!)

            R.id.layoutLineColor-> this.openColorPicker(getHeaderColor(), preferences.getString("LineColorKey", "Border Color")!!)

            R.id.layoutFillTextColor-> this.openColorPicker(getFillTextColor(), preferences.getString("FillTextColorKey", "Fill Text Color")!!)

           R.id.layoutMargin-> this.showMarginDialog()

        }
    }

    /**
     * Maps documentType to the id used by the settings database, the renderers and the Settings
     * rows; unknown or empty keys give 0.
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
     * Single-type keys give one id; "all" and unknown keys give all 17 ids.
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

    /**
     * Returns imageUrl, which ImageDownloadTask downloads.
     */
    fun getOutputName():String?{
        return imageUrl

    }
    /**
     * Stores the value as given; the style adapter passes its 0-based position plus one.
     */
    fun setScalingType(pos : Int){
        scaleIndex = pos
    }

    fun getScalingType():Int{
        return scaleIndex
    }

    fun getTemplateHelper():ApiTemplate?{
        return selectedTemplate}


    lateinit var styleModelList: ArrayList<SettingItemParcel>


    private lateinit var outputName: String


    /**
     * Creates the style settings adapter over the flat list, telling it whether the template is
     * custom, and applies its changes. Scaling and alignment keys set the fields directly; other
     * keys become Settings rows as in buildSettingHeaders. Every change asks for a render 100 ms
     * later.
     */
    fun setupAdapter(settingModelList: ArrayList<SettingItemParcel>) {

        val arrHeader = ArrayList<AppSettingHeader>()
        val headerNames = ArrayList<String>()

        for (i in 0 until settingModelList.size) { // get header
            if (!headerNames.contains(settingModelList[i].header)) {

                headerNames.add(settingModelList[i].header ?: "")
            }
        }
        headerNames.sort()


        for (i in 0 until headerNames.size) {
            val sectionTitle = headerNames[i]
            val displayName = getSectionName(headerNames[i])

            val fontModelList = ArrayList<SettingItemParcel>()

            for (j in settingModelList) {

                if (j.header == headerNames[i]) {
                    fontModelList.add(j)
                }
            }

            arrHeader.add(AppSettingHeader(sectionTitle,displayName, fontModelList))
        }

        val isCustomTemplate = (templateName.equals("custom", ignoreCase = true) || templateName == "CompanyTemplate")
        fontAdapter = SummaryReportFragment(requireActivity(),settingModelList,documentType,1,getDocumentTypeId(),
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

                    // checkBox carries the 0-based segment position, so position 0 stores 1. These
                    // three keys change only the fields, not settingsList.
                    when (key) {
                        "Scalling" -> setScalingType(checkBox + 1)
                        "Horizontal" -> setOrientation(checkBox + 1)
                        "Vertical" -> setPageMode(checkBox + 1)
                        else -> {

                                val currentSetKeys = Regex(",").split(key!!, 0)
                                val mArraySetList = ArrayList(currentSetKeys)

                                // Key choice for one document type. Header and number lists map to
                                // that type's key, e.g. settingFor 14 gives
                                // "str_salesreceipt_Header" or "salesreceipt_number". Any other
                                // list takes its element at the highest index up to 5, e.g.
                                // "a,b,c,d,e,f,g" gives "f".
                                if (settingFor != 0) {
                                    var settingsForKey = ""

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

                                    // The first row with the same key and type is replaced by a
                                    // new row at the end of the list.
                                    var j = -1
                                    for (i in 0 until settingsList.size) {
                                        if (settingsList[i].setting_key == settingsForKey &&
                                            settingsList[i].getSettings_for() == settingFor
                                        ) {
                                            j = i
                                            break
                                        }
                                    }
                                    if (j >= 0) settingsList.removeAt(j)
                                    val arrSettings =  Settings(
                                        preferences.getString(
                                            "current_user_id",
                                            ""
                                        )!!, getHeaderText(), settingsForKey, value?:"",
                                        checkBox, settingFor, "", status, "","", "", "", ""
                                    )
                                    settingsList.add(arrSettings)
                                } else {
                                    // With settingFor 0, each key is written once per
                                    // comma-separated entry of allSettingsFor, mapped to its type
                                    // id. An unknown entry keeps the previous id, which starts at
                                    // 0.
                                    val settingsForKeyList = allSettingsFor?.let { Regex(",").split(it, 0) }
                                    val settingsForList = ArrayList(settingsForKeyList!!)
                                    var typeSettingFor = 0
                                    for (settingKey in mArraySetList) {
                                        for (j in settingsForList) {

                                            if (j != null) {
                                                when (j) {
                                                    "delivery_challan" -> typeSettingFor = 16
                                                    "invoice" -> typeSettingFor = 1
                                                    "estimate" -> typeSettingFor = 2
                                                    "credit" -> typeSettingFor = 4
                                                    "sales" -> typeSettingFor = 14
                                                    "proforma" -> typeSettingFor = 13
                                                    "packing" -> typeSettingFor = 9
                                                    "statement" -> typeSettingFor = 8
                                                    "po" -> typeSettingFor = 3
                                                    "expense" -> typeSettingFor = 11
                                                    "product" -> typeSettingFor = 5
                                                    "timelogs" -> typeSettingFor = 6
                                                    "payment" -> typeSettingFor = 7
                                                    "delivery" -> typeSettingFor = 12
                                                    "bill" -> typeSettingFor = 17
                                                    "debit" -> typeSettingFor = 18
                                                    "payment_made" -> typeSettingFor = 19
                                                    "all" -> typeSettingFor = 0
                                                }
                                            }

                                            var j = -1
                                            for (i in 0 until settingsList.size) {
                                                if (settingsList[i].setting_key == settingKey &&
                                                    settingsList[i].getSettings_for() == typeSettingFor
                                                ) {
                                                    j = i
                                                    break
                                                }
                                            }
                                            if (j >= 0) settingsList.removeAt(j)
                                            val arrSettings: Settings = Settings(
                                                preferences.getString(
                                                    "current_user_id",
                                                    ""
                                                )!!, getHeaderText(), settingKey, value?:"",
                                                checkBox, typeSettingFor, "", status, "","", "", "", ""
                                            )
                                            getSettingsList().add(arrSettings)
                                        }
                                    }
                                }

                        }
                    }
                    val handler = Handler()
                    // The refresh still goes through refreshPreview's timer and gate.
                    handler.postDelayed({ refreshPreview() }, 100)
                }

                override fun onShowChanged(isShow: Boolean) {

                }

            })
        val layoutManager = LinearLayoutManager(requireActivity())
        getBinding().styleRecyclerView.layoutManager = layoutManager
        val itemAnimator = getBinding().styleRecyclerView.itemAnimator
        // Change animations are turned off when the animator supports them.
        if (itemAnimator is androidx.recyclerview.widget.SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }
        getBinding().styleRecyclerView.adapter = fontAdapter
    }


    /**
     * Returns topMargin.
     */
    fun getRightMargin2(): Int {
        return topMargin
    }

    fun getSettingsList(): ArrayList<Settings> {
        return settingsList
    }

    fun getVerticalAlignment(): Int {
        return verticalAlignment
    }

    /**
     * Sets selectedTemplate without reloading colors or images.
     */
    fun setTemplateListener(template: ApiTemplate?) {
        selectedTemplate = template
    }

    /**
     * Turns templateType into the filter key; ids without a case, such as 10 and 15, give "all".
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
     * Runs loadTemplateData(false) and then builds both adapters. The Boolean parameter comes back
     * as the result and decides whether the full-page row is adjusted and a render requested.
     */
    inner class ModelLoadTask : BaseAsyncTask<Boolean?, Void?, Boolean?>() {
        override fun doInBackground(vararg params: Boolean?): Boolean? {

            loadTemplateData(false)

            return params[0]
        }


        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (activity != null && isAdded) {
                if (result != null && result
                ) {
                    // For the "payment" and "payment_made" names the full-page row is hidden and
                    // the flag forced to 1. Otherwise a row hidden by that step earlier is shown
                    // again with the first segment selected.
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

                            getBinding().segmentedFullPageGroup.setPosition(0, false)
                        }
                    }
                }
                // The adapters are rebuilt on every run, whatever the result.
                buildSettingHeaders(pdfSettingList)
                setupAdapter(styleSettingList)
                if (result != null && result) {
                    refreshPreview()
                }
            }
        }
    }



    /**
     * Reset reload: loadTemplateData(true) rebuilds settingsList as reset rows. The title and both
     * adapters are then refreshed and the style list scrolled to its top.
     */
    inner class SetupTask : BaseAsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {

            applyStyleFlag(true)
            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)
            val activity = getActivity()
            if (activity is TemplateActivity) {
                activity.refreshTitle()
            } else if (activity is CompanyStartUpActivity) {
                activity.refreshReportTitle()
            }
            buildSettingHeaders(pdfSettingList)
            setupAdapter(styleSettingList)
            // A render is requested here only when no style settings were loaded.
            if (styleSettingList.size == 0) {
                refreshViews()
            }
            selectPosition(0)
        }
    }

    /**
     * Saves the selected template's image to the template image directory under templateName.
     */
    inner class ImageDownloadTask : BaseAsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg params: String): Void? {

            // Both directories are created when missing, before the target file is checked.
            val targetDir = File(AppUtils.getTemplateImageDirectory(requireActivity()))
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }

            val imageDir = File(AppUtils.getImageDirectory(requireActivity()))
            if (!imageDir.exists()) {
                imageDir.mkdirs()
            }

            // Target file path
            val targetCheck: File = File(AppUtils.getTemplateImageDirectory(requireActivity()) + getTemplateName2())

            // && binds tighter than ||, so the file is fetched when it is missing, or when a
            // network is available and params[0] is "1". An existing file with any other params[0]
            // is kept.
            if (targetCheck.exists() == false || AppUtils.isNetworkAvailable(
                    requireContext()
                ) && (params[0] == "1")
            ) {
                if (targetCheck.exists()) {
                    targetCheck.delete()
                }
                // The file is recreated before the download starts, so a failed download leaves it
                // empty.
                targetCheck.createNewFile()

                // Network request to download the image
                val url = URL(getOutputName())
                try {
                    // Reads imageUrl through an instrumented connection; use closes the stream
                    // after decoding.
                    val bitmap = (FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection).getInputStream().use {
                        BitmapFactory.decodeStream(it)
                    }
                    if (bitmap != null) {
                        // Convert bitmap to byte array
                        val byteArr: ByteArray? = AppUtils.bitmapToByteArray(
                            null,
                            bitmap
                        )
                        // The bitmap is recycled once its bytes have been copied out.
                        bitmap.recycle()

                        // Write the byte array to the target file
                        val outputStream = FileOutputStream(
                            targetCheck,
                            false
                        )
                        outputStream.use {
                            it.write(byteArr)
                            it.flush()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    companion object Factory {

        /**
         * Builds the fragment with the argument bundle that onCreate reads on every path except
         * companyStartUp. The bundle holds the style strings, category as templateType, uniqueId
         * as backgroundUrl, companyPk, extra2, the margins as ints and the detail list.
         */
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
            args.putInt("category", category)
            args.putString("uniqueId", uniqueId)
            args.putBoolean("extra2", extra2)
            args.putInt("left", left)
            args.putInt("right", right)
            args.putInt("top", top)
            args.putInt("bottom", bottom)
            args.putSerializable("detailSettingList", detailSettingList)
            fragment.arguments = args
            return fragment
        }
    }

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



    private fun loadTemplateData(fromReset: Boolean){
        // Loads the settings shown by the two adapters. It keeps the JSON entries available for
        // filterType and this app's flavor code and fills each one's value from the database or
        // its default. It splits them into pdfSettingList and styleSettingList, then either
        // rebuilds settingsList as reset rows (fromReset) or merges stored detail values. Finally,
        // pending settingsList rows for the current document type win.
        if (activity!=null && isAdded){
            colorSettingList = SettingsLoader().loadSettings(requireActivity(), getDocumentTypeIds(), 1, backgroundUrl)

            if (backgroundUrl != "") {
                // Posted to the main looper because this method is called from the tasks'
                // doInBackground.
                if (flagExtra && !fromReset){
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).post {
                        getBinding().checkApplyInvoice.isChecked = true
                    }
                }
            }

            try {

                // Both lists are recreated, so the adapters built afterwards see only this load.
                val settingJosnArray = JSONArray(AppUtils.getTemplateSettingsJson(1))

                styleSettingList = ArrayList()
                pdfSettingList = ArrayList()

                for (i in 0 until settingJosnArray.length()) {
                    try {
                        val ob: JSONObject = settingJosnArray.getJSONObject(i)
                        // Entries without "isAvailable" or "flavor" are skipped.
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
                                // The flavor code comes from the package name: two specific
                                // packages give "2" and "3", and every other package gives "1".
                                StringUtils.equalsIgnoreCase(requireActivity().packageName, "com.evdedor.posandroid") -> {
                                    "2"
                                }
                                StringUtils.equalsIgnoreCase(requireActivity().packageName, "com.evdedor.timetracker") -> {
                                    "3"
                                }
                                else -> {
                                    "1"
                                }
                            }

                            // Example: an entry with isAvailable "invoice,estimate" and flavor
                            // "1,3" is loaded when filterType is "estimate" and the code is "3".
                            // filterType "all" needs a literal "all" in the list.
                            if (splitData.contains(filterType) &&  flavorData!=null && flavorData.contains(flavourCode)) {
                                val parcelableStuff = Gson().fromJson(ob.toString(),SettingItemParcel::class.java)


                                // A stored value for this dbKey and document type replaces the
                                // default in minLength; a new database helper is opened and closed
                                // for each entry.
                                val databaseHandler = DatabaseHelper2(activity)
                                databaseHandler.openDatabase()
                                if (databaseHandler.hasSetting(getDocumentTypeId(), 1, parcelableStuff.dbKey)) {
                                    parcelableStuff.minLength=databaseHandler.getSettingValue(getDocumentTypeId(), 1, parcelableStuff.dbKey)
                                } else {
                                    parcelableStuff.minLength=parcelableStuff.defaultValue

                                }
                                databaseHandler.closeDatabase()

                                // Keys starting with these prefixes are read again under the bare
                                // prefix, and that stored value (or the default) replaces the one
                                // just read.
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"Include_Outstanding")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(getDocumentTypeId(), 1, "Include_Outstanding")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(getDocumentTypeId(), 1, "Include_Outstanding")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                if (StringUtils.startsWith(parcelableStuff.dbKey,"template_background")){
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(getDocumentTypeId(), 1, "template_background")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(getDocumentTypeId(), 1, "template_background")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"taxable_amount")){
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(getDocumentTypeId(), 1, "taxable_amount")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(getDocumentTypeId(), 1, "taxable_amount")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }
                                if (StringUtils.startsWith(parcelableStuff.dbKey,"Status_on_off")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(getDocumentTypeId(), 1, "Status_on_off")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(getDocumentTypeId(), 1, "Status_on_off")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                if (StringUtils.startsWith(parcelableStuff.dbKey,"line_image")) {
                                    val databaseHandler2 = DatabaseHelper2(activity)
                                    databaseHandler2.openDatabase()
                                    if (databaseHandler2.hasSetting(getDocumentTypeId(), 1, "line_image")) {
                                        parcelableStuff.minLength=databaseHandler2.getSettingValue(getDocumentTypeId(), 1, "line_image")
                                    } else {
                                        parcelableStuff.minLength=parcelableStuff.defaultValue
                                    }
                                    databaseHandler2.closeDatabase()
                                }

                                // Entries under the "StyleKey" header go to the style list, the
                                // rest to the section list.
                                if(ob.getString("Header") != "StyleKey") {
                                    pdfSettingList.add(parcelableStuff)
                                } else {
                                    when(parcelableStuff.dbKey){
                                        "Scalling" -> {
                                            // The field holds a 1-based index and the style item
                                            // stores it 0-based. For example, the default
                                            // scaleIndex of 2 becomes a minLength of 1.
                                            parcelableStuff.minLength = (scaleIndex - 1)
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
                        // A bad entry is logged and skipped, and the loop continues with the next
                        // one.
                        Log.e("ExceltipnFlavour","FlavourExcetion")
                    }
                }

                // Reset path: settingsList is rebuilt from the JSON defaults of every entry,
                // whatever the filter, compared against the stored table values.
                if (fromReset){
                    settingsList = ArrayList()
                    val newPdfAllSettingArray = ArrayList<SettingItemParcel>()

                    val settingDetailList: ArrayList<ItemTypeInfo> = TableSettingsLoader().loadSettings( activity, 1, backgroundUrl)

                    val list1 = ArrayList<ItemTypeInfo>()

                    for (i in 0 until settingJosnArray.length()){
                        val ob: JSONObject = settingJosnArray.getJSONObject(i)
                        val parcelableStuff = Gson().fromJson(ob.toString(),SettingItemParcel::class.java)
                        parcelableStuff.minLength=parcelableStuff.defaultValue
                        newPdfAllSettingArray.add(parcelableStuff)
                    }

                    // For each stored detail, the first entry whose dbKey contains its name and
                    // whose default differs from its quantity produces a row. Example: a detail
                    // "Notes" with quantity 0 and an entry "Show_Notes" defaulting to 1 give a row
                    // for "Notes" built from that entry's pdfKey and 1. Equal values give no row.
                    for (i in 0 until settingDetailList.size){

                        var modelList = ArrayList<SettingItemParcel>()
                        if(list1.size>0){
                            modelList = findMatchingTemplates(settingDetailList[i],newPdfAllSettingArray,list1)
                        }

                        if(modelList.isEmpty()){
                            modelList = ArrayList()
                            for (k in newPdfAllSettingArray) {
                                val key = k.dbKey?:""
                                if (StringUtils.contains(key, settingDetailList[i].name) && k.minLength != settingDetailList[i].quantity) {
                                    modelList.add(k)
                                }
                            }
                        }


                        if(modelList.isNotEmpty()) {
                            val settings = Settings(
                                preferences.getString("current_user_id", "")!!, companyName,
                                settingDetailList[i].name, modelList[0].pdfKey?:"", modelList[0].minLength,
                                settingDetailList[i].position,"",
                                1, "",settingDetailList[i].code,"","","")

                            // Marked as coming from a reset.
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
                                preferences.getString("current_user_id", "")!!, companyName,
                                list1[i].name, modelList[0].pdfKey?:"", list1[i].quantity,
                                list1[i].position,"",
                                1, "",list1[i].code,"","","")

                            settings.setComingFromReset(true)

                            settingsList.add(settings)
                        }
                    }
                } else {
                    // Merge path: for each section entry whose comma-separated dbKey includes a
                    // stored detail's name, the detail's quantity, amount and level become
                    // minLength, sortIndex and maxLength.
                    for (z in 0 until pdfSettingList.size) {
                        val databaseHandler: DatabaseHelper = DatabaseHelper2(requireActivity())
                        databaseHandler.openDatabase()

                        for (k in 0 until parcelableSettingsDetailList.size) {
                            val key = pdfSettingList[z].dbKey
                            val splitData = ArrayList(listOf(*StringSplitter(",").split(key!!, 0).toTypedArray()))
                            if (splitData.contains(parcelableSettingsDetailList[k].name)) {
                                // With a specific filter all three values are copied. With "all",
                                // taxable_amount keeps its own value. The shared header and number
                                // keys get sortIndex 2 and the stored level when the database has
                                // any type's key, otherwise sortIndex 0 and maxLength 10.
                                if (filterType != "all") {
                                    pdfSettingList[z].minLength = parcelableSettingsDetailList[k].quantity
                                    pdfSettingList[z].sortIndex = parcelableSettingsDetailList[k].amount
                                    pdfSettingList[z].maxLength = parcelableSettingsDetailList[k].maxLength
                                } else {
                                    if (parcelableSettingsDetailList[k].name != "taxable_amount") {
                                        pdfSettingList[z].minLength = parcelableSettingsDetailList[k].quantity
                                    }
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

                    // For a "detail" caller on document type 1, an extra item whose key equals
                    // dbKey overrides the value, e.g. key "Show_Notes" with value "0" sets
                    // minLength 0. A non-numeric value throws and ends the load in the outer
                    // catch.
                    if (comingFrom == "detail" && extraKeyValueItems.size > 0 && getDocumentTypeId() == 1) {
                        pdfSettingList.forEachIndexed { index, item ->
                            val filteredList = extraKeyValueItems.filter { it.key == item.dbKey }
                            if (filteredList.isNotEmpty()) {
                                pdfSettingList[index].minLength = filteredList[0].value.toInt()
                            }
                        }
                    }

                    // Style entries take all three values from a matching detail, without the
                    // filter rules.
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


                // Pending rows for the current document type override the loaded values: the
                // section list takes the last matching row, the style list the first. For two rows
                // with values 0 then 1 for one key, a section entry shows 1 and a style entry 0.
                for (z in 0 until pdfSettingList.size) {
                    val modelList = ArrayList<Settings>()

                    for (k in 0 until settingsList.size) {
                        if(settingsList[k].getSettings_for() == getDocumentTypeId()) {
                            if (settingsList[k].setting_key == pdfSettingList[z].dbKey) {
                                modelList.add(settingsList[k])
                            }
                        }
                    }

                    if(modelList.isNotEmpty()) {
                        pdfSettingList[z].minLength=modelList[modelList.size-1].user_value
                    }
                }

                for (z in 0 until styleSettingList.size) {
                    val modelList = ArrayList<Settings>()

                    for (k in 0 until settingsList.size) {
                        if(settingsList[k].getSettings_for() == getDocumentTypeId()) {
                            if (settingsList[k].setting_key == styleSettingList[z].dbKey) {
                                modelList.add(settingsList[k])
                            }
                        }
                    }

                    if(modelList.isNotEmpty()) {
                        styleSettingList[z].minLength=modelList[0].user_value
                    }
                }

            } catch (e: Exception) {
                // Any other failure, such as unparsable JSON, is printed, and the lists keep
                // whatever was filled so far.
                e.printStackTrace()
            }
        }
    }

    private fun updatePaddingText(){
        // Shows top, bottom, left, right, e.g. "30,50,40,40" for the defaults.
        getBinding().tvMarginValues.text = "$topMargin,$bottomMargin,$leftMargin,$rightMargin"
    }
}
