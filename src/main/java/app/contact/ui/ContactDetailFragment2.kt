/*
 * Shows one contact's details, taking a list of PeopleDetail records from the fragment arguments
 * and displaying only the first entry. onViewCreated calls populateViews, which reads the
 * arguments, loads colours, writes preference-driven labels into every header and value view,
 * collapses the Main Contact and Address sections, then overwrites each value and hides every row
 * whose field is empty. The state of each section lives in mainContactRotation or addressRotation,
 * which the two toggle methods flip and also use as the arrow angle. Tapping a header or its arrow
 * toggles that section. Tapping a business, mobile or home number opens the dialer, the email
 * opens a mail app, and an address opens a maps app.
 */
package app.contact.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import com.evdedor.timetracker.R
import app.databinding.ContactViewDetailBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.template.settings.ScannerFragment

/**
 * Registers itself as the one click listener for the headers, arrows and actionable value views,
 * and onClick tells them apart by view id.
 */
class ContactDetailFragment2 : ScannerFragment(), View.OnClickListener {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter unwraps it with !!,
     * so any access outside that window throws, which is why the delayed callbacks below go
     * through _binding?. instead.
     */
    private var _binding: ContactViewDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Read from the selectedContactType argument. It keeps 0 when the arguments are null or the
     * key is absent.
     */
    private var selectedContactType: Int = 0
    /**
     * Set in populateViews from the peopleDetailArrayList argument, or to an empty list when
     * reading the arguments throws. Only element 0 is displayed.
     */
    lateinit var peopleDetailArrayList: ArrayList<PeopleDetail>
    /**
     * Text colour for plain values such as company, registration number, tax ID, names and
     * addresses.
     */
    private var inputColor: Int = 0
    private var darkGreyColor: Int = 0
    /**
     * Parsed from the themeSelectedColor preference and used for the actionable values unless the
     * default theme is active.
     */
    private var themeColor: Int = 0
    /**
     * Holds both the section state and the arrow angle: 180 means collapsed and 0 means expanded.
     * It starts at 0, so the first toggleMainContactDetails(false) in populateViews collapses the
     * section.
     */
    private var mainContactRotation = 0f
    /**
     * Same scheme as mainContactRotation, for the Address section.
     */
    private var addressRotation = 0f

