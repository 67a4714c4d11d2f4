package app.checkout

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import app.databinding.ReturnOrderFragmentBinding
import app.detail.AppUtils
import app.model.CartItem
import app.orders.ReturnOrderListFragment
import com.evdedor.StatusBarActivity
import constants.AppConstants
import database.DatabaseHelper2
import java.util.Calendar
import java.util.UUID

/**
 * Hosts ReturnOrderListFragment for one order (extras orderPK, orderItemList). Returning adds each
 * line's return quantity to its returned value, takes price × quantity off the order's subtotal and
 * the returned units' line total off its total, and pays back what was paid above the new total as a negative payment.
 */
class ReturnOrderActivity : StatusBarActivity(), ReturnOrderHost {
    private lateinit var binding: ReturnOrderFragmentBinding
    private var items = ArrayList<CartItem>()
    private var orderId = ""

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReturnOrderFragmentBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        supportActionBar?.setTitle(preferences.getString("ReturnKey", "Return"))
        orderId = intent.getStringExtra("orderPK") ?: ""
        items = intent.getSerializableExtra("orderItemList") as ArrayList<CartItem>? ?: ArrayList()
        binding.tvPaymentType.text = preferences.getString("CashKey", "Cash")
        binding.tvReturnItems.setOnClickListener { saveReturn() }
        setHasReturnItems(false)
        val fragment = ReturnOrderListFragment()
        // The fragment edits these same line objects, so their return quantities are read back here.
        fragment.arguments = Bundle().apply { putSerializable("orderItemList", items) }
        supportFragmentManager.beginTransaction().add(binding.returnItemMainLayout.id, fragment, "ReturnOrderList").commit()
    }

    /** Each returned unit at its line's own total: quantity × rate less the line's discount, plus its exclusive taxes as kept on the order. */
    private fun refund(): Double {
        val db = DatabaseHelper2(this)
        db.openDatabase()
        val lines = db.getItemLineInfo(orderId)
        val taxes = db.getTaxes("usedtaxtoinvoice", orderId, "").filter { it.percentage != "G" }
        return items.filter { it.returnQuantity > 0 }.sumOf { item ->
            val line = lines.firstOrNull { it.pk == item.pk }
            val quantity = line?.quantity?.toDoubleOrNull() ?: 0.0
            if (line == null || quantity <= 0) return@sumOf item.returnQuantity * (item.price.toDoubleOrNull() ?: 0.0)
            val gross = quantity * (line.rate?.toDoubleOrNull() ?: 0.0)
            // the order line keeps the discount's key; its value and type are on the line's used discount
            val used = db.getSingleUsedDiscount(line.pk, "").firstOrNull()
            val discount = used?.value?.toDoubleOrNull() ?: 0.0
            val tax = AppUtils.splitTaxCodes(line.itemLineToTax).sumOf { code ->
                val t = taxes.firstOrNull { it.id == code }
                val rate = t?.percentageDec?.toDoubleOrNull() ?: 0.0
                if (t == null || t.type == "2") 0.0 else if (t.percentage != "" && t.percentage != "P") rate else rate * gross / 100
            }
            item.returnQuantity * (gross - (if (used?.type == "1") gross * discount / 100 else discount) + tax) / quantity
        }.also { db.closeDatabase() }
    }

    override fun setHasReturnItems(hasReturnItems: Boolean) {
        binding.tvReturnItems.isEnabled = hasReturnItems
        binding.tvReturnItems.alpha = if (hasReturnItems) 1f else 0.5f
        binding.tvAmountPaid.text = AppUtils.formatAmount(refund())
    }

    private fun saveReturn() {
        val refund = refund()
        if (refund <= 0 && items.none { it.returnQuantity > 0 }) return
        val db = DatabaseHelper2(this)
        db.openDatabase()
        for (item in items.filter { it.returnQuantity > 0 }) {
            db.writableDatabase.update("itemlineinfo", ContentValues().apply { put("returnvalue", item.returnedQuantity + item.returnQuantity) },
                "pk=?", arrayOf(item.pk))
        }
        val order = db.getInvoiceInfo(orderId)
        if (order != null) {
            val total = maxOf((order.total ?: 0.0) - refund, 0.0)
            val paid = order.ammountPaid ?: 0.0
            val paidBack = maxOf(paid - total, 0.0)
            val newPaid = paid - paidBack
            val status = if (newPaid >= total) "Paid" else if (newPaid > 0) "Partial" else "Draft"
            val returnedPrice = items.sumOf { it.returnQuantity * (it.price.toDoubleOrNull() ?: 0.0) }
            db.updateInvoiceAmounts(orderId, newPaid, maxOf((order.subTotal ?: 0.0) - returnedPrice, 0.0), total, status)
            if (paidBack > 0) {
                val now = Calendar.getInstance().timeInMillis
                db.insertPayment("PAY-" + UUID.randomUUID(), 1, 1, now.toString(), -paidBack, binding.edtNotes.text.toString(),
                    binding.tvPaymentType.text.toString(), "", preferences.getString("current_user_id", ""), AppConstants.deviceId,
                    now, false, db.getNextPaymentNumber(), orderId, order.invoiceToPeople, 0, 0)
            }
        }
        db.closeDatabase()
        binding.returnItemsLayout.visibility = View.GONE
        setResult(RESULT_OK)
        finish()
    }
}
