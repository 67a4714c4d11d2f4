/*
 * Shows a recent-activity feed in a RecyclerView, one row per RecentActivityDetail. Each row's
 * icon is tinted from the saved theme color, and its text and time come from AppUtils helpers. A
 * divider line is sized to the text's line count and hidden on the last row. Row taps and
 * info-icon taps are reported through RecentActivityCallback, with the position read at tap time.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import app.databinding.RecentActivityListRowBinding
import app.detail.AppUtils
import com.evdedor.Models.RecentActivityDetail
import com.evdedor.timetracker.R

class RecentActivityAdapter(val activity: Activity?, recentActivityList : ArrayList<RecentActivityDetail>, val langCode: String, val langCountry: String, private val callBack: RecentActivityCallback) :  RecyclerView.Adapter<RecentActivityAdapter.ViewHolder>() {

    var recentActivityList : ArrayList<RecentActivityDetail> = recentActivityList
        private set

    fun updateList(list : ArrayList<RecentActivityDetail>){

        // Copying the list means later changes to the caller's list are not seen until the next
        // updateList; notifyDataSetChanged then rebinds every row.
        this.recentActivityList = ArrayList(list)
        notifyDataSetChanged()
    }


    /**
     * Implemented by the host; onInfoClick receives the info icon so the host can anchor a popup
     * to it.
     */
    interface RecentActivityCallback{
        fun onInfoClick(view : View,info : String)
        fun onItemClick(position: Int, recentActivity : RecentActivityDetail)
    }

    /**
     * return the size of the list
     */
    override fun getItemCount(): Int {
        return recentActivityList.size
    }

    /**
     * bind the ui to each item
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * will create the view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RecentActivityListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(private val binding: RecentActivityListRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null when activity is null; both theme checks below then fall back, and the icon gets
         * the "#007aff" tint.
         */
        private val prefs: SharedPreferences? = activity?.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        private val utils = AppUtils(activity)

        fun bind() {


            // The row is looked up through absoluteAdapterPosition rather than the position passed
            // to onBindViewHolder.
            val data = recentActivityList[absoluteAdapterPosition]
            val icon = AppUtils.getActivityIcon(activity,data.operation.toInt())

            if (prefs?.getString("themeSelectedColor", "")==AppUtils.themeBlack) {

                icon.setColorFilter(ContextCompat.getColor(activity!!,R.color.black), PorterDuff.Mode.SRC_ATOP)
            }
            else {

                icon.setColorFilter(Color.parseColor(prefs?.getString("themeSelectedColor", "#007aff") ?: "#007aff"), PorterDuff.Mode.SRC_ATOP)

            }
            binding.imgIcon.setImageDrawable(icon)

            val message = AppUtils.getActivityText(activity,
                data.module.toInt(),
                data.operation.toInt(),
                data.name,
                data.extra1,
                data.extra2,
                data.info,
                AppConstants.ownerDetail.ownerEmail
            ) + "."

            binding.tvMainText.text = message

            // Deferred until after layout, because lineCount is 0 before the TextView has been
            // measured. A wrapped message gets a 40dp line and a single line gets 34dp.
            binding.tvMainText.post {
                val params = binding.viewLine.layoutParams
                if (binding.tvMainText.lineCount > 1) params.height = AppUtils.dpToPx(40) else params.height = AppUtils.dpToPx(34)
                binding.viewLine.layoutParams = params
            }

            var time = AppUtils.formatActivityTime(data.createdDate.toLong(), 2, 0, 3, true,
                langCode, langCountry)


            // Only an info string that trims to empty hides the icon; a null info leaves it
            // visible.
            if (data.info?.trim()?.toString().equals("")) {
                binding.ivInfo.visibility = View.GONE
            } else {
                binding.ivInfo.visibility = View.VISIBLE
            }

            // A non-empty extra3 is appended after a bullet, so "Office" turns the formatted time
            // into "<time> • Office".
            time = if (data.extra3 != "") "$time • ${data.extra3}" else time
            binding.tvTime.text = time

            // The last row drops the connector line so the list doesn't trail off below its final
            // entry.
            if (absoluteAdapterPosition == recentActivityList.size - 1) {
                binding.viewLine.visibility = View.GONE
            } else {
                binding.viewLine.visibility = View.VISIBLE
            }

            // The position is read at tap time, so it stays correct if rows shifted after binding.
            binding.linearMain.setOnClickListener {
                callBack.onItemClick(absoluteAdapterPosition,data)
            }

            binding.ivInfo.setOnClickListener {
                callBack.onInfoClick(binding.ivInfo,data.info)
            }

        }



    }

}
