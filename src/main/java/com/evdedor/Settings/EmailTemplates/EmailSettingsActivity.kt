/*
 * Shows email template settings where the user picks a font, a font size and a sender address, and
 * returns the choices to the caller. onCreate opens the "MI_Pref" SharedPreferences,
 * loadSavedSettings fills the fields from preferences and intent extras, and init builds the three
 * spinners and posts request 1002 for the user's addresses. onResponse rebuilds emailList from the
 * reply, and refreshEmailListDelayed copies it into fromEmailList, the From spinner's backing
 * list, one second after being posted. The edit icon opens VarificationEmail, whose result goes
 * through handleEmailResult, which resets both lists and refetches. Done saves the three choices
 * and returns them as extras, while reset restores defaults without saving.
 */
package com.evdedor.Settings.EmailTemplates

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.google.android.material.textfield.TextInputLayout
import com.evdedor.Invoice.VarificationEmail
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import app.detail.AppUtils
import app.detail.UserEmailInfo

import app.config.ApiRequester
import constants.AppConstants
import app.config.ResponseListener

import androidx.appcompat.content.res.AppCompatResources as ContextColors

import database.ActivityConstants

import database.ActivityConstants.AccessRights
import database.DatabaseHelper

import dashboard.ActivityResultHelper

import org.json.JSONObject

class EmailSettingsActivity: StatusBarActivity(), View.OnClickListener, ResponseListener {
    private var fontNameSpinner : Spinner? = null
    private var fontSizeSpinner : Spinner? = null
    private var serverRequest: ApiRequester? = null
    private var currentUserId: String? = null
    private var currentEmail: String? = null
    private var fromEmailAdapter: ArrayAdapter<String>? = null
    lateinit var fromLabel : TextView
    lateinit var txtFont : TextView
    lateinit var txtFontSize : TextView
    private var actionBar: ActionBar? = null
    private lateinit var preferences: SharedPreferences
    private var inputEmailBcc: TextInputLayout? = null
    private var inputEmailCc: TextInputLayout? = null
    private var spnFromList: Spinner? = null
    private var selectedEmail: String? = null
    private var imgEdit: ImageView? = null
    /**
     * Request code passed to ActivityResultHelper.launch when the edit icon opens
     * VarificationEmail.
     */
    private val requestCode = 3
    /**
     * Current font size and font name as strings; loadSavedSettings seeds them, the spinner
     * listeners in init replace them with the selected array entry, and Done saves them.
     */
    var fontSize: String? = ""
    var fontStyle: String? = ""
    /**
     * Sender address that Done saves under "getFromEmail"; it is set by the From spinner, by
     * refreshEmailListDelayed from preferences, and by reset.
     */
    var selectedFromEmail: String? = ""
    private var EmailBcc: String? = ""
    private var EmailCc: String? = ""
    /**
     * Addresses from the last server reply; onResponse puts the current user's entry first, and
     * refreshEmailListDelayed copies their defaultEmail values into fromEmailList.
     */
    private var emailList: ArrayList<UserEmailInfo> = arrayListOf()


    /**
     * Returns true when fontStyle matches one of the seven listed names ignoring case; a null
     * fontStyle matches none of them and gives false.
     */
    private fun isWebSafeFont(): Boolean {
        return fontStyle.equals("Montserrat", true) ||
                fontStyle.equals("Open Sans", true) ||
                fontStyle.equals("Poppins", true) ||
                fontStyle.equals("Roboto", true) ||
                fontStyle.equals("Verdana", true) ||
                fontStyle.equals("Helvetica", true) ||
                fontStyle.equals("Arial", true)
    }

    private fun containsEmail(list: CharSequence, email: String): Boolean {
        return list.toString().split(",").any { it.trim { c -> c <= ' ' } == email }
    }

