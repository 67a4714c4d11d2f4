/*
 * Shows every task as a checkable filter entry, with an All checkbox that both mirrors and drives
 * the entries. On each view creation, setupFilterList decides which tasks count as selected, loads
 * all tasks through TaskLoader and builds one FilterMenuModel per task. It then checks the entries
 * whose defaultName matches a selected task and hands the list to FilterMenuAdapter. A user tap on
 * All checks or unchecks every entry, and any entry change rechecks All only when every entry is
 * checked. onCheckedChanged also restyles the All row from the theme preference.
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
import app.adapter.FilterMenuAdapter
import app.databinding.LayoutProjectFilterListBinding
import app.detail.AppUtils
import app.detail.ProjectItem
import app.detail.TaskLoader
import app.template.settings.BaseFragment
import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources

class TaskFilterFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {
    private var _binding: LayoutProjectFilterListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is null outside that
     * window and the !! then throws.
     */
    val binding: LayoutProjectFilterListBinding get() = _binding!!

    private var taskList = arrayListOf<ProjectItem>()
    /**
     * Holds the tasks treated as selected when entries are built. On the first setup it comes from
     * the arguments, and on later setups from syncSelectedTasks.
     */
    private var selectedTaskList = arrayListOf<ProjectItem>()
    lateinit var filterMenuAdapter: FilterMenuAdapter
    private var checkedFilterMenuList: ArrayList<FilterMenuModel> = ArrayList()
    private var filterMenuList: ArrayList<FilterMenuModel> = ArrayList()
    /**
     * Both lists are empty only on the first call for this fragment instance. In that case the
     * selection must come from the "selectedTaskList" argument, which the !! operators require to
     * exist.
     */
    private fun setupFilterList() {
        // If list is not already provided, load it
        selectedTaskList = if (taskList.size == 0 && selectedTaskList.size == 0) {
            arguments!!.getParcelableArrayList<ProjectItem>("selectedTaskList")!!
        } else {
            // On a later call, the old selection is cleared and replaced by the list
            // syncSelectedTasks returns. That list is the previously loaded taskList, with tasks
            // of checked entries marked selected.
            selectedTaskList.clear()
            syncSelectedTasks()
        }

        binding.projectsCheckBox.text = "${preferences.getString("AllKey", "All")!!} ${preferences.getString("TasksKey", "Tasks")}"
        val taskLoader = TaskLoader()
        taskList = ArrayList()
        // Reassigning taskList leaves selectedTaskList pointing at the previously loaded objects,
        // so the selection survives this reload.
        taskList = taskLoader.loadTasksByType(activity, "ALL", "")
        // With no tasks loaded, filterMenuList is left empty.
        filterMenuList = ArrayList()
        if (taskList.size > 0) {
            for (j in taskList.indices) {
                val filterMenuModel =
                    FilterMenuModel(taskList[j].address, 0, taskList[j]?.pk, false)
                filterMenuList.add(filterMenuModel)
            }
        }

        checkedFilterMenuList = ArrayList()
        // Only tasks with selected set become checked models. For example, three tasks with two
        // selected yield two models.
        for (j in 0 until selectedTaskList.size) {
            if (selectedTaskList[j].selected) {
                val filterMenuModel = FilterMenuModel(
                    selectedTaskList[j].address,
                    0,
                    selectedTaskList[j].pk,
                    selectedTaskList[j].selected
                )
                checkedFilterMenuList.add(filterMenuModel)
            }
        }

        // All starts unchecked when nothing is selected. Otherwise it stays checked only if every
        // entry finds a checked model with the same defaultName. With three entries and two
        // matches, All starts unchecked. With no entries but some selection, it starts checked.
        var isAnyUnchecked = checkedFilterMenuList.size == 0

        if (checkedFilterMenuList.size == 0) {
            for ((j, i) in filterMenuList.iterator().withIndex()) {
                filterMenuList[j].isChecked = false
            }
        } else {
            for (k in filterMenuList.indices) {
                val filteredList = checkedFilterMenuList.filter {
                    it.defaultName == filterMenuList[k].defaultName
                }

                if (filteredList.isNotEmpty()) {
                    filterMenuList[k].isChecked = true
                } else {
                    isAnyUnchecked = true
                }
            }

        }

        // The listener is attached before the state is set, so a change here runs onCheckedChanged
        // and applies the styling. isPressed is false for this programmatic change, so the adapter
        // is not touched.
        binding.projectsCheckBox.setOnCheckedChangeListener(this@TaskFilterFragment)
        binding.projectsCheckBox.isChecked = !isAnyUnchecked

        filterMenuAdapter = FilterMenuAdapter(requireActivity(), filterMenuList, object :
            FilterMenuAdapter.OnItemCheckedListener {
            // This programmatic change reaches onCheckedChanged with isPressed false, so it
            // restyles All without calling setAllChecked back into the adapter.
            override fun onItemChecked(list: ArrayList<FilterMenuModel>?, position: Int) {
                val checkedList = list!!.filter {
                    it.isChecked
                }
                binding.projectsCheckBox.isChecked = checkedList.size == filterMenuList.size

            }
        })
        val recyclerViewLayoutManager =
            LinearLayoutManager(requireActivity())
        binding.projectRecyclerView.layoutManager = recyclerViewLayoutManager
        binding.projectRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.projectRecyclerView.adapter = filterMenuAdapter
    }

    // Marks the tasks whose filter entries are checked as selected
    private fun syncSelectedTasks(): ArrayList<ProjectItem> {
        // Each checked entry's defaultName is compared with a task's pk. Matched tasks are set
        // selected, unmatched ones keep their flag, and the same taskList object is returned.
        val selectedItems = filterMenuList.filter { it.isChecked }

        for (task in taskList.indices) {
            val isMatched = selectedItems.filter { it.defaultName == taskList[task].pk }
            if (isMatched.isNotEmpty()) {
                taskList[task].selected = true
            }
        }

        return taskList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = LayoutProjectFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupFilterList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * isPressed separates a user tap from programmatic changes, so only a tap on All pushes its
     * state to every entry. The styling below runs on every change.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (compoundButton.isPressed) {
            if (compoundButton.id == R.id.projectsCheckBox) {
                filterMenuAdapter.setAllChecked(isChecked)
            }
        }

        // The theme rules match ContactFilterAdapter.updateCheckBoxStyle, except that the
        // unchecked tint is R.color.black and the unchecked background is Color.WHITE.
        if (binding.projectsCheckBox.isChecked) {
            CompoundButtonCompat.setButtonTintList(
                binding.projectsCheckBox,
                if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) AppCompatResources.getColorStateList(
                    requireActivity(),
                    R.color.blue
                ) else ColorStateList.valueOf(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                )
            )
            binding.projectsCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            val color = if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                if (AppUtils.isDarkMode(requireActivity())) {
                    ContextCompat.getColor(requireActivity(), R.color.blackSelected)
                } else {
                    allFunction.getThemeColor(requireActivity())
                }
            } else {
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            }
            binding.layoutProjectBg.setBackgroundColor(AppUtils.colorWithAlpha(40, color))
        } else {
            CompoundButtonCompat.setButtonTintList(
                binding.projectsCheckBox,
                AppCompatResources.getColorStateList(requireActivity(), R.color.black)
            )
            binding.projectsCheckBox.setButtonDrawable(R.drawable.ic_circle)
            binding.layoutProjectBg.setBackgroundColor(Color.WHITE)
        }
    }
}
