/*
 * Holds one person's contact, address and tax details as strings and moves them between Android
 * components as a Parcelable. The long constructor builds a record from raw column values. It
 * copies the fields and pulls the fax and registration numbers from the dataJson text. It then
 * derives fullAddress and a non-negative rowTotal, reads task and product tax values from the tax
 * dictionary JSON, and saves a generated image URL to the database when none was given.
 * writeToParcel and the private Parcel constructor must keep the same field order, and the CREATOR
 * companion rebuilds instances from that stream.
 */
package app.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import database.DatabaseHelper
import org.json.JSONObject

/**
 * Every String field starts as an empty string except taxProduct, taxDicProduct, taxDicTask and
 * taxTask, which start as null, so only those four can tell "never set" apart from "empty".
 */
class PeopleDetail : Parcelable {
    @JvmField var pk: String? = ""
    /**
     * Read-only alias for pk that reads the field on each access, so it follows later changes to
     * pk.
     */
    val peoplePk get() = pk
    private var name: String? = ""
    private var value: String? = ""
    private var type: String? = ""
    private var discountToDiscount: String? = ""
    private var discountToCompany: String? = ""
    @JvmField var registrationNo: String? = ""
    @JvmField var extra1: String? = ""
    @JvmField var phone: String? = ""
    @JvmField var mobile: String? = ""
    @JvmField var email: String? = ""
    @JvmField var ccEmail: String? = ""
    @JvmField var website: String? = ""
    @JvmField var address: String? = ""
    @JvmField var city: String? = ""
    @JvmField var state: String? = ""
    @JvmField var zip: String? = ""
    @JvmField var faxNo: String? = ""
    @JvmField var firstName: String? = ""
    @JvmField var middleName: String? = ""
    @JvmField var taxJson: String? = ""
    @JvmField var lastName: String? = ""
    @JvmField var company: String? = ""
    @JvmField var title: String? = ""
    @JvmField var street: String? = ""
    @JvmField var country: String? = ""
    @JvmField var nickname: String? = ""
    @JvmField var department: String? = ""
    @JvmField var role: String? = ""
    @JvmField var note: String? = ""
    @JvmField var tag: String? = ""
    @JvmField var source: String? = ""
    @JvmField var fullAddress: String? = ""
    private var remark: String? = ""
    @JvmField var imageUrl: String? = ""
    @JvmField var extra2: String? = ""
    /**
     * selected, ccEmail, extra2 and taxDicJson are not written to the parcel, so a copy rebuilt
     * from a Parcel has them at their defaults.
     */
    @JvmField var selected = false
    @JvmField var taxDicJson: String? = ""

    @JvmField var category: String? = ""
    private var extraInfo: String? = ""
    @JvmField var dataJson: String? = ""

    @JvmField var taxProduct: String? = null
    @JvmField var taxDicProduct: String? = null

    /**
     * Holds the object parsed from dataJson in the long constructor and is not parcelled.
     */
    private var taxJsonObject: JSONObject?=null
    private var taxDicJsonObject: JSONObject?=null

    private var taxDicTask: String? = null
    private var taxTask: String? = null
    /**
     * Set only by the long constructor, where it is always 0 or more; it is not parcelled, so it
     * reads 0 after unparcelling.
     */
    private var rowTotal: Double = 0.0

