/*
 * Runs the import and export screens. Imports come from the device, Google Drive, Dropbox, a URL,
 * or a computer uploading over the local network. Exports cover customers, vendors, tasks,
 * products or time logs and are shared as a CSV file. Every import source stores a path in
 * filePath and opens FilePickerDialog, whose choice returns through onFilesSelected: mode 0 parses
 * the file into ImportComparingFragment, and mode 1 runs DataTransferTask. That task picks an
 * exporter by PdfSettingAdapter.mode; the exporter builds label-to-value maps, and exportToCsv
 * writes, shares and finishes, setting the counters onPostExecute uses to log an activity row. The
 * computer upload runs WebService while a background thread polls WebServerState.uploadedFilePath
 * and hands a finished upload to handleServiceStopped.
 */
package com.evdedor.ImportExport

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dropbox.core.android.Auth
import com.google.gson.Gson
import com.evdedor.ImportExport.ComputerWiFi.WebService
import com.evdedor.ImportExport.Drive.FromGoogleDrive
import com.evdedor.ImportExport.DropBox.FilesActivity
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.adapter.PdfSettingAdapter
import app.databinding.ActivityImportExportBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.detail.ProductDetailStore
import app.detail.ProjectDetailStore
import app.detail.ProjectItem
import app.detail.TaskLoader
import app.detail.TimeLogLoader
import app.config.ApiRequester
import app.config.AppConstants2
import app.template.settings.FilePickerDialog
import app.template.settings.ImportSelectionDialog
import app.importexport.ImportComparingFragment
import app.importexport.MainSelectionFragment
import dashboard.ActivityResultHelper
import app.document.CsvReader
import app.document.CsvWriter
import app.document.JsonUtils
import app.webserver.MultipartRequest
import app.webserver.WebServerState
import app.dropbox.DropboxHelper
import app.model.ExportField.Field as CustomerExportField
import app.model.ExportField
import app.model.ExportField.Field as ProductExportField
import app.model.ExportField.Field as TaskExportField
import app.model.ExportField.Field as TimeLogExportField
import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import constants.AppConstants
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import org.apache.commons.lang3.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID

/**
 * Implements FilePickerDialog.OnFilesSelectedListener so the dialog opened by
 * showSelectionFragment reports to onFilesSelected. Each public import entry (pickFile,
 * startDriveImport, showUrlDialog, startWebUpload, startDropboxImport) records its argument in
 * selectedAction before anything else.
 */
class ImportExportActivity : StatusBarActivity(), FilePickerDialog.OnFilesSelectedListener {

    private lateinit var binding: ActivityImportExportBinding
    /**
     * Created in onCreate. Every launch goes through ?. so a launch made before onCreate does
     * nothing, and each launch carries its own result lambda rather than going through
     * onActivityResult.
     */
    private var resultLauncher: ActivityResultHelper? = null
    /**
     * Opened on the MI_Pref file in init; being lateinit, reading it or calling getPrefs before
     * init throws. Column headers, prompts and button labels come from here, while several alerts
     * read the inherited preferences.
     */
    private lateinit var prefs: SharedPreferences
    private var actionBar: ActionBar? = null
    /**
     * The four menu references are filled in onCreateOptionsMenu; until then the set*MenuVisible
     * calls find null and change nothing.
     */
    private var exportMenuItem: MenuItem? = null
    private var previewMenuItem: MenuItem? = null
    private var importMenuItem: MenuItem? = null
    private var checkAllMenuItem: MenuItem? = null

    /**
     * Set by whichever import entry was used and passed to ImportComparingFragment as its
     * selection argument.
     */
    private var selectedAction = 0

    /**
     * Stays -1 unless the launching intent carries IS_FROM; onActivityResult forwards it to
     * MainSelectionFragment.
     */
    @JvmField
    var isFrom = -1


    /**
     * Path of the file waiting to be imported. Each import source sets it before
     * showSelectionFragment, and importCsvFile reads it when the picker answers and clears it once
     * parsing calls back.
     */
    private var filePath = ""
    /**
     * Used only by the URL import: importFromUrl sets it to the last path segment, and
     * onDownloadComplete rebuilds the download path from it.
     */
    private var fileName = ""
    /**
     * Split from AppUtils.toDecimalPlacesRoundID() in init. Parts 0, 1 and 2 become decimalPlaces,
     * countryCode and languageCode, which exportCustomers uses to format its amount column.
     */
    private var formatParts: Array<String> = arrayOf()
    private var countryCode = ""
    private var languageCode = ""
    private var decimalPlaces = ""

    /**
     * Request code sent with the file chooser launch in pickFile.
     */
    private val requestCodeFile = 5010
    /**
     * Stays 1 until exportProducts finds the po_count_stock setting. After that it keeps the value
     * read, for later exports in this activity as well.
     */
    private var poCountStock = 1

    /**
     * Rows and header row from the last CsvReader parse, passed to ImportComparingFragment as
     * Serializable arguments.
     */
    private var data: ArrayList<ArrayList<String>>? = null
    private var headers: ArrayList<String>? = null
    /**
     * Both this and shareInProgress are written by exportToCsv on the background thread and read
     * in DataTransferTask.onPostExecute. onPreExecute resets both, so a record is logged only when
     * this run's CSV was written and the chooser was started.
     */
    private var exportedCount = 0
    private var shareInProgress = false

    /**
     * A single instance, posted by the polling thread through getPollRunnable; running it hands
     * the upload to handleServiceStopped on the handler's thread.
     */
    private val pollRunnable = Runnable { handleServiceStopped() }


    /**
     * Starts the loop that watches WebServerState.uploadedFilePath. serverRunning is set before
     * the thread starts, so the loop condition is already true on its first check.
     */
    private fun startPolling() {
        serverRunning = true
        // Created on the caller's thread, so the posted runnable runs on that thread's looper
        // rather than on the polling thread; startWebUpload is the caller shown here.
        val handler = Handler()
        val thread: Thread = object : Thread() {
            override fun run() {

                // The loop runs until serverRunning turns false, which handleServiceStopped and
                // every dismissal of the upload dialog do.
                while (serverRunning) {

                    try {

                        if (WebServerState.uploadedFilePath.length > 0) {

                            // After posting, the thread waits ten seconds, giving
                            // handleServiceStopped time to clear the path or end the loop. Without
                            // the pause, the same upload would be posted again on every pass while
                            // the path is still set.
                            handler.post(getPollRunnable())
                            sleep(10_000)
                        }
                    } catch (e: InterruptedException) {

                        // An interrupt during the pause is only logged; the loop then checks
                        // serverRunning again.
                        e.printStackTrace()

                    }
                }
            }
        }
        thread.start()
    }

