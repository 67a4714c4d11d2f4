/*
 * Holds one tax summary record with fourteen string fields that can be passed through Parcelable.
 * The public constructor turns every null argument except id into an empty string. writeToParcel
 * and the private parcel constructor must handle the fields in the same order, so any new field
 * has to be added at the same position in both.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class TaxSummary : Parcelable {

    constructor(
        id: String?,
        entity: String?,
        option: String?,
        percentage: String?,
        name: String?,
        label: String?,
        code: String?,
        type: String?,
        percentageDec: String?,
        created_date: String?,
        extra1: String?,
        extra2: String?,
        extra3: String?,
        note: String?
    ) {
        this.id = id
        this.entity = entity ?: ""
        this.option = option ?: ""
        this.percentage = percentage ?: ""
        this.name = name ?: ""
        this.label = label ?: ""
        this.code = code ?: ""
        this.type = type ?: ""
        this.extra1 = extra1 ?: ""
        this.extra2 = extra2 ?: ""
        this.percentageDec = percentageDec ?: ""
        this.createdDate = created_date ?: ""
        this.extra3 = extra3 ?: ""
        this.note = note ?: ""
    }

    /**
     * Of the constructor arguments, only id may stay null. id, entity through type, and note can
     * be changed only inside the class. extra1, extra2, percentageDec, createdDate and extra3 have
     * public setters and can be set to null later.
     */
    var id: String? = null
        private set
    var entity: String? = null
        private set
    var option: String? = null
        private set
    var percentage: String? = null
        private set
    var name: String? = null
        private set
    var label: String? = null
        private set
    var code: String? = null
        private set
    var type: String? = null
        private set
    var extra1: String? = null
    var extra2: String? = null
    var percentageDec: String? = null
    var createdDate: String? = null
    var extra3: String? = null
    var note: String? = ""
        private set

    /**
     * Reads values back without null defaults, so a field that was null when written stays null
     * here, unlike in the public constructor.
     */
    private constructor(parcel: Parcel) {
        id = parcel.readString()
        entity = parcel.readString()
        option = parcel.readString()
        percentage = parcel.readString()
        name = parcel.readString()
        label = parcel.readString()
        code = parcel.readString()
        type = parcel.readString()
        extra1 = parcel.readString()
        extra2 = parcel.readString()
        percentageDec = parcel.readString()
        createdDate = parcel.readString()
        extra3 = parcel.readString()
        note = parcel.readString()

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes all fourteen values, nulls included, in the order the parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        for (value in arrayOf(
                id,
                entity,
                option,
                percentage,
                name,
                label,
                code,
                type,
                extra1,
                extra2,
                percentageDec,
                createdDate,
                extra3,
                note
            )
        ) {
            parcel.writeString(value)
        }
    }

    companion object CREATOR : Parcelable.Creator<TaxSummary> {
        override fun createFromParcel(parcel: Parcel): TaxSummary {
            return TaxSummary(parcel)
        }

        override fun newArray(size: Int): Array<TaxSummary?> {
            return arrayOfNulls(size)
        }
    }
}
