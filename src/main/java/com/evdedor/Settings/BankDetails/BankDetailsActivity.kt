/*
 * An activity for editing a block of text with bold, italic, underline, font size and text color
 * controls, which hands the text and chosen formatting back to its caller. onCreate sizes the
 * window on tablets, inflates the binding and calls init, which reads the incoming extras, loads
 * the text into the rich editor as HTML, applies the saved styles and wires the buttons, spinner
 * and color picker. The style flags, fontSize and selectedColorRgb hold the current formatting.
 * The style toggles and the color-picker result each rewrite the editor's whole HTML and then move
 * the caret to the end. When done is chosen, the HTML is reduced to plain text and returned with
 * the flags, size and color as the activity result.
 */
package com.evdedor.Settings.BankDetails

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.databinding.ActivityBankDetailsBinding

import app.detail.AppUtils

import com.evdedor.Activity.ColorPicker
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import constants.AppConstants

import database.ActivityConstants

import jp.wasabeef.richeditor.RichEditor

class BankDetailsActivity : StatusBarActivity(),View.OnClickListener {

    private var fontSizeSpinner: Spinner? = null
    private var txtColorButton: ImageButton?=null
    private lateinit var bankDetailsBinding: ActivityBankDetailsBinding
    private lateinit var actionBar: ActionBar
    private var optionsMenu: Menu? = null
    /**
     * Integer color of the text, set from the incoming extra or the picker result; stays 0 until
     * either sets it.
     */
    private var selectedColor=0
    /**
     * Index of fontSize within the spinner adapter. ArrayAdapter.getPosition gives -1 when the
     * value is not an entry.
     */
    private var fontSizePosition=0;
    private var firstLayoutPass = true
    /**
     * These three flags start false, so each toggle call flips them on, then off. They are sent
     * back as booleans when done is chosen.
     */
    private var boldEnabled = false
    private var italicEnabled = false
    private var underlineEnabled = false

    /**
     * Kept as a string because spinner items are strings. It is parsed with toInt on every
     * selection and on done, so it must hold digits only.
     */
    private var fontSize: String = "18"
    private lateinit var editor: RichEditor
    /**
     * Masks off the alpha byte and prints six hex digits, e.g. 0xFF336699 becomes "#336699".
     */
    private fun formatColorHex(color: Int): String { return String.format("#%06X", 0xFFFFFF and color) }

    /**
     * The current color goes into preferences, not the intent, before the picker starts. Its
     * answer returns through onActivityResult under colorPickerRequestCode.
     */
    private fun openColorPicker(color: String, actionBar: String) {
        val intent = Intent(this, ColorPicker::class.java)
        val editor = preferences.edit()
        editor.putString("last_selected_color", color)
        editor.apply()
        intent.putExtra("actionBar", actionBar)
        startActivityForResult(intent, colorPickerRequestCode)
    }

    /**
     * Comma-separated color string from the incoming extra or the picker. Empty means no color was
     * chosen, and getSelectedColor then supplies "0,0,0,1".
     */
    private var selectedColorRgb: String = ""
    private val colorPickerRequestCode = 1000

    /**
     * Selecting everything and then collapsing the range to its end leaves the caret after the
     * last character. This runs after each whole-HTML rewrite.
     */
    private fun restoreSelection() {
        editor.evaluateJavascript("document.execCommand('selectAll',false,null);") {}
        editor.evaluateJavascript("var range = window.getSelection().getRangeAt(0); range.collapse(false);") {}
    }