    fun loadSavedSettings() {
        // Defaults apply when a key is missing: size "12", font "Arial", and empty BCC, CC and
        // sender.
        fontSize = preferences.getString("font_size", "12")
        fontStyle = preferences.getString("font_style", "Arial")
        EmailBcc = preferences.getString("emailBcc", "")
        EmailCc = preferences.getString("emailCc", "")
        selectedFromEmail = preferences.getString("getFromEmail", "")
        currentEmail = preferences.getString("current_user_email", "")

        // Intent extras replace the stored BCC and CC only when present; a missing extra keeps the
        // preference value.
        if (intent != null && intent.getStringExtra("emailbcc") != null) {
            EmailBcc = intent.getStringExtra("emailbcc")
        }

        if (intent != null && intent.getStringExtra("emailcc") != null) {
            EmailCc = intent.getStringExtra("emailcc")
        }

        isWebSafeFont()

        // Set or fallback selected email
        if (selectedFromEmail.isNullOrEmpty()) {
            // With no stored sender, the current user's address becomes the sender and is written
            // back with commit, which saves synchronously, so refreshEmailListDelayed later reads
            // this value from "getFromEmail".
            selectedFromEmail = preferences.getString("current_user_email", "")
            preferences.edit().putString("getFromEmail", selectedFromEmail).commit()
        }
    }


    fun init() {
        inputEmailBcc = findViewById(R.id.inputEmailBcc)
        inputEmailCc = findViewById(R.id.inputEmailCc)
        spnFromList = findViewById(R.id.spnFromList)
        imgEdit = findViewById(R.id.img_edit)
        fontNameSpinner = findViewById(R.id.spn_font_name)
        fontSizeSpinner = findViewById(R.id.spn_font_size)
        fromLabel = findViewById(R.id.textView13)
        txtFont = findViewById(R.id.txtFont)
        txtFontSize = findViewById(R.id.txtFontSize)

        // Tints the edit icon with the stored theme color string, or "#007aff" when none is
        // stored. The default-theme check below replaces this tint with black.
        imgEdit?.setColorFilter(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))

