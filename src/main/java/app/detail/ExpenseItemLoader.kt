package app.detail

import android.app.Activity
import android.util.Log

import database.DatabaseHelper2

/**
 * Item lines (itemlineinfo rows) of the invoice, estimate, credit note or expense whose pk is
 * given, in their order. The pk alone picks the rows, so flag and type are not needed to find
 * them. A failure returns the lines read so far, usually none.
 */
class ExpenseItemLoader {

    fun loadItemLines(act: Activity?, flag: String?, parentPk: String?, type: String?): ArrayList<LineItem> {
        val lines = ArrayList<LineItem>()
        if (act == null) return lines
        var toClose: DatabaseHelper2? = null
        try {
            val db = DatabaseHelper2(act)
            db.openDatabase()
            toClose = db
            for (r in db.getItemLineInfo(parentPk)) lines.add(LineItem().apply {
                id = r.pk; description = r.description ?: ""; notes = description; unit = r.unit ?: ""
                quantity = r.quantity ?: ""; rate = r.rate ?: ""; discount = r.discount ?: ""; discountType = r.discountType ?: ""
                productId = r.itemLineToItem ?: ""; categoryPk = productId; category = r.category ?: ""; itemType = category
                taxIds = r.itemLineToTax ?: ""; taxJson = r.taxes ?: ""; taxInfo = taxJson; invoiceId = r.itemLineToInvoice ?: ""
                // quantity × rate less the line's discount (type "1" a percentage, else an amount); a POS line keeps the
                // discount's key, its value and type being on the line's used discount
                val used = if (discount.toDoubleOrNull() == null) db.getSingleUsedDiscount(r.pk, "").firstOrNull() else null
                val off = AppUtils.parseAmount(used?.value ?: discount)
                val gross = AppUtils.parseAmount(quantity) * AppUtils.parseAmount(rate)
                total = AppUtils.roundAmount(act, "", gross - if ((used?.type ?: discountType) == "1") gross * off / 100 else off, 0)[0]
            })
            toClose = null
            db.closeDatabase()
        } catch (e: Exception) {
            Log.e("ExpenseItemLoader", "loadItemLines $e")
            toClose?.closeDatabase()
        }
        return lines
    }

    fun loadExpenseItems(act: Activity?, flag: String?, parentPk: String?, type: String?) = loadItemLines(act, flag, parentPk, type)

    fun loadItems(act: Activity?, flag: String?, parentPk: String?, type: String?) = loadItemLines(act, flag, parentPk, type)
}
