/*
 * Lists twelve fixed document types, each titled by the pref stored under its title key. A tap
 * replaces the fragment in R.id.container with PdfSettingsFragment for that type id and the same
 * callFrom. The array order is the display order.
 */
package com.evdedor.Settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.AppSettingsAdapter
import app.databinding.AppSettingModulesBinding
import app.template.settings.BaseFragment
import com.evdedor.Models.AppSettingsModel
import com.evdedor.timetracker.R

/** List of document types; a tap opens their PdfSettingsFragment in the same container. */
class SettingsListFragment : BaseFragment() {

    private lateinit var binding: AppSettingModulesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AppSettingModulesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to group 1 when no arguments were set.
        val callFrom = arguments?.getInt("callFrom", 1) ?: 1
        // Title key and English fallback per document type id.
        val types = arrayOf(1 to ("InvoiceKey" to "Invoice"), 14 to ("SalesReceiptKey" to "Sales Receipt"), 13 to ("ProformaInvoiceKey" to "Proforma Invoice"),
            2 to ("EstimateKey" to "Estimate"), 16 to ("DeliveryChallanKey" to "Delivery Challan"), 3 to ("PurchaseOrderKey" to "Purchase Order"),
            17 to ("BillKey" to "Bill"), 19 to ("PaymentMadeKey" to "Payment Made"), 18 to ("DebitNoteKey" to "Debit Note"),
            4 to ("CreditNoteKey" to "Credit Note"), 7 to ("PaymentReceiptKey" to "Payment Receipt"), 8 to ("StatementKey" to "Statement"))
        // A null pref value is replaced by the English text, so every row has a title.
        val modules = ArrayList(types.map { AppSettingsModel(preferences.getString(it.second.first, it.second.second) ?: it.second.second, it.first) })
        binding.recyclerViewAppSettingModules.layoutManager = LinearLayoutManager(requireActivity())
        binding.recyclerViewAppSettingModules.adapter = AppSettingsAdapter(requireActivity(), modules, object : AppSettingsAdapter.OnSettingSelectedListener {
            override fun onSettingSelected(type: Int) {
                // commitAllowingStateLoss lets the swap run even after the activity has saved its
                // state, at the risk of the change being lost on restore. No back-stack entry is
                // added, so Back does not return to this list.
                parentFragmentManager.beginTransaction().replace(R.id.container, PdfSettingsFragment.newInstance(callFrom, type)).commitAllowingStateLoss()
            }
        })
    }

    companion object {
        fun newInstance(callFrom: Int, settingFor: Int, isComingFrom: String) = SettingsListFragment().apply {
            arguments = Bundle().apply { putInt("callFrom", callFrom); putInt("settingFor", settingFor); putString("isComingFrom", isComingFrom) }
        }
    }
}
