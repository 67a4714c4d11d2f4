package app.template.settings

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.transition.TransitionManager
import androidx.transition.c_2
import app.adapter.PdfSettingsExpandableAdapter
import app.adapter.SummaryReportFragment
import app.databinding.PdfTemplateBinding
import app.detail.CompanyInfo
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.document.LoadingListener
import app.model.ApiTemplate
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Models.TemplateStyle
import java.io.File
import java.net.URL
import java.net.URLConnection

class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    private var _binding: PdfTemplateBinding? = null

    private var imageUrl = ""
    private var backgroundUrl = ""
    private var fontName = "Arial"
    private var fontSize = "Medium"
    private var textColor = ""
    private var fillColor = ""
    private var lineColor = ""
    private var fillTextColor = ""

    private var borderWidthIndex = 2
    private var lineWeightIndex = 2
    private var horizontalAlignment = 2
    private var verticalAlignment = 2
    private var boldFlag = 1
    private var borderPosition = 1

    private var companyName = ""
    private var templateName = "DefaultTemplate"

    private val cameraRequestCode = 106
    private val galleryRequestCode = 107
    private val templateRequestCode = 108

    private var comingFrom = ""
    private var flagExtra = false
    private var selectedFilter = "all"

    private var leftMargin = 40
    private var rightMargin = 40
    private var topMargin = 30
    private var bottomMargin = 50

    private var rotationAngle = 180f

    private var apiTemplates = ArrayList<CompanyInfo>()
    private var keyValueItems = ArrayList<KeyValueData>()
    private var extraKeyValueItems = ArrayList<KeyValueData>()
    private var settingsList = ArrayList<Settings>()
    private var styleList = ArrayList<TemplateStyle>()
    private var templateList = ArrayList<ApiTemplate>()

    private val checkApplyInvoice: AppCompatCheckBox by lazy {
        getBinding().checkApplyInvoice
    }

    private var isInitializing = false
    private var isLoading = true

    private var lastRefreshTime: Long = 0
    private var lastCheckTime: Long = 0

    private var imageSource = 0
    private var templateType = 0

    private var imageFile: File? = null

    private var previewBitmap: Bitmap? = null
    private var previewBitmap2: Bitmap? = null
    private var logoBitmap: Bitmap? = null

    private var selectedTemplate: ApiTemplate? = null

    private var adapter: PdfSettingsExpandableAdapter? = null
    private var fontAdapter: SummaryReportFragment? = null
    private var loadingListener: LoadingListener? = null

    lateinit var fontStyleList: ArrayList<SettingItemParcel>
    lateinit var fontList: ArrayList<SettingItemParcel>
    lateinit var colorSettingList: ArrayList<ItemTypeInfo>

    // Reports whether the URL in params[0] can be opened and read.
    class UrlCheckTask(
        private val callback: UrlCallback
    ) : BaseAsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {
            return try {
                // Opening the input stream is the real reachability test. A malformed URL, a
                // failed connection or an error status all throw and become false.
                val connection = URL(params[0]).openConnection()
                (FirebasePerfUrlConnection.instrument(connection) as URLConnection).inputStream
                true
            } catch (_: Exception) {
                false
            }
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // doInBackground only returns true or false, so a null result never reaches the
            // callback.
            result?.let { callback.onResult(it) }
        }
    }

    private fun applyBitmapOnUi(bitmap: Bitmap?) {
        // Posting to the main looper lets this be called from a background thread, since views are
        // only touched on the main thread.
        Handler(Looper.getMainLooper()).post {
            // The fragment may have been detached before the post runs. In that case no state or
            // views are updated.
            if (activity == null || !isAdded) return@post

            // This is stored and loading is finished even when bitmap is null. A failed load still
            // hides the spinner, but the image view keeps its old content.
            previewBitmap = bitmap
            loadingListener?.onLoadingFinished()

            getBinding().progressBarImage.visibility = View.GONE

            bitmap?.let {
                getBinding().imgCustom?.setImageBitmap(it)
                isLoading = true
            }
        }
    }

    // Expands or collapses the style section and rotates its arrow to match.
    private fun toggleStyleSection(expand: Boolean) {
        // The delayed transition must start before the visibility changes below so that they
        // animate over 250 ms.
        val transition = c_2()
        transition.setDuration(250L)
        TransitionManager.beginDelayedTransition(getBinding().rootLayout, transition)
        if (expand) {
            if (rotationAngle == 0f) {
                // The 300 ms delay is longer than the 250 ms transition, so the preview views
                // change after the animation ends.
                Handler().postDelayed({ showPreviewViews(this) }, 300L)
            } else {
                getBinding().layoutStyleOptions.visibility = View.VISIBLE
                getBinding().layoutColorOptions.visibility = View.GONE
                getBinding().layoutFontOptions.visibility = View.GONE
            }
        } else if (rotationAngle == 0f) {
            // rotationAngle only ever flips between 0 and 180 in the collapse path. Expanding
            // leaves it unchanged, and the arrow below always animates to the current value.
            rotationAngle = 180f
            Handler().postDelayed({ revealPreviewViews(this) }, 300L)
        } else {
            rotationAngle = 0f
            getBinding().layoutStyleOptions.visibility = View.VISIBLE
            getBinding().layoutColorOptions.visibility = View.GONE
            getBinding().layoutFontOptions.visibility = View.GONE
        }
        getBinding().imgArrow.animate().rotation(rotationAngle).setDuration(250L).start()
    }

}
