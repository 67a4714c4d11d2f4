/*
 * Builds a two-page editor whose pages share one argument bundle. onViewCreated loads the contact
 * when peoplePk is given and puts it in that bundle for both pages. saveContact reads both pages
 * directly through their bindings and fields, assembles one positional value array, inserts or
 * updates the contact, and then records an activity entry. DetailsPage fills its inputs from the
 * loaded contact, or else from the imported-contact values held in AppConstants.
 */
package app.contact.ui

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.NewEditContactBinding
import app.databinding.NewEditContactDetailsBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.template.settings.ScannerFragment
import com.evdedor.Activity.TabletActivity
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import org.json.JSONObject
import java.util.Calendar
import java.util.UUID

/**
 * Contact editor: a Details tab (names, phones, billing and shipping address) and the Settings tab
 * (ContactEditFragment). Save writes the contact in the PeopleDetail field order that
 * ContactActions.addPeople uses, logs the activity and returns RESULT_OK (tablet: target fragment).
 */
class ContactEditFragment2 : ScannerFragment() {

    /**
     * Null until onCreateView runs.
     */
    private var binding: NewEditContactBinding? = null
    /**
     * Held as fields so saveContact can read their inputs directly.
     */
    private val details = DetailsPage()
    private val settings = ContactEditFragment()
    /**
     * Empty means a new contact.
     */
    private var peoplePk = ""
    private var people: PeopleDetail? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NewEditContactBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        peoplePk = requireArguments().getString("peoplePk", "")
        // A copy, so the keys added below leave this fragment's own arguments unchanged.
        val args = Bundle(requireArguments())
        if (peoplePk.isNotEmpty()) {
            val list = PeopleDetailStore().loadPeopleDetails(requireActivity(), peoplePk, "ONE", "no")
            people = list.firstOrNull()
            args.putParcelableArrayList("peopleDetailArrayList", list)
            // isEditMode is true only when the lookup found a row. An unknown pk leaves people
            // null, so saving inserts a new contact with a fresh pk.
            args.putBoolean("isEditMode", people != null)
        }
        details.arguments = args
        settings.arguments = args
        val toolbar = binding!!.toolBarLayoutPhone
        toolbar.title = if (people == null) preferences.getString("NewContactKey", "New Contact") else preferences.getString("EditContactKey", "Edit Contact")
        toolbar.setNavigationIcon(com.evdedor.timetracker.R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { requireActivity().finish() }
        toolbar.menu.add(preferences.getString("SaveKey", "Save")).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
        toolbar.setOnMenuItemClickListener { saveContact(); true }
        val pager = SectionsPagerAdapter(childFragmentManager, 1)
        pager.addFragment(details, preferences.getString("DetailsKey", "Details")!!)
        pager.addFragment(settings, preferences.getString("SettingsKey", "Settings")!!)
        // With both pages kept alive, the Details binding still exists when Save is pressed from
        // the Settings tab.
        binding!!.newEditContactViewPager.offscreenPageLimit = 2
        binding!!.newEditContactViewPager.adapter = pager
        binding!!.newEditContactTabLayout.setupWithViewPager(binding!!.newEditContactViewPager)
    }

