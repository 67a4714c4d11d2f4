/*
 * Shows an invisible dialog host that opens a source sheet for attaching an image or PDF. It then
 * walks the chosen source through a permission screen, the picker or camera, cropping and size
 * checks before posting the result. Every picker, camera, crop and permission launch goes through
 * resultLauncher, whose callbacks re-enter handleResult with the request code; only the source
 * sheet's answer arrives through onActivityResult. pendingSourceType is set before the permission
 * screen and read when it returns, so it decides which source opens next. The chosen file, URI or
 * bitmap ends in an AttachmentState posted to the activity-scoped view model, after which the
 * dialog dismisses itself; bitmaps travel between screens through static AppConstants fields, not
 * intent extras.
 */
package com.evdedor.Payment

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.detail.AppUtils
import app.document.FilePathHelper
import app.document.UriPathResolver
import app.template.settings.ImageSourceSheet
import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import com.evdedor.Utility.PermissionChecker
import com.evdedor.Utility.PreviewImage
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper
import constants.AppConstants
import payment.pdf.AttachmentState
import payment.pdf.LiveDataViewModel
import java.io.File
import java.io.IOException

class AttachmentFragment : DialogFragment() {

    companion object {
        private const val ATTACHMENT_REQUEST_CODE = 109
        private const val CAMERA_REQUEST_CODE = 110
        private const val GALLERY_REQUEST_CODE = 111
        private const val PDF_REQUEST_CODE = 5010

        /**
         * Builds the fragment with the flag that decides whether the sheet offers a remove option,
         * and shows it under a fixed tag; callers use this rather than the constructor because
         * showAttachmentSheet reads these arguments with requireArguments, which throws when none
         * were set.
         */
        fun show(fm: FragmentManager, showRemovePhoto: Boolean) {
            val sheet = AttachmentFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("showRemovePhoto", showRemovePhoto)
                    putInt("isDocument", 1)
                }
            }
            sheet.show(fm, "AttachmentFragmentTag")
        }
    }

    /**
     * Scoped to the activity rather than the fragment, so a screen observing LiveDataViewModel on
     * the same activity receives what publishAttachment posts, and preview can read the last
     * attachment; lazy so requireActivity is only called after attach.
     */
    private val sharedViewModel: LiveDataViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LiveDataViewModel::class.java)
    }

    /**
     * preferences and allFunction are set in onCreateView; touching them before that throws.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var allFunction: AppUtils
    /**
     * Nullable but force-unwrapped at every launch, so every launch depends on onCreateView having
     * run first.
     */
    private var resultLauncher: ActivityResultHelper? = null

    /**
     * The current selection; publishAttachment copies these three fields into the posted state.
     */
    private var selectedFile: File? = null
    private var selectedUri: Uri? = null
    private var selectedBitmap: Bitmap? = null
    // Source chosen before the permission check: 6 = gallery, 7 = camera, 8 = document
    private var pendingSourceType = 0

    /**
     * Holds the camera's output file and, after cropping, the cropped or compressed file; it is
     * deleted once the crop is published.
     */
    private var tempCaptureFile: File? = null

    /**
     * Opens ImageSourceSheet with the title from preferences and the same remove flag this
     * fragment received; setTargetFragment routes the sheet's pick back to onActivityResult under
     * ATTACHMENT_REQUEST_CODE.
     */
    private fun showAttachmentSheet() {
        val showRemovePhoto = requireArguments().getBoolean("showRemovePhoto", false)
        val sheet = ImageSourceSheet().apply {
            arguments = Bundle().apply {
                putString("actionBarTitle", preferences.getString("Attachment", "Attachment"))
                putBoolean("showRemovePhoto", showRemovePhoto)
                putInt("isDocument", 1)
            }
        }
        sheet.setTargetFragment(this, ATTACHMENT_REQUEST_CODE)
        sheet.onCancel(object : DialogInterface {
            override fun cancel() { closeSheet() }
            override fun dismiss() {}
        })
        sheet.show(requireActivity().supportFragmentManager, "attachmentSheet")
    }

    /**
     * Handles only the source sheet's answer, whose "value" extra picks remove, gallery, camera,
     * document or preview. Sources needing storage or camera access first record pendingSourceType
     * and open the permission screen; the actual picker starts in handleResult once that screen
     * returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled step closes the whole flow.
        if (resultCode == RESULT_CANCELED) { closeSheet(); return }

        // Any other request code, or a null intent, is ignored here and leaves the dialog open.
        if (requestCode == ATTACHMENT_REQUEST_CODE && data != null) {
            when {
                data.getStringExtra("value") == "remove" -> {
                    // Posts a state with isDeleteClicked true carrying whatever the selection
                    // fields hold, then closes.
                    publishAttachment(deleteClicked = true)
                }
                data.getStringExtra("value") == "gallery" -> {
                    pendingSourceType = 6
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                }
                data.getStringExtra("value") == "camera" -> {
                    // isAdded guards requireContext, which throws once the fragment is detached.
                    if (isAdded) {
                        val pm = requireContext().packageManager
                        when {
                            // A device with any camera takes this branch; the front-camera branch
                            // asks the same permissions and is reached only when this check is
                            // false.
                            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) -> {
                                pendingSourceType = 7
                                requestPermissions(
                                    arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            }
                            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) -> {
                                pendingSourceType = 7
                                requestPermissions(
                                    arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            }
                            else -> {
                                // No camera feature at all: an alert whose OK button cancels it
                                // and closes the sheet.
                                allFunction.showAlertDialog(
                                    requireActivity(),
                                    preferences.getString("AlertKey", "Alert"),
                                    "Camera Not Supported.",
                                    preferences.getString("OkeyKey", "OK"),
                                    "no", false, false, "no",
                                    { d, _ -> d.cancel(); closeSheet() }, null, null, false
                                )
                            }
                        }
                    }
                }
                data.getStringExtra("value") == "document" -> {
                    pendingSourceType = 8
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                }
                data.getStringExtra("value") == "preview" -> {
                    // Reads the last posted attachment from the shared view model, not from this
                    // instance's own selection fields.
                    selectedFile   = sharedViewModel.liveData.value?.file
                    selectedBitmap = sharedViewModel.liveData.value?.bitmap
                    if (selectedFile != null || selectedBitmap != null) {
                        // PreviewImage gets the file and bitmap through these static fields, not
                        // through the intent.
                        AppConstants.sharedFile = selectedFile
                        AppConstants.sharedBitmap = selectedBitmap
                        val intent = Intent(requireActivity(), PreviewImage::class.java)
                        intent.putExtra("title", "Attachment")
                        startActivity(intent)
                    }
                    // Closes whether or not there was anything to preview.
                    closeSheet()
                }
            }
        }
    }

    /**
     * Continues the flow for every result delivered through resultLauncher; each caller passes the
     * request code it launched with, because the launcher callback supplies only the result code
     * and data. A cancelled result at any step dismisses the dialog.
     */
    private fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_CANCELED) { closeSheet(); return }

        // Permission check finished: continue with the source picked before
        if (requestCode == 9999) {
            // 6 opens the image gallery, 7 the camera, 8 the PDF picker; any other value, such as
            // the initial 0, does nothing and leaves the dialog open.
            when (pendingSourceType) {
                6 -> {
                    val galleryIntent = Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    resultLauncher!!.launch(GALLERY_REQUEST_CODE, galleryIntent) { rc, resultData ->
                        handleResult(GALLERY_REQUEST_CODE, rc, resultData)
                    }
                }
                7 -> launchCamera()
                8 -> pickDocument()
            }
            return
        }

        when (requestCode) {

            GALLERY_REQUEST_CODE -> {
                // A missing intent or URI leaves the dialog open without an alert.
                if (isAdded && data != null && data.data != null) {
                    val uri = data.data
                    var bitmap: Bitmap? = null
                    // When the URI resolves to a file path, the image is decoded from that file
                    // with a size check and rotation; otherwise it is decoded straight from the
                    // URI without either.
                    val pathFinal = UriPathResolver.getPath2(requireContext(), uri)
                    val isSmallFile: Boolean
                    if (pathFinal != null) {
                        val pickedFile = File(pathFinal)
                        val fileSizeInKB = AppUtils.getFileSizeInMb(pickedFile.length())
                        val fileSizeInMB = fileSizeInKB.toFloat()
                        // Files under 5 (units from getFileSizeInMb) are decoded in full; larger
                        // ones are sampled first and then scaled so the longer side is 1024 pixels.
                        isSmallFile = fileSizeInMB < 5f
                        bitmap = if (isSmallFile) {
                            AppUtils.decodeBitmapFile(pickedFile)
                        } else {
                            val full = AppUtils.decodeSampledBitmap(pathFinal, requireActivity())
                            full?.let { AppUtils.scaleBitmap(it, 1024) }
                        }
                        // rotateBitmapIfNeeded is given the source file so it can decide from it
                        // whether to turn the decoded bitmap.
                        bitmap = AppUtils.rotateBitmapIfNeeded(pickedFile, bitmap)
                    } else {
                        bitmap = AppUtils.getBitmapFromUri(uri, requireActivity())
                    }
                    if (bitmap != null) {
                        // The crop screen reads its input from this static field; request code 203
                        // sends its result to the crop branch below.
                        AppConstants.sharedBitmap = bitmap
                        val cropIntent = Intent(requireActivity(), CropImageActivity::class.java)
                        cropIntent.putExtra("Shape", "Rectangle")
                        resultLauncher!!.launch(203, cropIntent) { rc, resultData ->
                            handleResult(203, rc, resultData)
                        }
                    } else {
                        // Decoding produced nothing: an alert whose OK button closes the sheet.
                        allFunction.showAlertDialog(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            "Please check your image",
                            preferences.getString("OkeyKey", "OK"),
                            "no", false, false, "no",
                            { d, _ -> d.cancel(); closeSheet() }, null, null, false
                        )
                    }
                }
            }

            // Result of the crop screen
            203 -> {
                // The cropped image's URI path becomes tempCaptureFile; when result is null,
                // tempCaptureFile keeps whatever file it held before.
                val result = CropImageUtils.getActivityResult(data)
                if (data != null && resultCode == RESULT_OK) {
                    if (result != null) tempCaptureFile = File(result.getUri()!!.path!!)

                    // Above 1.024 in getFileSizeInMb's units the cropped image is compressed once
                    // and the compressed file replaces it; the next check decides whether that was
                    // enough.
                    if (AppUtils.getFileSizeInMb(tempCaptureFile!!.length()) > 1.024) {
                        if (result != null) {
                            tempCaptureFile = File(
                                FilePathHelper.compressImage(requireContext(), result.getUri()!!.path)
                            )
                        }
                    }

                    // Example: a crop measuring 3 is compressed; if the compressed file measures
                    // 0.8 it is decoded and published, if it still measures 1.5 the size alert
                    // shows instead.
                    if (AppUtils.getFileSizeInMb(tempCaptureFile!!.length()) <= 1.024) {
                        @Suppress("DEPRECATION")
                        selectedBitmap = if (
                            data.extras!!.get("Shape").toString().equals(
                                resources.getString(R.string.oval), true
                            )
                        ) {
                            CropImageUtils.toOvalBitmap(AppUtils.decodeBitmapFile(tempCaptureFile!!))
                        } else {
                            AppUtils.decodeBitmapFile(tempCaptureFile!!)
                        }
                        // A cropped image is published as a bitmap with the crop result's URI and
                        // no file, which is why the temporary file can be deleted right after
                        // posting.
                        selectedFile = null; selectedUri = data.data
                        publishAttachment(); tempCaptureFile!!.delete()
                    } else {
                        // The %@ placeholder in the stored message is replaced with 1 so the text
                        // names the size limit.
                        allFunction.showAlertDialog(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            preferences.getString(
                                "FileSizeAlert", "File size is larger than %@ MB"
                            )!!.replace("%@", "1"),
                            preferences.getString("OkeyKey", "OK"),
                            "no", false, false, "no",
                            { d, _ -> d.cancel(); closeSheet() }, null, null, false
                        )
                    }
                }
            }

            // The photo is read from tempCaptureFile, where EXTRA_OUTPUT told the camera to write;
            // the returned data is not used. Any failure is printed and the sheet closes.
            CAMERA_REQUEST_CODE -> {
                try {
                    val options = BitmapFactory.Options()
                    val bitmap = BitmapFactory.decodeFile(tempCaptureFile!!.absolutePath, options)
                    // Scales to the bitmap's own width and height, so the dimensions stay as
                    // decoded.
                    val bm = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

                    val rotatedBitmap = AppUtils.rotateBitmapIfNeeded(tempCaptureFile!!, bm)
                    // Same hand-off as the gallery path: the rotated photo reaches the crop screen
                    // through the static field.
                    AppConstants.sharedBitmap = rotatedBitmap

                    val cropIntent = Intent(requireActivity(), CropImageActivity::class.java)
                    cropIntent.putExtra("Shape", "Rectangle")
                    resultLauncher!!.launch(203, cropIntent) { rc, resultData ->
                        handleResult(203, rc, resultData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    closeSheet()
                }
            }


            // Resolves the picked PDF to a file path and accepts it only at 1.024 or below in
            // getFileSizeInMb's units; accepted files are published with no bitmap, larger ones
            // get the size alert.
            PDF_REQUEST_CODE -> {
                try {
                    if (isAdded) {
                        val pathPdf = UriPathResolver.getPath2(
                            requireContext(),
                            data?.data
                        )

                        val file = File(pathPdf)
                        val sizeKb = AppUtils.getFileSizeInMb(file.length())

                        if (sizeKb <= 1.024) {
                            selectedFile = file
                            // From Android 11 (API 30) the picker's content URI is kept; on older
                            // versions a file URI is built from the resolved path.
                            selectedUri  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                data?.data
                            } else {
                                Uri.fromFile(file)
                            }
                            selectedBitmap = null
                            publishAttachment()
                        } else {
                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString(
                                    "FileSizeAlert", "File size is larger than %@ MB"
                                )!!.replace("%@", "1"),
                                preferences.getString("OkeyKey", "OK"),
                                "no", false, false, "no",
                                { d, _ -> d.cancel(); closeSheet() }, null, null, false
                            )
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here, and the dialog is not closed afterwards.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens a chooser for PDF content whose result returns to handleResult under PDF_REQUEST_CODE;
     * a launch failure is only printed and leaves the dialog open.
     */
    private fun pickDocument() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "application/pdf"
        val chooser = Intent.createChooser(intent, "View Default File Manager")
        try {
            resultLauncher!!.launch(PDF_REQUEST_CODE, chooser) { rc, resultData ->
                handleResult(PDF_REQUEST_CODE, rc, resultData)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Points the camera at a fixed temp.jpg in the app image folder, exposed through the
     * FileProvider authority so the camera app can write it; tempCaptureFile is set before
     * launching because the camera branch reads the photo from it, and each capture overwrites the
     * previous one.
     */
    private fun launchCamera() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val image = File(AppUtils.getImageFolder(requireContext()), "temp.jpg")
        val photoURI = FileProvider.getUriForFile(
            requireContext(),
            "com.evdedor.timetracker.provider",
            image
        )

        tempCaptureFile = image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        intent.putExtra("return-data", true)
        resultLauncher!!.launch(CAMERA_REQUEST_CODE, intent) { rc, resultData ->
            handleResult(CAMERA_REQUEST_CODE, rc, resultData)
        }
    }

    /**
     * postValue delivers on the main thread later, so observers see the state after this dialog
     * has begun dismissing; deleteClicked is false for every call except the remove choice.
     */
    private fun publishAttachment(deleteClicked: Boolean = false) {
        sharedViewModel.liveData.postValue(
            AttachmentState(
                file = selectedFile, uri = selectedUri,
                bitmap = selectedBitmap, isDeleteClicked = deleteClicked
            )
        )
        closeSheet()
    }

    /**
     * Every exit from the flow, successful or not, ends here.
     */
    private fun closeSheet() { dismiss() }

    /**
     * Opens PermissionChecker with the permission list; its result returns as request code 9999,
     * where pendingSourceType picks the next step, so that field must be set before this call.
     */
    private fun requestPermissions(permissions: Array<String>) {
        val intent = Intent(requireActivity(), PermissionChecker::class.java)
        intent.putExtra("requestPermission", permissions)
        resultLauncher!!.launch(9999, intent) { rc, resultData ->
            handleResult(9999, rc, resultData)
        }
    }

    /**
     * Sets up preferences, the alert helper and the result launcher before opening the source
     * sheet, since every later step uses them; the host must be an AppCompatActivity or the cast
     * throws.
     */
    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, b: Bundle?): View? {
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        allFunction = AppUtils(requireActivity())
        resultLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        showAttachmentSheet()
        return super.onCreateView(i, c, b)
    }
}
