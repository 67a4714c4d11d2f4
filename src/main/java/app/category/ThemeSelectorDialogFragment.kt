/*
 * Bottom sheet for picking the app theme colour, offering a "System Default" checkbox and a grid
 * of palette colours. Either choice is sent by calling onActivityResult on the target fragment
 * with RESULT_OK and an Intent holding position, colorString and isSystemDefault, after which the
 * sheet dismisses. onViewCreated sets preferences and allFunction; the dialog's show listener then
 * builds the checkbox state and the grid. On tablets the sheet is resized to half the screen width
 * when shown and after each configuration change.
 */
package app.category

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.CompoundButtonCompat
import app.adapter.ThemeColorAdapter
import constants.AppConstants
import app.databinding.ThemeSelectorBottomSheetBinding
import app.detail.AppUtils
import app.document.SpacesItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evdedor.Utility.GridAutoLayoutManager
import com.evdedor.timetracker.R

class ThemeSelectorDialogFragment : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener {
    private var _binding: ThemeSelectorBottomSheetBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onViewCreated or its show listener. spacesItemDecoration exists only after the sheet
     * is shown, and setupColorGrid needs it.
     */
    lateinit var themeSelectorAdapter: ThemeColorAdapter
    lateinit var colorList: ArrayList<String>
    lateinit var preferences: SharedPreferences
    lateinit var allFunction: AppUtils
    lateinit var spacesItemDecoration: SpacesItemDecoration

    /**
     * Setting isChecked here fires onCheckedChanged with isPressed false, which restyles the
     * checkbox without sending a result.
     */
    private fun updateSystemDefaultOption() {
        with(binding) {
            titleView.text = preferences.getString("ChangeColorKey", "Change Theme")
            checkBox.text = preferences.getString("DefaultKey", "System Default")
            checkBox.setOnCheckedChangeListener(this@ThemeSelectorDialogFragment)

            // Once the system default is selected, the checkbox is locked so it cannot be
            // unchecked from this sheet.
            if (preferences.getBoolean("systemDefaultSelected", false)) {
                checkBox.isChecked = true
                checkBox.isClickable = false
                checkBox.isFocusable = false
            } else {
                checkBox.isChecked = false
            }

            setupColorGrid()
        }
    }

    private fun setupColorGrid() {
        // Retrieve the color palette from constants (excluding the first color as it's "System Default")
        colorList = ArrayList(AppConstants.themeSelectedColor.toMutableList().apply {
            // Grid position p corresponds to themePositions[p + 1]; for example, the first colour
            // in the grid sends themePositions[1].
            removeAt(0) // Exclude the first color (System Default)
        })

        // Initialize the adapter with a click listener for color selection
        themeSelectorAdapter = ThemeColorAdapter(requireContext(), colorList, object : ThemeColorAdapter.OnColorClickListener {
            override fun onColorClick(position: Int, colorString: String) {
                // Adjust the position index because the 0th index was removed
                val correctedPosition = AppConstants.themePositions[position + 1]

                // Handle selected theme color
                val intent = Intent().apply {
                    putExtra("position", correctedPosition)
                    putExtra("colorString", colorString)
                    putExtra("isSystemDefault", false) // This is a regular color theme
                }

                // Pass the selected theme back to the target fragment
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                // The sheet closes even when no target fragment is set, in which case the choice
                // goes nowhere.
                dismiss()
            }
        })

        // Determine the column width based on device type
        val columnWidth = if (AppUtils.isTablet(activity)) 120 else 150
        // Columns are 120 units wide on tablets and 150 on phones.
        val layoutManager = GridAutoLayoutManager(requireContext(), columnWidth)

        binding.recyclerView.apply {
            this.layoutManager = layoutManager
            // The decoration is removed before it is added, so repeated calls from
            // onConfigurationChanged do not add extra spacing.
            removeItemDecoration(spacesItemDecoration)
            addItemDecoration(spacesItemDecoration)
            adapter = themeSelectorAdapter
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only a press by the user on systemDefaultCheckBox sends a result. Changes made in code
        // fall through to the styling below.
        if (buttonView!!.isPressed && buttonView.id == R.id.systemDefaultCheckBox) {
            // Handle "System Default" (first color in the array)
            val intent = Intent().apply {
                putExtra("position", AppConstants.themePositions[0])
                putExtra("colorString", AppConstants.themeSelectedColor[0]) // Always use "System Default" color string
                putExtra("isSystemDefault", true) // This is "System Default"
            }
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }

        // When checked, the checkbox takes the theme colour (the blue resource under the default
        // theme) with a filled icon, and the background takes that colour at alpha 40. When
        // unchecked it gets a black tint, an empty circle and a white background.
        if (binding.checkBox.isChecked) {
            val csl = if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                AppCompatResources.getColorStateList(requireActivity(), R.color.blue)!!
            } else {
                ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
            }
            CompoundButtonCompat.setButtonTintList(binding.checkBox, csl)
            binding.checkBox.setButtonDrawable(R.drawable.ic_checked_circle)

            val selectedColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                allFunction.getSelectedThemeColor(requireActivity())
            } else {
                Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
            }
            binding.background.setBackgroundColor(AppUtils.adjustAlpha(40, selectedColor))
        } else {
            val csl = AppCompatResources.getColorStateList(requireActivity(), R.color.black)
            CompoundButtonCompat.setButtonTintList(binding.checkBox, csl)
            binding.checkBox.setButtonDrawable(R.drawable.ic_circle)
            binding.background.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(activity)) {
            val rlViewDetail = RelativeLayout(activity)
            rlViewDetail.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val displayMetrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val params = rlViewDetail.layoutParams
            // Keeps the larger half of the width; 1081 px gives 1081 - 540 = 541.
            params.width = width - width / 2
            rlViewDetail.layoutParams = ViewGroup.LayoutParams(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The RelativeLayout only carries the computed width. The dialog window is what gets
            // resized.
            dialog?.window!!.setLayout(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setupColorGrid()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ThemeSelectorBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In landscape the content fills the sheet's height.
        if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.contentLayout.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        allFunction = AppUtils(requireActivity())
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        val bottomSheetDialog = dialog as BottomSheetDialog
        // Setup waits until the dialog is shown, so design_bottom_sheet exists and has a measured
        // height.
        bottomSheetDialog.setOnShowListener { _: DialogInterface ->
            spacesItemDecoration = SpacesItemDecoration(5)

            // Set up the "System Default" option
            updateSystemDefaultOption()

            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout

            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The peek height is set to the sheet's full height so it opens fully expanded.
            behavior.peekHeight = bottomSheet.height  // Show full height

            // Special handling for tablets
            if (AppUtils.isTablet(activity)) {
                val rlViewDetail = RelativeLayout(activity)
                rlViewDetail.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val displayMetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                val params = rlViewDetail.layoutParams
                params.width = width - width / 2
                rlViewDetail.layoutParams = ViewGroup.LayoutParams(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)

                bottomSheetDialog.window!!.setLayout(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
