/*
 * Parcelable value object holding mostly string fields for a summary row. It is built through one
 * of three constructors, each filling a different subset and replacing null arguments with
 * defaults. writeToParcel packs nine strings into one string array, and the private Parcel
 * constructor reads them back in the same order after skipping the array length, so the two lists
 * must stay aligned. type, status and selected are not written, so a copy rebuilt from a parcel
 * has them as "" and false.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class ItemSummary : Parcelable {

    @JvmField var code:String = ""
    private var title: String = ""
    private var description: String = ""
    @JvmField var amount:String = ""
    @JvmField var count:String = "0"
    var type:String = ""
        private set
    var status:String = ""
        private set
    var tag:String = ""
        private set
    var name:String = ""
        private set
    var subtitle:String = ""
        private set
    var extra:String = ""
        private set

    var selected: Boolean = false

    constructor() {
        code = ""
        title = ""
        description = ""
        amount = ""
        type = ""
        status = ""
        count = "0"
        tag = ""
        name = ""
        subtitle = ""
        extra = ""
    }

    /**
     * Leaves tag, name, subtitle and extra at "". A null type becomes "0" here, while every other
     * null becomes "". count is non-null and stored as given.
     */
    constructor(code:String?, title:String?, description:String?, amount:String?,type:String?,status:String?,count:String) {
        this.code = code ?: ""
        this.title = title ?: ""
        this.description = description ?: ""
        this.amount = amount ?: ""
        this.type = type ?: "0"
        this.status = status ?: ""
        this.count = count
    }

    /**
     * Leaves title and description at "" and count at its initial "0".
     */
    constructor( code:String?,
                 amount:String?,
                 status:String?,
                 name:String?,
                 subtitle:String?,
                 extra:String?,
                 type:String?,
                 tag:String?) {
        this.code = code ?: ""
        this.amount = amount ?: ""
        this.status = status ?: ""
        this.name = name ?: ""
        this.subtitle = subtitle ?: ""
        this.extra = extra ?: ""
        this.type = type ?: ""
        this.tag = tag ?: ""
    }

    private constructor(i: Parcel){
        // length prefix written by writeStringArray
        i.readInt()
        // A null string read back becomes "", including count, which then no longer holds its "0"
        // default.
        code = i.readString()?:""
        title = i.readString()?:""
        description = i.readString()?:""
        amount = i.readString()?:""
        count = i.readString()?:""
        tag = i.readString()?:""
        name = i.readString()?:""
        subtitle = i.readString()?:""
        extra = i.readString()?:""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(
            arrayOf(
                code,
                title,
                description,
                amount,
                count,
                tag,
                name,
                subtitle,
                extra
            )
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemSummary> = object : Parcelable.Creator<ItemSummary> {
            override fun createFromParcel(i: Parcel): ItemSummary {
                return ItemSummary(i)
            }

            override fun newArray(size: Int): Array<ItemSummary?> {
                // Array slots start null and are filled by the caller.
                return arrayOfNulls(size)
            }
        }
    }
}
