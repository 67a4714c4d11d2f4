/*
 * Shows a category filter dialog and sends the chosen categories back to the target fragment.
 * onCreateDialog sizes the window, onCreateView inflates the binding, and onViewCreated runs
 * setupViews. setupViews reads the incoming selection from the arguments, loads every category
 * with its parent label, flags the preselected ones and wires the adapter and search box. The "All
 * Categories" checkbox and the adapter stay in step: adapter callbacks set the box, and only user
 * taps on the box reach the adapter. Apply returns the selection through
 * targetFragment.onActivityResult, where an empty list stands for all categories.
 */
package app.sidemenu

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.evdedor.timetracker.R

import app.detail.AppUtils
import app.detail.CategoryLoader
import app.detail.ItemParcel

import app.databinding.ContactFilterDialogBinding as FragmentCategoryFilterBinding

import app.template.settings.BaseFragment

import java.util.ArrayList

class CategoryFilterDialog : BaseFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set in onCreateView; reading binding before that throws because of the !! in the getter.
     */
    private var _binding: FragmentCategoryFilterBinding? = null
    private val binding get() = _binding!!
    private var comingFrom = ""
    private lateinit var myDialog: Dialog
    private lateinit var categoryFilterAdapter: CategoryAdapter

    /**
     * Replaced by a fresh list from the loader each time assignParentNames runs, so references
     * taken earlier point at the old list.
     */
    var categoryList = ArrayList<ItemParcel>()
        private set
    /**
     * An empty list means every category is selected, both on input (setupViews) and on output
     * (apply with the "all" box checked).
     */
    private var selectedCategoryList = ArrayList<ItemParcel>()  // selected list

    // loads all categories and stores each one's parent name in its label
    private fun assignParentNames() {
        // Reused for each category: cleared before every parent lookup so matches from the
        // previous category don't carry over.
        val parentMatches = ArrayList<ItemParcel>()
        val categoryLoader = CategoryLoader()
        categoryList = ArrayList()
        categoryList = categoryLoader.loadCategories(requireActivity(), "ALL", "0")
        for (i in 0 until categoryList.size) {
            // A null, empty or "0" itemNote is treated as having no parent and gets an empty
            // label; any other value is looked up as a parent's itemValue.
            if (categoryList[i].itemNote != null && categoryList[i].itemNote != "" && categoryList[i].itemNote != "0") {
                parentMatches.clear()
                for (v in categoryList) {
                    if (v.itemValue == categoryList[i].itemNote) {
                        parentMatches.add(v)
                    }
                }
                // Only the first match is used. For example, a category with itemNote "5" whose
                // parent has itemValue "5" and itemExtra "Work" gets label "Work". With no match
                // the label is left as it was.
                if (parentMatches.isNotEmpty()) {
                    categoryList[i].label = parentMatches[0].itemExtra ?: ""
                }
            } else {
                categoryList[i].label = ""
            }
        }
    }

    private fun setupViews() {
        // The arguments must contain a "selectedCategoryList" list; the !! makes a missing bundle
        // or list throw.
        val arguments = this.arguments!!
        comingFrom = arguments.getString("comingFrom", "")
        // On first setup the selection is empty, so it comes from the caller's arguments.
        // Otherwise the old list object is emptied and the field is pointed at the current
        // categoryList.
        if (selectedCategoryList.size == 0 && selectedCategoryList.size == 0) {
            selectedCategoryList = arguments.getParcelableArrayList("selectedCategoryList")!!
        } else {
            selectedCategoryList.clear()
            selectedCategoryList = categoryList
        }

        // Button and title texts come from preferences, with the English defaults shown used when
        // a key is absent.
        binding.titleText.text = preferences.getString("FiltersKey","Filters")
        binding.resetButton.text = preferences.getString("ResetKey","Reset")
        binding.applyButton.text = preferences.getString("ApplyTitleKey","Apply")
        binding.contactsCheckBox.text = preferences.getString("AllCategoriesKey","All Categories")

        // The predefined theme uses black icons and title on a light header; every other theme
        // color gets white ones.
        if (preferences.getString("themeSelectedColor","") == AppUtils.predefine_color){
            binding.closeButton.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.titleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        }else{
            binding.closeButton.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
            binding.titleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        }

        // A stored theme color must be a string Color.parseColor accepts; "#007aff" is the
        // fallback when none is stored.
        val colorCode =
            if (preferences.getString("themeSelectedColor","") == AppUtils.predefine_color)
                Color.BLACK
            else
                Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))


        if(AppUtils.isDarkMode(activity)){
            binding.resetButton.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border_white_corner, null)
        }else{
            binding.resetButton.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border, null)
        }

        // SRC_ATOP tints the button's existing background while keeping its shape and
        // transparency.
        binding.applyButton.background.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP)
        binding.resetButton.setTextColor(colorCode)
        binding.contactsCheckBox.setOnCheckedChangeListener(this)
        binding.resetButton.setOnClickListener(this)
        binding.applyButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)

        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // These are the SearchView's own inner views (text field, clear button, magnifier icon),
        // fetched by id so they can follow the theme colors.
        val searchPlate = binding.searchView.findViewById(R.id.search_src_text) as SearchView.SearchAutoComplete
        val closeButton = binding.searchView.findViewById(R.id.search_close_btn) as ImageView
        val iconSearch = binding.searchView.findViewById(R.id.search_button) as ImageView
        if (preferences.getString("themeSelectedColor","") == AppUtils.predefine_color){
            searchPlate.setHintTextColor(ContextCompat.getColor(requireActivity(),R.color.black))
            searchPlate.setTextColor(ContextCompat.getColor(requireActivity(),R.color.black))
            closeButton.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.black))
            iconSearch.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.black))
        }else{
            searchPlate.setHintTextColor(ContextCompat.getColor(requireActivity(),R.color.white_fab))
            searchPlate.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
            closeButton.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.white))
            iconSearch.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.white))
        }

        // Opening the search hides the title to make room; closing shows it again.
        binding.searchView.setOnClickListener { hideSearchIcon(iconSearch, it) }
        // Returning false from the close handler lets SearchView still clear its text and collapse
        // as usual.
        binding.searchView.setOnCloseListener { onSearchViewClosed(this) }
        binding.searchView.setOnSearchClickListener { onSearchViewOpened(this, it) }
        binding.searchView.queryHint= preferences.getString("Searchkey","Search")
        val sInfo = searchManager.getSearchableInfo(requireActivity().componentName)
        binding.searchView.setSearchableInfo(sInfo)
        // No fullscreen extract editor in landscape, and the keyboard shows a search action key.
        binding.searchView.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        binding.searchView.setIconifiedByDefault(true)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // The adapter is only assigned further down in this method, so a text change
                // before that would hit the uninitialized lateinit; the catch keeps that from
                // crashing.
                try {
                    categoryFilterAdapter.getFilter().filter(newText)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return true
            }

            // Returning true marks the submit as handled, so SearchView does not launch its
            // default search; filtering happens while typing instead.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })

        // Must run before the selection is matched and the adapter is built, since both use the
        // list it loads.
        assignParentNames()

        var isAnyNotSelected = false
        // An empty incoming selection means "all", so every category is flagged.
        if (selectedCategoryList.size == 0) {
            for ((index, value) in categoryList.withIndex()) {
                categoryList[index].selected = true
            }
        } else {
            // Matches by itemValue: a category is flagged when a selected entry of the selection
            // has the same itemValue.
            for (i in 0 until categoryList.size) {
                // Flags are only ever set here, never cleared. For example, with categories A, B,
                // C and a selection holding selected A and unselected C, only A is flagged, and B
                // and C set isAnyNotSelected.
                if (selectedCategoryList.any { it.selected && it.itemValue == categoryList[i].itemValue }) {
                    categoryList[i].selected = true
                } else {
                    isAnyNotSelected = true
                }
            }
        }

        // The checkbox listener is already attached, but this programmatic change is not a press,
        // so onCheckedChanged only restyles the box and does not touch the not-yet-created
        // adapter.
        binding.contactsCheckBox.isChecked = !isAnyNotSelected
        categoryFilterAdapter = CategoryAdapter(requireContext(), categoryList, object : CategoryAdapter.CategoryListener {
                override fun onCategoryChecked(item: ArrayList<ItemParcel>, pos: Int) {
                    //check the "all" box only when every category is selected
                    val notifyAllEventsNotChecked = item.filter { it.selected }.size == categoryList.size
                    binding.contactsCheckBox.isChecked = notifyAllEventsNotChecked
                }
        })
        val llm = LinearLayoutManager(requireActivity())
        binding.contactRecyclerView.layoutManager = llm
        binding.contactRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.contactRecyclerView.adapter = categoryFilterAdapter
    }

    private fun hideSearchIcon(iconSearch: ImageView, view: View?) {
        iconSearch.visibility = View.GONE
    }

    /**
     * The Boolean is the SearchView close-listener result; false keeps the default close
     * behaviour.
     */
    private fun onSearchViewClosed(owner: CategoryFilterDialog): Boolean {
        owner.binding.titleText.visibility = View.VISIBLE
        return false
    }

    private fun onSearchViewOpened(owner: CategoryFilterDialog, view: View?) {
        owner.binding.titleText.visibility = View.GONE
    }

    /**
     * Matches the (DialogInterface, Int) button callback shape so it can be passed as
     * ::cancelDialog to the alert.
     */
    private fun cancelDialog(di: DialogInterface, i: Int) {
        di.cancel()
    }


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when {
            // Only a user press pushes the state into the adapter; programmatic changes from
            // setupViews, the adapter callback or reset skip this, so syncing the box never
            // selects or clears every row.
            buttonView!!.isPressed -> {
                when (buttonView.id) {
                    R.id.contactsCheckBox -> {
                        categoryFilterAdapter.setAllChecked(isChecked)
                    }
                }
            }
        }

        // Styling runs on every change, pressed or not, so the box always matches its checked
        // state.
        if (binding.contactsCheckBox.isChecked) {
            val colorStateList: ColorStateList = if (preferences.getString("themeSelectedColor","") == AppUtils.predefine_color)
                AppCompatResources.getColorStateList(requireActivity(),R.color.blue)!!
            else
                ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))

            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, colorStateList)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)


            // The background color is dark-mode "blackSelected" for the predefined theme in dark
            // mode, the default theme color for the predefined theme otherwise, and the parsed
            // stored color for any other theme; it is then passed with 22 to
            // AppUtils.colorWithAlpha.
            val color = when {
                preferences.getString("themeSelectedColor","") == AppUtils.predefine_color && AppUtils.isDarkMode(requireActivity()) -> {
                    ContextCompat.getColor(requireActivity(),R.color.blackSelected)}
                preferences.getString("themeSelectedColor","") == AppUtils.predefine_color -> {
                    allFunction.getDefaultThemeColor(requireActivity())}
                else -> {
                    Color.parseColor(preferences.getString("themeSelectedColor","#007aff"))
                }
            }

            binding.layoutContactsBg.setBackgroundColor(
                AppUtils.colorWithAlpha(22, color)
            )

        } else {

            // The unchecked state always uses a black tint, an empty circle and a white row
            // background, whatever the theme.
            val colorStateList = AppCompatResources.getColorStateList(requireActivity(),R.color.black)
            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, colorStateList)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_circle)
            binding.layoutContactsBg.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.applyBtn -> {
                val intent = Intent()
                // Starts empty on every apply, so with the "all" box checked an empty list is what
                // gets sent.
                selectedCategoryList = ArrayList()
                if (!binding.contactsCheckBox.isChecked) {
                    selectedCategoryList.addAll(categoryFilterAdapter.categories.filter { it.selected })

                    // Nothing selected shows an alert whose OK only closes the alert; the filter
                    // dialog stays open and no result is sent.
                    if (selectedCategoryList.size == 0) {
                        allFunction.showAlertDialog(requireActivity(),
                            preferences.getString("AlertKey","Alert"), preferences.getString("NoContactSelectedKey","No any item selected for filtering."),
                            preferences.getString("OkeyKey","OK"), "no", false,
                            false, "no", ::cancelDialog, null, null, false)
                    } else {
                        // The result goes back as the "selectedCategoryList" extra with RESULT_OK;
                        // with no target fragment the dialog just closes.
                        intent.putExtra("selectedCategoryList", selectedCategoryList)
                        if(targetFragment != null) {
                            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                        }
                        dismiss()
                    }
                } else {
                    // The empty list stands for "all categories", the same meaning setupViews
                    // gives it on input.
                    intent.putExtra("selectedCategoryList", selectedCategoryList)
                    if(targetFragment != null) {
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    }
                    dismiss()
                }
            }
            R.id.closeBtn -> {
                // An expanded search still holds focus and the keyboard, so both are released
                // before closing; no result is sent.
                if (!binding.searchView.isIconified) {
                    binding.searchView.clearFocus()
                    AppUtils.hideKeyboard(requireActivity())
                }
                dismiss()
            }
            R.id.resetBtn -> {
                // Setting the box in code does not pass the isPressed check in onCheckedChanged,
                // so the adapter is told separately to select every row.
                binding.contactsCheckBox.isChecked = true
                categoryFilterAdapter.setAllChecked(true)
            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Dismissing and showing again rebuilds the dialog through onCreateDialog, so its size
        // follows the new screen metrics.
        dismiss()
        show(requireFragmentManager(), tag)

        // Clears the query without submitting it and collapses the search view.
        binding.searchView.setQuery("", false)
        binding.searchView.isIconified = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val relativeLayout = RelativeLayout(requireActivity())
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        relativeLayout.layoutParams = android.view.ViewGroup.LayoutParams(width,height)
        val layoutParams = relativeLayout.layoutParams

        // Tablets get the screen size minus a fifth of the width and a sixth of the height. For
        // example, 1600×2560 gives 1280×2134 (2560/6 is 426 in integer math). Phones use full
        // width and content height.
        if(AppUtils.isTablet(requireActivity())) {
            layoutParams.width = width - (width / 5)
            layoutParams.height = height - (height / 6)
        } else {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        relativeLayout.layoutParams = android.view.ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)

        myDialog = Dialog(requireContext())
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(relativeLayout)
        // With cancel on back and outside touch turned off, only the close and apply actions end
        // the dialog.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        // A transparent window background lets the inflated layout draw its own background.
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window!!.setLayout(layoutParams.width,layoutParams.height)
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation
        return myDialog

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the container and layout parameters only
        // inform the inflation.
        _binding = FragmentCategoryFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup needs the binding, so it runs here, after onCreateView has inflated it.
        setupViews()
    }
}
