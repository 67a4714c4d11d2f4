/*
 * Shows products as a checkable list under a header checkbox that selects or clears every row and
 * follows the rows' state. setupProductList runs from onViewCreated. It picks the starting
 * selection, loads products from ProductDetailStore and turns each one into a FilterMenuModel row
 * built from its brand and product code. It then checks the rows that match the selection and
 * hands them to ContactFilterAdapter. The adapter's callback sets the header, and onCheckedChanged
 * forwards header taps to the adapter and recolors the header from the "themeSelectedColor"
 * preference.
 */
package app.sidemenu

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.ContactFilterAdapter
import app.databinding.LayoutProjectFilterListBinding
import app.detail.AppUtils
import app.detail.ProductDetail
import app.detail.ProductDetailStore
import app.template.settings.ScannerFragment
import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class ProductFilterFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the loaded products; here, a product's available flag is what marks it as selected.
     */
    private var products = ArrayList<ProductDetail>()
    private var selectedProducts = ArrayList<ProductDetail>()
    private var checkedFilterItems: ArrayList<FilterMenuModel> = ArrayList()
    /**
     * Holds one row per loaded product, in the same order, and is passed to the adapter.
     */
    private var filterItems: ArrayList<FilterMenuModel> = ArrayList()

    lateinit var filterMenuAdapter: ContactFilterAdapter
    private var _binding: LayoutProjectFilterListBinding? = null
    val binding: LayoutProjectFilterListBinding
        get() = _binding!!

    /**
     * Sets available on each product whose productCode equals the defaultName of a checked row. It
     * never clears the flag, and it returns the products list itself, not a copy.
     */
    private fun syncProductSelection(): ArrayList<ProductDetail> {

        val list = filterItems.filter { it.isChecked }

        products.forEachIndexed { index, item ->
            val isCheckStatus = list.filter { it.defaultName == item.productCode }

            if (isCheckStatus.isNotEmpty()) {
                products[index].available = true
            }
        }
        return products
    }

    private fun setupProductList() {
        // Both lists being empty means this is the first setup, so the selection comes from the
        // "selectedProductList" argument; a missing bundle or list throws.
        selectedProducts = if (products.size == 0 && selectedProducts.size == 0) {
            arguments!!.getParcelableArrayList<ProductDetail>("selectedProductList")!!
        } else {
            selectedProducts.clear()
            syncProductSelection()
        }

        binding.projectsCheckBox.text =
            "${preferences.getString("AllKey", "All")!!} ${preferences.getString("ProductsKey", "Products")}"

        products = ProductDetailStore().loadProducts(requireActivity(), "All", "")

        // With no products loaded, the rows from the previous setup stay in place.
        if (products.size > 0) {
            filterItems = ArrayList()
            products.forEachIndexed { index, _ ->
                filterItems.add(
                    FilterMenuModel(
                        products[index].brand,
                        0,
                        products[index].productCode,
                        false
                    )
                )
            }

        }

        checkedFilterItems = ArrayList()
        // Only available products count as selected, so the model's last argument is always true
        // here.
        selectedProducts.forEachIndexed { index, _ ->
            if (selectedProducts[index].available) {
                checkedFilterItems.add(
                    FilterMenuModel(
                        selectedProducts[index].brand,
                        0,
                        selectedProducts[index].productCode,
                        selectedProducts[index].available
                    )
                )
            }
        }

        // This is true whenever the header must start unchecked.
        var selectAll = false

        // An empty selection clears every row and the header.
        if (checkedFilterItems.size == 0) {
            filterItems.forEachIndexed { index, _ ->
                filterItems[index].isChecked = false
            }
            selectAll = true
        } else {
            // A row is checked when any selected entry shares its defaultName, and a single
            // unmatched row leaves the header unchecked. For example, rows A, B, C with selection
            // A, C check rows A and C but not the header.
            for (i in filterItems.indices) {
                val select =
                    checkedFilterItems.filter { it.defaultName == filterItems[i].defaultName }
                if (select.isNotEmpty()) {
                    filterItems[i].isChecked = true
                } else {
                    selectAll = true
                }
            }
        }

        binding.projectsCheckBox.apply {
            setOnCheckedChangeListener(this@ProductFilterFragment)
            // The listener is attached before isChecked is set, so if this assignment changes the
            // state, onCheckedChanged runs; since nothing is pressed, only the coloring applies.
            isChecked = !selectAll
        }

        val listener = object : ContactFilterAdapter.OnItemCheckedListener {
            override fun onItemChecked(list: ArrayList<FilterMenuModel>?, position: Int) {
                val selectList = list!!.filter { item -> item.isChecked }
                // The header is checked only when every row is checked; a null list from the
                // adapter throws.
                binding.projectsCheckBox.isChecked = selectList.size == filterItems.size
            }
        }

        filterMenuAdapter = ContactFilterAdapter(requireActivity(), filterItems, listener)

        val mLayoutManagerContact = LinearLayoutManager(requireActivity())
        binding.projectRecyclerView.layoutManager = mLayoutManagerContact
        binding.projectRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.projectRecyclerView.adapter = filterMenuAdapter

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutProjectFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupProductList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only user taps reach the rows. When a row change unchecks the header in code, isPressed
        // is false, so the other rows keep their state.
        if (buttonView!!.isPressed) {
            if (buttonView.id == R.id.projectsCheckBox) {
                filterMenuAdapter.setAllChecked(isChecked)
            }
        }

        if (binding.projectsCheckBox.isChecked) {
            // The black theme tints with the blue resource. Any other value is parsed as a color
            // with "#007aff" as the default, and parseColor throws on an unreadable string.
            val colorStateList = if (preferences.getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.THEME_BLACK
            )
                ContextColors.getColorStateList(requireActivity(), R.color.blue)!!
            else {
                ColorStateList.valueOf(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                )
            }

            binding.projectsCheckBox.apply {
                CompoundButtonCompat.setButtonTintList(
                    this,
                    colorStateList
                )
                setButtonDrawable(R.drawable.ic_checked_circle)
            }

            // The black theme in dark mode uses blackSelected, the black theme otherwise asks
            // allFunction, and any other theme parses the stored color.
            val color = if (preferences.getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.THEME_BLACK && AppUtils.isDarkMode(
                    requireActivity()
                )
            )
                ContextCompat.getColor(requireActivity(), R.color.blackSelected)
            else if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) {
                allFunction.getBlackThemeColor(requireActivity())
            } else {
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            }
            binding.layoutProjectBg.setBackgroundColor(AppUtils.withAlpha(40, color))

        } else {
            val colorStateList =
                ContextColors.getColorStateList(requireActivity(), R.color.black)

            binding.projectsCheckBox.apply {
                CompoundButtonCompat.setButtonTintList(
                    this,
                    colorStateList
                )
                setButtonDrawable(R.drawable.ic_circle)
            }
            binding.layoutProjectBg.setBackgroundColor(Color.WHITE)
        }
    }
}