    private fun saveContact() {
        // Saving does nothing while the Details page has no view.
        val d = details.binding ?: return
        val t = { v: android.widget.TextView -> v.text.toString().trim() }
        // Saving is refused only when first name, last name and company name are all empty; any
        // one of them is enough. The error goes on first name, and the pager jumps back to page 0.
        if (t(d.firstNameEdit).isEmpty() && t(d.lastNameEdit).isEmpty() && t(d.companyNameEdit).isEmpty()) {
            d.firstNameLayout.error = preferences.getString("EnterNameKey", "Please enter name")
            binding!!.newEditContactViewPager.currentItem = 0
            return
        }
        // saveInputs runs only when the settings page's view exists; otherwise its fields keep the
        // values they already hold.
        if (settings.view != null) settings.saveInputs()
        val p = people
        // Keeps the stored JSON's other keys and overwrites only fax, registration number and
        // payment terms. A missing or unparsable value starts from an empty object.
        val data = try { JSONObject(p?.dataJson ?: "") } catch (e: Exception) { JSONObject() }
        data.put("FaxNo", t(d.faxEdit)).put("RegNo", t(d.regNoEdit)).put("payment_terms", settings.selectedPaymentDays)
        val tax = JSONObject()
        settings.taskTaxDetails?.let { tax.put("Task", it.toString()) }
        settings.productTaxDetails?.let { tax.put("Product", it.toString()) }
        // The tax JSON is rebuilt as {"Tax1":{...}} only when the settings page gave task or
        // product taxes. Otherwise the stored JSON is kept, or "" for a new contact.
        val taxJson = if (tax.length() > 0) JSONObject().put("Tax1", tax).toString() else p?.taxDicJson ?: ""
        // An empty setting falls back to the stored value, so a new contact with no status chosen
        // gets "Cactive".
        val status = settings.contactStatus.ifEmpty { p?.source ?: "Cactive" }
        val locale = settings.locale.ifEmpty { p?.imageUrl ?: "" }
        val sameAsBilling = d.sameAsBillingCheckBox.isChecked
        val pk = if (p == null) "PEO-" + UUID.randomUUID() else peoplePk
        val now = Calendar.getInstance().timeInMillis
        // "1" when no company id is stored.
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        // PeopleDetail order: vat, phone(city), mobile(country), email(state), website(street 1), address(street 2), city(zip),
        // state(business phone), zip(email), dataJson, first name, tax json(home phone), last name(notes), company(last name),
        // title(mobile), street(business), country(ship city), nickname(ship country), department(ship state), role(ship street 1),
        // note(ship street 2), tag(ship zip), status, imageUrl(currency locale), ..., extra2(reminder), extra3(taxes), rate
        val values = arrayOf<Any?>(1, 1, t(d.taxEdit), 1, 1, "", t(d.cityEdit), t(d.countryEdit), t(d.stateEdit), t(d.street1Edit),
            t(d.street2Edit), t(d.zipEdit), t(d.businessEdit), t(d.emailEdit), data.toString(), t(d.firstNameEdit), "Me", t(d.homeEdit),
            settings.notes, t(d.lastNameEdit), t(d.mobileEdit), t(d.companyNameEdit),
            if (sameAsBilling) t(d.cityEdit) else t(d.shippingCityEdit), if (sameAsBilling) t(d.countryEdit) else t(d.shippingCountryEdit),
            if (sameAsBilling) t(d.stateEdit) else t(d.shippingStateEdit), if (sameAsBilling) t(d.street1Edit) else t(d.shippingStreet1Edit),
            if (sameAsBilling) t(d.street2Edit) else t(d.shippingStreet2Edit), if (sameAsBilling) t(d.zipEdit) else t(d.shippingZipEdit),
            status, locale, preferences.getString("current_user_id", ""), AppConstants.userType, now, companyPk,
            p?.extra2 ?: "0", taxJson, false, settings.hourlyRate, now, 0L)
        val db = DatabaseHelper(requireActivity())
        db.open()
        // The same array goes to insert or update, and its order must match the field map above.
        // DetailsPage reads each slot back into a specific input, so moving one entry puts its
        // value in the wrong input.
        if (p == null) db.insertPeople(pk, *values) else db.updatePeople(pk, *values)
        // The company name wins; otherwise first and last are joined and trimmed, so "Ann" with an
        // empty last name gives "Ann".
        val name = t(d.companyNameEdit).ifEmpty { "${t(d.firstNameEdit)} ${t(d.lastNameEdit)}".trim() }
        db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.peopleType(),
            if (p == null) ActivityConstants.addAction() else ActivityConstants.editAction(),
            name, pk, "", "", "", 0, 0, now, 0, false, 0)
        db.close()
        // Cleared after saving, so the next new contact is not prefilled from the same imported
        // contact.
        AppConstants.isContactImported = false
        AppUtils.notifyDataChanged(requireActivity())
        // On a landscape tablet the result goes to the target fragment and the activity stays
        // open. Elsewhere the activity finishes with peoplePk added to its intent.
        if (requireActivity() is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
        } else {
            requireActivity().setResult(Activity.RESULT_OK, requireActivity().intent.putExtra("peoplePk", pk))
            requireActivity().finish()
        }
    }

    /** Details tab: fills the inputs from the contact, or from a phone contact being imported. */
    class DetailsPage : Fragment() {
        /**
         * Public so the parent's saveContact can read the inputs.
         */
        var binding: NewEditContactDetailsBinding? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            binding = NewEditContactDetailsBinding.inflate(inflater, container, false)
            return binding!!.root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val b = binding!!
            // Only the first contact of the list is used.
            val p = requireArguments().getParcelableArrayList<PeopleDetail>("peopleDetailArrayList")?.firstOrNull()
            // While checked, the shipping inputs are hidden and saveContact stores the billing
            // values in their slots.
            b.sameAsBillingCheckBox.setOnCheckedChangeListener { _, on -> b.shippingAddressDetails.visibility = if (on) View.GONE else View.VISIBLE }
            if (p != null) {
                // Each input reads the slot that saveContact writes it to, for example company
                // name from street and email from zip.
                b.companyNameEdit.setText(p.street); b.businessEdit.setText(p.state); b.faxEdit.setText(p.faxNo); b.regNoEdit.setText(p.registrationNo)
                b.taxEdit.setText(p.extra1); b.firstNameEdit.setText(p.firstName); b.lastNameEdit.setText(p.company); b.emailEdit.setText(p.zip)
                b.mobileEdit.setText(p.title); b.homeEdit.setText(p.taxJson); b.street1Edit.setText(p.website); b.street2Edit.setText(p.address)
                b.cityEdit.setText(p.phone); b.stateEdit.setText(p.email); b.zipEdit.setText(p.city); b.countryEdit.setText(p.mobile)
                b.shippingStreet1Edit.setText(p.role); b.shippingStreet2Edit.setText(p.note); b.shippingCityEdit.setText(p.country)
                b.shippingStateEdit.setText(p.department); b.shippingZipEdit.setText(p.tag); b.shippingCountryEdit.setText(p.nickname)
            } else if (AppConstants.isContactImported) {
                b.firstNameEdit.setText(AppConstants.contactGivenName); b.lastNameEdit.setText(AppConstants.contactFamilyName)
                b.emailEdit.setText(AppConstants.contactEmail); b.mobileEdit.setText(AppConstants.contactMobile)
                b.homeEdit.setText(AppConstants.contactHomePhone); b.businessEdit.setText(AppConstants.contactWorkPhone)
                b.street1Edit.setText(AppConstants.contactStreet); b.cityEdit.setText(AppConstants.contactCity)
                b.stateEdit.setText(AppConstants.contactState); b.zipEdit.setText(AppConstants.contactZip); b.countryEdit.setText(AppConstants.contactCountry)
            }
        }
    }
}
