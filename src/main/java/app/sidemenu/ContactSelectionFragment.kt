/*
 * Shows a checklist of people loaded from PeopleDetailStore, with one header checkbox that selects
 * or clears every row. The list type and an earlier selection arrive in the fragment arguments.
 * loadContacts reloads the list, copies the earlier selection onto it by pk, and sets the header
 * state before wiring the adapter. The adapter's selection callback and onCheckedChanged keep the
 * header and the rows in step. onCheckedChanged also restyles the header in the theme colour
 * whenever its state changes.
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

import app.databinding.LayoutContactFilterListBinding
import app.detail.AppUtils
import app.detail.ParcelablePeopleDetail
import app.detail.PeopleDetailStore
import app.template.settings.ScannerFragment

import com.evdedor.timetracker.R

import androidx.appcompat.content.res.AppCompatResources

class ContactSelectionFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {
    private var _binding: LayoutContactFilterListBinding? = null
    val binding get() = _binding!!
    /**
     * Holds the earlier selection used to mark freshly loaded contacts; only entries whose
     * selected flag is true are copied over.
     */
    private var selectedContacts = arrayListOf<ParcelablePeopleDetail>()

    private var contactType = 0
    /**
     * This list object is handed to the adapter and returned by getContacts, so both read the same
     * entries.
     */
    private var contacts = arrayListOf<ParcelablePeopleDetail>()
    lateinit var contactFilterAdapter: ContactFilterAdapter
    private val contactFetcher = PeopleDetailStore()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutContactFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContacts()
    }

    /**
     * Requires non-null arguments and a created binding, so it can only run from onViewCreated
     * onwards.
     */
    private fun loadContacts() {
        arguments!!.let {
            contactType = it.getInt("contactType", 0)
            // Reads the selection from the arguments only when nothing is loaded yet. On later
            // calls it empties the old selection list and takes the previously loaded contacts,
            // with their selected flags, as the new source.
            if (selectedContacts.size == 0 && contacts.size == 0) selectedContacts = it.getParcelableArrayList(
                "selectedContactList"
            )!!
            else {
                selectedContacts.clear()
                selectedContacts = contacts
            }
        }

        binding.contactsCheckBox.text = preferences.getString("PeoplesKey", "Contacts")
        // The contact type picks the store query: 0 and any unknown value pass "1", 1 passes "2"
        // and relabels the header with the vendor text, and 2 passes "both".
        when (contactType) {
            0 -> {
                contacts = contactFetcher.loadPeopleDetails(requireActivity(), "1", "ALL", "no")
            }
            1 -> {
                contacts = contactFetcher.loadPeopleDetails(requireActivity(), "2", "ALL", "no")
                binding.contactsCheckBox.text = preferences.getString("VendorKey", "Vendor")
            }
            2 -> {
                contacts = contactFetcher.loadPeopleDetails(requireActivity(), "both", "ALL", "no")
            }
            else -> {
                contacts = contactFetcher.loadPeopleDetails(requireActivity(), "1", "ALL", "no")
            }
        }

        // Carry the previous selection over to the freshly loaded contacts, matched by pk
        val noSwitchKeyEnabled = if (selectedContacts.size == 0) {
            for (i in contacts) i.selected = false
            contacts.isNotEmpty()
        } else {
            var empty = false
            for (i in selectedContacts.indices) {
                if (selectedContacts[i].selected) contacts.find { it.pk == selectedContacts[i].pk }?.selected = true
                else {
                    empty = true
                }
            }
            empty
        }

        // The listener is attached before isChecked is set, so the initial state also runs the
        // styling in onCheckedChanged when it changes the checkbox. That call is not a press, so
        // it does not touch the adapter, which is only created below.
        binding.contactsCheckBox.setOnCheckedChangeListener(this)
        binding.contactsCheckBox.isChecked = !noSwitchKeyEnabled
        contactFilterAdapter = ContactFilterAdapter(
            requireActivity(), contacts, object :
                    ContactFilterAdapter.OnSelectionChangedListener {
                override fun onSelectionChanged(contacts: ArrayList<ParcelablePeopleDetail>?, value: Int) {
                    val contactList = ArrayList<ParcelablePeopleDetail>()
                    contacts!!.forEach {
                        if (it.selected)
                            contactList.add(it)
                    }

                    // Checks the header only when every loaded contact is selected; with no
                    // contacts the counts are 0 and 0, so it is checked. This change is not a
                    // press, so it restyles the header without calling selectAll again.
                    binding.contactsCheckBox.isChecked = contactList.size == this@ContactSelectionFragment.getContacts().size


                }
            }, binding.txtNoRecords
        )

        if (contacts.size == 0) {
            binding.txtNoRecords.visibility = View.VISIBLE
        }
        val mLayoutManager = LinearLayoutManager(requireActivity())
        binding.contactRecyclerView.layoutManager = mLayoutManager
        binding.contactRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.contactRecyclerView.adapter = contactFilterAdapter
    }

    override fun onCheckedChanged(checkBox: CompoundButton?, value: Boolean) {
        // isPressed separates a user tap from the programmatic updates above, so only a tap
        // changes every row.
        if (checkBox!!.isPressed && checkBox.id == R.id.contactsCheckBox) {
            contactFilterAdapter.selectAll(value)
        }
        if (binding.contactsCheckBox.isChecked) {
            // The black theme tints the tick from R.color.blue; any other theme parses the stored
            // colour string, which defaults to "#007aff".
            val stateListAnimator: ColorStateList =
                if (preferences.getString("themeSelectedColor", "") == AppUtils.BlackTheme) {
                    AppCompatResources.getColorStateList(requireActivity(), R.color.blue)!!
                } else {
                    ColorStateList.valueOf(
                        (Color.parseColor
                            (
                            preferences.getString("themeSelectedColor", "#007aff")
                        ))
                    )
                }
            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, stateListAnimator)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            // The background colour has three cases: the black theme in dark mode uses
            // blackSelected, the black theme in light mode asks allFunctions, and every other
            // theme parses the stored colour.
            val themeColor = if (preferences.getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.BlackTheme && AppUtils.isDarkMode(requireActivity())
                ) {
                    ContextCompat.getColor(requireActivity(), R.color.blackSelected)
                } else if (preferences.getString(
                        "themeSelectedColor",
                        ""
                    ) == AppUtils.BlackTheme
                ) {
                    allFunctions.getThemeColor(requireActivity())
                } else {
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff",
                        )
                    )
                }
            binding.layoutContactsBg.setBackgroundColor(
                AppUtils.withAlpha(
                    40,
                    themeColor
                )
            )
        } else {
            // Unchecking restores the black outline circle and a white background.
            val stateListAnimator = AppCompatResources.getColorStateList(requireActivity(), R.color.black)
            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, stateListAnimator)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_circle)
            binding.layoutContactsBg.setBackgroundColor(
                Color.WHITE
            )
        }
    }

    /**
     * Returns the live field, not a copy, so the count in the selection callback always follows
     * the latest load.
     */
    fun getContacts(): ArrayList<ParcelablePeopleDetail> {
        return contacts
    }
}
