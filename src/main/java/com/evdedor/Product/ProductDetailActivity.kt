/*
 * Hosts the product detail fragment full screen with no action bar. onCreate presets an OK result,
 * then init copies selected intent extras into a new Bundle and installs the fragment under the
 * tag "productDetailFragment". onActivityResult uses that tag to find the fragment again and
 * refresh its taxes. On a tablet turned to landscape, the screen closes itself unless the fragment
 * reports isNew.
 */
package com.evdedor.Product

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import com.evdedor.Product.ProductDetailsFragment as ProductDetailFragment

class ProductDetailActivity : StatusBarActivity() {

    /**
     * Created together with the activity, so init must set its arguments before the transaction
     * commits. onConfigurationChanged reads isNew from this instance, not from the fragment found
     * by tag.
     */
    private val detailFragment = ProductDetailFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        // The caller gets OK however the screen closes, unless the fragment sets its own result;
        // a result set once finish() has run would come too late.
        setResult(Activity.RESULT_OK)
        init()
    }

    fun init() {
        // Throws if the theme provides no action bar.
        supportActionBar!!.hide()

        // getStringExtra returns null when the extra is missing, and that null is forwarded
        // unchanged.
        val productId = intent.getStringExtra("productID")
        val bundle = Bundle()
        bundle.putString("productID", productId)

        if (intent.hasExtra("TASK_PRODUCT_DATA")) {
            val serialized = intent.getSerializableExtra("TASK_PRODUCT_DATA")
            bundle.putSerializable("TASK_PRODUCT_DATA", serialized)
        }

        // Editing an existing line item: hand its position on to the fragment.
        if (intent.hasExtra("IS_FROM_NEW_EDIT")
            && intent.hasExtra("PRODUCT_POSITION")
        ) {
            // Both extras must be present; if only one is, neither reaches the fragment.
            bundle.putBoolean("IS_FROM_NEW_EDIT",
                intent.getBooleanExtra("IS_FROM_NEW_EDIT", false))
            bundle.putString("PRODUCT_POSITION",
                intent.getStringExtra("PRODUCT_POSITION"))
        }

        // Any value, even an empty one, reaches the fragment as the literal "invoice".
        if (intent.hasExtra("itemline")) {
            bundle.putString("itemline", "invoice")
        }

        detailFragment.arguments = bundle

        // commitAllowingStateLoss does not throw if state has already been saved, but a
        // transaction committed that way is lost if the activity is later restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerProduct, detailFragment, "productDetailFragment")
            .commitAllowingStateLoss()
    }

    // Lets the embedded fragment refresh its taxes once request 109 returns.
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 109) {
            // The lookup is by tag, so if the fragment is missing or of another type, the refresh
            // is skipped.
            val fragment = supportFragmentManager.findFragmentByTag("productDetailFragment")
            if (fragment is ProductDetailFragment) {
                fragment.refreshTaxes()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(this) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!detailFragment.isNew) {
                // Posting to the main looper with a 100 ms delay makes finish() run after the
                // current configuration change has been dispatched.
                Handler(Looper.getMainLooper()).postDelayed({ finish() }, 100)
            }
        }
    }
}
