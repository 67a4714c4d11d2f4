/*
 * Shows a checkable category list under a header checkbox that selects or clears every row and
 * follows the rows' state. setupCategoryList runs from onViewCreated. It picks the starting
 * selection, reloads categories through CategoryLoader, derives labels, marks the selected rows
 * and hands the list to CategoryAdapter. The adapter's callback sets the header, and
 * onCheckedChanged forwards header taps to the adapter and recolors the header from the
 * "themeSelectedColor" preference. The binding exists only between onCreateView and onDestroyView.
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
import app.databinding.LayoutProjectFilterListBinding
import app.detail.AppUtils
import app.detail.CategoryLoader
import app.detail.ItemParcel
import app.template.settings.ScannerFragment
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class CategoryFilterFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the loaded categories with their labels and selected flags; it can be read from
     * outside, is reassigned only here, and is passed to the adapter.
     */
    var categories = ArrayList<ItemParcel>()
        private set
    private var selectedCategories = ArrayList<ItemParcel>()

    lateinit var categoryFilterAdapter: CategoryAdapter
    private var _binding: LayoutProjectFilterListBinding? = null
    val binding: LayoutProjectFilterListBinding
        get() = _binding!!

    /**
     * Reloads categories, then labels each item whose note is not null, "" or "0" with the
     * itemExtra of the first item whose itemValue equals that note. For example, note "5" takes
     * the extra of the item valued "5". A note that matches no item keeps the loaded label, and
     * items without a usable note get "".
     */
    private fun loadCategories() {
        categories = ArrayList()
        categories = CategoryLoader().loadCategories(requireActivity(), "ALL", "0")

        categories.forEachIndexed { index, item ->
            if (item.itemNote != null && categories[index].itemNote != "" && categories[index].itemNote != "0") {
                // Take the label from the first item whose value matches this item's note
                val itemCondition = categories.filter { categories[index].itemNote == it.itemValue }

                if (itemCondition.isNotEmpty())
                    categories[index].label = itemCondition[0].itemExtra ?: ""
            } else categories[index].label = ""
        }
    }

    /**
     * Also selects any item that shares an itemName with a selected one, and returns the
     * categories list itself, not a copy.
     */
    private fun syncCategorySelection(): ArrayList<ItemParcel> {
        val checkedCategories = categories.filter { it.selected }
        categories.forEachIndexed { index, item ->
            val isCheckStatus =
                checkedCategories.filter { it.itemName == item.itemName }
            if (isCheckStatus.isNotEmpty())
                item.selected = true
        }

        return categories
    }

    private fun setupCategoryList() {
        // Both lists being empty means this is the first setup, so the selection comes from the
        // "selectedCategoryList" argument; a missing bundle or list throws.
        selectedCategories = if (categories.size == 0 && selectedCategories.size == 0) {
            arguments!!.getParcelableArrayList<ItemParcel>("selectedCategoryList")!!
        } else {
            selectedCategories.clear()
            syncCategorySelection()
        }

        binding.projectsCheckBox.text =
            "${preferences.getString("AllKey", "All")!!} ${preferences.getString("CategoryKey", "Category")}"

        loadCategories()

        var categoryList = false
        if (selectedCategories.size == 0) {
            categories.forEachIndexed { index, _ ->
                categories[index].selected = true
            }
        } else {
            // selectedCategories[i] decides categories[i], so both lists must share order and
            // categories must be at least as long. For example, flags true, false, true select
            // items 0 and 2 and leave the header unchecked.
            for (i in selectedCategories.indices) {
                if (selectedCategories[i].selected)
                    categories[i].selected = true
                else categoryList = true
            }
        }

        binding.projectsCheckBox.apply {
            // The listener is attached before isChecked is set, so if this assignment changes the
            // state, onCheckedChanged runs; since nothing is pressed, only the coloring applies.
            setOnCheckedChangeListener(this@CategoryFilterFragment)
            isChecked = !categoryList
        }

        val listener = object : CategoryAdapter.CategoryListener {
            override fun onCategoryChecked(item: ArrayList<ItemParcel>, position: Int) {
                val list = item.filter { it.selected }
                // The header is checked only when every row is selected; 3 selected out of 4
                // unchecks it.
                binding.projectsCheckBox.isChecked = list.size == categories.size
            }
        }

        categoryFilterAdapter = CategoryAdapter(requireContext(), categories, listener, binding.txtNoRecords)

        val mLayoutManagerContact = LinearLayoutManager(requireActivity())
        binding.projectRecyclerView.layoutManager = mLayoutManagerContact
        binding.projectRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.projectRecyclerView.adapter = categoryFilterAdapter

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
        setupCategoryList()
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
                categoryFilterAdapter.setAllChecked(isChecked)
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
