/*
 * Shows a cart fragment full-screen and, when back or the home button is pressed, returns the
 * shared cart list to the caller with RESULT_OK. onCreate stretches the window and sets the
 * layout, then init hides the action bar and puts the single CartFragment held in a field into the
 * container.
 */
package app.checkout

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import constants.AppConstants
import app.orders.CartFragment
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class CheckoutCartActivity : StatusBarActivity() {
    private var detailMode = false
    private var cartFragment: CartFragment = CartFragment()

    private fun init() {
        detailMode = intent.getBooleanExtra("isDetail", true)
        supportActionBar!!.hide()
        showFragment(cartFragment)
    }

    // Replaces the container content with the given fragment
    fun showFragment(fragment: Fragment) {
        // replace removes whatever fragment is already in frameContainer, and nothing goes on the
        // back stack, so back closes the activity instead of popping a fragment.
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment, "CheckoutCart")
            .commit()
    }

    override fun onBackPressed() {
        val resultIntent = Intent()
        // The result carries AppConstants.cartList as it stands at this moment, so changes the
        // fragment made to that shared list reach the caller.
        resultIntent.putExtra("list", AppConstants.cartList)
        setResult(RESULT_OK,resultIntent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home goes through onBackPressed so both exits return the same result; super is still
            // called afterwards.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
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
}
