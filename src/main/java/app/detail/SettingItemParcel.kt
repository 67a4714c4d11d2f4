/*
 * Describes one settings entry that Gson can read through its SerializedName keys and that can
 * pass between Android components as a Parcelable. writeToParcel fixes the parcel layout, and the
 * Parcel constructor rebuilds an instance by reading the same fields in the same sequence.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys named in the annotations; sortIndex, maxLength and minLength have none,
 * so their field names serve as keys.
 */
class SettingItemParcel(
    @field:SerializedName("gartalinKey") val gartaLinKey: String?,
    @field:SerializedName("isAvailable") val available: String?,
    @field:SerializedName("isSwitch") val switchFlag: Int,
    @field:SerializedName("DB_Key") val dbKey: String?,
    @field:SerializedName("preferenceKey") val preferenceKey: String?,
    @field:SerializedName("Name") val name: String?,
    @field:SerializedName("defaultValue") val defaultValue: Int,
    @field:SerializedName("spinnerArray") val spinnerArray: String?,
    @field:SerializedName("Header") val header: String?,
    @field:SerializedName("PDF_Key") val pdfKey: String?,
    var sortIndex: Int,
    var maxLength: Int,
    var minLength: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Written in the same order the parcel constructor reads it back
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gartaLinKey)
        dest.writeString(available)
        dest.writeInt(switchFlag)
        dest.writeString(dbKey)
        dest.writeString(preferenceKey)
        dest.writeString(name)
        dest.writeInt(defaultValue)
        dest.writeString(spinnerArray)
        dest.writeString(header)
        // These three ints go before pdfKey even though pdfKey is declared earlier; moving any
        // write needs the same move in the Parcel constructor.
        dest.writeInt(sortIndex)
        dest.writeInt(maxLength)
        dest.writeInt(minLength)
        dest.writeString(pdfKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingItemParcel?> = SettingItemCreator()
    }

    class SettingItemCreator : Parcelable.Creator<SettingItemParcel?> {
        override fun createFromParcel(parcel: Parcel): SettingItemParcel {
            return SettingItemParcel(parcel)
        }

        override fun newArray(size: Int): Array<SettingItemParcel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Named arguments are evaluated in the order written here, not in declaration order, which is
     * how pdfKey is read last to match the write order.
     */
    protected constructor(parcel: Parcel) : this(
        gartaLinKey = parcel.readString(),
        available = parcel.readString(),
        switchFlag = parcel.readInt(),
        dbKey = parcel.readString(),
        preferenceKey = parcel.readString(),
        name = parcel.readString(),
        defaultValue = parcel.readInt(),
        spinnerArray = parcel.readString(),
        header = parcel.readString(),
        sortIndex = parcel.readInt(),
        maxLength = parcel.readInt(),
        minLength = parcel.readInt(),
        pdfKey = parcel.readString()
    )

}
