/*
 * Holds one account's payment and contact details as string fields and passes them between Android
 * components as a Parcelable. The parameter constructor turns null arguments into blanks. It
 * derives displayName, fills a missing currency from the company and saves it through
 * DatabaseHelper, and splits the currency into code and symbol. It also unpacks the extraJson text
 * into a payment summary, two flags and two address blocks. writeToParcel and the Parcel
 * constructor must list the same fields in the same order, and only part of the state travels, so
 * derived values such as displayName, currencyCode, currencySymbol and the address fields are not
 * rebuilt on the receiving side.
 */
package app.detail

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import database.DatabaseHelper
import org.json.JSONObject

/**
 * Implements Parcelable by hand: writeToParcel fixes the wire order, the private Parcel
 * constructor reads it back, and the companion CREATOR is the entry point Android uses to rebuild
 * instances.
 */
class PaymentDetails : Parcelable {

    @JvmField var accountId: String? = ""

    private var accountName: String? = ""

    private var companyId: String? = ""

    private var companyName: String? = ""

    var phone: String? = ""

    @JvmField var fax: String? = ""

    var email: String? = ""

    @JvmField var website: String? = ""

    var taxId: String? = ""

    var vatNumber: String = ""
    @JvmField var code: String? = ""
    @JvmField var region: String? = ""
    @JvmField var locale: String? = ""
    @JvmField var timezone: String? = ""

    @JvmField var paymentMethod: String? = ""

    var paymentText: String? = ""
        private set

    @JvmField var extraJson: String? = ""

    /**
     * Has no initializer, so each of the three constructors must assign it before it ends; the
     * same holds for nickname, extra, sourceRef and token below.
     */
    @JvmField var reference: String?

    var carrier: String? = ""
        private set

    @JvmField var status: String? = ""

    @JvmField var priority: String? = ""

    var category: String? = ""

    @JvmField var memo: String? = ""

    @JvmField var notes: String? = ""

    var firstName: String? = ""
        private set

    var lastName: String? = ""
        private set

    @JvmField var company: String? = ""
    @JvmField var currencyCode: String? = ""
    @JvmField var currencySymbol: String? = ""
    @JvmField var currency: String? = ""

    private var exchangeRate: String? = ""

    @JvmField var amount: String? = ""

    @JvmField var discount: String? = ""

    @JvmField var tax: String? = ""
    @JvmField var total: String? = ""
    @JvmField var subtotal: String? = ""
    @JvmField var invoiceNumber: String? = ""

    @JvmField var dueDate: String? = ""

    @JvmField var issueDate: String? = ""

    @JvmField var terms: String? = ""

    var paymentSummary: String? = ""

    @JvmField var note: String? = ""

    @JvmField var billingStreet1 = ""
    @JvmField var billingStreet2 = ""
    @JvmField var billingCity = ""
    @JvmField var billingState = ""
    @JvmField var billingZip = ""
    @JvmField var billingCountry = ""
    @JvmField var secondaryStreet1 = ""
    @JvmField var secondaryStreet2 = ""
    @JvmField var secondaryCity = ""
    @JvmField var secondaryState = ""
    @JvmField var secondaryZip = ""
    @JvmField var secondaryCountry = ""

    /**
     * Start as "1" and "0" and change only when the parameter constructor finds the Billing or
     * Secondary key in extraJson; neither flag is written to the parcel, so a received copy is
     * back at these defaults.
     */
    @JvmField var billingFlag = "1"
    @JvmField var secondaryFlag = "0"

    /**
     * Only the parameter constructor computes this; the default and Parcel constructors leave it
     * blank.
     */
    var displayName = ""
        private set


    var nickname: String

    @JvmField var extra: String?

    @JvmField var sourceRef: String

    var token: String
        private set

