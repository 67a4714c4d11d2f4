/*
 * Shows a dialog for the auto backup settings: the interval, how many backups to keep and the
 * folder. It reads and writes one comma-separated preference string, "Autobackup", laid out as
 * interval label, keep count, path and last backup time in milliseconds. initViews fills the
 * controls from that string, and the folder picker and permission request go through
 * ActivityResultHelper. Done leads to submitSelection, then updateAutoBackup, which may create a
 * backup, saves the settings, rebuilds backupList with loadBackupFiles and prunes it with
 * pruneOldBackups. The host activity hears about the outcome through OnAutoBackupPositiveClick.
 */
package com.evdedor.BackupRestore

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import app.databinding.AutoBackupDialogBinding
import app.detail.AppUtils
import app.document.UriPathResolver
import app.template.settings.BaseFragment
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlin.math.roundToInt

/**
 * Labels are compared with values from preferences (DailyKey, WeeklyKey and so on), so the stored
 * interval is the shown label text, not a fixed code.
 */
class AutoBackupDialogFragment : BaseFragment() {

    /**
     * Built in onCreateView's sibling onCreateDialog; must exist before dismiss or show paths
     * touch it.
     */
    private lateinit var myDialog: Dialog


    /**
     * The host activity must implement this interface: onAttach only logs a failed cast, so the
     * field stays uninitialized and the first callback would throw.
     */
    lateinit var onAutoBackupPositiveClick: OnAutoBackupPositiveClick

    private var _binding: AutoBackupDialogBinding? = null
    private var rootView: View? = null

    /**
     * Only results launched with this code are treated as folder picks in handleFolderResult.
     */
    private val folderRequestCode = 5012
    private val permissionRequestCode = 5011
    private var activityResultHelper: ActivityResultHelper? = null


    /**
     * Rebuilt from scratch by each loadBackupFiles call; each map holds one backup's filename,
     * size, display date, modified millis, path and, for document-tree entries, doc_uri.
     */
    private var backupList = ArrayList<HashMap<String, String>>()

    /**
     * Fallback keep count, used when the field is empty under Off and when handleFolderResult
     * finds no complete stored string.
     */
    private var autoBackupCount = "5"

    /**
     * The cast has to happen here, before any click handler or updateAutoBackup reports back to
     * the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            onAutoBackupPositiveClick = activity as OnAutoBackupPositiveClick
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The dialog is rebuilt rather than adjusted, so onCreateDialog measures the display again for
     * the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
        show(requireFragmentManager(), tag)
    }

    /**
     * Sizes the window from the current display: for example, a 1080 x 2400 screen gives 972 x
     * 1680 pixels.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        /* Setting dialog full width ==*/
        val root = RelativeLayout(activity)
        val display = requireActivity().windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val mDeviceWidth = metrics.widthPixels
        val mDeviceHeight = metrics.heightPixels
        root.layoutParams = ViewGroup.LayoutParams(mDeviceWidth, mDeviceHeight)
        val rootParam = root.layoutParams

        // Width keeps 90% of the display width and height keeps 70% of the display height, rounded
        // to the nearest pixel.
        rootParam.width = (mDeviceWidth - mDeviceWidth * 0.1).roundToInt()
        rootParam.height = (mDeviceHeight - mDeviceHeight * 0.3).roundToInt()

