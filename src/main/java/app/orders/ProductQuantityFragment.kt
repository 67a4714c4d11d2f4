/*
 * Edits one cart line's quantity, item discount and taxes inside a DiscountTaxActivity, which
 * receives every change. setupViews reads the line from the "product_map" argument, takes a
 * quantity step from the matching product, marks the taxes already on the line and fills the
 * quantity field; it runs from onViewCreated, after onCreateView has inflated the binding. The
 * plus and minus buttons and typing all report the quantity through setQty, tax taps go through
 * toggleTaxPk, and the discount row opens DiscountSelectionFragment. showDiscount is public and
 * fills the discount row for a given discount. Every callback casts activity to
 * DiscountTaxActivity, so the fragment works only in that host.
 */
package app.orders

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.checkout.DiscountTaxActivity
import app.databinding.DiscountTaxBinding
import app.detail.AppUtils
import app.detail.Discount
import app.detail.ProductDetail
import app.detail.ProductDetailStore
import app.detail.TaxItem
import app.detail.TaxLoader
import app.model.CartItem
import app.template.settings.ScannerFragment
import adapters.TaxListAdapter
import constants.AppConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import com.evdedor.timetracker.R
import java.util.Locale

class ProductQuantityFragment : ScannerFragment(), View.OnClickListener, TextWatcher {
	private var binding: DiscountTaxBinding? = null
	private var itemAdapter: TaxListAdapter? = null

	private var parcelableProductDetailArrayList: ArrayList<ProductDetail>? = null

	/**
	 * The cart line being edited; setupViews needs it, because its tax and quantity reads use !!.
	 */
	private var productMap: CartItem? = null
	private var currency: String? = null
	/**
	 * True while setupViews fills the quantity field, so onTextChanged ignores that text.
	 */
	private var suppressTextWatcher = false
	/**
	 * Amount the plus and minus buttons add or remove; it stays 0.0 when no product matches, which
	 * leaves the buttons without effect.
	 */
	private var selectedQuantity = 0.0
	private var selectableItems: ArrayList<TaxItem> = ArrayList()

	private fun getBinding(): DiscountTaxBinding = binding!!