    /**
     * Renaming the JVM accessors to verifiedFlag avoids a clash with isVerified below, whose
     * Kotlin accessors already compile to isVerified() and setVerified(boolean).
     */
    @get:JvmName("verifiedFlag") @set:JvmName("verifiedFlag")
    var verified: Boolean = false
    /** verified under the names the list listeners use: property isVerified, calls isVerified()/setVerified(). */
    var isVerified: Boolean
        get() = verified
        set(value) { verified = value }
    /**
     * The function names would collide with the isVerified property accessors on the JVM, so Java
     * sees them as isVerifiedCall and setVerifiedCall, while Java calls to
     * isVerified()/setVerified() reach the property.
     */
    @JvmName("isVerifiedCall") fun isVerified() = verified
    @JvmName("setVerifiedCall") fun setVerified(value: Boolean) { verified = value }
    /** The paid amount (code) and the payment JSON with payment_str/isroundoff (extraJson), under PaymentActivity2's names. */
    val paidAmount: String get() = code ?: ""
    val paymentDetails: String get() = extraJson ?: ""

    /**
     * No constructor sets this and it is not parceled, so every new or received instance starts
     * unlocked.
     */
    @JvmField var locked: Boolean = false


    /**
     * The default constructor
     */
    constructor() {
        // Leaves every field blank, including paymentMethod and amount, which the parameter
        // constructor would instead default to "P|N" and "0.0".
        this.accountId = ""
        this.accountName = ""
        this.companyId = ""
        this.companyName = ""
        this.phone = ""
        this.fax = ""
        this.email = ""
        this.website = ""
        this.taxId = ""
        this.vatNumber = ""
        this.code = ""
        this.region = ""
        this.locale = ""
        this.timezone = ""
        this.paymentMethod = ""
        this.paymentText = ""
        this.extraJson = ""
        this.reference = ""
        this.carrier = ""
        this.status = ""
        this.priority = ""
        this.category = ""
        this.memo = ""
        this.notes = ""
        this.firstName = ""
        this.lastName = ""
        this.company = ""
        this.currencyCode = ""
        this.currencySymbol = ""
        this.currency = ""
        this.exchangeRate = ""
        this.amount = ""
        this.discount = ""
        this.tax = ""
        this.total = ""
        this.subtotal = ""
        this.invoiceNumber = ""
        this.dueDate = ""
        this.issueDate = ""
        this.terms = ""
        this.paymentSummary = ""
        this.note = ""
        this.nickname = ""
        this.extra = ""
        this.sourceRef = ""
        this.token = ""
    }