    /**
     * Reacts to a file uploaded from the computer. The extension is everything from the last dot,
     * dot included: a path ending in report.xlsx gives .xlsx, and a path with no dot gives an
     * empty extension, which AppUtils.isSupportedFileType then judges.
     */
    private fun handleServiceStopped() {

        val path = WebServerState.uploadedFilePath
        if (StringUtils.isNotEmpty(path)) {
            val filext = if (path.lastIndexOf(".") != -1) path.substring(path.lastIndexOf(".")) else ""

            if (AppUtils.isSupportedFileType(filext)) {

                // The path is copied before the shared value is cleared. The dialog is dismissed,
                // which also runs onUploadDialogDismissed, before the picker opens.
                this.filePath = WebServerState.uploadedFilePath
                WebServerState.uploadedFilePath = ""
                // Needs showUploadDialog to have run; startWebUpload calls it right after
                // startPolling.
                uploadDialog!!.dismiss()
                stopService(Intent(this, WebService::class.java))

                serverRunning = false
                showSelectionFragment()
            } else {
                // For an unsupported file, the server and the polling stop, but
                // WebServerState.uploadedFilePath and the upload dialog are left as they are.
                // showUploadDialog clears the path when an upload is started again.
                stopService(Intent(this, WebService::class.java))

                serverRunning = false

                appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    "File not supported",
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> cancelUnsupportedFileDialog(dialog, which) },
                    null,
                    null,
                    false
                )
            }
        } else {

            // Reached when the path was emptied between the post and this run; the server and the
            // polling are stopped all the same.
            val intent = Intent(this, WebService::class.java)
            serverRunning = false
            stopService(intent)
        }
    }


    private var uploadDialog: AlertDialog? = null
    private var serverRunning = false


    private var pendingDropboxAuth = false
    private var fragmentPending = false


    /**
     * The picker cannot be dismissed by back or an outside touch. Its answer arrives in
     * onFilesSelected, so for an import filePath must already hold the file.
     */
    private fun showSelectionFragment() {
        val fragment = FilePickerDialog()
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, "Dialog Fragment")
    }

    /**
     * Parses the file at filePath with the picker's options and opens the comparison screen. The
     * MI folder under the app storage root and the export folder are created first when missing.
     */
    private fun importCsvFile(parts: Array<String>) {

        val miFolder = File(AppUtils.appStorageRoot(this) + File.separator +"MI")
        if (!miFolder.exists()){
            miFolder.mkdirs()
        }

        val directory = File(AppUtils.exportFolderPath(this))
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // Lower-cased extension without its dot, so Book.XLSX gives xlsx. A name with no dot, or
        // whose only dot is its first character, gives an empty string and reaches the Invalid
        // File alert.
        val ext = getFileExtension(File(filePath)).lowercase()


        // endsWith rather than equals, so any extension ending in csv, xls or xlsx is parsed.
        if (ext.endsWith("csv") || ext.endsWith("xls") || ext.endsWith("xlsx")) {
            val csvReader = CsvReader()
            // binding.wvExcel is handed to the parser. Headers and rows are read only inside the
            // callback, once CsvReader has filled them.
            csvReader.parse(filePath, parts, binding.wvExcel) {
                headers = csvReader.headers
                data = csvReader.rows

                val myFile = File(filePath)
                val bundle = Bundle()
                bundle.putInt("selection", selectedAction)
                bundle.putString("fileName", myFile.name)
                bundle.putSerializable("allHeaders", headers)
                bundle.putSerializable("allData", data)
                // Cleared before the fragment opens, so a later picker answer with no new source
                // finds an empty path and gets the Invalid File alert.
                filePath = ""

                // Added to the back stack under the file name, so back returns to the previous
                // content of frameLayout.
                replaceFragment(ImportComparingFragment(), myFile.name, bundle, true)
            }
        } else {
            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                "Invalid File",
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelInvalidFileDialog(dialog, which) },
                null,
                null,
                false
            )
        }
    }



    /**
     * Copies the content at uri into outputFile through a 1024-byte buffer, creating outputDir
     * when missing. On any failure the partial output is deleted and nothing more happens; on
     * success validateDownloadedFile checks the copy.
     */
    private fun copyUriToFile(
        outputDir: File,
        outputFile: File,
        uri: Uri?,
        context: Context
    ) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val dir = File(outputDir.absolutePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // A copy left by an earlier pick of the same name is replaced, so the file's current
            // content is read. The picked file is opened before the old copy is removed, so
            // picking that copy itself still reads it.
            inputStream = context.contentResolver.openInputStream(uri!!)
            outputFile.delete()
            outputStream = FileOutputStream(outputFile)
            val buffer = ByteArray(1024)
            var read = 0
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes actually read.
            while (inputStream!!.read(buffer).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            outputFile.delete()
            return
        } finally {
            // Both streams are closed on success and failure alike; a stream that never opened is
            // still null and is skipped.
            inputStream?.close()
            outputStream?.close()
        }
        // Reached only when the copy succeeded; a failed copy returns above.
        validateDownloadedFile(outputFile)
    }
    /**
     * Takes the copied file as the next import. The extension passed here has no dot, so a.csv is
     * checked as csv. An unsupported type clears filePath before the alert, so the picker never
     * sees it.
     */
    private fun validateDownloadedFile(outputFile: File) {
        filePath = outputFile.absolutePath

        val ext = getFileExtension(File(filePath))


        if (AppUtils.isSupportedFileType(ext)) {
            showSelectionFragment()
        } else {
            filePath = ""
            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                "Invalid File",
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelInvalidDownloadDialog(dialog, which) },
                null,
                null,
                false
            )
        }
    }


    /**
     * Wait dialog for the URL download: shown in importFromUrl and dismissed in
     * onDownloadComplete. DataTransferTask keeps its own dialog in a field of the same name.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Writes keyList to a timestamped CSV in the export folder and opens a share chooser for it.
     * It runs on DataTransferTask's background thread, so its alerts go through runOnUiThread.
     * Whatever the outcome, the activity is finished afterwards.
     */
    private fun exportToCsv(
        keyList: ArrayList<LinkedHashMap<String?, Any?>>,
        commaSeparated: String,
        quote: String,
        currencyCode: String,
        formattedName: String
    ) {

        try {

            // The rows make a round trip through JSON: Gson serializes the list of maps, and
            // JsonUtils.parseJson reads it back for CsvWriter.buildCsv.
            val gson: String = Gson().toJson(keyList)
            val dir = File(AppUtils.exportFolderPath(this))
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // The name is the prefix, then the current time as dd-MMM-yyyy, the literal word at,
            // and hh_mm_ss with an AM/PM marker, then .csv. Two exports with the same prefix
            // within one second get the same name.
            val fileName =
                formattedName + formatDate(
                    System.currentTimeMillis().toString(),
                    "dd-MMM-yyyy 'at' hh_mm_ss a"
                ) + ".csv"

            val file = File(dir, fileName)

            // The three strings are taken by position. quote becomes buildCsv's second argument.
            // commaSeparated becomes the third only when currencyCode reads true in any case;
            // otherwise the third is empty. Example: with commaSeparated x, quote y and
            // currencyCode TRUE, buildCsv gets y and x; with currencyCode false, it gets y and an
            // empty string.
            val quoteValue = if (currencyCode.equals("true", ignoreCase = true)) commaSeparated else ""

            if (gson.equals("", ignoreCase = true)) {
                runOnUiThread { appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    "File is blank",
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> cancelBlankFileDialog(dialog, which) },
                    null,
                    null,
                    false
                ) }
                // The blank case finishes the activity and returns, skipping the finish at the end
                // of the method.
                finish()
                return
            }


            // A true result from writeToFile counts as a written file. A false result shows the
            // error alert without sharing, and the counters keep their reset values, so
            // onPostExecute logs nothing.
            if (CsvWriter.writeToFile(
                    CsvWriter.buildCsv(
                        JsonUtils.parseJson(
                            gson
                        ), quote, quoteValue
                    ), file
                )
            ) {

                // Set before the chooser starts. exportedCount counts only the rows that had at
                // least one enabled field, not every record loaded.
                shareInProgress = true
                exportedCount = keyList.size
                val intent = Intent(Intent.ACTION_SEND)

                intent.type = "text/*"
                // The file is shared through the FileProvider authority
                // com.evdedor.timetracker.provider rather than a plain path. getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths, so
                // those paths must include the export folder.
                val uri = FileProvider.getUriForFile(
                    this,
                    "com.evdedor.timetracker.provider",
                    file
                )
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    uri
                )
                startActivity(Intent.createChooser(intent, "share CSV Report With"))
            } else {
                runOnUiThread { appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    "oops! something went wrong",
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> cancelNotCreatedDialog(dialog, which) },
                    null,
                    null,
                    false
                ) }
            }
        } catch (ex: Exception) {
            // Any exception, including one from FileProvider, is logged and answered with the
            // error alert.
            ex.printStackTrace()

            runOnUiThread { appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                "oops! something went wrong",
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelExportErrorDialog(dialog, which) },
                null,
                null,
                false
            ) }
        }

        // Reached after the success, write-failure and exception paths alike.
        finish()
    }

    /**
     * Called once from onCreate, after the layout is set.
     */
    private fun init() {
        if (supportActionBar != null) {
            actionBar = supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE)

        appUtils = AppUtils(this)

        // Needs at least three comma-separated parts after trailing empty ones are dropped. A
        // value such as 2,US,en gives decimalPlaces 2, countryCode US and languageCode en, while
        // 2,US, leaves two parts and the read of index 2 throws.
        formatParts = AppUtils.toDecimalPlacesRoundID().split(",".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()

        decimalPlaces = formatParts[0]
        languageCode = formatParts[2]
        countryCode = formatParts[1]


        if (intent != null) {
            // Written into the companion object, so the mode outlives this instance and is what
            // every reader of ImportExportActivity.importOrExportMode sees. A missing extra means
            // 0, the import branch of onFilesSelected.
            importOrExportMode = intent.getIntExtra("importORExport", 0)
            if (intent.hasExtra("IS_FROM")) {
                isFrom = intent.getIntExtra("IS_FROM", 0)
            }
        }


        appUtils.requestStoragePermissions(
            this,
            arrayOf(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        )
    }


    /*
     * Do Import Export on Mail / Url / DropBox / Google Drive / File
     * */
    // Exports the selected records to CSV in the background
    @Suppress("DEPRECATION")
    private inner class DataTransferTask : AsyncTask<Array<String>, Void, Void>() {
        /**
         * Kept apart from the activity's progressDialog: created in onPreExecute and dismissed in
         * onPostExecute.
         */
        private var progressDialog: ProgressDialog? = null
        private var mode = 0
        private var pendingItems: ArrayList<ExportField>? = null
        private var decimalSeparator = ""
        private var countryCodeValue = ""
        private var languageCodeValue = ""
        /**
         * params[0] is the array the picker returned. Its entries go on by position as the
         * exporters' commaSeparated, quote and currencyCode arguments: entry 1, entry 0 and entry
         * 2. So buildCsv receives entry 0, plus entry 1 when entry 2 is true.
         */
        override fun doInBackground(vararg params: Array<String>?): Void? {
            decimalSeparator = params[0]!![0]
            countryCodeValue = params[0]!![1]
            languageCodeValue = params[0]!![2]
            pendingItems = ArrayList<ExportField>()
            // Only the first settings section is used; its field list for the chosen mode decides
            // the columns. Modes 0 and 1 both go to exportCustomers, and a mode outside 0 to 4
            // exports nothing.
            val sections: ArrayList<ExportField>? = PdfSettingAdapter.settingSections
            pendingItems = sections
            mode = PdfSettingAdapter.mode
            if (mode == 0 || mode == 1) {
                exportCustomers(
                    sections!![0].customerFields,
                    mode,
                    countryCodeValue,
                    decimalSeparator,
                    languageCodeValue
                )
            } else if (mode == 2) {
                exportTasks(
                    sections!![0].taskFields,
                    countryCodeValue,
                    decimalSeparator,
                    languageCodeValue
                )
            } else if (mode == 3) {
                exportProducts(
                    sections!![0].productFields,
                    countryCodeValue,
                    decimalSeparator,
                    languageCodeValue
                )
            } else if (mode == 4) {
                exportTimeLogs(
                    sections!![0].timeLogFields,
                    countryCodeValue,
                    decimalSeparator,
                    languageCodeValue
                )
            }

            return null
        }

        /**
         * Runs on the main thread after the exporter. For modes 0 to 4 it logs one activity row,
         * carrying the exported row count, only when exportedCount is positive and a share was
         * started. It then saves the mode's event type whether or not anything was exported.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val db = DatabaseHelper(this@ImportExportActivity)
            db.open()
            if (mode == 0) {
                if (exportedCount > 0 && shareInProgress) {
                    // Each record gets a fresh UUID with an ACT- prefix, the stored user id (1
                    // when none is stored) and the current time in milliseconds.
                    val act_code = "ACT-" + UUID.randomUUID().toString()
                    val user_code = preferences.getString(AppConstants.userIdKey, "1")
                    // Modes 0 and 1 share entityCode and differ only in the saved event type;
                    // tasks, products and time logs each use their own entity code.
                    val entityCode = ActivityConstants.entityCode
                    val actionCode = ActivityConstants.actionCode
                    db.insertActivity(
                        act_code,
                        user_code,
                        "",
                        entityCode,
                        actionCode,
                        exportedCount.toString(),
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )
                }
                AppUtils.saveEventType(
                    this@ImportExportActivity,
                    AppConstants2.addCustomerType
                )
            } else if (mode == 1) {
                if (exportedCount > 0 && shareInProgress) {
                    val act_code = "ACT-" + UUID.randomUUID().toString()
                    val user_code = preferences.getString(AppConstants.userIdKey, "1")
                    val entityCode = ActivityConstants.entityCode
                    val actionCode = ActivityConstants.actionCode
                    db.insertActivity(
                        act_code,
                        user_code,
                        "",
                        entityCode,
                        actionCode,
                        exportedCount.toString(),
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )
                }
                AppUtils.saveEventType(
                    this@ImportExportActivity,
                    AppConstants2.addVendorType
                )
            } else if (mode == 2) {
                if (exportedCount > 0 && shareInProgress) {
                    val act_code = "ACT-" + UUID.randomUUID().toString()
                    val user_code = preferences.getString(AppConstants.userIdKey, "1")
                    val entityCode = ActivityConstants.taskEntityCode
                    val actionCode = ActivityConstants.actionCode
                    db.insertActivity(
                        act_code,
                        user_code,
                        "",
                        entityCode,
                        actionCode,
                        exportedCount.toString(),
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )
                }
                AppUtils.saveEventType(
                    this@ImportExportActivity,
                    AppConstants2.addTaskType
                )
            } else if (mode == 3) {
                if (exportedCount > 0 && shareInProgress) {
                    val act_code = "ACT-" + UUID.randomUUID().toString()
                    val user_code = preferences.getString(AppConstants.userIdKey, "1")
                    val entityCode = ActivityConstants.productEntityCode
                    val actionCode = ActivityConstants.actionCode
                    db.insertActivity(
                        act_code,
                        user_code,
                        "",
                        entityCode,
                        actionCode,
                        exportedCount.toString(),
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )
                }
                AppUtils.saveEventType(
                    this@ImportExportActivity,
                    AppConstants2.addProductType
                )
            } else if (mode == 4) {
                if (exportedCount > 0 && shareInProgress) {
                    val act_code = "ACT-" + UUID.randomUUID().toString()
                    val user_code = preferences.getString(AppConstants.userIdKey, "1")
                    val entityCode = ActivityConstants.timeLogEntityCode
                    val actionCode = ActivityConstants.actionCode
                    db.insertActivity(
                        act_code,
                        user_code,
                        "",
                        entityCode,
                        actionCode,
                        exportedCount.toString(),
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )
                }
                AppUtils.saveEventType(
                    this@ImportExportActivity,
                    AppConstants2.addTimeLogType
                )
            }
            db.close()
            // Dismissed only after the database work, so the dialog stays up until the activity
            // row is written.
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }

        /**
         * Shows a non-cancelable wait dialog and resets the export counters before doInBackground
         * starts, so values left by an earlier run cannot cause a log entry.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@ImportExportActivity)
            progressDialog!!.setMessage(getPrefs().getString("PleaseWaitMsg", "Please Wait..."))
            progressDialog!!.isIndeterminate = false
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.show()
            AppUtils.showProgressDialog(this@ImportExportActivity, progressDialog)
            exportedCount = 0
            shareInProgress = false
        }
    }

    /**
     * Routes the picker's choice. In mode 0 the array becomes the CSV options for parsing
     * filePath; in mode 1 it becomes the export task's single parameter. Any other mode ignores
     * it.
     */
    override fun onFilesSelected(array: Array<String>) {
        if (importOrExportMode == 0) {
            importCsvFile(array)
        } else if (importOrExportMode == 1) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            DataTransferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array.toList().toTypedArray())
        }
    }


    /**
     * Like the three methods below, this is ignored until onCreateOptionsMenu has stored the item.
     */
    fun setImportMenuVisible(imp: Boolean) {
        if (importMenuItem != null)
            importMenuItem!!.isVisible = imp
    }

    fun setPreviewMenuVisible(imp: Boolean) {
        if (previewMenuItem != null)
            previewMenuItem!!.isVisible = imp
    }

    fun setCheckAllMenuVisible(imp: Boolean) {
        if (checkAllMenuItem != null)
            checkAllMenuItem!!.isVisible = imp
    }

    fun setExportMenuVisible(imp: Boolean) {
        if (exportMenuItem != null)
            exportMenuItem!!.isVisible = imp
    }

    /**
     * Returns the text after the last dot, without the dot. report.final.csv gives csv; data gives
     * an empty string, and so does .csv, because a dot at index 0 is not treated as a separator.
     */
    fun getFileExtension(file: File): String {
        val name = file.name
        return if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) name.substring(name.lastIndexOf(".") + 1) else ""
    }

    /**
     * Gives the polling thread's anonymous object access to the activity's single pollRunnable.
     */
    fun getPollRunnable(): Runnable {
        return pollRunnable
    }

    /**
     * Shows ImportSelectionDialog 200 ms later; when target is true, the dialog reports to
     * targetFragment with request code 21. fragmentPending lets one pending show through: two
     * calls within 200 ms post two runnables, the first shows its dialog and clears the flag, and
     * the second finds it cleared and shows nothing.
     */
    fun showFragmentDelayed(arguments: Bundle?, target: Boolean, targetFragment: Fragment?) {
        val importFragment = ImportSelectionDialog()
        val fm: FragmentManager = supportFragmentManager
        importFragment.isCancelable = false
        importFragment.arguments = arguments
        if (target) importFragment.setTargetFragment(
            targetFragment,
            21
        )
        fragmentPending = true
        Handler().postDelayed({ showPendingFragment(importFragment, fm) }, 200)
    }
    private fun showPendingFragment(importFragment: ImportSelectionDialog, fm: FragmentManager) {
        if (fragmentPending) {
            fragmentPending = false
            importFragment.show(fm, "Dialog Fragment")
        }
    }
    /**
     * Replaces whatever frameLayout holds. Setting arguments after replace still reaches the
     * fragment, because commit only schedules the transaction. With isAddToBack, the back stack
     * entry is named by tag.
     */
    fun replaceFragment(
        fragment: Fragment, tag: String?, arguments: Bundle?,
        isAddToBack: Boolean
    ) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frameLayout, fragment)
        fragment.arguments = arguments
        if (isAddToBack) ft.addToBackStack(tag)
        ft.commit()
    }

    /**
     * The millisecond time arrives as text and is converted with toLong, so a non-numeric value
     * throws NumberFormatException.
     */
    fun formatDate(dateInMilliseconds: String, dateFormat: String?): String {
        return DateFormat.format(dateFormat, dateInMilliseconds.toLong()).toString()
    }

    /**
     * Same as replaceFragment, but the new fragment reports to targetFragment with request code
     * 20.
     */
    fun replaceFragmentWithTarget(
        fragment: Fragment, tag: String?, arguments: Bundle?, is_add_to_back: Boolean,
        targetFragment: Fragment?
    ) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frameLayout, fragment)
        fragment.arguments = arguments
        if (is_add_to_back) ft.addToBackStack(tag)
        fragment.setTargetFragment(
            targetFragment,
            20
        )
        ft.commit()
    }

    /**
     * Opens the system chooser for any MIME type, with the result going to onFilePicked.
     * Exceptions from the launch are swallowed, so a failed launch shows nothing.
     */
    fun pickFile(importMode: Int) {
        selectedAction = importMode
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        val chooseFile = Intent.createChooser(intent, "View Default File Manager")
        try {
            resultLauncher?.launch(requestCodeFile, chooseFile) { resultCode: Int, data: Intent? ->
                onFilePicked(
                    resultCode,
                    data
                )
            }
        } catch (ignored: Exception) {
        }
    }
    /**
     * Only RESULT_OK with a returned intent goes on. The file is copied into the MI folder under
     * the app storage root and then checked.
     */
    private fun onFilePicked(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                val outputDir: File =
                    File(AppUtils.appStorageRoot(this@ImportExportActivity), "MI")
                // The picked file keeps its display name inside the MI folder, and a file already
                // there with that name is replaced by the picked one.
                val displayName =
                    File(AppUtils.getFileNameFromUri(data.data, this).toString()).name
                // Wrapping the name in File and taking .name drops any directory part, so a
                // returned name a/b.csv is stored as b.csv.
                val outputFile: File = File(outputDir, displayName)
                try {
                    copyUriToFile(
                        outputDir, outputFile, data.data,
                        this@ImportExportActivity
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Opens the Drive activity only when online, passing importOrExportMode as the request code;
     * offline, only the network alert appears.
     */
    fun startDriveImport(importMode: Int) {
        selectedAction = importMode
        if (AppUtils.isNetworkConnected(this)) {
            val intent = Intent(this, FromGoogleDrive::class.java)
            resultLauncher?.launch(importOrExportMode, intent) { resultCode: Int, data: Intent? ->
                onDriveResult(resultCode, data)
            }
        } else {

            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelNetworkDialog(dialog, which) },
                null,
                null,
                false
            )
        }
    }
    /**
     * On success, the path left in FromGoogleDrive.importedFilePath becomes the import. A null
     * path becomes an empty string; importCsvFile then finds an empty extension and shows Invalid
     * File.
     */
    private fun onDriveResult(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            filePath = FromGoogleDrive.importedFilePath ?: ""
            showSelectionFragment()
        }
    }

    /**
     * Asks for a URL in a single-line field. The positive button goes through onUrlEntered; the
     * negative one only dismisses.
     */
    fun showUrlDialog(whichImport: Int) {
        selectedAction = whichImport
        val alert = AlertDialog.Builder(this)
        val et_url = EditText(this)
        et_url.setSingleLine(true)
        et_url.hint = "http://domain.com/myfile.csv"
        alert.setTitle(prefs.getString("FileUrleMsg", "Enter URL of File"))
        alert.setView(et_url)
        alert.setPositiveButton(prefs.getString("ImportKey", "Import"), { dialog: DialogInterface?, which: Int ->
            onUrlEntered(et_url, dialog!!, which)
        })
        alert.setNegativeButton(prefs.getString("CancelKey", "Cancel")) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
        }
        val ad = alert.create()
        ad.show()
    }
    /**
     * Dismisses the prompt first. trim removes leading and trailing characters up to the space
     * code, so spaces, tabs and newlines around the URL are gone before the network check.
     */
    private fun onUrlEntered(et_url: EditText, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (AppUtils.isNetworkConnected(this)) {
            importFromUrl(et_url.text.toString().trim { it <= ' ' })
        } else {

            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                preferences.getString("OkeyKey", "OK"),

                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelUrlDialog(dialog, which) },
                null,
                null,
                false
            )
        }
    }

    /**
     * Three checks run before any download: the text must match Patterns.WEB_URL, its path must
     * contain a dot, and the text from the last dot on must be a supported type. A path
     * /files/data.csv passes with extension .csv; /download fails the second check.
     */
    private fun importFromUrl(url: String) {
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                "URL not valid",
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelInvalidUrlDialog(dialog, which) },
                null,
                null,
                false
            )
        } else {
            val path = Uri.parse(url).path!!
            if (path.lastIndexOf(".") == -1) {
                appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    "URL not valid",
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> cancelMissingExtensionDialog(dialog, which) },
                    null,
                    null,
                    false
                )
            } else {
                val urlPath = Uri.parse(url).path!!
                val extension = urlPath.substring(urlPath.lastIndexOf("."))
                if (!AppUtils.isSupportedFileType(extension)) {
                    appUtils.showAlertDialog(
                        this,
                        preferences.getString("AlertKey", "Alert"),
                        "URL not valid",
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialog, which -> cancelUnsupportedUrlDialog(dialog, which) },
                        null,
                        null,
                        false
                    )
                } else {
                    // The activity-level wait dialog is shown here and dismissed in
                    // onDownloadComplete.
                    progressDialog = ProgressDialog(this)
                    progressDialog!!.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."))
                    progressDialog!!.isIndeterminate = false
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.show()
                    AppUtils.showProgressDialog(this, progressDialog)
                    // The local file name is everything after the last slash of the URL's path.
                    fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1)
                    val directory = File(AppUtils.exportFolderPath(this))
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    // The target file is recreated empty before the download, replacing any
                    // earlier file of that name; failures to create it are only logged.
                    val file = File(AppUtils.exportFolderPath(this), fileName)
                    if (!file.exists()) {
                        try {
                            file.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else {
                        file.delete()
                        try {
                            file.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    val downloadUrl = if (!url.startsWith("http")) "http://$url" else url
                    // The callback receives the bytes, or null plus a message; onDownloadComplete
                    // handles both cases.
                    ApiRequester(this, downloadUrl) { bytes, message -> onDownloadComplete(bytes, message) }
                }
            }
        }
    }

    /**
     * Dismisses the wait dialog, writes the bytes into the file importFromUrl prepared, and opens
     * the picker for it. Null bytes become an IOException carrying the message, so a failed
     * download and a failed write share the Unable to download alert.
     */
    private fun onDownloadComplete(bytes: ByteArray?, message: String?) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        // The file importFromUrl made in the export folder (the folder's path has no trailing separator).
        filePath = File(AppUtils.exportFolderPath(this), fileName).path
        try {
            if (bytes != null) {
                val stream = FileOutputStream(File(filePath))
                try {
                    stream.write(bytes)
                } finally {
                    stream.close()
                }
                appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    "Download complete.",
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> cancelDownloadCompleteDialog(dialog, which) },
                    null,
                    null,
                    false
                )
                // The picker opens right after the completion alert is shown, so both dialogs are
                // up together.
                showSelectionFragment()
            } else {
                throw IOException(message)
            }
        } catch (e: Exception) {
            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                "Unable to download file.",
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelDownloadFailedDialog(dialog, which) },
                null,
                null,
                false
            )
            e.printStackTrace()
        }
    }

    /**
     * Online only. Polling starts before the dialog, so serverRunning is already true when
     * showUploadDialog starts WebService.
     */
    fun startWebUpload(whichImport: Int) {
        selectedAction = whichImport
        if(AppUtils.isNetworkConnected(this)) {
            startPolling()
            showUploadDialog()
        } else {
            appUtils.showAlertDialog(
                this,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> cancelWebUploadDialog(dialog, which) },
                null,
                null,
                false
            )
        }
    }
    /**
     * Clears the previous upload path and the active server reference, then creates a
     * MultipartRequest for this activity. It starts WebService and shows the addresses a computer
     * can reach.
     */
    private fun showUploadDialog() {
        WebServerState.uploadedFilePath = ""
        MultipartRequest.activeServer = null
        MultipartRequest(this)
        val dropMessage = prefs.getString("UploadFromPCMsg", "Connect & Upload from Computer")
        var serverStartText = prefs.getString(
            "UploadFromPCMsg",
            "Connect & Upload from Computer"
        )
        var isConnected = false
        val directory = File(AppUtils.exportFolderPath(this))
        if (!directory.exists()) {
            directory.mkdirs()
        }
        try {
            try {
                // All interfaces and their addresses are walked. A SocketException while listing
                // them is ignored, leaving isConnected false unless an address was found before
                // it.
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val routes = interfaces.nextElement()
                    val addresses = routes.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (!address.isLoopbackAddress && !address.isLinkLocalAddress && address.isSiteLocalAddress) {
                            serverStartText = """
                    $serverStartText
                    
                    http://${address.hostAddress}:8686
                    """.trimIndent()
                            isConnected = true
                        }
                    }
                }
            } catch (exception: SocketException) {
            }
            // WebService is started even when no usable address was found.
            val intent=Intent(this, WebService::class.java)
            startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With no usable address, the message becomes the network error text alone; trimIndent
        // drops the blank first and last lines of the raw string.
        if(!isConnected){
            serverStartText="""
    
    ${prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available.")}
    """.trimIndent()
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(dropMessage)
        builder.setMessage(serverStartText)
        // Every dismissal stops the web service and ends the polling loop.
        builder.setOnDismissListener { dialog: DialogInterface? -> onUploadDialogDismissed(this, dialog!!) }

        builder.setPositiveButton(prefs.getString("FinishLoadingKey", "Finished Uploading"), { dialog: DialogInterface, which: Int ->
            onUploadFinished(this, dialog, which)
        })
        uploadDialog = builder.create()
        // An outside tap does not close the dialog, but the back key can, and that still runs the
        // dismiss listener.
        uploadDialog!!.setCanceledOnTouchOutside(false)
        uploadDialog!!.show()
    }


    /**
     * With a saved token, FilesActivity opens directly with request code 11. Without one, Dropbox
     * OAuth starts, and onResume opens FilesActivity when the user comes back.
     */
    fun startDropboxImport(importMode: Int) {
        selectedAction = importMode
        val token = prefs.getString("drop-access-token", null)
        if (token != null) {
            val intent = Intent(this, FilesActivity::class.java)
            resultLauncher?.launch(11, intent) { resultCode: Int, data: Intent? ->
                onFileSelectionResult(resultCode, data)
            }
        } else {
            pendingDropboxAuth = true //When we return after authenticating
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY")
        }
    }
    /**
     * The flag is cleared before launching, so only the first resume after authentication was
     * started opens FilesActivity.
     */
    override fun onResume() {
        super.onResume()
        if (pendingDropboxAuth) {
            pendingDropboxAuth = false
            val intent = Intent(this@ImportExportActivity, FilesActivity::class.java)
            resultLauncher?.launch(
                11,
                intent
            ) { resultCode: Int, data: Intent? -> onDropboxAuthResult(resultCode, data) }
        }
    }
    /**
     * Only RESULT_OK takes DropboxHelper.selectedFilePath as the import and opens the picker; any
     * other result does nothing.
     */
    private fun onDropboxAuthResult(resultCode: Int, data: Intent?) {
        if (resultCode != 0) { // import from dropbox
            if (resultCode == RESULT_OK) {
                filePath = DropboxHelper.selectedFilePath
                showSelectionFragment()
            }
        }
    }

    /**
     * Used by DataTransferTask.onPreExecute for its wait message.
     */
    fun getPrefs(): SharedPreferences {
        return prefs
    }

    /**
     * Only request code 9999 is handled, and a cancelled result is ignored. RESULT_OK opens
     * MainSelectionFragment with IS_FROM and a title chosen by importOrExportMode, with no back
     * stack entry; any other result code finishes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 9999) {
                if (resultCode == RESULT_OK) {
                    var title: String
                    title = if (importOrExportMode == 0) {
                        prefs.getString("ImportCSVTitle", "Import CSV")!!
                    } else {
                        prefs.getString("ExportCSVTitle", "Export CSV")!!
                    }
                    val args = Bundle()
                    args.putInt("IS_FROM", isFrom)
                    val fragment: Fragment = MainSelectionFragment()
                    fragment.arguments = args
                    replaceFragment(fragment, title, args, false)
                } else {
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * resultLauncher exists before init runs and before any import entry can launch through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportExportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        resultLauncher= ActivityResultHelper(this)

        init()
    }

    /**
     * Every optional item starts hidden. Export, preview, import and check-all are kept for the
     * set*MenuVisible methods, while barcode, split and search stay hidden. When the saved theme
     * colour equals AppUtils.lightThemeColor, the four kept icons are tinted black and the up
     * arrow uses ic_arrow_back.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.import_export_menu, menu)
        exportMenuItem = menu.findItem(R.id.actionExport).setVisible(false)
        previewMenuItem = menu.findItem(R.id.actionPreview).setVisible(false)
        importMenuItem = menu.findItem(R.id.actionImport).setVisible(false)
        checkAllMenuItem = menu.findItem(R.id.actionCheckAll).setVisible(false)
        menu.findItem(R.id.actionBarcode).setVisible(false)
        menu.findItem(R.id.actionSplit).setVisible(false)
        menu.findItem(R.id.action_search).setVisible(false)
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val iconTint = ContextColors.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionExport), iconTint)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionPreview), iconTint)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionImport), iconTint)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionCheckAll), iconTint)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item is reported as handled, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.actionCheckAll -> {
                // Check-all and import send the same IMPORT_DATA broadcast, with checkALL true or
                // false; this class only sends it.
                val intent = Intent("IMPORT_DATA")
                intent.putExtra("checkALL", true)
                sendBroadcast(intent)
            }
            R.id.actionExport -> showSelectionFragment()
            R.id.actionImport -> {
                // Import needs a pro user or a taken trial; otherwise showSubscriptionOptions runs
                // instead of the broadcast.
                if (!AppUtils.isProUser() && !preferences.getBoolean("trial_taken", false)) {
                    showSubscriptionOptions()
                } else {
                    val intent = Intent("IMPORT_DATA")
                    intent.putExtra("checkALL", false)
                    sendBroadcast(intent)
                }
            }
            R.id.actionPreview -> {
                // Preview acts only when the fragment in frameLayout is an
                // ImportComparingFragment, calling its onProceed.
                if (supportFragmentManager.findFragmentById(R.id.frameLayout) is ImportComparingFragment) {
                    val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout) as ImportComparingFragment?
                    fragment?.onProceed()
                }
            }
        }
        return true
    }

    companion object {
        /**
         * Shared by every instance and exposed as a static field to Java. init overwrites it from
         * the launching intent; onFilesSelected, startDriveImport and onActivityResult read it.
         */
        @JvmField
        var importOrExportMode = 0
    }

    /**
     * Builds one map per customer (mode 0, loaded with type 1) or vendor (any other mode, type 2)
     * and exports them with the Customer_ or Vendor_ prefix. keys is read by fixed position and
     * needs at least 24 entries. Each enabled position adds a column headed by its stored label or
     * default; records with no enabled column are left out.
     */
    private fun exportCustomers(keys: ArrayList<CustomerExportField>, mode: Int, commaSeparated: String, quote: String, currencyCode: String) {
        val allKeysEnabled: MutableList<String> = ArrayList()
        val keyList = ArrayList<LinkedHashMap<String?, Any?>>()
        val peopleDetailLoader = PeopleDetailStore()
        val peopleDetailList: java.util.ArrayList<PeopleDetail>?
        peopleDetailList = if (mode == 0) {
            peopleDetailLoader.loadPeopleDetails(this, "1", "ALL", "no")
        } else {
            peopleDetailLoader.loadPeopleDetails(this, "2", "ALL", "no")
        }

        if (peopleDetailList != null && peopleDetailList.size > 0) {
            for (i in peopleDetailList.indices) {
                // LinkedHashMap keeps columns in the order fields are added. If two enabled fields
                // resolve to the same header, the later value replaces the earlier one but stays
                // in the earlier column's position.
                val hashMap = LinkedHashMap<String?, Any?>()
                var atLeastValue = false

                if (keys[0].isEnabled) {
                    hashMap[prefs.getString(keys[0].key, keys[0].defaultValue)] = peopleDetailList[i].street
                    atLeastValue = true
                }
                if (keys[1].isEnabled) {
                    hashMap[prefs.getString(keys[1].key, keys[1].defaultValue)] = peopleDetailList[i].firstName
                    atLeastValue = true
                }
                if (keys[2].isEnabled) {
                    hashMap[prefs.getString(keys[2].key, keys[2].defaultValue)] = peopleDetailList[i].company
                    atLeastValue = true
                }
                if (keys[3].isEnabled) {
                    hashMap[prefs.getString(keys[3].key, keys[3].defaultValue)] = peopleDetailList[i].registrationNo
                    atLeastValue = true
                }
                if (keys[4].isEnabled) {
                    hashMap[prefs.getString(keys[4].key, keys[4].defaultValue)] = peopleDetailList[i].extra1
                    atLeastValue = true
                }
                if (keys[5].isEnabled) {
                    hashMap[prefs.getString(keys[5].key, keys[5].defaultValue)] = peopleDetailList[i].zip
                    atLeastValue = true
                }
                if (keys[6].isEnabled) {
                    hashMap[prefs.getString(keys[6].key, keys[6].defaultValue)] = peopleDetailList[i].title
                    atLeastValue = true
                }
                if (keys[7].isEnabled) {
                    hashMap[prefs.getString(keys[7].key, keys[7].defaultValue)] = peopleDetailList[i].website
                    atLeastValue = true
                }
                if (keys[8].isEnabled) {
                    hashMap[prefs.getString(keys[8].key, keys[8].defaultValue)] = peopleDetailList[i].address
                    atLeastValue = true
                }
                if (keys[9].isEnabled) {
                    hashMap[prefs.getString(keys[9].key, keys[9].defaultValue)] = peopleDetailList[i].phone
                    atLeastValue = true
                }
                if (keys[10].isEnabled) {
                    hashMap[prefs.getString(keys[10].key, keys[10].defaultValue)] = peopleDetailList[i].city
                    atLeastValue = true
                }
                if (keys[11].isEnabled) {
                    hashMap[prefs.getString(keys[11].key, keys[11].defaultValue)] = peopleDetailList[i].email
                    atLeastValue = true
                }
                if (keys[12].isEnabled) {
                    hashMap[prefs.getString(keys[12].key, keys[12].defaultValue)] = peopleDetailList[i].mobile
                    atLeastValue = true
                }
                if (keys[13].isEnabled) {
                    hashMap[prefs.getString(keys[13].key, keys[13].defaultValue)] = peopleDetailList[i].role
                    atLeastValue = true
                }
                if (keys[14].isEnabled) {
                    hashMap[prefs.getString(keys[14].key, keys[14].defaultValue)] = peopleDetailList[i].note
                    atLeastValue = true
                }
                if (keys[15].isEnabled) {
                    hashMap[prefs.getString(keys[15].key, keys[15].defaultValue)] = peopleDetailList[i].country
                    atLeastValue = true
                }
                if (keys[16].isEnabled) {
                    hashMap[prefs.getString(keys[16].key, keys[16].defaultValue)] = peopleDetailList[i].tag
                    atLeastValue = true
                }
                if (keys[17].isEnabled) {
                    hashMap[prefs.getString(keys[17].key,keys[17].defaultValue)] = peopleDetailList[i].department
                    atLeastValue = true
                }
                if (keys[18].isEnabled) {
                    hashMap[prefs.getString(keys[18].key, keys[18].defaultValue)] = peopleDetailList[i].nickname
                    atLeastValue = true
                }
                if (keys[19].isEnabled) {
                    hashMap[prefs.getString(keys[19].key, keys[19].defaultValue)] = peopleDetailList[i].state
                    atLeastValue = true
                }
                if (keys[20].isEnabled) {
                    hashMap[prefs.getString(keys[20].key, keys[20].defaultValue)] = peopleDetailList[i].taxJson
                    atLeastValue = true
                }
                if (keys[21].isEnabled) {
                    hashMap[prefs.getString(keys[21].key, keys[21].defaultValue)] = peopleDetailList[i].faxNo
                    atLeastValue = true
                }
                if (keys[22].isEnabled) {
                    hashMap[prefs.getString(keys[22].key, keys[22].defaultValue)] = peopleDetailList[i].lastName
                    atLeastValue = true
                }
                // Added only for a non-empty category, which is parsed as a double. It is
                // formatted with the activity's decimalPlaces, languageCode and countryCode from
                // init, not this method's parameters, then formatted as currency for that locale.
                if (keys[23].isEnabled && peopleDetailList[i].category != null && !peopleDetailList[i].category.equals("", ignoreCase = true)) {
                    val applicationChargesLabel = prefs.getString(keys[23].key, keys[23].defaultValue)
                    val locale = Locale(languageCode, countryCode)
                    val numberValue =
                        AppUtils.formatCurrency(
                            locale,
                            AppUtils.formatAmount(peopleDetailList[i].category!!.toDouble(), decimalPlaces, languageCode, countryCode)
                        )
                            .toString()
                    hashMap[applicationChargesLabel] = numberValue
                    atLeastValue = true
                }
                if (atLeastValue) {
                    keyList.add(hashMap)
                }
            }
            if (mode == 0) {
                exportToCsv(keyList, commaSeparated, quote, currencyCode, "Customer_")
            } else {
                exportToCsv(keyList, commaSeparated, quote, currencyCode, "Vendor_")
            }

        } else {
            //Customer not found
            runOnUiThread { showNoDataAlert(this@ImportExportActivity) }
        }
    }


    /**
     * Exports every product with the Products_ prefix; an empty or null list shows the no-data
     * alert instead.
     */
    private fun exportProducts(keys: ArrayList<ProductExportField>, commaSeparated: String, quote: String, currencyCode: String) {
        val keyList = ArrayList<LinkedHashMap<String?, Any?>>()
        val allKeysEnabled: MutableList<String> = ArrayList()
        val productDetailStore = ProductDetailStore()
        val productDetailList = productDetailStore.loadProducts(this, "ALL", "")

        if (productDetailList != null && productDetailList.size > 0) {
            for (i in productDetailList.indices) {

                val hashMap = LinkedHashMap<String?, Any?>()
                var atLeastValue = false

                // keys needs at least 11 entries, read by fixed position as for customers. Values
                // come from the slots the product screens read (DbQueries.toProductDetails): the
                // name, the code as SKU, the sale price; a product has no brand, tax rate, colour
                // or model (the unit and description slots hold other values).
                if (keys[0].enabled) {
                    hashMap[prefs.getString(keys[0].key, keys[0].defaultValue)] = productDetailList[i].getName()
                    atLeastValue = true
                }
                if (keys[1].enabled) {
                    hashMap[prefs.getString(keys[1].key, keys[1].defaultValue)] = productDetailList[i].note
                    atLeastValue = true
                }
                if (keys[2].enabled) {
                    hashMap[prefs.getString(keys[2].key, keys[2].defaultValue)] = ""
                    atLeastValue = true
                }
                if (keys[3].enabled) {
                    hashMap[prefs.getString(keys[3].key, keys[3].defaultValue)] = productDetailList[i].itemCode
                    atLeastValue = true
                }
                if (keys[4].enabled) {
                    hashMap[prefs.getString(keys[4].key, keys[4].defaultValue)] = ""
                    atLeastValue = true
                }
                if (keys[5].enabled) {
                    hashMap[prefs.getString(keys[5].key, keys[5].defaultValue)] = productDetailList[i].categoryName
                    atLeastValue = true
                }
                if (keys[6].enabled) {
                    hashMap[prefs.getString(keys[6].key, keys[6].defaultValue)] = ""
                    atLeastValue = true
                }
                if (keys[7].enabled) {
                    hashMap[prefs.getString(keys[7].key, keys[7].defaultValue)] = productDetailList[i].getSalePrice()
                    atLeastValue = true
                }

                // The stock setting is read again for every product, and the last value found
                // stays in poCountStock for the stock lookup below and for later exports.
                val dbSetting=DatabaseHelper2(AppUtils.appContext)
                dbSetting.open()
                if(dbSetting.hasSetting(3, 2, "po_count_stock")){
                    poCountStock=dbSetting.getSettingInt(3, 2, "po_count_stock")
                }
                dbSetting.close()

                // A database connection is opened and closed for each product whose stock column
                // is enabled. The value comes from getAvailableStock with the product code, 0 and
                // poCountStock.
                if (keys[8].enabled) {
                    val db = DatabaseHelper(this)
                    db.open()
                    hashMap[prefs.getString(keys[8].key, keys[8].defaultValue)] = db.productStore.getAvailableStock(productDetailList[i].productCode, 0, poCountStock)
                    db.close()
                    atLeastValue = true
                }
                // Material is exported as YES/NO
                if (keys[9].enabled) {
                    var value=""
                    // A material of 0 or an empty string exports NO; any other value exports YES.
                    if (productDetailList[i].material.equals("0",ignoreCase = true) || productDetailList[i].material.equals("",ignoreCase = true)) {
                        value="NO"
                    } else {
                        value="YES"
                    }
                    hashMap[prefs.getString(keys[9].key, keys[9].defaultValue)]=value
                    atLeastValue = true
                }
                if (keys[10].enabled) {
                    hashMap[prefs.getString(keys[10].key, keys[10].defaultValue)] = ""
                    atLeastValue = true
                }
                if (atLeastValue) {
                    keyList.add(hashMap)
                }
            }

            exportToCsv(keyList, commaSeparated, quote, currencyCode, "Products_")
        } else {
            //Products not found
            runOnUiThread {showNoProductsAlert(this@ImportExportActivity)}
        }
    }


    /**
     * Exports every task with the Tasks_ prefix; an empty list shows the no-data alert instead.
     */
    private fun exportTasks(keys: ArrayList<TaskExportField>, commaSeparated: String, quote: String, currencyCode: String) {
        val keyList = ArrayList<LinkedHashMap<String?, Any?>>()
        val allKeysEnabled: MutableList<String> = ArrayList()
        val dbManager = TaskLoader()

        val taskDetail = dbManager.loadTasksByType(this, "ALL", "")

        if (taskDetail.size > 0) {

            for (i in taskDetail.indices) {

                val hashMap = LinkedHashMap<String?, Any?>()
                var atLeastValue = false

                // keys needs at least seven entries, read by fixed position. Values come from the
                // slots TaskLoader fills: the archive flag in notes, the project's name as
                // resolved from its pk, hours in lastName, rate in email, taxable in zip, notes in
                // phone.
                if (keys[0].enabled) {
                    hashMap.put(prefs.getString(keys[0].key, keys[0].defaultValue), taskDetail[i].name)
                    atLeastValue = true
                }
                if (keys[1].enabled) {
                    // A notes value of exactly 0 gets the active label; any other value, empty
                    // included, gets the archive label. Both labels come from string resources.
                    hashMap.put(prefs.getString(keys[1].key, keys[1].defaultValue), if (taskDetail[i].notes == "0") getString(R.string.active) else getString(R.string.menu_archive))
                    atLeastValue = true
                }
                if (keys[2].enabled) {
                    hashMap.put(prefs.getString(keys[2].key, keys[2].defaultValue), taskDetail[i].projectName2)
                    atLeastValue = true
                }
                if (keys[3].enabled) {
                    hashMap.put(prefs.getString(keys[3].key, keys[3].defaultValue), taskDetail[i].email)
                    atLeastValue = true
                }
                if (keys[4].enabled) {
                    hashMap.put(prefs.getString(keys[4].key, keys[4].defaultValue), taskDetail[i].lastName)
                    atLeastValue = true
                }
                if (keys[5].enabled) {
                    // A zip of 0 exports NO; anything else exports YES.
                    val value = if (taskDetail[i].zip.equals("0",ignoreCase = true)) "NO" else "YES"
                    hashMap.put(prefs.getString(keys[5].key, keys[5].defaultValue), value)
                    atLeastValue = true
                }
                if (keys[6].enabled) {
                    hashMap.put(prefs.getString(keys[6].key, keys[6].defaultValue), taskDetail[i].phone)
                    atLeastValue = true
                }

                if (atLeastValue) {
                    keyList.add(hashMap)
                }
            }

            exportToCsv(keyList, commaSeparated, quote, currencyCode, "Tasks_")
        } else {
            //Tasks not found
            runOnUiThread { showNoTasksAlert(this@ImportExportActivity) }
        }
    }


    /**
     * Exports every time log with the TimeLog_ prefix. keys needs at least five entries, read by
     * fixed position; an empty list shows the no-data alert.
     */
    private fun exportTimeLogs(keys: ArrayList<TimeLogExportField>, commaSeparated: String, quote: String, currencyCode: String) {
        val keyList = ArrayList<LinkedHashMap<String?, Any?>>()
        val allKeysEnabled: MutableList<String> = ArrayList()
        val allTasksInEdit: MutableList<String> = ArrayList()
        val taskLoader = TaskLoader()
        var projectDetails: ArrayList<app.detail.ItemSummary>? = ArrayList()
        val project = ProjectDetailStore()
        val timelogDetail = TimeLogLoader().loadTimeLogs(this, "", "ALL")

        if (timelogDetail.size > 0) {

            for (i in timelogDetail.indices) {

                val hashMap = LinkedHashMap<String?, Any?>()
                var atLeastValue = false

                if (keys[0].enabled) {
                    // date holds milliseconds as text and is exported as dd-MM-yyyy.
                    hashMap[prefs.getString(keys[0].key, keys[0].defaultValue)] = AppUtils.formatDateMillis(timelogDetail[i].date!!.toLong(), "dd-MM-yyyy")
                    atLeastValue = true
                }
                if (keys[1].enabled) {
                    // The task is looked up by taskId, or by taskCode when taskId is empty. The
                    // project and task columns each do their own lookup, so a row with both
                    // enabled queries the tasks twice.
                    var task =
                        if (timelogDetail[i].taskId.equals("", ignoreCase = true)) taskLoader.loadTasksByType(this, "", timelogDetail[i].taskCode)!! else taskLoader.loadTasksByType(
                            this,
                            "",
                            timelogDetail[i].taskId
                        )!!
                    // Reset for every row, so a log whose task is not found exports an empty
                    // project name rather than the previous row's.
                    projectDetails = null
                    if (task.size > 0) {
                        // AppConstants.exportTimeLog is true only for the duration of this
                        // loadProjects call, which receives the task's firstName slot. The project
                        // name is then read from the amount slot of the first result.
                        AppConstants.exportTimeLog = true
                        projectDetails = project.loadProjects(this, "", task[0].firstName)
                        AppConstants.exportTimeLog = false
                    }
                    var projectName: String? = ""
                    if (projectDetails != null && projectDetails.size > 0) {
                        projectName = projectDetails[0].amount
                    }
                    hashMap[prefs.getString(keys[1].key, keys[1].defaultValue)] = projectName
                    atLeastValue = true
                }
                if (keys[2].enabled) {
                    val task = if (timelogDetail[i].taskId.equals("", ignoreCase = true)) taskLoader.loadTasksByType(this, "", timelogDetail[i].taskCode)!!
                    else taskLoader.loadTasksByType(this, "", timelogDetail[i].taskId)!!
                    var taskName: String? = ""
                    if (task.size > 0) {
                        taskName = task[0].name
                    }
                    hashMap[prefs.getString(keys[2].key, keys[2].defaultValue)] = taskName
                    atLeastValue = true
                }
                if (keys[3].enabled) {
                    // getDuration holds milliseconds as text, formatted by
                    // AppUtils.formatTimeMillis.
                    hashMap[prefs.getString(keys[3].key, keys[3].defaultValue)] = AppUtils.formatTimeMillis(timelogDetail[i].getDuration()!!.toLong())
                    atLeastValue = true
                }
                if (keys[4].enabled) {
                    hashMap[prefs.getString(keys[4].key, keys[4].defaultValue)] = timelogDetail[i].notes
                    atLeastValue = true
                }
                if (atLeastValue) {
                    keyList.add(hashMap)
                }
            }

            exportToCsv(keyList, commaSeparated, quote, currencyCode, "TimeLog_")

        } else {
            //Time logs not found
            runOnUiThread { showNoTimeLogsAlert(this@ImportExportActivity) }
        }
    }


    /**
     * Like every cancel* handler in this class, this only cancels the dialog it was given; which
     * is unused.
     */
    private fun cancelUnsupportedFileDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()

    }

    private fun cancelInvalidFileDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun cancelExportErrorDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()

    }

    private fun cancelBlankFileDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()

    }

    private fun cancelNotCreatedDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelInvalidDownloadDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelDownloadFailedDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelDownloadCompleteDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelNetworkDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelUrlDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelInvalidUrlDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelMissingExtensionDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun cancelUnsupportedUrlDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    /**
     * Same handling as onDropboxAuthResult, used when a token was already saved.
     */
    private fun onFileSelectionResult(resultCode: Int, data: Intent?) {
        if (resultCode != 0) {
            if (resultCode == RESULT_OK) {
                filePath = DropboxHelper.selectedFilePath
                showSelectionFragment()
            }
        }
    }
    /**
     * Runs on every dismissal, including the one from handleServiceStopped and the one from the
     * Finished Uploading button, so the service stop can run twice. Stopping a service that is not
     * running has no effect.
     */
    private fun onUploadDialogDismissed(imp: ImportExportActivity, dialog: DialogInterface) {
        imp.stopService(Intent(imp, WebService::class.java))
        imp.serverRunning = false
    }
    /**
     * Dismissing first also triggers onUploadDialogDismissed; this handler then stops the service
     * and the polling itself.
     */
    private fun onUploadFinished(imp: ImportExportActivity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        imp.stopService(Intent(imp, WebService::class.java))
        imp.serverRunning = false
    }
    private fun cancelWebUploadDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }



    /**
     * Reads its labels from imp.prefs. The exporters call it through runOnUiThread because they
     * run on the background thread.
     */
    private fun showNoDataAlert(imp: ImportExportActivity) {
        imp.appUtils.showAlertDialog(imp, imp.prefs.getString("AlertKey", "Alert"),
            imp.prefs.getString("CanNotExportKey", "No data available to Export"),
            imp.prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
            { dialog, which -> cancelNoDataDialog(dialog, which) }, null, null, false)
    }

    private fun cancelNoDataDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    /**
     * Shows the same text as showNoDataAlert, with its own cancel handler; the task and time-log
     * versions below follow the same pattern.
     */
    private fun showNoProductsAlert(import: ImportExportActivity) {
        import.appUtils.showAlertDialog(import,import.prefs.getString("AlertKey", "Alert"),
            import.prefs.getString("CanNotExportKey", "No data available to Export"),
            import.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", {
                dialog, which -> cancelNoProductsDialog(dialog, which) },null,null,false)
    }
    private fun cancelNoProductsDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun showNoTasksAlert(import: ImportExportActivity) {
        import.appUtils.showAlertDialog(import,import.prefs.getString("AlertKey", "Alert"),
            import.prefs.getString("CanNotExportKey", "No data available to Export"),
            import.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", {
                dialog, which -> cancelNoTasksDialog(dialog, which) },null,null,false)
    }
    private fun cancelNoTasksDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
    private fun showNoTimeLogsAlert(import: ImportExportActivity) {
        import.appUtils.showAlertDialog(import,import.prefs.getString("AlertKey", "Alert"),
            import.prefs.getString("CanNotExportKey", "No data available to Export"),
            import.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", {
                dialog, which -> cancelNoTimeLogsDialog(dialog, which) },null,null,false)
    }
    private fun cancelNoTimeLogsDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
