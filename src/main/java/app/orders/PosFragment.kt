/*
 * Runs a point-of-sale screen: a paged product list or grid, where tapping a product adds a line
 * to the shared cart in AppConstants.cartItems. The screen also keeps a running total and a cart
 * badge, and offers search, barcode scanning, an order discount and a quick-sale dialog for items
 * typed in by hand. setupViews loads the company and its taxes first, then builds both adapters
 * and starts ProductLoader; each finished load replaces productDetails and then runs applyLayout,
 * updateLayoutDisplay and calculateTotal in that order. In edit mode the user can reorder or
 * delete products; their order is kept in the "pos_selected_list" preference and copied to the
 * database on a separate thread. AppConstants.cartItems, AppConstants.currencyCode,
 * DiscountState.discountPk and the two static listeners are shared beyond this fragment, and
 * tablets use the listeners to pass cart changes to another view.
 */
package app.orders

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.ProductGridCheckoutAdapter as GridCheckoutAdapter
import adapters.CheckoutAdapter as ListCheckoutAdapter
import app.checkout.CheckoutCartActivity
import app.checkout.DiscountActivity
import constants.AppConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import database.ActivityConstants as InvoiceStatusConstants
import app.databinding.CheckoutListBinding
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.ImageInfoStore
import app.detail.ProductDetail
import app.detail.ProductDetailStore
import app.detail.TaxItem
import app.detail.TaxLoader
import app.detail.UsedDiscountLoader
import app.model.CartItem
import app.document.BarcodeListener
import app.document.BaseAsyncTask
import app.document.EndlessScrollListener
import app.template.settings.ScannerFragment
import app.widgets.DragCallback
import app.widgets.FlyAnimation
import com.evdedor.Activity.TabletActivity
import com.evdedor.MainActivity
import com.evdedor.Models.TaxModel
import com.evdedor.Settings.CompanyActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import android.graphics.Rect
import android.view.MotionEvent

class PosFragment : ScannerFragment(), View.OnClickListener, BarcodeListener {
    /**
     * Products shown by both adapters. setupViews starts it empty, and each ProductLoader result
     * replaces the whole list, so the adapters receive the new list through setProducts.
     */
    private lateinit var productDetails: ArrayList<ProductDetail>
    private var optionsMenu: Menu? = null
    private var binding: CheckoutListBinding? = null
    /**
     * Every tax in the database, loaded by loadCompanyDetails; loadTaxNames matches names against
     * it, and calculateTotal passes it to expandTaxGroup when a tax group must be expanded.
     */
    private var taxItems: ArrayList<TaxItem>? = null
    /**
     * Rebuilt from empty on each calculateTotal call, with one entry per parentTaxPk that sums
     * that tax's amount and taxed base over all cart lines.
     */
    private lateinit var taxList: ArrayList<TaxModel>
    private var cartItemCount: Double = 0.0
    private var grandTotalPrice: Double = 0.0
    private var gridCheckoutAdapter: GridCheckoutAdapter? = null
    private var listCheckoutAdapter: ListCheckoutAdapter? = null
    private lateinit var companyInfos: ArrayList<CompanyInfo>
    /**
     * Holds the company's productTax JSON only briefly, until loadTaxNames replaces it with a
     * comma-separated list of tax IDs. When it is not empty it becomes the taxIds of every new
     * line that addProductToCart creates.
     */
    private var defaultTax: String = ""
    private var editingProductTax: String = ""

    /**
     * setupViews overwrites this from the "pos_selected_layout" preference, whose default is
     * false, so a fresh install opens in grid layout.
     */
    private var isListLayout: Boolean = true

    /**
     * Set by ProductLoader's background pass whenever it keeps a product; while it is true,
     * onPostExecute skips the call that switches the screen to its empty "Add Item" state.
     */
    var isAddedItem: Boolean = false

    /**
     * Row count from the database, reset to zero at the start of onPostExecute and counted again
     * at its end; the scroll listeners compare offset with it to decide whether another page of 50
     * exists.
     */
    var productCount: Int = 0
    var loadedCount: Int = 0
    /**
     * Start of the next page. The scroll listeners advance it by 50, and resetPaging and new
     * search text set it back to 0; a load at 0 replaces the list, while a load above 0 appends to
     * it.
     */
    var offset: Int = 0
    /**
     * Current search query; paging happens only while it is empty.
     */
    var searchText: String = ""
    /**
     * Grid columns: 3 on phones and 5 on tablets, set in setupViews before applyLayout uses it.
     */
    private var spanCount: Int = 0

    /**
     * Edit-mode toggle read by updateLayoutDisplay: when it is true and products exist, the next
     * call enters editing, and leaving editing sets it back to true.
     */
    private var isFirstTime = false
    private var editPending = false
    /**
     * Reported to the scroll listeners as isLastPage; it is true from the moment a next page is
     * requested until onPostExecute finishes.
     */
    private var isLoadMore: Boolean = false
    /**
     * Reported to the scroll listeners as isLoading; it is set once the bottom is reached with no
     * page left, and resetPaging clears it.
     */
    private var productsAlreadyInserted: Boolean = false
    /**
     * Used only by the grid's EndlessScrollListener; the grid view itself gets a GridLayoutManager
     * from applyLayout.
     */
    lateinit var gridLayoutManager: LinearLayoutManager
    lateinit var listLayoutManager: LinearLayoutManager
    /**
     * Recreated on every applyLayout and attached to a RecyclerView only while editing, so
     * DragCallback gestures reach the rows only then.
     */
    private var listItemTouchHelper: ItemTouchHelper? = null
    private var gridItemTouchHelper: ItemTouchHelper? = null

    /**
     * Receives the whole cart list when checkout opens, through notifyProductsListener or
     * ResultRunnable.
     */
    fun interface ProductsListener {
        fun onProductsChanged(products: ArrayList<CartItem>?)
    }

    /**
     * When this is set, product taps skip the fly-to-cart animation, and on tablets
     * addProductToCart reports new lines here instead of computing the total itself.
     */
    interface CartListener {
        fun onItemAdded(product: ProductDetail, refresh: Boolean)

        fun onProductsUpdated(products: ArrayList<CartItem>?)
    }

