/*
 * Shows a fixed-size, non-cancelable dialog that lists the people loaded through
 * PeopleDetailStore, with a search box, per-row selection and an All checkbox, and returns the
 * chosen entries to the target fragment. setupViews runs on each view creation: it restores or
 * rebuilds the selection, styles the search view and binds FilterableItemAdapter to the list. The
 * All checkbox and the adapter keep each other in step through onCheckedChanged and the selection
 * callback. Done sends an empty list when All is checked and otherwise sends the selected rows
 * visible under the current search filter.
 */
package app.datefilter

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.checklist.FilterableItemAdapter
import app.databinding.ContactsListDialogBinding
import app.detail.AppUtils
import app.detail.ParcelablePeopleDetail
import app.detail.PeopleDetailStore
import app.template.settings.BaseFragment
import com.evdedor.timetracker.R

class ContactPickerDialog : BaseFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private var binding: ContactsListDialogBinding? = null
    /**
     * Non-null view of binding; it may only be read after onCreateView has assigned binding,
     * otherwise the !! throws.
     */
    private val b: ContactsListDialogBinding get() = binding!!
    private lateinit var myDialog: Dialog
    private lateinit var contactAdapter: FilterableItemAdapter
    /**
     * These lists live on the fragment instance, so they survive the dismiss-and-show in
     * onConfigurationChanged and let setupViews skip reloading on the second pass.
     */
    private var contacts = ArrayList<ParcelablePeopleDetail>()
    private var contactHelper = PeopleDetailStore()
    private var selectedContacts = ArrayList<ParcelablePeopleDetail>()

    /**
     * Sizes the dialog window to four fifths of the screen width and five sixths of its height,
     * using integer division.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rel = RelativeLayout(activity)
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        rel.layoutParams = ViewGroup.LayoutParams(width, height)
        val lp = rel.layoutParams
        // Example: a 1080 x 1920 display gives 1080 - 216 = 864 wide and 1920 - 320 = 1600 high.
        lp.width = width - width / 5
        lp.height = height - height / 6
        rel.layoutParams = ViewGroup.LayoutParams(lp.width, lp.height)
        myDialog = Dialog(context!!)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(rel)
        // Back and outside touches do not close the dialog, so only the Cancel and Done handlers
        // dismiss it.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window!!.setLayout(lp.width, lp.height)
        myDialog.window!!.setLayout(lp.width, lp.height)
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation
        return myDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ContactsListDialogBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
    }

    private fun setupViews() {
        // Each visible label is read from preferences, with the English text as the fallback when
        // the key is absent.
        b.customerLabel.text = preferences.getString("PeoplesKey", "Contacts")
        b.doneButton.text = preferences.getString("DoneKey", "Done")
        b.cancelButton.text = preferences.getString("CancelKey", "Cancel")
        b.checkAllCheckBox.text = preferences.getString("AllKey", "All")

        // Both lists empty means first setup, so the incoming selection comes from the arguments
        // and the contact list is loaded fresh.
        if (selectedContacts.size == 0 && contacts.size == 0) {
            selectedContacts = arguments!!.getParcelableArrayList("selectedContactList")!!

            contacts =
                contactHelper.loadPeopleDetails(requireActivity(), "both", "ALL", "no")
            // An empty incoming selection is treated as everything selected, which matches Done
            // sending an empty list while All is checked.
            if (selectedContacts.size == 0) {
                contacts.forEachIndexed { index, _ ->
                    contacts[index].selected = true
                }
            }
        } else {
            // On a later pass the contacts keep their selected flags, so the selection is rebuilt
            // from those flags instead of from the arguments.
            selectedContacts.clear()
            selectedContacts.addAll(contacts.filter { it.selected })
        }

        b.checkAllCheckBox.setOnCheckedChangeListener(this)
        b.doneButton.setOnClickListener(this)
        b.cancelButton.setOnClickListener(this)

        // Button text is black for the black-text theme, otherwise the stored theme color;
        // Color.parseColor throws if the stored value is not a color it can parse.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.blackTextThemeColor) {
            b.cancelButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            b.doneButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        } else {
            b.cancelButton.setTextColor(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor", "#007aff"
                    )
                )
            )
            b.doneButton.setTextColor(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor", "#007aff"
                    )
                )
            )
        }

        val searchEditTextView =
            b.searchView.findViewById(R.id.search_src_text) as SearchView.SearchAutoComplete
        searchEditTextView.setHintTextColor(
            ContextCompat.getColor(
                requireActivity(), R.color.hint_color
            )
        )
        searchEditTextView.setTextColor(
            ContextCompat.getColor(
                requireActivity(), R.color.black
            )
        )

        val crossImage = b.searchView.findViewById(R.id.search_close_btn) as ImageView
        crossImage.setColorFilter(
            ContextCompat.getColor(
                requireActivity(), R.color.black
            )
        )

        val searchImage = b.searchView.findViewById(R.id.search_button) as ImageView
        searchImage.setColorFilter(
            ContextCompat.getColor(
                requireActivity(), R.color.black
            )
        )

        // Removes the default width cap so the expanded search field can use the full toolbar
        // width.
        b.searchView.maxWidth = Integer.MAX_VALUE

        // The title label is hidden while the search field is open and shown again on close;
        // returning false keeps SearchView's own close handling.
        b.searchView.setOnCloseListener {
            b.customerLabel.visibility = View.VISIBLE
            false
        }

        b.searchView.setOnSearchClickListener {
            b.customerLabel.visibility = View.GONE
        }

        // Associate searchable configuration with the SearchView
        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        b.searchView.queryHint = preferences.getString("Searchkey", "Search")
        b.searchView.setSearchableInfo(
            searchManager.getSearchableInfo(
                activity!!.componentName
            )
        )
        b.searchView.setIconifiedByDefault(true)
        b.searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so SearchView does not start its default
            // search action; filtering already happens on each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // contactAdapter is assigned further down in setupViews, so the catch also covers
                // a text change arriving before that assignment.
                try {
                    contactAdapter.filter.filter(newText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

        })

        // True only if every loaded contact ends up selected.
        var isAllChecked = true

        // Mark every loaded contact whose pk matches a previously selected one
        if (selectedContacts.size > 0) {
            // For each earlier selection, scans every loaded contact; counter tracks
            // loadedContact's position in contacts, so the write targets that same element and any
            // number of pk matches is fine.
            val iterator = selectedContacts.iterator()
            while (iterator.hasNext()) {
                val selectedContact = iterator.next()
                val iteratorGroup = contacts.iterator()
                var counter = 0
                while (iteratorGroup.hasNext()) {
                    val loadedContact = iteratorGroup.next()
                    if (selectedContact.pk == loadedContact.pk) {
                        contacts[counter].selected = true
                    }
                    counter++
                }
            }
        }

        // Kotlin's all returns true on an empty list, so with no contacts loaded the All checkbox
        // starts checked.
        isAllChecked = contacts.all { it.selected }

        b.checkAllCheckBox.isChecked = isAllChecked

        contactAdapter = FilterableItemAdapter(
            requireActivity(),
            contacts,
            object : FilterableItemAdapter.ItemSelectionListener {
                // Deselecting a row always clears All; selecting a row checks All only if every
                // entry in the list passed in is now selected.
                override fun onSelectionChanged(items: ArrayList<ParcelablePeopleDetail>?, index: Int) {
                    if (items != null && items.size > index) {
                        if (items[index].selected) {
                            var isAllChecked = true
                            for (i in 0 until items.size) {
                                if (!items[i].selected) {
                                    isAllChecked = false
                                    break
                                }
                            }
                            b.checkAllCheckBox.isChecked = isAllChecked
                        } else {
                            b.checkAllCheckBox.isChecked = false
                        }
                    }
                }
            })
        val layoutManager = LinearLayoutManager(requireActivity())
        b.customersRecyclerView.layoutManager = layoutManager
        b.customersRecyclerView.itemAnimator = DefaultItemAnimator()
        b.customersRecyclerView.adapter = contactAdapter

    }

    override fun onCheckedChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        // Only a user tap is pressed, so the programmatic isChecked writes in setupViews and the
        // selection callback do not push a select-all or clear-all into the adapter.
        if (checkBox!!.isPressed) {
            when (checkBox.id) {
                R.id.checkAllCheckBox -> contactAdapter.setAllChecked(isChecked)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvCancel -> dismiss()

            R.id.tvDone -> {
                val intent = Intent()
                // A fresh list is built on each Done; when All is checked it stays empty and is
                // sent as is.
                selectedContacts = ArrayList()

                if (!b.checkAllCheckBox.isChecked) {
                    // Only rows in the adapter's filtered list count, so selected contacts hidden
                    // by the current search text are not returned; zero rows shows an alert and
                    // leaves the dialog open.
                    selectedContacts.addAll(contactAdapter.filteredItems.filter { it.selected })

                    if (selectedContacts.size == 0) {
                        allFunction.showAlertDialog(
                            activity, preferences.getString("AlertKey", "Alert"), preferences.getString(
                                "NoContactSelectedKey", "No any item selected for filtering."
                            ), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                dialog.cancel()
                            }, null, null, false
                        )
                    } else {
                        intent.putExtra("selectedContactList", selectedContacts)
                        // The result reaches the caller through the target fragment's
                        // onActivityResult with its request code; without a target the dialog
                        // still closes without delivering anything.
                        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                        dismiss()
                    }
                } else {
                    intent.putExtra("selectedContactList", selectedContacts)
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    dismiss()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The same instance is shown again under its old tag so it re-lays out for the new
        // configuration, and the search is reset to an empty, collapsed state.
        dismiss()
        show(requireFragmentManager(), tag)
        b.searchView.setQuery("", false)
        b.searchView.isIconified = true
    }


}
