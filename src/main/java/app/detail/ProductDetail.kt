/*
 * Parcelable product record. The main constructor copies the given values and derives minQuantity,
 * itemCode and manageStockValue from LowStock and an optional JSON string. It then reads a
 * stock-count setting through DatabaseHelper2 and uses it with DatabaseHelper to fill displayPrice
 * and resolve the category name. The Parcel path carries only twenty string fields as one string
 * array, in a fixed order shared by writeToParcel and the private Parcel constructor. image,
 * available, displayPrice, unitName, minQuantity, taxIds, pk and the fields declared after it come
 * back at their declared initial values.
 */
package app.detail

import android.app.Activity
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import database.DatabaseHelper
import database.DatabaseHelper2
import org.json.JSONObject

class ProductDetail : Parcelable {
    @JvmField var productCode: String = ""

    var image: Bitmap? = null
    private var name: String = ""
    private var unit: String = ""
    var price: String = ""
        private set
    var taxRate: String = ""
        private set
    var available: Boolean = false
    var itemCode: String = ""
    var brand: String = ""
    var model: String = ""
    private var manageStockValue: String = ""

    var categoryName: String = ""
    var sku: String = ""
    @JvmField var color: String = ""
    @JvmField var size: String = ""
    var weight: String = ""
    @JvmField var material: String = ""
    @JvmField var quantity: String = "0"
    private var warranty: String = ""
    @JvmField var displayPrice = ""
    var unitName = ""
    var minQuantity: Int = 0
        private set
    var subCategory = ""
        private set
    var taxName = ""
        private set
    /** Comma-separated tax pks of a line that has no tax JSON (taxName); the cart copies them. */
    var taxIds = ""
    var note: String = ""
        private set
    /**
     * Parsed ExtraJson, kept after construction; stays null when ExtraJson is null, empty or not
     * valid JSON.
     */
    private var details: JSONObject? = null
    // The product screens' names (DbQueries.toProductDetails fills them): taxable flag in useMultipleTax, stock-on flag in taxSetting
    @JvmField var pk = ""; @JvmField var serialNumber: String? = ""; @JvmField var buyPrice: String? = ""; @JvmField var currency = ""
    @JvmField var useMultipleTax: String? = ""; @JvmField var taxPks: String? = ""; @JvmField var taxSetting: String? = ""; @JvmField var stock: String? = ""
    var categoryId: String? = ""; var hsn = ""; var defaultQuantity: String? = ""; var taxJson: String? = ""
    /**
     * getSalePrice returns taxRate, getDescription returns model and getCode returns itemCode, so
     * these getters do not read fields of matching names.
     */
    fun getName() = name; fun getUnit() = unit; fun getSalePrice() = taxRate; fun getDescription() = model; fun getCode() = itemCode
    fun getCategory() = categoryName; fun getNotes() = note; fun getMultipleTax() = taxJson
    /**
     * Defaults to 1 and is replaced only when the po_count_stock setting exists; it is passed to
     * getDisplayPrice and is not parceled.
     */
    private var stockMode = 1

    constructor() {
        productCode = ""
        name = ""
        unit = ""
        price = ""
        taxRate = ""
        brand = ""
        model = ""
        manageStockValue = ""

        categoryName = ""
        sku = ""
        color = ""
        size = ""
        weight = ""
        material = ""
        quantity = "0"
        warranty = ""
        displayPrice = ""
        unitName = ""
        subCategory = ""
        taxName = ""
        note = ""
        stockMode = 1
    }

