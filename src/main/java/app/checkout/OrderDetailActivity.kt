/*
 * A full-screen host for OrderFragment that passes on the selected order id from the intent, or ""
 * when it is absent, and returns RESULT_OK with no data on back or home. onCreate sets the layout,
 * then init builds the fragment arguments and shows the fragment.
 */
package app.checkout

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.orders.OrderFragment
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class OrderDetailActivity : StatusBarActivity() {
    private var detailMode = false
    private var selectedOrderID = ""

    private fun init() {
        detailMode = intent.getBooleanExtra("isDetail", true)

        // Without the extra, selectedOrderID stays "", and that is what the fragment receives.
        if (intent.getStringExtra("selectedOrderID") != null)
            selectedOrderID = intent.getStringExtra("selectedOrderID")!!

        supportActionBar!!.hide()
        val orderFragment = OrderFragment()
        val bundle = Bundle()
        bundle.putString("selectedOrderID", selectedOrderID)
        orderFragment.arguments = bundle
        // After recreation the fragment manager restores the tagged fragment, so this check stops
        // a second OrderFragment from replacing it.
        if (supportFragmentManager.findFragmentByTag("OrderDetail") == null)
            showFragment(orderFragment)
    }

    // Replaces the container content with the given fragment
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameContainer, fragment, "OrderDetail")
            .commit()
    }

    override fun onBackPressed() {
        // No data intent is attached, so the caller learns only that the screen closed.
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(R.layout.activity_contact)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home goes through onBackPressed, so both exits set the same result.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
