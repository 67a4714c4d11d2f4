/*
 * A product picker dialog with a select-all checkbox. On Done it saves the chosen product codes to
 * shared preferences under "pos_selected_list" and reports the result to its target fragment.
 * onCreateView inflates the binding, and onViewCreated then runs initViews, which seeds
 * selectedItems from the stored list and builds the adapter; the adapter's toggle callback feeds
 * onItemToggled. Cancel reports RESULT_CANCELED. Done calls insertItem with zero values for each
 * code that was deselected, saves the list, then dismisses after a short delay.
 */
package app.orders

import adapters.ProductSelectionAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ProductListBinding
import app.detail.AppUtils
import app.detail.ProductDetail
import app.detail.ProductDetailStore
import com.evdedor.timetracker.R
import database.DatabaseHelper2

class ItemSelectDialog : DialogFragment(), View.OnClickListener {

    private var adapter : ProductSelectionAdapter?=null
    lateinit var preferences: SharedPreferences
    private var selectedItems: ArrayList<String>? = null
    private var _binding: ProductListBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    private fun initViews(){

        // Labels come from this preferences file, with English defaults when a key is missing.
        preferences = activity!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        selectedItems = ArrayList()

        binding.tvAddItem.text    = preferences.getString("AddItemTitleKey","Add Item")
        binding.tvCancel.text     = preferences.getString("CancelKey","Cancel")
        binding.tvDone.text       = preferences.getString("DoneKey","Done")

        binding.imgBack.setImageResource(R.drawable.ic_arrow_back)

        binding.tvCancel.setOnClickListener(this)
        binding.tvDone.setOnClickListener(this)

        binding.imgBack.setOnClickListener(this)
        binding.imgDone.setOnClickListener(this)

        binding.noRecordsText.text  = preferences.getString("NoRecordsKey","No Records")

        // Tablets show text buttons in both bottom bars and hide the image buttons. Phones keep
        // one bottom bar and use imgBack and imgDone instead.
        if (AppUtils.isTablet(requireActivity())) {
            binding.layoutBottom.visibility         = View.VISIBLE
            binding.layoutBottomEnd.visibility      = View.VISIBLE
            binding.view1.visibility        = View.VISIBLE
            binding.imgBack.visibility            = View.GONE
            binding.imgDone.visibility            = View.GONE
        } else {
            binding.layoutBottom.visibility         = View.VISIBLE
            binding.view1.visibility        = View.GONE
            binding.layoutBottomEnd.visibility      = View.GONE
            binding.imgBack.visibility            = View.VISIBLE
            binding.imgDone.visibility            = View.VISIBLE
        }


        binding.productList.layoutManager = LinearLayoutManager(activity)
        val productList = ProductDetailStore().loadProducts(requireActivity(), "ALL", "date")

        // Reads back the value that the Done branch writes with selectedList.toString().
        val posProductList = AppUtils.splitSelectedList(preferences.getString("pos_selected_list", ""))

        // selectedItems is a separate list from posProductList, which the adapter gets at
        // construction. Later changes reach the adapter through setSelectedIds.
        selectedItems!!.addAll(posProductList)

        adapter = ProductSelectionAdapter(
            productList,
            activity,
            posProductList
        ) { productCode -> onItemToggled(productList,productCode) }

        binding.productList.adapter = adapter

        if (productList != null && productList.size > 0){
            binding.noRecordsText.visibility        = View.INVISIBLE
            binding.selectAllCheckBox.visibility    = View.VISIBLE
            binding.productList.visibility          = View.VISIBLE
        }
        else{
            binding.noRecordsText.visibility        = View.VISIBLE
            binding.selectAllCheckBox.visibility    = View.GONE
            binding.productList.visibility          = View.INVISIBLE
        }


        // Example: with 3 products and 2 stored codes, the box starts unchecked. The listener is
        // attached only after this line, so this change does not trigger it.
        binding.selectAllCheckBox.isChecked = selectedItems!!.size == productList.size

        binding.selectAllCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onSelectAllChanged(productList, buttonView, isChecked)
        }

    }

    /**
     * Adds the code if it is absent and removes it otherwise. The select-all box is checked
     * exactly when the count equals the product count.
     */
    private fun onItemToggled(productList: ArrayList<ProductDetail>, productCode: String) {
        val selected = selectedItems!!
        if (productCode !in selected) selected.add(productCode)
        else selected.remove(productCode)
        binding.selectAllCheckBox.isChecked = selected.size == productList.size
        adapter!!.setSelectedIds(selected)
    }

    private fun onSelectAllChanged(
        productList: ArrayList<ProductDetail>,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // isPressed separates a user tap from the programmatic isChecked change in onItemToggled.
        // Without this check, selecting the last item by hand would rebuild the whole list.
        if (buttonView.isPressed) {
            // A fresh list replaces the selections: every product code when checked, empty when
            // unchecked.
            selectedItems = arrayListOf()
            if (isChecked) selectedItems!!.addAll(productList.map { it.productCode })
            adapter!!.setSelectedIds(selectedItems ?: arrayListOf())
        }
    }

    private fun dismissWithResult() {
        // Sends the activity's own intent as the result data. targetFragment must have been set by
        // the caller, or this throws.
        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
        dismiss()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgBack, R.id.tvCancel -> {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, activity!!.intent)
                dismiss()
            }
            R.id.imgDone, R.id.tvDone -> {

                // Takes a copy of the current selections, which is what gets saved.
                val selectedList = arrayListOf<String>()
                selectedItems!!.forEach{ code ->
                    selectedList.add(code)
                }

                val oldSelectItem = AppUtils.splitSelectedList(
                    preferences.getString("pos_selected_list", ""))

                // Items that were selected before but are no longer selected
                oldSelectItem.removeAll(selectedItems!!)

                // The database stays open only for the loop that follows.
                val db = DatabaseHelper2(activity)
                db.open()

                oldSelectItem.forEach{ code ->
                    db.insertItem(code,0,false,0,0)
                }
                db.close()

                // commit writes synchronously, so the new list is stored before the delayed result
                // is delivered.
                preferences.edit().putString("pos_selected_list", selectedList.toString()).commit()
                // The result and the dismissal run 50 ms later through a Handler on the current
                // thread's looper.
                Handler().postDelayed({ dismissWithResult() }, 50)
            }
        }
    }

    /**
     * The dialog's content is an empty CardView whose size sets the window size. On a tablet with
     * a 2000 by 1200 px display, the height becomes 2000 - 500 = 1500 and the width 1200 - 600 =
     * 600. Phones use the full display.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val context = activity!!
        val borderView = CardView(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        borderView.layoutParams = params

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(borderView)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val layoutParams = borderView.layoutParams

        if (AppUtils.isTablet(requireActivity())) {
            layoutParams.height = height - height / 4
            layoutParams.width = width - width / 2
        }
        else {
            layoutParams.height = height
            layoutParams.width = width
        }

        dialog.window!!.setLayout(layoutParams.width, layoutParams.height)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ProductListBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews reads the binding, so it has to run after onCreateView has inflated it.
        initViews()
    }

}
