package app.template.settings

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import app.adapter.PdfSettingsExpandableAdapter
import app.constants.AppConstants
import app.detail.AppUtils
import app.detail.CompanyInfo
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.document.FilePathHelper
import app.document.UriPathResolver
import app.productlist.TemplateDownloader
import app.template.model.ApiTemplate
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.TemplateStyle
import com.evdedor.timetracker.R
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.util.Collections

class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    /**
     * These request codes must stay distinct from the literal codes handled in onActivityResult:
     * 123, 203, 456, 1001, 1234 and 9999.
     */
    private val cameraRequestCode = 103

    private val galleryRequestCode = 104

    private val templateRequestCode = 105

    private var imageFile: File? = null

    private var fontName: String = "Arial"

    private var fontSize: String = "Medium"

    private var textColor: String = ""

    private var fillColor: String = ""

    private var lineColor: String = ""

    private var fillTextColor: String = ""

    lateinit var pdfSettingModelArrayList: ArrayList<ItemTypeInfo>

    lateinit var parcelableSettingsDetailArrayList: ArrayList<SettingItemParcel?>

    private lateinit var adapter: PdfSettingsExpandableAdapter

    var setting: Int = 0

    private var borderWidthIndex = 2

    var horizontalAlignment = 2

    private var imageSource: Int = 0

    var boldFlag = 1

    private var borderPosition = 1

    var logoBitmap: Bitmap? = null

    private var templateName = "DefaultTemplate"

    private var selectedTemplate: ApiTemplate? = null

    var documentType : String = ""

    var leftMargin = 0
    var rightMargin = 0
    var topMargin = 0
    var bottomMargin = 0

    var apiTemplates: ArrayList<CompanyInfo> = ArrayList()

    var template: ProductTemplate? = null
    var extraKeyValueItems: ArrayList<KeyValueData> = ArrayList()

    /**
     * "all" and any unrecognized document type both map to 0.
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
     * The spacing type is the same value as borderWidthIndex.
     */
    fun getSpacingType(): Int{
        return borderWidthIndex
    }
    /**
     * The header style is the same value as borderPosition.
     */
    fun getHeaderStyle(): Int{
        return borderPosition
    }

    private var styleList: ArrayList<TemplateStyle> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result other than RESULT_OK is ignored, including a cancelled crop or camera
        // capture.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 1234) {
                if (data != null) {
                    if (data.getBooleanExtra("font", false)) {
                        // The "value" extra is required for both font name and font size; a
                        // missing value throws.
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
                    // All four colour rows launch ColorActivity with the same request code 123, so
                    // the target is chosen by matching the returned "actionBar" title against the
                    // localized titles stored in preferences. If no title matches, no colour
                    // changes, but the preview is still refreshed.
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
                    if (data.getStringExtra("value") == "remove") {
                        logoBitmap = null
                        // Removing the logo from the chooser also reloads the template at index 0.
                        // The logo cancel button, by contrast, only clears the bitmap.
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
                    // Each margin extra must be present and numeric, or toInt or !! throws. The
                    // same values go to both margin models, and when selectedTemplate is null,
                    // only the fields and padding text change.
                    topMargin = data.getStringExtra("top_margin")!!.toInt()
                    bottomMargin = data.getStringExtra("bottom_margin")!!.toInt()
                    leftMargin = data.getStringExtra("left_margin")!!.toInt()
                    rightMargin = data.getStringExtra("right_margin")!!.toInt()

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

                // Only the first template whose name matches the returned "selectedTemplate" is
                // used.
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

                                // When the template URL cannot be opened, it is downloaded only if
                                // a network is available; without one, nothing is applied.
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

                                        // This lookup always succeeds here, because the list is
                                        // non-empty only when a template name matched the same
                                        // extra.
                                        val index = templateList.indexOfFirst { it.name == targetName }

                                        applyIndexedOption(index, true)
                                    }

                                }

                            }
                        }
                    ).execute(list[0].url)
                }
            }else if (requestCode == 9999) {
                if (data != null) {
                    // Only imageSource 6 opens the gallery picker; any other value, including 5
                    // left by the logo click or the front-camera path that never sets 7, takes the
                    // camera path.
                    if (imageSource == 6) {
                        val intent =
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(intent, galleryRequestCode)
                    } else {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val path = AppUtils.getAppFilesPath(requireContext())
                        val file = File(path, "temp.jpg")

                        // The authority string must match the FileProvider declared for this
                        // package, or getUriForFile throws. The file is kept in imageFile because,
                        // with EXTRA_OUTPUT, the camera writes to that file and the camera branch
                        // reads it from there.
                        val imageProvider = FileProvider.getUriForFile(requireContext(), "com.evdedor.timetracker.provider", file)
                        imageFile = file

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageProvider)
                        // "return-data" is sent alongside EXTRA_OUTPUT. The camera branch reads
                        // only the file, never a returned bitmap.
                        intent.putExtra("return-data", true)

                        startActivityForResult(intent, cameraRequestCode)
                    }
                }
            } else if (requestCode == cameraRequestCode) {
                // A failed decode gives a null bitmap, and the resulting exception is caught here,
                // so a bad capture just ends the flow with no alert.
                try {
                    val options = BitmapFactory.Options()
                    val bitmap = BitmapFactory.decodeFile(imageFile!!.absolutePath, options)
                    val scaledbm =
                        Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

                    // The bitmap reaches CropImageActivity through the shared
                    // AppConstants.cropBitmap field, not through an intent extra. This must be set
                    // before the crop screen starts.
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
                    val realPath = UriPathResolver.getPath2(requireActivity(), selectedImage)
                    val newBitmap: Bitmap? = if (realPath != null) {
                        val decodeFile = File(realPath)
                        val fileSize = decodeFile.length()

                        // 5 MB is the limit. The "%@" placeholder in the localized alert is
                        // replaced with "5", giving "File size is larger than 5 MB". The early
                        // return skips cropping entirely.
                        if (AppUtils.bytesToMegabytes(fileSize) > 5) {

                            val fileSize =
                                preferences.getString("FileSizeAlert", "File size is larger than %@ MB")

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
                        // When no file path can be resolved, the bitmap is read straight from the
                        // URI, and the 5 MB size check does not apply.
                        AppUtils.getBitmapFromUri(selectedImage, requireActivity())
                    }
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
                // The crop result is read before the resultCode check.
                val result = CropImageUtils.getCropResult(data)
                if (resultCode == Activity.RESULT_OK) {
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

                        // A successful crop resets the colours to "r,g,b,a" strings: black text,
                        // line and fill text on a light grey fill. It also switches templateName
                        // to "custom".
                        textColor = "0,0,0,1"
                        fillColor = "211,211,211,1"
                        lineColor = "0,0,0,1"
                        fillTextColor = "0,0,0,1"

                        templateName = "custom"

                        if (data != null) {
                            val bundleCrop = data.extras!!
                            // The shape is compared case-insensitively with the oval resource
                            // string. Any other value keeps the rectangular crop.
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
                        // The cropped file is deleted once decoded, and the logo lives on only as
                        // logoBitmap.
                        imageFile!!.delete()
                    }
                }
            }
        }
    }

    var templateList : ArrayList<ApiTemplate> = ArrayList()

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_main_header, R.id.ll_table_header, R.id.ll_table_format, R.id.ll_item_attribute -> {
                // The header rows carry a Boolean in their tag; any other tag type makes this cast
                // throw.
                adapter.status = view.tag as Boolean
                adapter.notifyDataSetChanged()
            }

            R.id.llTextColor -> {
                val textColor = Intent(requireContext(), ColorActivity::class.java)
                textColor.putExtra("to_color", "text_color_color")
                textColor.putExtra("sub_color", "no")
                startActivityForResult(textColor, 123)
            }

            R.id.llLineColor -> {
                val lineColor = Intent(requireContext(), ColorActivity::class.java)
                lineColor.putExtra("to_color", "text_color_color")
                lineColor.putExtra("sub_color", "no")
                startActivityForResult(lineColor, 123)
            }

            R.id.llFillColor -> {
                val fillColor = Intent(requireContext(), ColorActivity::class.java)
                fillColor.putExtra("to_color", "text_color_color")
                fillColor.putExtra("sub_color", "no")
                startActivityForResult(fillColor, 123)
            }

            R.id.llFillTextColor -> {
                val fillTextColor = Intent(requireContext(), ColorActivity::class.java)
                fillTextColor.putExtra("to_color", "text_color_color")
                fillTextColor.putExtra("sub_color", "no")
                startActivityForResult(fillTextColor, 123)
            }

            R.id.ll_fontName -> {
                val fontNameValueList = ArrayList<KeyValueData>()
                val fontNameList: Array<String> = resources.getStringArray(R.array.font_list)

                // Each font name serves as both the title and the type. Size 14 is the display
                // size in the picker list, not the document font size.
                for (i in fontNameList.indices) {
                    val data = KeyValueData()
                    data.fontTitle = fontNameList[i]
                    data.fontType = fontNameList[i]
                    data.fontSize = 14

                    fontNameValueList.add(data)
                }

                // Native fonts match fontName by title, others by typeface name, both ignoring
                // case.
                for (i in fontNameValueList.indices) {
                    if (fontNameValueList[i].isNative) {
                        fontNameValueList[i].isSelected =
                        fontNameValueList[i].fontTitle.equals(fontName, true)
                    } else {
                        fontNameValueList[i].isSelected = fontNameValueList[i].typeFace.equals(
                        fontName, true
                        )
                    }
                }

                // Collections.sort is stable, so the selected font moves to the top while the rest
                // keep their array order.
                Collections.sort(fontNameValueList, object : Comparator<KeyValueData?> {
                    override fun compare(
                        d1: KeyValueData?,
                        d2: KeyValueData?
                    ): Int {
                        return if (d1!!.isSelected && !d2!!.isSelected) -1 else if (!d1!!.isSelected && d2!!.isSelected) 1 else 0
                    }
                })

                val intent = Intent(requireActivity(), SelectionOptionActivity::class.java)
                intent.putParcelableArrayListExtra("selection_option_list", fontNameValueList)
                intent.putExtra("rvSmall", true)
                intent.putExtra("select_single", preferences.getString(AppConstants.SelectSingleKey, "Select Single"))
                intent.putExtra("select_multiple", preferences.getString(AppConstants.SelectMultipleKey, "Select Multiple"))
                intent.putExtra("from_statement_email_layout", "NA")
                startActivityForResult(intent, 1234)
            }

            R.id.llFontSize -> {
            }

            R.id.llTemplates -> {

                val intent = Intent(requireActivity(), TemplatesEstimateActivity::class.java)
                intent.putExtra("toMainMenu", "PDFTemplate")

                startActivityForResult(intent, templateRequestCode)
            }

            R.id.pLogo -> {
                // This is overwritten with 7 when any camera exists, and stays 5 on the
                // front-camera-only path.
                imageSource = 5
                val packageManager: PackageManager = requireActivity().packageManager

                // With a logo already set, a chooser offering "Remove" is shown. Without one, the
                // flow goes straight to the camera permission request.
                if (logoBitmap != null) {
                    val intent = Intent(requireActivity(), SelectPhotoActivity::class.java)
                    intent.putExtra("list", AppUtils.addTwoStringField("Remove", "", "remove"))
                    intent.putExtra(
                        "not_photo_setup",
                        preferences.getString(AppConstants.NotSetupKey, "Not Set Up")
                    )
                    startActivityForResult(intent, 456)
                } else {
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
                        allFunction.showAlertDialog(requireActivity(), preferences.getString(AppConstants.AlertKey, "Alert"), "Camera Not Supported.", preferences.getString(AppConstants.OkeyKey, "OK"), "no", false, false, "no", { di, i -> dismissDialogPrimary(di, i) }, null, null, false)
                    }
                }
            }

            // Clearing the logo here only updates the margin controls; the template is not
            // reloaded.
            R.id.ivLogoCancel -> {
                logoBitmap = null
                updateMarginControls()
            }

            R.id.ivPaddingSetting -> {
                val i = Intent(requireActivity(), SpacingAdjustmentActivity::class.java)
                startActivityForResult(i, 1001)
            }

            else -> {}
        }
    }


    // Reports whether the given URL can be opened
    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) :
        BaseAsyncTask<String, Void, Boolean>() {
        /**
         * Reachable means the connection opened and getInputStream did not throw. For HTTP, an
         * error status makes getInputStream throw, so it counts as unreachable.
         */
        override fun doInBackground(vararg params: String): Boolean? {
            try {
                val url = URL(params[0])
                // The connection is wrapped for Firebase Performance monitoring before use.
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                connection.getInputStream()
                return true
            } catch (e: Exception) {
                return false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // A null result leaves the callback uncalled.
            if (result != null) {
                urlCallBackResponse.onResult(result)
            }
        }
    }

    /**
     * This is invoked on the main thread from onPostExecute, so implementations may touch views
     * and start downloads.
     */
    interface UrlCallback {
        fun onResult(reachable: Boolean)
    }


}
