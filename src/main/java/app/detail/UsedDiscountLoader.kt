/*
 * Reads discounts and used discounts through the second database helper, which is opened for each
 * call and closed once the rows are loaded. loadPeople returns Discount lists as the helper gives
 * them, and loadUsedDiscounts turns each used-discount row into a ConfirmDialog.
 */
package app.detail

import android.app.Activity
import com.evdedor.db.model.TableUsedDiscountInfo
import database.DatabaseHelper2

class UsedDiscountLoader {

    private var usedDiscounts: ArrayList<ConfirmDialog>? = null

    /**
     * An empty pk loads every discount, and any other value loads only those matching it. The also
     * block closes the helper after the list is built.
     */
    fun loadPeople(ctx: Activity?, pk: String): ArrayList<Discount> {
        val dbHelper = DatabaseHelper2(ctx)
        dbHelper.open()
        return (if (pk.equals("", true))
            getPeople(dbHelper.getAllDiscounts()!!)
        else
            getPeople(dbHelper.getDiscountsByPk(pk)!!)).also { dbHelper.close() }
    }

    fun loadUsedDiscounts(ctx: Activity?, areaPk: String?, categoryPk: String?): ArrayList<ConfirmDialog> {
        usedDiscounts = ArrayList()
        val dbHelper = DatabaseHelper2(ctx)
        dbHelper.open()
        val usedDiscounts: List<TableUsedDiscountInfo> = dbHelper.getSingleUsedDiscount(areaPk, categoryPk)
        dbHelper.close()
        // Maps rows one to one, keeping their order, and passes categoryid as its toString text.
        fun saveToList(source: List<TableUsedDiscountInfo>): ArrayList<ConfirmDialog> {
            return source.map { udi ->
                ConfirmDialog(udi.pk,
                    udi.name,
                    udi.value,
                    udi.type,
                    udi.useddiscounttodiscount,
                    udi.useddiscounttocompany,
                    udi.extra1,
                    udi.categoryid.toString())
            }.toCollection(ArrayList())
        }

        return saveToList(usedDiscounts)
    }

    /**
     * Returns the same list object unchanged.
     */
    private fun getPeople(it: ArrayList<Discount>): ArrayList<Discount> {
        return it
    }

}