    /**
     * Needs the binding inflated and the content view set first, since it uses getBinding and
     * findViewById throughout.
     */
    private fun init() {

        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        setActionBar(supportActionBar!!)
        getActionBarCompat().setTitle(preferences.getString("BanksDetailsLable", "Bank Details"))
        getActionBarCompat().setDisplayHomeAsUpEnabled(true)
        // The plain field gets the raw text and the label as hint, while the rich editor below
        // gets an HTML form of the same text.
        getBinding().etBankDetails.setText(intent.getStringExtra("bank_details"))
        getBinding().etBankDetails.setHint(preferences.getString("BanksDetailsLable", "Bank Details"))
        fontSizeSpinner = findViewById(R.id.spn_font_size)
        txtColorButton = findViewById(R.id.action_txt_color)
        editor = findViewById(R.id.editor)
        // Incoming style flags are ints where 1 means on.
        val isBold = intent.getIntExtra("bold", 0)
        val isItalic = intent.getIntExtra("italic", 0)
        val isUnderline = intent.getIntExtra("underline", 0)
        val fontSize = intent.getIntExtra("fontsize", 18)
        val color = intent.getStringExtra("color")
        val text = intent.getStringExtra("bank_details")
        // show line breaks as <br> in the editor
        val formattedText = text?.replace("\r\n", "<br>")?.replace("\r", "<br>")?.replace("\n", "<br>")
        editor.setHtml(formattedText)
        // Each style is applied only when the editor has content. Otherwise just its icon is
        // tinted inactive and the flag stays false.
        if (isBold == 1 && editor.getHtml().isNotEmpty()) {
            toggleBold()
        }else{
            setIconTint(findViewById<ImageView>(R.id.action_bold).drawable,false)
        }
        if (isItalic == 1  && editor.getHtml().isNotEmpty()) {
            toggleItalic()
        }else{
            setIconTint(findViewById<ImageView>(R.id.action_italic).drawable,false)
        }
        if (isUnderline == 1  && editor.getHtml().isNotEmpty()) {
            toggleUnderline()
        }else{
            setIconTint(findViewById<ImageView>(R.id.action_underline).drawable,false)
        }
        // Runs after the style toggles, so the font element ends up outermost, e.g. <font
        // color=#336699> <u><i><b>text</b></i></u> </font>.
        if (!color.isNullOrEmpty()) {
            selectedColorRgb = AppUtils.convertDBColorToRGBSeparator(color, ",")
            selectedColor = AppUtils.convertDBColorToInt(color)
            val hexColor = formatColorHex(AppUtils.convertDBColorToInt(color))
            editor.setHtml("<font color=$hexColor> ${editor.getHtml()} </font>")
        }
        // Assigns the field from the local Int that shadows it, so the field always holds a number
        // string here.
        this.fontSize = fontSize.toString()
        editor.setEditorHeight(200)
        editor.setEditorFontSize(fontSize)
        editor.setEditorFontColor(Color.BLACK)
        setupFormatButtons()
        // isForceDarkAllowed exists only from API 29, hence the version check. In dark mode the
        // spinner background is tinted white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            fontSizeSpinner?.isForceDarkAllowed = false
            if (AppUtils.isDarkMode(this)) fontSizeSpinner?.background?.setColorFilter( ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP)
        }
        val adapter = if (!AppUtils.isDarkMode(this)) {
            ArrayAdapter.createFromResource(this, R.array.font_size_bank_template, android.R.layout.simple_spinner_item)
        } else {
            ArrayAdapter.createFromResource(this, R.array.font_size_bank_template, R.layout.spinner_item_white)
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fontSizeSpinner?.adapter = adapter
        // fontSize comes from an Int here, so the adapter lookup branch runs.
        if (!this.fontSize.equals("", true)) {
            fontSizePosition = adapter.getPosition(this.fontSize)
            fontSizeSpinner?.setSelection(fontSizePosition)
        } else {
            fontSizeSpinner?.setSelection(5)
        }

        // The chosen entry is stored and parsed as an Int, so every entry of
        // font_size_bank_template must be a whole number.
        fontSizeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                setFontSize(parent.getItemAtPosition(position).toString())
                editor.setEditorFontSize(getFontSize().toInt())
                editor.isSelected
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        if (AppUtils.isTablet(this)){
            fontSizeSpinner?.dropDownVerticalOffset = -100
        }

        txtColorButton?.setOnClickListener(this)

        // Sends the current RGB string, or the "0,0,0,1" default, along with the label from
        // preferences.
        findViewById<View>(R.id.action_txt_color).setOnClickListener {
            openColorPicker(
                getSelectedColor(),
                preferences.getString("FontColorKey","Text Color")!!
            )
        }

        editor.setPadding(10, 10, 10, 10)
        // In landscape the toolbar row and the editor share the height by weight: 0.08/0.92 on
        // tablets, 0.10/0.90 otherwise. Portrait keeps the layout's weights. Both casts require a
        // LinearLayout parent.
        if (AppUtils.isTablet(this) && resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getBinding().hrScrollView.layoutParams = (getBinding().hrScrollView.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0.08f
            }

            editor.layoutParams = (editor.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0.92f
            }
        }else if (resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getBinding().hrScrollView.layoutParams = (getBinding().hrScrollView.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0.10f
            }

            editor.layoutParams = (editor.layoutParams as LinearLayout.LayoutParams).apply {
                weight = 0.90f
            }
        }
    }

    private fun setupFormatButtons() {
        findViewById<ImageView>(R.id.action_bold).setOnClickListener { onBoldClicked(it) }
        findViewById<ImageView>(R.id.action_italic).setOnClickListener { onItalicClicked(it) }
        findViewById<ImageView>(R.id.action_underline).setOnClickListener { onUnderlineClicked(it) }
    }

    private fun onBoldClicked(view: View) { toggleBold() }
    private fun onItalicClicked(view: View) { toggleItalic() }
    private fun onUnderlineClicked(view: View) { toggleUnderline() }