    /**
     * Every step runs inside one try whose catch only logs. A failure therefore leaves the fields
     * assigned before it and keeps the declared initial values for the rest. For example, LowStock
     * "x" fails at toInt, so itemCode, brand, displayPrice and categoryName stay "".
     */
    constructor(
        activity: Activity,
        productCode: String?,
        name: String?,
        unit: String?,
        price: String?,
        taxRate: String?,
        ExtraJson: String?,
        Brand: String?,
        ModelNo: String?,
        SubCategory: String?,
        SkuNo: String?,
        Color: String?,
        Size: String?,
        Weight: String?,
        Material: String?,
        Stock: String?,
        Warranty: String?,
        LowStock: String?,
        TaxName: String?,
        Note: String?
    ) {
        try {
            this.productCode = productCode ?: ""
            this.name = name ?: ""
            this.unit = unit ?: ""
            this.price = price ?: ""
            this.taxRate = taxRate ?: ""
            this.model = ModelNo ?: ""
            sku = SkuNo ?: ""
            size = Size ?: ""
            color = Color ?: ""
            weight = Weight ?: ""
            material = Material ?: ""
            subCategory = SubCategory ?: ""
            // A null Stock becomes "", not the "0" default.
            quantity = Stock ?: ""
            taxName = TaxName ?: ""
            warranty = Warranty ?: ""
            note = Note ?: ""

            // Null or empty LowStock gives 0, and "5" gives 5; other text throws into the outer
            // catch.
            minQuantity =
                if (LowStock == null || LowStock.equals("", true)) {
                    "0"
                } else {
                    LowStock
                }.toInt()

            if (ExtraJson != null && !ExtraJson.equals("", true)) {
                try {
                    details = JSONObject(ExtraJson)

                    // get(...).toString turns any JSON value into text, so a numeric 12 becomes
                    // "12"; a missing key gives "".
                    itemCode =
                        if (details!!.has("itemCode"))
                            details!!.get("itemCode").toString()
                        else
                            ""

                    manageStockValue =
                        if (details!!.has("manageStockValue"))
                            details!!.get("manageStockValue").toString()
                        else
                            "0"
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Text that is not a JSON object is kept whole as itemCode, with
                    // manageStockValue "0".
                    itemCode = ExtraJson
                    manageStockValue = "0"
                }
            } else {
                itemCode = ""
                manageStockValue = "0"
            }

            // Reached only when nothing above threw, so a failure earlier leaves brand "".
            brand = Brand ?: ""

            val dbHelper2 = DatabaseHelper2(activity)
            dbHelper2.open()
            // stock counting mode, only when the setting exists
            if (dbHelper2.hasSetting(3, 2, "po_count_stock")) {
                stockMode = dbHelper2.getIntSetting(
                    3,
                    2,
                    "po_count_stock"
                )
            }
            dbHelper2.close()

            // The finally closes this helper even when getDisplayPrice or the category lookup
            // throws; the exception then reaches the outer catch and is logged. A null productCode
            // throws at the !! below.
            val dbHelper = DatabaseHelper(activity)
            dbHelper.open()
            try {

            displayPrice = dbHelper.dbQueries.getDisplayPrice(productCode!!, 0, stockMode)

            if (SubCategory != null && !SubCategory.equals("", true)) {
                // Only the first matching entry's itemExtra becomes categoryName. With no match
                // subCategory is cleared, so it stays set only when the lookup finds it.
                val matchingCategories = dbHelper.getItemParcels(SubCategory)
                if (matchingCategories.isNotEmpty()) {
                    categoryName = matchingCategories[0].itemExtra ?: ""
                    subCategory = SubCategory
                } else {
                    categoryName = ""
                    subCategory = ""
                }
            } else {
                categoryName = ""
                subCategory = ""
            }
            } finally {
                dbHelper.close()
            }

        } catch (e: Exception) {
            Log.e("ParcelableProductDetail", "->$e")
        }
    }

    /**
     * Reads the twenty strings in exactly the order writeToParcel writes them. A null entry
     * becomes "", so quantity can come back "" rather than "0".
     */
    private constructor(i: Parcel) {
        // length prefix written by writeStringArray
        i.readInt()
        productCode = i.readString() ?: ""
        name = i.readString() ?: ""
        unit = i.readString() ?: ""
        price = i.readString() ?: ""
        taxRate = i.readString() ?: ""
        itemCode = i.readString() ?: ""
        brand = i.readString() ?: ""
        model = i.readString() ?: ""
        manageStockValue = i.readString() ?: ""

        categoryName = i.readString() ?: ""
        sku = i.readString() ?: ""
        color = i.readString() ?: ""
        size = i.readString() ?: ""
        weight = i.readString() ?: ""
        material = i.readString() ?: ""
        quantity = i.readString() ?: ""

        warranty = i.readString() ?: ""
        subCategory = i.readString() ?: ""
        taxName = i.readString() ?: ""
        note = i.readString() ?: ""


    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel constructor reads by position, so any change to this order or count needs the
     * same change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(
            arrayOf(
                productCode,
                name,
                unit,
                price,
                taxRate,
                itemCode,
                brand,
                model,
                manageStockValue,

                categoryName,
                sku,
                color,
                size,
                weight,
                material,
                quantity,

                warranty,

                subCategory,
                taxName,
                note
            )
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDetail> = object : Parcelable.Creator<ProductDetail> {
            override fun createFromParcel(i: Parcel): ProductDetail {
                return ProductDetail(i)
            }

            override fun newArray(size: Int): Array<ProductDetail?> {
                return arrayOfNulls(size)
            }
        }
    }


}
