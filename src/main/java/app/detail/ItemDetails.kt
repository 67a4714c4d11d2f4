/*
 * Holds one item's text fields and moves them between Android components as a Parcelable. The two
 * filling constructors turn null inputs into empty strings for every field except id, description
 * and notes. writeToParcel sends ten of the fields as strings, and CREATOR rebuilds an object
 * through the private Parcel constructor, which reads them back in the same order. Fields such as
 * reference, code, title, label, category, extraInfo and updatedAt are not written, so an object
 * rebuilt from a parcel has them at their defaults.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class ItemDetails : Parcelable {
    @JvmField
    var id: String? = null
     var reference: String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
    /**
     * description, notes, category, extraInfo and updatedAt can be set only inside this class, so
     * outside code sets them through a constructor.
     */
    var description : String? = null
        private set
    var code : String? = null
    var notes: String? = null
        private set
    @JvmField
    var tag: String? = null
    @JvmField
    var image: String? = null
    @JvmField
    var subtitle: String? = null
    @JvmField
    var value: String? = null
    @JvmField
    var unit: String? = null
    @JvmField
    var price: String? = null
    var title: String? = null
    var label: String? = null
    @JvmField
    var taxCode: String? = null

    var category: String? = null
        private set
    var extraInfo: String? = null
        private set
    var updatedAt: Long = 0
        private set

    /**
     * Keeps id, description and notes as given, nulls included, and stores an empty string for any
     * other string parameter that is null; for example a null price is stored as "" but a null
     * notes stays null.
     */
    constructor(
        id: String?, description: String?, notes: String?, tag: String?, image: String?,
        subtitle: String?, value: String?, unit: String?, price: String?, taxCode: String?,
        updatedAt: Long, category: String?, extraInfo: String?
    ) {
        this.id = id
        this.description = description
        this.notes = notes
        this.tag = if (tag == null) "" else tag
        this.image = if (image == null) "" else image
        this.subtitle = if (subtitle == null) "" else subtitle
        this.value = if (value == null) "" else value
        this.unit = if (unit == null) "" else unit
        this.price = if (price == null) "" else price
        this.taxCode = if (taxCode == null) "" else taxCode

        this.updatedAt = updatedAt
        this.category = if (category == null) "" else category
        this.extraInfo = if (extraInfo == null) "" else extraInfo
    }

    /**
     * Follows the same rule as the first constructor but takes no updatedAt or category, so those
     * keep 0 and null.
     */
    constructor(
        id: String?, description: String?, notes: String?, tag: String?, image: String?,
        subtitle: String?, value: String?, unit: String?, price: String?, taxCode: String?,
        extraInfo: String?
    ) {
        this.id = id
        this.description = description
        this.notes = notes
        this.tag = if (tag == null) "" else tag
        this.image = if (image == null) "" else image
        this.subtitle = if (subtitle == null) "" else subtitle
        this.value = if (value == null) "" else value
        this.unit = if (unit == null) "" else unit
        this.price = if (price == null) "" else price
        this.taxCode = if (taxCode == null) "" else taxCode
        this.extraInfo = if (extraInfo == null) "" else extraInfo
    }

    /**
     * Used only by ItemDetailsCreator; readString may return null, so fields rebuilt here can be
     * null even where the public constructors would have stored an empty string.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readString()
        description = parcel.readString()
        notes = parcel.readString()
        tag = parcel.readString()
        image = parcel.readString()
        subtitle =
            parcel.readString()
        value = parcel.readString()
        unit = parcel.readString()
        price = parcel.readString()
        taxCode =
            parcel.readString()
    }

    constructor() {}

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must write in the same order the Parcel constructor reads, so a field added to one list has
     * to go to the same position in the other.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        arrayOf(
            id,
            description,
            notes,
            tag,
            image,
            subtitle,
            value,
            unit,
            price,
            taxCode
        ).forEach { dest.writeString(it) }
    }

    companion object {
        // static field used by the system to
        // construct Parcelable object
        @JvmField
        val CREATOR = ItemDetailsCreator()
    }

    // this is the class that is responsible
    // for creating the Parcelable objects
    // by calling the constructor that accepts
    // the Parcel objects
    class ItemDetailsCreator : Parcelable.Creator<ItemDetails> {
        override fun createFromParcel(source: Parcel): ItemDetails {
            return ItemDetails(source)
        }

        override fun newArray(size: Int): Array<ItemDetails?> {
            return arrayOfNulls(size)
        }
    }
}
