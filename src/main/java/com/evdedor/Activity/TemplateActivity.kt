/*
 * Reads the template style from string, int and boolean extras, builds a TemplateSettingsFragment
 * from them and attaches it at once, then wires up back, done and a document-type menu. Choosing a
 * document type stores its key in the fragment, redraws the preview and reloads the fragment's
 * model. Done reads the fragment's current values back into result extras for the caller.
 * refreshTitle is there for the fragment to update the header name after a change.
 */
package com.evdedor.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import app.databinding.ActivityTemplateBinding
import app.detail.AppUtils
import app.model.ApiTemplate
import app.template.settings.TemplateSettingsFragment
import com.evdedor.Models.KeyValueData
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

/**
 * Hosts the PDF template editor. Done returns the chosen style as the extras the callers read
 * (paperSize … templateList); back closes with no result.
 */
class TemplateActivity : StatusBarActivity() {

    lateinit var binding: ActivityTemplateBinding
    lateinit var templateFragment: TemplateSettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The layout's own header bar with back, done and filter icons is used in place of the
        // action bar.
        supportActionBar?.hide()
        val prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        binding.imgSearch.visibility = View.GONE
        binding.tvFilterName.text = prefs.getString("AllKey", "All")

        val i = intent
        @Suppress("UNCHECKED_CAST")
        val detail = (i.getSerializableExtra("detailSetting") as? ArrayList<KeyValueData>) ?: ArrayList()
        // When the caller sends no margins, they default to left 40, right 40, top 30 and bottom
        // 50. The template name defaults to "DefaultTemplate", and comingFrom defaults to
        // "company".
        templateFragment = TemplateSettingsFragment.create(
            s(i, "fontName"), s(i, "fontSize"), s(i, "fontColor"), s(i, "fillColor"), s(i, "lineColor"), s(i, "fillTextColor"),
            s(i, "paperSize"), s(i, "scallingType"), s(i, "horizontalAlignment"), s(i, "verticalAlignment"),
            s(i, "fullPDFPage"), s(i, "outer_border"), i.getStringExtra("templateName") ?: "DefaultTemplate",
            i.getIntExtra("category", 0), i.getStringExtra("comingFrom") ?: "company", s(i, "uniqueId"), s(i, "companyPk"),
            i.getBooleanExtra("extra2", false), i.getIntExtra("left", 40), i.getIntExtra("right", 40),
            i.getIntExtra("top", 30), i.getIntExtra("bottom", 50), detail)
        // commitNow attaches the fragment synchronously, so the next line already runs against an
        // added fragment.
        supportFragmentManager.beginTransaction().replace(R.id.templateFrameLayout, templateFragment).commitNow()
        // The starting document type comes from the fragment's own type key.
        templateFragment.documentType = templateFragment.getTypeKey()

        binding.imgBack.setOnClickListener { finish() }
        binding.imgDone.setOnClickListener { finishWithResult() }
        binding.imgFilter.setOnClickListener { showDocumentTypes(it) }
    }

    /**
     * Missing string extras become "", so the fragment is never given null from this helper.
     */
    private fun s(i: Intent, key: String) = i.getStringExtra(key) ?: ""

    /** Refreshes the header after the template or document type changes. */
    fun refreshTitle() {
        binding.tvTemplateName.text = templateFragment.getTemplateName2()
    }

    private fun showDocumentTypes(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.pdf_setting_middle, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            val key = when (item.itemId) {
                R.id.menu_invoices -> "invoice"; R.id.menu_proforma -> "proforma"; R.id.menu_estimates -> "estimate"
                R.id.menu_delivery_challan -> "delivery_challan"; R.id.menu_po -> "po"; R.id.menu_bill -> "bill"
                R.id.menu_payment_made -> "payment_made"; R.id.menu_debit_note -> "debit"; R.id.menu_payment_receive -> "payment"
                R.id.menu_creditnote -> "credit"; R.id.menu_statement -> "statement"; R.id.menu_packing -> "packing"
                R.id.menu_delivery -> "delivery"; R.id.menu_product -> "product"; R.id.menu_timelogs -> "timelogs"
                else -> "all"
            }
            binding.tvFilterName.text = item.title
            templateFragment.documentType = key
            templateFragment.refreshPreview()
            templateFragment.ModelLoadTask().execute(false)
            true
        }
        popup.show()
    }

    /**
     * The keys are what callers read, and this mapping fixes which getter fills each one. For
     * example, paperSize is filled from getSpacingType, horizontalAlignment from getMarginSize and
     * fillColor from getBorderColor. A key and its getter must change together with the callers.
     */
    private fun finishWithResult() {
        val f = templateFragment
        val data = Intent()
        data.putExtra("paperSize", f.getSpacingType().toString())
        data.putExtra("scallingType", f.getScalingType().toString())
        data.putExtra("horizontalAlignment", f.getMarginSize().toString())
        data.putExtra("verticalAlignment", f.getVerticalAlignment().toString())
        data.putExtra("fullPDFPage", f.getBorderWidth().toString())
        data.putExtra("outer_border", f.getHeaderStyle().toString())
        data.putExtra("fontName", f.getFontName())
        data.putExtra("fontSize", f.getFontSize())
        data.putExtra("fontColor", f.getTextColor())
        data.putExtra("fillTextColor", f.getFillTextColor())
        data.putExtra("lineColor", f.getHeaderColor())
        data.putExtra("fillColor", f.getBorderColor())
        data.putExtra("templateName", f.getTemplateName2())
        // A new ApiTemplate is sent when the fragment has no template helper, so templateList is
        // always present in the result.
        data.putExtra("templateList", f.getTemplateHelper() ?: ApiTemplate())
        setResult(RESULT_OK, data)
        finish()
    }
}
