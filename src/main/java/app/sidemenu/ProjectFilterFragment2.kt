/*
 * Shows a side-menu list of projects with a check mark on each row, headed by one box that stands
 * for all projects. Once the view exists, setupProjectList takes the incoming selection, loads
 * every project, builds one filter model per project and marks the ones that match the selection.
 * The header box and the rows keep each other in step. A user press on the header sets every row
 * through the adapter, and each row change checks the header only when every row is checked.
 * onCheckedChanged also restyles the header box and its background for both states.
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
import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R
import app.adapter.FilterMenuAdapter
import app.detail.AppUtils
import app.detail.ItemSummary
import app.detail.ProjectDetailStore
import app.databinding.LayoutProjectFilterListBinding
import app.template.settings.ScannerFragment
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class ProjectFilterFragment2 : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    private var _binding: LayoutProjectFilterListBinding? = null
    val binding: LayoutProjectFilterListBinding get() = _binding!!
    private var projectList: ArrayList<ItemSummary> = arrayListOf()
    private var selectedProjects: ArrayList<ItemSummary> = arrayListOf()
    private var checkedModels: ArrayList<FilterMenuModel> = arrayListOf()
    private var filterModels: ArrayList<FilterMenuModel> = arrayListOf()
    lateinit var filterMenuAdapter: FilterMenuAdapter

    /**
     * Marks each project whose code equals the defaultName of a checked filter model as selected.
     * A project already selected stays selected, since nothing here sets selected back to false.
     * Returns projectList itself, not a new list.
     */
    private fun syncSelectedProjects(): ArrayList<ItemSummary> {
        val selectedList = arrayListOf<FilterMenuModel>()

        for (x in filterModels.indices) {
            if (filterModels[x].isChecked)
                selectedList.add(filterModels[x])
        }

        for (x in projectList.indices) {
            val filterList = selectedList.filter { it.defaultName == projectList[x].code }
            if (filterList.isNotEmpty())
                projectList[x].selected = true
        }
        return projectList
    }

    private fun setupProjectList() {
        // The arguments are read only while both lists are still empty, which holds on the first
        // run. Otherwise the selection comes from the current check marks through
        // syncSelectedProjects, so this field then refers to projectList itself.
        selectedProjects = if (selectedProjects.size == 0 && projectList.size == 0) {
            // Both the arguments and the list must be present, or the !! throws.
            arguments!!.getParcelableArrayList("selectedProjectList")!!
        } else {
            selectedProjects.clear()
            syncSelectedProjects()
        }

        // Joins the two localized words with a space, giving "All Projects" under the defaults.
        binding.projectsCheckBox.text =
            "${preferences.getString("AllKey", "All")!!} ${
                preferences.getString(
                    "ProjectsKey",
                    "Projects"
                )
            }"

        val projectDbHandler = ProjectDetailStore()
        projectList = arrayListOf()
        // The shared flag is raised only for the duration of loadProjects.
        AppUtils.isLoadingAll = true
        projectList = projectDbHandler.loadProjects(requireActivity(), "ALL", "")
        AppUtils.isLoadingAll = false
        // An empty load leaves filterModels as it was, so earlier rows stay in place.
        if (projectList.size > 0) {
            filterModels = arrayListOf()
            for (i in projectList.indices) {
                // Each row starts unchecked, and its defaultName is the project code, which is
                // what the matching below compares.
                filterModels.add(
                    FilterMenuModel(
                        projectList[i].amount,
                        0,
                        projectList[i].code,
                        false
                    )
                )
            }

        }

        checkedModels = arrayListOf()
        for (i in selectedProjects.indices) {
            if (selectedProjects[i].selected) {
                checkedModels.add(
                    FilterMenuModel(
                        selectedProjects[i].amount,
                        0,
                        selectedProjects[i].code,
                        selectedProjects[i].selected
                    )
                )
            }
        }

        // Despite its name, isAllChecked ends true when there is no selection or at least one row
        // is unmatched. With projects A, B, C and selection A, B, row C is unmatched, so the
        // header stays unchecked. With all three selected it stays false and the header is
        // checked.
        var isAllChecked = false
        if (checkedModels.size == 0) {
            for (model in filterModels) {
                model.isChecked = false
            }
            isAllChecked = true
        } else {
            for (i in filterModels.indices) {
                val filterList =
                    checkedModels.filter { it.defaultName == filterModels[i].defaultName }
                if (filterList.isNotEmpty())
                    filterModels[i].isChecked = true
                else
                    isAllChecked = true
            }
        }

        // The listener is set before isChecked so that a state change here runs onCheckedChanged
        // and applies the checked styling. CompoundButton notifies only when the state actually
        // changes.
        binding.projectsCheckBox.setOnCheckedChangeListener(this)
        binding.projectsCheckBox.isChecked = !isAllChecked

        filterMenuAdapter = FilterMenuAdapter(
            requireActivity(),
            filterModels,
            object : FilterMenuAdapter.OnItemCheckedListener {
                override fun onItemChecked(list: ArrayList<FilterMenuModel>?, position: Int) {
                    // The header is checked only when the count of checked rows equals
                    // filterModels.size, so 4 checked of 5 leaves it unchecked. This change is not
                    // a press, so onCheckedChanged restyles without pushing the state back to the
                    // rows.
                    val filterList = list!!.filter { it.isChecked }
                    if (filterList.size == filterModels.size) {
                        binding.projectsCheckBox.isChecked = true
                    } else {
                        binding.projectsCheckBox.isChecked = false
                    }
                }
            })

        val layoutManager = LinearLayoutManager(requireActivity())
        binding.projectRecyclerView.layoutManager = layoutManager
        binding.projectRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.projectRecyclerView.adapter = filterMenuAdapter
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Only a user press pushes the header state down to every row. Changes made by setup or by
        // the row callback skip this step, which keeps the two listeners from feeding each other.
        if (button!!.isPressed) {
            when (button.id) {
                R.id.projectsCheckBox -> {
                    filterMenuAdapter.setAllChecked(isChecked)
                }
            }
        }

        if (binding.projectsCheckBox.isChecked) {
            // The default theme maps to the blue resource. Any other stored value is parsed as a
            // color string, with #007aff as the fallback when the key is absent.
            var checkedColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                ContextColors.getColorStateList(requireActivity(), R.color.blue)!!
            } else {
                ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
            }
            CompoundButtonCompat.setButtonTintList(binding.projectsCheckBox, checkedColor)
            binding.projectsCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            // In dark mode under the default theme, the background uses blackSelected instead of
            // the theme color.
            var tintColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                if (AppUtils.isDarkMode(requireActivity())) {
                    ContextCompat.getColor(requireActivity(), R.color.blackSelected)
                } else {
                    allFunction.getDefaultThemeColor(requireActivity())
                }
            } else {
                Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
            }

            // The tint is passed to AppUtils.colorWithAlpha with 40 as the alpha argument.
            binding.layoutProjectBg.setBackgroundColor(
                AppUtils.colorWithAlpha(
                    40,
                    tintColor
                )
            )

        } else {
            // The unchecked state uses a black tint, an empty circle and a white background
            // whatever the theme.
            val blackColor = ContextColors.getColorStateList(requireActivity(), R.color.black)
            CompoundButtonCompat.setButtonTintList(binding.projectsCheckBox, blackColor)
            binding.projectsCheckBox.setButtonDrawable(R.drawable.ic_circle)
            binding.layoutProjectBg.setBackgroundColor(Color.WHITE)
        }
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

        // Runs here rather than in onCreateView because it writes to binding views, which exist
        // only after inflation.
        setupProjectList()
    }
}
