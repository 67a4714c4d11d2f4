/*
 * Shows a dialog of item lines where the user enters return quantities, or cancel quantities when
 * category is 3. Arguments and localized labels are bound first. Then an ItemQuantityAdapter is
 * built, and its listener writes the latest quantity, the requested quantities and the remaining
 * quantities into this dialog's fields. Pressing the return button checks those maps. If no row
 * exceeds its remaining quantity, the requested map goes to the target fragment through
 * onActivityResult and the dialog closes. On tablets, the full-screen window set in onCreateView
 * is shrunk to a size derived from the display.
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
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdedor.Models.TaskProductData
import com.evdedor.timetracker.R
import app.adapter.ItemQuantityAdapter
import app.detail.AppUtils
import app.databinding.ReturnItemsBottomsheetBinding
import app.util.MathUtils

class ReturnQtyDialog : DialogFragment(), View.OnClickListener {

    private var _binding: ReturnItemsBottomsheetBinding? = null
    private val binding get() = _binding!!
    lateinit var allFunction: AppUtils
    /**
     * 16 is both the field default and the fallback when the argument is absent. Only the value 3
     * changes the labels in bindArguments.
     */
    private var category: Int = 16
    private var langCountry = ""
    private var dateFormat = ""
    private var mainPK = ""
    private var decimalSymbol = ""
    private var currencySymbol = ""

    private var searchText = ""
    private var comingFrom = ""

    private var itemLineList = arrayListOf<TaskProductData>()

    private var isFirstLoad = true
    private var dateRange = "Today"

    /**
     * Holds the latest single-row amount reported through onQuantityChanged.
     */
    var lastQty = 0.0
    /**
     * Both maps are replaced wholesale by adapter callbacks rather than merged into, and
     * submitReturnQty pairs their entries by key.
     */
    var returnQty = hashMapOf<String, Double>()
    var remainingQty = hashMapOf<String, Double>()

    /**
     * Assigned in onViewCreated before bindArguments, which reads it. Because it is lateinit, any
     * earlier use throws.
     */
    lateinit var preferences: SharedPreferences


    /**
     * Any row whose requested quantity is above its remaining quantity blocks the whole submit.
     * Values are paired by their key in each map; a key absent from remainingQty is not compared. An empty returnQty skips
     * the loop and is submitted as is.
     */
    private fun submitReturnQty() {
        val returnIntent = Intent()
        var isExceedFlag = false
        for ((key, qty) in returnQty) {
            val remQty = remainingQty[key] ?: continue

            if (qty > remQty) {
                isExceedFlag = true
            }
        }

        // When a quantity is exceeded, the alert's button only cancels the alert through
        // cancelDialog. This dialog stays open with its quantities so the user can correct them.
        if (isExceedFlag) {
            allFunction.showAlertDialog(
                requireActivity(),
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("ProductQtyExceedMsg", "Product quantity must not exceed remaining quantity."),
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { di, i -> cancelDialog(di, i) },
                null,
                null,
                false
            )
        } else {
            // The result goes straight to the target fragment's onActivityResult under the request
            // code it was registered with. targetFragment must be set, or the !! throws.
            returnIntent.putExtra("returnQty", returnQty)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, returnIntent)
            dismiss()
        }
    }

    private fun cancelDialog(di: DialogInterface, i: Int) {
        di.cancel()
    }

    /**
     * Reads the arguments first, then sets labels from preferences, so preferences must already be
     * assigned.
     */
    private fun bindArguments() {
        arguments?.let {
            category = it.getInt("category", 16)
            comingFrom = it.getString("comingFrom", "")
            langCountry = it.getString("langCountry", "")
            mainPK = it.getString("mainPK", "")
            decimalSymbol = it.getString("getDecimal", "")
            currencySymbol = it.getString("currencySymbol", "")
            // Expects an ArrayList of TaskProductData stored as a Serializable. If the key is
            // missing, the cast throws.
            itemLineList = it.getSerializable("itemLineDetailList") as ArrayList<TaskProductData>
        }

        binding.tvCancel.text = preferences.getString("CancelKey", "Cancel")
        // Category 3 switches to save and cancel wording, and every other category uses return
        // wording.
        if (category == 3) {
            binding.btnReturn.text = preferences.getString("SaveKey", "Save")
            binding.tvReturnItems.text =
                preferences.getString("CancelItemsTitleKey", "Cancel Items")
            binding.tvItemsInvoiced.text =
                preferences.getString("ItemsBilledTItleKey", "Items Billed")
        } else {
            binding.btnReturn.text = preferences.getString("ReturnKey", "Return")
            binding.tvReturnItems.text =
                preferences.getString("ReturnItemsTitleKey", "Return Items")
            binding.tvItemsInvoiced.text =
                preferences.getString("ItemsInvoicedTitleKey", "Items Invoiced")
        }
        binding.tvItemName.text = preferences.getString("ItemNameKey", "Item Name")
        binding.tvItemOrdered.text = preferences.getString("ItemOrderedTitleKey", "Item Order")

        // button color
        val themeColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            // Under the default theme the button tint is black rather than the theme color. Any
            // other stored theme is parsed, with #007aff when the key is missing.
            Color.BLACK
        } else {
            Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        }

        // The border drawable depends on dark mode. The tint is applied afterwards so it covers
        // whichever drawable was chosen, and SRC_ATOP recolors only the drawable's own pixels.
        if (AppUtils.isDarkMode(activity)) {
            binding.btnReturn.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.btn_border_white_corner,
                null
            )
        } else {
            binding.btnReturn.background =
                ResourcesCompat.getDrawable(resources, R.drawable.btn_border, null)
        }
        binding.btnReturn.background.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP)



        // Both clicks go to onClick, which tells them apart by view identity.
        binding.tvCancel.setOnClickListener(this)
        binding.btnReturn.setOnClickListener(this)
    }

    /**
     * Builds a fresh adapter over itemLineList on each call. Because the listener assigns rather
     * than merges, the maps hold whatever the newest adapter last reported.
     */
    private fun setupRecyclerView() {
        val listAdapter = ItemQuantityAdapter(
            requireContext(),
            category,
            langCountry,
            dateFormat,
            decimalSymbol,
            currencySymbol,
            mainPK,
            itemLineList,
            object : ItemQuantityAdapter.QuantityListener {
                override fun onQuantityChanged(amount: Double, position: Int) {
                    lastQty = amount
                }

                override fun onSavedAmountsChanged(qty: HashMap<String, Double>) {
                    returnQty = qty
                }

                override fun onTotalsChanged(oldQty: HashMap<String, Double>) {
                    remainingQty = oldQty
                }
            })
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.returnItemsRecyclerview.layoutManager = layoutManager
        binding.returnItemsRecyclerview.adapter = listAdapter
        binding.returnItemsRecyclerview.itemAnimator = DefaultItemAnimator()
    }

    override fun onClick(v: View) {
        if (v == binding.tvCancel) {
            dismiss()
        } else if (v == binding.btnReturn) {
            submitReturnQty()
        }
    }

    /**
     * A configuration change rebuilds the list with a new adapter over the same itemLineList.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReturnItemsBottomsheetBinding.inflate(inflater, container, false)
        // The window first fills the screen and is centered. On tablets onViewCreated overrides
        // the size, while other devices keep this full-screen layout.
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here: allFunction and preferences must exist before bindArguments and the
        // submit path use them.
        allFunction = AppUtils(requireActivity())

        preferences =
            requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        bindArguments()

        setupRecyclerView()

        // The 1700 threshold reads the width from AppUtils.getScreenSize, while the sizes below
        // come from the display metrics' pixel counts.
        if (AppUtils.isTablet(activity)) {
            val screenSize = AppUtils.getScreenSize(requireActivity())
            val width = screenSize[0]


            if (width >= 1700) {
                val viewNew = RelativeLayout(activity)
                viewNew.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val displaymetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(displaymetrics)
                val deviceWidth: Int = displaymetrics.widthPixels
                val deviceHeight: Int = displaymetrics.heightPixels
                val lp = viewNew.layoutParams
                // Worked example: a 3300×2000 display gives ll = 1000 and newWidth 2300, which
                // integer division halves to 1150. newHeight is 2000 − 222 = 1778, and the window
                // height is 1778 − 889 = 889, so the dialog is 1150×889.
                val ll = deviceWidth.toDouble() / 3.3
                var newWidth = MathUtils.roundToInt(deviceWidth.toDouble() - ll)
                val newHeight = deviceHeight - deviceHeight / 9
                newWidth -= newWidth / 2
                lp.height = newHeight - newHeight / 2
                lp.width = newWidth
                viewNew.layoutParams =
                    ViewGroup.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog?.window!!.setLayout(newWidth, lp.height)
                val dialog2 = android.app.Dialog(activity!!)
                val layoutParams: WindowManager.LayoutParams =
                    WindowManager.LayoutParams()
                // Copy the current layout params
                layoutParams.copyFrom(dialog2.window!!.attributes)
                layoutParams.gravity = Gravity.CENTER
                dialog2.window!!.attributes = layoutParams
            } else {
                val viewNew = RelativeLayout(activity)
                viewNew.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val displaymetrics = DisplayMetrics()
                activity!!.windowManager.defaultDisplay.getMetrics(displaymetrics)
                val deviceWidth = displaymetrics.widthPixels
                val deviceHeight = displaymetrics.heightPixels
                val lp = viewNew.layoutParams
                // Narrower tablets get four fifths of the width and half the height, so a 1280×800
                // display gives 1024×400.
                val width = (deviceWidth - (deviceWidth / 5))
                lp.width = width
                val height = (deviceHeight - (deviceHeight / 2))
                lp.height = height
                viewNew.layoutParams =
                    ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog?.window!!.setLayout(width, height)
                val dialog2 = android.app.Dialog(activity!!)
                val layoutParams: WindowManager.LayoutParams =
                    WindowManager.LayoutParams()
                // Copy the current layout params
                layoutParams.copyFrom(dialog2.window!!.attributes)
                layoutParams.gravity = Gravity.CENTER
                dialog2.window!!.attributes = layoutParams
            }
        }
    }
}
