/*
 * A dimmed popup activity that edits one cart item's quantity, taxes, discount and inclusive or
 * exclusive tax type, and returns them as string extras. onCreate sizes the window and inflates
 * the binding. init then reads the CartItem and currency from the intent, seeds discountIds from
 * the item and shows ProductQuantityFragment. Hosted fragments call setQty, toggleTaxPk and
 * toggleDiscount to change the state held here. DiscountSelectionFragment is pushed on the back
 * stack, and Cancel or a chosen discount pops it. Done joins the collected lists into strings for
 * the caller.
 */
package app.checkout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.databinding.ActivityDiscountTaxSelectionBinding
import app.detail.AppUtils
import app.detail.Discount
import app.detail.UsedDiscountLoader
import app.model.CartItem
import app.orders.DiscountSelectionFragment
import app.orders.ProductQuantityFragment
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class DiscountTaxActivity : StatusBarActivity(), View.OnClickListener {
    /**
     * Starts as an empty CartItem when the intent has no "product_map"; init assigns it before any
     * of the !! dereferences below.
     */
    private var productMap: CartItem? = null
    /**
     * Kept as text; it starts from the item's quantity and is then replaced only through setQty.
     */
    private var qty = ""
    lateinit var binding: ActivityDiscountTaxSelectionBinding
    private var currency: String? = ""
    /**
     * Fragments can read the list, but only toggleTaxPk changes it.
     */
    var taxPks: ArrayList<String>? = null
        private set
    /**
     * init and toggleDiscount keep at most one id here, because toggleDiscount overwrites index 0
     * instead of appending.
     */
    var discountIds: ArrayList<String>? = null

    /* ───────────────────────────── INIT ───────────────────────────── */
    private fun init() {
        supportActionBar?.hide()
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        productMap = CartItem()
        intent?.apply {
            if (getSerializableExtra("product_map") != null) {
                // currency is read only when a product was passed, so otherwise it stays "".
                productMap = getSerializableExtra("product_map") as CartItem
                currency = getStringExtra("currency")
            }
        }
        qty = "${productMap!!.quantity}"

        taxPks = ArrayList()
        discountIds = ArrayList()

        binding.cancelText.text = preferences.getString("CancelKey", "Cancel")
        binding.doneText.text = preferences.getString("DoneKey", "Done")
        binding.doneText.setOnClickListener(this)
        binding.cancelText.setOnClickListener(this)
        // equals("", true) matches only an empty name, so an empty itemName falls back to
        // productName.
        if (productMap!!.itemName.equals("",true)) binding.toolbarTitle.text = productMap!!.productName
        else binding.toolbarTitle.text = productMap!!.itemName

        binding.checkInclusive.text = preferences.getString("InclusiveTaxKey", "Inclusive")
        // taxType "2" means inclusive, the same code Done sends back.
        binding.checkInclusive.isChecked = productMap?.taxType == "2"

        if (!"${productMap!!.discountId}".equals("", true)) {
            discountIds!!.add("${productMap!!.discountId}")
        }

        // defer discount delivery until fragment added
        showFragment(ProductQuantityFragment(), true)

        if (discountIds!!.size > 0) {
            // The commit above runs asynchronously, so the 200 ms delay gives the fragment time to
            // attach, and takeIf guards the case where it still has not. Only the first loaded
            // discount is shown.
            Handler().postDelayed({
                val pks = UsedDiscountLoader().loadPeople(this, discountIds!![0])
                if (pks.size > 0) {
                    (supportFragmentManager.findFragmentById(R.id.frameContainer) as ProductQuantityFragment?)
                        ?.takeIf { it.isAdded }
                        ?.showDiscount(pks[0])
                }
            }, 200)
        }
    }

    /* ─────────────────────── FRAGMENT HELPERS ─────────────────────── */
    fun showFragment(fragment: Fragment, isAdd: Boolean) {
        val trans = supportFragmentManager.beginTransaction()

        // The inclusive checkbox is hidden while discounts are listed; toggleDiscount and Cancel
        // make it visible again.
        if (fragment is DiscountSelectionFragment) {
            binding.checkInclusive.visibility = View.GONE
        } else {
            binding.checkInclusive.visibility = View.VISIBLE
        }

        // isAdd true replaces the container content with a fragment that gets the product and
        // currency arguments and no back-stack entry. false adds the fragment on top with a
        // back-stack entry and no arguments, so the quantity fragment stays underneath for a later
        // pop.
        if (isAdd) {
            val bundle = Bundle().apply {
                putSerializable("product_map", productMap)
                putString("currency", currency)
            }
            fragment.arguments = bundle
            trans.replace(R.id.frameContainer, fragment)
        } else {
            trans.addToBackStack(fragment.javaClass.name)
            trans.add(R.id.frameContainer, fragment)
        }
        trans.commit()
    }

    /* ───────────────────── STATE HELPERS ───────────────────── */
    fun toggleDiscount(parcelableDiscountDetails: Discount) {
        // Choosing the current discount clears it, and any other replaces it: ["7"] with pk "9"
        // becomes ["9"], and ["9"] with "9" becomes [].
        if (discountIds!!.contains(parcelableDiscountDetails.pk)) discountIds!!.remove(parcelableDiscountDetails.pk)
        else {
            if (discountIds!!.size > 0) discountIds!![0] = parcelableDiscountDetails.pk
            else discountIds!!.add(parcelableDiscountDetails.pk)
        }

        // The immediate pop removes the selection fragment synchronously, so findFragmentById
        // below finds the quantity fragment.
        supportFragmentManager.popBackStackImmediate()
        binding.checkInclusive.visibility = View.VISIBLE
        (supportFragmentManager.findFragmentById(R.id.frameContainer) as ProductQuantityFragment?)
            ?.takeIf { it.isAdded }
            ?.showDiscount(parcelableDiscountDetails)
    }

    fun setQty(qty: String) {
        this.qty = qty
    }

    fun toggleTaxPk(pk: String) {
        // Toggles membership: calling it twice with the same pk leaves the list as it was.
        if (taxPks!!.contains(pk)) taxPks!!.remove(pk) else taxPks!!.add(pk)
    }

    /* ────────────────────────── UI EVENTS ────────────────────────── */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancel -> {
                // With an empty back stack the quantity screen is showing, so Cancel closes with
                // RESULT_CANCELED; otherwise it only leaves the discount list.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    setResult(RESULT_CANCELED, Intent())
                    finish()
                } else {
                    binding.checkInclusive.visibility = View.VISIBLE
                    supportFragmentManager.popBackStack()
                }
            }

            R.id.tvDone -> {
                Intent().apply {
                    // A list prints as "[a, b]", so stripping the brackets gives "a, b" (comma and
                    // space), and an empty list gives "".
                    putExtra("taxPK", "$taxPks".replace("[", "").replace("]", ""))
                    putExtra("itemPK", productMap!!.itemPk)
                    putExtra("qty", qty)
                    putExtra("discount", "$discountIds".replace("[", "").replace("]", ""))
                    // The checkbox state maps to "2" for inclusive and "1" otherwise.
                    putExtra("taxType", if (binding.checkInclusive.isChecked) "2" else "1")
                    setResult(RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.prepareActivity(this)
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val dm = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }
        val lp = window.attributes.apply {
            alpha = 1.0f
            dimAmount = 0.5f
            if (AppUtils.isTablet(this@DiscountTaxActivity)) {
                // On a tablet the window is half the width and three quarters of the height, so
                // 1600x1200 becomes 800x900. On a phone it loses 160 px of width and keeps two
                // thirds of the height, so 1080x2340 becomes 920x1560.
                width = dm.widthPixels - dm.widthPixels / 2
                height = dm.heightPixels - dm.heightPixels / 4
            } else {
                width = dm.widthPixels - 160
                height = dm.heightPixels - dm.heightPixels / 3
            }
            // The negative y offset moves the window up by half the status bar height.
            y = -(AppUtils.statusBarHeight(this@DiscountTaxActivity) / 2)
        }
        window.attributes = lp
        window.setLayout(lp.width, lp.height)

        // The binding must exist before init, which writes to its views.
        binding = ActivityDiscountTaxSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }
}
