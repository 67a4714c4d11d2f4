/*
 * Bottom sheet that lists item lines from the arguments, so quantities can be returned or, in
 * category 3, cancelled. ItemQuantityAdapter reports edits through three callbacks, which replace
 * the returned-quantity and remaining-quantity maps kept here. The sheet opens full-screen and
 * cannot be dragged. The list is rebuilt each time the dialog is shown or the configuration
 * changes. On confirm, sendResult checks every returned quantity against its remaining quantity.
 * It either shows an alert and keeps the sheet open, or hands the map to the target fragment and
 * dismisses.
 */
package app.sidemenu

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.ItemQuantityAdapter
import app.databinding.ReturnItemsBottomsheetBinding
import app.detail.AppUtils

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evdedor.Models.TaskProductData
import com.evdedor.timetracker.R

class ItemQuantityDialog : BottomSheetDialogFragment(), View.OnClickListener {
    private var _binding: ReturnItemsBottomsheetBinding? = null
    private val binding get() = _binding!!
    lateinit var allFunction: AppUtils
    lateinit var preferences: SharedPreferences
    /**
     * Last price reported by the adapter for a changed line.
     */
    var changedAmount = 0.0
    private var decimal = ""
    private var countryCode = ""
    private var langCountry = ""
    private var mainPk = ""
    private var currencySymbol = ""
    private var placeholderText = ""
    private var comingFrom = ""
    private var category = 16
    private var itemLineDetailList = arrayListOf<TaskProductData>()
    private var isEnabled = true
    private var selectedPeriod = "Today"
    /**
     * Both maps are keyed by item and replaced as whole objects by the adapter callbacks, never
     * merged; sendResult reads whatever map was last assigned.
     */
    var returnQuantities = HashMap<String, Double>()
    var remainingQuantities = HashMap<String, Double>()

    /**
     * Inflates the bottom sheet layout.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = ReturnItemsBottomsheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Called right after onCreateView().
     * Initialises AppUtils and the preferences, binds the views with their translated texts
     * and expands the bottom sheet once the dialog is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        allFunction = AppUtils(requireActivity())
        // Preferences must be set before bindViews, which reads them for every label; a lateinit
        // access before this line would throw.
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        bindViews()
        val dialog = dialog as BottomSheetDialog

        // Runs on each show, so the adapter is recreated with the current item list and the sheet
        // is resized once it has real dimensions.
        dialog.setOnShowListener { dialogInterface ->
            setupRecyclerView()
            val bottomSheet = dialog
                    .findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The peek height is the sheet's height at show time; the layout height is then forced
            // to the full screen height, and the state is set to expanded again after that change.
            behavior.peekHeight = bottomSheet.height
            val layoutParams = bottomSheet.layoutParams
            layoutParams?.height = getScreenHeight()
            bottomSheet.layoutParams = layoutParams
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Dragging is off, so the callbacks below mainly react to state changes made in code.
            // A hidden state dismisses at once, and a slide offset of exactly 0 dismisses after 50
            // ms.
            behavior.isDraggable = false
            behavior.addBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (slideOffset == 0f)
                        Handler().postDelayed({ dismiss() }, 50)
                }
            })
        }
    }

    /**
     * Called whenever the configuration (orientation, screen size, etc.) changes.
     * Rebuilds the item list.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupRecyclerView()
    }

    /**
     * Getting and returning the screen height from device.
     */

