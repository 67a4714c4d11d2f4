/*
 * Loads image rows from the database and maps each TableImageInfo to an ImageItem, copying its
 * links to companies, invoices, expenses, items and other records. Each of the three lookups opens
 * a DatabaseHelper, runs one query, maps the rows in one pass and closes the helper, and the catch
 * closes it too. The images field is emptied first, and the mapped list is assigned only once it
 * is complete, so a failing query or mapping returns an empty list rather than a partial one.
 */
package app.detail

import android.app.Activity
import android.util.Log
import com.evdedor.db.model.TableImageInfo
import database.DatabaseHelper

class ImageInfoStore {
    private val logTag = "Get_ImageInfoDetail"
    private var images: ArrayList<ImageItem> = ArrayList()

    /**
     * An empty expensePk selects every image row through getAllImageInfo, and any other value
     * limits the rows to that expense. A null list from either query throws at !! and yields the
     * empty list.
     */
    fun getImagesForExpense(activity: Activity?, expensePk: String): ArrayList<ImageItem> {
        var openedHelper: DatabaseHelper? = null
        return try {
            // Reset before the database is opened, so the catch below returns an empty list and
            // not the images from the previous call.
            images = ArrayList()
            val dbHelper = DatabaseHelper(activity)
            openedHelper = dbHelper
            dbHelper.openDatabase()
            val rows: List<TableImageInfo> = if (expensePk.equals("", ignoreCase = true)) {
                dbHelper.getAllImageInfo()!!
            } else {
                dbHelper.getImageInfoForExpense(expensePk)!!
            }
            // ent, opt and dateValue are converted with ?.toString(), so nulls stay null rather
            // than becoming text. imageData is carried over as imageUrl and imagetoExpense as
            // imageToExpense.
            images = ArrayList(rows.map { row ->
                ImageItem(
                    pk = row.pk,
                    ent = row.ent?.toString(),
                    opt = row.opt?.toString(),
                    imageToCompany = row.imageToCompany,
                    imageToCreditNote = row.imageToCreditNote,
                    imageToEstimate = row.imageToEstimate,
                    imageToInvoice = row.imageToInvoice,
                    imageToItemLine = row.imageToItemLine,
                    imageToPeople = row.imageToPeople,
                    date = row.dateValue?.toString(),
                    signInfo = row.signInfo,
                    type = row.type,
                    imageUrl = row.imageData,
                    imageToExpense = row.imagetoExpense,
                    imageToItem = row.imageToItem
                )
            })
            dbHelper.closeDatabase()
            images
        } catch (e: Exception) {
            Log.e("Get_ImageDetails", "Error()-->$e")
            openedHelper?.closeDatabase()
            images
        }
    }

    /**
     * Asks the helper for a query string built from pk, type and direction, then runs it with
     * getSpecificImageInfoList. An empty string means no query runs and rows stays the empty list,
     * so the result is empty without any error.
     */
    fun getSpecificImages(activity: Activity?, pk: String?, type: String?, direction: Int): ArrayList<ImageItem> {
        var openedHelper: DatabaseHelper? = null
        return try {
            images = ArrayList()
            var rows: List<TableImageInfo> = ArrayList()
            val dbHelper = DatabaseHelper(activity)
            openedHelper = dbHelper
            dbHelper.openDatabase()
            val sql = dbHelper.getSpecificImageInfoKey(pk, type, direction)
            if (!sql.equals("", ignoreCase = true)) {
                rows = dbHelper.getSpecificImageInfoList(sql)
            }
            images = ArrayList(rows.map { row ->
                ImageItem(
                    pk = row.pk,
                    ent = row.ent?.toString(),
                    opt = row.opt?.toString(),
                    imageToCompany = row.imageToCompany,
                    imageToCreditNote = row.imageToCreditNote,
                    imageToEstimate = row.imageToEstimate,
                    imageToInvoice = row.imageToInvoice,
                    imageToItemLine = row.imageToItemLine,
                    imageToPeople = row.imageToPeople,
                    date = row.dateValue?.toString(),
                    signInfo = row.signInfo,
                    type = row.type,
                    imageUrl = row.imageData,
                    imageToExpense = row.imagetoExpense,
                    imageToItem = row.imageToItem
                )
            })
            dbHelper.closeDatabase()
            images
        } catch (e: Exception) {
            Log.e("Get_ImageDetails", "Error()-->$e")
            openedHelper?.closeDatabase()
            images
        }
    }

    /**
     * Follows the same open, query, map and close flow as the other lookups, and passes itemPk
     * through as given, null included.
     */
    fun getImagesForItem(activity: Activity?, itemPk: String?): ArrayList<ImageItem> {
        var openedHelper: DatabaseHelper? = null
        return try {
            images = ArrayList()
            val dbHelper = DatabaseHelper(activity)
            openedHelper = dbHelper
            dbHelper.openDatabase()
            val rows: List<TableImageInfo> = dbHelper.GetImageForItem(itemPk)
            images = ArrayList(rows.map { row ->
                ImageItem(
                    pk = row.pk,
                    ent = row.ent?.toString(),
                    opt = row.opt?.toString(),
                    imageToCompany = row.imageToCompany,
                    imageToCreditNote = row.imageToCreditNote,
                    imageToEstimate = row.imageToEstimate,
                    imageToInvoice = row.imageToInvoice,
                    imageToItemLine = row.imageToItemLine,
                    imageToPeople = row.imageToPeople,
                    date = row.dateValue?.toString(),
                    signInfo = row.signInfo,
                    type = row.type,
                    imageUrl = row.imageData,
                    imageToExpense = row.imagetoExpense,
                    imageToItem = row.imageToItem
                )
            })
            dbHelper.closeDatabase()
            images
        } catch (e: Exception) {
            // The database is closed here when an exception is thrown.
            Log.e("Get_ImageDetails", "Error()-->$e")
            openedHelper?.closeDatabase()
            images
        }
    }
}
