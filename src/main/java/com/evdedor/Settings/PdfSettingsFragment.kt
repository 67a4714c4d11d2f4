/*
 * Builds the settings screen for one document type. loadItems reads the settings JSON chosen by
 * callFrom, keeps the entries whose isAvailable list names settingFor, and sets each entry's
 * minLength to its stored value or its default. onViewCreated groups those entries by header into
 * AppSettingHeader rows for the expandable adapter, whose callbacks send edits to saveSetting.
 * saveSetting upserts one integer row per key for the company held in preferences. Both arguments
 * are read in onCreateView, before onViewCreated runs, because the JSON choice and every query
 * depend on them.
 */
package com.evdedor.Settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.PdfSettingsExpandableAdapter
import app.databinding.PdfAndAppSettingBinding
import app.detail.AppUtils
import app.detail.SettingItemParcel
import app.template.settings.BaseFragment
import com.evdedor.Models.AppSettingHeader
import com.google.gson.Gson
import constants.AppConstants
import database.DatabaseHelper2
import org.json.JSONArray

/**
 * Per-document PDF (callFrom 1) or app settings of one document type (settingFor): the rows of
 * the settings JSON available for that type, grouped by header, with their stored values. A
 * change is written to the settings table at once.
 */
class PdfSettingsFragment : BaseFragment() {

    private lateinit var binding: PdfAndAppSettingBinding
    private var callFrom = 1
    /**
     * 99 is the value when no type is given; loadItems then skips the isAvailable filter and keeps
     * every entry.
     */
    private var settingFor = 99

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        callFrom = arguments?.getInt("callFrom", 1) ?: 1
        settingFor = arguments?.getInt("settingFor", 99) ?: 99
        binding = PdfAndAppSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val items = loadItems()
        val headers = ArrayList<AppSettingHeader>()
        // Entries without a header share one group under the empty string. distinct keeps
        // first-seen order, so headers A, B, A give group A with entries 1 and 3, then B with
        // entry 2. Each title is the pref stored under the header text, or else the header itself.
        items.map { it.header ?: "" }.distinct().forEach { h ->
            headers.add(AppSettingHeader(h, preferences.getString(h, h), items.filter { (it.header ?: "") == h }))
        }
        binding.noActivityText.visibility = if (headers.isEmpty()) View.VISIBLE else View.GONE
        binding.noActivityText.text = preferences.getString("NoRecordFoundKey", "No record found")
        binding.pdfSettingRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.pdfSettingRecyclerView.adapter = PdfSettingsExpandableAdapter(requireActivity(), headers, "", callFrom, settingFor, 1,
            object : PdfSettingsExpandableAdapter.PdfSettingsListener {
                override fun onSettingsApplied(visibleName: String?, partRef: String?, colorIndex: Int, sizeIndex: Int, maxChildren: Int, key: String?, isChecked: Int) {
                    // visibleName can hold several keys separated by commas, and each non-empty
                    // one is saved with colorIndex, so "a,,b" saves a and b.
                    visibleName.orEmpty().split(",").filter { it.isNotEmpty() }.forEach { saveSetting(it, colorIndex) }
                }
                // Only whole-number text is stored: "12" saves 12, while "abc" is dropped.
                override fun onValueChanged(key: String, value: String) { value.toIntOrNull()?.let { saveSetting(key, it) } }
                override fun onFlagChanged(isChecked: Boolean) {}
                override fun onApplyAllRequested() {}
            })
    }

    /** Rows of the settings JSON whose isAvailable lists this type, each with its stored value in minLength. */
    private fun loadItems(): ArrayList<SettingItemParcel> {
        val list = ArrayList<SettingItemParcel>()
        val db = DatabaseHelper2(requireActivity())
        db.open()
        val json = JSONArray(AppUtils.getTemplateSettingsJson(callFrom))
        for (i in 0 until json.length()) {
            val ob = json.getJSONObject(i)
            // Trimming lets "1, 14" match 14. An entry without isAvailable yields one empty
            // string, which matches no type.
            val available = ob.optString("isAvailable").split(",").map { it.trim() }
            if (settingFor != 99 && !available.contains(settingFor.toString())) continue
            val item = Gson().fromJson(ob.toString(), SettingItemParcel::class.java)
            item.minLength = if (db.hasSetting(settingFor, callFrom, item.dbKey)) db.getSettingValue(settingFor, callFrom, item.dbKey) else item.defaultValue
            list.add(item)
        }
        db.close()
        return list
    }

    private fun saveSetting(key: String, value: Int) = saveSetting(requireActivity(), settingFor, callFrom, key, value)

    companion object {
        fun newInstance(callFrom: Int, settingFor: Int) = PdfSettingsFragment().apply {
            arguments = Bundle().apply { putInt("callFrom", callFrom); putInt("settingFor", settingFor) }
        }

        /** One setting of the type (settingFor) and group (callFrom) for the selected company: updated when stored, else inserted. */
        @JvmStatic
        fun saveSetting(context: Context, settingFor: Int, callFrom: Int, key: String, value: Int) {
            val preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
            val db = DatabaseHelper2(context)
            db.open()
            // Falls back to company 1 when the pref is absent.
            val company = preferences.getString(AppConstants.COMPANY_ID_KEY, "1") ?: "1"
            val now = System.currentTimeMillis()
            // Checking first keeps one row per key, type, group and company. An insert also
            // records the current user id, which is empty when none is stored, and both time
            // fields get the same instant.
            if (db.hasSetting(settingFor, callFrom, key, company))
                db.updateSetting(key, value, settingFor, callFrom, company, "", AppConstants.APP_SOURCE, false, now, now)
            else
                db.insertSetting(key, value, settingFor, callFrom, company, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, now, now)
            db.close()
        }
    }
}
