package app.template.settings

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import app.databinding.PdfTemplateBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.ItemTypeInfo
import app.detail.SettingItemParcel
import app.document.BaseAsyncTask
import app.model.ApiTemplate
import app.model.MarginModel
import app.util.AppConstants
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.evdedor.Activity.ColorPicker
import com.evdedor.Activity.TemplateListActivity
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.TemplateStyle
import com.evdedor.timetracker.R
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.util.Locale

class TemplateSettingsFragment : BaseFragment(), View.OnClickListener {

    private var binding: PdfTemplateBinding? = null
    private fun getBinding(): PdfTemplateBinding = binding!!

    private lateinit var extraKeyValueItems: ArrayList<KeyValueData>
    lateinit var settingItems: ArrayList<SettingItemParcel>

    private var Background: String = ""
    private var name: String = "Arial"
    private var size: String = "Medium"
    private var _currentStyleName: String = "DefaultTemplate"
    private var logoBitmap: Bitmap? = null

    private var rowZeroE1: String = ""
    private var rowTwoE1: String = ""
    private var rowFourE1: String = ""
    private var rowThreeE1: String = ""

    private val checkTemplate = 0
    private var comingFrom: String? = null

    private var boldCheck = 1
    private var lineWidthSize: Int = 2
    private var borderPadding: Int = 2
    private var _scaleValue: Int = 2
    private var _repeatCountValue: Int = 2
    private var _isCustomLayoutMode: Int = 1

    private lateinit var styleList: ArrayList<TemplateStyle>
    private var visitedPrintScreen = false

    private var leftMargin = 0
    private var rightMargin = 0
    private var topMargin = 0
    private var bottomMargin = 0

    private lateinit var apiTemplates: ArrayList<CompanyInfo>
    private lateinit var templateList: ArrayList<ApiTemplate>

    /**
     * Spinner positions are 0-based and stored values 1-based: position 0 gives 1, position 2
     * gives 3.
     */
    private fun onScaleSelected(position: Int) {
        _scaleValue = position + 1
    }

    private fun onRepeatCountSelected(position: Int) {
        _repeatCountValue = position + 1
    }

    /**
     * Position 1 means not bold (0); any other position means bold (1).
     */
    private fun onBoldCheckSelected(position: Int) {
        if (position == 1) {
            boldCheck = 0
        } else {
            boldCheck = 1
        }
        // The preview is refreshed only while the print screen has not been visited.
        if (!visitedPrintScreen) {
            refreshPreview()
        }
    }

