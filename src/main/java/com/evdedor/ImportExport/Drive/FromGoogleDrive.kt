/*
 * Lets the user browse their Google Drive and import one file from it, or upload a local file to
 * it. The flow starts in onActivityResult: an OK result for request code 9999 runs setupDrive,
 * which opens the account chooser. The chosen account builds the Drive client and starts
 * CountryPickerFragment, which pages through all non-trashed files on a background thread and
 * shows each page through displayFiles and populateListView. Tapping a row runs downloadFile on a
 * worker thread; it either opens a folder through openFolder and loadFolder or writes the file
 * into the download directory, stores its path in importedFilePath and finishes with RESULT_OK.
 * The threads share fileList, folderItems, filesLoaded, currentFolderName and continueLoading, and
 * every list update is posted to the UI thread.
 */
package com.evdedor.ImportExport.Drive

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.view.MenuItemCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.http.GenericUrl
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.Locale

import org.apache.commons.io.FilenameUtils

import app.detail.AppUtils as PaymentLauncher
import app.detail.AppUtils
import constants.AppConstants

class FromGoogleDrive : StatusBarActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in setupDrive with the full Drive scope; the account chooser result gives it its account
     * before buildDriveService uses it.
     */
    private lateinit var credential: GoogleAccountCredential
    lateinit var accountManager: AccountManager
    lateinit var accounts: Array<Account>
    private var driveAdapter: DashboardDataLoader? = null
    private var selectedTitle: String? = null
    /**
     * Holds the whole root listing. It is filled by CountryPickerFragment and read by the adapter,
     * by the home button and by downloadFile, which matches the tapped title against it.
     */
    private var fileList: MutableList<File>? = ArrayList()
    /**
     * Written for every file that downloadFile walks past, so when a title matches it holds that
     * file's id.
     */
    private var currentFileId = ""
    private var inFolder = false
    /**
     * Replaced with a new list on each loadFolder call and filled page by page before it is shown.
     */
    private var folderItems: MutableList<File> = ArrayList()
    /**
     * Holds whatever was last passed to openFolder, either a file id or a title; the refresh
     * button passes it back to openFolder.
     */
    private var currentFolderName = ""
    private var selectedAccountName: String? = null
    private lateinit var driveService: Drive
    private lateinit var listView: ListView
    /**
     * False while the root listing is shown, after onPostExecute runs; true once populateListView
     * has shown a page or a folder. The adapter picks its icon logic from it, home goes back to
     * the root or finishes, and refresh reloads the root or the current folder.
     */
    private var filesLoaded = false
    /**
     * Set from AppUtils.isTablet in setupDrive; when true the adapter draws titles in the large
     * text style.
     */
    var tablet = false
        private set
    private lateinit var fileTitles: Array<String?>
    var progressDialog: ProgressDialog? = null
    var actionBar: ActionBar? = null
        private set

    private var connectionChecker : PaymentLauncher? = null
    /**
     * Ends the paging loop in doInBackground after the current page once it turns false. onDestroy
     * and the error handlers set it false.
     */
    var continueLoading = true

    private var success = true

    /**
     * The Drive insert is a blocking network call, so uploadFile runs on its own thread and
     * reports back through showMessage.
     */
    private fun startUploadFile() {

        val thread = Thread { uploadFile() }
        thread.start()
    }

    /**
     * Builds one title per file in list order and gives the adapter a new titles array. An empty
     * list hides the ListView instead of showing an empty adapter.
     */
    private fun populateListView(filesList: List<File>) {
        try {
            fileTitles = arrayOfNulls<String>(filesList.size)
        } catch (e: ConcurrentModificationException) {
            e.printStackTrace()
        }
        try {
            var i = 0
            for (file in filesList) {
                fileTitles[i] = file.getTitle()
                i++
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        // Marks the shown list as a folder or page listing, so getView guesses icons from the name
        // and the home button can return to the root listing.
        filesLoaded = true
        driveAdapter = DashboardDataLoader(this, fileTitles)
        if (filesList.size > 0) {
            listView.visibility = View.VISIBLE
            listView.adapter = driveAdapter
            driveAdapter!!.notifyDataSetChanged()
            actionBar!!.invalidateOptionsMenu()
        } else {
            actionBar!!.invalidateOptionsMenu()
            listView.visibility = View.GONE
        }
    }

    /**
     * Set from the picker result under IMPORT_DRIVE_REQUEST, then replaced in uploadFile by a file
     * Uri built from the resolved path.
     */
    private var selectedFileUri: Uri? = null
    /**
     * Runs on a worker thread. It turns the content Uri into a file path through MediaStore, sends
     * the file with its resolver MIME type, and names the Drive file after the local file. Success
     * and failure are both reported through showMessage.
     */
    @Throws(IOException::class)
    private fun uploadFile() {
        try {
            var filePath: String? = getPathFromUri(selectedFileUri)
            selectedFileUri = Uri.fromFile(java.io.File(filePath!!))
            val resolver: ContentResolver = contentResolver
            val fileSrc: java.io.File? = java.io.File(selectedFileUri!!.path)
            // FileContent streams the local file as the request body, and resolver.getType
            // supplies its MIME type.
            val body =
                FileContent(resolver.getType(selectedFileUri!!), fileSrc)

            showMessage("selected " + selectedFileUri!!.path + " upload")
            val fileMetadata = File()
            fileMetadata.setTitle(fileSrc!!.name)
            fileMetadata.setMimeType(resolver.getType(selectedFileUri!!))
            // Uses the files().insert call with title and MIME type as metadata; execute blocks
            // until the upload finishes.
            val file = driveService.files().insert(fileMetadata, body).execute()
            if (file != null) showMessage("uploaded " + file.title)
        } catch (exception: UserRecoverableAuthIOException) {
            // Opens the consent screen. An OK result under REQUEST_AUTHORIZATION starts a new
            // listing through CountryPickerFragment, and the upload is not retried.
            startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
        } catch (e: IOException) {
            e.printStackTrace()
            showMessage("transfer error $e")
        }
    }

    /**
     * Builds a one-button alert with texts from prefs and built-in defaults; the button only
     * cancels the dialog.
     */
    private fun showAlert(message: String) {
        dialogHelper!!.showAlertDialog(this,
            prefs!!.getString("AlertKey", "Alert"),
            message,
            prefs!!.getString("OkeyKey", "OK"),
            "no",
            false,
            false,
            "no",
            { dialog, which -> dismissDialog(dialog, which) },
            null,
            null,
            false)
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private var dialogHelper : AppUtils? = null
    private var prefs: SharedPreferences? = null

    /**
     * The MI_Pref preferences and the AppUtils helper are created here because showAlert, the
     * options menu and onActivityResult all dereference them with !!.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("From google drive", "on create")
        connectionChecker = PaymentLauncher(this)
        prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        dialogHelper = AppUtils(this)
        dialogHelper!!.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS))
    }

    //region onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every path through this when either starts a Drive step or finishes the activity;
        // unknown request codes finish with RESULT_OK.
        when (requestCode) {
            REQUEST_ACCOUNT_PICKER -> {
                // A cancelled chooser, or one without extras, closes the activity instead of
                // leaving an empty list.
                if (resultCode == RESULT_OK && data != null && data.extras != null) {
                    selectedAccountName =
                        data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    val editor = prefs!!.edit()
                    editor.putString("driveaccount", selectedAccountName)
                    // commit writes synchronously, so the next setupDrive read of "driveaccount"
                    // sees this account.
                    editor.commit()
                    Log.e("TAG ", "onActivityResult called$selectedAccountName")
                    if (selectedAccountName != null) {
                        credential.selectedAccountName = selectedAccountName
                        driveService = buildDriveService(credential)
                        // The Drive client must exist before the listing task starts, because
                        // doInBackground dereferences driveService at once.
                        CountryPickerFragment().execute()
                    }
                } else {
                    finish()
                }
            }
            // Reached after a consent screen. OK retries the listing; any other result sends the
            // user back to the account chooser.
            REQUEST_AUTHORIZATION -> {
                Log.e("from goggle drive",
                    "onActivityResult called: request authorization")
                if (resultCode == RESULT_OK) {
                    CountryPickerFragment().execute()
                } else {
                    startActivityForResult(credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER)
                }
            }
            // data is dereferenced with !!, so this branch expects a picker result that carries a
            // Uri.
            IMPORT_DRIVE_REQUEST -> {
                selectedFileUri = data!!.data
                startUploadFile()
            }
            // setupDrive runs only when this result comes back OK; any other result closes the
            // activity with RESULT_OK.
            9999 -> {
                if (resultCode == RESULT_OK) {
                    setupDrive()
                } else {
                    setResult(RESULT_OK)
                    finish()
                }
            }
            else -> {
                setResult(RESULT_OK)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    //endregion
    //region onCreateOptionsMenu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The refresh lookup is posted so it runs after this method returns and the menu has been
        // inflated; setupRefreshButton uses ?. in case the view is still absent.
        menuInflater.inflate(R.menu.drive, menu)
        val handler = Handler()
        handler.post { setupRefreshButton() }

        //tint the refresh icon black for the default theme
        if (prefs!!.getString("themeSelectedColor", "") ==
            AppUtils.defaultThemeColor) {
            // Under the default theme the refresh icon is tinted black through AppCompatResources,
            // so it works on all API levels.
            val colorStates: ColorStateList? =
                androidx.appcompat.content.res.AppCompatResources.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.img_refresh), colorStates)
        }
        return true
    }

    //endregion
    public override fun onDestroy() {
        super.onDestroy()
        // Cleared before anything else, so a listing still running in doInBackground stops after
        // its current page.
        continueLoading = false
        try {
            fileList!!.clear()
            listView.adapter = null
            CountryPickerFragment().cancel(true)
            finish()
        } catch (ex: Exception) {
            finish()
        }
    }

    //region onItemClick
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        onFileSelected(position)
    }

    //endregion
    //region onFileSelected
    private fun onFileSelected(position: Int) {
        // The adapter holds titles only, so the item is a String, and downloadFile later finds the
        // Drive file by that title.
        val item = listView.getItemAtPosition(position)
        selectedTitle = item as String
        actionBar!!.setTitle(selectedTitle)
        // Downloading needs the network, so it runs off the UI thread.
        val thread = Thread { downloadFile() }
        thread.start()
    }

    //endregion
    inner class DashboardDataLoader(
        context: Context?,
        private val titleValue: Array<String?>,
    ) : ArrayAdapter<String>(context!!, R.layout.row_drive, titleValue) {
        /**
         * The adapter draws each row from a fresh inflation of row_drive and never reuses
         * convertView. mContext falls back to the application context if the constructor got null.
         */
        private var mContext: Context?
        private var inflater: LayoutInflater? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            if (mContext == null) {
                mContext = applicationContext
            }
            inflater =
                mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var title: TextView
            var imgDrill: ImageView
            var rowView: View? = null

                rowView = inflater!!.inflate(R.layout.row_drive, parent, false)
                title = rowView!!.findViewById(R.id.textView1)
                imgDrill = rowView.findViewById(R.id.imageView1)
                val imgIcon = rowView.findViewById<ImageView>(R.id.imageView6)
                title.text = titleValue[position]
                // At the root, icons come from Drive metadata, but only when fileList and the
                // titles line up one to one. A folder listing has no metadata to hand, so its
                // icons are guessed from the file name.
                if (!filesLoaded) {
                    // Checks that the sizes match and that the titles match at the same position,
                    // ignoring case, so a row never takes metadata from another file. On a
                    // mismatch the row keeps its layout's default icon.
                    if (fileList!!.size == titleValue.size) {
                        val item1: File =
                            fileList!![position]
                        if (item1.title.equals(titleValue[position], true)) {
                            val item: File = fileList!![position]
                            // A Drive folder has no downloadUrl and its MIME type contains
                            // "folder", for example application/vnd.google-apps.folder; it gets
                            // the folder icon and the drill-in arrow.
                            if (item.downloadUrl == null && item.mimeType.contains("folder")) {
                                title.text = titleValue[position]
                                imgDrill.visibility = View.VISIBLE
                                imgIcon.setImageResource(R.mipmap.ic_folder_blue_36dp)
                            } else {
                                // Case-insensitive suffix check: "Photo.JPG" lowercases to
                                // "photo.jpg" and gets the photo icon; any other file gets the
                                // generic file icon.
                                if (titleValue[position]!!.lowercase(Locale.getDefault()).endsWith("png") || titleValue[position]!!.lowercase(Locale.getDefault()).endsWith("jpg") || titleValue[position]!!.lowercase(Locale.getDefault()).endsWith("jpeg")) {
                                    imgIcon.setImageResource(R.mipmap.ic_photo_grey_600_36dp)
                                } else {
                                    imgIcon.setImageResource(R.mipmap.ic_insert_drive_file_blue_36dp)
                                }
                                title.text = titleValue[position]
                                imgDrill.visibility = View.GONE
                            }
                        }
                    }
                    actionBar!!.invalidateOptionsMenu()
                } else {
                        // FilenameUtils.getExtension returns the text after the last dot, so
                        // "a.b.PNG" gives "png".
                        val ext = FilenameUtils.getExtension(titleValue[position]!!.lowercase(Locale.getDefault()))
                    Log.e("value[position]", titleValue[position]!!);
                    // Without metadata, any name containing a dot counts as a file: "report.pdf"
                    // gets the file icon, and "Reports" gets the folder icon and arrow.
                    if (titleValue[position]!!.contains(".")) {
                        imgDrill.visibility = View.GONE
                        when (ext) {
                            "png", "jpg", "jpeg" -> imgIcon.setImageResource(R.mipmap.ic_photo_grey_600_36dp)
                            else -> imgIcon.setImageResource(R.mipmap.ic_insert_drive_file_blue_36dp)
                        }
                    }
                    else{
                        imgDrill.visibility = View.VISIBLE
                        imgIcon.setImageResource(R.mipmap.ic_folder_blue_36dp)
                    }

                    actionBar!!.invalidateOptionsMenu()
                    title.text = titleValue[position]
                }
                // Below API 23 only the two-argument setTextAppearance exists, so the branch picks
                // the overload by SDK level.
                if (tablet) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        title.setTextAppearance(this@FromGoogleDrive,
                            android.R.style.TextAppearance_Large)
                    } else {
                        title.setTextAppearance(android.R.style.TextAppearance_Large)
                    }
                }

            return rowView
        }

        init {
            mContext = context
        }
    }

    /**
     * Network is checked first. Without it, only Play Services problems are shown, as a toast, and
     * nothing else happens.
     */
    private fun setupDrive() {
        if (AppUtils.isNetworkAvailable(this)) {
            val sharedPref =
                getSharedPreferences("MI_Pref", MODE_PRIVATE)

            // Copies the last saved account name into the shared constant before the chooser runs.
            AppConstants.driveAccount = sharedPref.getString("driveaccount", "")
            // Requests the full Drive scope, which covers both the files().list and insert calls
            // and the download requests.
            credential = GoogleAccountCredential.usingOAuth2(applicationContext, mutableListOf("https://www.googleapis.com/auth/drive"))
            accountManager = AccountManager.get(this)
            accounts = accountManager.getAccountsByType("com.google")
            tablet = AppUtils.isTablet(this)
            if (accounts.size > 0 || accounts.size == 0) {
                startActivityForResult(credential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER)
            } else {
                showAccountPicker()
            }
            // The chooser result arrives after this method returns, so setContentView and init
            // have already set listView by the time the listing task uses it.
            setContentView(R.layout.fileimport)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
            upArrow.setColorFilter(resources.getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            // The default theme swaps the white-tinted back arrow for ic_arrow_back.
            if (sharedPref.getString("themeSelectedColor", "") ==
                AppUtils.defaultThemeColor) {
                val actionBar = supportActionBar
                actionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            }
            actionBar = supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setTitle(sharedPref.getString("DriveTitleKey", "Drive"))
            // This dialog is replaced by the one created in onPreExecute when the listing starts.
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(sharedPref.getString("PleaseWaitMsg",
                "Please wait..."))
            progressDialog!!.setCanceledOnTouchOutside(false)
            // Binds listView and the click listener; listView is lateinit and must be set before
            // any listing is shown.
            init()
        } else {
            // Maps the Play Services status to a toast: an update message when the installed
            // version is too old, a download message for any other failure.
            val connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
            if (connectionStatusCode != ConnectionResult.SUCCESS) {
                when (connectionStatusCode) {
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> Toast.makeText(this,
                        "UpdateGoogleServices",
                        Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(this,
                        "DownloadGoogleServices",
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * This copies the stream in 1024-byte chunks until read returns -1. The output is closed in
     * finally even when a write fails. The input stream stays open for the caller to close.
     * Returns false when the file could not be opened or the copy failed part way.
     */
    private fun writeStreamToFile(downloadFile: java.io.File, `in`: InputStream): Boolean {
        val out: OutputStream
        try {
            out = FileOutputStream(downloadFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            success = false
            return false
        }
        try {
            try {
                val buf = ByteArray(1024)
                var len = 0
                while (`in`.read(buf).also { len = it } != -1) {
                    out.write(buf, 0, len)
                }
                out.flush()
            } finally {
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    //region showAccountPicker
    private fun showAccountPicker() {
        // The positive button goes to addGoogleAccount and the negative one to
        // exitOnAccountCancel, so both choices leave this activity.
        dialogHelper!!.showAlertDialog(this,
            "no",
            "Accounts",
            prefs!!.getString("OkeyKey", "OK"),
            resources.getString(R.string.cancel),
            false,
            false,
            "no",
            { dialog, which -> addGoogleAccount(dialog, which) },
            { di, i ->
                exitOnAccountCancel(
                    di,
                    i
                )
            },
            null,
            false)
    }

    //endregion
    //region init
    private fun init() {
        // The row click listener is this activity, so taps reach onItemClick and then
        // onFileSelected.
        listView = findViewById<View>(R.id.listView1) as ListView
        listView.onItemClickListener = this
    }

    //endregion
    //region addGoogleAccount
    private fun addGoogleAccount(di: DialogInterface, i: Int) {
        try {
            di.dismiss()
            // Starts the system flow for adding a Google account. The activity then finishes, so
            // it starts again from scratch afterwards.
            accountManager.addAccount("com.google", null, null, null, this, null, null)
            finish()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    //endregion
    private fun exitOnAccountCancel(di: DialogInterface, i: Int) {
        di.dismiss()
        finish()
    }

    //region openFolder
    private fun openFolder(folderName: String) {
        // Stored before the thread starts so that refresh can reload the same folder.
        currentFolderName = folderName
        val thread = Thread { loadFolder(folderName) }
        thread.start()
    }

    private fun loadFolder(folderId: String) {
        // A new list each time, so items from an earlier folder or refresh are not mixed in.
        folderItems = ArrayList()
        var request: Drive.Files.List? = null
        // quotes and backslashes must be escaped inside a Drive query literal
        val escapedId = folderId.replace("\\", "\\\\").replace("'", "\\'")
        // Pages until Drive returns no next token. For a folder with 250 items and pages of 100,
        // it makes three requests and shows all 250 once at the end.
        do {
            val fileList: MutableList<File> = ArrayList()
            try {
                // continue from the page token of the previous request
                val pageToken = request?.pageToken
                // A new request is built for each page, because the previous one only supplies the
                // token.
                request = driveService.files().list()
                request.setPageToken(pageToken)
                val files: FileList =
                    request.setQ("'$escapedId' in parents and trashed=false")
                        .execute()
                fileList.addAll(files.items)
                request.setPageToken(files.nextPageToken)
                folderItems.addAll(fileList)
            } catch (e: IOException) {
                println("An error occurred: $e")
                // A failed page clears the token, so the loop ends and shows whatever pages were
                // already collected.
                request!!.setPageToken(null)
            }
        } while (request!!.getPageToken() != null &&
            request.getPageToken().length > 0
        )
        // Shown once after all pages, unlike the root listing, which shows each page as it
        // arrives.
        displayFiles(folderItems)
    }

    //endregion
    //region onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // In a folder or page listing, home rebuilds the root listing from fileList
                // without refetching; at the root it closes the activity.
                if (filesLoaded) {
                    filesLoaded = false
                    // Rebuilt in fileList order with filesLoaded false, so getView's metadata
                    // check finds matching positions.
                    fileTitles = arrayOfNulls<String>(fileList!!.size)
                    var i = 0
                    for (file in fileList!!) {
                        fileTitles[i] = file.title
                        i++
                    }
                    actionBar!!.setTitle(prefs!!.getString("DriveTitleKey",
                        "Drive"))
                    driveAdapter = DashboardDataLoader(this, fileTitles)
                    if (fileList!!.size > 0) {
                        listView.visibility = View.VISIBLE
                        listView.adapter = driveAdapter
                        driveAdapter!!.notifyDataSetChanged()
                        actionBar!!.invalidateOptionsMenu()
                    } else {
                        listView.visibility = View.GONE
                    }
                } else {
                    finish()
                }
            }
            R.id.img_refresh -> {
                // At the root the whole Drive listing is fetched again; in a folder, the folder
                // last passed to openFolder is reloaded.
                if (!filesLoaded) {
                    CountryPickerFragment().execute()
                } else if (!TextUtils.isEmpty(currentFolderName)) {
                    inFolder = true
                    openFolder(currentFolderName)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion
    //region onRefreshLongClick
    private fun onRefreshLongClick(view: View): Boolean {
        // Returning false leaves the long press unconsumed.
        return false
    }

    //endregion
    override fun onClick(v: View) {
    }

    //region setupRefreshButton
    private fun setupRefreshButton() {
        // The refresh view may not exist yet, so a missing view is skipped instead of throwing.
        val refreshButton = findViewById<View>(R.id.img_refresh)
        refreshButton?.setOnLongClickListener { view -> onRefreshLongClick(view) }
    }

    //endregion
    private fun displayFiles(files: List<File>) {
        // Called from worker threads and the AsyncTask background, so the adapter and views are
        // only touched on the UI thread.
        runOnUiThread { populateListView(files) }
    }

    fun showMessage(message: String) {
        // Called from the upload and download threads, so the dialog is built on the UI thread.
        runOnUiThread {
            showAlert(message)
        }
    }

    inner class CountryPickerFragment : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Shows a new, non-cancellable progress dialog and hands it to
         * AppUtils.attachProgressDialog.
         */
        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@FromGoogleDrive)
            if (progressDialog != null) {
                progressDialog!!.setMessage("Please wait...")
            }
            if (progressDialog != null) {
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
            if (progressDialog != null) {
                progressDialog!!.show()
            }
            AppUtils.attachProgressDialog(
                this@FromGoogleDrive, progressDialog
            )
            // a listing stopped by a failed page or the consent screen pages through again
            continueLoading = true
        }

        /**
         * After the last page the list is rebuilt from the full fileList with filesLoaded false,
         * so icons come from Drive metadata and not from the name heuristic.
         */
        @SuppressLint("RestrictedApi")
        override fun onPostExecute(dGDriveModel: Void?) {
            super.onPostExecute(dGDriveModel)
            Log.e("from google drive", "get drive content: post execute")
            try {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (ignored: Exception) {
            } finally {
                progressDialog = null
            }

            // populateListView set this to true for every page, so it is reset here to mark the
            // root listing.
            filesLoaded = false
            fileTitles = arrayOfNulls<String>(fileList!!.size)
            var i = 0
            for (file in fileList!!) {
                fileTitles[i] = file.title
                i++
            }
            driveAdapter = DashboardDataLoader(this@FromGoogleDrive, fileTitles)
            if (fileList!!.size > 0) {
                listView.visibility = View.VISIBLE
                listView.adapter = driveAdapter
                driveAdapter!!.notifyDataSetChanged()
            } else {
                listView.visibility = View.GONE
            }
            if (actionBar != null) {
                actionBar!!.invalidateOptionsMenu()
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Each run starts from an empty list; pages are appended as they arrive.
            fileList = ArrayList()
            val service = driveService.files()
            // If there is no files service the session dialog leads back to the account chooser
            // instead of listing.
            if (service != null) {
                var request: Drive.Files.List? = null
                do {
                    Log.e("from google drive", "get drive content:in background execute")
                    try {
                        Log.e("TAG ", "getDriveContents called")
                        // continue from the page token of the previous request
                        val pageToken = request?.pageToken
                        // Each page has its own request, carrying the token copied from the
                        // previous one; only trashed=false filters the results, so files from
                        // every folder appear.
                        request = service.list()
                        request.setPageToken(pageToken)
                        request.setQ("trashed=false")
                        val files: FileList = request.execute()
                        fileList!!.addAll(files.items)
                        request.setPageToken(files.nextPageToken)
                        // The dialog is dismissed after the first page arrives, because the list
                        // is already visible from then on.
                        if (fileList != null) {
                            try {
                                if (progressDialog != null && progressDialog!!.isShowing) {
                                    progressDialog!!.dismiss()
                                }
                            } catch (ignored: Exception) {
                            } finally {
                                progressDialog = null
                            }
                        }
                        // a copy: the next page is added to fileList while the UI thread reads this one
                        displayFiles(ArrayList(fileList!!))
                    } catch (exception: UserRecoverableAuthIOException) {
                        exception.printStackTrace()
                        // The consent screen's result comes back under REQUEST_AUTHORIZATION, and
                        // this loop stops until then.
                        startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
                        continueLoading = false
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Clearing the token and the flag ends the loop; the pages already shown
                        // stay, and onPostExecute still rebuilds from them.
                        request?.setPageToken(null)
                        continueLoading = false
                    }catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                        request?.setPageToken(null)
                        continueLoading = false
                    }
                } while (request!!.getPageToken() != null && request.getPageToken().isNotEmpty() && continueLoading)
            } else {
                // Dialogs must be built on the UI thread, and doInBackground does not run there.
                runOnUiThread { showSessionExpiredDialog() }
            }
            return null
        }

        private fun showSessionExpiredDialog(){
            dialogHelper!!.showAlertDialog(this@FromGoogleDrive,
                prefs!!.getString("AlertKey", "Alert"),
                "Session is expired please login again",
                prefs!!.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> onSessionDialogOk(dialog, which) },
                null,
                null,
                false)
        }

        private fun onSessionDialogOk(dialog: DialogInterface, which: Int){
            dialog.cancel()
            // Sends the user back to the account chooser, whose result rebuilds the client and
            // reruns the listing.
            startActivityForResult(credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER)
        }
    }


    //region buildDriveService
    private fun buildDriveService(credential: GoogleAccountCredential): Drive {
        // Creates the Drive v2 client, whose requests are authorised by the credential's chosen
        // account.
        return Drive.Builder(AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential).build()
    }
    //endregion
    //region downloadFile
    private fun downloadFile() {
        try {
            // Checks every root entry against the tapped title, ignoring case. The loop does not
            // stop at the first match, so two files with the same title are both handled unless
            // the first one finishes the activity.
            for (file in fileList!!) {
                currentFileId = file.id
                if (file.title.equals(selectedTitle, true)) {
                    // A non-empty downloadUrl marks content that can be fetched directly with an
                    // authorised GET on the client's requestFactory.
                    if (file.downloadUrl != null && file.downloadUrl.length > 0) {
                        try {
                            val resp =
                                driveService.requestFactory.buildGetRequest(GenericUrl(file.downloadUrl))
                                    .execute()
                            // The file extension is checked only after the download response has
                            // come back; unsupported types only show a message.
                            if (AppUtils.isSupportedFile(file.fileExtension)) {
                                val downloadFile = resp.content
                                try {
                                    val downloadDir =
                                        java.io.File(AppUtils.getDownloadDirectory(this))
                                    // mkdir creates only the last path element, so the parent of
                                    // the download directory must already exist.
                                    if (!downloadDir.exists()) {
                                        downloadDir.mkdir()
                                    }
                                    val finalLocation =
                                        java.io.File(AppUtils.getDownloadDirectory(this),
                                            file.title)
                                    val toDisplay = file.title
                                    // The Drive title is used as a local file name, so the target
                                    // must resolve inside the download directory; for example a
                                    // title of "../x" resolves outside it and is refused.
                                    if (!isInsideDirectory(downloadDir, finalLocation)) {
                                        showMessage("File not supported!!!")
                                    } else if (finalLocation.isDirectory()) {
                                        // An existing local directory with the same name opens as
                                        // a Drive folder with the title as its parent value.
                                        inFolder = true
                                        openFolder(toDisplay)
                                    } else {
                                        showMessage("importing")
                                        // The path is stored in the static importedFilePath before
                                        // the write, and the activity then finishes with
                                        // RESULT_OK once the whole file is written; a failed write
                                        // keeps the list open.
                                        importedFilePath = finalLocation.path
                                        if (writeStreamToFile(finalLocation, downloadFile)) {
                                            try {
                                                setResult(RESULT_OK)
                                            } catch (e: Exception) {
                                                success = false
                                            }
                                            finish()
                                        } else {
                                            showMessage("transfer error")
                                        }
                                    }
                                } finally {
                                    // Closes the download stream, which writeStreamToFile leaves
                                    // open, whichever branch ran above.
                                    downloadFile.close()
                                }
                            } else {
                                showMessage("File not supported!!!")
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else if (file.mimeType.contains("folder")) {
                        // A Drive folder without downloadUrl opens with its own id as the parent
                        // used in loadFolder's query.
                        inFolder = true
                        openFolder(currentFileId)
                    } else {
                        showMessage("File not supported!!!")
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the loop ends it quietly, with no message to the user.
            success = false
        }
    }

    //endregion

    @Throws(IOException::class)
    private fun isInsideDirectory(base: java.io.File, target: java.io.File): Boolean {
        // Canonical paths resolve "." and ".." parts and symlinks, so the comparison works on the
        // real locations.
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // The separator stops sibling prefixes from matching: base /data/dl matches /data/dl/a but
        // not /data/dl2/a. trimEnd keeps a root base "/" from becoming "//".
        return targetPath == basePath ||
            targetPath.startsWith(basePath.trimEnd(java.io.File.separatorChar) + java.io.File.separator)
    }

    companion object {
        /**
         * Request codes that onActivityResult tells apart; any other code it receives finishes the
         * activity.
         */
        private const val IMPORT_DRIVE_REQUEST = 4
        private const val REQUEST_ACCOUNT_PICKER = 1
        private const val REQUEST_AUTHORIZATION = 2

        @JvmField
        var importedFilePath: String? = null
    }

    /**
     * Reads the MediaStore DATA column of the first row for the Uri; the !! on query throws if the
     * resolver returns no cursor.
     */
    fun getPathFromUri(uri: Uri?): String {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor: Cursor = contentResolver.query(uri!!, projection, null, null, null)!!
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }
}
