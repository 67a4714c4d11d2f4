/*
 * Edits one billing or shipping address in a dialog, chosen by the boolean "type" argument.
 * onCreateDialog builds a borderless, non-cancelable dialog sized from the display width.
 * onCreateView inflates the binding, and onViewCreated then runs setupViews, which labels the
 * fields from preferences and fills them from the arguments. For a shipping address, the billing
 * values passed in can be copied into the fields through the "same as" row or checkbox. Cancel and
 * Done both dismiss the dialog and send the current field texts, both checkbox states and the type
 * to the target fragment's onActivityResult; only the result code differs.
 */
package app.template.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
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
import android.widget.RelativeLayout
import com.evdedor.timetracker.R
import app.databinding.BillingShippingDialogBinding
import app.detail.AppUtils

/**
 * The fragment is its own click listener for four views, and onClick tells them apart by id.
 */
class AddressDialogFragment : BaseFragment(), View.OnClickListener {
    private lateinit var myDialog: Dialog

    private var binding: BillingShippingDialogBinding? = null
    /**
     * This throws if read before onCreateView assigns binding, so every view access must happen at
     * or after onCreateView.
     */
    private val mBinding get() = binding!!

    /**
     * Seeds the update checkbox only; the checkbox itself holds the live value that sendResult
     * reports.
     */
    private var updateToCustomer = false
    private var isShipping = false
    /**
     * These values only seed the edit texts; the result is always read back from the views, not
     * from these fields.
     */
    private var street1: String? = ""
    private var street2: String? = ""
    private var city: String? = ""
    private var country: String? = ""
    private var state: String? = ""
    private var zip: String? = ""

    /**
     * These stay "" unless isShipping is true, because fillFromArguments reads the billing keys
     * only for shipping; an absent key gives null.
     */
    private var billingStreet1: String? = ""
    private var billingStreet2: String? = ""
    private var billingCity: String? = ""
    private var billingCountry: String? = ""
    private var billingState: String? = ""
    private var billingZip: String? = ""

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // Only category 3 switches the header to vendor wording; a missing key falls back to 1,
        // which gives the customer wording.
        val category = arguments!!.getInt("category", 1)
        // A missing "type" reads as false, which makes the dialog a billing address.
        isShipping = arguments!!.getBoolean("type")

        mBinding.tvCancel.text = preferences.getString("CancelKey", "Cancel")
        mBinding.tvDone.text = preferences.getString("DoneKey", "Done")

        mBinding.tvCancel.setOnClickListener(this)
        mBinding.tvDone.setOnClickListener(this)
        mBinding.layoutUpdateToCustomer.setOnClickListener(this)
        mBinding.layoutSameAs.setOnClickListener(this)

        mBinding.tvSameAs.text = preferences.getString("SameAsKey", "Same as") + " " + preferences.getString("BillingKey", "Billing")

        // The copy-from-billing row and its divider appear only for shipping, since only then are
        // billing values loaded.
        mBinding.layoutSameAs.visibility = if (isShipping) View.VISIBLE else View.GONE
        mBinding.viewSameAs.visibility = if (isShipping) View.VISIBLE else View.GONE

        mBinding.tvMainHeader.text = preferences.getString(if (isShipping) "ShippingAddressKey" else "BillingAddKey", if (isShipping) "Shipping Address" else "Billing Address")
        mBinding.tvBillingHeader.text = preferences.getString(if (category == 3) "UpdateVendorKey" else "UpdateContactKey", if (category == 3) "Update to vendor" else "Update to customer")

        mBinding.tvStreet1.text = preferences.getString("EnterStreet1Key", "Street 1")
        mBinding.edtStreet1.hint = preferences.getString("EnterStreet1Key", "Street 1")
        mBinding.tvStreet2.text = preferences.getString("EnterStreet2Key", "Street 2")
        mBinding.edtStreet2.hint = preferences.getString("EnterStreet2Key", "Street 2")
        mBinding.tvCity.text = preferences.getString("EnterCityKey", "City")
        mBinding.edtCity.hint = preferences.getString("EnterCityKey", "City")
        mBinding.tvState.text = preferences.getString("EnterStateKey", "State")
        mBinding.edtState.hint = preferences.getString("EnterStateKey", "State")
        mBinding.tvCountry.text = preferences.getString("CountryKey", "Country")
        mBinding.edtCountry.hint = preferences.getString("CountryKey", "Country")
        mBinding.tvZip.text = preferences.getString("EnterZipKey", "Zip")
        mBinding.edtZip.hint = preferences.getString("EnterZipKey", "Zip")

        // This must run after isShipping is set above, or the billing values would not be read.
        fillFromArguments()

        mBinding.edtStreet1.requestFocus()

        // The listener is attached after fillFromArguments resets the checkbox, so that reset does
        // not reach onSameAsChanged.
        mBinding.checkSameAs.setOnCheckedChangeListener { comp, isChecked ->
            onSameAsChanged(comp, isChecked)
        }

