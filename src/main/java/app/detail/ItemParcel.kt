/*
 * Holds a generic item's text fields and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same ten strings in one fixed order, and
 * CREATOR rebuilds instances from that order.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class ItemParcel() : Parcelable {
    @JvmField var itemName: String? = null
    private var itemCode: String? = null
    private var itemType: String? = null
    @JvmField var itemValue: String? = null
    @JvmField var itemExtra: String? = null
    @JvmField var itemNote: String? = null
    private var itemStatus: String? = null
    private var itemDate: String? = null
    private var itemOwner: String? = null
    /**
     * Set only when read from a parcel; the field constructor leaves it null.
     */
    private var itemTag:String? = null
    /**
     * Neither selected nor label is written to the parcel, so a copy rebuilt from it has selected
     * false and label empty.
     */
    @JvmField var selected = false
    @JvmField var label: String? = ""

    constructor(
        itemName: String?,
        itemCode: String?,
        itemType: String?,
        itemValue: String?,
        itemNote: String?,
        itemStatus: String?,
        itemExtra: String?,
        itemDate: String?,
        itemOwner: String?
    ) : this() {
        this.itemName = itemName
        this.itemCode = itemCode
        this.itemType = itemType
        this.itemValue = itemValue
        this.itemNote = itemNote
        this.itemExtra = itemExtra
        this.itemStatus = itemStatus
        this.itemDate = itemDate
        this.itemOwner = itemOwner
    }

    /**
     * Reads must follow writeToParcel's order, which differs from the field constructor's
     * parameter order: here itemExtra comes before itemStatus.
     */
    protected constructor(parcel: Parcel) : this() {
        itemName = parcel.readString()
        itemCode = parcel.readString()
        itemType = parcel.readString()
        itemValue = parcel.readString()
        itemNote = parcel.readString()
        itemExtra = parcel.readString()
        itemStatus = parcel.readString()
        itemDate = parcel.readString()
        itemOwner = parcel.readString()
        itemTag = parcel.readString()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(itemName)
        dest.writeString(itemCode)
        dest.writeString(itemType)
        dest.writeString(itemValue)
        dest.writeString(itemNote)
        dest.writeString(itemExtra)
        dest.writeString(itemStatus)
        dest.writeString(itemDate)
        dest.writeString(itemOwner)
        dest.writeString(itemTag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemParcel> = ItemCreator()
    }

    class ItemCreator : Parcelable.Creator<ItemParcel> {
        override fun createFromParcel(parcel: Parcel): ItemParcel {
            return ItemParcel(parcel)
        }

        override fun newArray(size: Int): Array<ItemParcel?> {
            // Slots start null and the caller fills them.
            return arrayOfNulls(size)
        }
    }
}
