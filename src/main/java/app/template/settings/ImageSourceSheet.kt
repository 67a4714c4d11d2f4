/*
 * Shows a bottom sheet with one of two sets of choices. Without an "IS_FROM" argument it offers
 * image actions (remove, gallery, camera, preview, document). With that argument it offers two app
 * package names and a remember-my-choice checkbox. onViewCreated registers a show listener that
 * calls bindViews, which fills labels, tints and click handlers, and then expands the sheet. A
 * pick goes through sendResult, which passes a string to the target fragment as RESULT_OK under
 * "value", to the constructor listener, or to both. Closing by back press, tap outside, drag or
 * the hidden state reports RESULT_CANCELED to the target fragment, and the shared cancelReported
 * flag allows only one such report.
 */
package app.template.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.core.content.edit
import androidx.core.widget.CompoundButtonCompat
import app.config.AppConstants2
import app.databinding.ImageSelectionBinding
import app.detail.AppUtils
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evdedor.timetracker.R

class ImageSourceSheet : BottomSheetDialogFragment {

    /**
     * Lets a host take results without a target fragment; it gets the same string that sendResult
     * puts in the "value" extra.
     */
    interface ImageSelectionInterface {
        fun onSelected(selected: String)
    }

    private lateinit var binding: ImageSelectionBinding
    /**
     * Created only inside bindViews, so it is uninitialized until the dialog has been shown while
     * attached to an activity.
     */
    lateinit var allFunction: AppUtils

    /**
     * Set in bindViews from the arguments. It chooses between the image-action rows and the
     * package chooser, and it also skips the argument-driven visibility step further down.
     */
    private var isFromIntent = false
    private var listener: ImageSelectionInterface? = null
    /**
     * Shared with SheetCallback and the cancel listener, so only the first dismissal path to run
     * reports RESULT_CANCELED.
     */
    private var cancelReported = false

    constructor()
    /**
     * When the system recreates the fragment it uses the no-argument constructor, so the listener
     * is null and results go only through the target fragment.
     */
    constructor(listener: ImageSelectionInterface) { this.listener = listener }

