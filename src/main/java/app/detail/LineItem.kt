/*
 * Represents one line of a document, filled from a long positional constructor, with a second set
 * of public columns under the names other code reads. Parcelling writes seventeen strings in a
 * fixed order, and the private Parcel constructor reads them back in that same order, mapping null
 * to an empty string; total and amount each take two slots. Fields outside that list, including
 * ref3, ref4, optionalNote, itemName, dcReturnValue, dcItemLine and every column from productId
 * on, come back empty from a parcel.
 */
package app.detail

import android.os.Parcel
import android.os.Parcelable

class LineItem : Parcelable {
    @JvmField
    var id: String = ""
    /**
     * lineGroup, spare and unitPrice are private and have no accessor, so they are set only
     * through the constructors and the parcel.
     */
    private var lineGroup: String = ""
    @JvmField
    var itemCode: String = ""
    private var spare :String  =""
    @JvmField
    var description: String = ""
    private var unitPrice: String = ""
    @JvmField
    var discount: String = ""
    @JvmField
    var unit: String = ""
    @JvmField
    var amount: String = ""
    @JvmField
    var tax: String = ""
    @JvmField
    var total: String = ""
    @JvmField
    var ref1 = ""
    @JvmField
    var ref2 = ""
    /**
     * ref3 and ref4 are nullable, yet the filling constructor stores "" whenever their argument is
     * null.
     */
    @JvmField
    var ref3: String? = ""
    var optionalNote = ""
        private set
    @JvmField
    var ref4: String? = ""
    var reference = ""
        private set
    @JvmField
    var note = ""
    @JvmField
    var itemName    =""
    var dcReturnValue = ""
        private set
    var dcItemLine = ""
        private set

    // An item line's columns (ExpenseItemLoader fills them) under the names the document engines read
    @JvmField var productId = ""
    @JvmField var categoryPk = ""
    @JvmField var name = ""
    @JvmField var categoryName = ""
    @JvmField var notes = ""
    @JvmField var quantity = ""
    @JvmField var rate = ""
    @JvmField var discountType = ""
    @JvmField var taxIds = ""
    @JvmField var taxJson = ""
    @JvmField var taxInfo = ""
    @JvmField var category = ""
    @JvmField var itemType = ""
    @JvmField var invoiceId = ""
    /**
     * These are read-only aliases, and each returns the current value of the field it names, so
     * they follow later changes to id, productId, rate, notes, discount and taxIds.
     */
    val key get() = id
    val productPk get() = productId
    val price get() = rate
    val memo get() = notes
    val totalDiscount get() = discount
    val taxPks get() = taxIds

    constructor() {}

    /**
     * Stores each nullable argument in the field at the matching position, or an empty string if
     * the argument is null; for example c_qty goes to amount and ref goes to note. itemname,
     * dcReturnValue and dcItemLine are non-null and are copied as they are.
     */
    constructor(
        c_id: String?,
        c_clientID: String?,
        c_itemCode: String?,
        c_itemSubtitle: String?,
        c_lineItemUnitPrice: String?,
        c_lineItemD: String?,
        c_unit: String?,
        c_qty: String?,
        c_Tax: String?,
        c_total: String?,
        c_lineStatus: String?,
        c_roomidd: String?,
        c_IDCntry: String?,
        c_optionalNote: String?,
        c_ref4: String?,
        c_refID: String?,
        ref: String?,
        itemname: String,
        dcReturnValue: String,
        dcItemLine: String
    ) {
        id = c_id ?: ""
        lineGroup = c_clientID ?: ""
        itemCode = c_itemCode ?: ""
        // No parameter feeds spare, so this constructor always leaves it empty.
        spare = ""
        description = c_itemSubtitle ?: ""
        unitPrice = c_lineItemUnitPrice ?: ""
        discount = c_lineItemD ?: ""
        unit = c_unit ?: ""
        amount = c_qty ?: ""
        tax = c_Tax ?: ""
        total = c_total ?: ""
        ref1 = c_lineStatus ?: ""
        amount = c_qty ?: ""
        ref2 = c_roomidd ?: ""
        ref3 = c_IDCntry ?: ""
        optionalNote = c_optionalNote ?: ""
        ref4 = c_ref4 ?: ""
        reference = c_refID ?: ""
        note = ref ?: ""
        this.itemName = itemname
        this.dcReturnValue = dcReturnValue
        this.dcItemLine = dcItemLine
    }

    // Reads the values in the order writeToParcel writes them
    private constructor(parcel: Parcel) {
        id = parcel.readString() ?: ""
        lineGroup = parcel.readString() ?: ""
        itemCode = parcel.readString() ?: ""
        spare = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        unitPrice = parcel.readString() ?: ""
        discount = parcel.readString() ?: ""
        unit = parcel.readString() ?: ""
        amount = parcel.readString() ?: ""
        tax = parcel.readString() ?: ""
        total = parcel.readString() ?: ""
        // total and amount take two slots each, matching writeToParcel, so the second read simply
        // replaces the first.
        total = parcel.readString() ?: ""
        ref1 = parcel.readString() ?: ""
        amount = parcel.readString() ?: ""
        ref2 = parcel.readString() ?: ""
        reference = parcel.readString() ?: ""
        note = parcel.readString() ?: ""
    }

    // this is the class that is responsible
    // for creating the Parcelable objects
    // by calling the constructor that accepts
    // the Parcel objects
    class LineItemCreator : Parcelable.Creator<LineItem?> {
        override fun createFromParcel(source: Parcel): LineItem {
            return LineItem(source)
        }

        override fun newArray(size: Int): Array<LineItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // 0 for no care
        return 0
    }

    /**
     * The order and count of these seventeen values must match the Parcel constructor exactly, or
     * every later field is read into the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val array = arrayOf(
            id,
            lineGroup,
            itemCode,
            spare,
            description,
            unitPrice,
            discount,
            unit,
            amount,
            tax,
            total,
            total,
            ref1,
            amount,
            ref2,
            reference,
            note
        )
        array.forEach { dest.writeString(it) }
    }

    companion object {
        // static field used by the system to
        // construct Parcelable object
        @JvmField
        val CREATOR = LineItemCreator()
    }
}