        // On tablets the three spinners allow force dark and get a gray background tint.
        if (AppUtils.isTablet(this)) {
            fontNameSpinner!!.isForceDarkAllowed=true
            fontSizeSpinner!!.isForceDarkAllowed=true
            spnFromList!!.isForceDarkAllowed=true
            fontNameSpinner!!.background.setColorFilter(ContextCompat.getColor(AppUtils.appContext, R.color.gray), PorterDuff.Mode.SRC_ATOP)
            fontSizeSpinner!!.background.setColorFilter(ContextCompat.getColor(AppUtils.appContext, R.color.gray), PorterDuff.Mode.SRC_ATOP)
            spnFromList!!.background.setColorFilter(ContextCompat.getColor(AppUtils.appContext, R.color.gray), PorterDuff.Mode.SRC_ATOP)
        }

        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            imgEdit?.setColorFilter(resources.getColor(R.color.black))
        }

        imgEdit?.setOnClickListener(this)
        fromLabel.text = preferences.getString("EmailFromKey", "From")
        txtFont.text = preferences.getString("FontKey", "Font")
        txtFontSize.text = preferences.getString("FontSizeKey", "Font Size")
        inputEmailBcc?.hint = preferences.getString("EmailKey", "Email") + " " + preferences.getString("EmailBccKey", "BCC")
        inputEmailCc?.hint = preferences.getString("EmailKey", "Email") + " " + preferences.getString("EmailCcKey", "CC")

        val getEmail = preferences.getString(ActivityConstants.fromEmailKey, "")
        val db = DatabaseHelper(this)
        db.open()

        // The sender passed to VarificationEmail comes from, in order: a non-empty "from_email"
        // database record, the current user's address when fromEmailKey is empty, otherwise
        // fromEmailKey's value.
        selectedEmail = if (db.hasRecord(0, 2, "from_email") && db.recordValue.isNotEmpty()) {
            db.recordValue
        } else if (getEmail!!.isEmpty()) {
            preferences.getString("current_user_email", "")
        } else {
            preferences.getString(ActivityConstants.fromEmailKey, "")
        }
        db.close()

        // Setup spinners
        ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.font_template)).also {
            fontNameSpinner?.adapter = it
        }

        ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.font_size_email_template)).also {
            fontSizeSpinner?.adapter = it
        }

        // Each pick stores the font_template entry at that position, so fontStyle holds a value
        // from that array after a selection.
        fontNameSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                fontStyle = resources.getStringArray(R.array.font_template)[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }
        // Selects the entry equal to the loaded fontStyle. The listener is already attached, so
        // this selection writes the same entry back into fontStyle. A value not in the array gives
        // index -1.
        fontNameSpinner?.setSelection(resources.getStringArray(R.array.font_template).indexOf(fontStyle))
        fontSizeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                fontSize = resources.getStringArray(R.array.font_size_email_template)[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }
        // Same lookup for the size; a stored size missing from font_size_email_template gives
        // index -1.
        fontSizeSpinner?.setSelection(resources.getStringArray(R.array.font_size_email_template).indexOf(fontSize))

        // Posts an empty-parameter POST to userEmailUrl with reference 1002; the reply returns
        // through onResponse, which this class implements as the ResponseListener.
        serverRequest = ApiRequester(this)
        val params = HashMap<String, String>()
        serverRequest!!.request(params,1002, AppConstants.userEmailUrl,true , "POST")


        // Load current email to list
        fromEmailList.add(preferences.getString("current_user_email", "")!!)
        // The adapter is bound to fromEmailList itself, so later additions and clears appear after
        // notifyDataSetChanged. Until the delayed refresh adds server entries, it holds only the
        // current user's address.
        fromEmailAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fromEmailList)
        spnFromList?.adapter = fromEmailAdapter

        // Runs one second from now; if the reply to 1002 has not arrived by then, this pass adds
        // nothing and the refresh scheduled in onResponse fills the list.
        refreshEmailListDelayed()

        // The position indexes fromEmailList directly, which matches the spinner because the
        // adapter shares that list.
        spnFromList?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedFromEmail = fromEmailList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("Not yet implemented")
            }
        }
    }

    /**
     * Initialized at construction like any property initializer, so it exists before onCreate
     * calls init even though it is declared after init.
     */
    val fromEmailList = ArrayList<String>()

    /**
     * This reads emailList one second after it is posted, not when the response arrives. Only
     * entries onApiResponse has stored by then are shown. It appends without clearing, skipping
     * addresses already listed, so a caller wanting a fresh list clears fromEmailList first.
     */
    fun refreshEmailListDelayed() {
        Handler().postDelayed({
            Log.d("EmailList", "init: $emailList")

            // Add the emails received from the server
            emailList?.forEach {
                it.defaultEmail?.let { email ->
                    if (!fromEmailList.contains(email)) fromEmailList.add(email)
                }
            }

            fromEmailAdapter?.notifyDataSetChanged()

            // Select saved email if present
            val sharedPreferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
            val savedEmail = sharedPreferences.getString("getFromEmail", "")
            selectedFromEmail = savedEmail
            spnFromList?.setSelection(fromEmailList.indexOf(savedEmail))

            Log.d("EmailList","init: "+fromEmailList)

        }, 1000)
    }

    /**
     * Handles only reference 1002. Status 200 rebuilds emailList as the current user's entry
     * followed by each verified server address not already present. Status 201 leaves just the
     * current user's entry. Any other status keeps emailList unchanged. Each reply that parses
     * without error then schedules refreshEmailListDelayed.
     */
    override fun onResponse(response: String?, reference: Int) {
        if (reference == 1002)
        {
            if (response!!.isNotEmpty())
            {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            val emailArr = jsonObject.getJSONArray("data")
                            emailList.clear()

                            // The default entry comes first
                            emailList.add(UserEmailInfo(currentUserId ?: "", currentEmail ?: ""))

                            if (emailArr.length() != 0) {
                                for (i in 0 until emailArr.length()) {
                                    val obj = emailArr.getJSONObject(i)
                                    val email = obj.getString("email")
                                    val userId = obj.getString("user_id")
                                    val isVerified = obj.getInt("is_verified")

                                    Log.i("MI-01", "Email:$email user_id:$userId")

                                    // Entries with is_verified 0 are skipped. Example: with
                                    // current email c@x and data [a@x verified 1, b@x verified 0,
                                    // a@x verified 1], the result is c@x, a@x: b@x is unverified
                                    // and the second a@x is a duplicate.
                                    if (isVerified != 0) {
                                        var duplicate = false
                                        // The scan includes the first entry, so a server address
                                        // equal to the current user's address is not added a
                                        // second time.
                                        for (k in emailList.indices) {
                                            if (emailList[k].defaultEmail == email) {
                                                duplicate = true
                                            }
                                        }
                                        if (!duplicate) {
                                            val userEmailInfo = UserEmailInfo(userId, email)
                                            emailList.add(userEmailInfo)
                                        }
                                    }
                                }
                            }
                        } else if (jsonObject.getInt("status") == 201) {
                            // Reset to the default entry only
                            emailList.clear()
                            emailList.add(UserEmailInfo(currentUserId ?: "", currentEmail ?: ""))
                        }
                    }
                    // Reached only when parsing succeeds; a JSONException from a missing "data",
                    // "email", "user_id" or "is_verified" key jumps to the catch, and no refresh
                    // is scheduled for that reply.
                    refreshEmailListDelayed()
                } catch (e: Exception) {
                    Log.i("MI", e.message!!)
                }
            }
        }
    }
    companion object {
        /**
         * Lives in the companion object, so it reaches fields through the activity parameter. On
         * RESULT_OK the returned "Emails" value is stored as both "getFromEmail" and fromEmailKey.
         * Whatever the result, both lists are then cleared, reseeded with the current user's
         * address, and request 1002 is sent again.
         */
        private fun handleEmailResult(activity: EmailSettingsActivity, result: Int, data: Intent?) {
            if (result == Activity.RESULT_OK) {
                val getEmails = data!!.getStringExtra("Emails")
                val previousEmail = activity.spnFromList!!.selectedItem.toString()
                activity.preferences.edit().putString("getFromEmail", getEmails).commit()
                activity.containsEmail(previousEmail, getEmails!!)
                activity.preferences.edit().putString(ActivityConstants.fromEmailKey, getEmails).commit()
                // The clear below removes this appended address; it returns to the spinner only if
                // the refetched server list contains it as a verified address.
                activity.fromEmailList.add(getEmails)
                activity.fromEmailAdapter?.notifyDataSetChanged()
            }

            val progressDialog = ProgressDialog(activity).apply {
                setMessage(activity.preferences.getString("PleaseWaitMsg", "Please wait..."))
                show()
            }

            AppUtils.dismissProgress(activity, progressDialog)

            // Clear old data
            activity.emailList.clear()
            activity.fromEmailList.clear()
            // Reseeding puts the current user's address first, in the same order init sets up.
            activity.fromEmailList.add(activity.preferences.getString("current_user_email", "")!!)

            // Refetch emails
            activity.serverRequest!!.request(HashMap(), 1002, AppConstants.userEmailUrl, true, "POST")

            // After 1500 ms the dialog is hidden and refreshEmailListDelayed is posted, so the
            // list is read about 2500 ms after the result. A slower reply is picked up by the
            // refresh that onResponse schedules itself.
            Handler().postDelayed({
                progressDialog.hide()

                // Update the list and spinner
                activity.refreshEmailListDelayed()
                activity.fromEmailAdapter?.notifyDataSetChanged()
            }, 1500)
        }
    }

    override fun onClick(view: View?) {
        // init registers this listener only on imgEdit. This branch would replace init's font
        // listener, after which selections show a toast and no longer update fontStyle.
        if(view?.id == R.id.spn_font_name)
        {
            fontNameSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Toast.makeText(this@EmailSettingsActivity, getString(R.string.template_style)+" "+position, Toast.LENGTH_SHORT).show()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    TODO("Not yet implemented")
                }

            }
        }
        if (view?.id == R.id.img_edit) {
            val verifyIntent = Intent(this@EmailSettingsActivity, VarificationEmail::class.java)
            // VarificationEmail receives the sender chosen in init under "default";
            // handleEmailResult then runs with its result code and data.
            verifyIntent.putExtra("default",selectedEmail)

            val helper = ActivityResultHelper(this@EmailSettingsActivity)

            helper.launch(requestCode, verifyIntent) { result, data ->
                handleEmailResult(this@EmailSettingsActivity,result,data)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // applyTheme runs before super.onCreate and setContentView, so whatever it sets on the
        // activity is in place when the layout is inflated.
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        // Must be assigned before loadSavedSettings and init, which read this lateinit field;
        // reading it earlier throws UninitializedPropertyAccessException.
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        // In dialog mode the window is dimmed at half strength and sized from the display. Height
        // loses a quarter in both orientations; width loses half in landscape and a quarter in
        // portrait. Example with integer division: portrait 1080x1920 gives 810x1440, and
        // landscape 1920x1080 gives 960x810.
        if (AppUtils.isDialogMode(this)) {

            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )

// Get screen metrics
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

// Configure the window attributes
            val layoutParams = window.attributes
            layoutParams.alpha = 1.0f
            layoutParams.dimAmount = 0.5f

            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape mode (wider than tall)
                layoutParams.height = height - height / 4 // Adjust height for landscape
                layoutParams.width =
                    width - width / 2 // Reduce the width more in landscape mode
            } else {
                // Portrait mode (taller than wide)
                layoutParams.height = height - height / 4 // Adjust height for portrait
                layoutParams.width =
                    width - width / 4 // Adjust the width less in portrait mode
            }

// Set window position
            layoutParams.y =
                -(AppUtils.getScreenOffset(this) / 2) // Y position of the window

// Apply the LayoutParams to the window
            window.attributes = layoutParams

// Ensure the window fits within the calculated dimensions
            window.setLayout(layoutParams.width, layoutParams.height)

        }
        setContentView(R.layout.activity_email_settings)
        actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        actionBar!!.setTitle(preferences.getString("SettingsKey", "Settings"))

        // loadSavedSettings runs first because init's spinner selections look up fontStyle and
        // fontSize.
        loadSavedSettings()
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Done and Reset are shown only when the session company differs from
        // AccessRights.defaultCompany.
        menu.findItem(R.id.action_done).isVisible =
            ActivityConstants.session.company != AccessRights.defaultCompany
        menu.findItem(R.id.action_reset).isVisible =
            ActivityConstants.session.company != AccessRights.defaultCompany
        // With the default theme color, the up arrow and both action icons are tinted black,
        // matching the edit icon in init.
        if(preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor){
            val actionbar = supportActionBar!!
            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            val color = ContextColors.getColorStateList(this, R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), color)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_reset), color)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection


        when (item.itemId) {
            android.R.id.home -> {
            AppUtils.closeScreen(this)
            finish()
        }
            // Saves with apply, which writes asynchronously, and returns the same three values
            // with RESULT_OK as the extras "getFromEmail", "fontstyle" and "fontsize".
            R.id.action_done->{
                val intent = Intent()

                // Save values in SharedPreferences
                val editor = preferences.edit()
                editor.putString("font_style", fontStyle)
                editor.putString("font_size", fontSize)
                editor.putString("getFromEmail", selectedFromEmail)
                editor.apply()

                // Put updated values into intent
                intent.putExtra("getFromEmail", selectedFromEmail)
                intent.putExtra("fontstyle", fontStyle)
                intent.putExtra("fontsize", fontSize)

                // Send result back to the caller
                setResult(Activity.RESULT_OK, intent)

                // Close this activity
                AppUtils.closeScreen(this)
                finish()
            }
            R.id.action_reset->{
                // Nothing here is written to preferences, so these defaults are kept only if Done
                // is chosen later. Setting the spinners fires their listeners, which store the
                // matching array entries again.
                fontSize = "12"
                fontStyle = "Arial"
                EmailBcc = ""
                EmailCc = ""
                selectedFromEmail = preferences.getString("current_user_email","")

                fontNameSpinner?.setSelection(resources.getStringArray(R.array.font_template).indexOf(fontStyle))
                fontSizeSpinner?.setSelection(resources.getStringArray(R.array.font_size_email_template).indexOf(fontSize))
                spnFromList?.setSelection(fromEmailList.indexOf(selectedFromEmail))

                AppUtils.closeScreen(this)

            }
        }

        // Every item, including the handled ones, falls through to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item)
    }
}
