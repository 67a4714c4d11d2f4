/*
 * Lists SettingItemParcel rows, each bound by a PdfSettingViewHolder built with the same
 * visibleName, itemIndex and settingType and one shared listener. That listener forwards a row's
 * applied setting to the DashboardDataLoader argument for argument, passes flag changes to
 * onShowChanged, and drops value-change and apply-all events. setCustomTemplate rebinds every row,
 * so each spinner's enabled state follows the template choice.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.detail.SettingItemParcel
import com.evdedor.timetracker.R

/**
 * Style settings of the template editor, one PdfSettingViewHolder row each. A pick is reported as
 * onSettingChanged(dbKey, pdfKey, choice index, settingType, itemIndex, isAvailable, defaultValue);
 * the rows can be changed only while a custom template is chosen.
 */
class SummaryReportFragment(
    private val activity: Activity,
    private val items: ArrayList<SettingItemParcel>,
    private val visibleName: String,
    private val itemIndex: Int,
    private val settingType: Int,
    private var isCustomTemplate: Boolean,
    private val loader: DashboardDataLoader
) : RecyclerView.Adapter<PdfSettingViewHolder>() {

    interface DashboardDataLoader {
        fun onSettingChanged(key: String?, value: String?, checkBox: Int, settingFor: Int, status: Int, allSettingsFor: String?, position: Int)
        fun onShowChanged(isShow: Boolean)
    }

    /**
     * Created once and handed to every holder, so all rows report through the same loader;
     * arguments pass by position, whatever their names.
     */
    private val rowListener = object : PdfSettingsExpandableAdapter.PdfSettingsListener {
        override fun onSettingsApplied(visibleName: String?, partRef: String?, colorIndex: Int, sizeIndex: Int, maxChildren: Int, key: String?, isChecked: Int) =
            loader.onSettingChanged(visibleName, partRef, colorIndex, sizeIndex, maxChildren, key, isChecked)
        override fun onValueChanged(key: String, value: String) {}
        override fun onFlagChanged(isChecked: Boolean) = loader.onShowChanged(isChecked)
        override fun onApplyAllRequested() {}
    }

    fun setCustomTemplate(isCustom: Boolean) {
        isCustomTemplate = isCustom
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PdfSettingViewHolder(activity,
        LayoutInflater.from(parent.context).inflate(R.layout.pdf_settings_child_layout, parent, false),
        visibleName, itemIndex, settingType, rowListener)

    override fun onBindViewHolder(holder: PdfSettingViewHolder, position: Int) {
        holder.bindSetting(items[position])
        // Applied after bindSetting, so the template choice decides the spinner's enabled state; a
        // row without a spinner is left unchanged.
        holder.spinner?.isEnabled = isCustomTemplate
    }
}