	@SuppressLint("SetTextI18n")
	private fun setupViews() {
		getBinding().quantityHeaderText.text = getPreferences().getString("QuantityKey", "Quantity")
		getBinding().discountHeaderText.text = getPreferences().getString("DiscountKey", "Discount")
		getBinding().taxHeaderText.text = getPreferences().getString("TaxKey", "Tax")
		val helperClass = AppUtils(activity)
		val bundle = arguments
		// currency is read only together with product_map.
		if (bundle?.getSerializable("product_map") != null) {
			productMap = bundle.getSerializable("product_map") as CartItem?
			currency = bundle.getString("currency")
		}
		val productStore = ProductDetailStore()
		parcelableProductDetailArrayList = ArrayList()
		// The product list is read between openDatabase and closeDatabase on this helper.
		val db: DatabaseHelper = DatabaseHelper2(activity)
		db.openDatabase()
		// ----------get product detail list----------//
		parcelableProductDetailArrayList = productStore.loadProducts(requireActivity(), "ALL", "position")
		// ----------get product detail list----------//
		db.closeDatabase()

		// Pick the quantity step from the product list
		for (pdObj in parcelableProductDetailArrayList!!) {
			// The step is the matching product's price value, parsed as a double.
			if (pdObj.productCode == productMap?.getProductCode()) {
				selectedQuantity = pdObj.price.toDouble()
			} else if (pdObj.productCode == productMap?.getProductCode() &&
				productMap?.getQuantity() != null && productMap?.getQuantity()!!.isNotEmpty() &&
				productMap?.getQuantity() != "0.0"
			) {
				selectedQuantity = pdObj.price.toDouble()
			}
		}
		getBinding().subQuantityButton.setOnClickListener(this)
		getBinding().addQuantityButton.setOnClickListener(this)
		getBinding().discountLayout.setOnClickListener(this)
		getBinding().quantityInput.addTextChangedListener(this)

		// Sizes are in pixels: a 4-pixel line below editLayout is inset by a quarter of the screen
		// width on each side, and editLayout is padded by a fifteenth. Example: a width of 1080
		// gives margins of 270 and padding of 72.
		val screenWidth = AppUtils.getScreenSize(requireActivity())[0]
		val quaterWidth = screenWidth / 4
		val padding = screenWidth / 15

		val params =
			RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				4
			)
		params.setMargins(quaterWidth, 30, quaterWidth, 0)
		params.addRule(RelativeLayout.BELOW, R.id.editLayout)
		getBinding().manualView.layoutParams = params
		getBinding().editLayout.setPadding(padding, 0, padding, 0)
		val taxLoader = TaxLoader()
		selectableItems = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")
		// Taxes already on the line are pre-checked, and toggleTaxPk is called once for each so
		// the activity's selection starts out matching; all other taxes are unchecked.
		if (productMap!!.getTaxIds() != null) {
			val productTaxId = AppUtils.toStringList(productMap!!.getTaxIds())
			for (i in selectableItems.indices) {
				if (productTaxId.contains(selectableItems[i].id)) {
					selectableItems[i].defaultFlag = true
					(activity as DiscountTaxActivity).toggleTaxPk(selectableItems[i].id ?: "")
				} else {
					selectableItems[i].defaultFlag = false
				}
			}
		}
		// The three format values go in the same order that formatNumber receives them elsewhere
		// in this class.
		itemAdapter =
				TaxListAdapter(requireActivity(), selectableItems, getFirstValue(), getThirdValue(), getSecondValue(),
				object : TaxListAdapter.OnTaxClickListener {
					// Each tap toggles that tax in the activity.
					override fun onTaxClicked(taxId: String) {
						(activity as DiscountTaxActivity).toggleTaxPk(taxId)
					}
				})
		val layoutManager = LinearLayoutManager(
			activity
		)
		getBinding().taxRecyclerView.layoutManager = layoutManager
		getBinding().taxRecyclerView.addItemDecoration(
			DividerItemDecoration(
				activity,
				DividerItemDecoration.VERTICAL
			)
		)
		getBinding().taxRecyclerView.adapter = itemAdapter
		// The tax header and divider are hidden when the database holds no taxes.
		if (selectableItems.size > 0) {
			getBinding().taxHeaderText.visibility = View.VISIBLE
			getBinding().divider3.visibility = View.VISIBLE
		} else {
			getBinding().taxHeaderText.visibility = View.GONE
			getBinding().divider3.visibility = View.GONE
		}

		// Ensure we don't receive text events from this init set
		suppressTextWatcher = true
		// A missing or non-numeric quantity throws, and the exception is ignored, leaving the
		// field as it was.
		try {
			getBinding().quantityInput.setText(
				AppUtils.formatNumber(
					AppUtils.normalizeNumber(
						productMap!!.getQuantity()!!.toDouble(),
						getFirstValue(), getThirdValue(), getSecondValue()
					), "",
					false, false, "", false, "",
					getFirstValue(), getThirdValue(), getSecondValue()
				)
			)
		} catch (_: Exception) {
		}
		suppressTextWatcher = false