    /**
     * Position 1 gives 0; any other position gives 1. No preview refresh follows.
     */
    private fun onCustomLayoutModeSelected(position: Int) {
        if (position == 1) {
            _isCustomLayoutMode = 0
        } else {
            _isCustomLayoutMode = 1
        }
    }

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
        // Company id falls back to "1" when none is stored.
        apiTemplates = CompanyDetailLoader().loadCompanyDetail(activity, pref.getString(AppConstants.COMPANY_ID, "1"), "")
    }

    private fun revealPreviewViews() {
        with(getBinding()) {
            _sectionsList.visibility = View.GONE
            arrayLayOut.visibility = View.VISIBLE
            arrayWorkFlow.visibility = View.VISIBLE
        }
    }

    private fun showBackgroundMenu() {
        // Goes straight to the template list when a background is set and the style is
        // DefaultTemplate, because both Upload and Remove would be hidden then, leaving Select
        // from Themes as the only choice.
        if (!(Background != "" && _currentStyleName == "DefaultTemplate")) {
            val popup = PopupMenu(activity, getBinding().ImageView6)
            popup.menuInflater.inflate(R.menu.paint_brush_menu, popup.menu)
            popup.menu.findItem(R.id.menu_upload_background).title = pref.getString("OwnBackgroundKey", "Upload background")
            popup.menu.findItem(R.id.menu_select_themes).title = pref.getString("SelectFromThemesKey", "Select from Themes")
            popup.menu.findItem(R.id.menu_remove_theme).title = pref.getString("RemoveThemeKey", "Remove Theme")
            if (Background != "") popup.menu.findItem(R.id.menu_upload_background).isVisible = false
            if (_currentStyleName == "DefaultTemplate") popup.menu.findItem(R.id.menu_remove_theme).isVisible = false
            // The item at position 2 is recoloured by menu position, not by id, so reordering
            // paint_brush_menu changes which entry gets themecolor1.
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

    private fun openTemplateList() {
        val listArray = ArrayList(templateList)
        // Only the first template with a null image URL is dropped; any later ones stay in the
        // list passed to TemplateListActivity.
        val index = listArray.indexOfFirst { it.getImageUrl() == null }
        if (index >= 0) {
            listArray.removeAt(index)
        }
        var intent = Intent(requireActivity(), TemplateListActivity::class.java)
        intent.putExtra("selectedTemplate", _currentStyleName)
        intent.putExtra("apiTemplateList", listArray)
        // The result comes back with request code checkTemplate, which is 0.
        startActivityForResult(intent, checkTemplate)
    }

    private fun handleBackgroundMenuClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_upload_background -> openImageChooser()

            R.id.menu_select_themes -> {

                openTemplateList()
            }

            R.id.menu_remove_theme -> {

                // Resets colours to the same values as the built-in default entry, with margins
                // top 30, bottom 50, left 40, right 40, then refreshes the swatches and loads
                // entry 0.
                rowZeroE1 = "0,0,0,1"
                rowFourE1 = "211,211,211,1"
                rowTwoE1 = "0,0,0,1"
                rowThreeE1 = "0,0,0,1"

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

    private fun isPngFile(pathname: File, fileName: String?) = fileName!!.endsWith(".png")

    private fun buildTemplateList(list: ArrayList<ApiTemplate>) {
        // Add default template entry at the beginning
        val defaultTemplate = ApiTemplate()
        // The same MarginModel instance is stored as both margin and defaultMargin.
        val margin = MarginModel(leftMargin, rightMargin, topMargin, bottomMargin)
        defaultTemplate.margin = margin
        defaultTemplate.setHeaderColor("0,0,0,1")
        defaultTemplate.setBorderColor("211,211,211,1")
        defaultTemplate.setTextColor("0,0,0,1")
        defaultTemplate.setFillTextColor("0,0,0,1")
        defaultTemplate.setName("DefaultTemplate")
        defaultTemplate.defaultMargin = margin
        list.add(0, defaultTemplate)

        if (list.isNotEmpty()) {
            val lower = _currentStyleName.lowercase()
            var index = 0
            // Matches "default", "default template" or "defaulttemplate" ignoring case, or a blank
            // name; these take the current colours onto entry 0.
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
                    it.getName().lowercase(Locale.getDefault()) == _currentStyleName.lowercase(Locale.getDefault())
                }
                if (index >= 0) {
                    // Only non-empty stored colours override the template's own; rowZeroE1 is
                    // text, rowTwoE1 header, rowFourE1 border and rowThreeE1 fill text.
                    if (rowZeroE1 != "") list[index].setTextColor(rowZeroE1)
                    if (rowTwoE1 != "") list[index].setHeaderColor(rowTwoE1)
                    if (rowFourE1 != "") list[index].setBorderColor(rowFourE1)
                    if (rowThreeE1 != "") list[index].setFillTextColor(rowThreeE1)
                } else {
                    // Fallback: reset the colors of the default entry
                    index = list.indexOfFirst { it.getName() == "DefaultTemplate" }
                    if (index < 0) index = list.indexOfFirst { it.getName() == "default template" }
                    if (index < 0) index = 0
                    list[index].setFillTextColor("0,0,0,1")
                    list[index].setTextColor("0,0,0,1")
                    list[index].setHeaderColor("0,0,0,1")
                    list[index].setBorderColor("211,211,211,1")
                }
            }

            if (!_currentStyleName.equals("custom", true) && !_currentStyleName.equals("CompanyTemplate", true)) {
                // Only the exact name DefaultTemplate uses loadTemplate(0); other default
                // spellings keep index 0 but load with false.
                if (_currentStyleName == "DefaultTemplate") {
                    loadTemplate(0)
                } else {
                    loadTemplate(index, false)
                }
            } else {
                // Custom template — load image and apply colors
                if (pref.getString("ALL_CUSTOM_TEMPLATE", "") != "") {
                    logoBitmap = AppUtils.stringToBitmap(pref.getString("ALL_CUSTOM_TEMPLATE", ""))
                } else {
                    logoBitmap = null
                    _currentStyleName = "DefaultTemplate"
                    loadTemplate(0)
                }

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
        // Runs on every path, so margin controls always reflect the current margin fields.
        updateMarginControls()
    }

    private fun openImageChooser() {
        // The chooser opens only when no background is set; the result comes back with request
        // code 456.
        if (Background == "") {
            val bottomSheetDialog = ImageSourceSheet()
            val bundle = Bundle()
            bundle.putString("actionBarTitle", pref.getString("ChooseImageKey", "Choose Image"))
            // Remove Photo is offered only when a logo bitmap is loaded.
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

    private fun openFloatingButtonDialog(isNumberList : Boolean){
        val dialog = FontSizePickerSheet() //create an instance of dialogClass
        val bundle = Bundle()
        bundle.putBoolean("font", isNumberList)
        bundle.putString("comingFrom", "template")
        // True sends the current font name, false the current size; the result comes back with
        // request code 1234.
        if (isNumberList) {
            bundle.putString("value", name)
        } else {
            bundle.putString("value", size)
        }
        dialog.arguments = bundle
        dialog.setTargetFragment(this, 1234)
        dialog.show(requireActivity().supportFragmentManager, "FloatingButtonDialog")
    }

    private fun buildTemplateStyleList(): ArrayList<TemplateStyle> {
        // Rebuilt on every call, so the list always holds exactly one style reflecting the current
        // fields.
        styleList = ArrayList()
        styleList.add(
            TemplateStyle(
                if (getBinding().tvFontName.text.trim() == pref.getString("ArialAllLanguageKey", "Arial - All languages")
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

    private fun clearImageCache() {
        val cache = g2.c_2.d(requireActivity())
        cache.b()
    }

    private fun openColorPicker(comingFromActionBar: String, title: String) {
        val intent = Intent(requireActivity(), ColorPicker::class.java)
        val editor: SharedPreferences.Editor = pref.edit()
        // The colour target is saved to preferences before the picker starts; the result comes
        // back with request code 123.
        editor.putString("last_selected_color", comingFromActionBar)
        editor.apply()
        intent.putExtra("actionBar", title)
        startActivityForResult(intent, 123)
    }

    /**
     * Maps a localized section title back to its English key; an unmatched or null title gives an
     * empty string.
     */
    private fun getSectionName(title: String?): String {
        var title1 = title
        if (title1 == pref.getString("SummaryTitleKey", "Summary")) {
            title1 = "Summary"
        } else if (title1 == pref.getString("ItemLineKey", "Item Line")) {
            title1 = "Item Line"
        } else if (title1 == pref.getString("NotesKey", "Notes")) {
            title1 =  "Notes"
        } else if (title1 == pref.getString("HeaderKey", "Header")) {
            title1 = "Header"
        } else if (title1 == pref.getString("GeneralKey", "General")) {
            title1 = "General"
        }   else if (title1 == pref.getString("TermsAndConditionKey", "Terms & Conditions")) {
            title1 = "Terms & Conditions"
        } else if (title1 == pref.getString("SignatureKey", "Signature")) {
            title1 = "Signature"
        } else if (title1 == pref.getString("FooterKey", "Footer")) {
            title1 = "Footer"
        } else {
            title1 = ""
        }
        return title1!!
    }

    private fun findMatchingTemplates(
        component: ItemTypeInfo,
        allSettings: ArrayList<SettingItemParcel>,
        allComponents: ArrayList<ItemTypeInfo>
    ): ArrayList<SettingItemParcel> {
        val result = ArrayList<SettingItemParcel>()

        // Check if there are other components with same name but different quantities
        val similarComponents = allComponents.filter {
            it.getName() == component.getName() && it.getQuantity() != component.getQuantity()
        }

        if (similarComponents.isNotEmpty()) {
            // Find existing settings for this component type
            val existingSettings = allSettings.filter {
                (it.getDbKey() ?: "").contains(similarComponents[0].getName())
            }

            // Create a copy of the first similar component setting
            result.add(
                SettingItemParcel(
                    existingSettings[0].getGartaLinKey(), existingSettings[0].getAvailable(), existingSettings[0].getSwitchFlag(),
                    existingSettings[0].getDbKey(), existingSettings[0].getPreferenceKey(), existingSettings[0].getName(),
                    existingSettings[0].getDefaultValue(), existingSettings[0].getSpinnerArray(), existingSettings[0].getHeader(),
                    existingSettings[0].getPdfKey(),
                    0,0,similarComponents[0].getQuantity()
                )
            )
        }

        return result
    }

    class UrlCheckTask(private val urlCallBackResponse: UrlCallback) :
        BaseAsyncTask<String, Void, Boolean>() {
        /**
         * The URL counts as existing when its input stream opens; any exception, including a
         * malformed URL, yields false.
         */
        override fun doInBackground(vararg params: String): Boolean {
            var exists: Boolean
            try {
                val url = URL(params[0])
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                connection.inputStream
                exists = true
            } catch (e: Exception) {
                exists = false
            }
            return exists
        }

        override fun onPostExecute(exists: Boolean?) {
            super.onPostExecute(exists)
            // The callback is skipped when the result is null.
            if (exists != null)
                urlCallBackResponse.onResult(exists)
        }

    }

}
