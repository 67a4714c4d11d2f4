/*
 * Shows a list of payment methods as RecyclerView rows plus a footer row, and lets the user switch
 * each method on or off, edit it, delete it or add a new one. Each row's on/off state is the
 * show_hide field of its PaymentMethodModel in selectedPaymentMethodList. onBindViewHolder draws
 * that state, and row and checkbox taps go through bindCheckState to flip it and keep the checkbox
 * in step. Rows of payment type 2 also carry paypalEmail, which the email dialog edits and
 * validates, reopening itself through showAlert until it gets valid input or is cancelled. Edit,
 * delete, add and gated-type taps go to the PaymentMethodListener with an action code and
 * position, while the MI_Pref preferences supply labels, theme colour, setup flags and payment
 * gates.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.timetracker.R

import app.login.LoginDialogFragment
import app.detail.AppUtils

import java.io.File

/**
 * The FragmentManager is used only to show the login sheet from showConfirmAlert.
 * selectedPaymentMethodList is changed in place through its show_hide values, so anything holding
 * the same list reference sees the toggles. paypalEmail is reassigned by the email dialog and read
 * at bind time. companyPK prefixes the per-company preference keys, and showEditButtons shows or
 * hides each row's edit/delete strip.
 */
class PaymentMethodAdapter2(
    private val activity: FragmentManager,
    val context: Activity,
    var selectedPaymentMethodList: ArrayList<PaymentMethodModel>,
    private var paypalEmail: String,
    private val companyPK: String,
    private val currencyCode: String,
    private val paymentMethodEditDeleteListner: PaymentMethodListener,
    private val showEditButtons: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * sessionEmail is one value shared by every adapter instance in the process. It holds the last
     * trimmed text saved from the email dialog and is written before validation, so getEmail can
     * return an empty or rejected value as well as a valid one.
     */
    companion object {
        private var sessionEmail: String = ""
        fun getEmail(): String {
            return sessionEmail
        }

        /** The db keys of the shown default payment methods, comma-separated, as a new company stores them. */
        fun defaultPaymentMethods(): String =
            AppUtils.getDefaultPaymentMethods(null, "", true).filter { it.show_hide == 1 }.joinToString(",") { it.dbKey }
    }

    /**
     * This single preference file supplies the localized labels (the second getString argument is
     * the fallback text), the theme colour, the per-company setup flags and the payment gates.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    /**
     * These are the show_hide values: 1 means the method is shown and checked, 0 means hidden.
     * defaultPaymentMethods filters on the same 1.
     */
    val visibleValue = 1
    private val hiddenValue = 0
    /**
     * Compared with is_online() to choose the online branch in bindCheckState.
     */
    private val onlineValue = 1
    /**
     * This is the view type of a payment row. onBindViewHolder treats type 1 as the footer, and
     * onCreateViewHolder builds a footer for any type other than 0.
     */
    private val itemViewType = 0

    /**
     * This instance helper is used only to build the dialogs in showConfirmAlert and showAlert.
     */
    private var paymentUtils = AppUtils(context)

    // ── Payment gate helpers ─────────────────────────────────────────────────────

    /**
     * Returns true when the value stored in SharedPreferences for [key] is "N".
     */
    private fun isPaymentDisabled(key: String) = preferences.getString(key, "") == "N"

    /**
     * Returns true when the value stored for the key returned by [getPaymentKey]
     * for [paymentType] is "N".
     */
    private fun isTypeDisabled(paymentType: String): Boolean =
        isPaymentDisabled(getPaymentKey(paymentType))

    /**
     * Maps a lower-cased payment method name to a SharedPreferences key. A key is chosen
     * when the key text contains [paymentType]; "credit_debit_card" is chosen when it
     * contains one of the space-separated words of [paymentType]. Returns "" otherwise.
     */
    private fun getPaymentKey(paymentType: String): String =
        when {
            "stripe_payments".contains(paymentType) -> "stripe_payments"
            "paypal_payments".contains(paymentType) -> "paypal_payments"
            "square_payments".contains(paymentType) -> "square_payments"
            "apple_pay".contains(paymentType) ||
                    "apple pay".contains(paymentType) -> "apple_pay"
            "google_pay".contains(paymentType) ||
                    "google pay".contains(paymentType) -> "google_pay"
            "braintree_payments".contains(paymentType) -> "braintree_payments"
            // This case is reached only after every named key fails. A name like "credit card"
            // splits into "credit" and "card", and "credit_debit_card" contains "credit", so it
            // maps to credit_debit_card. Order matters: a name that is a substring of an earlier
            // key stops at that key, so "pay" matches "paypal_payments".
            paymentType.split(" ").any { "credit_debit_card".contains(it) } -> "credit_debit_card"
            else -> ""
        }

    /**
     * Flips or sets a row's show_hide and checkbox after a row or checkbox tap. Rows that are
     * offline, or online with a type other than 2, toggle from the stored value: show_hide 1 gives
     * an unchecked box and 0, while show_hide 0 gives a checked box and 1. The model, not the
     * checkbox's own click toggle, decides the result. Setting isChecked also fires the holder's
     * change listener, which restyles the box.
     */
    private fun bindCheckState(position: Int, viewholder: PaymentMethodViewHolder) {

        val SetupOnlinePaymentTitleKey = preferences.getString("SetupOnlinePaymentTitleKey", "Kindly setup online payment first to proceed." )

        val paymentMethod = selectedPaymentMethodList[position]
        val isOnlinePayment = paymentMethod.is_online()

        if (isOnlinePayment == onlineValue) {

            // Type 2 rows depend on paypalEmail. With no email, nothing is toggled here: show_hide
            // just copies the checkbox, which a checkbox tap has already flipped and a row tap
            // leaves unchanged.
            if (paymentMethod.payment_type == "2".toInt()) {
                if (paypalEmail.equals("", true)) {
                    if (viewholder.checkBox.isChecked) {
                        paymentMethod.show_hide = visibleValue
                    } else {
                        paymentMethod.show_hide = hiddenValue
                    }

                } else {
                    // With an email set, a hidden row is turned on only if
                    // AppUtils.isPayPalCurrencySupported accepts currencyCode. Otherwise the row
                    // stays off and an alert is shown. A row that is already visible is turned
                    // off.
                    if (paymentMethod.show_hide == hiddenValue) {
                        if (AppUtils.isPayPalCurrencySupported(currencyCode)) {
                            viewholder.checkBox.isChecked = true
                            viewholder.emailText.text = paypalEmail
                            paymentMethod.show_hide = visibleValue
                        } else {
                            viewholder.checkBox.isChecked = false
                            paymentMethod.show_hide = hiddenValue
                            val PayNowAlertDialogKey = preferences.getString(
                                "PayNowAlertDialogKey",
                                "This currency is not supported by PayPal."
                            )
                            showConfirmAlert(PayNowAlertDialogKey, false)
                        }
                    } else {
                        viewholder.checkBox.isChecked = false
                        paymentMethod.show_hide = hiddenValue
                    }
                }

            } else {
                if (paymentMethod.show_hide == visibleValue) {
                    viewholder.checkBox.isChecked = false
                } else {
                    viewholder.checkBox.isChecked = true
                }
                paymentMethod.show_hide = if (viewholder.checkBox.isChecked) {
                    visibleValue
                } else {
                    hiddenValue
                }
            }

        } else {
            // Offline rows toggle the same way as online rows of other types, whatever their
            // payment type.
            if (paymentMethod.show_hide == visibleValue) {
                viewholder.checkBox.isChecked = false
            } else {
                viewholder.checkBox.isChecked = true
            }

            paymentMethod.show_hide = if (viewholder.checkBox.isChecked) {
                visibleValue
            } else {
                hiddenValue
            }
        }

        selectedPaymentMethodList[position] = paymentMethod

    }

    /**
     * Opens a dialog that can't be dismissed by tapping outside, prefilled with the current
     * paypalEmail and with the cursor at its end. Save trims leading and trailing characters up to
     * the space code, then handles three cases. A valid address becomes paypalEmail and turns the
     * row on. An invalid one leaves paypalEmail unchanged and shows an alert whose OK reopens this
     * dialog. An empty one clears paypalEmail, turns the row off, restores the label and alerts
     * before reopening. Because the dialog is always prefilled from paypalEmail, rejected text is
     * not shown again.
     */
    @SuppressLint("MissingInflatedId", "SetTextI18n")
    fun showEmailDialog(position: Int, viewholder: PaymentMethodViewHolder) {
        val li = LayoutInflater.from(context)
        val promptsView: View = li.inflate(R.layout.layout_dialog_multilinetext, null)
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(promptsView)
        val tvHint = promptsView.findViewById<TextView>(R.id.textViewheading)
        tvHint.text =  preferences.getString("PaypalEmailKey", "PayPal Email")

        val userInput = promptsView.findViewById<EditText>(R.id.editTextDialogUserInput)
        userInput.hint = preferences.getString("PaypalEmailKey", "Paypal Email")
        userInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        userInput.setText(paypalEmail)
        userInput.setSelection(paypalEmail.length)


        alertDialogBuilder.setPositiveButton(preferences.getString("SaveKey", "Save")) { _, _ ->
            sessionEmail = userInput.text.toString().trim { it <= ' ' }
            if (!sessionEmail.equals("", true)) {
                val isValidEmail =
                    AppUtils.isValidEmail(sessionEmail)
                if (isValidEmail) {
                    paypalEmail = sessionEmail
                    selectedPaymentMethodList[position].show_hide = visibleValue
                    viewholder.checkBox.isChecked = true
                    viewholder.emailText.text = paypalEmail
                } else {
                    showAlert(context, position, viewholder,preferences.getString("InvalidEmailKey","Email has the invalid format."))
                }
            } else {
                paypalEmail = sessionEmail
                selectedPaymentMethodList[position].show_hide = hiddenValue
                viewholder.checkBox.isChecked = false
                viewholder.emailText.text = preferences.getString("PayPalKey", "PayPal")

                showAlert(context, position, viewholder, preferences.getString("EnterEmailPlaceholder", "Enter Email"))
            }
        }

        // Set negative button
        alertDialogBuilder.setNegativeButton(preferences.getString("CancelKey", "Cancel")
        ) { dialog, _ ->
            val imm =
                context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard using the input field's window token before closing, so it does
            // not stay up after the dialog is gone.
            imm.hideSoftInputFromWindow(userInput.windowToken, 0)
            dialog.dismiss()
        }

        // Configure AlertDialog properties
        alertDialogBuilder.setCancelable(false)

        // Create and show the AlertDialog
        val alertDialog = alertDialogBuilder.create()
        // The buttons are read after show(), once the dialog has built them. Setting isAllCaps to
        // false keeps the preference-supplied labels in their own case.
        alertDialog.show()

        // Set button text styles
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false

    }

    /**
     * Only notifies the RecyclerView, so the entry must already be removed from
     * selectedPaymentMethodList for itemCount to match. The full range change rebinds every row,
     * so click listeners capture their new positions and the divider hides on the new last row.
     */
    fun removeItem(position: Int) {
        notifyItemRemoved(position)
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Counts every list entry, including any footer entry whose viewType is 1.
     */
    override fun getItemCount(): Int {
        return selectedPaymentMethodList.size
    }

    /**
     * Each model picks its own view type, so the footer is also an element of
     * selectedPaymentMethodList.
     */
    override fun getItemViewType(position: Int): Int {
        return selectedPaymentMethodList[position].viewType
    }

    /**
     * Reads the model at position for every view type. The switch uses holder.itemViewType, which
     * came from getItemViewType when the holder was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val paymentMethod = selectedPaymentMethodList[position]

        when (holder.itemViewType) {

            itemViewType -> {
                holder as PaymentMethodViewHolder
                holder.editDeleteLayout.visibility = if (showEditButtons) View.VISIBLE else View.GONE
                holder.checkBox.visibility = View.VISIBLE
                // Hide the divider for the last item, show it for all others
                holder.bottomView.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

                // Both branches set the checkbox from show_hide in the same way. The assignment
                // also triggers the holder's change listener, so the checked or circle style
                // follows the model on every rebind.
                if (paymentMethod.payment_type == "2".toInt()) {

                    if (paymentMethod.show_hide == visibleValue) {
                        holder.checkBox.isChecked = true
                    } else {
                        holder.checkBox.isChecked = false
                    }
                } else {
                    if (paymentMethod.show_hide == visibleValue) {
                        holder.checkBox.isChecked = true
                    } else {
                        holder.checkBox.isChecked = false
                    }

                }


                // Types other than 6 take their logo from image_name. The code first looks for a
                // file of that name in the app image folder, and otherwise uses a drawable
                // resource named image_name without ".png".
                if (paymentMethod.payment_type != "6".toInt()) {
                    if (paymentMethod.image_name.isNotEmpty()) {
                        holder.logo.visibility = View.VISIBLE
                        val file = File(AppUtils.getImageFolderPath(context) + paymentMethod.image_name)
                        if (file.exists()) {
                            holder.logo.setImageURI(Uri.fromFile(file))
                        } else {
                            val resourceId = context.resources.getIdentifier(
                                paymentMethod.image_name.replace(".png", ""),
                                "drawable",
                                context.packageName
                            )
                            holder.logo.setImageResource(resourceId)

                            // getIdentifier returns 0 when no drawable has that name, so the logo
                            // is hidden in that case.
                            if (resourceId <= 0) {
                                holder.logo.visibility = View.GONE
                            } else {
                                holder.logo.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        holder.logo.visibility = View.GONE
                    }

                    // A type 2 row shows the saved email in place of its name once one is set.
                    if (paymentMethod.payment_type == "2".toInt() && !paypalEmail.equals(
                            "",
                            true
                        )
                    ) {
                        holder.emailText.text = paypalEmail
                    } else {
                        holder.emailText.text = paymentMethod.name
                    }

                    // The setup icon shows when a per-company preference key is non-empty. Types
                    // 10 and 17 share the key companyPK_10, types 5, 3, 8 and 9 share companyPK_5,
                    // and all others use their own type. For example, companyPK "abc" with type 8
                    // checks "abc_5".
                    if (paymentMethod.payment_type == "10".toInt() || paymentMethod.payment_type == "17".toInt()) {
                        if (!preferences.getString(
                                companyPK + "_" + "10".toInt(),
                                ""
                            ).equals(
                                "",
                                true
                            )
                        ) {
                            holder.setupIcon.visibility = View.VISIBLE
                        } else {
                            holder.setupIcon.visibility = View.GONE
                        }

                    } else if (paymentMethod.payment_type == "5".toInt() || paymentMethod.payment_type == "3".toInt() || paymentMethod.payment_type == "8".toInt() || paymentMethod.payment_type == "9".toInt()) {
                        if (!preferences.getString(
                                companyPK + "_" + "5".toInt(),
                                ""
                            ).equals(
                                "",
                                true
                            )
                        ) {
                            holder.setupIcon.visibility = View.VISIBLE
                        } else {
                            holder.setupIcon.visibility = View.GONE
                        }

                    } else if (!preferences.getString(
                            companyPK+"_"+paymentMethod.payment_type ,
                            ""
                        ).equals(
                            "",
                            true
                        )
                    ) {
                        holder.setupIcon.visibility = View.VISIBLE
                    } else {
                        holder.setupIcon.visibility = View.GONE
                    }
                } else {
                    // Payment type 6 may use a custom logo stored as Base64 in the preferences
                    var img = preferences.getString(companyPK + "_6_IMG","")
                    // With no stored image, the drawable named by image_name is used.
                    // getIdentifier gives 0 when no drawable matches.
                    if (img.equals("", true))
                    {
                       var resourceId = context.resources.getIdentifier(paymentMethod.image_name.replace(".png", ""),
                            "drawable",
                            context.packageName)

                        holder.logo.setImageResource(resourceId)
                    }
                    else
                    {
                        // This bitmap is decoded only for its width and height, which size the
                        // Glide request for the custom logo.
                        val img = BitmapFactory.decodeResource(context.resources, R.mipmap.aec)


                        // The stored string is Base64-decoded to bytes, turned into an image by
                        // AppUtils.decodeImage, and loaded asynchronously into the logo view.
                        Glide.with(context)
                            .load(
                                AppUtils.decodeImage(
                                    Base64.decode(
                                        preferences.getString(
                                            companyPK + "_6_IMG",
                                            ""
                                        )!!.toByteArray(), Base64.DEFAULT
                                    )
                                )
                            )
                            .apply(RequestOptions().override(img.width, img.height))
                            .into(holder.logo);
                    }


                    // Visibility depends on image_name alone, even when a custom stored image was
                    // loaded: an empty image_name hides the logo.
                    if (paymentMethod.image_name.length != 0) {
                        holder.logo.visibility = View.VISIBLE
                    } else {
                        holder.logo.visibility = View.GONE
                    }

                    holder.emailText.text = paymentMethod.name


                    // Type 6 checks its setup flag under its own key, companyPK_6.
                    if (!preferences.getString(
                            companyPK+"_"+paymentMethod.payment_type ,
                            ""
                        ).equals(
                            "",
                            true
                        )
                    ) {
                        holder.setupIcon.visibility = View.VISIBLE
                    } else {
                        holder.setupIcon.visibility = View.GONE
                    }
                }



                // Listeners are reset on every bind and capture this bind's position. A row tap
                // goes straight to bindCheckState, without the payment gate that the edit and
                // checkbox taps check first.
                holder.rootView.setOnClickListener {
                    bindCheckState(position, holder)
                }

                // Re-reads the model from the list at tap time and checks three cases in order. A
                // gated type (getPaymentKey finds a key whose preference is not "N") goes to the
                // listener with action 3. Otherwise a type 2 row needs a non-empty companyPK and a
                // supported currency before the email dialog opens, with an alert for each failed
                // check. Any other type goes to the listener with action 0.
                holder.editIcon.setOnClickListener {
                    val paymentMethod = selectedPaymentMethodList[position]

                    // A payment type with a preference key that is not switched off is handed to the listener
                    if (!isTypeDisabled(paymentMethod.name.lowercase())
                        && getPaymentKey(paymentMethod.name.lowercase()) != ""
                    ) {
                        paymentMethodEditDeleteListner.onPaymentMethodAction(paymentMethod, 3, position)
                        return@setOnClickListener
                    }

                    if (paymentMethod.payment_type == "2".toInt()) {
                        if (!companyPK.equals("", true)) {
                            if (AppUtils.isPayPalCurrencySupported(currencyCode)) {
                                showEmailDialog(position, holder)
                            } else {
                                showConfirmAlert(
                                    preferences.getString(
                                        "PayNowAlertDialogKey",
                                        "This currency is not supported by PayPal."
                                    ), false
                                )
                            }
                        } else {
                            showConfirmAlert(
                                preferences.getString(
                                    "FillAndSaveCompanyDetailMsg",
                                    "Please fill and save Company details first."
                                ), false
                            )
                        }
                    } else {
                        paymentMethodEditDeleteListner.onPaymentMethodAction(paymentMethod, 0, position)
                    }
                }

                // Reports action 1 with the model captured at bind time, rather than re-reading it
                // from the list as the edit and checkbox taps do.
                holder.deleteIcon.setOnClickListener {
                    paymentMethodEditDeleteListner.onPaymentMethodAction(paymentMethod, 1, position)
                }

                // When this runs, the click has already toggled isChecked. A gated type reports
                // action 3 and is redrawn with the faded circle, leaving show_hide unchanged.
                // Every other type goes through bindCheckState, which sets isChecked from
                // show_hide.
                holder.checkBox.setOnClickListener {
                    val paymentMethod = selectedPaymentMethodList[position]

                    // A payment type with a preference key that is not switched off is handed to the listener
                    if (!isTypeDisabled(paymentMethod.name.lowercase())
                        && getPaymentKey(paymentMethod.name.lowercase()) != ""
                    ) {
                        paymentMethodEditDeleteListner.onPaymentMethodAction(paymentMethod, 3, position)

                        val csl = AppCompatResources.getColorStateList(context, R.color.pos_50_alpha)
                        CompoundButtonCompat.setButtonTintList(holder.checkBox, csl)

                        holder.checkBox.setButtonDrawable(R.drawable.ic_circle)
                        return@setOnClickListener
                    }

                    bindCheckState(position, holder)
                }

                // Tints the setup and edit icons. The default theme colour gives the blue
                // resource; any other stored value is parsed by Color.parseColor, which throws
                // IllegalArgumentException on text that is not a colour. "#007aff" is used only
                // when the key is absent.
                if (AppUtils.sharedPreferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                    holder.setupIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue))
                    holder.editIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue))

                } else {
                    val color = Color.parseColor(AppUtils.sharedPreferences.getString("themeSelectedColor", "#007aff"))
                    holder.setupIcon.setColorFilter(color)
                    holder.editIcon.setColorFilter(color)

                }


            }

            // The footer row gets a localized label, a theme tint (black for the default theme)
            // and a tap that asks the listener to add a method.
            1 -> {
                holder as FooterViewHolder
                val AddNewPaymentKey = preferences.getString("AddNewPaymentKey", "Add New Payments" )
                holder.addLabel.text = AddNewPaymentKey
                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                    holder.addLabel.setTextColor(ContextCompat.getColor(context, R.color.black))
                    holder.addIcon.setColorFilter(ContextCompat.getColor(context, R.color.black))

                } else {
                    val color = Color.parseColor(AppUtils.sharedPreferences.getString("themeSelectedColor", "#007aff"))
                    holder.addLabel.setTextColor(color)
                    holder.addIcon.setColorFilter(color)
                }

                holder.itemView.setOnClickListener {
                    paymentMethodEditDeleteListner.onAddNewPayment()
                }
            }
        }
    }

    /**
     * Type 0 inflates a payment row; any other type, including 1, inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.custom_accepted_payment_type_layout, parent, false)
            PaymentMethodViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.custom_accepted_payment_type_footer_layout, parent, false)
            FooterViewHolder(view)
        }
    }

    /**
     * This class is inner so it can read the adapter's preferences and context for theme styling.
     * rootView is the whole item view and serves as the row's tap target.
     */
    inner class PaymentMethodViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val logo: ImageView = itemView.findViewById(R.id.paymentLogo)
        val editIcon: ImageView = itemView.findViewById(R.id.ivEdit)
        val deleteIcon: ImageView = itemView.findViewById(R.id.ivDelete)
        val setupIcon: ImageView = itemView.findViewById(R.id.ivSetup)
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.appCompactCheckBox)
        val editDeleteLayout: LinearLayout = itemView.findViewById(R.id.layoutEditDelete)
        val emailText: TextView = itemView.findViewById(R.id.textview_paypalEmail)
        val bottomView: View = itemView.findViewById(R.id.viewBottom)
        val rootView: View = itemView


        /**
         * Styles the box once for its inflated state, then installs a listener that restyles it on
         * every change, whether from code or a tap. A checked box uses ic_checked_circle, tinted
         * black for the default theme or the stored theme colour otherwise. An unchecked box uses
         * ic_circle with the pos_50_alpha tint.
         */
        init {
            if (checkBox.isChecked) {
                val csl: ColorStateList
                if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor){
                     csl = AppCompatResources.getColorStateList(context, R.color.black)!!
                }
                else{
                    csl = ColorStateList.valueOf(Color.parseColor( preferences.getString("themeSelectedColor","#007aff") ))
                }
                CompoundButtonCompat.setButtonTintList(checkBox, csl)
                checkBox.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val csl = AppCompatResources.getColorStateList(context, R.color.pos_50_alpha)
                CompoundButtonCompat.setButtonTintList(
                    checkBox,
                    csl
                )

                checkBox.setButtonDrawable(R.drawable.ic_circle)
            }

            checkBox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {

                    val csl: ColorStateList
                    if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor){
                        csl = AppCompatResources.getColorStateList(context, R.color.black)!!
                    }
                    else{
                        csl = ColorStateList.valueOf(Color.parseColor( preferences.getString("themeSelectedColor","#007aff") ))
                    }

                    CompoundButtonCompat.setButtonTintList(checkBox,csl)
                    checkBox.setButtonDrawable(R.drawable.ic_checked_circle)
                } else {
                    val csl = AppCompatResources.getColorStateList(context, R.color.pos_50_alpha)
                    CompoundButtonCompat.setButtonTintList(checkBox,
                        csl
                    )

                    checkBox.setButtonDrawable(R.drawable.ic_circle)
                }
            }

            val roundRadius = 45.0f

            val gd = GradientDrawable()
            gd.shape = GradientDrawable.RECTANGLE
            gd.cornerRadius = roundRadius

            if (AppUtils.isDarkMode(context)) {
                gd.setColor(ContextCompat.getColor(context, R.color.blue))
            }else if (preferences.getString("themeSelectedColor","") == AppUtils.defaultThemeColor) {
                gd.setColor(Color.BLACK)
            }
            else {
                gd.setColor(Color.parseColor( preferences.getString("themeSelectedColor","#007aff") ))
            }
        }
    }


    /**
     * The add icon and label are tinted in onBindViewHolder, and the whole item is the tap target.
     */
    protected class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addIcon: ImageView = itemView.findViewById(R.id.ivAddPaymentMethod)
        val addLabel: TextView = itemView.findViewById(R.id.tvAddPaymentMethod)
    }

    /**
     * Shows an alert with the given message through AppUtils.showAlertDialog. With isPayNow, the
     * buttons read Yes/No, and the positive button also opens LoginDialogFragment with
     * isComingFromPurchase set to true, using the adapter's FragmentManager. Without isPayNow, the
     * positive label is OK. Every call in this adapter passes false.
     */
    @SuppressLint("MissingInflatedId")
    fun showConfirmAlert(msg: String?, isPayNow: Boolean) {
        val okTitle: String?
        val noTitle: String?

        if (isPayNow){
            okTitle = preferences.getString("YesKey", "Yes" )
            noTitle = preferences.getString("NoKey", "No" )
        } else {
            okTitle = preferences.getString("OkeyKey", "OK" )
            noTitle = "no"
        }



        val AlertKey = preferences.getString("AlertKey", "Alert" )



        paymentUtils.showAlertDialog(
            context,
            AlertKey,
            msg,
            okTitle,
            noTitle,
            false,
            isPayNow,
            "no",
            { dialog: DialogInterface, id: Int ->
                dialog.cancel()
                if (isPayNow){
                    val bottomSheet = LoginDialogFragment()
                    val args = Bundle()
                    val args2 = Bundle()
                    args2.putBoolean("isComingFromPurchase", true)
                    bottomSheet.arguments = args2
                    if (!bottomSheet.isAdded) {
                        bottomSheet.show(activity, "LoginDialog")
                    }
                }
            },
            { dialog: DialogInterface, id: Int ->
                dialog.cancel()
            },
            null,
            false

        )
    }

    /**
     * This alert serves the email dialog. Its OK closes the alert and reopens showEmailDialog for
     * the same row and holder, which forms the retry loop that ends when a valid email is saved or
     * the user cancels.
     */
    private fun showAlert(
        context: Context,
        position: Int,
        holder: PaymentMethodViewHolder,
        message: String?
    ) {
        val AlertKey = preferences.getString("AlertKey", "Alert" )
        val OkeyKey = preferences.getString("OkeyKey", "OK" )

        paymentUtils.showAlertDialog(
            context,
            AlertKey,
            message,
            OkeyKey,
            "no",
            false,
            false,
            "no",
            { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.cancel()
                showEmailDialog(position, holder)
            },
            null,
            null,
            false

        )

    }


    /**
     * Callbacks to the screen that hosts the list. onPaymentMethodAction receives the model, its
     * position and an action code. This adapter sends 0 from edit on a non-gated row of a type
     * other than 2, 1 from delete, and 3 from edit or checkbox taps on a gated type.
     */
    interface PaymentMethodListener {
        fun onAddNewPayment()
        fun onPaymentMethodAction(paymentMethod: PaymentMethodModel, actionType: Int, position: Int)
    }
}