        root.layoutParams = ViewGroup.LayoutParams(rootParam.width, rootParam.height)
        myDialog = Dialog(requireContext())
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(root)
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        // On tablets the width follows the content while the height stays at 70% of the display.
        if (AppUtils.isTablet(requireActivity())){
            myDialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, rootParam.height)
        } else {
            myDialog.window!!.setLayout(rootParam.width, rootParam.height)
        }
        return myDialog

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AutoBackupDialogBinding.inflate(inflater, container, false)
        // The helper is bound to the host activity here, so folder and permission launches only
        // work after onCreateView has run.
        activityResultHelper = ActivityResultHelper(activity as AppCompatActivity)
        rootView = binding.root
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    // Helper function to format file size
    private fun formatFileSize(size: Long): String {
        // Uses integer division, so 1536 gives "1 KB" and 5,500,000 gives "5 MB"; only a negative
        // size reaches the final branch.
        val KB = 1024L
        val MB = KB * 1024L
        val GB = MB * 1024L
        val TB = GB * 1024L
        return when {
            size in 0..<KB -> "$size B"
            size in KB..<MB -> "${size / KB} KB"
            size in MB..<GB -> "${size / MB} MB"
            size in GB..<TB -> "${size / GB} GB"
            size >= TB -> "${size / TB} TB"
            else -> "$size Bytes"
        }
    }

    /**
     * Holds either a plain folder path or, after a folder pick, the tree URI string; onDoneClick
     * compares it with the default path.
     */
    private var selectedPath: String = ""

    /**
     * Checks only the read permission, although requestStoragePermission asks for read and write.
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!
    @SuppressLint("SimpleDateFormat", "Range")
    private fun initViews() {
        // An empty stored value splits into a single empty element, so it takes the Off branch
        // further down with the default path and a count of "5".
        var autoBackupString = preferences.getString("Autobackup", "")
        var autoBackupArray = autoBackupString!!.split(",").toTypedArray()
        // When an active interval is stored but the folder URI is missing or no longer valid, the
        // path falls back to the default folder and the last backup time is reset to 0, so the
        // next run backs up at once.
        if (autoBackupArray.size>2 && (!autoBackupArray[0].equals(preferences.getString(
                "OffLableKey", "Off"), ignoreCase = true)
                    && (preferences.getString("FOLDER_PERMISSION_URI", "") == ""
                    || !allFunction.isUriPermissionValid(requireActivity(),
                    preferences.getString("FOLDER_PERMISSION_URI", ""))))){
            autoBackupArray[2] = AppUtils.getAutoBackUpDefaultPath(requireActivity())
            val edit = preferences.edit()
            edit.putString(
                "Autobackup",
                autoBackupArray[0] + "," + (autoBackupArray[1]) + "," + autoBackupArray[2] + "," + "0"
            )
            edit.apply()
            selectedPath = (AppUtils.getAutoBackUpDefaultPath(requireActivity()))
            autoBackupString = preferences.getString("Autobackup", "")
            autoBackupArray = autoBackupString!!.split(",").toTypedArray()
        }
        binding.keepLastBackUpInputLayout.hint =
            preferences.getString("keepLastBackupLable", "Keep last Backup:")

        binding.autoBackupText.text =
            preferences.getString("AutoBackupTitle", "Auto Backup")

        // select the stored interval
        if (!autoBackupArray[0].equals("", ignoreCase = true)) {
            // Matching is case-insensitive against the current label preferences; a stored label
            // that matches none of them checks Daily.
            if (autoBackupArray[0].equals(
                    preferences.getString("DailyKey", "Daily"), ignoreCase = true
                )
            ) {
                binding.dailyRadioButton.isChecked = true
            } else if (autoBackupArray[0].equals(
                    preferences.getString("WeeklyKey", "Weekly"), ignoreCase = true
                )
            ) {
                binding.weeklyRadioButton.isChecked = true
            } else if (autoBackupArray[0].equals(
                    preferences.getString("MonthlyKey", "Monthly"), ignoreCase = true
                )
            ) {
                binding.monthlyRadioButton.isChecked = true
            } else if (autoBackupArray[0].equals(
                    preferences.getString("OffLableKey", "Off"), ignoreCase = true
                )
            ) {
                binding.offRadioButton.isChecked = true
            } else {
                binding.dailyRadioButton.isChecked = true
            }

            // Restores the stored path and keep count into the fields; selectedPath must match the
            // path so onDoneClick can decide whether storage permission is needed.
            if (autoBackupArray.size >= 2) {
                selectedPath = autoBackupArray[2]
                binding.backUpFilePathEditText.setText(autoBackupArray[2])
            }
            if (autoBackupArray.isNotEmpty()) binding.lastBackUpEditText.setText(
                autoBackupArray[1]
            )
        } else {
            // Empty settings mean first use: Off, the default folder and a keep count of 5.
            binding.offRadioButton.isChecked = true
            selectedPath = AppUtils.getAutoBackUpDefaultPath(requireActivity())
            binding.backUpFilePathEditText.setText(AppUtils.getAutoBackUpDefaultPath(requireActivity()))
            binding.lastBackUpEditText.setText("5")
        }

        // move the cursor to the end of the text
        binding.lastBackUpEditText.setSelection(binding.lastBackUpEditText.text.toString().trim { it <= ' ' }.length)


        // set title and defaultFileLocation
        binding.dailyRadioButton.text = preferences.getString("DailyKey", "Daily")
        binding.offRadioButton.text = preferences.getString("OffLableKey", "Off")
        binding.weeklyRadioButton.text = preferences.getString("WeeklyKey", "Weekly")
        binding.monthlyRadioButton.text = preferences.getString("MonthlyKey", "Monthly")
        binding.locationText.text = preferences.getString("PathKey", "Path")
        binding.doneText.text = preferences.getString("DoneKey", "Done")
        binding.cancelText.text = preferences.getString("CancelKey", "Cancel")

        // Both action texts turn black for the light theme; otherwise they take the stored theme
        // color, with #007aff as the fallback, which parseColor must be able to read.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            binding.cancelText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.doneText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        } else {
            binding.cancelText.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor",
                "#007aff")))
            binding.doneText.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor",
                "#007aff")))
        }

        // Set up path, cancel and done listeners
        binding.backUpFilePathEditText.setOnClickListener { onPathButtonClick(it) }
        binding.cancelText.setOnClickListener { onCancelClick(it) }
        binding.doneText.setOnClickListener { onDoneClick(it) }
    }

    /**
     * The path field opens the system folder picker instead of taking typed input.
     */
    private fun onPathButtonClick(view: View) {
        openFolderPicker(folderRequestCode)
    }

    /**
     * Nothing is saved on Cancel; the host only receives the word "Cancel".
     */
    private fun onCancelClick(view: View) {
        dismiss()
        onAutoBackupPositiveClick.onOptionSelected("Cancel")
    }

    /**
     * Saving into the default folder goes ahead without storage permission; any other path asks
     * for it first, and submitSelection runs from the permission result.
     */
    private fun onDoneClick(view: View) {
        if (!hasStoragePermission()) {
            if (selectedPath == AppUtils.getAutoBackUpDefaultPath(requireActivity()))
                submitSelection()
            else
                requestStoragePermission()
        } else {
            submitSelection()
        }
    }

    /**
     * The result returns through the helper's callback, so handleFolderResult gets the same
     * request code that was passed in here.
     */
    private fun openFolderPicker(requestCode: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        activityResultHelper?.launch(requestCode, intent) { result, data ->
            handleFolderResult(requestCode, result, data)
        }
    }

    private fun handleFolderResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and results for other request codes leave settings unchanged.
        if (requestCode == folderRequestCode && resultCode == Activity.RESULT_OK) {
            val treeUri: Uri? = data?.data
            treeUri?.let {
                // Decoding turns an encoded ":" back into a plain colon before the root check.
                val decodedUri = Uri.decode(it.toString())
                // a tree uri ending with ':' points at the storage root
                if (decodedUri.endsWith(":")) {
                    Toast.makeText(requireContext(), "Cannot use root folder!", Toast.LENGTH_SHORT).show()
                } else {
                    // The grant is made persistable so later backups can write to the folder after
                    // the app restarts.
                    requireActivity().contentResolver.takePersistableUriPermission(
                        it,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )

                    val edit: SharedPreferences.Editor = preferences.edit()
                    // The tree URI is turned into its document URI and then into a readable path,
                    // which is what the text field and the stored string show.
                    val path = UriPathResolver.getPath2(requireContext(),
                        DocumentsContract.buildDocumentUriUsingTree(
                            it,
                            DocumentsContract.getTreeDocumentId(
                                it
                            )
                        ))
                    // The stored keep count and last backup time are kept. When no complete value
                    // is stored, autoBackupCount and "0" are used instead.
                    val storedArray = (preferences.getString("Autobackup", "") ?: "").split(",")
                    // Only a full four-part string supplies the count and time; for example
                    // "Weekly,3,/x,1700000000000" keeps 3 and that time.
                    val storedCount = if (storedArray.size >= 4) storedArray[1] else autoBackupCount
                    val storedTime = if (storedArray.size >= 4) storedArray[3] else "0"
                    // The interval saved here is the radio button checked at the moment of the
                    // pick, not necessarily the stored one.
                    edit.putString(
                        "Autobackup",
                        rootView!!.findViewById<RadioButton>(binding.intervalRadioGroup.checkedRadioButtonId).text.toString() + "," + storedCount + "," + path + "," + storedTime
                    )
                    edit.putString("FOLDER_PERMISSION_URI", it.toString())
                    edit.apply()
                    // selectedPath now holds the URI string rather than the readable path, so
                    // onDoneClick sees it as a non-default location.
                    selectedPath = it.toString()
                    binding.backUpFilePathEditText.setText(path)
                }
            }
        }
    }

    /**
     * Permissions are requested through the PermissionChecker activity, which gets the permission
     * names as an array extra.
     */
    private fun requestStoragePermission() {
        val intent = Intent(activity, PermissionChecker::class.java)
        intent.putExtra(
            "requestPermission", arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
        // The result callback goes to onPermissionResult.
        activityResultHelper?.launch(2297, intent) { result, data ->
            onPermissionResult(result,data)
        }
    }

    /**
     * Submits whatever the permission outcome was; result and data are not read.
     */
    private fun onPermissionResult(result: Int, data: Intent?) {
        submitSelection()
    }

    /**
     * The label of the checked radio button chooses the branch: the three intervals go through
     * updateAutoBackup, while Off is saved directly with a last backup time of 0.
     */
    fun submitSelection() {
        val radioButtonId =
            binding.intervalRadioGroup.checkedRadioButtonId
        val selectedRadioButton: RadioButton = rootView!!.findViewById(radioButtonId)
        val selectedText = selectedRadioButton.text.toString()

        val selectedUri = binding.backUpFilePathEditText.text.toString()


        // The three interval branches make the same call and differ only in the label they pass
        // on.
        if (selectedText.equals(preferences.getString("DailyKey", "Daily"), ignoreCase = true)) {
            updateAutoBackup(selectedText.toString(), selectedUri, binding.lastBackUpEditText.text.toString())
        } else if (selectedText.equals(preferences.getString("WeeklyKey", "Weekly"), ignoreCase = true)) {
            updateAutoBackup(selectedText.toString(),selectedUri, binding.lastBackUpEditText.text.toString())
        } else if (selectedText.equals(preferences.getString("MonthlyKey", "Monthly"), ignoreCase = true)) {
            updateAutoBackup(selectedText.toString(),selectedUri,  binding.lastBackUpEditText.text.toString())
        } else if (selectedText.equals(preferences.getString("OffLableKey", "Off"), ignoreCase = true)) {

            // An empty keep count under Off becomes "5" and is also remembered in autoBackupCount.
            autoBackupCount = binding.lastBackUpEditText.text.toString()

            if (autoBackupCount.equals("", ignoreCase = true)) autoBackupCount = "5"

            val editor = preferences.edit()
            editor.putString(
                "Autobackup",
                preferences.getString("OffLableKey", "Off").toString() + "," + autoBackupCount + "," + binding.backUpFilePathEditText.text + "," + "0"
            )
            // commit writes synchronously, so the new string is already stored when the host is
            // notified below.
            editor.commit()
            dismiss()
        }

        // Runs for every label, including Off, after the dialog has been dismissed on the paths
        // that save.
        onAutoBackupPositiveClick.onOptionSelected(selectedText)
    }

    /**
     * Creates a backup when the current period has none, judged from the last backup time in part
     * 3 of the stored string, then saves the settings with the current time, reloads and prunes
     * the file list, reports it and closes the dialog.
     */
    @SuppressLint("SimpleDateFormat")
    fun updateAutoBackup(order: String, path: String?, lastBackUpInputNumber: String?) {

        val yearFormat = "yy"
        val currentYear = DateFormat.format(yearFormat, Calendar.getInstance()) as String

        val autoBackupString = preferences.getString("Autobackup", "")
        val autoBackupArray = autoBackupString!!.split(",").toTypedArray()
        var isPermissionFolderAvailable = false
        // A stored folder URI marks a permission-backed folder and becomes the target; otherwise
        // the default folder path is used and the flag stays false.
        var folderPath = preferences.getString("FOLDER_PERMISSION_URI", "")
        if (folderPath == "")
            folderPath = AppUtils.getAutoBackUpDefaultPath(requireActivity())
        else
            isPermissionFolderAvailable = true

        // With fewer than four stored parts there is no last backup time, so each interval branch
        // backs up straight away.
        if (order.equals(preferences.getString("DailyKey", "Daily"),
                ignoreCase = true)) {
            if (autoBackupArray.size >= 4) {
                // Part 3 must be a number of milliseconds; a time of 0 is never today, so a reset
                // time always triggers a backup.
                if (!DateUtils.isToday(autoBackupArray[3].toLong())) {
                    //call to auto back up
                    val fileName = "${preferences.getString("AutoBackupTitle", "Auto Backup")} " +
                            AppUtils.formatDate(Calendar.getInstance().timeInMillis, "dd-MM-yyyy")
                    // Daily files are named with the title and the date, for example "Auto Backup
                    // 05-03-2024".
                    allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
                }
            } else {
                val fileName = "${preferences.getString("AutoBackupTitle", "Auto Backup")} " +
                        AppUtils.formatDate(Calendar.getInstance().timeInMillis, "dd-MM-yyyy")
                allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
            }
        } else if (order.equals(preferences.getString("MonthlyKey", "Monthly"),
                ignoreCase = true)) {
            // Compares only the two-digit month of now with that of the stored time; the file name
            // always uses day 01, as in "Auto Backup 01-03-24".
            val monthFormat = "MM"
            val currentMonth = DateFormat.format(monthFormat, Calendar.getInstance()) as String
            if (autoBackupArray.size >= 4) {
                val dbMonth = DateFormat.format(monthFormat, autoBackupArray[3].toLong())
                if (!currentMonth.equals(dbMonth as String, ignoreCase = true)) {
                    //call to auto back up
                    val fileName = "${preferences.getString("AutoBackupTitle", "Auto Backup")} " +
                            "01-$currentMonth-$currentYear"
                    allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
                }
            } else {
                val fileName = "${preferences.getString("AutoBackupTitle", "Auto Backup")} " +
                        "01-$currentMonth-$currentYear"

                allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
            }
        } else if (order.equals(preferences.getString("WeeklyKey", "Weekly"),
                ignoreCase = true)) {
            // Weeks are compared by Calendar.WEEK_OF_YEAR, which depends on the default locale's
            // first day of week.
            val c = Calendar.getInstance()
            val weekOfYear = c[Calendar.WEEK_OF_YEAR]
            val tDate = Date()
            val dbCalender: Calendar = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            calendar.time = tDate

            // Set to the first day of the week
            calendar.add(Calendar.DATE, -((calendar[Calendar.DAY_OF_WEEK] - calendar.firstDayOfWeek + 7) % 7))
            // The subtraction moves back to the week's first day: on a Thursday (5) with Sunday
            // (1) first, (5 - 1 + 7) % 7 = 4 days back; the date has no zero padding, as in
            // "3-3-2024".
            val weekDate = "${calendar[Calendar.DAY_OF_MONTH]}-${
                calendar[Calendar.MONTH] + 1 
            }-${calendar[Calendar.YEAR]}"
            if (autoBackupArray.size >= 4) {
                // code to check current week dates are already taken backup or not
                dbCalender.timeInMillis = autoBackupArray[3].toLong()
                // A stored time from another week, including 0, leads to a backup named after the
                // first day of the current week.
                if (dbCalender[Calendar.WEEK_OF_YEAR] != weekOfYear) {
                    //call to auto back up
                    val fileName =
                        "${preferences.getString("AutoBackupTitle", "Auto Backup")} $weekDate"

                    allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
                }
            } else {
                //call to auto back up
                val fileName = "${preferences.getString("AutoBackupTitle", "Auto Backup")} $weekDate"
                allFunction.createBackup(fileName, folderPath, "", isPermissionFolderAvailable)
            }
        }

        // The settings are written whether or not a backup was made in this run, so the stored
        // time becomes the current time either way.
        var backupCount = binding.lastBackUpEditText.text.toString()
        if (backupCount.equals("", ignoreCase = true)) {
            backupCount = "5"
        }

        // save the auto backup settings
        val mSharedPrefEditor = preferences.edit()
        // The stored path is the text shown in the field, which after a folder pick is the
        // resolved path rather than the URI.
        mSharedPrefEditor.putString(
            "Autobackup",
            order + "," + backupCount + "," + binding.backUpFilePathEditText.text + "," + System.currentTimeMillis()
        )
        mSharedPrefEditor.commit()
        // The list must be rebuilt before pruning, because pruneOldBackups only works on
        // backupList.
        loadBackupFiles()
        // Both arguments must be non-null; the keep count here is the raw field text, which
        // pruneOldBackups defaults to "5" when empty.
        pruneOldBackups(order, lastBackUpInputNumber!!, path!!)
        // update the list and refresh the UI
        onAutoBackupPositiveClick.onBackupListUpdated(backupList)
        dismiss()
    }

    /**
     * Deletes the oldest auto backups, meaning files whose name contains the auto backup title,
     * beyond the keep count, then puts the surviving entries back into backupList.
     */
    fun pruneOldBackups(
        order: String,
        lastBackupNum: String,
        path: String,
    ) {

        var keepLastBackUpInputNumber = lastBackupNum
        val attachment = ArrayList<HashMap<String, String>>()
        // read the array and check if auto backup is on then list array size equal to keep last file backup or greater case ,then  delete last index of document file.

        if (keepLastBackUpInputNumber.equals("", ignoreCase = true)) {
            keepLastBackUpInputNumber = "5"
        }
        // The keep count must parse as an integer; below this many files in total nothing is
        // pruned.
        if (backupList.size >= keepLastBackUpInputNumber.toInt()) {
            for (i in backupList.indices) {
                val existingData = backupList[i]["filename"].toString()
                if (existingData.contains(preferences.getString("AutoBackupTitle", "Auto Backup")!!)) {
                    attachment.add(backupList[i])
                }
            }
            // For example, keeping 3 with 5 auto backups gives delete = 2; with exactly 3 the
            // difference is 0 and nothing is removed.
            if (attachment.size >= keepLastBackUpInputNumber.toInt()) {
                val delete = attachment.size - keepLastBackUpInputNumber.toInt()
                // Every entry must carry filetime_milisec, which loadBackupFiles fills from the
                // file's last modified time.
                attachment.sortBy { it["filetime_milisec"]!!.toLong() } // oldest first, as BackupListActivity prunes

                // Auto backup entries are taken out first so only the survivors are added back
                // afterwards.
                backupList.removeAll(attachment)

                // before deleting an auto backup file check the keep last back up text input if it is equal to 0 ,then all backup will be deleted otherwise delete the file as per the keep last back up.
                if (keepLastBackUpInputNumber.equals("0", ignoreCase = true)) {
                    // A keep count of 0 deletes every auto backup and stores the settings with
                    // time 0, so the next update backs up at once.
                    for (entry in attachment.toList()) {
                        if (deleteBackupEntry(entry)) {
                            attachment.remove(entry)
                        }
                        /*Code to update preference keep last back up is zero*/

                        val mSharedPrefEditor = preferences.edit()
                        // Written once per entry; the value is the same each time.
                        mSharedPrefEditor.putString("Autobackup",
                            order + "," + keepLastBackUpInputNumber + "," + path + "," + "0")
                        mSharedPrefEditor.commit()
                    }
                } else {
                    // Files are deleted from the front of the list: the oldest first.
                    for (entry in attachment.take(delete)) {
                        // Only entries whose delete succeeds leave the list, so a failed delete
                        // stays visible to the host.
                        if (deleteBackupEntry(entry)) {
                            attachment.remove(entry)
                        }
                    }
                }
                // Survivors go back at the end of backupList in oldest-first order.
                backupList.addAll(attachment)
            }
        }

    }

    /**
     * Document-tree entries are deleted through their content URI and plain files through their
     * path; returns whether the delete succeeded.
     */
    private fun deleteBackupEntry(entry: HashMap<String, String>): Boolean {
        val docUri = entry["doc_uri"]
        return if (docUri != null) {
            DocumentFile.fromSingleUri(requireActivity(), Uri.parse(docUri))?.delete() == true
        } else {
            File(entry["filePath"].toString()).delete()
        }
    }

    /**
     * Rebuilds backupList from disk: without a stored folder URI it scans the default folder and
     * the stored path, and with one it scans the default folder and the permitted document tree.
     */
    fun loadBackupFiles() {
        backupList = ArrayList()
        val pathUri = preferences.getString("FOLDER_PERMISSION_URI", "")
        // An empty FOLDER_PERMISSION_URI means no folder has been picked, so only plain file paths
        // are read.
        if (pathUri == "") {
            val folder = AppUtils.getAutoBackUpDefaultPath(requireActivity())
            val directory = File(folder)
            val autoBackupFiles = directory.listFiles()
            val autoBackupString = preferences.getString("Autobackup", "")
            val autoBackupArray = autoBackupString!!.split(",").toTypedArray()
            // Uses part 2 of the stored string as the second folder when present; for the same
            // folder as the default, the duplicate check below stops files being listed twice.
            val pathFolder: File = if (autoBackupArray.size >= 3) {
                File(autoBackupArray[2])
            } else {
                File(AppUtils.getAutoBackUpDefaultPath(requireActivity()))
            }
            val internalStorageFiles = pathFolder.listFiles()
            if (autoBackupFiles != null && autoBackupFiles.isNotEmpty()) {
                for (aBackupFile in autoBackupFiles.indices) {

                    // Any name containing ".mtbz" counts as a backup, wherever the text appears in
                    // the name.
                    if (autoBackupFiles[aBackupFile].name.contains(".mtbz")) {

                        val attachHoldr = HashMap<String, String>()
                        attachHoldr["filename"] = autoBackupFiles[aBackupFile].name
                        attachHoldr["filesize"] =
                            formatFileSize(autoBackupFiles[aBackupFile].length())
                        val dateInMillis = autoBackupFiles[aBackupFile].lastModified()
                        val date = Date(dateInMillis)
                        attachHoldr["lastmodifiedDate"] = date.toString()
                        // format date
                        var dateText =
                            date.date.toString() + "/" + (date.month + 1).toString() + "/"
                        val timeFormatter =
                            SimpleDateFormat.getTimeInstance()
                        timeFormatter.format(date)

                        val time = SimpleDateFormat("hh.mm aa").format(date)

                        val yearFormat = "yy"
                        val currentYear = DateFormat.format(yearFormat, date) as String
                        // Display text is day/month/two-digit year, two spaces, then a 12-hour
                        // time: a file changed at 14:07 on 5 March 2024 shows "5/3/24  02.07 PM"
                        // in an English locale.
                        dateText = "$dateText$currentYear  $time"
                        attachHoldr["filedatetime"] = dateText
                        // Raw last modified millis, used by pruneOldBackups to order files oldest
                        // first.
                        attachHoldr["filetime_milisec"] = date.time.toString()
                        attachHoldr["filePath"] = autoBackupFiles[aBackupFile].absolutePath
                        attachHoldr["internal_storage_path"] = "false"
                        backupList.add(attachHoldr)
                    }
                }
            }
            if (internalStorageFiles != null && internalStorageFiles.isNotEmpty()) {
                for (aBackupFile in internalStorageFiles.indices) {
                    if (internalStorageFiles[aBackupFile].name.contains(".mtbz")) {
                        val attachHoldr = HashMap<String, String>()
                        attachHoldr["filename"] = internalStorageFiles[aBackupFile].name
                        attachHoldr["filesize"] =
                            formatFileSize(internalStorageFiles[aBackupFile].length())
                        val dateInMillis = internalStorageFiles[aBackupFile].lastModified()
                        val date = Date(dateInMillis)
                        attachHoldr["lastmodifiedDate"] = date.toString()
                        //format date
                        var dateText =
                            date.date.toString() + "/" + (date.month + 1).toString() + "/"
                        val timeFormatter =
                            SimpleDateFormat.getTimeInstance()
                        timeFormatter.format(date)


                        val time = SimpleDateFormat("hh.mm aa").format(date)
                        val yearFormat = "yy"
                        val currentYear = DateFormat.format(yearFormat, date) as String
                        dateText = "$dateText$currentYear  $time"
                        attachHoldr["filedatetime"] = dateText
                        attachHoldr["filetime_milisec"] = date.time.toString()
                        attachHoldr["internal_storage_path"] = "false"
                        attachHoldr["filePath"] = internalStorageFiles[aBackupFile].absolutePath
                        // Maps compare by content, so a file already added from the first folder
                        // with the same values is skipped.
                        if (!backupList.contains(attachHoldr)) {
                            backupList.add(attachHoldr)
                        }
                    }
                }
            }
        } else {
            // The default folder is still read as plain files alongside the picked document tree.
            val folder = AppUtils.getAutoBackUpDefaultPath(requireActivity())
            val pathFolder = File(folder)
            val internalStorageFiles = pathFolder.listFiles()
            if (internalStorageFiles != null && internalStorageFiles.isNotEmpty()) {
                for (aBackupFile in internalStorageFiles.indices) {
                    if (internalStorageFiles[aBackupFile].name.contains(".mtbz")) {
                        val attachHoldr = HashMap<String, String>()
                        attachHoldr["filename"] = internalStorageFiles[aBackupFile].name
                        attachHoldr["filesize"] =
                            formatFileSize(internalStorageFiles[aBackupFile].length())
                        val dateInMillis = internalStorageFiles[aBackupFile].lastModified()
                        val date = Date(dateInMillis)
                        attachHoldr["lastmodifiedDate"] = date.toString()
                        //format date
                        var dateText =
                            date.date.toString() + "/" + (date.month + 1).toString() + "/"
                        val timeFormatter =
                            SimpleDateFormat.getTimeInstance()
                        timeFormatter.format(date)


                        val time = SimpleDateFormat("hh.mm aa").format(date)
                        val yearFormat = "yy"
                        val currentYear = DateFormat.format(yearFormat, date) as String
                        dateText = "$dateText$currentYear  $time"
                        attachHoldr["filedatetime"] = dateText
                        attachHoldr["filetime_milisec"] = date.time.toString()
                        attachHoldr["internal_storage_path"] = "false"
                        attachHoldr["filePath"] = internalStorageFiles[aBackupFile].absolutePath
                        backupList.add(attachHoldr)
                    }
                }
            }
            //code to extract the docForder files
            val attachFiles = DocumentFile.fromTreeUri(
                requireActivity(),
                Uri.parse(pathUri)
            )
            // A null tree skips the document-tree entries; each listed document must have a name,
            // or the double-bang throws.
            if (attachFiles != null) {
                val files = attachFiles.listFiles()
                if (files.isNotEmpty()) {
                    for (attachment in files) {
                        if (attachment.name!!.contains(".mtbz")) {
                            val attachHoldr = HashMap<String, String>()
                            attachHoldr["filename"] = attachment.name!!
                            attachHoldr["filesize"] = formatFileSize(attachment.length())
                            val dateInMillis = attachment.lastModified()
                            val date = Date(dateInMillis)
                            attachHoldr["lastmodifiedDate"] = date.toString()
                            //format date
                            var dateText =
                                date.date.toString() + "/" + (date.month + 1).toString() + "/"
                            val timeFormatter =
                                SimpleDateFormat.getTimeInstance()
                            timeFormatter.format(date)


                            val time = SimpleDateFormat("hh.mm aa").format(date)
                            val yearFormat = "yy"
                            val currentYear = DateFormat.format(yearFormat, date) as String
                            dateText = "$dateText$currentYear  $time"
                            attachHoldr["filedatetime"] = dateText
                            attachHoldr["filetime_milisec"] = date.time.toString()
                            // Tree entries get "true" and a doc_uri, which deleteBackupEntry uses
                            // to delete them through the content resolver.
                            attachHoldr["internal_storage_path"] = "true"
                            attachHoldr["doc_uri"] = attachment.uri.toString()
                            attachHoldr["filePath"] = UriPathResolver.getPath2(
                                requireActivity(),
                                attachment.uri
                            ).toString()
                            backupList.add(attachHoldr)
                        }
                    }
                }
            }
        }
    }

    /**
     * onOptionSelected receives "Cancel" or the checked interval label; onBackupListUpdated
     * receives backupList after pruning.
     */
    interface OnAutoBackupPositiveClick {
        fun onOptionSelected(selectedText: String)
        fun onBackupListUpdated(backupList: ArrayList<HashMap<String, String>>)
    }
}