    /**
     * Constructor with parameters
     */
    constructor(
        context: Context?,
        accountId: String?,
        accountName: String?,
        companyId: String?,
        companyName: String?,
        phone: String?, fax: String?,
        email: String?,
        website: String?, taxId: String?,
        aCode: String?, aRegion: String?,
        aLocale: String?, aTimezone: String?,
        paymentMethod: String?,
        paymentText: String?,
        extraJson: String?, category: String?,
        carrier: String?, status: String?,
        priority: String?, reference: String?,
        memo: String?, notes: String?,
        firstName: String?, lastName: String?,
        company: String?, currency: String?,
        exchangeRate: String?, amount: String?, discount: String?,
        tax: String?, total: String?,
        subtotal: String?, invoiceNumber: String?,
        dueDate: String?, issueDate: String?,
        terms: String?,
        extra: String?,
        sourceRef: String?,
        token: String?
    ) : super() {
        // Blanks every field first so fields with no matching parameter, such as vatNumber, note
        // and nickname, end up empty; the lines below then overwrite the ones that have arguments.
        this.accountId = ""
        this.accountName = ""
        this.companyId = ""
        this.companyName = ""
        this.phone = ""
        this.fax = ""
        this.email = ""
        this.website = ""
        this.taxId = ""
        this.vatNumber = ""
        this.code = ""
        this.region = ""
        this.locale = ""
        this.timezone = ""
        this.paymentMethod = ""
        this.paymentText = ""
        this.extraJson = ""
        this.reference = ""
        this.carrier = ""
        this.status = ""
        this.priority = ""
        this.category = ""
        this.memo = ""
        this.notes = ""
        this.firstName = ""
        this.lastName = ""
        this.company = ""
        this.currencyCode = ""
        this.currencySymbol = ""
        this.currency = ""
        this.exchangeRate = ""
        this.amount = ""
        this.discount = ""
        this.tax = ""
        this.total = ""
        this.subtotal = ""
        this.invoiceNumber = ""
        this.dueDate = ""
        this.issueDate = ""
        this.terms = ""
        this.paymentSummary = ""
        this.note = ""
        this.nickname = ""
        this.extra = ""
        this.sourceRef = ""
        this.token = ""
        // Null arguments become "", so later code can call trim and compare without null checks;
        // the !! on firstName and lastName further down relies on this.
        this.accountId = accountId ?: ""
        this.accountName = accountName ?: ""
        this.companyId = companyId ?: ""
        this.companyName = companyName ?: ""
        this.phone = phone ?: ""
        this.fax = fax ?: ""
        this.email = email ?: ""
        this.website = website ?: ""
        this.taxId = taxId ?: ""
        this.code = aCode ?: ""
        this.region = aRegion ?: ""
        this.locale = aLocale ?: ""
        this.timezone = aTimezone ?: ""
        this.total = total ?: ""
        // A null or empty method falls back to the "P|N" default; any other text, even whitespace,
        // is kept as given.
        this.paymentMethod =
            if (paymentMethod == null || "".equals(paymentMethod, ignoreCase = true))
                "P|N"
            else
                paymentMethod
        this.paymentText = paymentText ?: ""
        this.extraJson = extraJson ?: ""
        this.carrier = carrier ?: ""
        this.status = status ?: ""
        this.priority = priority ?: ""
        this.category = category ?: ""
        this.reference = reference ?: ""
        this.memo = memo ?: ""
        // Unlike the other fields, a missing amount becomes "0.0", not "".
        this.amount = amount ?: "0.0"
        // Kept as passed, so extra can stay null here; writeToParcel then writes null and the
        // Parcel constructor reads it back as "".
        this.extra = extra
        this.notes = notes ?: ""
        this.firstName = firstName ?: ""
        this.lastName = lastName ?: ""
        val companyValue = company ?: ""
        this.company = companyValue

        // The company name wins; without one the display name is "first last"
        this.displayName =
            if (!companyValue.trim { it <= ' ' }.equals("", ignoreCase = true)
                && (!this.firstName!!.trim { it <= ' ' }.equals("", ignoreCase = true)
                        || !this.lastName!!.trim { it <= ' ' }.equals("", ignoreCase = true))
            ) {
                // Example: company " Acme ", first "Ann" gives "Acme".
                companyValue.trim { it <= ' ' }
            } else {
                // Company blank: first "Ann" and last "" give "Ann " trimmed to "Ann", and both
                // names blank give "". The else branch is reached only with a non-blank company
                // and two blank names, and yields the same trimmed company as the first branch.
                if (companyValue.trim { it <= ' ' } == "")
                    "${this.firstName} ${this.lastName}".trim { it <= ' ' }
                else
                    companyValue.trim { it <= ' ' }
            }

        this.exchangeRate = exchangeRate ?: ""
        this.currency = currency ?: ""
        this.subtotal = subtotal ?: ""
        this.dueDate = dueDate ?: ""
        this.invoiceNumber = invoiceNumber ?: ""
        this.issueDate = issueDate ?: ""
        this.terms = terms ?: ""
        this.tax = tax ?: ""
        this.discount = discount ?: ""


        // No currency given: take the company's one and store it for this account
        if (this.currency == "") {
            // Each construction without a currency repeats this lookup and database write; the
            // helper is opened before saveCurrency and closed straight after, keyed by the
            // accountId set above.
            this.currency = AppUtils.getCurrencyFromCompany()
            val dbHelper = DatabaseHelper(context)
            dbHelper.open()
            dbHelper.saveCurrency(this.accountId, this.currency)
            dbHelper.close()
        }

        // Element 0 is taken as the currency code and element 1 as the symbol; the call runs
        // whether the currency came from the argument or from the company.
        val currencyParts = AppUtils.currencyParts(this.currency)
        this.currencyCode = currencyParts[0]
        this.currencySymbol = currencyParts[1]


        // Any JSON error is swallowed, so fields filled before the failing key keep their new
        // values and the rest keep their defaults; for example, a malformed Billing_Add leaves the
        // secondary address already read but the billing address blank.
        try {
            if (extraJson != null && !extraJson.equals("", ignoreCase = true)) {
                val jsonObj = JSONObject(extraJson)
                // Without payment_str the summary is reset to "", and it also stays "" when
                // extraJson is empty.
                if (jsonObj.has("payment_str")) {
                    paymentSummary = jsonObj.getString("payment_str")
                } else {
                    paymentSummary = ""
                }
                // Read with getString, so a numeric or boolean value such as 1 or true is stored
                // as its text "1" or "true".
                if (jsonObj.has("Billing")) {
                    billingFlag = jsonObj.getString("Billing")
                }
                if (jsonObj.has("Secondary")) {
                    secondaryFlag = jsonObj.getString("Secondary")
                }
                if (jsonObj.has("Secondary_Add")) {
                    // The address is taken as text and parsed again, so it works whether the value
                    // is a nested object or a JSON object encoded as a string; each of the six
                    // keys is optional and a missing one leaves its field blank.
                    val contactJson = JSONObject(jsonObj.getString("Secondary_Add"))
                    if (contactJson.has("Street1")) {
                        secondaryStreet1 = contactJson.getString("Street1")
                    }
                    if (contactJson.has("Street2")) {
                        secondaryStreet2 = contactJson.getString("Street2")
                    }
                    if (contactJson.has("City")) {
                        secondaryCity = contactJson.getString("City")
                    }
                    if (contactJson.has("State")) {
                        secondaryState = contactJson.getString("State")
                    }
                    if (contactJson.has("Country")) {
                        secondaryCountry = contactJson.getString("Country")
                    }
                    if (contactJson.has("Zip")) {
                        secondaryZip = contactJson.getString("Zip")
                    }
                }
                if (jsonObj.has("Billing_Add")) {
                    // Same layout and key names as Secondary_Add, written to the billing fields
                    // instead.
                    val contactJson = JSONObject(jsonObj.getString("Billing_Add"))
                    if (contactJson.has("Street1")) {
                        billingStreet1 = contactJson.getString("Street1")
                    }
                    if (contactJson.has("Street2")) {
                        billingStreet2 = contactJson.getString("Street2")
                    }
                    if (contactJson.has("City")) {
                        billingCity = contactJson.getString("City")
                    }
                    if (contactJson.has("State")) {
                        billingState = contactJson.getString("State")
                    }
                    if (contactJson.has("Country")) {
                        billingCountry = contactJson.getString("Country")
                    }
                    if (contactJson.has("Zip")) {
                        billingZip = contactJson.getString("Zip")
                    }
                }
            }
        } catch (e: Exception) {

        }

        // Set after the try block, so a JSON failure never affects these two.
        this.sourceRef = sourceRef ?: ""
        this.token = token ?: ""

    }


