package app.detail

/** One imageinfo row; imageUrl holds the stored image data (a path or encoded image). */
class ImageItem(
    val pk: String? = null, val ent: String? = null, val opt: String? = null, val imageToCompany: String? = null,
    val imageToCreditNote: String? = null, val imageToEstimate: String? = null, val imageToInvoice: String? = null,
    val imageToItemLine: String? = null, val imageToPeople: String? = null, val date: String? = null,
    val signInfo: String? = null, val type: String? = null, val imageUrl: ByteArray? = null,
    val imageToExpense: String? = null, val imageToItem: String? = null
) {
    /** The stored image bytes (the POS grid reads them under this name). */
    val image: ByteArray? get() = imageUrl
}
