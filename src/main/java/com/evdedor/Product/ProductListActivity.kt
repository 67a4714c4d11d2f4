/*
 * Shows the product list in a full-screen window with an up arrow. init reads four string extras
 * and one boolean into fields, using "" for any string that is missing or empty. It passes these
 * values as arguments to a new ProductListFragment, which is placed under the tag "ProductList".
 * The action bar title comes from preferences, and the up arrow leads to back navigation.
 */
package com.evdedor.Product

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import product.list.ProductConstants as ProductListFragment

class ProductListActivity : StatusBarActivity() {

     private var isDeleteMode = false
    /**
     * Each string field stays "" unless the intent carries a non-empty value, so the fragment
     * never receives null for these keys. For example, with no "peoplePk" extra, the fragment gets
     * peoplePk = "".
     */
    private var comingFrom: String = ""
    private var peoplePk: String = ""
    private var productPosition: String = ""
    private var listType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces the window to fill the screen in both directions before the layout is inflated.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_new_edit_payment)
        init()
    }

    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Falls back to "Products" when the preference is absent.
        val title = preferences.getString("ProductsKey", "Products")
        supportActionBar!!.title = title

        // The default "" never matches, so the standard indicator stays when no theme color is
        // stored.
        if(preferences.getString("themeSelectedColor", "") == AppUtils.backArrowThemeColor){
            supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back))
        }
        // Defaults to false when the extra is missing.
        isDeleteMode = intent.getBooleanExtra("isDeleteMode",false)

        if (intent.getStringExtra("comingFrom") != null && intent.getStringExtra("comingFrom") != ""){
            comingFrom = intent.getStringExtra("comingFrom")!!
        }

        if (intent.getStringExtra("peoplePk") != null && intent.getStringExtra("peoplePk") != ""){
            peoplePk = intent.getStringExtra("peoplePk")!!
        }

        if (intent.getStringExtra("productPosition") != null && intent.getStringExtra("productPosition") != ""){
            productPosition = intent.getStringExtra("productPosition")!!
        }

        if (intent.getStringExtra("TYPE") != null && intent.getStringExtra("TYPE") != ""){
            listType = intent.getStringExtra("TYPE")!!
        }

        val fragment = ProductListFragment()
        val bundle = Bundle()
        bundle.putString("peoplePk", peoplePk)
        bundle.putString("comingFrom", comingFrom)
        bundle.putString("productPosition", productPosition)
        bundle.putString("TYPE", listType)
        bundle.putBoolean("isDeleteMode", isDeleteMode)
        fragment.arguments = bundle
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameContainer, fragment, "ProductList")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Home triggers back navigation, and the superclass result is still returned for every
            // item.
            android.R.id.home-> {

                    onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)

    }
}
