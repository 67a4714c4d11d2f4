/*
 * Feeds grouped settings to an expandable RecyclerView base. Each AppSettingHeader group becomes a
 * header row bound by HeaderViewHolder, and each item in it becomes a child row bound by
 * PdfSettingViewHolder. A footer row carries an apply-to-all button. Every child holder gets the
 * same visibleName, colorIndex, sizeIndex and listener from the constructor. The footer is shown
 * only when groups is non-empty, and its taps reach listener.onApplyAllRequested through a
 * three-second throttle kept in lastClickTime, which all footer bindings share.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import app.detail.SettingItemParcel
import app.expandable.BaseExpandableAdapter
import com.evdedor.Models.AppSettingHeader
import com.evdedor.Utility.Expandable.models.ExpandableGroup
import com.evdedor.timetracker.R

class PdfSettingsExpandableAdapter(
    private val activity: Activity,
    private val groups: ArrayList<AppSettingHeader>,
    private val visibleName: String,
    private val colorIndex: Int,
    private val sizeIndex: Int,
    private val maxChildren: Int,
    private val listener: PdfSettingsListener
) : BaseExpandableAdapter<HeaderViewHolder, PdfSettingViewHolder, PdfSettingsExpandableAdapter.PdfApplyToAllViewHolder>(groups, maxChildren) {

    /**
     * Callbacks for the rows. The adapter itself only calls onApplyAllRequested; the listener is
     * also handed to every PdfSettingViewHolder, which can report the other events.
     */
    interface PdfSettingsListener {
        fun onSettingsApplied(
            visibleName: String?,
            partRef: String?,
            colorIndex: Int,
            sizeIndex: Int,
            maxChildren: Int,
            key: String?,
            isChecked: Int
        )
        fun onValueChanged(key: String, value: String)
        fun onFlagChanged(isChecked: Boolean)
        fun onApplyAllRequested()
    }

    inner class PdfApplyToAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val applyLayout: LinearLayout = view.findViewById(R.id.linearApplyToAll)
        val applyButton: Button = view.findViewById(R.id.btnApplyToAll)

        private val prefs = view.context.getSharedPreferences("MI_Pref", 0)

        /**
         * Builds a rounded button background from the stored theme colour. The black theme value
         * maps to Color.BLACK; any other stored value goes through Color.parseColor, with
         * "#007aff" used when the key is absent.
         */
        init {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = 10f
            if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME_COLOR)
                drawable.setColor(Color.BLACK)
            else
                drawable.setColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")))
            // The label is read from preferences so it can be localised; the English text is only
            // the fallback.
            applyButton.text = prefs.getString("ApplyToAllCompaniesKey", "Apply current settings to all companies")
            applyButton.background = drawable
        }
    }

    /**
     * Elapsed-realtime stamp of the last accepted apply-all tap. It starts at 0, so the first tap
     * passes once the device has been up for more than three seconds.
     */
    private var lastClickTime = 0L

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_setting_header, parent, false)
        prepareGroupView()
        return HeaderViewHolder(activity, view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): PdfSettingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.pdf_settings_child_layout, parent, false)
        return PdfSettingViewHolder(activity, view, visibleName, colorIndex, sizeIndex, listener)
    }

    override fun onBindChildViewHolder(
        holder: PdfSettingViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        // Both casts assume every group is an AppSettingHeader whose items are SettingItemParcel;
        // any other type throws ClassCastException here.
        val header = group as AppSettingHeader
        val item = header.items[childIndex] as SettingItemParcel
        holder.bindSetting(item)
    }

    override fun onBindGroupViewHolder(
        holder: HeaderViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        val header = group as AppSettingHeader
        holder.bindHeader(header)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): PdfApplyToAllViewHolder {
        // parent!! throws NullPointerException if the base ever passes a null parent.
        val inflater = LayoutInflater.from(parent!!.context)
        val view = inflater.inflate(R.layout.apply_to_all, parent, false)
        return PdfApplyToAllViewHolder(view)
    }

    override fun onBindFooterViewHolder(holder: PdfApplyToAllViewHolder?, position: Int) {
        val headerVH = holder as PdfApplyToAllViewHolder

        // With no groups the footer layout is collapsed, so apply-all cannot be tapped on an empty
        // list.
        if (groups.size > 0) {
            headerVH.applyLayout.visibility = View.VISIBLE
        } else {
            headerVH.applyLayout.visibility = View.GONE
        }

        // The listener is reattached on every bind, but each one calls the same method, so all
        // footer instances share one throttle.
        headerVH.applyButton.setOnClickListener { onApplyToAllClick(it) }
    }

    private fun onApplyToAllClick(view: View?) {
        // Ignore repeated taps within three seconds
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000) return
        // Only accepted taps move the stamp. For example, a tap at 10000 ms is accepted, one at
        // 12500 ms is dropped (2500 < 3000), and one at 13000 ms is accepted.
        lastClickTime = SystemClock.elapsedRealtime()
        listener.onApplyAllRequested()
    }
}
