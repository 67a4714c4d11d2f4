/*
 * Lists the top-level categories in a RecyclerView and hands a tapped one to a sub-category list.
 * onCreateView inflates the binding, and every later step reads it through binding!!, so
 * onViewCreated must run after it. onViewCreated sets up the action bar, loads the parents and
 * connects the adapter's click callback to openSubCategories. openSubCategories then swaps a new
 * fragment into the activity's frameLayout.
 */
package app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.CategoryListAdapter
import app.databinding.CategoryFragmentBinding
import app.detail.CategoryLoader
import app.detail.ItemParcel
import app.template.settings.ScannerFragment
import com.evdedor.timetracker.R

/**
 * First page of CategoryActivity: the parent categories. A tap opens their sub-categories in
 * CategoryListFragment (parentId = the parent's position, parentName = its name) under the same
 * "categoryFragment" tag, so back returns here.
 */
class CategoryFragment : ScannerFragment() {
    /**
     * Null until onCreateView runs; the !! reads below assume the view already exists.
     */
    private var binding: CategoryFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CategoryFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.show()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = getPreferences().getString("CategoriesKey", "Categories")
        // The shared layout's add button stays hidden on this page.
        binding!!.addCategory.visibility = View.GONE
        // The "ONLYPARENT" mode and the empty second argument go to the loader as they stand. The
        // result drives both the empty label and the adapter.
        val parents = CategoryLoader().loadCategories(requireActivity(), "ONLYPARENT", "")
        binding!!.tvNoRecord.visibility = if (parents.isEmpty()) View.VISIBLE else View.GONE
        binding!!.tvNoRecord.text = getPreferences().getString("NoRecordsKey", "No Records")
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The two false flags are passed as they stand. Only the click callback acts;
        // onCategoriesChanged is left empty.
        binding!!.recyclerView.adapter = CategoryListAdapter(requireContext(), parents, false, false,
            object : CategoryListAdapter.CategoryListener {
                override fun onCategoryClicked(items: ArrayList<ItemParcel>, pos: Int, isClicked: Boolean) {
                    // pos indexes the list the adapter hands back, so items[pos] is the tapped
                    // parent; isClicked is ignored.
                    openSubCategories(items[pos])
                }
                override fun onCategoriesChanged(items: ArrayList<ItemParcel>) {}
            })
    }

    private fun openSubCategories(parent: ItemParcel) {
        val fragment = CategoryListFragment()
        fragment.arguments = Bundle().apply {
            // Missing values fall back, so the child always gets both keys: a parent with a null
            // itemValue arrives as parentId "0", and a null itemExtra arrives as "".
            putString("parentId", parent.itemValue ?: "0")
            putString("parentName", parent.itemExtra ?: "")
        }
        // The sub-category list takes the "categoryFragment" tag in frameLayout, so a lookup by
        // that tag finds it once the transaction commits.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment, "categoryFragment").commit()
    }
}
