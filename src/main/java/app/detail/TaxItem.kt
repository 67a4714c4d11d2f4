/*
 * Carries one tax definition between screens as a Parcelable or Serializable object. The full
 * constructor turns null arguments into empty strings and derives taxLevelCount from extra1. The
 * parcel pair writes and reads ten string fields in one fixed order, and the remaining fields keep
 * their defaults.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

import java.io.Serializable

class TaxItem : Parcelable, Serializable {
    constructor()
    constructor(
        id: String?,
        entity: String?,
        option: String?,
        percentagedec: String?,
        name: String?,
        percentage: String?,
        type: String?,
        created_date: String?,
        extra1: String?,
        extra3: String?
    ) {
        this.id = id ?: ""
        this.entity = entity ?: ""
        this.option = option ?: ""
        this.percentageDec = percentagedec ?: ""
        this.name = name ?: ""
        this.percentage = percentage ?: ""
        this.type = type ?: ""
        this.createdDate = created_date ?: ""
        this.extra1 = extra1 ?: ""
        this.extra3 = extra3 ?: ""
        this.taxLevelCount = 1
        try {
            // taxLevelCount is only reset to 0 after extra1 parses as a JSON object, so a parse
            // failure is swallowed and the count stays 1. For example, {"tax1":..,"tax3":..} gives
            // 2, and an object with none of those keys gives 0.
            if (!extra1.equals("", true)) {
                val jo = JSONObject(extra1)

                // count the tax1..tax3 keys present in extra1
                taxLevelCount = 0
                for (i in 0 until 3) {
                    val tax = "tax${i + 1}"
                    if (jo.has(tax)) {
                        taxLevelCount += 1
                    }
                }
            }
        } catch (ignore: Exception) {

        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. taxLevelCount is not parceled
     * and comes back as 1, and index, rate, code, label, memo, amount, enabled and defaultFlag
     * keep their defaults.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readString() ?: ""
        entity = parcel.readString() ?: ""
        option = parcel.readString() ?: ""
        percentageDec = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        percentage = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        createdDate = parcel.readString() ?: ""
        extra1 = parcel.readString() ?: ""
        extra3 = parcel.readString() ?: ""
        taxLevelCount = 1
    }

    var id: String? = ""
    var entity: String? = ""
    var option: String? = ""
    var percentage: String = ""
    var name: String? = ""
    var percentageDec: String = ""
    var type: String? = ""
    var createdDate: String? = ""
    var extra1: String? = ""
    var extra3: String? = ""
    // PaymentActivity2's names: the rate is percentageDec, the "P"/"G" kind percentage, group members extra1
    fun taxPk() = id
    fun taxName() = name
    /**
     * Calling percentage() returns percentageDec, while the property percentage holds the other
     * field, so the two spellings give different values.
     */
    fun percentage() = percentageDec
    fun percentageType() = percentage
    fun groupTaxPks() = extra1
    var index: Int = 0
    var rate: String? = ""
    var code: String? = ""
    var label: String? = ""
    var memo: String? = ""
    var amount: String? = ""
    var taxLevelCount: Int = 1
    var enabled: Boolean = false
    var defaultFlag: Boolean = false


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (value in arrayOf(
                id,
                entity,
                option,
                percentageDec,
                name,
                percentage,
                type,
                createdDate,
                extra1,
                extra3
            )
        ) {
            parcel.writeString(value)
        }
    }

    companion object CREATOR : Parcelable.Creator<TaxItem> {
        override fun createFromParcel(parcel: Parcel): TaxItem {
            return TaxItem(parcel)
        }

        override fun newArray(size: Int): Array<TaxItem?> {
            return arrayOfNulls(size)
        }
    }
}
