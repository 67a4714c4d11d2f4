/*
 * Shows the child categories of one parent category as a list, and lets the user add, rename and
 * delete them or filter them from a search box in the action bar. initView reads the parent id and
 * name from the fragment arguments. After that, loadCategories rebuilds both the list and a fresh
 * adapter after every change. One floating button changes meaning with selectionMode: normally it
 * opens the new-category dialog, and once the edit menu item turns selection mode on, it deletes
 * the checked rows. Adding and renaming go through the hosting CategoryActivity, while deletion
 * calls the database helpers directly after checking that no expense or product uses the chosen
 * categories.
 */
package app.category

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.CategoryListAdapter
import app.databinding.CategoryFragmentBinding
import app.detail.ItemParcel
import app.detail.AppUtils
import app.detail.CategoryLoader
import app.template.settings.ScannerFragment
import com.evdedor.Settings.CategoryActivity
import com.evdedor.db.model.TableExpenseInfo
import com.evdedor.db.model.TableNewItemInfo
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import database.DatabaseHelper
import database.DatabaseHelper2
import java.util.ArrayList
import java.util.HashMap

class CategoryListFragment : ScannerFragment() {
    /**
     * Replaced by a new instance on every loadCategories call. The search listener and
     * toggleSelectionMode dereference it with !!, so they rely on loadCategories having already
     * run from initView.
     */
    var adapter: CategoryListAdapter? = null
        private set
    /**
     * Set in onCreateView; the binding getter below throws if it is read before that.
     */
    private var _binding: CategoryFragmentBinding? = null
    private val binding get() = _binding!!


    /**
     * Assigned in initView from the hosting AppCompatActivity, which must supply a support action
     * bar or the !! there throws.
     */
    private lateinit var actionBar: ActionBar
    /**
     * Assigned in onCreateOptionsMenu; toggleSelectionMode reads it, which works because that
     * toggle is reached only from a menu item selection.
     */
    private lateinit var menu: Menu

    /**
     * When true, the floating button deletes checked rows instead of adding. It is also passed to
     * each new adapter, so reloading the list keeps the current mode.
     */
    private var selectionMode = false
    /**
     * Read from the "parentId" argument, with "" when it is missing. Adding and renaming convert
     * it with toInt, so it must hold an integer string for those calls to succeed.
     */
    private var parentId = ""
    private var parentName = ""

