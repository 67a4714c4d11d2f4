/*
 * Holds one item type entry (name, numeric type, quantity, position, description, amount, level
 * and code) and makes it Parcelable so it can travel in an Intent or Bundle. A null name,
 * description or code becomes an empty string.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class ItemTypeInfo : Parcelable {
    val name: String
    val type: Int
    var quantity: Int
    val position: Int
    val description: String
    val amount: Int
    val level: Int
    var code: String

    constructor(
        name: String?,
        type: Int,
        quantity: Int,
        position: Int,
        description: String?,
        amount: Int,
        level: Int,
        code: String?
    ) {
        this.name = name ?: ""
        this.type = type
        this.quantity = quantity
        this.position = position
        this.description = description ?: ""
        this.amount = amount
        this.level = level
        this.code = code ?: ""
    }

    /**
     * Reads the seven values in the order writeToParcel writes them. code is not in the parcel and
     * is rebuilt as an empty string, so a copy read back has code "" whatever the original held.
     */
    protected constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        ""
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeInt(quantity)
        parcel.writeInt(position)
        parcel.writeString(description)
        parcel.writeInt(amount)
        parcel.writeInt(level)
    }

    companion object CREATOR : Parcelable.Creator<ItemTypeInfo> {
        override fun createFromParcel(parcel: Parcel): ItemTypeInfo {
            return ItemTypeInfo(parcel)
        }

        override fun newArray(size: Int): Array<ItemTypeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
