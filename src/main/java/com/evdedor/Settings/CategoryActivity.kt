/*
 * Hosts the category screens in one frame and writes category rows to the database. The frame
 * starts with CategoryFragment under the tag "categoryFragment", which onBackPressed looks up.
 * When a CategoryListFragment holds that tag, back swaps CategoryFragment back in; otherwise it
 * hides the keyboard and finishes with RESULT_OK. addCategory and updateCategory each open their
 * own DatabaseHelper. They reject an empty or duplicate name with one shared alert, write the row
 * and call notifyDataChanged, and close the helper on both paths.
 */
package com.evdedor.Settings

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import app.category.CategoryFragment
import app.category.CategoryListFragment
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import database.DatabaseHelper
import java.util.UUID

class CategoryActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.category_activity)

        init()
    }

    private fun init(){
        supportActionBar!!.hide()

        showCategoryFragment()
    }

    private fun showCategoryFragment(){
        val categoryFragment = CategoryFragment()
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        // Using replace keeps a single fragment in the frame. The tag must match the one
        // onBackPressed searches for.
        ft.replace(R.id.frameLayout, categoryFragment,"categoryFragment")
        ft.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val categoryActivity = supportFragmentManager.findFragmentByTag("categoryFragment")
        // Only in this case does back stay inside the activity: it resets the title and reloads
        // CategoryFragment instead of finishing.
        if(categoryActivity is CategoryListFragment){

            supportActionBar!!.setTitle(preferences.getString("CategoriesKey", "Categories"))
            showCategoryFragment()
        } else{
            AppUtils.hideKeyboard(this)
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    fun addCategory(categoryName:String,categoryType:Int){
        val db = DatabaseHelper(this)
        db.open()
        // The position is stored exactly as getLastCategoryPosition returns it; no offset is added
        // here.
        val categoryLastPosition = db.getLastCategoryPosition()
        // A name already in use gives a count above zero, so adding "Travel" twice shows the
        // "already exists" alert the second time.
        val count = db.countCategoryByName(categoryName)
        if(count==0 && categoryName.isNotEmpty()){
            // The id is "CAT-" followed by a random 36-character UUID string.
            var categoryId = "CAT-" + UUID.randomUUID()
            // The company id falls back to "1" and the user id to "0" when those preferences are
            // missing.
            db.insertCategory(
                categoryId, 1, 1,
                categoryLastPosition, categoryType,
                preferences.getString(AppConstants.companyIdKey, "1"), categoryName,
                "", "", 0,
                preferences.getString("current_user_id", "0"), false, 0L, 0L
            )
            AppUtils.notifyDataChanged(this)
        } else{
            appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"),
                preferences.getString("CategoryNameExistMsg", "Category already exists."), preferences.getString("OkeyKey", "OK"),"no", false,false,"no",
                { dialog, which -> onCancelDialog(dialog, which) },
                null,null,false)
        }
        // Reached on both the insert path and the alert path, so the helper opened above is always
        // closed.
        db.close()
    }

    /**
     * Uses the same rule as addCategory: an empty name or one that another category already has
     * is rejected with the same alert, and otherwise the row keeps the given id and position.
     */
    fun updateCategory(categoryName:String,categoryId:String,
                       categoryType:Int,categoryPosition:Int){
        val db = DatabaseHelper(this)
        db.open()
        // Excludes the row being edited, so saving a category under its own unchanged name still
        // passes.
        val count = db.countOtherCategoryByName(categoryName, categoryId)
        if(count==0 && categoryName.isNotEmpty()){
            db.updateCategory(
                categoryId, 1, 1, categoryPosition, categoryType,
                preferences.getString(AppConstants.companyIdKey, "1"), categoryName,
                "", "", preferences.getString("current_user_id", "0"), false, 0, 0L, 0L
            )
            AppUtils.notifyDataChanged(this)
        } else{
            appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"),
                preferences.getString("CategoryNameExistMsg", "Category already exists."), preferences.getString("OkeyKey", "OK"),"no", false,false,"no",
                { dialog, which -> onCancelExistDialog(dialog, which) },
                null,null,false)
        }

        db.close()
    }

    companion object {
        private fun onCancelDialog(di: DialogInterface, which: Int) {
            di.cancel()
        }

        private fun onCancelExistDialog(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }
}
