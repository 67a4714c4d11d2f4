/*
 * Reads product rows through a DatabaseHelper and converts them to ProductDetail lists: either all
 * products, or those for one key priced at the stored price level. Each call opens its own helper
 * and closes it in an inner finally, which runs after the return value has been built. Any
 * exception yields an empty list.
 */
package app.detail

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.evdedor.db.model.TableNewItemInfo
import constants.AppConstants
import database.DatabaseHelper

internal class ProductDetailStore {

    lateinit var preferences: SharedPreferences
    private val TAG: String = "Get_ProductDetail"

    fun loadProducts(
        activity: Activity,
        flag: String,
        pk: String
    ): ArrayList<ProductDetail> {

        val list: List<TableNewItemInfo>

        try {
            preferences = activity.getSharedPreferences("MI_Pref", 0)

            val dbController = DatabaseHelper(activity)
            dbController.openDatabase()

            try {
                // flag "ALL" matches ignoring case. Otherwise, an empty pk means no query runs and
                // the empty list at the end is returned.
                if (flag.equals("ALL", true)) {
                    list = dbController.dbQueries.getAllProducts(pk)
                    return dbController.dbQueries.toProductDetails(activity, list)
                } else if (!pk.equals("", true)) {
                    // The price level comes from the MI_Pref preferences and defaults to "1" when
                    // it is unset.
                    val priceLevel = preferences.getString(AppConstants.PRICE_LEVEL, "1")
                    list = dbController.getProducts(pk, priceLevel)
                    return dbController.dbQueries.toProductDetails(activity, list)
                }
            } finally {
                dbController.closeDatabase()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Add_Detail $e")
        }

        return ArrayList()
    }

    fun loadFilteredProducts(
        activity: Activity,
        flag: String,
        searchText: String?,
        pk: String,
        start : Int,
        pageSize: Int,
        filterType: Int,
        sortBy: String?,
        sortMode: Int
    ): ArrayList<ProductDetail> {

        val list: List<TableNewItemInfo>

        try {
            preferences = activity.getSharedPreferences("MI_Pref", 0)

            val dbController = DatabaseHelper(activity)
            dbController.openDatabase()

            try {
                if (flag.equals("ALL", true)) {
                    // searchText and sortBy must be non-null here; a null throws, and the outer
                    // catch turns that into an empty list. start and pageSize are passed to the
                    // query unchanged.
                    list = dbController.dbQueries.getFilteredProducts(filterType, searchText!!, start, pageSize, sortBy!!, sortMode)
                    return dbController.dbQueries.toProductDetails(activity, list)
                } else if (!pk.equals("", true)) {
                    val priceLevel = preferences.getString(AppConstants.PRICE_LEVEL, "1")
                    list = dbController.getProducts(pk, priceLevel)
                    return dbController.dbQueries.toProductDetails(activity, list)
                }
            } finally {
                dbController.closeDatabase()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Add_Detail $e")
        }

        return ArrayList()
    }

}