    private fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity?)!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Here we will First get all the Bundle data passed and stored in global variable.
     * Then we set texts with there dynamic translations to views text.
     */
    private fun bindViews() {
        // Without arguments every field keeps its default: category 16, empty strings and an empty
        // item list.
        arguments?.let {
            category = it.getInt("category", 16)
            comingFrom = it.getString("comingFrom", "")
            langCountry = it.getString("langCountry", "")
            mainPk = it.getString("mainPK", "")
            decimal = it.getString("getDecimal", "")
            currencySymbol = it.getString("currencySymbol", "")
            itemLineDetailList = it.getSerializable("itemLineDetailList") as ArrayList<TaskProductData>
        }
        binding.tvCancel.text = preferences.getString("CancelKey", "Cancel")

        // Category 3 switches the button and titles to Save, Cancel Items and Items Billed; every
        // other category uses Return, Return Items and Items Invoiced.
        if (category == 3) {
            binding.btnReturn.text = preferences.getString("SaveKey", "Save")
            binding.tvReturnItems.text = preferences.getString("CancelItemsTitleKey", "Cancel Items")
            binding.tvItemsInvoiced.text = preferences.getString("ItemsBilledTItleKey", "Items Billed")
        } else {
            binding.btnReturn.text = preferences.getString("ReturnKey", "Return")
            binding.tvReturnItems.text = preferences.getString("ReturnItemsTitleKey", "Return Items")
            binding.tvItemsInvoiced.text = preferences.getString("ItemsInvoicedTitleKey", "Items Invoiced")
        }
        binding.tvItemName.text=preferences.getString("ItemNameKey","Item Name")
        binding.tvItemOrdered.text=preferences.getString("ItemOrderedTitleKey","Item Order")

        // The black theme tints the button plain black; other themes parse the stored colour,
        // defaulting to "#007aff".
        val themeColor =
                if (preferences.getString(
                                "themeSelectedColor",
                                ""
                        ) == AppUtils.BlackTheme
                ) {
                    Color.BLACK
                } else {
                    Color.parseColor(
                            preferences.getString(
                                    "themeSelectedColor",
                                    "#007aff"
                            )
                    )
                }
        // theme changes
        if (AppUtils.isDarkMode(activity)) {
            binding.btnReturn.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.btn_border_white_corner, null)
        } else {
            binding.btnReturn.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.btn_border, null)
        }
        // SRC_ATOP recolours only the drawable's painted border, so the chosen shape keeps its
        // outline in the theme colour.
        binding.btnReturn.background.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)
        binding.tvCancel.setOnClickListener(this)
        binding.btnReturn.setOnClickListener(this)

    }

    private fun setupRecyclerView() {
        // A new adapter each time drops any edits held by the previous one; the maps here keep the
        // last values it reported until the new adapter reports again.
        val adapter = ItemQuantityAdapter(
                requireContext(),
                category,
                langCountry,
                countryCode,
                decimal,
                currencySymbol,
                mainPk,
                itemLineDetailList, object : ItemQuantityAdapter.QuantityListener {
            override fun onQuantityChanged(price: Double, itemIndex: Int) {
                changedAmount = price
            }

            override fun onTotalsChanged(totals: HashMap<String, Double>) {
                remainingQuantities = totals
            }

            override fun onSavedAmountsChanged(amounts: HashMap<String, Double>) {
                returnQuantities = amounts
            }
        })
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = RecyclerView.VERTICAL
        binding.returnItemsRecyclerview.layoutManager = layoutManager
        binding.returnItemsRecyclerview.adapter = adapter
        binding.returnItemsRecyclerview.itemAnimator = DefaultItemAnimator()
    }

    override fun onClick(v: View?) {
        // Matches by view identity against the bound views, so clicks from any other view are
        // ignored.
        when (v) {
            binding.tvCancel -> {
                dismiss()
            }

            binding.btnReturn -> {
                sendResult()
            }
        }
    }

    private fun sendResult() {
        val intent = Intent()
        var errorFound = false
        // Entries are paired by item key; a key with no remaining quantity is not checked. An
        // empty returnQuantities passes the check and sends an empty map.
        for ((key, qty) in returnQuantities) {
            val remainingQty = remainingQuantities[key] ?: continue

            // The check is strict: returning 3.0 against 2.0 remaining fails, while 2.0 against
            // 2.0 passes. A single failing key blocks the whole result.
            if (qty > remainingQty) {
                errorFound = true
            }
        }

        // On failure the sheet stays open; the alert's button only cancels the alert, through
        // onCancelAlert.
        if (errorFound) {
            allFunction.showAlert(
                    requireActivity(),
                    preferences.getString("AlertKey", "Alert"),
                    preferences.getString("ProductQtyExceedMsg", "Product quantity must not exceed remaining quantity."),
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    { dialog, which -> onCancelAlert(dialog, which) },
                    null,
                    null,
                    false
            )
        } else {
            // The whole map goes out under "returnQty". It is delivered by calling
            // onActivityResult on the target fragment directly with its request code, so the
            // dialog needs a target fragment set before it is shown.
            intent.putExtra("returnQty", returnQuantities)
            targetFragment!!.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    intent
            )
            dismiss()
        }

    }

    private fun onCancelAlert(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

}