    /**
     * Each channel is tried on its own: with both a target fragment and a listener set, each
     * receives the value; with neither set, nothing is delivered and the sheet stays open.
     */
    private fun sendResult(value: String) {
        targetFragment?.let { fragment ->
            val intent = Intent().apply { putExtra("value", value) }
            fragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
        listener?.let {
            it.onSelected(value)
            dismiss()
        }
    }

    /**
     * Writes only when the box is checked; leaving it unchecked does not clear a default stored
     * earlier.
     */
    private fun saveDefaultPackage(packageName: String) {
        if (binding.setAsDefaultCheckBox.isChecked) {
            val pref = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
            pref.edit {
                putBoolean("SET_AS_DEFAULT", true)
                putString("SET_AS_DEFAULT_WHATS_APP", packageName)
            }
        }
    }

    private fun bindViews() {
        // Runs only while attached to an activity. Otherwise isFromIntent stays false and only the
        // title, visibility and click listeners below apply.
        activity?.let { ctx -> if (isAdded) {
            allFunction = AppUtils(ctx)
            val pref = ctx.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            // Only the presence of the key matters, not its value; requireArguments means the
            // sheet must be created with an arguments bundle.
            if (requireArguments().containsKey("IS_FROM")) {
                isFromIntent = true
            }

            if (!isFromIntent) {
                binding.apply {
                    // Labels are read from the "MI_Pref" store with English fallbacks, so an
                    // absent "GalleryTitleKey" shows "Gallery".
                    previewText.text = pref.getString("PreviewKey", "Preview")
                    galleryText.text = pref.getString("GalleryTitleKey", "Gallery")
                    documentText.text = pref.getString("DocumentHeaderKey", "Document")
                    cameraText.text = pref.getString("CameraKey", "Camera")
                    deleteText.text = pref.getString("backupActionSheetDelete", "Delete")
                }
            } else {
                AppUtils.logEvent(context, AppConstants2.EventType.whatsAppChooserEvent())

                binding.apply {
                    whatsAppText.text = pref.getString("WhatsAppKey", "WhatsApp")
                    whatsApp4BText.text = pref.getString("WhatsApp4BKey", "WhatsApp Business")
                    setAsDefaultText.text = pref.getString("RememberMyChoiceKey", "Remember my choice")

                    // The special theme value maps to the blue color resource. Any other stored
                    // string is parsed as a color, and "#007aff" is used only when the key is
                    // absent.
                    val selectedColor: ColorStateList = if (pref.getString("themeSelectedColor", "") == AppUtils.SPECIAL_THEME_COLOR) {
                        ContextColors.getColorStateList(requireActivity(), R.color.blue)
                    } else {
                        ColorStateList.valueOf(Color.parseColor(pref.getString("themeSelectedColor", "#007aff")))
                    }

                    // The box and its drawable reflect the saved preference; the tint is the same
                    // in both states.
                    val isChecked = pref.getBoolean("SET_AS_DEFAULT", false)
                    setAsDefaultCheckBox.isChecked = isChecked
                    if (isChecked) {
                        setAsDefaultCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
                        CompoundButtonCompat.setButtonTintList(setAsDefaultCheckBox, selectedColor)
                    } else {
                        setAsDefaultCheckBox.setButtonDrawable(R.drawable.ic_circle)
                        CompoundButtonCompat.setButtonTintList(setAsDefaultCheckBox, selectedColor)
                    }

                    // Keeps the drawable in step with the box whether it is toggled directly or
                    // through the row click below.
                    setAsDefaultCheckBox.setOnCheckedChangeListener { _: CompoundButton?, checked: Boolean ->
                        if (checked) {
                            setAsDefaultCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
                            CompoundButtonCompat.setButtonTintList(setAsDefaultCheckBox, selectedColor)
                        } else {
                            setAsDefaultCheckBox.setButtonDrawable(R.drawable.ic_circle)
                            CompoundButtonCompat.setButtonTintList(setAsDefaultCheckBox, selectedColor)
                        }
                    }

                    // Makes the whole row a toggle, which in turn fires the change listener above.
                    setAsDefaultLayout.setOnClickListener {
                        setAsDefaultCheckBox.isChecked = !setAsDefaultCheckBox.isChecked
                    }

                    // In chooser mode the five image-action rows are hidden, leaving only the
                    // package container.
                    layoutDelete.visibility = View.GONE
                    layoutGallery.visibility = View.GONE
                    layoutDocument.visibility = View.GONE
                    layoutCamera.visibility = View.GONE
                    layoutPreview.visibility = View.GONE
                    whatsAppContainerLayout.visibility = View.VISIBLE
                }
            }

            // Tints every icon in both modes, hidden ones included; with no stored color all icons
            // get "#007aff".
            if (pref.getString("themeSelectedColor", "") == AppUtils.SPECIAL_THEME_COLOR) {
                binding.apply {
                    previewImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    galleryImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    documentImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    cameraImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    deleteImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    whatsAppImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                    whatsApp4BImage.setColorFilter(allFunction.getThemeColor(requireActivity()))
                }
            } else {
                val color = pref.getString("themeSelectedColor", "#007aff")
                binding.apply {
                    previewImage.setColorFilter(Color.parseColor(color))
                    galleryImage.setColorFilter(Color.parseColor(color))
                    documentImage.setColorFilter(Color.parseColor(color))
                    cameraImage.setColorFilter(Color.parseColor(color))
                    deleteImage.setColorFilter(Color.parseColor(color))
                    whatsAppImage.setColorFilter(Color.parseColor(color))
                    whatsApp4BImage.setColorFilter(Color.parseColor(color))
                }
            }
        }}

        // The title stays empty when "actionBarTitle" is absent, null or empty.
        var title = ""
        arguments?.let {
            if (!it.getString("actionBarTitle").isNullOrEmpty()) {
                title = it.getString("actionBarTitle")!!
            }
        }
        binding.tvDialogTitle.text = title

        // Runs after the block above, so isFromIntent is already known; chooser mode ignores these
        // flags.
        if (!isFromIntent) {
            requireArguments().apply {
                val showRemovePhoto = getBoolean("showRemovePhoto", false)
                val showPreview = getBoolean("showPreview", true)
                val isDocument = getInt("isDocument", 0)

                binding.layoutDelete.visibility = if (showRemovePhoto) View.VISIBLE else View.GONE
                // Preview needs both flags, so showRemovePhoto false hides preview even though
                // showPreview defaults to true.
                binding.layoutPreview.visibility = if (showRemovePhoto && showPreview) View.VISIBLE else View.GONE

                // Only 0, the default, hides the document row; any other value leaves its
                // visibility as the layout defines it.
                if (isDocument == 0) {
                    binding.layoutDocument.visibility = View.GONE
                }
            }
        }

        // These strings are what receivers match on; the two package rows send the package name
        // itself.
        binding.layoutDelete.setOnClickListener { sendResult("remove") }
        binding.layoutGallery.setOnClickListener { sendResult("gallery") }
        binding.layoutCamera.setOnClickListener { sendResult("camera") }
        binding.layoutPreview.setOnClickListener { sendResult("preview") }
        binding.layoutDocument.setOnClickListener { sendResult("document") }
        // The default is saved while the checkbox is still readable, before sendResult dismisses
        // the sheet.
        binding.layoutWhatsApp.setOnClickListener {
            saveDefaultPackage("com.whatsapp")
            AppUtils.logEvent(context, AppConstants2.EventType.whatsAppSelectedEvent())
            sendResult("com.whatsapp")
        }
        binding.layoutWhatsApp4B.setOnClickListener {
            saveDefaultPackage("com.whatsapp.w4b")
            AppUtils.logEvent(context, AppConstants2.EventType.whatsAppBusinessSelectedEvent())
            sendResult("com.whatsapp.w4b")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Passing theme applies the fragment's style to the dialog.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated here but filled in only by bindViews, once the dialog shows.
        binding = ImageSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Holds the sheet so it can reach the target fragment and the shared cancelReported flag; it
     * is attached in the show listener.
     */
    class SheetCallback(private val sheet: ImageSourceSheet) : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * Reports RESULT_CANCELED only when there is a target fragment and no earlier report; the
         * sheet is dismissed either way.
         */
        private fun dismissWithResult() {
            val targetFragment = sheet.targetFragment
            if (targetFragment != null && !sheet.cancelReported) {
                sheet.cancelReported = true
                val intent = Intent()
                targetFragment.onActivityResult(sheet.targetRequestCode, Activity.RESULT_CANCELED, intent)
            }
            sheet.dismiss()
        }

        /**
         * Offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded), so the exact match
         * fires only at the fully hidden position.
         */
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Sheet dragged fully down: report cancellation and close shortly after
            if (slideOffset == -1f) {
                // onSlide can report the hidden offset more than once, and each call queues another
                // delayed dismiss.
                Handler().postDelayed({ dismissWithResult() }, 50)
            }
        }

        /**
         * Uses the same guard as dismissWithResult, so whichever runs first, this or the delayed
         * slide call, reports the cancel and the other only dismisses.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    val intent = Intent()
                    if (!sheet.cancelReported) sheet.targetFragment?.onActivityResult(sheet.targetRequestCode, Activity.RESULT_CANCELED, intent)
                    sheet.cancelReported = true
                    sheet.dismiss()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateDialog returns a BottomSheetDialog.
        val dialog = dialog as BottomSheetDialog
        // All view setup waits for the show event, so a sheet that is never shown gets no labels
        // or click handlers.
        dialog.setOnShowListener {
            bindViews()
            val bottomSheetDialog = dialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // A peek height equal to the full sheet height means collapsing leaves the sheet fully
            // visible, so dragging closes it only through the hidden state.
            behavior.peekHeight = bottomSheet.height
            behavior.addBottomSheetCallback(SheetCallback(this))
        }
        // Handles back press and taps outside; setting the flag stops the sheet callbacks from
        // reporting the cancel a second time.
        dialog.setOnCancelListener {
            if (!cancelReported) targetFragment?.let { fragment ->
                val intent = Intent()
                fragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, intent)
            }
            cancelReported = true
        }
    }
}