        // With the light theme, the header and both buttons are forced to black text.
        if (preferences.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME_COLOR)) {
            mBinding.tvMainHeader.setTextColor(resources.getColor(R.color.black))
            mBinding.tvCancel.setTextColor(resources.getColor(R.color.black))
            mBinding.tvDone.setTextColor(resources.getColor(R.color.black))
        }
    }

    // Only react to user taps, not to programmatic changes
    private fun onSameAsChanged(comp: CompoundButton, isChecked: Boolean) {
        // A tap on the row toggles the box in code, so isPressed is false here; onClick then calls
        // applyBillingAddress itself, and the copy runs once either way.
        if (comp.isPressed) {
            applyBillingAddress()
        }
    }

    private fun fillFromArguments() {
        arguments?.let {
            street1 = it.getString("street1")
            street2 = it.getString("street2")
            city = it.getString("city")
            state = it.getString("state")
            country = it.getString("country")
            zip = it.getString("zip")
            updateToCustomer = it.getBoolean("updateToCustomer")
            if (isShipping) {
                billingStreet1 = it.getString("billingStreet1")
                billingStreet2 = it.getString("billingStreet2")
                billingCity = it.getString("billingCity")
                billingState = it.getString("billingState")
                billingCountry = it.getString("billingCountry")
                billingZip = it.getString("billingZip")
            }

            mBinding.edtStreet1.setText(street1)
            mBinding.edtStreet2.setText(street2)
            mBinding.edtCity.setText(city)
            mBinding.edtCountry.setText(country)
            mBinding.edtState.setText(state)
            mBinding.edtZip.setText(zip)
            mBinding.checkUpdateToCustomer.isChecked = updateToCustomer
            // Same-as always starts unchecked, even if the caller's previous result had it
            // checked.
            mBinding.checkSameAs.isChecked = false
        }
    }

    private fun sendResult(resultCode: Int) {
        // The binding is still held after dismiss, so the field reads below still work.
        dismiss()

        val intent = Intent()
        intent.putExtra("updateToCustomer", mBinding.checkUpdateToCustomer.isChecked)
        intent.putExtra("sameAsBilling", mBinding.checkSameAs.isChecked)
        intent.putExtra("street1", mBinding.edtStreet1.text.toString())
        intent.putExtra("street2", mBinding.edtStreet2.text.toString())
        intent.putExtra("city", mBinding.edtCity.text.toString())
        intent.putExtra("state", mBinding.edtState.text.toString())
        intent.putExtra("country", mBinding.edtCountry.text.toString())
        intent.putExtra("zip", mBinding.edtZip.text.toString())
        intent.putExtra("type", isShipping)

        // With no target fragment set, nothing is delivered and the edits are lost.
        targetFragment?.onActivityResult(targetRequestCode, resultCode, intent)
    }

    // Copies the billing address into the fields while "same as billing" is checked
    private fun applyBillingAddress() {
        // Unchecking does nothing here, so text that was copied earlier stays in the fields.
        if (mBinding.checkSameAs.isChecked) {
            mBinding.edtStreet1.setText(billingStreet1)
            // Each setSelection puts the cursor at the end of the copied text.
            mBinding.edtStreet1.setSelection(mBinding.edtStreet1.text.toString().length)

            mBinding.edtStreet2.setText(billingStreet2)
            mBinding.edtStreet2.setSelection(mBinding.edtStreet2.text.toString().length)

            mBinding.edtCity.setText(billingCity)
            mBinding.edtCity.setSelection(mBinding.edtCity.text.toString().length)

            mBinding.edtCountry.setText(billingCountry)
            mBinding.edtCountry.setSelection(mBinding.edtCountry.text.toString().length)

            mBinding.edtState.setText(billingState)
            mBinding.edtState.setSelection(mBinding.edtState.text.toString().length)

            mBinding.edtZip.setText(billingZip)
            mBinding.edtZip.setSelection(mBinding.edtZip.text.toString().length)
        }
    }

    override fun onClick(view: View?) {
        // Ids other than these four are ignored.
        when (view!!.id) {
            R.id.tvCancel -> finishWithResult(true)
            R.id.tvDone -> finishWithResult(false)
            R.id.layoutUpdateToCustomer -> mBinding.checkUpdateToCustomer.isChecked = !mBinding.checkUpdateToCustomer.isChecked
            R.id.layoutSameAs -> {
                mBinding.checkSameAs.isChecked = !mBinding.checkSameAs.isChecked
                applyBillingAddress()
            }
        }
    }

    /**
     * Recomputes the dialog width after rotation; the window height stays WRAP_CONTENT. On a phone
     * 1080 px wide in portrait, the width becomes 1020. At 2340 px in landscape, it becomes 1840.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val deviceHeight = metrics.heightPixels
        var deviceWidth = metrics.widthPixels
        val params = relativeLayout.layoutParams
        if (AppUtils.isTablet(activity)) {
            // Subtracting half rounds up on odd widths, so a 1601 px tablet gets 801.
            deviceWidth -= deviceWidth / 2
            params.width = deviceWidth
            params.height = deviceHeight - deviceHeight / 2
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = deviceWidth - 500
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = deviceWidth - 60
            }
            params.height = deviceHeight - (deviceHeight / 2.5).toInt()
        }
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window!!.setLayout(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun finishWithResult(cancelled: Boolean) {
        if (cancelled) {
            sendResult(Activity.RESULT_CANCELED)
        } else {
            sendResult(Activity.RESULT_OK)
        }
    }

    /**
     * Builds the dialog window by hand instead of inflating it. A tablet gets half the display
     * width; a phone gets the width minus 120, so 1080 becomes 960.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        var deviceWidth = metrics.widthPixels
        val params = relativeLayout.layoutParams
        if (AppUtils.isTablet(activity)) {
            params.width = deviceWidth - deviceWidth / 2
        } else {
            deviceWidth -= 120
            params.width = deviceWidth
        }
        val width = params.width
        relativeLayout.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        myDialog = Dialog(activity!!)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The placeholder layout is the initial content; the window is then sized to the computed
        // width with wrapped height.
        myDialog.setContentView(relativeLayout)
        // Back presses and outside touches don't close the dialog, so it closes only through
        // Cancel or Done, both of which report a result.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window!!.setLayout(params.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return myDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached to container here; the dialog attaches it.
        binding = BillingShippingDialogBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews needs both the inflated binding and the arguments, so it runs only once the
        // view exists.
        setupViews()
    }
}