		// Drop focus from the quantity input
		getBinding().quantityInput.clearFocus()
	}

	/**
	 * Shows a placeholder when the activity holds no discount IDs. Otherwise it shows the name and
	 * value, with "%" after the value for type "1" and a leading "-" for other types.
	 */
	fun showDiscount(parcelableDiscountDetails: Discount) {
		val discountIds = (activity as DiscountTaxActivity).discountIds!!
		if (discountIds.isEmpty()) {
			getBinding().discountNameText.text = getPreferences().getString("AddItemDiscountKey", "Add item discount")
			getBinding().discountValueText.text = ""
			getBinding().discountValueText.visibility = View.GONE
		} else {
			getBinding().discountNameText.text = parcelableDiscountDetails.name
			getBinding().discountValueText.visibility = View.VISIBLE
			if (parcelableDiscountDetails.type?.equals("1", true) == true) {
				getBinding().discountValueText.text = AppUtils.formatNumber(
					parcelableDiscountDetails.value, "", false, false, AppConstants.discountFormatSymbol,
					false, "", getFirstValue(), getThirdValue(), getSecondValue()
				) + "%"
			} else {
				getBinding().discountValueText.text = String.format(
					"-%s", AppUtils.formatNumber(
						parcelableDiscountDetails.value, "", false, false,
						AppConstants.discountFormatSymbol, true, "", getFirstValue(), getThirdValue(), getSecondValue()
					)
				)
			}
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			// Adds one step to the parsed field value, then shows the sum normalised, formatted
			// and reported. setText fires onTextChanged, which reports the parsed text first, and
			// the setQty call after it sends the raw sum. Example: field "2" with a step of 1
			// shows the formatted 3 and ends with setQty("3.0").
			R.id.imgAddQuantity -> {
				val defaultLocale = Locale(getThirdValue(), getSecondValue())
				val quantity =
					AppUtils.parseNumber(defaultLocale, getBinding().quantityInput.text.toString())
				getBinding().quantityInput.setText(
					AppUtils.formatNumber(
						AppUtils.normalizeNumber(
							quantity + selectedQuantity,
							getFirstValue(), getThirdValue(), getSecondValue()
						), "", false,
						false, "", false, "", getFirstValue(), getThirdValue(), getSecondValue()
					)
				)
				getBinding().quantityInput.setSelection(getBinding().quantityInput.text.length)
				(activity as DiscountTaxActivity).setQty(((quantity + selectedQuantity).toString()))
			}
			// Works like the plus button but subtracts the step; there is no lower bound, so the
			// quantity can go below zero.
			R.id.imgSubQuantity -> {
				val defaultLocale = Locale(getThirdValue(), getSecondValue())
				val quantity =
					AppUtils.parseNumber(
						defaultLocale,
						getBinding().quantityInput.text.toString()
					)
				getBinding().quantityInput.setText(
					AppUtils.formatNumber(
						AppUtils.normalizeNumber(
							quantity - selectedQuantity,
							getFirstValue(), getThirdValue(), getSecondValue()
						), "", false,
						false, "", false, "", getFirstValue(), getThirdValue(), getSecondValue()
					)
				)
				getBinding().quantityInput.setSelection(getBinding().quantityInput.text.length)
				(activity as DiscountTaxActivity).setQty(((quantity - selectedQuantity).toString()))
			}
			// Opens discount selection inside the activity.
			R.id.layoutDiscount -> {
				(activity as DiscountTaxActivity).showFragment(DiscountSelectionFragment(), false)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This screen adds nothing to the options menu.
		setHasOptionsMenu(false)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		bundle: Bundle?
	): View {
		binding = DiscountTaxBinding.inflate(inflater, container, false)
		return getBinding().root
	}

	/**
	 * Reports every edit as a parsed number. An emptied field is set to "0", which enters this
	 * method again with "0" before the outer setQty("0") runs.
	 */
	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

		if (!suppressTextWatcher) {

			if (s.toString().equals("", true)) {
				getBinding().quantityInput.setText("0")
				getBinding().quantityInput.setSelection(getBinding().quantityInput.text.length)
				(activity as DiscountTaxActivity).setQty(("0"))
			} else {
				val defaultLocale = Locale(getThirdValue(), getSecondValue())
				(activity as DiscountTaxActivity).setQty(
					(AppUtils.parseNumber(defaultLocale, s.toString())).toString()
				)
			}
		}
	}

	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

	}

	override fun afterTextChanged(s: Editable) {

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Views are set up only after the binding has been inflated.
		setupViews()
	}
}
