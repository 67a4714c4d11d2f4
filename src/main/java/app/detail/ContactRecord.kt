/*
 * Holds one record as twenty strings and carries it between Android components through a Parcel.
 * Every constructor turns null into an empty string, so readers never see null. The same fields
 * also hold task lines: the getters below return contact-named fields, so which constructor
 * argument a task value lands in decides what each getter returns. Writing and reading a parcel
 * walk two hand-kept field lists that must match in order and count.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class ContactRecord : Parcelable {

    // Fields
    public var key = ""
    /**
     * key and tag can be set from outside the class, and the other public fields are read-only
     * outside it. firstName, lastName and address are private with no getter, so they leave the
     * object only through the parcel.
     */
    private var firstName = ""
    private var lastName = ""
    var organization = ""
        private set
    var phone = ""
        private set
    var email = ""
        private set
    private var address = ""
    var city = ""
        private set
    var region = ""
        private set
    var postcode = ""
        private set
    var country = ""
        private set
    var website = ""
        private set
    var title = ""
        private set
    var note = ""
        private set
    var tag = ""
    var kind = ""
        private set
    var label = ""
        private set
    var colour = ""
        private set
    var extra = ""
        private set
    var code = ""
        private set

    // Task-line names: TaskLineLoader fills the record positionally (task, timenotes, hours, rate, total, extra2, extra4, tax pks, extra3)
    fun getTaskId() = city
    /**
     * For example, getHours returns postcode, which the twenty-argument constructor fills from its
     * ninth argument, postcodeval; getDate returns kind, which is filled from funct.
     */
    fun getDescription() = title
    fun getHours() = postcode
    fun getRate() = country
    fun getAmount() = website
    fun getDate() = kind
    fun getProjectId() = label
    fun getTaxIds() = tag
    fun getTaxJson() = extra

    /**
     * Arguments are positional and their order differs from the field order: Organization is the
     * twelfth argument here but the fourth value in the parcel, and funct is stored in kind. Each
     * null argument becomes an empty string.
     */
    constructor(keyval: String?, firstNameval: String?, lastNameval: String?,
                phoneval: String?, emailval: String?, addressval: String?, cityval: String?,
                stateval: String?, postcodeval: String?, countryval: String?, websiteval: String?,
                Organization: String?, title: String?, note: String?,
                tag: String?, funct: String?, label: String?, colour: String?, extra: String?, code: String?) {
        this.key = keyval ?: ""
        this.firstName = firstNameval ?: ""
        this.lastName = lastNameval ?: ""
        this.organization = Organization ?: ""
        this.phone = phoneval ?: ""
        this.email = emailval ?: ""
        this.address = addressval ?: ""
        this.city = cityval ?: ""
        this.region = stateval ?: ""
        this.postcode = postcodeval ?: ""
        this.country = countryval ?: ""
        this.website = websiteval ?: ""
        this.title = title ?: ""
        region = stateval ?: ""
        this.note = note ?: ""
        this.tag = tag ?: ""
        this.kind = funct ?: ""
        this.label = label ?: ""
        this.colour = colour ?: ""
        this.extra = extra ?: ""
        this.code = code ?: ""
    }

    /**
     * Builds a record with every field empty, the same values the field initialisers already give.
     */
    constructor() {
        key = ""
        firstName = ""
        lastName = ""
        organization = ""
        phone = ""
        email = ""
        address = ""
        city = ""
        region = ""
        postcode = ""
        country = ""
        website = ""
        title = ""
        region = ""
        note = ""
        tag = ""
        kind = ""
        label = ""
        colour = ""
        extra = ""
        code = ""
    }

    /**
     * Reads twenty strings in exactly the order writeToParcel writes them, so adding or moving a
     * field means changing both lists together. A null read back becomes an empty string.
     */
    private constructor(`in`: Parcel) {
        key = `in`.readString() ?: ""
        firstName = `in`.readString() ?: ""
        lastName = `in`.readString() ?: ""
        organization = `in`.readString() ?: ""
        phone = `in`.readString() ?: ""
        email = `in`.readString() ?: ""
        address = `in`.readString() ?: ""
        city = `in`.readString() ?: ""
        region = `in`.readString() ?: ""
        postcode = `in`.readString() ?: ""
        country = `in`.readString() ?: ""
        website = `in`.readString() ?: ""
        website = `in`.readString() ?: ""
        title = `in`.readString() ?: ""
        region = `in`.readString() ?: ""
        note = `in`.readString() ?: ""
        tag = `in`.readString() ?: ""
        colour = `in`.readString() ?: ""
        extra = `in`.readString() ?: ""
        code = `in`.readString() ?: ""
    }

    /**
     * Returns 0 because the record holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The array below holds twenty values, the same count the Parcel constructor reads. A mismatch
     * would shift every later field by one position when the record is read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // One string per value, in the order the Parcel constructor reads them
        for (value in arrayOf(key, firstName, lastName,
                organization, phone, email, address, city, region, postcode, country, website,
                website, title, region, note, tag, colour, extra, code)) {
            parcel.writeString(value)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where the Android
         * Parcelable machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ContactRecord> = RecordCreator()
    }

    /**
     * createFromParcel hands the parcel to the private Parcel constructor. newArray returns an
     * array of the requested size with every slot null.
     */
    internal class RecordCreator : Parcelable.Creator<ContactRecord> {
        override fun createFromParcel(parcel: Parcel): ContactRecord {
            return ContactRecord(parcel)
        }

        override fun newArray(size: Int): Array<ContactRecord?> {
            return arrayOfNulls(size)
        }
    }
}
