/*
 * Shows one order from the local database and lets the user pay what is still owed, send the
 * receipt again or return items. onViewCreated reads the number format and the order key, wires
 * the tablet and phone copies of each button to the same action, then calls loadOrder. loadOrder
 * fills order, items and due and binds every total from them. pay and openReturn start activities
 * with request codes 51 and 52; a RESULT_OK from either reloads the order and broadcasts
 * refresh_data, which OrderListFragment listens for to reload the list.
 */
package app.orders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.OrderDetailAdapter
import app.checkout.PaymentActivity2
import app.checkout.ReturnOrderActivity
import app.databinding.OrderDetailBinding
import app.detail.AppUtils
import app.detail.PeopleDetailStore
import app.model.CartItem
import com.evdedor.Invoice.InvoiceActionTask
import com.evdedor.db.model.additional.TableInvoiceInfoPeople
import database.DatabaseHelper
import java.util.Locale

/**
 * One order (an invoice of type 2): its lines with what was returned, subtotal, total, paid and due.
 * Pays the remainder and sends the receipt through PaymentActivity2 (by WhatsApp through InvoiceActionTask), returns items through
 * ReturnOrderActivity, and reloads when either comes back.
 */
open class OrderFragment : Fragment() {
    private var _binding: OrderDetailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    lateinit var preferences: SharedPreferences
    private var orderId = ""
    private var order: TableInvoiceInfoPeople? = null
    private val items = ArrayList<CartItem>()
    private var decimalPlaces = ""
    private var decimalSeparator = ""
    private var thousandsSeparator = ""
    /**
     * Amount still owed, set by loadOrder and never below zero; pay decides from it whether a
     * payment can start.
     */
    private var due = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = OrderDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        // The comma-joined format is read as decimal places, thousands separator, decimal
        // separator; a string with fewer than three parts makes the indexing throw.
        val parts = AppUtils.toDecimalPlacesRoundID().split(",")
        decimalPlaces = parts[0]
        thousandsSeparator = parts[1]
        decimalSeparator = parts[2]
        // Without a selectedOrderID argument, as in the tablet pane, the order chosen in the list
        // through OrderContainerFragment.currentOrderKey is shown.
        orderId = arguments?.getString("selectedOrderID") ?: OrderContainerFragment.currentOrderKey
        binding.imgBack.setOnClickListener { requireActivity().onBackPressed() }
        // Only one of each tablet/phone pair is visible (see the layout switch below), so both
        // copies get the same handler.
        listOf(binding.layoutPayAmount, binding.layoutPayAmountPhone).forEach { it.setOnClickListener { pay(false) } }
        listOf(binding.layoutSendReceipt, binding.layoutSendReceiptPhone).forEach { it.setOnClickListener { pay(true) } }
        listOf(binding.layoutSendReceiptWp, binding.layoutSendReceiptWpTab).forEach { it.setOnClickListener { sendWhatsApp() } }
        listOf(binding.layoutReturn, binding.layoutReturnPhone).forEach { it.setOnClickListener { openReturn() } }
        binding.orderDetailRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.layoutTablet.visibility = if (AppUtils.isTablet(requireActivity())) View.VISIBLE else View.GONE
        binding.layoutPhone.visibility = if (AppUtils.isTablet(requireActivity())) View.GONE else View.VISIBLE
        loadOrder()
    }

    /**
     * Uses the order's currency, which is empty until loadOrder has found the order.
     */
    private fun amount(value: Double) = AppUtils.formatAmount(value.toString(), "", false, true, order?.selectedCurrency ?: "",
        true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)

    fun loadOrder() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        // An unknown key leaves order null; the lines are still read, but the early return below
        // leaves every view as it was.
        order = db.getInvoiceDetail(orderId).firstOrNull()
        items.clear()
        db.getItemLineInfo(orderId).mapTo(items) { line ->
            val quantity = line.quantity?.toDoubleOrNull() ?: 0.0
            val returned = line.returnValue ?: 0.0
            CartItem().apply {
                pk = line.pk ?: ""
                productCode = line.itemLineToItem ?: ""
                name = line.description ?: ""
                unit = line.unit ?: ""
                price = line.rate ?: "0"
                this.quantity = line.quantity ?: "0"
                tax = line.taxes ?: ""
                discount = line.discount ?: ""
                returnedQuantity = returned
                orderedQuantity = line.quantity ?: "0"
                // What can still be returned, e.g. 5 ordered and 2 returned gives "3.0";
                // openReturn offers only lines where this is above 0.
                maxQuantity = (quantity - returned).toString()
            }
        }
        // Closed before binding, so all the work after this reads only the loaded values.
        db.close()
        val order = order ?: return
        val total = order.total ?: 0.0
        val paid = order.ammountPaid ?: 0.0
        // Overpayment shows as nothing due, e.g. total 100 and paid 120 gives 0.0, which hides the
        // due row and both pay buttons.
        due = maxOf(total - paid, 0.0)
        // Value of returned goods at the line's unit price, e.g. 2 returned at 7.5 gives 15.0; tax
        // and discount are not applied.
        val returned = items.sumOf { it.returnedQuantity * (it.price.toDoubleOrNull() ?: 0.0) }
        with(binding) {
            tvOrderNo.text = "#" + (order.number ?: "")
            // Shows the first of organization, first name, last name that is not blank, not a
            // combination of them.
            tvCustomerName.text = listOfNotNull(order.organization, order.firstName, order.lastName).firstOrNull { it.isNotBlank() } ?: ""
            tvOrderDateHeader.text = AppUtils.formatDate(order.entryDate ?: 0L)
            // Counts order lines, not the quantities on them.
            tvItems.text = "${items.size} ${preferences.getString("ItemsKey", "Items")}"
            tvSubTotalValue.text = amount(order.subTotal ?: 0.0)
            tvTotalValue.text = amount(total)
            tvPaidValue.text = amount(paid)
            tvDueValue.text = amount(due)
            tvReturnValue.text = amount(returned)
            returnLayout.visibility = if (returned > 0) View.VISIBLE else View.GONE
            dueLayout.visibility = if (due > 0) View.VISIBLE else View.GONE
            tvPayAmountValue.text = amount(due)
            tvPayAmountValuePhone.text = amount(due)
            layoutPayAmount.visibility = if (due > 0) View.VISIBLE else View.GONE
            layoutPayAmountPhone.visibility = if (due > 0) View.VISIBLE else View.GONE
            orderDetailRecyclerView.adapter = OrderDetailAdapter(items, Locale.getDefault().toString(), order.selectedCurrency ?: "",
                order.selectedCurrency ?: "", "", requireActivity(), object : OrderDetailAdapter.OrderDetailListener {})
        }
    }

    /** The remainder is paid, or (openSendReceipt) the receipt of what was paid is sent, as PaymentActivity2 does for a sale. */
    private fun pay(openSendReceipt: Boolean) {
        val order = order ?: return
        // Sending a receipt is allowed with nothing due; a payment is not.
        if (!openSendReceipt && due <= 0) return
        val intent = Intent(activity, PaymentActivity2::class.java)
        intent.putExtra("orderPK", orderId)
        intent.putExtra("from", "OrderFragment")
        intent.putExtra("openSendReceipt", openSendReceipt)
        // The amount handed over differs by mode: with total 100 and paid 60, a payment passes
        // 40.0 and a receipt passes 60.0.
        intent.putExtra("total", if (openSendReceipt) order.ammountPaid ?: 0.0 else due)
        intent.putExtra("subtotal", order.subTotal ?: 0.0)
        intent.putExtra("selectedCurrency", order.selectedCurrency ?: "")
        intent.putExtra("selectedCustomerPK", order.invoiceToPeople ?: "")
        // The result arrives in onActivityResult under code 51.
        startActivityForResult(intent, 51)
    }

    /** The receipt goes by WhatsApp to the customer's mobile number: InvoiceActionTask's module 16 uploads its PDF (api/whatsapp_upload). */
    private fun sendWhatsApp() {
        val order = order ?: return
        // the contact's mobile number, in the slot the contact screen reads it from (title)
        val mobile = PeopleDetailStore().loadPeopleDetails(requireActivity(), order.invoiceToPeople ?: "", "ONE", "no").firstOrNull()?.title ?: ""
        // The completion callback does nothing, so the screen is not reloaded after sending.
        InvoiceActionTask(requireActivity(), 16, 0, arrayListOf(orderId), mobile, 0) { }
    }

    private fun openReturn() {
        // Does nothing when every line has already been fully returned.
        if (items.none { (it.maxQuantity.toDoubleOrNull() ?: 0.0) > 0 }) return
        val intent = Intent(activity, ReturnOrderActivity::class.java)
        intent.putExtra("orderPK", orderId)
        // Only lines with a quantity left to return are passed on, copied into a new list for the
        // extra.
        intent.putExtra("orderItemList", ArrayList(items.filter { (it.maxQuantity.toDoubleOrNull() ?: 0.0) > 0 }))
        startActivityForResult(intent, 52)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled payment or return changes nothing, so no reload or broadcast happens.
        if (resultCode == Activity.RESULT_OK && (requestCode == 51 || requestCode == 52)) {
            loadOrder()
            requireActivity().sendBroadcast(Intent("refresh_data").setPackage(requireActivity().packageName))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment holds no views after they are destroyed.
        _binding = null
    }
}
