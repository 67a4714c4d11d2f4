/*
 * Runs the checkout cart: shows the lines in the shared AppConstants.cartOrders list, works out
 * the subtotal, the tax and discount breakdowns and the amount to pay, and starts customer
 * picking, line editing and payment. Cart contents arrive through PosFragment callbacks, are
 * copied into AppConstants.cartOrders and drawn by CartAdapter. Every change ends in recalculate,
 * which rebuilds the totals and both breakdown lists from scratch. Choosing or clearing a customer
 * swaps the active tax set: parseTaxes turns tax JSON into tax ids in taxJson, and updateItemTaxes
 * appends them to each line. Results return through onActivityResult under request codes 3
 * (customer), 4 (line edit) and 5 (payment).
 */
package app.orders

import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.checkout.DiscountTaxActivity
import app.checkout.PaymentActivity2 as PaymentActivity
import app.databinding.CheckoutCartBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.ProductDetail
import app.detail.TaxItem
import app.detail.TaxLoader
import app.detail.UsedDiscountLoader
import app.model.CartItem
import app.template.settings.ScannerFragment
import adapters.CartAdapter
import adapters.TaxDiscountAdapter
import com.evdedor.Models.TaxModel
import com.evdedor.Settings.CompanyActivity
import com.evdedor.timetracker.R
import app.widgets.DragCallback
import helpers.SpacingDecoration
import constants.AppConstants
import database.ActivityConstants
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 * The cart listens to PosFragment through one of two interfaces, depending on the device class
 * chosen in onCreate. It also hears from the customer dialog when a trial is needed. Views are
 * driven through CheckoutCartBinding and clicks through the single onClick handler.
 */