    /**
     * The options menu with search, barcode and layout switch is used only outside TabletActivity;
     * tablets use the itemQuickSale search view in the layout instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(requireContext() !is TabletActivity)
    }

    /**
     * Rebuilds the menu from scratch each time the host asks for it, then restores any search text
     * saved for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        requireActivity().menuInflater.inflate(R.menu.import_export_menu, menu)
        menu.findItem(R.id.action_search).isVisible = true

        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        menu.findItem(R.id.actionBarcode).isVisible = true
        menu.findItem(R.id.actionSplit).isVisible = true

        this.optionsMenu = menu

        setupSearchView(searchView)

        // With the black theme the search icon is tinted black; other themes keep the menu's own
        // tint.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.blackTheme) {
            val colorList = ContextColors.getColorStateList(activity!!, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_search), colorList)
        }

        val savedSearchValue = savedSearch
        if (savedSearchValue.isNotEmpty()) {
            searchView.performClick()
            searchView.isIconified = false
            // searchText is set before setQuery, so the query listener sees no change and returns
            // early; the explicit startProductLoad then loads at the current offset.
            searchText = savedSearchValue
            searchView.setQuery(savedSearchValue, false)
            startProductLoad()
        }
    }

    /**
     * Registers this fragment with the scanner base before inflating, so codes scanned later reach
     * onCodeScanned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        attachBarcodeListener(this)
        binding = CheckoutListBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * The receivers are registered in onResume and normally removed in onPause. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, and the catch absorbs it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            requireActivity().unregisterReceiver(productRefreshReceiver)
            requireActivity().unregisterReceiver(refreshReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Starts the permission screen for the camera; a RESULT_OK under request 9999 in
            // onActivityResult then opens the scanner.
            R.id.actionBarcode -> {
                val intent = Intent(activity, PermissionChecker::class.java)
                intent.putExtra("requestPermission", arrayOf(Manifest.permission.CAMERA))
                startActivityForResult(intent, 9999)
            }

            // Switches between list and grid. The icon shows the layout the next tap switches to,
            // and the choice is saved before applyLayout rebuilds the views.
            R.id.actionSplit -> {
                if (isListLayout) {
                    isListLayout = false
                    optionsMenu?.findItem(R.id.actionSplit)?.setIcon(R.drawable.ic_list)
                    binding!!.imgLayoutChange.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_list
                        )
                    )
                } else {
                    isListLayout = true

                    optionsMenu?.findItem(R.id.actionSplit)?.setIcon(R.drawable.ic_grid)
                    binding!!.imgLayoutChange.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_grid
                        )
                    )
                }

                preferences.edit().putBoolean("pos_selected_layout", isListLayout).apply()

                applyLayout()
            }
        }

        // The super result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The receivers stay registered only between onResume and onPause, so broadcasts sent while
     * the screen is in the background cause no reload.
     */
    override fun onResume() {
        super.onResume()
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).supportActionBar!!.show()
        }
        // From API 33 a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(
                productRefreshReceiver,
                IntentFilter("UPDATE_DATA"),
                Context.RECEIVER_NOT_EXPORTED
            )
            requireActivity().registerReceiver(
                refreshReceiver,
                IntentFilter("refresh_data"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireActivity().registerReceiver(
                productRefreshReceiver,
                IntentFilter("UPDATE_DATA")
            )
            requireActivity().registerReceiver(refreshReceiver, IntentFilter("refresh_data"))
        }

        // The invoice setting may have changed while the screen was away, so the checkout controls
        // are shown or hidden again.
        updateInvoiceVisibility()

    }

    override fun onPause() {
        super.onPause()
        try {
            requireActivity().unregisterReceiver(productRefreshReceiver)
            requireActivity().unregisterReceiver(refreshReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * On "UPDATE_DATA", reloads the products with a refresh requested.
     */
    private val productRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity != null && isAdded) {
                isFirstTime = false
                loadData(true)
            }
        }
    }

    /**
     * Reacts exactly like productRefreshReceiver, but to the "refresh_data" action.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity != null && isAdded) {
                isFirstTime = false
                loadData(true)
            }
        }
    }

    /**
     * isAddItem becomes the loader's starting needsRefresh value: true makes onPostExecute pass
     * the new list to the adapter even when no product is kept.
     */
    private fun loadData(isAddItem: Boolean) {
        if (activity != null && isAdded) {
            ProductLoader().execute(isAddItem)
        }
    }

    // Switches the edit menu between editing and normal state, or shows "Add Item" when nothing is listed
    private fun updateLayoutDisplay(isAddItem: Boolean) {
        // In invoice mode the check below skips everything, so the edit-menu state is left as it
        // was.
        updateInvoiceVisibility()
        if (AppConstants.settings.invoice != InvoiceStatusConstants.getInvoiceCode()) {
            var check = false
            // With isAddItem the check looks at the current adapter's filtered products, so a
            // search that matches nothing counts as empty; otherwise it looks at the full
            // productDetails.
            if (isAddItem) {
                if (isListLayout) {
                    if (listCheckoutAdapter!!.filteredProducts != null && listCheckoutAdapter!!.filteredProducts!!.size > 0) {
                        check = true
                    }
                } else {
                    if (gridCheckoutAdapter!!.filteredProducts != null && gridCheckoutAdapter!!.filteredProducts!!.size > 0) {
                        check = true
                    }
                }
            } else {
                if (productDetails.size > 0) {
                    check = true
                }
            }
            // There are three outcomes. Trace: onPostExecute sets isFirstTime to false and calls
            // with false, so a loaded list leaves edit mode, shows "Edit Menu" and sets
            // isFirstTime to true. A tap on layoutMenuChange then calls again and enters editing
            // with "Done Editing"; the next tap leaves editing.
            if (check) {
                if (isFirstTime) {
                    isFirstTime = false
                    binding!!.tvEditMenu.text = preferences.getString("DoneEditingKey", "Done Editing")
                    binding!!.tvEditMenu.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.pos_bottom_icon
                        )
                    )
                    // In list layout the add-item row stays hidden while editing; only the grid
                    // shows it.
                    if (!isListLayout) {
                        binding!!.layoutAddItem.visibility = View.VISIBLE
                    }
                    binding!!.layoutAddItem.isEnabled = true
                    gridCheckoutAdapter!!.setSelectionEnabled(true)
                    listCheckoutAdapter!!.setEditing(true)
                    // Attaching the touch helpers is what makes rows draggable; they are detached
                    // again when editing ends.
                    gridItemTouchHelper!!.attachToRecyclerView(binding!!.gridCheckout)
                    listItemTouchHelper!!.attachToRecyclerView(binding!!.listCheckout)
                } else {
                    // The label text is the only record of whether editing was on; when it shows
                    // "Done Editing", AppUtils.notifyItemsChanged is called as editing ends.
                    if (binding!!.tvEditMenu.text.toString() == preferences.getString(
                            "DoneEditingKey",
                            "Done Editing"
                        )
                    ) {
                        AppUtils.notifyItemsChanged(requireActivity())
                    }
                    if (editPending) {
                        editPending = false
                        AppUtils.notifyItemsChanged(requireActivity())
                    }
                    isFirstTime = true
                    binding!!.tvEditMenu.text = preferences.getString("EditMenuKey", "Edit Menu")
                    binding!!.layoutAddItem.isEnabled = false
                    binding!!.tvEditMenu.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                    binding!!.layoutAddItem.visibility = View.INVISIBLE
                    gridCheckoutAdapter!!.setSelectionEnabled(false)
                    listCheckoutAdapter!!.setEditing(false)
                    gridItemTouchHelper!!.attachToRecyclerView(null)
                    listItemTouchHelper!!.attachToRecyclerView(null)
                }
            } else {
                // Nothing is listed: editing is switched off and the label offers "Add Item",
                // which a layoutMenuChange tap turns into opening the item picker.
                isFirstTime = false
                gridCheckoutAdapter?.setSelectionEnabled(false)
                listCheckoutAdapter?.setEditing(false)
                listItemTouchHelper?.attachToRecyclerView(null)
                gridItemTouchHelper?.attachToRecyclerView(null)
                binding!!.tvEditMenu.text = preferences.getString("AddItemTitleKey", "Add Item")
                binding!!.tvEditMenu.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.blue
                    )
                )
                binding!!.layoutAddItem.visibility = View.INVISIBLE
                binding!!.layoutAddItem.isEnabled = false
            }
        }
    }

    /**
     * Reads the company chosen by the companyIdKey preference (default "1") and its tax setup. If
     * no company row exists, reading index 0 throws and the error is logged; companyInfos stays
     * empty, and defaultTax and taxItems keep their earlier values.
     */
    fun loadCompanyDetails() {
        val companyDetailLoader = CompanyDetailLoader()
        val taxLoader2 = TaxLoader()
        companyInfos = ArrayList()
        try {
            companyInfos = companyDetailLoader.loadCompanyDetail(
                activity, preferences.getString(
                    AppConstants.companyIdKey, "1"
                ), ""
            )
            defaultTax = companyInfos[0].productTax
            editingProductTax = companyInfos[0].productTax
            // Taxes must be loaded before loadTaxNames runs, because it matches names against
            // them.
            taxItems = taxLoader2.loadTaxItems(requireActivity(), "ALL", "", "")
            this.loadTaxNames(defaultTax)
        } catch (e: Exception) {
            Log.e("Tab3", "getCompanyFromDB()$e")
        }
    }

    /**
     * Turns the company's tax JSON into a list of IDs. Names under "Tax1", "Tax2" and "Tax3" are
     * matched against taxItems by name, and the IDs come out in taxItems order, not key order.
     * Example: names VAT and City with IDs 4 and 7 give "[4, 7]", which becomes "4, 7". Empty or
     * null input, or no match, gives "", and any exception keeps the earlier defaultTax.
     */
    private fun loadTaxNames(taxString: String?) {
        try {
            val taxNameList = ArrayList<String>()
            val taxIdList = ArrayList<String>()

            if (taxString != null && !taxString.equals("", ignoreCase = true)) {
                val j = JSONObject(taxString)
                if (j.has("Tax1")) taxNameList.add(j.getString("Tax1"))
                if (j.has("Tax2")) taxNameList.add(j.getString("Tax2"))
                if (j.has("Tax3")) taxNameList.add(j.getString("Tax3"))
            }

            for (i in taxItems!!.indices) {
                if (taxNameList.contains(taxItems!!.get(i).name)) {
                    taxIdList.add(taxItems!!.get(i).id ?: "")
                }
            }

            // List.toString joins with ", ", so only the brackets are removed and the separator
            // keeps its space.
            val taxIdStr = taxIdList.toString()
            defaultTax = taxIdStr.replace("[", "").replace("]", "")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputes the whole cart on every call, starting from zero. cartItemCount ends up as the sum of
     * quantities, which is the item count shown on the badge, not money. totalPrice is the sum of
     * quantity times price before tax and discount. totalTaxAmount collects only taxes charged on
     * top of the price. totSubtotal collects every discount. The result is written to tvTotalValue
     * and the cart badge.
     */
    fun calculateTotal() {
        // Both totals start from zero because the whole cart is summed again on every call.
        grandTotalPrice = 0.0
        this.cartItemCount = 0.0

        val discountLoader = UsedDiscountLoader()
        val additionalDiscountList = ArrayList<HashMap<String, String?>>()
        val taxLoaderLocal = TaxLoader()

        // The company currency is used only while no cart currency is set; element 0 of the result
        // becomes the currency prefix in the total and the discount label.
        val currencyInfo = if (AppConstants.currencyCode == "") {
            if (companyInfos.size > 0) {
                AppUtils.getCurrencyInfo(companyInfos[0].currencyCode)
            } else {
                AppUtils.getCurrencyInfo(AppConstants.currencyCode)
            }
        } else {
            AppUtils.getCurrencyInfo(AppConstants.currencyCode)
        }

        taxList = ArrayList()
        var totalPrice = 0.0
        for (product in AppConstants.cartItems!!) {
            cartItemCount += product.quantity!!.toDouble()
            totalPrice += product.quantity.toString().toDouble() * product.price.toString().toDouble()
        }

        var totSubtotal = 0.0
        var totalTaxAmount = 0.0
        var lineAmount: Double

        for (product in AppConstants.cartItems!!) {
            val pendingTaxList = ArrayList<TaxModel>()
            // A line with empty taxIds skips all tax work and goes straight to its discount.
            if (!product.taxIds.toString().equals("", ignoreCase = true)) {
                val splitTaxList = AppUtils.parseStringList(product.taxIds.toString())
                val productTaxList = ArrayList<TaxModel>()

                // Each ID is looked up separately, and IDs with no matching tax are dropped.
                for (i in splitTaxList.indices) {
                    val taxItemsList = taxLoaderLocal.loadTaxItems(
                        requireActivity(), "", splitTaxList[i], ""
                    )

                    if (taxItemsList.size > 0) {
                        val taxItem = taxItemsList.get(0)
                        // The tax ID becomes parentTaxPk, which later groups amounts per tax in
                        // taxList, and the tax's extra1 is carried along as extra2.
                        productTaxList.add(
                            TaxModel(
                                taxItem.id ?: "",
                                "",
                                taxItem.name ?: "",
                                taxItem.percentageDec.toDouble(),
                                taxItem.percentage, product.taxType, 0.0, 0.0,
                                taxItem.extra1 ?: ""
                            )
                        )
                    }
                }

                // A tax whose percentage code is "G" is a group: its extra2 member list is
                // expanded using the line's taxType. A group with an empty extra2 adds nothing.
                for (taxModel in productTaxList) {
                    if (taxModel.percentage != "G") {
                        pendingTaxList.add(taxModel)
                    } else {
                        if (taxModel.extra2 != null && taxModel.extra2 != "") {
                            pendingTaxList.addAll(
                                allFunction.expandTaxGroup(
                                    taxModel.extra2,
                                    taxItems,
                                    taxModel.taxType
                                )
                            )
                        }
                    }
                }

                // Taxes with taxType "2" are included in the price; the split below chooses one of
                // three ways to compute the line.
                val cashTaxList = ArrayList<TaxModel>()
                for (model in pendingTaxList) {
                    if (model.taxType == "2" && model.taxType != "") {
                        cashTaxList.add(model)
                    }
                }

                // Every tax is included in the price; an empty pendingTaxList also lands here and
                // adds nothing. Example: a line of 110 whose compound result gives 10% and no
                // fixed amount: includedTax = 110 × 10 / 110 = 10, taxOnAmount = 100, total = 10.
                // These amounts go into taxList but not into totalTaxAmount, because the price
                // already contains them.
                if (cashTaxList.size == pendingTaxList.size) {
                    lineAmount = product.quantity.toString().toDouble() * product.price.toString().toDouble()
                    val compound = allFunction.calculateTaxRates(pendingTaxList)
                    val totalPercentage = compound[0]
                    val totalFixedAmount = compound[1]
                    val includedTax = lineAmount * totalPercentage / (totalPercentage + 100) + totalFixedAmount
                    var total = 0.0

                    for (taxModel in pendingTaxList) {
                        // When extra2 is "1", the base also includes the previous tax's amount,
                        // because total still holds the value from the last loop pass.
                        val taxOnAmount = if (taxModel.extra2 == "1") {
                            lineAmount - includedTax + total
                        } else {
                            lineAmount - includedTax
                        }

                        // In this branch only "P" is a percentage; any other code, including an
                        // empty one, is a fixed amount.
                        if (taxModel.percentage == "P") {
                            total = taxModel.percentageDec * taxOnAmount / 100
                        } else {
                            total = taxModel.percentageDec
                        }

                        // Amounts merge into an existing entry with the same non-empty
                        // parentTaxPk, so a tax used on several lines appears once; entries with
                        // an empty parentTaxPk are always appended.
                        val taxModel1 = taxList.singleOrNull {
                            it.parentTaxPk == taxModel.parentTaxPk
                        }

                        if (taxModel1 != null && taxModel1.parentTaxPk.isNotEmpty()) {
                            val taxModelIndex = taxList.indexOfFirst {
                                it.parentTaxPk == taxModel.parentTaxPk
                            }
                            taxModel1.total += total
                            taxModel1.taxOnAmount += taxOnAmount
                            taxList[taxModelIndex] = taxModel1
                        } else {
                            taxList.add(
                                TaxModel(
                                    taxModel.parentTaxPk,
                                    taxModel.taxPk, taxModel.taxName, taxModel.percentageDec,
                                    taxModel.percentage,
                                    taxModel.taxType,
                                    total,
                                    taxOnAmount,
                                    taxModel.extra2
                                )
                            )
                        }
                    }

                } else if (pendingTaxList.size - cashTaxList.size == pendingTaxList.size) {
                    // No tax is included in the price, so every amount is added on top. Example: a
                    // line of 100 with a 10% tax followed by a 5% tax whose extra2 is "1": the
                    // totals are 10 and 5% of 110 = 5.5, so totalTaxAmount grows by 15.5.
                    lineAmount = product.quantity.toString().toDouble() * product.price.toString().toDouble()
                    var total = 0.0
                    for (taxModel in pendingTaxList) {
                        var taxOnAmount = lineAmount
                        if (taxModel.extra2 == "1") taxOnAmount = total + lineAmount

                        // Here an empty code counts as a percentage, and any other code except "P"
                        // is a fixed amount.
                        if (taxModel.percentage != "" && taxModel.percentage != "P") {
                            total = taxModel.percentageDec
                        } else {
                            total = taxModel.percentageDec * taxOnAmount / 100
                        }

                        totalTaxAmount += total

                        val taxModel1 = taxList.singleOrNull {
                            it.parentTaxPk == taxModel.parentTaxPk
                        }

                        if (taxModel1 != null && taxModel1.parentTaxPk.isNotEmpty()) {
                            val taxModelIndex = taxList.indexOfFirst {
                                it.parentTaxPk == taxModel.parentTaxPk
                            }
                            taxModel1.total += total
                            taxModel1.taxOnAmount += taxOnAmount
                            taxList[taxModelIndex] = taxModel1
                        } else {
                            taxList.add(
                                TaxModel(
                                    taxModel.parentTaxPk,
                                    taxModel.taxPk, taxModel.taxName, taxModel.percentageDec,
                                    taxModel.percentage, taxModel.taxType, total, taxOnAmount,
                                    taxModel.extra2
                                )
                            )
                        }
                    }
                } else {
                    // Included and added taxes are mixed: included ones are taken out of the line
                    // first, then added ones are charged on the net amount. Example: a line of 115
                    // with an included 15% and an added 10%: includedTax = 115 × 15 / 115 = 15,
                    // the included entry records 15 on a base of 100, lineAmount becomes 100, and
                    // the added tax puts 10 into totalTaxAmount.
                    lineAmount = product.quantity.toString().toDouble() * product.price.toString().toDouble()

                    val percentageTaxList = ArrayList<TaxModel>()
                    for (model in pendingTaxList) {
                        if (model.percentage == "P" && model.taxType == "2") {
                            percentageTaxList.add(model)
                        }
                    }
                    var totalPercentage = 0.0
                    for (taxModel in percentageTaxList) {
                        totalPercentage += taxModel.percentageDec
                    }

                    val fixedAmountTaxList = ArrayList<TaxModel>()
                    for (model in pendingTaxList) {
                        if (model.taxType == "2" && model.percentage != "" && model.percentage != "P") {
                            fixedAmountTaxList.add(model)
                        }
                    }
                    var totalFixedAmount = 0.0
                    for (taxModel in fixedAmountTaxList) {
                        totalFixedAmount += taxModel.percentageDec
                    }

                    // Included amount for this line, built from the summed "P" rates and the fixed
                    // total of the type "2" taxes in pendingTaxList. It is subtracted from lineAmount
                    // further down.
                    val includedTax = 0.0 + lineAmount * totalPercentage / (totalPercentage + 100) + totalFixedAmount

                    // Only included taxes are handled here, and each one is charged on the same
                    // base of lineAmount − includedTax.
                    for (model in pendingTaxList) {
                        if (model.taxType == "2" && model.taxType != "") {
                            val taxOnAmount = lineAmount - includedTax
                            val total = if (model.percentage == "P") {
                                model.percentageDec * taxOnAmount / 100
                            } else {
                                model.percentageDec
                            }

                            val taxModel1 = taxList.singleOrNull {
                                it.parentTaxPk == model.parentTaxPk
                            }

                            if (taxModel1 != null && taxModel1.parentTaxPk.isNotEmpty()) {
                                val taxModelIndex = taxList.indexOfFirst {
                                    it.parentTaxPk == model.parentTaxPk
                                }
                                taxModel1.total += total
                                taxModel1.taxOnAmount += taxOnAmount
                                taxList[taxModelIndex] = taxModel1
                            } else {
                                taxList.add(
                                    TaxModel(
                                        model.parentTaxPk,
                                        model.taxPk, model.taxName, model.percentageDec,
                                        model.percentage, model.taxType, total, taxOnAmount,
                                        model.extra2
                                    )
                                )
                            }
                        }
                    }

                    // From here on lineAmount is the net base. The exclusive taxes below use it both
                    // as their base and as the taxOnAmount recorded in taxList.
                    lineAmount -= includedTax

                    // Added taxes have type "1" or an empty type; they are a percentage when the
                    // code is empty or "P", and a fixed amount otherwise.
                    for (model in pendingTaxList) {
                        if (model.taxType == "1" || model.taxType == "") {
                            var total = model.percentageDec
                            if (model.percentage == "" || model.percentage == "P") {
                                total = model.percentageDec * lineAmount / 100
                            }
                            totalTaxAmount += total

                            val taxModel1 = taxList.singleOrNull {
                                it.parentTaxPk == model.parentTaxPk
                            }

                            if (taxModel1 != null && taxModel1.parentTaxPk.isNotEmpty()) {
                                val taxModelIndex = taxList.indexOfFirst {
                                    it.parentTaxPk == model.parentTaxPk
                                }
                                taxModel1.total += total
                                taxModel1.taxOnAmount += lineAmount
                                taxList[taxModelIndex] = taxModel1
                            } else {
                                taxList.add(
                                    TaxModel(
                                        model.parentTaxPk,
                                        model.taxPk, model.taxName, model.percentageDec,
                                        model.percentage, model.taxType, total, lineAmount,
                                        model.extra2
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // A line discount of type "1" is a percentage of that line's quantity × price; any
            // other type is a fixed amount per line, not per unit. Example: 3 × 20 at 10% adds 6.
            // A discount ID that loads nothing is skipped by continue.
            if (!product.discountPk.toString().equals("", ignoreCase = true)) {
                val discountItem = discountLoader.loadPeople(
                    activity, product.discountPk.toString()
                ).getOrNull(0) ?: continue

                val discountID = discountItem.id
                val discountType = discountItem.type
                val discountValue = if (discountItem.value != null) {
                    discountItem.value!!.toDouble()
                } else {
                    0.0
                }

                if (discountType.equals("1", ignoreCase = true)) {
                    totSubtotal += product.quantity.toString().toDouble() * product.price.toString().toDouble() * discountValue / 100
                } else {
                    totSubtotal += discountValue
                }
            }
        }

        // The order discount applies to totalPrice, the sum before tax and before line discounts.
        // Example: a totalPrice of 13.5 with 10% gives 1.35, while a fixed value is used as it is.
        if (DiscountState.discountPk != null && !DiscountState.discountPk.equals(
                "", ignoreCase = true
            )
        ) {
            val discountList = discountLoader.loadPeople(
                this.activity, DiscountState.discountPk
            )
            if (discountList != null && discountList.size > 0) {
                val discountItem = discountList.get(0)
                val discountID = discountItem.id
                val discountName = discountItem.name
                val discountType = discountItem.type
                val discountValue = if (discountItem.value != null) {
                    discountItem.value!!.toDouble()
                } else {
                    0.0
                }

                val discountAmount: Double
                if (discountType.equals("1", ignoreCase = true)) {
                    discountAmount = discountValue * totalPrice / 100
                } else {
                    discountAmount = discountValue
                }
                totSubtotal += discountAmount

                var isAlreadyExist = false
                var index = 0
                for (i in additionalDiscountList.indices) {
                    if (additionalDiscountList[i].get("DISCOUNT_PK").toString()
                            .equals(discountID, ignoreCase = true)
                    ) {
                        isAlreadyExist = true
                        index = i
                        break
                    }
                }

                val discountName2: String
                if (discountType.equals("1", ignoreCase = true)) {
                    discountName2 = discountName + " " + AppUtils.formatAmount(
                        discountValue,
                        taxType,
                        decSeparator,
                        thousandSeparator
                    ) + "%"
                } else {
                    discountName2 = discountName + " " + currencyInfo[0] + AppUtils.formatAmount(
                        discountValue,
                        taxType,
                        decSeparator,
                        thousandSeparator
                    )
                }

                if (isAlreadyExist) {
                    val valuesHashMap = additionalDiscountList.get(index)
                    val discountAmount2 =
                        valuesHashMap.get("DISCOUNT_AMOUNT").toString().toDouble() + discountAmount
                    valuesHashMap.put("DISCOUNT_AMOUNT", discountAmount2.toString())
                    additionalDiscountList.set(index, valuesHashMap)
                } else {
                    val hashMap = HashMap<String, String?>()
                    hashMap.put("DISCOUNT_PK", discountItem.id)
                    hashMap.put("DISCOUNT_NAME", discountName2)
                    hashMap.put("DISCOUNT_AMOUNT", discountAmount.toString())
                    additionalDiscountList.add(hashMap)
                }
            }
        }

        // Included taxes are already inside totalPrice, so only added taxes are summed in.
        // Example: 100 + 10 − 5 = 105. A result below zero is not clamped.
        grandTotalPrice = totalPrice + totalTaxAmount - totSubtotal

        binding!!.tvTotalValue.text = AppUtils.formatCurrency(
            grandTotalPrice.toString(),
            "",
            false,
            false,
            currencyInfo[0],
            true,
            "",
            taxType,
            decSeparator,
            thousandSeparator
        )

        // Runs after cartItemCount has its final value, because the badge shows that count.
        updateCartState()
    }

    /**
     * The listeners are static, so every instance shares them and they stay set until something
     * reassigns them.
     */
    companion object {
        @JvmField
        var cartListener: CartListener? = null

        @JvmField
        var productsListener: ProductsListener? = null

        /**
         * Passes the live cart list itself, not a copy.
         */
        private fun notifyProductsListener() {
            productsListener?.onProductsChanged(AppConstants.cartItems)
        }
    }

    /**
     * Used both by the toolbar search on phones and by the itemQuickSale view on tablets, so both
     * get the same hint, colours and listeners.
     */
    private fun setupSearchView(searchView: SearchView) {
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView.queryHint = preferences.getString("Searchkey", "Search")

        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        searchView.setIconifiedByDefault(true)
        // Int.MAX_VALUE lets the expanded view use all the available width instead of the default
        // maximum.
        searchView.maxWidth = Int.MAX_VALUE

        val autoCompleteTextView =
            searchView.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        // The black theme gets dark text and icons; every other theme gets white ones.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.blackTheme) {
            autoCompleteTextView.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            autoCompleteTextView.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    android.R.color.black
                )
            )
            val search = searchView.findViewById(androidx.appcompat.R.id.search_button) as ImageView
            search.setImageDrawable(
                ContextCompat.getDrawable(
                    this.activity!!,
                    R.drawable.ic_search
                )
            )

            val searchClose = searchView.findViewById(androidx.appcompat.R.id.search_close_btn) as ImageView
            searchClose.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
        } else {
            autoCompleteTextView.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white_fab
                )
            )
            autoCompleteTextView.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            val searchClose = searchView.findViewById(androidx.appcompat.R.id.search_close_btn) as ImageView
            searchClose.setColorFilter(resources.getColor(R.color.white))
            val search = searchView.findViewById(androidx.appcompat.R.id.search_button) as ImageView
            search.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Stores the text under the per-key preference and restarts paging from offset 0 with
            // it. The other callback consumes its event and does nothing. A rebuilt menu restores
            // the same text into its new search view, which reloads nothing.
            override fun onQueryTextChange(s: String): Boolean {
                if (s == searchText) return true
                offset = 0
                searchText = s
                saveSearchValue(searchText)
                resetPaging()
                return true
            }

            // Returning true marks the submit as handled, so SearchView does not launch the
            // searchable activity configured above; filtering already runs on each text change.
            override fun onQueryTextSubmit(s: String): Boolean {
                return true
            }
        })

        // On tablets the checkout label is hidden while the search is open, and the close listener
        // shows it again.
        searchView.setOnSearchClickListener {
            if (AppUtils.isTabletDevice(requireActivity())) {
                getBinding().tvCheckout.visibility = View.GONE
            }
        }

        // Reloads with the current searchText and offset; returning false keeps SearchView's
        // default close behaviour.
        searchView.setOnCloseListener {
            if (AppUtils.isTabletDevice(requireActivity())) {
                getBinding().tvCheckout.visibility = View.VISIBLE
            }
            startProductLoad()
            false
        }
    }

    /**
     * When the invoice setting equals the invoice code, the discount row, checkout bar, bottom bar
     * and count are hidden. Otherwise they are shown, and the count appears only on phones.
     */
    fun updateInvoiceVisibility() {
        if (AppConstants.settings.invoice == InvoiceStatusConstants.getInvoiceCode()) {
            binding!!.linearDiscount.visibility = View.GONE
            binding!!.layoutCheckoutBar.visibility = View.GONE
            binding!!.bottomLayoutMain.visibility = View.GONE
            binding!!.layoutCount.visibility = View.GONE
        } else {
            binding!!.linearDiscount.visibility = View.VISIBLE
            binding!!.layoutCheckoutBar.visibility = View.VISIBLE
            binding!!.bottomLayoutMain.visibility = View.VISIBLE
            if (!AppUtils.isTabletDevice(requireActivity()) && isAdded) {
                binding!!.layoutCount.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The order matters. Company data comes first, because calculateTotal reads companyInfos. The
     * first load comes next, and then the adapters and listeners, which the loader's post-execute
     * step uses.
     */
    private fun setupViews() {
        isFirstTime = false
        loadCompanyDetails()

        // When current_user_id is "0", which is also its default, the cart and totals start empty.
        if (preferences.getString("current_user_id", "0") == "0") {
            this.cartItemCount = 0.0
            this.grandTotalPrice = 0.0
            AppConstants.cartItems = ArrayList<CartItem>()
        }

        productDetails = ArrayList<ProductDetail>()
        loadData(false)

        if (activity != null && isAdded) {
            // Phones show the item count and use the toolbar search; tablets show the in-layout
            // search and set it up here.
            if (!AppUtils.isTabletDevice(requireActivity())) {
                spanCount = 3
                binding!!.layoutCount.visibility = View.VISIBLE
                binding!!.layoutSearch.visibility = View.GONE
                binding!!.layoutCheckoutBar.setPadding(20, 0, 20, 0)
            } else {
                spanCount = 5
                binding!!.layoutSearch.visibility = View.VISIBLE
                setupSearchView(binding!!.itemQuickSale)
                binding!!.layoutCheckoutBar.setPadding(20, 0, 20, 0)
            }
        }

        updateInvoiceVisibility()
        binding!!.tvCheckout.text = preferences.getString("CheckoutTitleKey", "Checkout")
        binding!!.tvEditMenu.text = preferences.getString("EditMenuKey", "Edit Menu")
        binding!!.tvAddItem.text = preferences.getString("AddItemTitleKey", "Add Item")
        binding!!.tvTotalHeader.text = preferences.getString("SubTotalKey", "Sub Total")
        binding!!.tvQuickSale.text = preferences.getString("QuickSaleTitleKey", "Quick Sale")
        binding!!.tvDiscount.text = preferences.getString("DiscountKey", "Discount")

        val scanImage = binding!!.imgScan
        scanImage.setColorFilter(ContextCompat.getColor(activity!!, R.color.white))

        binding!!.imgLayoutChange.setOnClickListener(this)
        binding!!.layoutMenuChange.setOnClickListener(this)
        binding!!.layoutAddItem.setOnClickListener(this)
        binding!!.imgScan.setOnClickListener(this)
        binding!!.totalLayout.setOnClickListener(this)
        binding!!.linearDiscount.setOnClickListener(this)
        binding!!.quickSaleLayout.setOnClickListener(this)
        isListLayout = preferences.getBoolean("pos_selected_layout", false)
        this.gridCheckoutAdapter = GridCheckoutAdapter(
            this.activity, this.productDetails,
            thousandSeparator,
            decSeparator,
            taxType,
            object : GridCheckoutAdapter.GridCheckoutListener {
                // Keeps the stored order in step with a drag: the moved product code is removed
                // and put back at toPosition. Example: [A, B, C] with C moved to 0 becomes [C, A,
                // B]. Only the preference changes here; saveSelectionAsync writes the database
                // copy.
                override fun onItemMoved(
                    fromPosition: Int,
                    toPosition: Int,
                    productPK: String,
                ) {
                    val list = AppUtils.parseStringList(preferences.getString("pos_selected_list", ""))
                    list.remove(productPK)
                    list.add(toPosition, productPK)
                    preferences.edit().putString("pos_selected_list", list.toString()).apply()
                }

                override fun onItemDeleted(productPK: String) {
                    // saving blocks a second delete until saveSelection clears it on its own
                    // thread; any delete that arrives in the meantime is ignored.
                    if (!saving) {
                        saving = true
                        val list = AppUtils.parseStringList(preferences.getString("pos_selected_list", ""))
                        list.remove(productPK)
                        // Remove product from shared preferences
                        preferences.edit().putString("pos_selected_list", list.toString()).apply()

                        // When the filtered list is empty or null, the cart currency is cleared so
                        // the next tapped product sets it.
                        if (gridCheckoutAdapter!!.filteredProducts != null) {
                            if (gridCheckoutAdapter!!.filteredProducts!!.size <= 0) {
                                AppConstants.currencyCode = ""
                            }
                        } else {
                            AppConstants.currencyCode = ""
                        }

                        // Writes positions for the remaining products, and position 0 for the
                        // deleted one.
                        saveSelectionAsync(true, productPK)
                    }
                }

                override fun onSelectionCleared() {
                    saveSelectionAsync(false, "")
                }

                // Taps are ignored in invoice mode. The cart takes the currency of its first
                // product, so a product whose size value differs from AppConstants.currencyCode is
                // refused with a toast. With cartListener set the line is added at once; otherwise
                // it is added when the fly animation ends.
                override fun onItemClick(item: ProductDetail, imageView: ImageView) {
                    if (AppConstants.settings.invoice != InvoiceStatusConstants.getInvoiceCode()) {
                        if (!AppConstants.currencyCode.equals(
                                "",
                                ignoreCase = true
                            ) && !AppConstants.currencyCode.equals(item.size, ignoreCase = true)
                        ) {
                            Toast.makeText(
                                activity,
                                preferences.getString(
                                    "ItemCurrencySameKey",
                                    "All Item currency should be same."
                                ), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            AppConstants.currencyCode = item.size
                            if (cartListener != null) {
                                addProductToCart(item, false)
                            } else {
                                animateToCart(imageView, item, false)
                            }
                        }
                    }
                }
            })

        this.listCheckoutAdapter = ListCheckoutAdapter(
            this.activity, this.productDetails,
            thousandSeparator,
            decSeparator,
            taxType,
            object : ListCheckoutAdapter.CheckoutListener {
                // Handles moves, deletes and taps the same way as the grid listener, and adds
                // onEditMenuClick and onAddItemClick.
                override fun onItemMoved(
                    fromPosition: Int,
                    toPosition: Int,
                    productPK: String,
                ) {
                    val list = AppUtils.parseStringList(preferences.getString("pos_selected_list", ""))
                    list.remove(productPK)
                    list.add(toPosition, productPK)
                    preferences.edit().putString("pos_selected_list", list.toString()).apply()
                }

                override fun onItemDeleted(productPK: String) {
                    if (!saving) {
                        saving = true
                        val list = AppUtils.parseStringList(preferences.getString("pos_selected_list", ""))
                        list.remove(productPK)
                        // Remove product from shared preferences
                        preferences.edit().putString("pos_selected_list", list.toString()).apply()

                        if (listCheckoutAdapter!!.filteredProducts != null) {
                            if (listCheckoutAdapter!!.filteredProducts!!.size <= 0) {
                                AppConstants.currencyCode = ""
                            }
                        } else {
                            AppConstants.currencyCode = ""
                        }

                        saveSelectionAsync(true, productPK)
                    }
                }

                override fun onSelectionCleared() {
                    saveSelectionAsync(false, "")
                }

                override fun onItemClick(item: ProductDetail, imageView: ImageView) {
                    if (AppConstants.settings.invoice != InvoiceStatusConstants.getInvoiceCode()) {
                        if (!AppConstants.currencyCode.equals(
                                "",
                                ignoreCase = true
                            ) && !AppConstants.currencyCode.equals(item.size, ignoreCase = true)
                        ) {
                            Toast.makeText(
                                activity,
                                preferences.getString(
                                    "ItemCurrencySameKey",
                                    "All Item currency should be same."
                                ), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            AppConstants.currencyCode = item.size
                            if (cartListener != null) {
                                addProductToCart(item, false)
                            } else {
                                animateToCart(imageView, item, false)
                            }
                        }
                    }
                }

                // With products listed it toggles edit mode, as a layoutMenuChange tap does; with
                // none it opens the item picker, whose RESULT_OK comes back under request code 1.
                override fun onEditMenuClick() {
                    if (productDetails.size > 0) {
                        updateLayoutDisplay(false)
                    } else {
                        val selectProductFragment = ItemSelectDialog()
                        selectProductFragment.setTargetFragment(this@PosFragment, 1)
                        selectProductFragment.show(
                            activity!!.supportFragmentManager,
                            "ProductList"
                        )
                    }
                }

                override fun onAddItemClick() {
                    val selectProductFragment = ItemSelectDialog()
                    selectProductFragment.setTargetFragment(this@PosFragment, 1)
                    selectProductFragment.show(
                        activity!!.supportFragmentManager,
                        "ProductList"
                    )
                }
            })
        // The icon shows the other layout: the list icon while in grid, the grid icon while in
        // list.
        if (!isListLayout) {
            binding!!.imgLayoutChange.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.ic_list
                )
            )
        } else {
            binding!!.imgLayoutChange.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.ic_grid
                )
            )
        }
        gridLayoutManager = LinearLayoutManager(requireContext())

        // loadMore is left empty, and paging runs in onScrollStateChanged when the grid cannot
        // scroll further down. Example with productCount 120: reaching the bottom at offset 0
        // requests offset 50, then 100, then 150; at 150 the test fails and
        // productsAlreadyInserted is set. The grid pages only when productCount is above 50.
        binding!!.gridCheckout.addOnScrollListener(object : EndlessScrollListener(gridLayoutManager) {
            override fun isLoading(): Boolean {
                return productsAlreadyInserted
            }

            override fun isLastPage(): Boolean {
                return isLoadMore
            }

            override fun loadMore() {
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!getBinding().gridCheckout.canScrollVertically(1)) {
                    if (offset < productCount && searchText == "" && productCount > 50) {
                        isLoadMore = true
                        offset += 50
                        startProductLoad()
                    } else {
                        productsAlreadyInserted = true
                    }
                }
            }
        })
        listLayoutManager = LinearLayoutManager(requireContext())

        // Uses the same paging rule as the grid but without the condition that productCount be
        // above 50; loadedCount is logged on each request.
        binding!!.listCheckout.addOnScrollListener(object : EndlessScrollListener(listLayoutManager) {
            override fun isLoading(): Boolean {
                return productsAlreadyInserted
            }

            override fun isLastPage(): Boolean {
                return isLoadMore
            }

            override fun loadMore() {
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!getBinding().listCheckout.canScrollVertically(1)) {
                    if (offset < productCount && searchText == "") {
                        isLoadMore = true
                        offset += 50
                        Log.e("MY_LOG_COUNT", loadedCount.toString())
                        startProductLoad()
                    } else {
                        productsAlreadyInserted = true
                    }
                }
            }
        })
        // Starts a load from offset 0 with a refresh requested.
        resetPaging()
        if (AppUtils.isTabletDevice(this.activity)) {
            // The bottom bar and the grid share the height by layout weight: 1 to 9 on tablets,
            // 0.8 to 9.2 on phones.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
            val bottomParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                9f
            )
            binding!!.bottomLayoutMain.layoutParams = params
            binding!!.gridCheckout.layoutParams = bottomParam
        } else {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                0.8f
            )
            val bottomParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                9.2f
            )
            binding!!.bottomLayoutMain.layoutParams = params
            binding!!.gridCheckout.layoutParams = bottomParam

        }

        // Tablets restore the saved search here, as onCreateOptionsMenu does for the toolbar
        // search on phones.
        if (AppUtils.isTabletDevice(this.activity)) {
            val savedSearchValue = savedSearch
            if (savedSearchValue.isNotEmpty()) {
                binding!!.itemQuickSale.performClick()
                binding!!.itemQuickSale.isIconified = false
                searchText = savedSearchValue
                binding!!.itemQuickSale.setQuery(searchText, false)
                startProductLoad()
            }
        }
    }

    /**
     * Creates new layout managers and touch helpers each time it is called. The old helpers are
     * detached; the new ones are attached at once while editing, else when updateLayoutDisplay
     * attaches them.
     */
    private fun applyLayout() {
        // List mode hides the edit-menu and add-item controls, which are offered only in grid
        // mode.
        if (isListLayout) {
            binding!!.listCheckout.visibility = View.VISIBLE
            binding!!.gridCheckout.visibility = View.GONE
            binding!!.layoutMenuChange.visibility = View.GONE
            binding!!.layoutAddItem.visibility = View.GONE
            val listParams = binding!!.listCheckout.layoutParams as ViewGroup.MarginLayoutParams
            binding!!.listCheckout.layoutManager = LinearLayoutManager(this.activity)
            listParams.setMargins(0, 0, 0, 0)
            binding!!.bottomLayoutMain.setPadding(0, 0, 0, 0)
            listCheckoutAdapter!!.setProducts(productDetails)
        } else {
            binding!!.listCheckout.visibility = View.GONE
            binding!!.gridCheckout.visibility = View.VISIBLE
            binding!!.layoutMenuChange.visibility = View.VISIBLE
            binding!!.layoutAddItem.visibility = View.INVISIBLE
            // A new GridLayoutManager on each call picks up the current spanCount.
            binding!!.gridCheckout.layoutManager = GridLayoutManager(this.activity, spanCount)
            val gridParam = binding!!.gridCheckout.layoutParams as ViewGroup.MarginLayoutParams
            // Grid margins and bottom-bar padding are in pixels and depend on whether any products
            // are listed.
            if (productDetails.size > 0) {

                if (AppUtils.isTabletDevice(requireActivity())) {
                    gridParam.setMargins(20, 0, 20, 0)
                } else {
                    gridParam.setMargins(15, 0, 15, 0)
                }
                binding!!.bottomLayoutMain.setPadding(20, 10, 20, 20)

            } else {
                gridParam.setMargins(0, 0, 0, 0)
                binding!!.bottomLayoutMain.setPadding(20, 20, 20, 20)
            }
            binding!!.gridCheckout.layoutParams = gridParam
            gridCheckoutAdapter!!.setProducts(productDetails)
        }

        binding!!.gridCheckout.adapter = gridCheckoutAdapter
        binding!!.listCheckout.adapter = listCheckoutAdapter
        // Applies the tablet search text again to both adapters after their lists were replaced.
        if (!TextUtils.isEmpty(binding!!.itemQuickSale.query.toString())) {
            listCheckoutAdapter!!.filter.filter(binding!!.itemQuickSale.query.toString())
            gridCheckoutAdapter!!.filter.filter(binding!!.itemQuickSale.query.toString())
        }

        // The old helpers are detached before they are dropped, so no detached helper keeps acting
        // on a view.
        gridItemTouchHelper?.attachToRecyclerView(null)
        listItemTouchHelper?.attachToRecyclerView(null)
        val gridCallback = DragCallback(gridCheckoutAdapter)
        gridItemTouchHelper = ItemTouchHelper(gridCallback)

        val listCallback = DragCallback(listCheckoutAdapter)
        listItemTouchHelper = ItemTouchHelper(listCallback)
        if (binding!!.tvEditMenu.text.toString() == preferences.getString("DoneEditingKey", "Done Editing")) {
            gridItemTouchHelper!!.attachToRecyclerView(binding!!.gridCheckout)
            listItemTouchHelper!!.attachToRecyclerView(binding!!.listCheckout)
        }
        if (!AppUtils.isTabletDevice(requireActivity()) && !isListLayout) {
            // EmptyItemDecoration adds no offsets; on phones in grid mode one is added on each
            // call.
            binding!!.gridCheckout.addItemDecoration(EmptyItemDecoration())
        }

    }

    /**
     * Clears the no-more-pages mark and starts again from the first page.
     */
    private fun resetPaging() {
        if (activity != null && isAdded) {
            productsAlreadyInserted = false
            offset = 0
            startProductLoad()
        }
    }

    /**
     * Leaves offset as it is, so it serves both to load the next page and to reload at the current
     * position.
     */
    private fun startProductLoad() {
        if (activity != null && isAdded) {
            ProductLoader().execute(true)
        }
    }

    /**
     * Loads one page of products in doInBackground and applies it in onPostExecute; the window
     * ignores touches from onPreExecute until onPostExecute.
     */
    inner class ProductLoader : BaseAsyncTask<Boolean?, Void?, Boolean?>() {
        /**
         * Kept so onPostExecute can remove the touch block even if the fragment is no longer
         * attached by then.
         */
        private var lockedWindow: Window? = null
        /**
         * Copy of the list shown when the load started; later pages are appended to it.
         */
        private var baseProducts = ArrayList<ProductDetail>()
        /**
         * Stays null if loading fails, so onPostExecute keeps the current list.
         */
        private var resultProducts: ArrayList<ProductDetail>? = null

        override fun onPreExecute() {
            super.onPreExecute()
            if ((activity != null) && (isAdded)) {
                // The spinner shows only when nothing is listed yet, so paging does not cover a
                // list that is already visible.
                if (productDetails.size == 0) {
                    getBinding().progressBar.visibility = View.VISIBLE
                }
                baseProducts = ArrayList<ProductDetail>(productDetails)
                lockedWindow = activity!!.window
                activity!!.window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
        }

        /**
         * needsRefresh starts from the caller's flag and becomes true whenever a product is kept.
         */
        override fun doInBackground(vararg updateAdapter: Boolean?): Boolean? {
            var needsRefresh = updateAdapter[0]
            if ((activity != null) && (isAdded)) {
                try {
                    val productDetailsStore = ProductDetailStore()
                    val dbHelper: DatabaseHelper = DatabaseHelper2(activity)
                    dbHelper.open()
                    val loadedProducts: ArrayList<ProductDetail>
                    // Offset 0 replaces the list with the first page; a later offset appends the
                    // new page to the copy.
                    if (offset == 0) {
                        loadedProducts = productDetailsStore.loadFilteredProducts(
                            requireActivity(), "ALL",
                            preferences.getString("ProductCategoryFilter", ""),
                            "", 0, 0, 0,
                            searchText, offset
                        )
                    } else {
                        loadedProducts = ArrayList<ProductDetail>(baseProducts)
                        loadedProducts.addAll(
                            productDetailsStore.loadFilteredProducts(
                                requireActivity(), "ALL",
                                preferences.getString("ProductCategoryFilter", ""),
                                "", 0, 0, 0,
                                searchText, offset
                            )
                        )
                    }

                    // Works on a copy so keptProducts can be built with only the kept products
                    // while the loop reads the loaded contents.
                    val products = ArrayList<ProductDetail>(loadedProducts)
                    val keptProducts = ArrayList<ProductDetail>()
                    val updatedPks = ArrayList<String>()
                    try {
                        for (i in products.indices) {
                            // Only products with minQuantity above zero are kept. Example: loading
                            // A (1), B (0) and C (2) keeps A and C, and "pos_selected_list"
                            // becomes "[A, C]", by product code.
                            if ((products[i] != null) && (products[i].minQuantity > 0)) {
                                keptProducts.add(products[i])
                                updatedPks.add(products[i].productCode)
                                needsRefresh = true

                                isAddedItem = true
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The stored order is overwritten with the kept products in load order; when
                    // none are kept it is left unchanged.
                    if (updatedPks.size > 0) {
                        preferences.edit().putString("pos_selected_list", updatedPks.toString()).apply()
                    }

                    try {
                        if (keptProducts.size > 0) {
                            for (product in keptProducts) {
                                val images =
                                    ImageInfoStore().getImagesForItem(
                                        activity,
                                        product.productCode
                                    )
                                // Only the first image is used, and it is decoded when its data is
                                // longer than 2 bytes; otherwise the product gets no image.
                                if ((images.size > 0)) {
                                    if ((images[0].image != null) && (images.get(0)
                                            .image.toString() != "") && ((images.get(0)
                                            .image?.size ?: 0) > 2)
                                    ) {
                                        product.image =
                                            AppUtils.decodeImage(
                                                images.get(0)
                                                    .image
                                            )
                                    } else {
                                        product.image = null
                                    }
                                } else {
                                    product.image = null
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    resultProducts = keptProducts
                    dbHelper.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Returned even when loading failed, in which case onPostExecute receives the caller's
            // flag.
            return needsRefresh
        }


        /**
         * Applies a finished load in a fixed order: replace the list, pass it to the adapter, lay
         * out the views, leave edit mode, compute the total, count the rows and scroll.
         */
        override fun onPostExecute(hasUpdate: Boolean?) {
            super.onPostExecute(hasUpdate)
            lockedWindow?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            if ((activity != null) && (isAdded)) {
                resultProducts?.let { productDetails = it }
                productCount = 0
                loadedCount = 0
                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                getBinding().progressBar.visibility = View.GONE

                if (hasUpdate == true) {
                    val isEmpty: Boolean
                    // isEmpty is read from the adapter before setProducts, so it describes the
                    // list shown before this load.
                    if (isListLayout && listCheckoutAdapter != null) {
                        isEmpty =
                            if (listCheckoutAdapter!!.filteredProducts != null) listCheckoutAdapter!!.filteredProducts!!.size <= 0 else true
                        listCheckoutAdapter!!.setProducts(productDetails)
                    } else if (gridCheckoutAdapter != null) {
                        isEmpty =
                            if (gridCheckoutAdapter!!.filteredProducts != null) gridCheckoutAdapter!!.filteredProducts!!.size <= 0 else true
                        gridCheckoutAdapter!!.setProducts(productDetails)
                    } else {
                        isEmpty = false
                    }
                    // The empty "Add Item" state is set only while isAddedItem is false and that
                    // earlier list was empty.
                    if (!isAddedItem && isEmpty) {
                        updateLayoutDisplay(true)
                    }
                }
                loadedCount = productDetails.size

                // applyLayout passes productDetails to the adapter again and creates a new layout
                // manager, so the new list shows in either mode.
                applyLayout()
                // Clearing isFirstTime makes the next call leave edit mode after every load.
                isFirstTime = false
                updateLayoutDisplay(false)
                calculateTotal()

                allFunction.updateCartBadge(requireActivity())

                val dbHelper = DatabaseHelper(activity)
                dbHelper.open()
                if (preferences == null) {
                    preferences = activity!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
                }
                if (preferences != null) {
                    val categoryFilter = if (preferences.getString(
                            "ProductCategoryFilter",
                            ""
                        ) == null
                    ) {
                        ""
                    } else {
                        preferences.getString("ProductCategoryFilter", "")!!
                    }
                    // The count uses the category filter but not the search text.
                    productCount = dbHelper.dbQueries.countProducts(0, categoryFilter, 0, 0, "")
                }

                dbHelper.close()
                isLoadMore = false
                // When more pages remain, scrolls to the last row of the previous page. Example:
                // after the second page with 100 rows it scrolls to position 49. Otherwise, after
                // any paged load, it scrolls to the final row.
                if (offset < productCount && searchText == "" && productCount > 50) {
                    if (isListLayout) {
                        getBinding().listCheckout.scrollToPosition(productDetails.size - 50 - 1)
                    } else {
                        getBinding().gridCheckout.scrollToPosition(productDetails.size - 50 - 1)
                    }
                } else if (offset != 0) {
                    if (isListLayout) {
                        getBinding().listCheckout.scrollToPosition(productDetails.size - 1)
                    } else {
                        getBinding().gridCheckout.scrollToPosition(productDetails.size - 1)
                    }
                }
            }
        }

    }

    /**
     * Reads the search text stored under the key AppUtils.getKeyFor builds from
     * "Checkout_SearchValue", the same key that saveSearchValue writes.
     */
    private val savedSearch: String
        get() {
            val searchKey = AppUtils.getKeyFor(requireActivity(), "Checkout_SearchValue")
            return preferences.getString(searchKey, "").toString()
        }

    private fun saveSearchValue(searchText: String) {
        val editor = preferences.edit()
        editor.putString(AppUtils.getKeyFor(requireActivity(), "Checkout_SearchValue"), searchText)
        editor.apply()
    }

    /**
     * Non-null accessor for binding, which is set in onCreateView.
     */
    private fun getBinding(): CheckoutListBinding {
        return binding!!
    }

    /**
     * Tablets fly the image to ivRight and phones to layoutCart; the product is added only in
     * onAnimationEnd, after the 500 ms flight.
     */
    private fun animateToCart(imageView: ImageView, product: ProductDetail, refresh: Boolean) {
        val targetView = if (isTablet()) {
            getBinding().ivRight
        } else {
            getBinding().layoutCart
        }

        FlyAnimation()
            .attachTo(requireActivity())
            .source(imageView)
            .duration(500)
            .target(targetView)
            .listener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    addProductToCart(product, refresh)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            .start()
    }

    /**
     * Merges the product into an existing line or adds a new one, then updates the totals. The
     * match key depends on refresh: quick-sale items (refresh true) are matched by cart pk,
     * catalogue items by productCode. When several lines match, the last one is used.
     */
    private fun addProductToCart(product: ProductDetail, refresh: Boolean) {
        var isProductAlreadyExist = false
        var productIndex = 0
        for (i in AppConstants.cartItems!!.indices) {
            val alreadyExists = if (refresh) {
                AppConstants.cartItems!!.get(i).pk == product.productCode
            } else {
                AppConstants.cartItems!!.get(i).productCode == product.productCode
            }
            if (alreadyExists) {
                isProductAlreadyExist = true
                productIndex = i
            }
        }

        // The quantities are added and the sum is stored as a formatted string; for example, 2 and
        // 1 give the formatted 3.
        if (isProductAlreadyExist) {
            val product1 = AppConstants.cartItems!!.get(productIndex)
            product1.quantity = AppUtils.formatAmount(
                (product1.quantity!!.toDouble()
                        + product.quantity.toDouble()), taxType,
                decSeparator,
                thousandSeparator
            )

            AppConstants.cartItems!!.set(productIndex, product1)
        } else {
            // Catalogue lines get a new "ITEM-" key, so each has its own pk while productCode
            // links it to the product. Quick-sale lines reuse their own "ITEM-" id and leave
            // productCode empty.
            val newItemPk = if (refresh) product.productCode else "ITEM-" + UUID.randomUUID()

            val cartItem = CartItem()
            cartItem.pk = newItemPk
            cartItem.name = product.brand
            cartItem.price = product.taxRate
            cartItem.quantity = product.quantity
            cartItem.size = product.size
            if (refresh) {
                cartItem.productCode = ""
            } else {
                cartItem.productCode = product.productCode
            }
            cartItem.image = product.image
            cartItem.note = ""
            cartItem.model = product.model

            // A non-empty defaultTax always wins. Otherwise the taxes come from the product's
            // taxName JSON, or from product.taxIds when taxName is empty or "{}".
            if (defaultTax.equals("", ignoreCase = true)) {
                val productTaxNames = ArrayList<String>()

                if ((product.taxName != null) && (product.taxName != "") && (product.taxName != "{}")) {
                    cartItem.taxIds = ""
                    val taxName = product.taxName
                    try {
                        val taxObject = JSONObject(taxName)
                        // Reads Tax2.sales_price: its taxType sets the line to "2" or "1", and
                        // each entry of its Tax array is looked up, keeping the IDs that are
                        // found. Without a "Tax2" key, taxIds stays "".
                        if (taxObject.has("Tax2")) {
                            val taxOptions =
                                taxObject.getJSONObject("Tax2").getJSONObject("sales_price")
                            val taxArray = taxOptions.getJSONArray("Tax")
                            if (taxOptions.get("taxType").toString() == "2") {
                                cartItem.taxType = "2"
                            } else {
                                cartItem.taxType = "1"
                            }

                            val list = ArrayList<String>()
                            for (i in 0 until taxArray.length()) {
                                list.add(taxArray.getString(i))
                            }

                            for (m in list.indices) {
                                val taxItems = TaxLoader().loadTaxItems(
                                    requireActivity(), "", list[m], ""
                                )
                                if (taxItems.size > 0) {
                                    productTaxNames.add(taxItems[0].id ?: "")
                                }
                            }
                            cartItem.taxIds = productTaxNames.toString().replace("[", "").replace("]", "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    cartItem.taxIds = product.taxIds
                }
            } else {
                cartItem.taxIds = defaultTax
            }

            // The company's productTax1 appends more IDs after a comma and sets the line's taxType
            // again. Example: "4, 7" plus company tax 9 gives "4, 7,9", and with empty taxIds the
            // result starts with a comma.
            val productTax = if (companyInfos.size > 0) companyInfos[0].productTax1 else ""
            if (productTax.isNotEmpty()) {
                try {
                    val productTaxes = ArrayList<String>()
                    val companyTax = companyInfos[0].productTax1
                    val taxObject = JSONObject(companyTax)
                    if (taxObject.has("Tax")) {
                        val taxArray = taxObject.getJSONArray("Tax")
                        if (taxObject.get("taxType").toString() == "2") {
                            cartItem.taxType = "2"
                        } else {
                            cartItem.taxType = "1"
                        }

                        val list = ArrayList<String>()
                        for (i in 0 until taxArray.length()) {
                            list.add(taxArray.getString(i))
                        }

                        for (m in list.indices) {
                            val taxItems = TaxLoader().loadTaxItems(
                                requireActivity(), "", list[m], ""
                            )
                            if (taxItems.size > 0) {
                                productTaxes.add(taxItems[0].id ?: "")
                            }
                        }

                        val newTaxIds = productTaxes.toString().replace("[", "").replace("]", "")
                        cartItem.taxIds = cartItem.taxIds + "," + newTaxIds
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            AppConstants.cartItems!!.add(cartItem)
        }

        // Phones compute the total here; tablets report the product to cartListener, if one is
        // set, and compute no total here.
        if ((activity != null) && (isAdded)) {
            if (!AppUtils.isTabletDevice(activity)) {
                calculateTotal()
            } else {
                cartListener?.onItemAdded(product, refresh)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Same switch as the actionSplit menu item, except that the menu icon is not updated.
            R.id.imgLayoutChange -> {
                if (isListLayout) {
                    isListLayout = false
                    binding!!.imgLayoutChange.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_list
                        )
                    )
                } else {
                    isListLayout = true
                    binding!!.imgLayoutChange.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.ic_grid
                        )
                    )
                }

                preferences.edit().putBoolean("pos_selected_layout", isListLayout).apply()

                applyLayout()
            }

            // Same camera-permission flow as the actionBarcode menu item.
            R.id.imgScan -> {
                val scanIntent = Intent(activity, PermissionChecker::class.java)
                scanIntent.putExtra("requestPermission", arrayOf(Manifest.permission.CAMERA))
                startActivityForResult(scanIntent, 9999)
            }

            R.id.layoutAddItem -> {
                val selectProductFragment = ItemSelectDialog()
                selectProductFragment.setTargetFragment(this, 1)
                selectProductFragment.show(requireActivity().supportFragmentManager, "ProductList")

            }

            // The label decides the action: "Add Item" opens the picker, "Done Editing" leaves
            // editing and calls notifyItemsChanged, and "Edit Menu" enters editing through
            // updateLayoutDisplay.
            R.id.layoutMenuChange -> {
                if (getBinding().tvEditMenu.text == preferences.getString(
                        "AddItemTitleKey",
                        "Add Item"
                    )
                ) {
                    val selectProductFragment = ItemSelectDialog()
                    selectProductFragment.setTargetFragment(this, 1)
                    selectProductFragment.show(
                        requireActivity().supportFragmentManager,
                        "ProductList"
                    )
                } else if (getBinding().tvEditMenu.text == preferences.getString(
                        "DoneEditingKey",
                        "Done Editing"
                    )
                ) {

                    updateLayoutDisplay(false)
                    AppUtils.notifyItemsChanged(requireActivity())

                } else {

                    updateLayoutDisplay(false)
                }
            }

            // Opens the discount screen with the current order discount; its result under request
            // code 23 sets DiscountState.discountPk.
            R.id.linearDiscount -> {
                val discountIntent = Intent(activity, DiscountActivity::class.java)
                discountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                discountIntent.putExtra("isCheckOut", true)
                discountIntent.putExtra("discountPK", DiscountState.discountPk)
                startActivityForResult(discountIntent, 23)
            }

            // Company data is reloaded first because the quick sale needs its currency; without a
            // company, an alert offers to open CompanyActivity.
            R.id.quickSaleLayout -> {
                loadCompanyDetails()
                if (companyInfos.size > 0) {
                    openQuickSale()
                } else {
                    allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("SetupCompanyKey", "Kindly first setup company info"), preferences.getString("SetupKey", "Setup"), "no", false, false, "no",
                        DialogInterface.OnClickListener { dialog, which ->
                            val companyIntent = Intent(requireActivity(), CompanyActivity::class.java)
                            companyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            companyIntent.putExtra("PK", "")
                            companyIntent.putExtra("isDetail", false)
                            // The activity start is posted 50 ms later through
                            // StartActivityRunnable instead of running inside the dialog's click
                            // callback.
                            Handler().postDelayed(StartActivityRunnable(this@PosFragment, companyIntent), 50)
                        }, null, null, false)

                }
            }

            // Checkout is replaced by the upgrade dialog only when the invoice limit check fails
            // and the trial has been taken.
            R.id.totalLayout -> {
                loadCompanyDetails()
                if (!AppUtils.checkLimit(
                        requireActivity(), 0, 0, "invoice_limit"
                    ) && preferences.getBoolean("trial_taken", false)
                ) {
                    showUpgradeDialog()
                } else {
                    showQuickSaleDialog()
                }
            }
        }
    }

    /**
     * Shows a dialog for a hand-typed item with description, price and quantity (default 1); Done
     * passes the fields to saveQuickSale.
     */
    private fun openQuickSale() {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.quick_sale_layout, null)
        val builder = Dialog(requireActivity())
        val relativeLayout = RelativeLayout(activity)
        relativeLayout.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The RelativeLayout only sizes the window; dialogView replaces it as the content further
        // down.
        builder.setContentView(relativeLayout)

        if (AppUtils.isTabletDevice(AppUtils.currentActivity)) {
            val displayDim = DisplayMetrics()
            AppUtils.currentActivity.windowManager.defaultDisplay.getMetrics(displayDim)
            val height = displayDim.heightPixels
            val width = displayDim.widthPixels
            val layoutParams = relativeLayout.layoutParams
            // Tablets size the window to half the screen, rounded up: a height of 1081 pixels
            // gives 541.
            layoutParams.height = height - height / 2
            layoutParams.width = width - width / 2
            builder.window!!.setLayout(layoutParams.width, layoutParams.height)
        } else {
            builder.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        builder.setContentView(dialogView)
        builder.show()

        val tvDialogTitle = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
        val tvCurrency = dialogView.findViewById<TextView>(R.id.tvCurrency)
        val tvQty = dialogView.findViewById<TextView>(R.id.tvPrefixQty)
        val imgDone = dialogView.findViewById<ImageView>(R.id.imgDone)
        val description = dialogView.findViewById<AppCompatEditText>(R.id.edtDescription)
        val price = dialogView.findViewById<AppCompatEditText>(R.id.edtPrice)
        val qty = dialogView.findViewById<AppCompatEditText>(R.id.edtQuantity)
        description.hint = preferences.getString("DescriptionKey", "Description")
        tvQty.text = preferences.getString("QtyKey", "Qty")
        price.hint = preferences.getString("PriceTitleKey", "Price")
        qty.hint = preferences.getString("QuantityKey", "Quantity")
        qty.setText("1")
        description.requestFocus()
        AppUtils.prepareDialog(context)

        // With no cart currency yet, the company currency becomes the cart currency; the caller
        // has already checked that companyInfos is not empty.
        if (AppConstants.currencyCode.equals("", ignoreCase = true)) {
            AppConstants.currencyCode = companyInfos[0].currencyCode
        }

        tvCurrency.text = AppUtils.getCurrencyInfo(AppConstants.currencyCode)[0]

        description.setOnTouchListener(ScrollInterceptTouchListener(description))
        tvDialogTitle.text = preferences.getString("QuickSaleTitleKey", "Quick Sale")
        imgDone.setOnClickListener { view ->
            saveQuickSale(qty, price, description, builder, view)
        }

        // The keyboard is hidden on every dismissal, including the cancel in saveQuickSale.
        builder.setOnDismissListener { dialog -> onQuickSaleDismissed(dialog) }
    }

    private fun onQuickSaleDismissed(dialog: DialogInterface?) {
        AppUtils.hideKeyboard(requireActivity())
    }

    /**
     * Validates the dialog fields and adds one quick-sale line; an empty quantity or price field
     * parses as 0.
     */
    private fun saveQuickSale(
        qtyEditText: AppCompatEditText,
        priceEditText: AppCompatEditText,
        descriptionEditText: AppCompatEditText,
        dialog: Dialog,
        v: View?,
    ) {
        AppUtils.hideKeyboard(requireActivity())

        val qtyStr = qtyEditText.text!!.toString()
        val priceStr = priceEditText.text!!.toString()

        val quantity = if (!qtyStr.equals("", ignoreCase = true)) {
            AppUtils.parseAmount(Locale(decSeparator, thousandSeparator), qtyStr)
        } else {
            0.0
        }

        val price = if (!priceStr.equals("", ignoreCase = true)) {
            AppUtils.parseAmount(Locale(decSeparator, thousandSeparator), priceStr)
        } else {
            0.0
        }
        val inputText = descriptionEditText.text.toString().trim { it <= ' ' }

        // A description is required. The price test accepts any price, so a line is added whenever
        // the quantity is above 0; a quantity of 0 shows an error, and a negative quantity does
        // nothing.
        if (!inputText.equals("", ignoreCase = true)) {
            if ((quantity > 0 && price == 0.0) || (quantity > 0 && price != 0.0)) {
                // A new id for each sale keeps every quick sale a separate cart line, since
                // addProductToCart with refresh matches lines by this id.
                val itemId = "ITEM-" + UUID.randomUUID()

                addProductToCart(
                    ProductDetail(
                        requireActivity(),
                        itemId,
                        "1",
                        "1",
                        quantity.toString(),
                        price.toString(), "", descriptionEditText.text.toString().trim { it <= ' ' }, descriptionEditText.text.toString().trim { it <= ' ' },
                        "", "0.0", "", AppConstants.currencyCode, "", "",
                        quantity.toString(), "0", "", "", ""
                    ), true
                )

                try {
                    val windowToken = descriptionEditText.windowToken
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                AppUtils.hideKeyboard(requireActivity())
                // cancel also fires the dismiss listener set in openQuickSale.
                dialog.cancel()
            } else if (quantity == 0.0) {
                qtyEditText.setError("Should not be 0")
            }
        } else {
            descriptionEditText.error = "Description is Required"
        }
    }

    /**
     * Opens checkout. Tablets add CartFragment into listContainer with request 22 and, 500 ms
     * later, pass the cart to productsListener through ResultRunnable.
     */
    private fun showQuickSaleDialog() {
        if (AppUtils.isTabletDevice(requireActivity())) {
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            val cartFragment: Fragment = CartFragment()
            cartFragment.setTargetFragment(this, 22)
            ft.add(R.id.listContainer, cartFragment)
            ft.commitAllowingStateLoss()
            Handler(Looper.getMainLooper()).postDelayed(ResultRunnable(), 500)
        } else if (isAdded) {
            // Phones go on only once the options menu exists. searchText is emptied before
            // setQuery, so the query listener skips its reload.
            if (optionsMenu != null) {
                searchText = ""
                val searchView = optionsMenu?.findItem(R.id.action_search)!!.actionView as SearchView
                searchView.setQuery("", true)
                searchView.setIconified(true)
                searchView.onActionViewCollapsed()
                binding!!.itemQuickSale.clearFocus()
                val quickSaleIntent = Intent(activity, CheckoutCartActivity::class.java)
                startActivityForResult(quickSaleIntent, 22)
                // productsListener receives the cart 500 ms after CheckoutCartActivity starts.
                Handler(Looper.getMainLooper()).postDelayed({ notifyProductsListener() }, 500)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request 1 is the item picker: the order is saved, the products are reloaded and
            // AppUtils.notifyItemsChanged is called.
            1 -> if (resultCode == Activity.RESULT_OK) {
                saveSelectionAsync(true, "")
                loadData(true)
                AppUtils.notifyItemsChanged(activity)
            }

            // Request 2 carries a "BARCODE" extra, which becomes the tablet search query and is
            // submitted.
            2 -> if (resultCode == Activity.RESULT_OK) {
                binding!!.itemQuickSale.setQuery(
                    data!!.getStringExtra("BARCODE"),
                    true
                )
                binding!!.itemQuickSale.isIconified = false
            }

            // Any return from checkout computes the total again, whatever the result code.
            22 -> calculateTotal()
            // The discount result is applied whenever data is present, regardless of the result
            // code.
            23 -> if (data != null) {
                DiscountState.discountPk = data.getStringExtra("discountPK")
                calculateTotal()
                if (cartListener != null) {
                    cartListener!!.onProductsUpdated(AppConstants.cartItems)
                }
            }

            // Camera permission was granted, so the scanner opens; its codes come back through
            // onCodeScanned.
            9999 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    showScannerDialog(3)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Each call runs on a new thread.
     */
    private fun saveSelectionAsync(isItemDeleted: Boolean, productPK: String) {
        Thread(Runnable { saveSelection(isItemDeleted, productPK) }).start()
    }

    /**
     * Writes the stored order to the database: position i + 1 for each product code, and 0 for the
     * deleted one. Example: a stored [C, A] with B deleted gives C 1, A 2 and B 0. Clearing saving
     * at the end lets the next delete through.
     */
    private fun saveSelection(isItemDeleted: Boolean, productPK: String) {
        val list = AppUtils.parseStringList(preferences.getString("pos_selected_list", ""))
        val db = DatabaseHelper2(this.activity)
        db.open()
        for (i in list.indices) {
            db.insertSelected(list.get(i), i + 1, false, 0L, 0L)
        }
        if ((isItemDeleted)) {
            db.insertSelected(productPK, 0, false, 0L, 0L)
        }
        db.close()
        saving = false
    }

    /**
     * Set by the delete callbacks and cleared by saveSelection.
     */
    private var saving: Boolean = false

    /**
     * Puts the code into the search view for the device type; setQuery with submit runs
     * onQueryTextChange, which then searches for the code.
     */
    override fun onCodeScanned(codeValue: String) {
        if (AppUtils.isTabletDevice(requireActivity())) {
            binding!!.itemQuickSale.setQuery(codeValue, true)
            binding!!.itemQuickSale.isIconified = false
            binding!!.itemQuickSale.requestFocus()
        } else {
            val searchView = optionsMenu?.findItem(R.id.action_search)!!.actionView as SearchView
            searchView.setQuery(codeValue, true)
            searchView.isIconified = false
            searchView.requestFocus()
        }

    }

    /**
     * With lines in the cart the total is enabled. With none it is dimmed and disabled, and the
     * order discount and cart currency are cleared so the next product sets a new currency. The
     * badge shows "99+" above 99.
     */
    private fun updateCartState() {
        val cartItems = AppConstants.cartItems
        if ((cartItems != null) && (cartItems.size > 0)) {
            binding!!.layoutCart.visibility = View.VISIBLE
            binding!!.totalLayout.isEnabled = true
            binding!!.totalLayout.alpha = 1.0f

        } else {

            binding!!.totalLayout.isEnabled = false
            binding!!.totalLayout.alpha = 0.4f
            DiscountState.discountPk = ""
            AppConstants.currencyCode = ""
            binding!!.layoutCart.visibility = View.VISIBLE
        }

        if (cartItemCount > 99.0) {
            binding!!.tvCartCount.text = "99+"
        } else {
            binding!!.tvCartCount.text = formatAmount(cartItemCount)
        }
    }

    /**
     * Drops ".0" from whole numbers: 3.0 gives "3" and 2.5 gives "2.5".
     */
    fun formatAmount(value: Double): String {
        val longValue = value.toLong()
        if (value == longValue.toDouble()) {
            return longValue.toString()
        }
        return value.toString()
    }

	/**
	 * Starts the intent from the fragment when run; used to post the CompanyActivity start.
	 */
	class StartActivityRunnable(
		private val fragment: PosFragment,
		private val intent: Intent
	) : Runnable {
		override fun run() {
			fragment.startActivity(intent)
		}
	}
	/**
	 * Reads productsListener when it runs, not when it is posted, so a listener set in the
	 * meantime is the one called.
	 */
	class ResultRunnable : Runnable {
		override fun run() {
			if (productsListener != null) {
				productsListener!!.onProductsChanged(AppConstants.cartItems)
			}
		}
	}

	/**
	 * Adds no space around items.
	 */
	class EmptyItemDecoration :
		RecyclerView.ItemDecoration() {
		override fun getItemOffsets(
			outRect: Rect, view: View, parent: RecyclerView,
			state: RecyclerView.State
		) {
		}
	}

	/**
	 * While the text field has focus, the parent is asked not to intercept touches, so the field
	 * can scroll its own text. An ACTION_SCROLL event lifts that request and is consumed; every
	 * other event returns false, so the field handles it.
	 */
	class ScrollInterceptTouchListener(
		private val editText: AppCompatEditText
	) : View.OnTouchListener {
		override fun onTouch(v: View, event: MotionEvent): Boolean {
			if (editText.hasFocus()) {
				v.parent.requestDisallowInterceptTouchEvent(true)
				if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
					v.parent.requestDisallowInterceptTouchEvent(false)
					return true
				}
			}
			return false
		}
	}
}
