/*
 * Holds one discount row in mutable fields. It is filled either field by field or through the
 * eight-argument constructor, and exposes read-only aliases that return those fields under other
 * names. ConfirmDialog is another name for this class.
 */
package app.detail

typealias ConfirmDialog = Discount

/** One discount row; type "1" is a percentage. Used-discount rows also carry their links and category. */
class Discount() {
    @JvmField var pk: String = ""
    @JvmField var name: String? = ""
    @JvmField var value: String? = ""
    @JvmField var type: String? = ""
    @JvmField var selected = false
    var discountToDiscount: String? = ""
    var discountToCompany: String? = ""
    var extra1: String? = ""
    var categoryId: String? = ""

    constructor(pk: String?, name: String?, value: String?, type: String?, discountToDiscount: String?,
                discountToCompany: String?, extra1: String?, categoryId: String?) : this() {
        // A null pk becomes "", so pk is never null. The other fields keep a null as given.
        this.pk = pk ?: ""; this.name = name; this.value = value; this.type = type; this.discountToDiscount = discountToDiscount
        this.discountToCompany = discountToCompany; this.extra1 = extra1; this.categoryId = categoryId
    }

    val discountPk get() = pk
    val id get() = pk
    val discountName get() = name
    val discountValue get() = value
    /**
     * Yields the type string itself rather than a Boolean, so callers compare it to "1".
     */
    val isPercentage get() = type
}
