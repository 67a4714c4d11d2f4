/*
 * Builds the order list from the local database. Each active invoice of type 2 becomes a
 * PaymentDetails row whose fields carry the order's values as strings; the rows are sorted newest
 * first and grouped under one DateHeader per calendar day. loadOrders runs when the view is
 * created, on each refresh_data broadcast and when the detail activity returns with code 45. The
 * selected order is kept in OrderContainerFragment.currentOrderKey, which the detail pane reads.
 * On tablets the target fragment is told to show it by an onActivityResult call with code 44.
 */
package app.orders

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.OrderListAdapter
import app.checkout.OrderDetailActivity
import app.databinding.OrderListBinding
import app.detail.AppUtils
import app.detail.PaymentDetails
import app.model.BaseRow
import app.model.DateHeader
import app.model.ItemRow
import database.DatabaseHelper2
import org.json.JSONObject
import java.util.Calendar

/**
 * The orders (invoices of type 2), newest day first under date headers, with search. A tap opens
 * the order: in the tablet pane through the container (request 44), else in OrderDetailActivity.
 */
class OrderListFragment : Fragment() {
    private var _binding: OrderListBinding? = null
    private val binding get() = _binding!!
    private var adapter: OrderListAdapter? = null

    /**
     * Reloads when OrderFragment broadcasts refresh_data after a payment or a return.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = loadOrders()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = OrderListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        binding.ordersTitleText.text = preferences.getString("OrdersKey", "Orders")
        binding.noRecordText.text = preferences.getString("NoOrdersKey", "No Orders")
        binding.orderRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // Filtering is left to the adapter's filter on every keystroke; submit returns
                // false and adds nothing.
                adapter?.filter?.filter(newText ?: "")
                return true
            }
        })
        val filter = IntentFilter("refresh_data")
        // From Android 13 the receiver is registered as not exported; OrderFragment's broadcast
        // still arrives because it is addressed to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else requireActivity().registerReceiver(refreshReceiver, filter)
        loadOrders()
    }

    fun loadOrders() {
        // A call after the fragment has left its activity does nothing.
        val activity = activity ?: return
        val db = DatabaseHelper2(activity)
        db.openDatabase()
        // PaymentDetails fields hold order values as strings: accountId the key, priority the
        // number, status the customer name, website the entry time in millis, timezone the total,
        // code the paid amount, reference the status.
        val orders = db.dbQueries.getInvoiceInfoPeople("active", 2).map { row ->
            PaymentDetails().apply {
                accountId = row.pk
                priority = row.number
                status = listOfNotNull(row.organization, row.firstName, row.lastName).firstOrNull { it.isNotBlank() } ?: ""
                website = (row.entryDate ?: 0L).toString()
                timezone = (row.total ?: 0.0).toString()
                code = (row.ammountPaid ?: 0.0).toString()
                reference = row.invoiceStatus ?: ""
                currencyCode = row.selectedCurrency ?: ""
                currencySymbol = ""
                // The payment_str of the paymentTypes JSON; a missing or unreadable value gives an
                // empty note.
                note = row.paymentTypes?.let { runCatching { JSONObject(it).optString("payment_str") }.getOrNull() } ?: ""
                // One extra query per order: locked is true when any of its lines has something
                // returned.
                locked = db.getItemLineInfo(row.pk).any { (it.returnValue ?: 0.0) > 0 }
            }
        }.sortedByDescending { it.website!!.toLong() }
        db.closeDatabase()

        val rows = ArrayList<BaseRow>()
        // groupBy keeps first-appearance order, so days stay newest first and each day's orders
        // keep their newest-first order; orders at 18:30 and 09:00 on one day share that day's
        // midnight key.
        orders.groupBy { dayStart(it.website!!.toLong()) }.forEach { (day, dayOrders) ->
            rows.add(DateHeader().apply { timestamp = day.toString(); isToday = DateUtils.isToday(day) })
            dayOrders.forEach { order -> rows.add(ItemRow().apply { item = order }) }
        }
        // Only fills in a selection when none exists, taking the newest order.
        if (OrderContainerFragment.currentOrderKey.isEmpty() && orders.isNotEmpty())
            OrderContainerFragment.currentOrderKey = orders[0].accountId ?: ""
        val parts = AppUtils.toDecimalPlacesRoundID().split(",")
        // Passed as decimal separator, thousands separator, decimal places: the reverse of the
        // split order.
        adapter = OrderListAdapter(rows, ArrayList(orders), activity, parts[2], parts[1], parts[0]) { accountId, selected, unselected ->
            openOrder(accountId, selected, unselected)
        }
        binding.orderRecyclerView.adapter = adapter
        binding.noRecordLayout.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        binding.orderRecyclerView.visibility = if (orders.isEmpty()) View.GONE else View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.loadingText.visibility = View.GONE
        // On a tablet the detail pane is told to show the current order after each reload.
        if (AppUtils.isTablet(activity) && orders.isNotEmpty()) targetFragment?.onActivityResult(44, Activity.RESULT_OK, null)
    }

    /**
     * Midnight of that day in the device's time zone, the key that groups orders by day.
     */
    private fun dayStart(millis: Long) = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * selected and unselected are adapter positions, redrawn so the highlight moves from the old
     * row to the new one.
     */
    private fun openOrder(accountId: String, selected: Int, unselected: Int) {
        OrderContainerFragment.currentOrderKey = accountId
        if (AppUtils.isTablet(requireActivity()) && targetFragment != null) {
            adapter?.notifyItemChanged(unselected)
            adapter?.notifyItemChanged(selected)
            targetFragment!!.onActivityResult(44, Activity.RESULT_OK, null)
        } else {
            // Without the tablet pane the order opens in its own activity; its return reloads the
            // list.
            startActivityForResult(Intent(activity, OrderDetailActivity::class.java).putExtra("selectedOrderID", accountId), 45)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the result code, since the order may have changed either way.
        if (requestCode == 45) loadOrders()
    }

    override fun onDestroyView() {
        // Registered in onViewCreated, so each view lifetime registers and unregisters exactly
        // once.
        requireActivity().unregisterReceiver(refreshReceiver)
        super.onDestroyView()
        _binding = null
    }
}
