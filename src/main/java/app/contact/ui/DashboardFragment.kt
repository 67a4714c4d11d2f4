/*
 * Reads the contact's documents once when the view is created. For each currency it sums what was
 * paid and what remains, then shows each sum as a pie slice with a matching legend row. loadRecent
 * fills the recent-activity list in pages, using the current list size as the offset, so each call
 * appends the next page to the same list the adapter shows.
 */
package app.contact.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.LegendAdapter
import app.adapter.RecentActivityAdapter
import app.databinding.ContactOverviewBinding
import app.detail.AppUtils
import app.template.settings.ScannerFragment
import com.evdedor.Payment.PaymentListingActivity
import com.evdedor.Models.RecentActivityDetail
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import database.DatabaseHelper

/**
 * Overview tab of a contact: paid and due totals of its documents per currency (pie chart and
 * legend; a tap opens the contact's payments) and its recent activity, ten entries at a time (load more).
 */
class DashboardFragment : ScannerFragment() {

    private var binding: ContactOverviewBinding? = null
    private var peoplePk = ""
    /**
     * Grows with each loadRecent call; its size is the offset for the next page.
     */
    private val recent = ArrayList<RecentActivityDetail>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactOverviewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        peoplePk = arguments?.getString("peoplePk", "") ?: ""
        b.tvSalesHeader.text = preferences.getString("SummaryKey", "Summary")
        b.tvRecentActivity.text = preferences.getString("RecentActivityKey", "Recent Activity")
        b.tvLoadMore.text = preferences.getString("LoadMoreKey", "Load More")
        b.tvNoRecords.text = preferences.getString("NoRecordsKey", "No Records")
        b.tvNoActivityRecordFound.text = preferences.getString("NoRecordsKey", "No Records")
        b.loaderLayout.visibility = View.GONE
        b.barChart.visibility = View.GONE
        b.imgChangeChart.visibility = View.GONE
        val db = DatabaseHelper(requireActivity())
        db.open()
        // Paid and due per currency over the contact's documents
        val totals = LinkedHashMap<String, DoubleArray>()
        for (inv in db.getPeopleInvoices(peoplePk, 0)) {
            // Documents without a currency are grouped under "". LinkedHashMap keeps currencies in
            // first-seen order; slot 0 holds paid and slot 1 holds due.
            val t = totals.getOrPut(inv.selectedCurrency ?: "") { DoubleArray(2) }
            val paid = inv.ammountPaid ?: 0.0
            t[0] += paid
            // Due is total minus paid, so total 100 with 40 paid gives 60; an overpaid document
            // lowers its currency's due sum.
            t[1] += (inv.total ?: 0.0) - paid
        }
        db.close()
        val labels = ArrayList<String>()
        val colors = ArrayList<Int>()
        val entries = ArrayList<PieEntry>()
        val palette = intArrayOf(Color.rgb(76, 175, 80), Color.rgb(244, 67, 54))
        // Two rows per currency, paid then due, keep labels, colors and entries aligned by index;
        // two currencies give four slices.
        for ((currency, t) in totals) for (i in 0..1) {
            val label = (if (i == 0) preferences.getString("PaidKey", "Paid") else preferences.getString("DueKey", "Due")) + " " + currency
            labels.add("$label: ${AppUtils.formatAmount(t[i])}")
            colors.add(palette[i])
            entries.add(PieEntry(t[i].toFloat(), label))
        }
        b.tvNoRecords.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        b.pieChartLayout.visibility = if (entries.isEmpty()) View.GONE else View.VISIBLE
        // Data is set even when there are no entries; the chart's layout is hidden in that case.
        b.pieChart.data = PieData(PieDataSet(entries, "").apply { setColors(*colors.toIntArray()) })
        b.pieChart.invalidate()
        b.recyclerLegend.layoutManager = LinearLayoutManager(requireActivity())
        b.recyclerLegend.adapter = LegendAdapter(requireActivity(), labels, colors)
        // The contact's payments (comingFrom 15; a vendor's, contact type 1, as payments made)
        b.pieChartLayout.setOnClickListener {
            startActivity(Intent(requireActivity(), PaymentListingActivity::class.java).putExtra("comingFrom", 15).putExtra("peoplePk", peoplePk)
                .putExtra("comingType", if (arguments?.getInt("selectedContactType") == 1) 19 else 0))
        }
        b.recyclerRecent.layoutManager = LinearLayoutManager(requireActivity())
        b.recyclerRecent.adapter = RecentActivityAdapter(requireActivity(), recent, thirdValue, secondValue, object : RecentActivityAdapter.RecentActivityCallback {
            override fun onInfoClick(view: View, info: String) {}
            override fun onItemClick(position: Int, recentActivity: RecentActivityDetail) {}
        })
        b.tvLoadMore.setOnClickListener { loadRecent() }
        loadRecent()
    }

    private fun loadRecent() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        // recent.size is the offset and "10" the page size; the other arguments are passed as they
        // stand.
        val page = db.GetRecentActivity(recent.size, "", "1", peoplePk, "10")
        db.close()
        recent.addAll(page)
        (binding!!.recyclerRecent.adapter as RecentActivityAdapter).updateList(recent)
        // A page shorter than 10 hides Load More. When exactly 10 rows remain, the button stays
        // visible and the next tap adds nothing and then hides it.
        binding!!.tvLoadMore.visibility = if (page.size < 10) View.GONE else View.VISIBLE
        binding!!.tvNoActivityRecordFound.visibility = if (recent.isEmpty()) View.VISIBLE else View.GONE
    }
}
