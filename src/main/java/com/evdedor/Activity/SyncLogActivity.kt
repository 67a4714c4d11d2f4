/*
 * Shows the contents of log.txt from the app's files directory and lets the user delete that file
 * or jump to the end of the text. onCreate sets the layout and then calls init, which sets the
 * title and up arrow from saved preferences, loads the log into the TextView once and wires the
 * two image buttons. The log is read only when the screen is created, so lines written later
 * appear only after it is reopened.
 */
package com.evdedor.Activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class SyncLogActivity : StatusBarActivity() {

    private lateinit var prefs: SharedPreferences
    lateinit var actionBarCompat: ActionBar
    lateinit var txtSyncLog: TextView
    lateinit var imgDeleteLog: ImageView
    lateinit var imgToBottom: ImageView
    lateinit var svSyncLog: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_log)

        init()
    }

    private fun init() {

        // Title, theme colour and other labels all come from this one preferences file.
        prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        actionBarCompat = supportActionBar!!

        actionBarCompat.setDisplayHomeAsUpEnabled(true)

        // The title is the saved label under SyncLogTitleKey, or "Sync Log" when none is stored.
        actionBarCompat.setTitle(prefs.getString("SyncLogTitleKey", "Sync Log"))

        // The up indicator is swapped for ic_arrow_back only when the saved theme colour equals
        // the light theme colour; otherwise the default indicator stays.
        if (prefs.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        txtSyncLog = findViewById(R.id.txtSyncLog)
        imgDeleteLog = findViewById(R.id.imgDeleteLog)
        txtSyncLog.movementMethod = ScrollingMovementMethod()
        // When the file is missing, readLog catches the failure and returns an empty string, so
        // the view is simply blank.
        txtSyncLog.text = readLog()

        imgToBottom = findViewById(R.id.imgToBottom)
        svSyncLog = findViewById(R.id.svSyncLog)

        imgDeleteLog.setOnClickListener { clearLogOnClick(it) }
        imgToBottom.setOnClickListener { scrollToBottomOnClick(it) }
    }

    /**
     * The file is deleted only if it exists, but the TextView is cleared in every case, so the
     * screen shows an empty log either way.
     */
    private fun clearLogOnClick(view : View){

        val logFile = File(applicationContext.filesDir, "log.txt")
        if (logFile.exists()) {
            logFile.delete()
        }

        txtSyncLog.text = ""
    }

    private fun scrollToBottomOnClick(view : View){

        // Scrolling is posted 500 ms later rather than run at once.
        svSyncLog.postDelayed(Runnable { scrollToBottom() }, 500)
    }

    private fun scrollToBottom() {
        svSyncLog.fullScroll(View.FOCUS_DOWN)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the file line by line and adds '\n' after each line, so a file holding "a\nb" yields
     * "a\nb\n". Any exception, including a missing file, is printed and whatever was read before
     * it is returned.
     */
    fun readLog(): String {

        val text = StringBuilder()
        try {
            val fin = FileInputStream(File(applicationContext.filesDir, "log.txt"))
            val reader = BufferedReader(InputStreamReader(fin))
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                text.append(line).append('\n')
            }
            fin.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return text.toString()
    }

    /**
     * finish runs after the superclass handles back, so this activity is closed as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
