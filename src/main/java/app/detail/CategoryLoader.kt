/*
 * Fetches category rows from the local database by a mode flag and returns them as a list, opening
 * the database for the query and closing it in a finally block. Any failure returns an empty list
 * instead of throwing.
 */
package app.detail

import android.app.Activity
import database.DatabaseHelper
import java.util.ArrayList

class CategoryLoader {

    /**
     * Replaced with a fresh empty list at the start of every call, so an exception leaves the
     * returned list empty.
     */
    private var categoryList = ArrayList<CategoryItem>()

    fun loadCategories(mContext: Activity?, flag: String, id: String): ArrayList<CategoryItem> {
        try {
            categoryList = ArrayList()
            val dbHelper = DatabaseHelper(mContext)
            dbHelper.openDatabase()
            try {

            // Flags match case-insensitively, and any unrecognised flag falls back to the parent
            // lookup. For example, flag "parent" with id "12" calls getCategoriesByParent(12).
            categoryList = when {
                flag.equals("ALL", true) -> {
                    dbHelper.getAllCategories()!!
                }

                flag.equals("PARENT", true) -> {
                    dbHelper.getCategoriesByParent(id.toInt())!!
                }

                flag.equals("ONLYPARENT", true) -> {
                    dbHelper.getParentCategories()!!
                }

                flag.equals("CategoryPK", true) -> {
                    dbHelper.getCategoriesByPk(id)!!
                }

                flag.equals("ExpenseCatgory", true) -> {
                    dbHelper.getExpenseCategories()!!
                }

                else -> {
                    // A non-numeric id such as "abc" throws NumberFormatException here, and the
                    // outer catch swallows it.
                    dbHelper.getCategoriesByParent(id.toInt())!!
                }
            }
            } finally {
                dbHelper.closeDatabase()
            }
        } catch (e: Exception) {
            /*no-op*/
        }
        return categoryList
    }
}