    fun getExtraInfo(): String? {
        return extraInfo
    }
    fun getDicTask(): String? {
        return taxDicTask
    }
    fun getTaxTask(): String? {
        return taxTask
    }
    fun getRemark(): String? {
        return remark
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    fun setRemark(ts: String?){
        this.remark = ts
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same position in the other, or every later value shifts into the wrong field.
     */
    @SuppressLint("ParcelClassLoader")
    private constructor(parcel: Parcel) : super() {
        this.pk = parcel.readString()
        this.name = parcel.readString()
        this.value = parcel.readString()
        this.extra1 = parcel.readString()
        this.type = parcel.readString()
        this.discountToDiscount = parcel.readString()
        this.discountToCompany = parcel.readString()
        this.phone = parcel.readString()
        this.mobile = parcel.readString()
        this.email = parcel.readString()
        this.website = parcel.readString()
        this.address = parcel.readString()
        this.city = parcel.readString()
        this.state = parcel.readString()
        this.zip = parcel.readString()
        this.faxNo = parcel.readString()
        this.firstName = parcel.readString()
        this.middleName = parcel.readString()
        this.taxJson = parcel.readString()
        this.lastName = parcel.readString()
        this.company = parcel.readString()
        this.title = parcel.readString()
        this.street = parcel.readString()
        this.country = parcel.readString()
        this.nickname = parcel.readString()
        this.department = parcel.readString()
        this.role = parcel.readString()
        this.note = parcel.readString()
        this.tag = parcel.readString()
        this.source = parcel.readString()
        this.registrationNo = parcel.readString()
        this.imageUrl = parcel.readString()
        this.taxDicProduct = parcel.readString()
        this.taxDicTask = parcel.readString()
        this.category = parcel.readString()
        this.extraInfo = parcel.readString()
        this.dataJson = parcel.readString()
        this.fullAddress = parcel.readString()
        this.remark = parcel.readString()
        this.taxTask = parcel.readString()
        this.taxProduct = parcel.readString()
    }


    constructor()


    /**
     * Android looks up this CREATOR to rebuild PeopleDetail objects, and arrays of them, from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PeopleDetail> {
        override fun createFromParcel(parcel: Parcel): PeopleDetail {
            return PeopleDetail(parcel)
        }

        override fun newArray(size: Int): Array<PeopleDetail?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any exception thrown inside is caught and logged by the outer catch, so construction never
     * fails, but every step after the failing one is skipped and those fields keep their defaults.
     */
    constructor(
        activity: Activity?, pk: String?, name: String?, value: String?, discountToDiscount: String?,
        discountToCompany: String?, discountToAccount: String?, usedDiscountToCompany: String?, phone: String?,
        mobile: String?, email: String?, website: String?, address: String?, city: String?,
        state: String?, zip: String?, dataJson: String?, firstName: String?, middleName: String?,
        taxJson: String?, lastName: String?, company: String?, title: String?, street: String?,
        country: String?, nickname: String?, department: String?, role: String?, note: String?,
        tag: String?, source: String?, rowTotal: String, imageUrl: String?, extra1: String,
        taxDicJson: String?, category: String?, extraInfo: String?
    ) {
        try {
            this.pk = pk
            this.name = name
            this.extraInfo = extraInfo
            this.value = value
            this.extra1 = discountToDiscount
            this.type = discountToCompany
            this.discountToDiscount = discountToAccount
            this.discountToCompany = usedDiscountToCompany
            this.phone = phone
            this.mobile = mobile
            this.email = email
            this.website = website
            this.address = address
            this.city = city
            this.state = state
            this.zip = zip
            this.category = category
            run {
                this.dataJson = dataJson
                val strTagDataJson: String
                // Null or blank dataJson skips parsing, and bad JSON is swallowed by the inner
                // catch, so faxNo and registrationNo keep their empty defaults. Values go through
                // toString, so a numeric RegNo of 42 becomes "42".
                if (dataJson != null && !dataJson.equals("", true)) {
                    strTagDataJson = dataJson
                    try {
                        taxJsonObject = JSONObject(strTagDataJson)
                        if (taxJsonObject!!.has("FaxNo")) {
                            this.faxNo = taxJsonObject!!.get("FaxNo").toString()
                        }
                        if (taxJsonObject!!.has("RegNo")) {
                            this.registrationNo = taxJsonObject!!.get("RegNo").toString()
                        }
                    } catch (e: Exception) {

                    }
                }
            }

            // A null first name, company or street keeps the empty default instead of null, which
            // is what lets the fullAddress step below call !! and trim on them.
            firstName?.let {
                this.firstName = it
            }
            this.middleName = middleName
            this.taxJson = taxJson
            this.lastName = lastName
            company?.let {
                this.company = it
            }
            this.title = title
            street?.let {
                this.street = it
            }
            this.country = country
            this.nickname = nickname
            this.department = department
            this.role = role
            this.note = note
            this.tag = tag
            this.source = source
            this.imageUrl = imageUrl
            this.extra2 = extra1
            this.taxDicJson = taxDicJson
            // Only a null imageUrl triggers this, while an empty string is kept as given. The new
            // URL is stored in the database under this.pk, so pk must already be assigned above.
            if (imageUrl == null) {
                this.imageUrl = AppUtils.generateImageUrl()

                run {
                    val dbHelper = DatabaseHelper(activity)
                    dbHelper.open()

                    dbHelper.updateImageUrl(this.pk, this.imageUrl)
                    dbHelper.close()
                }

            }

            // The street is used unless it is blank, or it is the only value when name and company are blank too
            if (!this.street!!.trim { it <= ' ' }.equals("", true) &&
                (!this.firstName!!.trim { it <= ' ' }.equals("", true) || !this.company!!.trim { it <= ' ' }.equals("", true))
            ) {
                // With street " 5 Main St " and first name "Ann", fullAddress is "5 Main St".
                fullAddress = this.street!!.trim { it <= ' ' }
            } else if (this.street!!.trim { it <= ' ' } == "") {
                // With a blank street, first name "Ann" and company "", the joined "Ann " trims to
                // "Ann"; if all three are blank the result is "".
                fullAddress = "${this.firstName} ${this.company}".trim { it <= ' ' }
            } else {
                fullAddress = this.street!!.trim { it <= ' ' }
            }

            // Falls back to 0 when the total is blank, negative or not a number
            var rowTotalValue = "0"
            try {
                rowTotal.toDouble()
                if (rowTotal != "" && !(rowTotal.toDouble() < 0)) {
                    rowTotalValue = rowTotal
                }
            } catch (e: Exception) {
            }
            this.rowTotal = rowTotalValue.toDouble()

            run {
                val strTagTaxDicJson = taxDicJson
                // Invalid tax dictionary JSON throws here and goes to the outer catch, which
                // leaves all four tax values null.
                if (strTagTaxDicJson != null && !strTagTaxDicJson.equals("", true)) {
                    taxDicJsonObject = JSONObject(strTagTaxDicJson)
                }
            }
            taxDicJsonObject?.let {

                // A Tax1 object takes precedence, and when it is present TaxDic is ignored.
                // Missing Task or Product keys under Tax1 leave taxTask or taxProduct null. A Tax1
                // or TaxDic value that is not a JSON object throws and is logged by the outer
                // catch.
                if (it.has("Tax1")) {
                    if (it.getJSONObject("Tax1").has("Task")) {
                        taxTask = it.getJSONObject("Tax1").getString("Task")
                    }
                    if (it.getJSONObject("Tax1").has("Product")) {
                        taxProduct = it.getJSONObject("Tax1").getString("Product")
                    }
                } else {
                    // Under TaxDic, a missing key sets taxDicProduct or taxDicTask to an empty
                    // string rather than leaving it null.
                    if (it.has("TaxDic")) {
                        if (it.getJSONObject("TaxDic").has("Product")) {
                            taxDicProduct = it.getJSONObject("TaxDic").getString("Product")
                        } else {
                            taxDicProduct = ""
                        }
                        if (it.getJSONObject("TaxDic").has("Task")) {
                            taxDicTask = it.getJSONObject("TaxDic").getString("Task")
                        } else {
                            taxDicTask = ""
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("ParcelablePeopleDetail", "->$e")
        }
    }


    /**
     * The write order here defines the parcel layout that the private constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pk)
        parcel.writeString(this.name)
        parcel.writeString(this.value)
        parcel.writeString(this.extra1)
        parcel.writeString(this.type)
        parcel.writeString(this.discountToDiscount)
        parcel.writeString(this.discountToCompany)
        parcel.writeString(this.phone)
        parcel.writeString(this.mobile)
        parcel.writeString(this.email)
        parcel.writeString(this.website)
        parcel.writeString(this.address)
        parcel.writeString(this.city)
        parcel.writeString(this.state)
        parcel.writeString(this.zip)
        parcel.writeString(this.faxNo)
        parcel.writeString(this.firstName)
        parcel.writeString(this.middleName)
        parcel.writeString(this.taxJson)
        parcel.writeString(this.lastName)
        parcel.writeString(this.company)
        parcel.writeString(this.title)
        parcel.writeString(this.street)
        parcel.writeString(this.country)
        parcel.writeString(this.nickname)
        parcel.writeString(this.department)
        parcel.writeString(this.role)
        parcel.writeString(this.note)
        parcel.writeString(this.tag)
        parcel.writeString(this.source)
        parcel.writeString(this.registrationNo)
        parcel.writeString(this.imageUrl)
        parcel.writeString(this.taxDicProduct)
        parcel.writeString(this.taxDicTask)
        parcel.writeString(this.category)
        parcel.writeString(this.extraInfo)
        parcel.writeString(this.dataJson)
        parcel.writeString(this.fullAddress)
        parcel.writeString(this.remark)
        parcel.writeString(this.taxTask)
        parcel.writeString(this.taxProduct)
    }

}
