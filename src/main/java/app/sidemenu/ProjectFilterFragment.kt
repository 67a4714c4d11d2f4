/*
 * Lists payment types as a checkable list under a header checkbox that selects or clears every row
 * and follows the rows' state. loadFilterItems runs from onViewCreated. It picks the starting
 * selection and merges the base payment types with those found in grouped payment details. It then
 * builds one FilterMenuModel per type, checks the rows named in the selection and hands them to
 * ContactFilterAdapter. The adapter's callback sets the header, and onCheckedChanged forwards
 * header taps to the adapter and recolors the header from the "themeSelectedColor" preference.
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
import app.detail.PaymentDetail
import app.detail.PaymentDetailLoader
import app.template.settings.ScannerFragment
import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class ProjectFilterFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    private var selectedItems: ArrayList<FilterMenuModel> = ArrayList()
    /**
     * Holds one row per payment type; it is cleared and rebuilt on each load and passed to the
     * adapter.
     */
    private var allItems: ArrayList<FilterMenuModel> = ArrayList()

    lateinit var filterMenuAdapter: ContactFilterAdapter
    private var _binding: LayoutProjectFilterListBinding? = null
    val binding: LayoutProjectFilterListBinding
        get() = _binding!!

    private fun loadFilterItems() {
        // Both lists being empty means this is the first setup, so the selection comes from the
        // "selectedList" argument, and a missing bundle or list throws. Later setups take the rows
        // that are currently checked.
        selectedItems = if (selectedItems.size == 0 && allItems.size == 0) {
            arguments!!.getParcelableArrayList<FilterMenuModel>("selectedList")!!
        } else {
            selectedItems.clear()
            allItems.filter { it.isChecked } as ArrayList<FilterMenuModel>
        }

        binding.projectsCheckBox.text = preferences.getString("AllKey", "All")

        val paymentList: ArrayList<PaymentDetail> = PaymentDetailLoader().getGroupedDetails(requireActivity(), "", "", "", "", "",
            "", "", "", 111
        )

        val paymentTypes = allFunction.getPaymentTypes(false)
        // Appends each item type not yet present, keeping the base types first and new ones in
        // first-seen order. For example, base types A, B with detail types B, C, C give A, B, C.
        paymentList.forEach { item ->
            if (!paymentTypes.contains(item.itemType)) {
                paymentTypes.add(item.itemType)
            }
        }

        allItems.clear()
        // Each type becomes an unchecked row whose first field comes from AppUtils.getItemType; a
        // null type throws.
        paymentTypes.forEach { data ->
            val value = AppUtils.getItemType(data)
            allItems.add(
                FilterMenuModel(value, 0, data!!, false)
            )
        }

        var selectAll = false

        // An empty selection clears every row and leaves the header unchecked.
        if (selectedItems.size == 0) {
            allItems.forEachIndexed { index, _ ->
                allItems[index].isChecked = false
            }
            selectAll = true
        } else {
            // A row is checked when any selected entry shares its defaultName, and a single
            // unmatched row leaves the header unchecked. For example, rows A, B, C with selection
            // A, C check rows A and C but not the header.
            for (i in allItems.indices) {
                val select =
                    selectedItems.filter { it.defaultName == allItems[i].defaultName }
                if (select.isNotEmpty()) {
                    allItems[i].isChecked = true
                } else {
                    selectAll = true
                }
            }
        }

        binding.projectsCheckBox.apply {
            setOnCheckedChangeListener(this@ProjectFilterFragment)
            // The listener is attached before isChecked is set, so if this assignment changes the
            // state, onCheckedChanged runs; since nothing is pressed, only the coloring applies.
            isChecked = !selectAll
        }

        val listener = object : ContactFilterAdapter.OnItemCheckedListener {
            override fun onItemChecked(list: ArrayList<FilterMenuModel>?, position: Int) {
                val selectList = list!!.filter { item -> item.isChecked }
                // The header is checked only when every row is checked; a null list from the
                // adapter throws.
                binding.projectsCheckBox.isChecked = selectList.size == allItems.size
            }
        }

        filterMenuAdapter = ContactFilterAdapter(requireActivity(), allItems, listener)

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
        loadFilterItems()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only user taps reach the rows. When a row change unchecks the header in code, isPressed
        // is false, so the other rows keep their state.
        if (buttonView!!.isPressed) {
            if (buttonView.id == R.id.projectsCheckBox) {
                // This callback is already on the UI thread, so runOnUiThread runs the update at
                // once.
                requireActivity().runOnUiThread {
                    filterMenuAdapter.setAllChecked(isChecked)
                }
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
