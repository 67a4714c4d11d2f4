/*
 * Lets the user show or hide invoice PDF columns and summary rows through a set of Show/Hide
 * spinners, and links out to a template screen and a further PDF settings screen. The caller
 * passes the current flags and template values as extras; init copies them into fields, labels the
 * views from preferences and sets each spinner from its flag. Each flag is a spinner position, 0
 * for Hide and 1 for Show, and onItemSelected writes the chosen position back. onActivityResult
 * refreshes the fields from the template screen, the database or a permission check. The done
 * action returns every flag and template value to the caller.
 */
package com.evdedor.Invoice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import androidx.appcompat.content.res.AppCompatResources as ContextColors

import com.evdedor.Activity.TemplateActivity
import com.evdedor.Settings.PDFSettingActivity
import com.evdedor.StatusBarActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R

import app.model.ApiTemplate

import app.databinding.ActivityInnerSettingBinding

import app.detail.AppUtils

import database.DatabaseHelper2

/**
 * Implements both listener interfaces itself, so one onItemSelected serves all nine spinners and
 * one onClick serves both clickable rows, each dispatching on the view id.
 */
class InnerSettingActivity : StatusBarActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Read from the intent with a default of 1. Only category 1 shows the outstanding row and
     * reloads Include_Outstanding from the database. The value is also forwarded as settingFor and
     * comingFrom.
     */
    private var settingCategory = 0


    /**
     * Each flag holds a spinner position: 0 means Hide and 1 means Show. Quantity, price and line
     * total each keep a task and a product flag, and one spinner drives both flags of a pair.
     */
    private var taskQty = 1
    private var rate = 1
    private var taskTotal = 1
    private var productQty = 1
    private var unitPrice = 1
    private var productTotal = 1
    private var serialNumber = 1
    private var sku = 1
    private var discount = 1
    private var tax = 1
    private var totalHoursQty = 1
    private var totalOutstanding = 1

    // pdf setting ******
    private var uniqueId = ""
    /**
     * init reads this with !!, so the PK extra must be present.
     */
    private var pk = ""
    private var paperSize = ""

    // template setting **** //
    private var fullPdfPage = ""
    private var scalingType = ""
    private var horizontalAlignment = ""
    private var verticalAlignment = ""
    private var fontName = ""

    /**
     * These defaults match the ones init uses. The margins are forwarded to the template screen
     * only and are not part of the returned result.
     */
    private var leftMargin = 40
    private var rightMargin = 40
    private var topMargin = 30
    private var bottomMargin = 50

    /**
     * Stays an empty ApiTemplate until the template screen returns one. It is then returned to the
     * caller as a serializable extra.
     */
    private var templateList = ApiTemplate()

    // edit pdf text variable
    private var fontSize = ""

    // edit pdf image variable
    private var templateName = ""

    /**
     * Colours are kept as space-separated strings and passed through unchanged. These literals are
     * used whenever the caller sends no value.
     */
    private var fontColor = "0.000000 0.000000 0.000000 1"
    private var fillTextColor = "0.000000 0.000000 0.000000 1"
    private var lineColor = "0.000000 0.000000 0.000000 1"
    private var fillColor = "0.827451 0.827451 0.827451 1"

    /**
     * Assigned in onCreate before init runs, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityInnerSettingBinding : ActivityInnerSettingBinding

    fun init() {

        val actionBar = supportActionBar!!
        actionBar.title = preferences.getString("PDFSettingsKey", "PDF & Print Settings")

        actionBar.setDisplayHomeAsUpEnabled(true)

        // Every flag falls back to 1 (Show) when its extra is absent.
        settingCategory = intent.getIntExtra("settingCategory", 1)
        taskQty = intent.getIntExtra("taskQty", 1)
        rate = intent.getIntExtra("rate", 1)
        taskTotal = intent.getIntExtra("taskTotal", 1)
        productQty = intent.getIntExtra("productQty", 1)
        unitPrice = intent.getIntExtra("unitPrice", 1)
        productTotal = intent.getIntExtra("productTotal", 1)
        serialNumber = intent.getIntExtra("serialNumber", 1)
        totalHoursQty = intent.getIntExtra("totalHoursQty", 1)
        sku = intent.getIntExtra("sku", 1)
        discount = intent.getIntExtra("discount", 1)
        tax = intent.getIntExtra("tax", 1)
        // Unlike the other flags, this one defaults to 0, so the outstanding row starts on Hide
        // unless the caller asks for Show.
        totalOutstanding = intent.getIntExtra("totalOutstanding", 0)

        // Overwrites the field only when the extra exists, so a missing value keeps the empty
        // default. This works the same way as the ?: forms below.
        if (intent.getStringExtra("papersize") != null) {
            paperSize = intent.getStringExtra("papersize")!!
        }
        if (intent.getStringExtra("uniqueId") != null) {
            uniqueId = intent.getStringExtra("uniqueId")!!
        }
        if (intent.getStringExtra("fullpdf") != null) {
            fullPdfPage = intent.getStringExtra("fullpdf")!!
        }

        scalingType = intent.getStringExtra("scalling") ?: ""
        horizontalAlignment = intent.getStringExtra("horizontaAlign") ?: ""
        verticalAlignment = intent.getStringExtra("verticalAlign") ?: ""
        fontName = intent.getStringExtra("FontName") ?: ""
        fontSize = intent.getStringExtra("FontSize") ?: ""

        fontColor = intent.getStringExtra("fontColor") ?: "0.000000 0.000000 0.000000 1"
        fillTextColor = intent.getStringExtra("fillTextColor") ?: "0.000000 0.000000 0.000000 1"
        lineColor = intent.getStringExtra("lineColor") ?: "0.000000 0.000000 0.000000 1"
        fillColor = intent.getStringExtra("fillColor") ?: "0.827451 0.827451 0.827451 1"

        // Both use !!, so starting this screen without PK or templateName throws a
        // NullPointerException.
        pk = intent.getStringExtra("PK")!!
        templateName = intent.getStringExtra("templateName")!!

        leftMargin = intent.getIntExtra("left", 40)
        rightMargin = intent.getIntExtra("right", 40)
        topMargin = intent.getIntExtra("top", 30)
        bottomMargin = intent.getIntExtra("bottom", 50)

        activityInnerSettingBinding.tvTemplate.text = preferences.getString("TemplateTitleKey", "Template")
        // Drops the extension for display, so a template named "Classic.png" is shown as
        // "Classic".
        activityInnerSettingBinding.tvTemplateValue.text = templateName.replace(".png", "")
        activityInnerSettingBinding.tvHeaderColumn.text = preferences.getString("ShowColumnsKey", "Columns")
        activityInnerSettingBinding.tvHeaderSummary.text = preferences.getString("SummaryTitleKey", "Summary")
        activityInnerSettingBinding.tvQty.text = preferences.getString("QuantityKey", "Quantity")
        activityInnerSettingBinding.tvPrice.text = preferences.getString("PriceTitleKey", "Price")
        activityInnerSettingBinding.tvLineTotal.text = preferences.getString("LineTotalTitleKey", "Line Total")
        activityInnerSettingBinding.tvSKU.text = preferences.getString("ItemcodeKey", "SKU")
        activityInnerSettingBinding.tvTax.text = preferences.getString("TaxKey", "Tax")
        activityInnerSettingBinding.tvDiscount.text = preferences.getString("DiscountKey", "Discount")
        activityInnerSettingBinding.tvSerialNumber.text = preferences.getString("SetShowSRKey", "Serial Number")
        activityInnerSettingBinding.tvTotalHoursQty.text = preferences.getString("TotalQuantityKey", "Total Quantity")
        activityInnerSettingBinding.tvTotalOutstanding.text = preferences.getString("OutStandingKey", "Total Outstanding")
        activityInnerSettingBinding.tvMoreSettings.text = preferences.getString("MoreSettingsTitleKey", "More Settings")

        // The outstanding row and its divider are shown only for category 1.
        if (settingCategory == 1) {
            activityInnerSettingBinding.layoutOutstanding.visibility = View.VISIBLE
            activityInnerSettingBinding.viewOutstanding.visibility = View.VISIBLE
        } else {
            activityInnerSettingBinding.layoutOutstanding.visibility = View.GONE
            activityInnerSettingBinding.viewOutstanding.visibility = View.GONE
        }

        // From API 29, force dark is turned off for the spinners so the system does not recolour
        // them. In dark mode their backgrounds are instead tinted white with SRC_ATOP.
        if (Build.VERSION.SDK_INT >= 29) {
            activityInnerSettingBinding.spinnerQty.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerSKU.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerPrice.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerTax.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerDiscount.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerLineTotal.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerSerialNumber.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerTotalHoursQty.isForceDarkAllowed = false
            activityInnerSettingBinding.spinnerTotalOutstanding.isForceDarkAllowed = false

            if (AppUtils.isDarkMode(this)) {
                activityInnerSettingBinding.spinnerQty.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerTax.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerSKU.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerPrice.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerDiscount.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerLineTotal.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerSerialNumber.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerTotalHoursQty.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                activityInnerSettingBinding.spinnerTotalOutstanding.background.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)

            }
        }


        // The order matters: index 0 is Hide and index 1 is Show, and the spinner positions are
        // stored directly as flags.
        val showHideSpinnerList = ArrayList<String>()
        var str: String? = preferences.getString("HideKey", "Hide")
        showHideSpinnerList.add(str!!)
        str = preferences.getString("ShowKey", "Show")
        showHideSpinnerList.add(str!!)

        // Forces white text on the selected item view in dark mode. Dropdown rows use the dropdown
        // resource set below, which getView does not reach.
        val showHideAdapter = object : ArrayAdapter<String>(this, R.layout.spinner_text_layout, showHideSpinnerList) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent)

                if (AppUtils.isDarkMode(this@InnerSettingActivity)) {
                    (v as TextView).setTextColor(Color.WHITE)
                }

                return v
            }
        }

        showHideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // One adapter instance backs all nine spinners, since they share the same two labels.
        activityInnerSettingBinding.spinnerQty.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerPrice.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerSKU.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerTax.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerDiscount.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerLineTotal.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerSerialNumber.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerTotalHoursQty.adapter = showHideAdapter
        activityInnerSettingBinding.spinnerTotalOutstanding.adapter = showHideAdapter

        // The listeners are set before setSpinnerSelections. When a spinner reports its selection,
        // the position is written to both fields of a pair. For example, taskQty=1 and
        // productQty=0 both become 1.
        activityInnerSettingBinding.spinnerQty.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerPrice.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerSKU.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerTax.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerDiscount.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerLineTotal.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerSerialNumber.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerTotalHoursQty.onItemSelectedListener = this
        activityInnerSettingBinding.spinnerTotalOutstanding.onItemSelectedListener = this

        activityInnerSettingBinding.layoutTemplate.setOnClickListener(this)
        activityInnerSettingBinding.layoutMoreSettings.setOnClickListener(this)


        // This must run after the adapters are set, because setSelection needs the two items to
        // exist.
        setSpinnerSelections()

        // When the light theme colour is selected, the More Settings text and icon are drawn
        // black. Otherwise the icon is tinted with the stored theme colour, which Color.parseColor
        // must be able to parse.
        val colorCode = preferences.getString("themeSelectedColor", "")
        if (colorCode.contains(AppUtils.lightThemeColor)) {
            activityInnerSettingBinding.tvMoreSettings.setTextColor(resources.getColor(R.color.black))
            activityInnerSettingBinding.imgMoreSettings.setColorFilter(resources.getColor(R.color.black))
        } else {
            activityInnerSettingBinding.imgMoreSettings.setColorFilter(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }
    }

    /**
     * A paired column shows Hide only when both of its flags are 0. For example, rate=0 and
     * unitPrice=1 selects Show. Serial number, SKU, discount, total hours and outstanding use
     * their value directly as the index, so they rely on 0 or 1. Tax maps any positive value to
     * Show.
     */
    private fun setSpinnerSelections() {

        if (taskQty == 0 && productQty == 0) {
            activityInnerSettingBinding.spinnerQty.setSelection(0)
        } else {
            activityInnerSettingBinding.spinnerQty.setSelection(1)
        }

        if (rate == 0 && unitPrice == 0) {
            activityInnerSettingBinding.spinnerPrice.setSelection(0)
        } else {
            activityInnerSettingBinding.spinnerPrice.setSelection(1)
        }

        if (taskTotal == 0 && productTotal == 0) {
            activityInnerSettingBinding.spinnerLineTotal.setSelection(0)
        } else {
            activityInnerSettingBinding.spinnerLineTotal.setSelection(1)
        }

        activityInnerSettingBinding.spinnerSerialNumber.setSelection(serialNumber)
        activityInnerSettingBinding.spinnerSKU.setSelection(sku)
        activityInnerSettingBinding.spinnerDiscount.setSelection(discount)

        if (tax > 0) {
            activityInnerSettingBinding.spinnerTax.setSelection(1)
        } else {
            activityInnerSettingBinding.spinnerTax.setSelection(0)
        }

        activityInnerSettingBinding.spinnerTotalHoursQty.setSelection(totalHoursQty)
        activityInnerSettingBinding.spinnerTotalOutstanding.setSelection(totalOutstanding)
    }


    /**
     * Request code 51. On return, onActivityResult reloads several flags from the database instead
     * of reading any extras.
     */
    private fun openPdfSettings() {
        val pdfIntent = Intent(this, PDFSettingActivity::class.java)
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        pdfIntent.putExtra("callFrom", 1)
        pdfIntent.putExtra("settingFor", settingCategory)
        startActivityForResult(pdfIntent, 51)
    }

    /**
     * Request code 50. All the current template, font, colour and margin state is forwarded so the
     * template screen can start from it and return the edited values.
     */
    private fun openTemplateSettings() {
        val intent = Intent(this, TemplateActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("paperSize", paperSize)
        intent.putExtra("fullPDFPage", fullPdfPage)
        intent.putExtra("scallingType", scalingType)
        intent.putExtra("horizontalAlignment", horizontalAlignment)
        intent.putExtra("verticalAlignment", verticalAlignment)
        intent.putExtra("fontName", fontName)

        intent.putExtra("fontSize", fontSize)
        intent.putExtra("fontColor", fontColor)
        intent.putExtra("fillTextColor", fillTextColor)
        intent.putExtra("lineColor", lineColor)
        intent.putExtra("fillColor", fillColor)
        intent.putExtra("uniqueId", uniqueId)
        intent.putExtra("left", leftMargin)
        intent.putExtra("right", rightMargin)
        intent.putExtra("top", topMargin)
        intent.putExtra("bottom", bottomMargin)
        intent.putExtra("comingFrom", settingCategory)
        intent.putExtra("templateName", templateName)
        startActivityForResult(intent, 50)
    }

    /**
     * Every flag is sent as a String rather than an Int, so the caller must parse them. The
     * margins and uniqueId are not returned.
     */
    fun saveAndFinish(){
        val intent = Intent()
        intent.putExtra("taskQty", taskQty.toString())
        intent.putExtra("rate", rate.toString())
        intent.putExtra("taskTotal", taskTotal.toString())
        intent.putExtra("productQty", productQty.toString())
        intent.putExtra("unitPrice", unitPrice.toString())
        intent.putExtra("productTotal", productTotal.toString())
        intent.putExtra("serialNumber", serialNumber.toString())
        intent.putExtra("totalHoursQty", totalHoursQty.toString())
        intent.putExtra("totalOutstanding", totalOutstanding.toString())
        intent.putExtra("sku", sku.toString())
        intent.putExtra("discount", discount.toString())
        intent.putExtra("tax", tax.toString())
        intent.putExtra("paperSize", paperSize)
        intent.putExtra("fullPDFPage", fullPdfPage)
        intent.putExtra("scallingType", scalingType)
        intent.putExtra("horizontalAlignment", horizontalAlignment)
        intent.putExtra("verticalAlignment", verticalAlignment)
        intent.putExtra("fontName", fontName)

        intent.putExtra("fontSize", fontSize)
        intent.putExtra("fontColor", fontColor)
        intent.putExtra("fillTextColor", fillTextColor)
        intent.putExtra("lineColor", lineColor)
        intent.putExtra("fillColor", fillColor)
        intent.putExtra("templateName", templateName)
        intent.putExtra("templateList", templateList)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * On the POS package or on a tablet, the screen is shown as a dimmed window two thirds of the
     * display size. For example, 1200x1920 pixels gives 1200-400=800 wide and 1920-640=1280 high.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (packageName == "com.evdedor.posandroid" || AppUtils.isTablet(this)){
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)

            val height = metrics.heightPixels
            val width = metrics.widthPixels

            val layout_params = window.attributes
            layout_params.alpha = 1.0f
            layout_params.dimAmount = 0.5f

            layout_params.height = height - height / 3
            layout_params.width = width - width / 3

            window.attributes = layout_params

            // This will set width and height of the dialog.
            window.setLayout(layout_params.width, layout_params.height)

        }

        // The binding is inflated after the window is sized and before init, which depends on it.
        activityInnerSettingBinding = ActivityInnerSettingBinding.inflate(layoutInflater)
        setContentView(activityInnerSettingBinding.root)

        init()
    }


    /**
     * Shows the done action. Under the light theme colour, the done icon is tinted black and the
     * back arrow drawable is swapped in.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_done).isVisible = true

        val colorCode = preferences.getString("themeSelectedColor", "")
        if (colorCode.contains(AppUtils.lightThemeColor)) {

            val colors = ContextColors.getColorStateList(this, R.color.black)
            val icon = menu.findItem(R.id.action_done)
            MenuItemCompat.setIconTintList(icon, colors)

            var actionBar = supportActionBar

            val backArrow = resources.getDrawable(R.drawable.ic_arrow_back)
            actionBar!!.setHomeAsUpIndicator(backArrow)

        }

        return true
    }

    /**
     * Home finishes without calling setResult, so the caller gets RESULT_CANCELED and no changes.
     * Done returns the edits through saveAndFinish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_done -> {
                saveAndFinish()
            }

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches on the spinner id and stores the position (0 Hide, 1 Show) in the matching field
     * or pair of fields. Nothing is saved until the done action.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        when (parent!!.id) {

            R.id.spinnerDiscount -> {
                discount = position
            }

            R.id.spinnerLineTotal -> {
                taskTotal = position
                productTotal = position
            }

            R.id.spinnerPrice -> {
                rate = position
                unitPrice = position
            }

            R.id.spinnerQty -> {
                taskQty = position
                productQty = position
            }

            R.id.spinnerSKU -> {
                sku = position
            }

            R.id.spinnerSerialNumber -> {
                serialNumber = position
            }

            R.id.spinnerTax -> {
                tax = position
            }

            R.id.spinnerTotalHoursQty -> {
                totalHoursQty = position
            }

            R.id.spinnerTotalOutstanding -> {
                totalOutstanding = position
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a child screen leaves the current
     * state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                50 -> {
                    if (data != null){
                        // Every extra is read with !!, so the template screen must return all of
                        // them.
                        paperSize = data.getStringExtra("paperSize")!!
                        scalingType = data.getStringExtra("scallingType")!!
                        horizontalAlignment = data.getStringExtra("horizontalAlignment")!!
                        verticalAlignment = data.getStringExtra("verticalAlignment")!!
                        fullPdfPage = data.getStringExtra("fullPDFPage")!!
                        fontName = data.getStringExtra("fontName")!!

                        fontSize = data.getStringExtra("fontSize")!!

                        // edit pdf text variable
                        fontColor = data.getStringExtra("fontColor")!!
                        fillTextColor = data.getStringExtra("fillTextColor")!!
                        lineColor = data.getStringExtra("lineColor")!!
                        fillColor = data.getStringExtra("fillColor")!!

                        // edit pdf image variable
                        templateName = data.getStringExtra("templateName")!!
                        // A missing templateList makes this cast throw.
                        templateList = data.getSerializableExtra("templateList") as ApiTemplate

                        // Refreshes the template name shown, stripped of .png as in init.
                        activityInnerSettingBinding.tvTemplateValue.text = templateName.replace(".png", "")
                    }
                }

                51 -> {
                    // Reloads the flags that the PDF settings screen may have changed, for this
                    // setting category. When no Tax_Column setting exists, tax falls back to 1
                    // (Show). Include_Outstanding is read only for category 1. The spinners are
                    // then reset from the new values.
                    val db = DatabaseHelper2(this)
                    db.openDatabase()
                    serialNumber = db.getSettingValue(settingCategory,1, "serial_no")
                    sku = db.getSettingValue(settingCategory, 1,"item_codes")
                    tax = if (db.hasSetting(settingCategory, 1, "Tax_Column"))
                        db.getSettingValue(settingCategory, 1, "Tax_Column")
                    else
                        1
                    if (settingCategory == 1)
                        totalOutstanding = db.getSettingValue(settingCategory, 1, "Include_Outstanding")
                    db.closeDatabase()

                    setSpinnerSelections()
                }

                // The permission checker returned RESULT_OK, so the template screen is opened now.
                9999 -> {
                    openTemplateSettings()
                }

            }
        }
    }

    /**
     * The !! assumes a non-null view. More Settings opens the PDF settings screen, and the
     * template row goes through the permission check first.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.layoutMoreSettings) {
            openPdfSettings()

       } else if (v.id == R.id.layoutTemplate) {
            // Storage permissions are checked first; the template screen opens on result 9999
            val permissionCheckIntent = Intent(this, PermissionChecker::class.java)
            // Requests both storage permissions from PermissionChecker as a single array.
            permissionCheckIntent.putExtra(
                "requestPermission", arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
            startActivityForResult(permissionCheckIntent, 9999)
        }
    }

}