    /**
     * Flips the flag, calls the editor's own bold command, then rewrites the whole HTML. Turning
     * on wraps everything in <b>. Turning off removes every <b> and </b> anywhere, e.g.
     * "<b>Acct</b> <b>12</b>" becomes "Acct 12".
     */
    private fun toggleBold() {
        boldEnabled = !boldEnabled
        editor.setBold()
        if (boldEnabled) {
            if (editor.html.isNotEmpty()) { editor.html = "<b>${editor.html}</b>" }
            setIconTint(findViewById<ImageView>(R.id.action_bold).drawable,true)
        }else {
            val plain = editor.html
            editor.html = plain.replace("<b>", "")
                .replace("</b>", "")
            setIconTint(findViewById<ImageView>(R.id.action_bold).drawable,false)
        }
        if (editor.html.isNotEmpty()) { restoreSelection() }
    }

    /**
     * Active icons use blue in dark mode, otherwise the theme color from preferences (default
     * "#007aff"). Inactive icons are black.
     */
    private fun setIconTint(drawable: Drawable, isActive: Boolean) {
        drawable.let {
            if (isActive){
                if (AppUtils.isDarkMode(this)) it.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.SRC_ATOP)
                else it.setColorFilter(Color.parseColor(preferences?.getString("themeSelectedColor","#007aff")), PorterDuff.Mode.SRC_ATOP)
            } else it.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Same flow as toggleBold, applied to <i> tags.
     */
    private fun toggleItalic() {
        italicEnabled = !italicEnabled
        editor.setItalic()
        if (italicEnabled) {
            if (editor.html.isNotEmpty()) { editor.html = "<i>${editor.html}</i>" }
            setIconTint(findViewById<ImageView>(R.id.action_italic).drawable,true)
        } else {
            val plain = editor.html
            editor.html = plain.replace("<i>", "")
                .replace("</i>", "")
            setIconTint(findViewById<ImageView>(R.id.action_italic).drawable,false)
        }
        if (editor.html.isNotEmpty()) { restoreSelection() }
    }

    /**
     * Same flow as toggleBold, applied to <u> tags.
     */
    private fun toggleUnderline() {
        underlineEnabled = !underlineEnabled
        editor.setUnderline()
        if (underlineEnabled) {
            if (editor.html.isNotEmpty()) { editor.html = "<u>${editor.html}</u>" }
            setIconTint(findViewById<ImageView>(R.id.action_underline).drawable,true)
        } else {
            val plain = editor.html
            editor.html = plain.replace("<u>", "").replace("</u>", "")
            setIconTint(findViewById<ImageView>(R.id.action_underline).drawable,false)
        }
        if (editor.html.isNotEmpty()) { restoreSelection() }
    }


    /**
     * Called on both exit paths, before finish.
     */
    fun prepareForExit() {
        AppUtils.prepareActivityExit(this@BankDetailsActivity)
    }

    fun getSelectedColor(): String {
        return if (selectedColorRgb != "") selectedColorRgb else "0,0,0,1"
    }

    fun getActionBarCompat(): ActionBar {
        return actionBar
    }

    fun getBinding(): ActivityBankDetailsBinding {
        return bankDetailsBinding
    }

    fun getFontSize(): String {
        return fontSize
    }

    /**
     * Removes every opening font tag with its attributes and every closing one, e.g. "<font
     * color=#FF0000>Hi</font>" becomes "Hi".
     */
    fun stripFontTags(html: String): String { return html.replace(Regex("<font\\s*[^>]*>|</font>"), "") }

    /**
     * Breaks and block tags must become newlines before the remaining tags are removed, or line
     * structure is lost. For example, "<div>A</div><div>B</div>" becomes "\nA\n\nB\n" and then
     * "A\n\nB" after trimming. Only &nbsp; is decoded; other entities stay as they are.
     */
    fun htmlToPlainText(html: String): String {
        val withBreaks = html.replace("&nbsp;", " ")
            .replace(Regex("(?i)<br[^>]*>"), "\n")
            .replace(Regex("(?i)<p[^>]*>"), "\n")
            .replace(Regex("(?i)<div[^>]*>"), "\n")
            .replace(Regex("(?i)<li[^>]*>"), "\n")
            .replace(Regex("(?i)</p>"), "\n")
            .replace(Regex("(?i)</div>"), "\n")
            .replace(Regex("(?i)</li>"), "\n")

        // Whatever tags remain are dropped. Trimming removes every leading and trailing char at or
        // below a space, including newlines.
        return withBreaks.replace(Regex("<[^>]+>"), "")
            .trim { it <= ' ' }
    }

    fun normalizeFontColor(html: String): String {
        // Only the first font element whose color value is quoted, such as color="#336699", is
        // matched. If it has text, that element is replaced in html by its opening tag, the trimmed
        // text and </font>. If it is empty, only that element is removed from html.
        val regex = Regex("<font\\s*color\\s*=\\s*\"#?[a-fA-F0-9]+\"[^>]*>(.*?)<\\/font>")
        val matchResult = regex.find(html)
        if (matchResult != null) {
            val innerText = matchResult.groupValues[1].trim()
            val originalMatch = matchResult.value

            return if (innerText.isNotEmpty()) {
                // Removing the inner text from the match leaves the opening tag plus its
                // surrounding whitespace. For '<font color="#336699"> A </font>', inner text "A"
                // gives '<font color="#336699">  ' before "</font>", so the result is '<font
                // color="#336699">  A</font>'.
                val textReconstructed = originalMatch.replace(innerText, "")
                val beforeText = textReconstructed.substringBefore("</font>")

                val base = beforeText + innerText
                html.replace(originalMatch, "$base</font>")
            } else {
                html.replace(originalMatch, "")
            }
        }
        return html
    }

    fun setActionBar(actionBar: ActionBar) {
        this.actionBar = actionBar
    }

    fun setBankDetailsBinding(activityBankDetailsBinding: ActivityBankDetailsBinding) {
        this.bankDetailsBinding = activityBankDetailsBinding
    }

    fun setFontSize(fontSize: String) {
        this.fontSize = fontSize
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is applied, and it must carry a "color" extra.
        if (requestCode == colorPickerRequestCode && resultCode == RESULT_OK) {
            val rgbString = data?.getStringExtra("color")
            selectedColorRgb = rgbString!!
            selectedColor = AppUtils.convertRGBSeparatorToColor(rgbString, ",")
            var html = editor.html
            val hex = formatColorHex(selectedColor)
            // This wrapper's color is unquoted, so normalizeFontColor's pattern skips it. The next
            // line strips every font tag anyway and wraps the text once in the new color.
            html = "<font color=$hex>" + html + "</font>"
            html = normalizeFontColor(html)
            html = "<font color=$hex>" + stripFontTags(html) + "</font>"
            editor.html = html
            // Sets both the view's text color and the editor's default font color, so new text
            // matches the wrapper.
            editor.setTextColor(selectedColor)
            editor.setEditorFontColor(selectedColor)
            restoreSelection()
        }
    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED and no data.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        prepareForExit()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        optionsMenu = menu
        // The done action is hidden when the current user's company equals the restricted one.
        menu.findItem(R.id.action_done).isVisible = AppConstants.currentUser.company != ActivityConstants.restrictedCompany()
        // With the light theme color, the done icon is tinted black and the back arrow drawable is
        // swapped in.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            val value = AppCompatResources.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(optionsMenu!!.findItem(R.id.action_done), value)
            supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back))
        }

        return true
    }


    /**
     * Done returns only plain text; formatting travels as the three booleans, the size as an Int
     * and the color converted to DB form from selectedColorRgb. Every branch still falls through
     * to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                prepareForExit()
                val intent = Intent()
                val html = editor.html
                val plainText = htmlToPlainText(html)
                intent.putExtra("getbankDetail", plainText)
                intent.putExtra("bold", boldEnabled)
                intent.putExtra("italic", italicEnabled)
                intent.putExtra("underline", underlineEnabled)
                intent.putExtra("fontsize", fontSize.toInt())
                intent.putExtra("color", AppUtils.convertRGBSeparatorToDBColor(selectedColorRgb, ","))
                setResult(RESULT_OK, intent)
                finish()
            }
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Tells an open color picker to close, then refreshes 300 ms later through AppUtils.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val intent = Intent("CLOSE_COLOR_PICKER")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Handler(Looper.getMainLooper()).postDelayed({
            AppUtils.refreshAfterConfigurationChange(this)
        }, 300)
    }

    /**
     * On tablets the window becomes a dimmed floating panel. In landscape it is 3/4 height by 1/2
     * width; in portrait it is 3/4 by 3/4 (e.g. 1600×2560 gives 1200×1920). It is raised by half
     * the toolbar height.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setupActivity(this)
        if (AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val height = dm.heightPixels
            val width = dm.widthPixels
            val attributes = window.attributes
            attributes.alpha = 1f
            attributes.dimAmount = 0.5f
            if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.height = height - height/4
                attributes.width = width - width/2

            } else {
                attributes.height = (height - (height / 4))
                attributes.width = (width - (width /4))
            }
            val toolbarHeight = AppUtils.getToolbarHeight(this)
            attributes.y = -((toolbarHeight/2))
            window.attributes = attributes
            window.setLayout(attributes.width,attributes.height)
        }

        // The binding must exist before init runs, since init reads it through getBinding.
        bankDetailsBinding = ActivityBankDetailsBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        init()
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

}