    /**
     * Read from the peoplePk argument, or "" when it is missing.
     */
    private var peoplePk = ""
    /**
     * Each of these holds one field of the first PeopleDetail, with null turned into "". The
     * source field for each is set in populateViews; for example, businessName comes from street
     * and mobile comes from title.
     */
    private var businessName = ""
    private var businessPhone = ""
    private var businessFax = ""
    private var registrationNumber = ""
    private var vatId = ""
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var mobile = ""
    private var homePhone = ""
    private var billingLine1 = ""
    private var billingLine2 = ""
    private var billingLine3 = ""
    private var billingLine4 = ""
    private var billingLine5 = ""
    private var billingLine6 = ""
    private var shippingLine1 = ""
    private var shippingLine2 = ""
    private var shippingLine3 = ""
    private var shippingLine4 = ""
    private var shippingLine5 = ""
    private var shippingLine6 = ""
    /**
     * Joined by formatAddress from the six billing or shipping lines. The click listeners read
     * these properties at the moment of the tap.
     */
    private var billingAddress = ""
    private var shippingAddress = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        _binding = ContactViewDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so binding is already set when populateViews touches the views.
        populateViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws until the next onCreateView, so nothing may read it once the
        // view is gone.
        _binding = null
    }

    private fun populateViews() {

        try {
            // arguments!! throws when the fragment has no arguments, and the !! on the list throws
            // when that key is missing. Both cases land in the catch, so the block at 102 is
            // skipped and the value views keep the label text written by setLabels.
            val bundle = arguments!!
            peoplePk = bundle.getString("peoplePk", "")
            selectedContactType = bundle.getInt("selectedContactType", 0)
            val peopleDetailList =
                bundle.getParcelableArrayList<PeopleDetail>("peopleDetailArrayList")!!
            peopleDetailArrayList = peopleDetailList
        } catch (e: Exception) {
            e.printStackTrace()
            peopleDetailArrayList = ArrayList()
        }

        inputColor = ContextCompat.getColor(requireActivity(), R.color.input_color)
        darkGreyColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        // The preference must hold a colour string such as "#RRGGBB". The default "#007aff"
        // applies when the key is absent, and a malformed value makes parseColor throw
        // IllegalArgumentException, which nothing here catches.
        themeColor =
            Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))

        // Must run before the values are filled in. It writes label strings into the value views
        // as well, and only non-empty contact fields overwrite them.
        setLabels()

        // Both rotations are 0 at this point, so passing false collapses each section and turns
        // its arrow to 180 before any content is set.
        toggleMainContactDetails(false)
        toggleAddressDetails(false)

        if (peopleDetailArrayList.size > 0) {

            // Only the first record is shown; any further entries in the list are ignored.
            val contact: PeopleDetail = peopleDetailArrayList[0]
            // Each if/else maps null to "", so every emptiness test below is a plain comparison
            // with "".
            businessName = if (contact.street == null) "" else contact.street!!
            businessPhone = if (contact.state == null) "" else contact.state!!
            businessFax = if (contact.faxNo == null) "" else contact.faxNo!!
            registrationNumber = if (contact.registrationNo == null) "" else
                contact.registrationNo!!
            vatId = if (contact.extra1 == null) "" else contact.extra1!!
            firstName = if (contact.firstName == null) "" else contact.firstName!!
            lastName = if (contact.company == null) "" else contact.company!!
            email = if (contact.zip == null) "" else contact.zip!!
            mobile = if (contact.title == null) "" else contact.title!!
            homePhone = if (contact.taxJson == null) "" else contact.taxJson!!
            billingLine1 = if (contact.website == null) "" else contact.website!!
            billingLine2 = if (contact.address == null) "" else contact.address!!
            billingLine3 = if (contact.phone == null) "" else contact.phone!!
            billingLine4 = if (contact.email == null) "" else contact.email!!
            billingLine5 = if (contact.city == null) "" else contact.city!!
            billingLine6 = if (contact.mobile == null) "" else contact.mobile!!
            shippingLine1 = if (contact.role == null) "" else contact.role!!
            shippingLine2 = if (contact.note == null) "" else contact.note!!
            shippingLine3 = if (contact.country == null) "" else contact.country!!
            shippingLine4 = if (contact.department == null) "" else contact.department!!
            shippingLine5 = if (contact.tag == null) "" else contact.tag!!
            shippingLine6 = if (contact.nickname == null) "" else contact.nickname!!

            // Each row is shown only when its field is non-empty, otherwise it is set to GONE.
            // Plain values use inputColor.
            if (businessName != "") {
                binding.layoutCompany.visibility = View.VISIBLE
                binding.tvCompanyVal.setTextColor(inputColor)
                binding.tvCompanyVal.text = businessName
            } else {
                binding.layoutCompany.visibility = View.GONE
            }

            if (businessPhone != "") {
                binding.linearBusiness.visibility = View.VISIBLE

                // Actionable values use R.color.blue when the raw preference equals
                // AppUtils.defaultTheme, and themeColor otherwise. When the key is absent, this
                // comparison uses "" while themeColor was parsed from "#007aff".
                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                    binding.tvBusinessVal.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                } else {
                    binding.tvBusinessVal.setTextColor(themeColor)
                }

                binding.tvBusinessVal.text = businessPhone
            } else {
                binding.linearBusiness.visibility = View.GONE
            }

            // Fax gets the actionable colouring, but it is not among the views registered for
            // clicks at 349–352.
            if (businessFax != "") {

                binding.linearFax.visibility = View.VISIBLE

                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                    binding.tvFaxVal.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                } else {
                    binding.tvFaxVal.setTextColor(themeColor)
                }
                binding.tvFaxVal.text = businessFax
            } else {
                binding.linearFax.visibility = View.GONE
            }

            if (registrationNumber != "") {

                binding.layoutRegNo.visibility = View.VISIBLE
                binding.tvBussinessRegNoVal.setTextColor(inputColor)
                binding.tvBussinessRegNoVal.text = registrationNumber
            } else {
                binding.layoutRegNo.visibility = View.GONE
            }

            if (vatId != "") {
                binding.layoutTax.visibility = View.VISIBLE
                binding.tvVatNoVal.setTextColor(inputColor)
                binding.tvVatNoVal.text = vatId
            } else {
                binding.layoutTax.visibility = View.GONE
            }

            // Becomes true if any of first name, last name, email, mobile or home is present. The
            // company rows above never affect it.
            var mainContactExist = false

            if (firstName != "") {
                binding.linearFirstName.visibility = View.VISIBLE
                binding.tvFirstNameVal.setTextColor(inputColor)
                binding.tvFirstNameVal.text = firstName
                mainContactExist = true
            } else {
                binding.linearFirstName.visibility = View.GONE
            }

            if (lastName != "") {
                binding.linearLastName.visibility = View.VISIBLE
                binding.tvLastNameVal.setTextColor(inputColor)
                binding.tvLastNameVal.text = lastName
                mainContactExist = true
            } else {
                binding.linearLastName.visibility = View.GONE
            }

            if (email != "") {
                binding.layoutEmail.visibility = View.VISIBLE

                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                    binding.tvEmailVal.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                } else {
                    binding.tvEmailVal.setTextColor(themeColor)
                }
                binding.tvEmailVal.text = email
                mainContactExist = true
            } else {
                binding.layoutEmail.visibility = View.GONE
            }

            if (mobile != "") {
                binding.linearMobile.visibility = View.VISIBLE

                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                    binding.tvMobileVal.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                } else {
                    binding.tvMobileVal.setTextColor(themeColor)
                }
                binding.tvMobileVal.text = mobile
                mainContactExist = true
            } else {
                binding.linearMobile.visibility = View.GONE
            }

            if (homePhone != "") {
                binding.linearHome.visibility = View.VISIBLE

                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                    binding.tvHomeVal.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.blue
                        )
                    )
                } else {
                    binding.tvHomeVal.setTextColor(themeColor)
                }
                binding.tvHomeVal.text = homePhone
                mainContactExist = true
            } else {
                binding.linearHome.visibility = View.GONE
            }

            // Hiding the header also removes the section's toggle, since the header and its arrow
            // are the click targets.
            if (mainContactExist) {
                binding.layoutMainContactHeader.visibility = View.VISIBLE
                binding.mainContactHeaderDivider.visibility = View.VISIBLE
            } else {
                binding.layoutMainContactHeader.visibility = View.GONE
                binding.mainContactHeaderDivider.visibility = View.GONE
            }

            // Set when either the billing or the shipping address has content, and it decides
            // whether the Address header is shown.
            var addressDetailExist = false
            billingAddress = formatAddress(
                billingLine1,
                billingLine2,
                billingLine3,
                billingLine4,
                billingLine5,
                billingLine6
            )

            // formatAddress returns "" when all six lines are blank, so this hides the billing row
            // in that case.
            if (billingAddress.trim() != "") {
                binding.layoutBilling.visibility = View.VISIBLE
                binding.billingText.setTextColor(inputColor)
                binding.billingText.text = billingAddress

                // The lambda reads the billingAddress property when tapped; it is assigned only in
                // populateViews, so it still holds the formatted address.
                binding.billingText.setOnClickListener {

                    if (!billingAddress.isBlank() && billingAddress.isNotEmpty()) {

                        // Open the address in a maps app
                        openMap(billingAddress)
                    }
                }

                addressDetailExist = true

            } else {
                binding.layoutBilling.visibility = View.GONE
            }

            // Built from the six shipping lines exactly as the billing address is.
            shippingAddress = formatAddress(
                shippingLine1,
                shippingLine2,
                shippingLine3,
                shippingLine4,
                shippingLine5,
                shippingLine6
            )

            if (shippingAddress.trim() != "") {
                binding.layoutShipping.visibility = View.VISIBLE
                binding.shippingValueText.setTextColor(inputColor)
                binding.shippingValueText.text = shippingAddress

                binding.shippingValueText.setOnClickListener {

                    if (!shippingAddress.isBlank() && shippingAddress.isNotEmpty()) {

                        // Open the address in a maps app
                        openMap(shippingAddress)
                    }
                }

                addressDetailExist = true

            } else {
                binding.layoutShipping.visibility = View.GONE
            }

            // With neither address present, both the header and its divider are hidden.
            if (addressDetailExist) {
                binding.layoutAddressHeader.visibility = View.VISIBLE
                binding.addressHeaderDivider.visibility = View.VISIBLE
            } else {
                binding.layoutAddressHeader.visibility = View.GONE
                binding.addressHeaderDivider.visibility = View.GONE
            }
        }

        // These listeners are registered even when the list was empty, and all of them dispatch
        // through onClick.
        binding.layoutMainContactHeader.setOnClickListener(this)
        binding.layoutAddressHeader.setOnClickListener(this)
        binding.imgMainContactHeader.setOnClickListener(this)
        binding.imgAddressHeader.setOnClickListener(this)
        binding.tvBusinessVal.setOnClickListener(this)
        binding.tvEmailVal.setOnClickListener(this)
        binding.tvMobileVal.setOnClickListener(this)
        binding.tvHomeVal.setOnClickListener(this)
    }

    /**
     * Joins line1 and line2 with ", ", then line3 and line4 with ", ", then line5 and line6 with a
     * space, and puts each non-blank group on its own line. Whitespace-only parts are skipped. For
     * example, ("12 High St", "Flat 3", "", "Springfield", "AB1", "2CD") gives "12 High St, Flat
     * 3\nSpringfield\nAB1 2CD".
     */
    private fun formatAddress(
        line1: String, line2: String, line3: String,
        line4: String, line5: String, line6: String
    ): String {
        var address1 = line1
        var address2 = line2
        var address3 = line3
        var address4 = line4
        var address5 = line5
        var address6 = line6

        if (address2.trim() != "") {
            address1 =
                if (address1.trim() != "") "$address1, $address2" else "$address2"
        }
        // Turns a whitespace-only first group into "", so input that is blank throughout returns
        // "" rather than spaces.
        address1 = if (address1.trim() != "") address1 else ""

        // A blank line3 with a non-blank line4 leaves line4 alone as the second group.
        if (address4.trim() != "") {
            address3 =
                if (address3.trim() != "") "$address3, $address4" else "$address4"
        }

        if (address3.trim() != "") {
            address1 =
                if (address1.trim() != "") "$address1\n$address3" else "$address3"
        }

        // The fifth and sixth lines join with a space, not a comma; "AB1" and "2CD" become "AB1
        // 2CD".
        if (address6.trim() != "") {
            address5 =
                if (address5.trim() != "") "$address5 $address6" else "$address6"
        }

        if (address5.trim() != "") {
            address1 =
                if (address1.trim() != "") "$address1\n$address5" else "$address5"
        }
        return address1
    }

    /**
     * Takes entries 0 and 1 of appUtils.getLocationFromAddress as latitude and longitude. It also
     * passes the address text as q, so the maps app receives both the point and a search string.
     * activity!! throws if the fragment is detached.
     */
    private fun openMap(address: String) {

        val geoPoints = appUtils.getLocationFromAddress(activity!!, address)
        val lat = geoPoints[0]
        val lng = geoPoints[1]
        // Uri.encode percent-escapes spaces, commas and the newlines from formatAddress, so the
        // text fits in the query part of the geo URI.
        val encodedAddress = Uri.encode(address)

        val uri = "geo:$lat,$lng?q=$encodedAddress"

        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        startActivity(mapIntent)
    }

    /**
     * Each label comes from a preference key with an English default. The matching value view
     * receives the same text as a placeholder, which populateViews later replaces with real data
     * or hides.
     */
    private fun setLabels() {

        binding.businessHeaderText.text = preferences.getString("BussinessKey", "Business")
        binding.tvBusinessVal.text = preferences.getString("BussinessKey", "Business")

        binding.faxHeaderText.text = preferences.getString("FaxKey", "Fax")
        binding.tvFaxVal.text = preferences.getString("FaxKey", "Fax")

        binding.regNoHeaderText.text =
            preferences.getString("RegistrationNumberKeyForCompany", "Reg. No")
        binding.tvBussinessRegNoVal.text =
            preferences.getString("RegistrationNumberKeyForCompany", "Reg. No")

        binding.taxIdHeaderText.text = preferences.getString("VatNoKey", "Tax ID")
        binding.tvVatNoVal.text = preferences.getString("VatNoKey", "Tax ID")

        binding.mainContactHeaderText.text = preferences.getString("MainContactKey", "Main Contact")

        binding.firstNameHeaderText.text = preferences.getString("EnterFirstNameKey", "First Name")
        binding.tvFirstNameVal.text = preferences.getString("EnterFirstNameKey", "First Name")

        binding.lastNameHeaderText.text = preferences.getString("EnterLastNameKey", "Last Name")
        binding.tvLastNameVal.text = preferences.getString("EnterLastNameKey", "Last Name")

        binding.emailHeaderText.text = preferences.getString("EmailKey", "Email")
        binding.tvEmailVal.text = preferences.getString("EmailKey", "Email")

        binding.mobileHeaderText.text = preferences.getString("MobileKey", "Mobile")
        binding.tvMobileVal.text = preferences.getString("MobileKey", "Mobile")

        binding.homeHeaderText.text = preferences.getString("HomeKey", "Home")
        binding.tvHomeVal.text = preferences.getString("HomeKey", "Home")

        binding.addressHeaderText.text = preferences.getString("AddressKey", "Address")

        binding.billingHeaderText.text = preferences.getString("BillingKey", "Billing")
        binding.billingText.text = preferences.getString("BillingKey", "Billing")

        binding.shippingHeaderText.text = preferences.getString("SecondaryKey", "Shipping")
        binding.shippingValueText.text = preferences.getString("SecondaryKey", "Shipping")

        binding.companyText.text = preferences.getString("CompanyCustKey", "Company")
        binding.tvCompanyVal.text = preferences.getString("CompanyCustKey", "Company")

    }

    /**
     * beginDelayedTransition animates the visibility changes inside mainLayout over 250 ms. With
     * isToggle false, the state flips: 0 becomes 180 and the details hide at once, while 180
     * becomes 0 and the details appear after 300 ms, which is past the 250 ms arrow turn. With
     * isToggle true, the visibility is applied to match the current angle and the angle is left
     * unchanged.
     */
    private fun toggleAddressDetails(isToggle: Boolean) {

        val transition: Transition = AutoTransition()
        transition.duration = 250
        TransitionManager.beginDelayedTransition(binding.mainLayout, transition)

        if (isToggle) {

            if (addressRotation == 0f) {
                // Handler() posts to the looper of the calling thread, here the main thread.
                // _binding?. makes the callback do nothing if the view was destroyed within the
                // 300 ms.
                Handler().postDelayed({
                    _binding?.addressHeaderDivider?.visibility = View.GONE
                    _binding?.layoutAddressDetails?.visibility = View.VISIBLE
                }, 300)

            } else {
                // Collapsing takes effect at once, with no delay.
                binding.addressHeaderDivider.visibility = View.VISIBLE
                binding.layoutAddressDetails.visibility = View.GONE
            }

        } else {

            if (addressRotation == 0f) {
                addressRotation = 180f;
                binding.addressHeaderDivider.visibility = View.VISIBLE
                binding.layoutAddressDetails.visibility = View.GONE
            } else {
                addressRotation = 0f;
                Handler().postDelayed({
                    _binding?.addressHeaderDivider?.visibility = View.GONE
                    _binding?.layoutAddressDetails?.visibility = View.VISIBLE
                }, 300)
            }
        }

        // The rotation animates to an absolute angle, so a call that leaves the angle unchanged
        // shows no arrow movement.
        binding.imgAddressHeader.animate().rotation(addressRotation)
            .setDuration(250).start()
    }

    /**
     * Same flip and delay scheme as toggleAddressDetails, but it also shows or hides the two inner
     * dividers along with the detail block.
     */
    private fun toggleMainContactDetails(isToggle: Boolean) {

        val transition: Transition = AutoTransition()
        transition.duration = 250
        TransitionManager.beginDelayedTransition(binding.mainLayout, transition)

        if (isToggle) {

            if (mainContactRotation == 0f) {

                // The divider swap and the detail reveal happen together in one delayed callback,
                // so the header divider never shows alongside the open details.
                Handler().postDelayed({
                    _binding?.mainContactHeaderDivider?.visibility = View.GONE
                    _binding?.layoutMainContactDetails?.visibility = View.VISIBLE

                    _binding?.layoutMainDetailDevider1?.visibility = View.VISIBLE
                    _binding?.layoutMainDetailDevider2?.visibility = View.VISIBLE
                }, 300)

            } else {

                binding.mainContactHeaderDivider.visibility = View.VISIBLE
                binding.layoutMainContactDetails.visibility = View.GONE

                binding.layoutMainDetailDevider1.visibility = View.GONE
                binding.layoutMainDetailDevider2.visibility = View.GONE
            }

        } else {

            if (mainContactRotation == 0f) {

                // Collapsed state: the header divider takes the place of the hidden details and
                // inner dividers.
                mainContactRotation = 180f
                binding.mainContactHeaderDivider.visibility = View.VISIBLE
                binding.layoutMainContactDetails.visibility = View.GONE

                binding.layoutMainDetailDevider1.visibility = View.GONE
                binding.layoutMainDetailDevider2.visibility = View.GONE

            } else {
                mainContactRotation = 0f
                Handler().postDelayed({
                    _binding?.mainContactHeaderDivider?.visibility = View.GONE
                    _binding?.layoutMainContactDetails?.visibility = View.VISIBLE

                    _binding?.layoutMainDetailDevider1?.visibility = View.VISIBLE
                    _binding?.layoutMainDetailDevider2?.visibility = View.VISIBLE

                }, 300)
            }
        }

        binding.imgMainContactHeader.animate().rotation(mainContactRotation)
            .setDuration(250).start()
    }

    override fun onClick(view: View?) {

        // view!! throws if a null view is passed; Android passes the clicked view.
        when (view!!.id) {

            R.id.tvBusinessVal -> {

                // Dials the trimmed text of the view, which is the phone value set in
                // populateViews, and skips this when the text is blank. ACTION_DIAL only opens the
                // dialer with the number filled in; it does not place a call.
                if (binding.tvBusinessVal.text.toString().trim() != "") {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse(
                        "tel:" + binding.tvBusinessVal.text.toString().trim()
                    )
                    startActivity(callIntent)
                }
            }

            R.id.tvEmailVal -> {

                // The mail intent is sent only when AppUtils.canSendEmail(activity) returns true.
                // The mailto: scheme with ACTION_SENDTO limits the chooser to email apps.
                if (AppUtils.canSendEmail(activity)) {

                    if (binding.tvEmailVal.text.toString().trim() != "") {

                        val emailIntent = Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse(
                                "mailto:" + binding.tvEmailVal.text.toString().trim()
                            )
                        )

                        startActivity(emailIntent)
                    }
                }

            }

            // Home and mobile follow the same trimmed-text dial path as the business number.
            R.id.tvHomeVal -> {

                if (binding.tvHomeVal.text.toString().trim() != "") {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse(
                        "tel:" + binding.tvHomeVal.text.toString().trim()
                    )
                    startActivity(callIntent)
                }
            }

            R.id.tvMobileVal -> {

                if (binding.tvMobileVal.text.toString().trim() != "") {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse(
                        "tel:" + binding.tvMobileVal.text.toString().trim()
                    )
                    startActivity(callIntent)
                }
            }

            // A header and its arrow image both call the toggle with false, so either one flips
            // the section's state.
            R.id.layoutAddressHeader -> toggleAddressDetails(false)

            R.id.layoutMainContactHeader -> toggleMainContactDetails(false)

            R.id.imgAddressHeader -> toggleAddressDetails(false)

            R.id.imgMainContactHeader -> toggleMainContactDetails(false)
        }
    }
}