    /**
     * The constructor
     */

    private constructor(`in`: Parcel) : super() {
        // Blanks everything first because the parcel carries only part of the fields; firstName,
        // lastName, company, note, nickname, paymentSummary and the currency parts stay empty.
        this.accountId = ""
        this.accountName = ""
        this.companyId = ""
        this.companyName = ""
        this.phone = ""
        this.fax = ""
        this.email = ""
        this.website = ""
        this.taxId = ""
        this.vatNumber = ""
        this.code = ""
        this.region = ""
        this.locale = ""
        this.timezone = ""
        this.paymentMethod = ""
        this.paymentText = ""
        this.extraJson = ""
        this.reference = ""
        this.carrier = ""
        this.status = ""
        this.priority = ""
        this.category = ""
        this.memo = ""
        this.notes = ""
        this.firstName = ""
        this.lastName = ""
        this.company = ""
        this.currencyCode = ""
        this.currencySymbol = ""
        this.currency = ""
        this.exchangeRate = ""
        this.amount = ""
        this.discount = ""
        this.tax = ""
        this.total = ""
        this.subtotal = ""
        this.invoiceNumber = ""
        this.dueDate = ""
        this.issueDate = ""
        this.terms = ""
        this.paymentSummary = ""
        this.note = ""
        this.nickname = ""
        this.extra = ""
        this.sourceRef = ""
        this.token = ""
        // Reads 38 strings in exactly the order writeToParcel writes them; inserting, removing or
        // reordering a field on one side shifts every later value. A null written by the sender
        // comes back as "".
        this.accountId = `in`.readString() ?: ""
        this.accountName = `in`.readString() ?: ""
        this.companyId = `in`.readString() ?: ""
        this.companyName = `in`.readString() ?: ""
        this.phone = `in`.readString() ?: ""
        this.fax = `in`.readString() ?: ""
        this.email = `in`.readString() ?: ""
        this.website = `in`.readString() ?: ""
        this.taxId = `in`.readString() ?: ""
        this.vatNumber = `in`.readString() ?: ""
        this.code = `in`.readString() ?: ""
        this.region = `in`.readString() ?: ""
        this.locale = `in`.readString() ?: ""
        this.timezone = `in`.readString() ?: ""
        this.paymentMethod = `in`.readString() ?: ""
        this.paymentText = `in`.readString() ?: ""
        this.extraJson = `in`.readString() ?: ""
        this.reference = `in`.readString() ?: ""
        this.carrier = `in`.readString() ?: ""
        this.status = `in`.readString() ?: ""
        this.priority = `in`.readString() ?: ""
        this.category = `in`.readString() ?: ""
        this.memo = `in`.readString() ?: ""
        this.notes = `in`.readString() ?: ""
        // The wire order goes straight from notes to currency; firstName, lastName and company are
        // not part of the parcel.
        this.currency = `in`.readString() ?: ""
        this.exchangeRate = `in`.readString() ?: ""
        this.amount = `in`.readString() ?: ""
        this.discount = `in`.readString() ?: ""
        this.tax = `in`.readString() ?: ""
        this.total = `in`.readString() ?: ""
        this.subtotal = `in`.readString() ?: ""
        this.dueDate = `in`.readString() ?: ""
        this.invoiceNumber = `in`.readString() ?: ""
        this.issueDate = `in`.readString() ?: ""
        this.terms = `in`.readString() ?: ""
        this.extra = `in`.readString() ?: ""
        this.sourceRef = `in`.readString() ?: ""
        this.token = `in`.readString() ?: ""
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write to parcel method
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the same 38 fields, in the same order, that the Parcel constructor reads; any
        // change here must be mirrored there.
        dest.writeString(accountId)
        dest.writeString(accountName)
        dest.writeString(companyId)
        dest.writeString(companyName)
        dest.writeString(phone)
        dest.writeString(fax)
        dest.writeString(email)
        dest.writeString(website)
        dest.writeString(taxId)
        dest.writeString(vatNumber)
        dest.writeString(code)
        dest.writeString(region)
        dest.writeString(locale)
        dest.writeString(timezone)
        dest.writeString(paymentMethod)
        dest.writeString(paymentText)
        dest.writeString(extraJson)
        dest.writeString(reference)
        dest.writeString(carrier)
        dest.writeString(status)
        dest.writeString(priority)
        dest.writeString(category)
        dest.writeString(memo)
        dest.writeString(notes)
        dest.writeString(currency)
        dest.writeString(exchangeRate)
        dest.writeString(amount)
        dest.writeString(discount)
        dest.writeString(tax)
        dest.writeString(total)
        dest.writeString(subtotal)
        dest.writeString(dueDate)
        dest.writeString(invoiceNumber)
        dest.writeString(issueDate)
        dest.writeString(terms)
        // May write null, because extra is the one field the parameter constructor keeps nullable.
        dest.writeString(extra)
        dest.writeString(sourceRef)
        dest.writeString(token)
    }

    companion object {

        /**
         * The Parcelable CREATOR
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentDetails> = PaymentDetailsCreator()
    }

    /**
     * Bridges the Parcelable.Creator interface to the private Parcel constructor, which outside
     * code cannot call directly.
     */
    private class PaymentDetailsCreator : Parcelable.Creator<PaymentDetails> {
        override fun createFromParcel(`in`: Parcel): PaymentDetails {
            return PaymentDetails(`in`)
        }

        /**
         * Returns an array of nulls that the framework fills with rebuilt instances.
         */
        override fun newArray(size: Int): Array<PaymentDetails?> {
            return arrayOfNulls(size)
        }
    }

}