    /**
     * Holds the rows last loaded for parentId; the current adapter is built on this same list.
     */
    private var categories = ArrayList<ItemParcel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens, so it does not pop up before the user
        // taps a field.
        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // Without this flag the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the edit and search items would not work.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CategoryFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AppUtils.shouldPrepareScreen(requireActivity())) AppUtils.prepareScreen(requireActivity())
        initView()
    }

    private fun initView() {
        val arg = arguments
        // The arguments bundle must be present because of the !!. A missing key gives an empty
        // string rather than null.
        parentId = arg!!.getString("parentId", "")
        parentName = arg!!.getString("parentName", "")

        actionBar = (activity as AppCompatActivity).supportActionBar!!
        actionBar.show()
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(parentName)
        // Only the white theme swaps in the ic_arrow_back drawable; every other theme keeps the
        // default up indicator.
        if (getPreferences().getString("themeSelectedColor", "") == AppUtils.WHITE_THEME_COLOR)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        loadCategories()

        binding.addCategory.setOnClickListener {
            // Selection mode: the button removes checked categories, but only when none of them is
            // still used.
            if (selectionMode) {
                val selected = ArrayList<ItemParcel>().apply {
                    // getSelectedItems is filtered again on the selected flag, so only rows that
                    // are actually checked reach the deletion logic.
                    addAll(adapter!!.getSelectedItems().filter { it.selected })
                }
                if (selected.size > 0) {
                    val dbHelper = DatabaseHelper2(requireActivity())
                    dbHelper.openDatabase()
                    // The returned map is keyed by category name, which the containsKey check
                    // below compares with itemName. A null or empty map means nothing is in use,
                    // so the outer else deletes at once.
                    val map: HashMap<String, String>? = dbHelper.dbQueries.getUsedCategories()
                    dbHelper.closeDatabase()
                    if (map != null && map.size > 0) {
                        // Categories still referenced by expenses or products cannot be deleted
                        if (selected.any { map.containsKey(it.itemName) }) {

                            // The same helper is reopened here because it was closed right after
                            // the in-use query.
                            dbHelper.openDatabase()
                            var label = ""
                            var message = getPreferences()
                                .getString("CategoryUsedMsgKey", "Category in use with %@. Cannot be deleted.")
                            // Each item checks expenses first and products second, so a product
                            // match overwrites an expense match, and later items overwrite earlier
                            // ones. For example, A used by expense #12 and B used by product "Pen"
                            // gives the label "Product Pen".
                            for (item in selected) {
                                val expense: List<TableExpenseInfo> =
                                    dbHelper.dbQueries.getExpensesByCategory(item.itemName!!)
                                if (expense.size > 0)
                                    label =
                                        "${getPreferences().getString("ExpenseLabelKey", "Expense")} #${expense[0].expenseNumber}"
                                val product: List<TableNewItemInfo> =
                                    dbHelper.dbQueries.getItemsByCategory(item.itemName!!)
                                if (product.size > 0)
                                    label =
                                        "${getPreferences().getString("ProductKey", "Product")} ${product[0].itemName}"
                            }

                            // The "%@" marker takes the label, for example "Category in use with
                            // Expense #12. Cannot be deleted."
                            message = message!!.replace("%@", label, false)
                            dbHelper.closeDatabase()

                            // This alert's button listener only cancels the dialog, and the list
                            // is left untouched.
                            getAllFunction().showAlertDialog(
                                requireActivity(),
                                getPreferences().getString("AlertKey", "Alert"),
                                message,
                                getPreferences().getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { dialog, _ ->
                                    dialog.cancel()
                                },
                                null,
                                null,
                                false
                            )

                        } else {
                            // Deletion uses DatabaseHelper rather than DatabaseHelper2, passing
                            // itemValue parsed with toInt as the category's numeric id.
                            val dbHelper = DatabaseHelper(requireActivity())
                            dbHelper.openDatabase()
                            selected.forEach { dbHelper.deleteCategory(0, (it.itemValue ?: "").toInt()) }
                            dbHelper.closeDatabase()
                            // Reloading builds a new adapter from the database, so the deleted
                            // rows disappear while selection mode stays on.
                            loadCategories()
                        }
                    }else{
                        val dbHelper = DatabaseHelper(requireActivity())
                        dbHelper.openDatabase()
                        selected.forEach { dbHelper.deleteCategory(0, (it.itemValue ?: "").toInt()) }
                        dbHelper.closeDatabase()
                        loadCategories()
                    }
                } else {
                    // Reached when the button is pressed in selection mode with nothing checked.
                    getAllFunction().showAlertDialog(
                        requireActivity(),
                        getPreferences().getString("AlertKey", "Alert"),
                        getPreferences().getString(
                            "NoCategorySelectesdKey",
                            "No Category Selected."
                        ),
                        getPreferences().getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialog, _ ->
                            dialog.cancel()
                        },
                        null,
                        null,
                        false
                    )
                }
            } else {
                // Normal mode: the button opens the dialog for creating a category under parentId.
                showNewCategoryDialog()
            }
        }

    }

    @SuppressLint("InflateParams")
    private fun showNewCategoryDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = layoutInflater
        // The layout is inflated with a null root because a dialog view has no parent at this
        // point, which is why the lint check is suppressed.
        val dialogView = inflater.inflate(R.layout.newcategory_row, null)

        builder.setView(dialogView)
        builder.setTitle(getPreferences().getString("NewCategoryKey", "New Category"))
        builder.setCancelable(false)
        builder.create()

        val editText = dialogView.findViewById<EditText>(R.id.new_category_editText)
        editText.hint = getPreferences().getString("EnterCategoryNameMsg", "Enter Category Name")
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Adds a 10 dp left margin converted by dpToPx below; at density 2.0 this becomes 20 px.
        params.setMargins(10.dpToPx(), 0, 0, 0)
        editText.layoutParams = params

        builder.setPositiveButton(getPreferences().getString("CreateKey", "Create")) { dialogInterface, _ ->
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden before the dialog closes so it does not stay open over the
            // list.
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            dialogInterface.cancel()

            // The trim drops every character up to a space, so a name made only of spaces or
            // control characters counts as empty. In that case the alert reopens a blank
            // new-category dialog.
            if (editText.text.toString().trim { it <= ' ' }.isEmpty())
                showEmptyNameAlert(true, ArrayList(), 0)
            else {
                // The category is saved only when the host is a CategoryActivity; the list is
                // reloaded either way.
                if (requireActivity() is CategoryActivity)
                    (requireActivity() as CategoryActivity).addCategory(
                        editText.text.toString(),
                        parentId.toInt()
                    )
                loadCategories()
            }
        }

        builder.setNegativeButton(getPreferences().getString("CancelKey", "Cancel")) { dialogInterface, _ ->
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            dialogInterface.cancel()
        }

        builder.show()
    }

    @SuppressLint("InflateParams")
    private fun showEditCategoryDialog(
        items: ArrayList<ItemParcel>,
        position: Int
    ) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.newcategory_row, null)

        builder.setView(dialogView)
        builder.setTitle(getPreferences().getString("EditCategoryKey", "Edit Category"))
        builder.setCancelable(false)
        builder.create()

        val editText = dialogView.findViewById<EditText>(R.id.new_category_editText)
        editText.hint = getPreferences().getString("EnterCategoryNameMsg", "Enter Category Name")
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        // The current name from itemExtra is prefilled with the cursor at its end. A null
        // itemExtra leaves the field empty with the cursor at 0.
        editText.setText(items[position].itemExtra)
        editText.setSelection((items[position].itemExtra ?: "").length)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(10.dpToPx(), 0, 0, 0)
        editText.layoutParams = params

        builder.setPositiveButton(getPreferences().getString("SaveKey", "Save")) { dialogInterface, _ ->
            if (editText.text.toString().trim { it <= ' ' }.isEmpty())
                showEmptyNameAlert(false, items, position)
            else {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                dialogInterface.cancel()

                // updateCategory receives the new text, the old name from itemName, the parent id,
                // and the category's own id parsed from itemValue.
                if (requireActivity() is CategoryActivity)
                    (requireActivity() as CategoryActivity).updateCategory(
                        editText.text.toString(),
                        items[position].itemName ?: "",
                        parentId.toInt(),
                        (items[position].itemValue ?: "").toInt()
                    )
                loadCategories()
            }
        }

        builder.setNegativeButton(getPreferences().getString("CancelKey", "Cancel")) { dialogInterface, _ ->
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            dialogInterface.cancel()
        }

        builder.show()
    }

    /**
     * Tells the user a name is required, then reopens the dialog that was closed once OK is
     * pressed. items and position matter only when isNew is false.
     */
    private fun showEmptyNameAlert(
        isNew: Boolean,
        items: ArrayList<ItemParcel>,
        position: Int
    ) {
        getAllFunction().showAlertDialog(
            requireActivity(),
            getPreferences().getString("AlertKey", "Alert"),
            getPreferences().getString(
                "EnterCategoryNameMsg",
                "Please enter category name."
            ),
            getPreferences().getString("OkeyKey", "OK"),
            "no",
            false,
            false,
            "no",
            { dialog, _ ->
                dialog.cancel()
                // isNew decides which dialog comes back: true reopens the blank create dialog,
                // false reopens the edit dialog for the row at position.
                if (isNew) showNewCategoryDialog()
                else showEditCategoryDialog(items, position)
            },
            null,
            null,
            false
        )
    }


    /**
     * Loads the "PARENT" children of parentId and wires a brand-new adapter into the RecyclerView.
     * Every add, rename and delete calls this, so any search text typed earlier is no longer
     * applied to the new adapter.
     */
    private fun loadCategories() {
        categories = ArrayList()
        val loadedCategories = CategoryLoader().loadCategories(
            requireActivity(),
            "PARENT",
            parentId
        )
        categories = loadedCategories

        // Only tells the adapter whether at least one category has a non-empty label.
        val labelledCategories = categories.filter { !it.label.isNullOrEmpty() }

        adapter = CategoryListAdapter(
            requireContext(),
            categories,
            selectionMode, labelledCategories.isNotEmpty(),
            object : CategoryListAdapter.CategoryListener {
                // The edit dialog opens only when the adapter reports isClicked as true.
                override fun onCategoryClicked(
                    items: ArrayList<ItemParcel>,
                    pos: Int,
                    isClicked: Boolean
                ) {
                    if (isClicked)
                        showEditCategoryDialog(items, pos)
                }

                // An empty list shows the "No Records" text, and any non-empty list hides it.
                override fun onCategoriesChanged(items: ArrayList<ItemParcel>) {
                    if (items.size == 0) {
                        binding.tvNoRecord.visibility = View.VISIBLE
                        binding.tvNoRecord.text =
                            getPreferences().getString("NoRecordsKey", "No Records")
                    } else {
                        binding.tvNoRecord.visibility = View.GONE
                    }
                }

            })

        // A new layout manager and animator are set on every reload along with the new adapter.
        binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.adapter = adapter


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The activity's main menu is inflated into this menu, and the edit and search items are
        // forced visible here.
        requireActivity().menuInflater.inflate(R.menu.main, menu)
        this.menu = menu
        this.menu.findItem(R.id.action_edit).isVisible = true
        this.menu.findItem(R.id.action_search).isVisible = true
        this.menu.findItem(R.id.action_edit).title =
            getPreferences().getString("EditKey", "Edit")

        val manager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        // Integer.MAX_VALUE removes the width cap, so the expanded search box can span the whole
        // action bar.
        searchView.maxWidth = Integer.MAX_VALUE
        // The text field, icons and edit frame are reached through appcompat's own view ids
        // because SearchView offers no setters for them.
        val searchEditText: TextView =
            searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete
        val searchIcon: ImageView = searchView.findViewById(androidx.appcompat.R.id.search_button)
        val closeIcon: ImageView = searchView.findViewById(androidx.appcompat.R.id.search_close_btn)
        val underline = searchView.findViewById<LinearLayout>(androidx.appcompat.R.id.search_edit_frame)
        // White theme: gray hint, black text and black icons. Every other theme gets white text
        // and icons with a white_fab hint.
        if (getPreferences().getString("themeSelectedColor", "") == AppUtils.WHITE_THEME_COLOR) {
            searchEditText.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.gray
                )
            )
            searchEditText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

            searchIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.ic_search
                )
            )
            closeIcon.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            // microphoneItem holds the action_edit item, whose icon is tinted black to match the
            // white theme.
            val colorStateList =
                ContextColors.getColorStateList(requireActivity(), R.color.black)
            val microphoneItem = this.menu.findItem(R.id.action_edit)
            MenuItemCompat.setIconTintList(microphoneItem, colorStateList)

        } else {
            searchEditText.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white_fab
                )
            )
            searchEditText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            closeIcon.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            searchIcon.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The margins are raw pixels, not dp: 5 px to the left and 8 px to the right of the search
        // edit frame.
        layoutParams.setMargins(-5, 0, 8, 0)
        underline.layoutParams = layoutParams
        searchView.queryHint = getPreferences().getString("Searchkey", "Search")
        // Search configuration is taken from the hosting activity's component name.
        searchView.setSearchableInfo(
            manager.getSearchableInfo(
                requireActivity().componentName
            )
        )
        // The keyboard shows a search action and never switches to full-screen extract mode.
        searchView.imeOptions =
            EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        searchView.setIconifiedByDefault(true)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting only hides the keyboard and logs the query; filtering already happened as
            // the text changed.
            override fun onQueryTextSubmit(query: String): Boolean {
                AppUtils.hideKeyboard(requireActivity())
                println("on query submit: $query")
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke filters the current adapter, which must exist and expose a
                // filter, or the !! throws.
                adapter!!.filter!!.filter(newText)
                return true
            }


        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The edit item toggles selection mode, and super still supplies the returned result.
            R.id.action_edit -> toggleSelectionMode()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Switches between add mode and delete mode. The floating button changes between the plus and
     * delete icons, the edit item between the edit and done icons, and the adapter is told the new
     * state.
     */
    private fun toggleSelectionMode() {
        if (selectionMode) {
            selectionMode = false
            binding.addCategory.setImageResource(R.mipmap.icn_topbar_plus)
            menu.findItem(R.id.action_edit)
                .setIcon(R.mipmap.icn_topbar_edit)
            adapter!!.setSelectionMode(selectionMode)
        } else {
            selectionMode = true
            binding.addCategory.setImageResource(R.mipmap.icn_topbar_delete)
            menu.findItem(R.id.action_edit)
                .setIcon(R.drawable.ic_done_white)
            adapter!!.setSelectionMode(selectionMode)
        }
    }

    /**
     * Multiplies by the system display density and truncates, so 10 at density 2.625 gives 26.25
     * and returns 26.
     */
    fun Int.dpToPx(): Int {
        return (this * Resources.getSystem().displayMetrics.density).toInt()
    }

}