class CartFragment : ScannerFragment(), View.OnClickListener,
    PosFragment.CartListener, PosFragment.ProductsListener,
    CustomerDialogFragment.OnTrialRequiredListener {


    /**
     * Created lazily by setupRecycler. Several methods dereference it with !!, so they must not
     * run before setupRecycler has been called: on tablets that happens in setupViews, and on
     * phones on the first products callback.
     */
    private var adapter: CartAdapter? = null
    /**
     * Set in onCreateView and never cleared here. The binding getter throws if it is read before
     * the view exists, so every UI step must run after onCreateView.
     */
    private var _binding: CheckoutCartBinding? = null
    private val binding: CheckoutCartBinding
        get() = _binding!!

    /**
     * Rows from CompanyDetailLoader. Only element 0's productTax is read. A null or empty list is
     * treated as "company not set up" and blocks checkout in onClick.
     */
    private var companyTaxes: ArrayList<CompanyInfo>? = null
    /**
     * An empty string means no customer is selected. updateCustomer and the checkout intent both
     * rely on this convention.
     */
    private var customerPk = ""
    private var customerName = ""

    /**
     * Holds raw tax JSON for a moment before parseTaxes runs. After that it holds the matched tax
     * ids as a comma-separated string, for example "3, 7", which updateItemTaxes splits again.
     */
    private var taxJson: String = ""
    /**
     * The company's raw productTax JSON. It is restored into taxJson whenever the customer is
     * cleared or the chosen customer carries no tax of their own.
     */
    private var defaultTax: String = ""

    /**
     * total, subTotal and itemCount are zeroed at the start of every recalculate. openInvoice
     * sends whatever values the last recalculate left here.
     */
    private var total = 0.0
    private var subTotal = 0.0
    /**
     * Kept as a Double because line quantities are parsed as decimals, so a count such as 2.5 is
     * possible. formatAmount shows it without ".0" when it is whole.
     */
    private var itemCount = 0.0
    /**
     * All tax items, loaded with the "ALL" filter. parseTaxes matches names and ids against this
     * list, and recalculate reloads it whenever it expands a group tax.
     */
    private var taxes: ArrayList<TaxItem>? = null
    private var currency = ""
    /**
     * Rebuilt on every recalculate. It holds one aggregated entry per non-empty parentTaxPk,
     * summed across all cart lines, and feeds the tax breakdown rows.
     */
    private var taxModels = ArrayList<TaxModel>()
    /**
     * Filled by parseTaxes from the JSON "Tax" array. recalculate(true) reads it to strip those
     * entries from each line's tax list.
     */
    private var taxNames = ArrayList<String>()

    /**
     * With delete true, an existing customer is cleared and the company default taxes come back.
     * With delete false, which follows a selection, the defaults are restored only if no customer
     * pk arrived; otherwise the chosen name is shown. In both reset paths parseTaxes must run
     * before updateItemTaxes, because updateItemTaxes reads the parsed id list. Reset paths also
     * need adapter to exist.
     */
    private fun updateCustomer(delete: Boolean) {
        if (delete) {
            // This branch runs only when a customer is actually set. When nothing is selected, the
            // else branch just redraws the current name.
            if (!customerPk.equals("", true)) {
                customerPk = ""
                customerName = ""

                taxJson = defaultTax
                parseTaxes(taxJson)

                adapter!!.notifyDataSetChanged()

                if (!taxJson.equals("", true)) {
                    updateItemTaxes()
                }

                binding.imgDeleteCustomer.visibility = View.INVISIBLE
                binding.tvCustomerName.text =
                    preferences.getString("UnknowCustomerKey", "Unknown Customer")
                binding.imgDeleteCustomer.isEnabled = false

            } else {
                binding.imgDeleteCustomer.visibility = View.VISIBLE
                binding.tvCustomerName.text = customerName
                binding.imgDeleteCustomer.isEnabled = true
            }
        } else {
            // customerPk is empty here, so the two assignments leave it unchanged. The block then
            // falls back to the company default taxes, exactly as a deletion does.
            if (customerPk.equals("", true)) {
                customerPk = ""
                customerName = ""

                taxJson = defaultTax
                parseTaxes(taxJson)
                adapter!!.notifyDataSetChanged()

                if (!taxJson.equals("", true)) {
                    updateItemTaxes()
                }

                binding.imgDeleteCustomer.visibility = View.INVISIBLE
                binding.tvCustomerName.text =
                    preferences.getString("UnknowCustomerKey", "Unknown Customer")
                binding.imgDeleteCustomer.isEnabled = false

            } else {
                binding.imgDeleteCustomer.visibility = View.VISIBLE
                binding.tvCustomerName.text = customerName
                binding.imgDeleteCustomer.isEnabled = true
            }

        }
        // The delete flag is passed on as calculateTax. A removal therefore also strips the parsed
        // tax names from every line, while a selection keeps them.
        recalculate(delete)
    }

    /**
     * Loads the company row with COMPANY_ID_KEY, which defaults to "1", and takes its productTax
     * as both the current and the default tax JSON. It then loads all taxes and resolves the JSON
     * against them. Any exception is only logged, so the fields keep whatever values they had
     * before.
     */
    private fun loadCompany() {

        val mCompanyDetailLoader = CompanyDetailLoader()
        val taxLoader = TaxLoader()

        try {
            companyTaxes =
                mCompanyDetailLoader.loadCompanyDetail(
                    activity,
                    preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                    ""
                )
            if (companyTaxes != null) {
                if (companyTaxes!!.size > 0) {
                    taxJson = companyTaxes!![0].productTax
                    defaultTax = companyTaxes!![0].productTax
                }
            }
            // The full tax list must be loaded before parseTaxes, which dereferences taxes with
            // !!. Without it that call would throw, and the throw would be swallowed by
            // parseTaxes' own catch.
            taxes = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")

            parseTaxes(taxJson)
        } catch (e: Exception) {
            Log.e("Tab3", "getCompanyFromDB()$e")
        }
    }

    /**
     * Collects candidate keys from the single Tax1, Tax2 and Tax3 fields and the Tax array. It
     * then keeps the id of every known tax whose name or id appears among those keys. Example:
     * {"Tax1":"VAT","Tax":["7"]} against taxes VAT(id 3), GST(id 7) and Other(id 9) gives "3, 7".
     * The output follows the order of the taxes list, not the JSON. Null or empty input gives "".
     */
    private fun parseTaxes(taxJson: String?) {
        try {
            val pks: MutableList<String> = ArrayList()
            val matchedPks: MutableList<String> = ArrayList()

            if (taxJson != null && !taxJson.equals("", true)) {
                val root = JSONObject(taxJson)

                if (root.has("Tax1")) pks.add(root.getString("Tax1"))
                if (root.has("Tax2")) pks.add(root.getString("Tax2"))
                if (root.has("Tax3")) pks.add(root.getString("Tax3"))

                if (root.has("Tax")) {
                    root.getJSONArray("Tax")
                    val taxArray = root.getJSONArray("Tax")
                    if (taxArray != null && taxArray.length() > 0) {
                        val len = taxArray.length()
                        for (i in 0 until len) {
                            val k = taxArray.getString(i)
                            pks.add(k)
                            taxNames.add(k)
                        }
                    }
                }
            }

            // A tax matches when the company entry names it either by name or by PK
            for (index in 0 until taxes!!.size) {
                // A tax with a null id is compared as "", so it can only match through its name.
                if (pks.contains(taxes!![index].name) || pks.contains(taxes!![index].id ?: "")) {
                    matchedPks.add(taxes!![index].id ?: "")
                }
            }

            // This writes the field, not the parameter of the same name. Because it is the last
            // step, malformed JSON or a null taxes list throws first and leaves the previous field
            // value in place.
            this.taxJson = matchedPks.toString().replace("[", "").replace("]", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checkout is enabled only when the cart has lines and the invoice mode is not ORDER. In every
     * other case the order-level discount and the selected currency are cleared, so an emptied
     * cart also drops them for the next recalculate.
     */
    private fun updateCartBadge() {

        if (AppConstants.cartOrders != null && AppConstants.cartOrders!!.size > 0 && AppConstants.invoiceSettings.invoice != ActivityConstants.ORDER) {
            binding.totalLayout.isEnabled = true
            binding.totalLayout.alpha = 1f
            binding.layoutCount.visibility = View.VISIBLE
        } else {
            binding.totalLayout.isEnabled = false
            binding.totalLayout.alpha = 0.4f
            DiscountState.discountPk = ""
            AppConstants.selectedCurrency = ""
            binding.layoutCount.visibility = View.INVISIBLE
        }

        // A count above 99 shows "99+". Otherwise formatAmount drops the fraction for whole
        // numbers, for example 3.0 shows as "3".
        if (itemCount > 99) {
            binding.tvCartCount.text = "99+"
        } else {
            binding.tvCartCount.text = formatAmount(itemCount)
        }
    }

    /**
     * Sets labels from stored preferences, wires all click targets to onClick and loads company
     * taxes. Only on tablets does it build the list and compute totals at once; on phones the list
     * waits for the first onProductsUpdated callback.
     */
    private fun setupViews() {
        binding.tvCart.text = preferences.getString("CartTitleKey", "Cart")
        binding.tvSubTotal.text = preferences.getString("SubTotalKey", "Sub Total")
        if (binding.tvCustomerName.text.equals("")) {
            binding.tvCustomerName.text = preferences.getString("UnknowCustomerKey", "Unknown Customer")
        }
        binding.imgDeleteCustomer.setOnClickListener(this)
        binding.imgAddCustomer.setOnClickListener(this)
        binding.imgDeleteCart.setOnClickListener(this)
        binding.totalLayout.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)

        if (AppUtils.isTablet(requireActivity())) {
            binding.imgBack.visibility = View.GONE
        } else {
            binding.imgBack.visibility = View.VISIBLE
        }

        updateCheckoutVisibility()
        loadCompany()

        // When current_user_id is missing it defaults to "0", and the shared cart is replaced with
        // a new empty list.
        if (preferences.getString("current_user_id", "0") == "0") {
            AppConstants.cartOrders = ArrayList()
        }

        if (AppUtils.isTablet(requireActivity())) {
            setupRecycler()
            recalculate()
        }
    }

    /**
     * Launches payment with request code 5 and passes the cart, the totals from the last
     * recalculate, the order discount, the currency and the customer pk. Nothing happens for a
     * null or empty cart.
     */
    private fun openInvoice() {
        if (AppConstants.cartOrders != null) {
            if (AppConstants.cartOrders!!.size > 0) {
                val intent = Intent(activity, PaymentActivity::class.java)
                intent.putExtra("cartOrderList", AppConstants.cartOrders)
                intent.putExtra("total", total)
                intent.putExtra("subtotal", subTotal)
                intent.putExtra("mainDiscount", DiscountState.discountPk)
                intent.putExtra("selectedCurrency", AppConstants.selectedCurrency)
                intent.putExtra("selectedCustomerPK", customerPk)
                startActivityForResult(intent, 5)
            }
        }
    }

    /**
     * Appends the current company or customer tax ids that a line does not already carry, e.g.
     * "5" becomes "5,3,7". recalculate(true) later removes entries by tax name only.
     */
    private fun updateItemTaxes() {
        for (i in AppConstants.cartOrders!!.indices) {
            val existing = AppUtils.splitTaxes(AppConstants.cartOrders!![i].taxPks.toString())
            val added = AppUtils.splitTaxes(taxJson).filter { !existing.contains(it) }
            if (added.isNotEmpty()) {
                AppConstants.cartOrders!![i].taxPks =
                    AppConstants.cartOrders!![i].taxPks + "," + added.joinToString(",")
            }
        }
        // A full refresh is used because any row may have gained tax ids.
        adapter!!.notifyDataSetChanged()
    }

    /**
     * The cart list is not changed here; the method only redraws the adapter and recomputes the
     * totals from AppConstants.cartOrders.
     */
    override fun onItemAdded(item: ProductDetail, isNew: Boolean) {
        adapter?.notifyDataSetChanged()
        recalculate()
    }

    /**
     * In ORDER invoice mode the total and pay area is hidden. onResume calls this again so the
     * choice is re-read each time the fragment returns.
     */
    fun updateCheckoutVisibility() {

        if (AppConstants.invoiceSettings.invoice == ActivityConstants.ORDER) {
            binding.layoutTotal.visibility = View.GONE
        } else {
            binding.layoutTotal.visibility = View.VISIBLE
        }
    }

    /**
     * Copies the incoming list, so the cart does not share the caller's ArrayList instance, and
     * takes the first currency part as the symbol. That symbol only reaches CartAdapter when
     * setupRecycler builds it, which happens here when no adapter exists yet. A null list throws
     * on products!!.
     */
    override fun onProductsChanged(products: ArrayList<CartItem>?) {
        AppConstants.cartOrders = ArrayList(products!!)
        currency = AppUtils.getCurrencyParts(AppConstants.selectedCurrency)[0]
        adapter?.let {
            it.setItems(AppConstants.cartOrders)
        } ?: run {
            setupRecycler()
        }
        recalculate()
    }

    override fun onTrialRequired() {
        showUpgradeDialog()
    }

    /**
     * Same as onProductsChanged, but the local currency symbol is not refreshed.
     */
    override fun onProductsUpdated(products: ArrayList<CartItem>?) {
        AppConstants.cartOrders = ArrayList(products!!)

        adapter?.setItems(AppConstants.cartOrders)?: run {
            setupRecycler()
        }
        recalculate()
    }

    /**
     * Whole values print with no decimals: 4.0 gives "4", while 4.25 stays "4.25".
     */
    fun formatAmount(amount: Double): String {
        return if (amount == amount.toLong().toDouble())
            amount.toLong().toString()
        else amount.toString()
    }

    /**
     * Request code 3 comes from the customer dialog, 4 from the line discount/tax editor and 5
     * from payment. Each one acts only on RESULT_OK; codes 3 and 4 also require data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                // Both the name and the pk extras must be present, or !! throws.
                customerName = data.getStringExtra("selectedCustomerName")!!
                customerPk = data.getStringExtra("selectedCustomerPK")!!

                var taxes = data.getStringExtra("selectedCustomerTax")
                // A customer without its own tax falls back to the company default JSON.
                if (taxes == null || taxes.equals("", true)) {
                    taxes = defaultTax
                }

                // taxJson briefly holds the raw JSON; parseTaxes then replaces it with the matched
                // id list.
                taxJson = taxes
                parseTaxes(taxes)
                adapter!!.notifyDataSetChanged()

                if (!taxJson.equals("", true)) {
                    updateItemTaxes()
                }
                // With a non-empty pk this shows the name and recalculates without stripping
                // taxes. An empty pk reverts to the company defaults instead.
                updateCustomer(false)
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                val taxPK = data.getStringExtra("taxPK")
                val itemPK = data.getStringExtra("itemPK")
                val discount = data.getStringExtra("discount")
                val quantity = data.getStringExtra("qty")!!
                val taxType = data.getStringExtra("taxType")

                // A quantity of 0 means the edited line should be removed. Its index is remembered
                // during the loop and removed afterwards, so the list is not changed while it is
                // being iterated.
                var customPosition = 0
                for (customIndex in 0 until AppConstants.cartOrders!!.size) {
                    if (quantity.toDouble() == 0.0) {
                        if (AppConstants.cartOrders!![customIndex].itemPk == itemPK) {
                            customPosition = customIndex
                        }
                    } else {
                        if (AppConstants.cartOrders!![customIndex].itemPk == itemPK) {
                            // The editor's tax ids and discount replace the line's values as they
                            // are. The quantity is reformatted with the same precision values the
                            // rest of the screen uses.
                            AppConstants.cartOrders!![customIndex].taxPks = taxPK
                            AppConstants.cartOrders!![customIndex].discount = discount
                            AppConstants.cartOrders!![customIndex].quantity =
                                AppUtils.formatNumber(
                                    quantity.toDouble(),
                                    firstValue,
                                    secondValue,
                                    thirdValue
                                )

                            AppConstants.cartOrders!![customIndex].taxType = taxType!!

                            // The row refresh is posted to the RecyclerView, so it runs on a later
                            // pass of the UI thread rather than inside this loop.
                            binding.cartRecyclerView.post {
                                adapter!!.notifyItemChanged(customIndex)
                            }
                        }
                    }
                }

                if (quantity.toDouble() == 0.0) {
                    // After the removal, the positions from the removed index to the end are
                    // rebound so their indices stay correct.
                    AppConstants.cartOrders!!.removeAt(customPosition)
                    adapter!!.notifyItemRemoved(customPosition)
                    adapter!!.notifyItemRangeChanged(customPosition, adapter!!.items.size)
                }

                recalculate()
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // A completed payment clears the order discount and empties the shared cart.
                DiscountState.discountPk = ""
                if (AppConstants.cartOrders != null && AppConstants.cartOrders!!.size > 0) {
                    AppConstants.cartOrders!!.clear()
                }

                // On tablets the cart stays on screen and is simply reset. On phones an empty
                // RESULT_OK intent goes to the host activity, which is then finished.
                if (AppUtils.isTablet(requireActivity())) {
                    AppConstants.selectedCurrency = ""
                    adapter!!.notifyDataSetChanged()
                    recalculate()
                } else {
                    val intent = Intent()
                    if (AppUtils.isTablet(requireActivity())) {
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            RESULT_OK, intent
                        )
                        requireActivity().supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                    } else {
                        requireActivity().setResult(RESULT_OK, intent)
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    /**
     * Handles all five click targets wired in setupViews. Deleting the cart and picking a customer
     * both finish asynchronously, through the dialog callback and through onActivityResult.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgDeleteCart -> {

                if (AppConstants.cartOrders != null) {
                    if (AppConstants.cartOrders!!.size > 0) {
                        allFunction.showConfirmDialog(activity,
                            preferences.getString("AlertKey", "Alert")!!,
                            preferences.getString("DeleteInvoiceKey", "Are you sure you want to delete order?"),
                            "Yes", "No", false, true, "",
                            { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // The size is read before clear so notifyItemRangeRemoved can
                                // report how many rows disappeared. recalculate then sees an empty
                                // cart, and updateCartBadge clears the order discount.
                                val size = AppConstants.cartOrders!!.size
                                AppConstants.cartOrders!!.clear()
                                AppConstants.selectedCurrency = ""

                                val intent = Intent()
                                // On phones the now-empty shared list is returned to the caller
                                // with RESULT_OK.
                                intent.putExtra("list", AppConstants.cartOrders)

                                adapter?.notifyItemRangeRemoved(0, size)

                                recalculate()
                                if (!AppUtils.isTablet(requireActivity())) {
                                    requireActivity().setResult(RESULT_OK, intent)
                                    requireActivity().finish()
                                }
                            },
                            { dialog: DialogInterface, _: Int -> dialog.dismiss() }, null, false
                        )
                    }
                }
            }

            R.id.imgAddCustomer -> {
                val customerDialog = CustomerDialogFragment()
                val bundle = Bundle()
                bundle.putString("selectedCustomerPK", customerPk)
                customerDialog.arguments = bundle

                // Making this fragment the target with request code 3 routes the chosen customer
                // into onActivityResult.
                customerDialog.setTargetFragment(this, 3)
                customerDialog.show(requireActivity().supportFragmentManager, "Customers")
            }

            R.id.imgDeleteCustomer -> {
                updateCustomer(true)
            }

            // The company is reloaded on every tap, so a company set up in the meantime is seen.
            // Without one, a dialog offers CompanyActivity; otherwise the trial and limit checks
            // below decide between the trial popup, the upgrade dialog and payment.
            R.id.totalLayout -> {
                loadCompany()
                if (companyTaxes == null || companyTaxes!!.size == 0) {
                    allFunction.showConfirmDialog(requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
                        preferences.getString("SetupKey", "Setup"),
                        "no", false, false, "no",
                        { _: DialogInterface?, _: Int ->
                            val intent = Intent(requireActivity(), CompanyActivity::class.java)
                            intent.addFlags(131072)
                            intent.putExtra("PK", "")
                            intent.putExtra("isDetail", false)

                            // The start is delayed by 50 ms through a Handler on the current
                            // thread's looper.
                            Handler().postDelayed({ startActivity(intent) }, 50)
                        }, null, null, false
                    )

                } else {
                    // No purchase flag, no trial taken and no purchase: the free-trial popup
                    // opens, labelled with the lowercase invoice name.
                    if (!preferences.getBoolean("purchase_found", false) &&
                        !preferences.getBoolean("trial_taken", false) &&
                        !AppUtils.isPurchased()
                    ) {
                        val invoice = preferences.getString("InvoiceStrKey", "Order")!!.lowercase()
                        openFreeTrialPopup(invoice)
                    } else {
                        // Upgrade is shown only when the trial was taken and the invoice limit
                        // check fails. Every other case, including a purchase without a trial,
                        // goes straight to payment.
                        if (!AppUtils.checkLimit(
                                requireActivity(),
                                0,
                                0,
                                "invoice_limit"
                            ) && preferences.getBoolean("trial_taken", false)
                        ) {

                            showUpgradeDialog()

                        } else {
                            openInvoice()
                        }
                    }
                }
            }

            R.id.imgBack -> {
                val intent = Intent()
                // recalculate(true) strips the parsed tax names from every line before leaving.
                // Tablets then report to the target fragment and remove this one, while phones
                // finish the activity.
                recalculate(true)
                if (AppUtils.isTablet(requireActivity())) {
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        RESULT_OK, intent
                    )
                    requireActivity().supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                } else {
                    requireActivity().setResult(RESULT_OK, intent)
                    requireActivity().finish()
                }
            }
        }
    }

    /**
     * Registers this fragment in a static slot on PosFragment: cartListener on tablets and
     * productsListener otherwise. Only one callback path is live for a given device class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)

        if (AppUtils.isTablet(requireActivity())) {
            PosFragment.cartListener = this
        } else {
            PosFragment.productsListener = this
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it; the fragment framework adds the returned
        // root.
        _binding = CheckoutCartBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        updateCheckoutVisibility()
    }

    /**
     * setupViews reads binding, so it must run here, after onCreateView has set it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    /**
     * Builds CartAdapter over the shared cart list and the current currency symbol. Row taps open
     * the line editor and row changes trigger recalculate. It also attaches the spacing decoration
     * and the drag ItemTouchHelper.
     */
    fun setupRecycler() {
        binding.cartRecyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = CartAdapter(
            requireActivity(),
            AppConstants.cartOrders, currency, thirdValue, secondValue, firstValue,
            object : CartAdapter.CartAdapterListener {

                // When the cart becomes empty, or the list is null, the selected currency is
                // cleared before the totals are recomputed.
                override fun onCartChanged() {
                    if (AppConstants.cartOrders != null) {
                        if (AppConstants.cartOrders!!.size <= 0) {
                            AppConstants.selectedCurrency = ""
                        }
                    } else {
                        AppConstants.selectedCurrency = ""
                    }
                    recalculate()
                }

                // Opens the line editor with request code 4, so the edited tax, discount and
                // quantity come back through onActivityResult.
                override fun onItemClick(stringObjectHashMap: CartItem) {
                    val intent = Intent(activity, DiscountTaxActivity::class.java)
                    intent.addFlags(603979776)
                    intent.putExtra("product_map", stringObjectHashMap)
                    intent.putExtra("currency", AppConstants.selectedCurrency)
                    startActivityForResult(intent, 4)
                }
            })

        (binding.cartRecyclerView.itemAnimator!! as SimpleItemAnimator).setSupportsChangeAnimations(false)
        binding.cartRecyclerView.addItemDecoration(SpacingDecoration(requireActivity(), false))
        binding.cartRecyclerView.adapter = adapter
        // DragCallback receives the adapter so the ItemTouchHelper gestures can act on its rows.
        val callback = DragCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(binding.cartRecyclerView)
    }

    /**
     * Rebuilds everything from the cart in three passes. Pass one sums the subtotal and item
     * count. Pass two builds per-line taxes and line discounts. Pass three applies the order
     * discount. Only exclusive taxes add to taxTotal, because inclusive ones are already part of
     * the price. With calculateTax true, the names collected by parseTaxes are first stripped from
     * every line's tax list. AppConstants.cartOrders must be non-null.
     */
    fun recalculate(calculateTax: Boolean = false) {
        total = 0.0
        subTotal = 0.0
        itemCount = 0.0

        // The delete icon is dimmed while the cart is empty.
        if (AppConstants.cartOrders!!.size <= 0) {
            binding.imgDeleteCart.alpha = 0.5f
        } else {
            binding.imgDeleteCart.alpha = 1.0f
        }

        val taxLoader = TaxLoader()
        val discountLoader = UsedDiscountLoader()

        val currencyList = AppUtils.getCurrencyParts(AppConstants.selectedCurrency)
        taxModels = ArrayList<TaxModel>()

        var combineDiscount: HashMap<String, String>
        var taxTotal = 0.0
        var discountTotal = 0.0

        val explainList: ArrayList<HashMap<String, String>> = ArrayList()
        val explainDiscountList: ArrayList<HashMap<String, String>> = ArrayList()

        for (i in AppConstants.cartOrders!!.indices) {
            val cartItem = AppConstants.cartOrders!![i]
            // If any line's quantity or price fails to parse, both running sums reset to 0 and a
            // toast shows the error. Later lines still add to the sums.
            try {
                itemCount += cartItem.quantity!!.toDouble()
                val itemTotal = cartItem.quantity.toString().toDouble() * cartItem.price.toString().toDouble()

                subTotal += itemTotal
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(
                    context, e.message,
                    Toast.LENGTH_SHORT
                )
                    .show()
                itemCount = 0.0
                subTotal = 0.0
            }
        }

        for (cartItem in AppConstants.cartOrders!!) {
            val currentTax = ArrayList<TaxModel>()

            // Lines with no tax ids skip the tax pass entirely.
            if (!cartItem.taxPks.toString().equals("", true)) {
                val taxPksList = AppUtils.splitTaxes(
                    cartItem.taxPks.toString()
                )

                if (calculateTax) {
                    for (tax in taxNames) {
                        if (taxPksList.contains(tax)) {
                            taxPksList.remove(tax)
                        }
                    }
                }

                // The tax list is written back to the line in its toString form on every pass, so
                // each recalculate rewrites taxPks.
                cartItem.taxPks = taxPksList.toString()

                val itemTaxModels = ArrayList<TaxModel>()
                for (index in 0 until taxPksList.size) {
                    // Each id is looked up on its own, and ids with no match are dropped. The tax
                    // type comes from the cart line, not from the tax, and extra1 is carried into
                    // the model's extra2.
                    val itemTaxes = taxLoader.loadTaxItems(requireActivity(), "", taxPksList[index], "")
                    if (itemTaxes.size > 0) {
                        val item = itemTaxes[0]
                        val taxModel = TaxModel(
                            item.id ?: "",
                            "", item.name ?: "", item.percentageDec.toDouble(), item.percentage,
                            cartItem.taxType, 0.0, 0.0, item.extra1 ?: ""
                        )
                        itemTaxModels.add(taxModel)
                    }
                }

                // Group taxes are expanded into their member taxes
                for (tax in itemTaxModels) {
                    // A "G" tax is a group. It is replaced by its member taxes from
                    // getTaxesForGroup, which inherit the line's tax type. A group with an empty
                    // extra2 adds nothing.
                    if (tax.percentage == "G") {
                        if (tax.extra2 != null && tax.extra2 != "") {
                            taxes = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")
                            currentTax.addAll(
                                allFunction.getTaxesForGroup(
                                    tax.extra2,
                                    taxes, tax.taxType
                                )
                            )
                        }
                    } else {
                        currentTax.add(tax)
                    }
                }

                // all and nIncludeTax both collect the inclusive taxes, those with type "2". all
                // drives the loop in the all-inclusive branch.
                val all = currentTax.filter { tax ->
                    tax.taxType == "2" && tax.taxType != ""
                }

                val nIncludeTax = ArrayList<TaxModel>()
                for (tax in currentTax) {
                    if (tax.taxType == "2" && tax.taxType != "") {
                        nIncludeTax.add(tax)
                    }
                }

                val inclusiveSize = nIncludeTax.size

                // There are three cases: every tax is inclusive, none is (the next test means
                // inclusiveSize is 0), or the set is mixed. A line whose tax set is empty lands in
                // the first case, and its loops add nothing.
                if (inclusiveSize == currentTax.size) {
                    val total = cartItem.quantity.toString().toDouble() * cartItem.price.toString().toDouble()
                    val taxRate = allFunction.calculateTaxRates(currentTax)
                    val combinedPercentages = taxRate[0]
                    val totalPercentages = taxRate[1]

                    var remainingAmount = total
                    // The inclusive share is total*c/(c+100)+t, using the two rates from
                    // calculateTaxRates. The remainder is the net amount, on which each percentage
                    // tax is then charged.
                    val calculateGrossAmount =
                        total * combinedPercentages / (combinedPercentages + 100) + totalPercentages
                    remainingAmount -= calculateGrossAmount
                    for (nTax in all) {
                        val tax: Double = if (nTax.percentage == "P") {
                            nTax.percentageDec * remainingAmount / 100
                        } else {
                            nTax.percentageDec
                        }

                        // Entries are merged across lines by parentTaxPk. An entry with an empty
                        // parentTaxPk never merges and is appended as a separate row.
                        val existingModel: TaxModel? =
                            taxModels.singleOrNull { it.parentTaxPk == nTax.parentTaxPk }

                        if (existingModel != null
                            && existingModel.parentTaxPk
                                .length > 0
                        ) {
                            val index =
                                taxModels.indexOfFirst { it.parentTaxPk == nTax.parentTaxPk }
                            existingModel.total += tax
                            existingModel.taxOnAmount += remainingAmount
                            taxModels[index] = existingModel
                        } else {
                            taxModels.add(
                                TaxModel(
                                    nTax.parentTaxPk, nTax.taxPk, nTax.taxName,
                                    nTax.percentageDec, nTax.percentage, nTax.taxType,
                                    tax, remainingAmount, nTax.extra2
                                )
                            )
                        }
                    }
                } else if (currentTax.size - inclusiveSize == currentTax.size) {
                    // All taxes here are exclusive and charged on the full line amount. A
                    // non-empty code other than "P" is a fixed amount; "P" or an empty code is a
                    // percentage. Example: qty 2 at 50 with 5 "P" adds 5.
                    val taxAmount = cartItem.quantity.toString().toDouble() * cartItem.price.toString().toDouble()

                    for (tax in currentTax) {
                        val totalTaxAmount: Double = if (tax.percentage != "" && tax.percentage != "P") {
                            tax.percentageDec
                        } else {
                            tax.percentageDec * taxAmount / 100
                        }

                        taxTotal += totalTaxAmount
                        val existingModel: TaxModel? =
                            taxModels.singleOrNull { it.parentTaxPk == tax.parentTaxPk }

                        if (existingModel != null
                            && existingModel.parentTaxPk
                                .length > 0
                        ) {
                            val index =
                                taxModels.indexOfFirst { it.parentTaxPk == tax.parentTaxPk }
                            existingModel.total += totalTaxAmount
                            existingModel.taxOnAmount += taxAmount
                            taxModels[index] = existingModel
                        } else {
                            taxModels.add(
                                TaxModel(
                                    tax.parentTaxPk, tax.taxPk, tax.taxName,
                                    tax.percentageDec, tax.percentage, tax.taxType, totalTaxAmount,
                                    taxAmount, tax.extra2
                                )
                            )
                        }
                    }
                } else {
                    val totalAmount = cartItem.quantity.toString().toDouble() * cartItem.price.toString().toDouble()
                    var totalPercentageRate = 0.0
                    var totalAmountRate = 0.0

                    // Only the inclusive taxes set the gross share: their percentage rates and
                    // their fixed amounts are summed separately.
                    for(t in currentTax.filter { it.percentage == "P" && it.taxType == "2" }){
                        totalPercentageRate = totalPercentageRate+t.percentageDec
                    }

                    for(t in currentTax.filter { it.percentage != "" && it.percentage != "P" && it.taxType == "2" }){
                        totalAmountRate = totalAmountRate+t.percentageDec
                    }

                    // Worked example: a line of 110 with inclusive 10% and exclusive 5%. Gross is
                    // 110*10/110 = 10, so the net is 100. The inclusive tax reports 10, and the
                    // exclusive tax adds 5 to taxTotal.
                    val calculateGrossAmount = totalAmount * totalPercentageRate  / (totalPercentageRate + 100) + totalAmountRate

                    for (nTax in currentTax) {
                        if (nTax.taxType == "2" && nTax.taxType != "") {
                            val afterNetAmount = totalAmount - calculateGrossAmount
                            val tax: Double = if (nTax.percentage == "P") {
                                nTax.percentageDec * afterNetAmount / 100
                            } else {
                                nTax.percentageDec
                            }

                            val existingModel: TaxModel? =
                                taxModels.singleOrNull { it.parentTaxPk == nTax.parentTaxPk }
                            if (existingModel != null
                                && existingModel.parentTaxPk
                                    .length > 0
                            ) {
                                val index =
                                    taxModels.indexOfFirst { it.parentTaxPk == nTax.parentTaxPk }
                                existingModel.total += tax
                                existingModel.taxOnAmount += afterNetAmount
                                taxModels[index] = existingModel
                            } else {
                                taxModels.add(
                                    TaxModel(
                                        nTax.parentTaxPk, nTax.taxPk, nTax.taxName,
                                        nTax.percentageDec, nTax.percentage, nTax.taxType, tax,
                                        afterNetAmount, nTax.extra2
                                    )
                                )
                            }
                        }
                    }

                    // Exclusive taxes in a mixed set are charged on the net amount, not on the
                    // price that includes tax.
                    val afterNetAmount = totalAmount - calculateGrossAmount

                    for (nTax in currentTax) {
                        // Only type "1" or empty types are charged here; inclusive ones were
                        // handled above.
                        if (nTax.taxType != "1" && nTax.taxType != "") continue

                        val tax: Double =
                            if (nTax.percentage == "" || nTax.percentage == "P") {
                                nTax.percentageDec * afterNetAmount / 100
                            } else {
                                nTax.percentageDec
                            }

                        taxTotal += tax
                        val existingModel: TaxModel? =
                            taxModels.singleOrNull { it.parentTaxPk == nTax.parentTaxPk }
                        if (existingModel != null
                            && existingModel.parentTaxPk
                                .length > 0
                        ) {
                            val index =
                                taxModels.indexOfFirst { it.parentTaxPk == nTax.parentTaxPk }
                            existingModel.total += tax
                            existingModel.taxOnAmount += afterNetAmount
                            taxModels[index] = existingModel
                        } else {
                            taxModels.add(
                                TaxModel(
                                    nTax.parentTaxPk, nTax.taxPk, nTax.taxName,
                                    nTax.percentageDec, nTax.percentage, nTax.taxType, tax,
                                    afterNetAmount, nTax.extra2
                                )
                            )
                        }
                    }
                }
            }

            // A line discount is loaded by its pk. If nothing is found, continue skips only this
            // line's discount, since its taxes are already done.
            if (!cartItem.discountPk.toString().equals("", true)) {
                val discount = discountLoader.loadPeople(activity, cartItem.discountPk.toString())
                if (discount == null || discount.size == 0) continue

                val discountMap = discount[0]
                val discountId = discountMap.id
                var discountAmount: Double
                // Type "1" is a percentage of the line amount, any other type a fixed value, and a
                // null value counts as 0. Example: qty 2 at 25 with type "1" value 10 gives 5.
                if (discountMap.type.equals("1", true)) {
                    discountAmount =
                        (cartItem.quantity.toString().toDouble() * cartItem.price.toString().toDouble()) * (discountMap.value?.toDouble() ?: 0.0) / 100

                } else {
                    discountAmount = discountMap.value?.toDouble() ?: 0.0
                }
                discountTotal += discountAmount

                // Check if the discount is already in combineDiscount
                var discountSo = false
                // Discounts with the same id are merged into one breakdown row, matched
                // case-insensitively. The label is built once from the name plus the value with
                // "%" or the currency symbol.
                var index = 0
                for (i in explainDiscountList.indices) {
                    if (explainDiscountList[i]["DISCOUNT_PK"].toString().equals(discountId, true)) {
                        discountSo = true
                        index = i
                        break
                    }
                }

                var discountDecPer: String
                if (discountMap.type.equals("1", true)) {
                    discountDecPer = discountMap.name + " " + AppUtils.formatNumber(
                        discountMap.value?.toDouble() ?: 0.0,
                        firstValue,
                        secondValue,
                        thirdValue
                    ) + "%"
                } else {
                    discountDecPer =
                        discountMap.name + " " + currencyList[0] + AppUtils.formatNumber(
                            discountMap.value?.toDouble() ?: 0.0,
                            firstValue,
                            secondValue,
                            thirdValue
                        )
                }

                if (discountSo){
                    val item = explainDiscountList[index]
                    val currentAmount = item.get("DISCOUNT_AMOUNT").toString().toDouble()
                    item.put("DISCOUNT_AMOUNT", (currentAmount+discountAmount).toString())
                    explainDiscountList[index] = item

                }else {
                    combineDiscount = HashMap<String, String>()
                    combineDiscount.put("DISCOUNT_PK", discountMap.id)
                    combineDiscount.put("DISCOUNT_NAME", discountDecPer)
                    combineDiscount.put("DISCOUNT_AMOUNT", discountAmount.toString())
                    explainDiscountList.add(combineDiscount)
                }
            }
        }

        // Each aggregated tax becomes a breakdown row. Fixed amounts are labelled with the
        // currency symbol and percentages with "%".
        for (tax in taxModels) {
            val itemTax = HashMap<String, String>()
            itemTax["TAX_PK"] = tax.parentTaxPk
            itemTax["TAX_NAME"] = if (tax.percentage != "" && tax.percentage != "P")
                (tax.taxName + " " + currencyList[0] + tax.percentageDec.toString())
            else (tax.taxName + " " + tax.percentageDec.toString() + "%")
            itemTax["TAX_AMOUNT"] = tax.total.toString()
            // Only type "1" is labelled exclusive; every other type, including an empty one, is
            // shown as inclusive.
            itemTax["IS_INCLUSIVE"] = if (tax.taxType == "1") "N" else "Y"
            explainList.add(itemTax)
        }

        // The order-level discount is applied to the whole subtotal before tax. Example: a
        // subtotal of 200 with type "1" value 5 gives 10. It merges into an existing row when a
        // line discount has the same id.
        if (DiscountState.discountPk != null
            && !DiscountState.discountPk.equals("", true)
        ) {
            val orderDiscounts =
                discountLoader.loadPeople(activity, DiscountState.discountPk)

            if (orderDiscounts != null && orderDiscounts.size > 0) {
                var mainDiscAmount: Double
                val discountMap = orderDiscounts[0]
                val discountId = discountMap.id

                if (discountMap.type.equals("1", true)) {
                    mainDiscAmount =
                        subTotal * (discountMap.value?.toDouble() ?: 0.0) / 100
                } else {
                    mainDiscAmount = discountMap.value?.toDouble() ?: 0.0
                }
                discountTotal += mainDiscAmount

                var discountSo = false
                var index = 0
                for (i in explainDiscountList.indices) {
                    if (explainDiscountList[i]["DISCOUNT_PK"].toString().equals(discountId, true)) {
                        discountSo = true
                        index = i
                        break
                    }
                }

                var mainDicountDecPer: String
                if (discountMap.type.equals("1", true)) {
                    mainDicountDecPer = discountMap.name + " " + AppUtils.formatNumber(
                        discountMap.value?.toDouble() ?: 0.0,
                        firstValue,
                        secondValue,
                        thirdValue
                    ) + "%"
                } else {
                    mainDicountDecPer =
                        discountMap.name + " " + currencyList[0] + AppUtils.formatNumber(
                            discountMap.value?.toDouble() ?: 0.0,
                            firstValue,
                            secondValue,
                            thirdValue
                        )
                }

                if (discountSo){
                    val item = explainDiscountList[index]
                    val currentAmount = item.get("DISCOUNT_AMOUNT").toString().toDouble()
                    item.put("DISCOUNT_AMOUNT", (currentAmount+mainDiscAmount).toString())
                    explainDiscountList[index] = item
                }else {
                    combineDiscount = HashMap<String, String>()
                    combineDiscount.put("DISCOUNT_PK", discountMap.id)
                    combineDiscount.put("DISCOUNT_NAME", mainDicountDecPer)
                    combineDiscount.put(
                        "DISCOUNT_AMOUNT",
                        mainDiscAmount.toString()
                    )
                    explainDiscountList.add(combineDiscount)
                }
            }
        }


        // Both adapters are recreated on every call and share the same two lists. They differ only
        // in the first boolean flag: false for the discount view, true for the tax view.
        val explainAdapter = TaxDiscountAdapter(
            activity,
            explainList, explainDiscountList, firstValue, secondValue, thirdValue,
            currencyList[0],
            false, true
        )

        binding.discountRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.discountRecyclerView.adapter = explainAdapter

        /**Tax Ui Handling*/
        val explainTaxAdapter = TaxDiscountAdapter(
            activity,
            explainList, explainDiscountList, firstValue, secondValue, thirdValue,
            currencyList[0],
            true, true
        )

        binding.taxRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.taxRecyclerView.adapter = explainTaxAdapter

        // Each breakdown list is hidden when it has no rows.
        if (explainDiscountList.size == 0) {
            binding.discountRecyclerView.visibility = View.GONE
        } else {
            binding.discountRecyclerView.visibility = View.VISIBLE
        }

        if (explainList.size == 0) {
            binding.taxRecyclerView.visibility = View.GONE
        } else {
            binding.taxRecyclerView.visibility = View.VISIBLE
        }

        // The summary is hidden while the subtotal is zero or negative, which includes an empty
        // cart.
        if (subTotal <= 0.0) {
            binding.summaryLayout.visibility = View.GONE
            binding.viewSummary.visibility = View.GONE
        } else {
            binding.summaryLayout.visibility = View.VISIBLE
            binding.viewSummary.visibility = View.VISIBLE
        }

        binding.tvSubTotalValue.text = AppUtils.formatCurrency(
            subTotal.toString(),
            "", false, false,
            currencyList[0], true, "", firstValue, secondValue, thirdValue
        )

        // Inclusive taxes are not added because they sit inside subTotal already. Example: 110 + 5
        // - 0 gives 115.
        total = subTotal + taxTotal - discountTotal
        binding.tvTotalHeader.text = preferences.getString("PayTitleKey", "Pay")

        binding.tvTotalValue.text = AppUtils.formatCurrency(
            total.toString(), "",
            false, false, currencyList[0], true, "", firstValue, secondValue, thirdValue
        )



        // This runs last because it reads itemCount. It may also clear the order discount and the
        // currency when the cart is empty.
        updateCartBadge()
    }

}
