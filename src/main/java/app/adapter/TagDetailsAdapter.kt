/*
 * Shows each TemplateTagValue as a "tag:" label beside a value read from the "MI_Pref"
 * preferences. The holder's init colours the label with the stored theme colour. Each bind can
 * then override both colours when the stored theme equals AppUtils.defaultThemeColor.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import com.evdedor.Models.TemplateTagValue
import com.evdedor.timetracker.R

class TagDetailsAdapter(
    private val activity: Activity,
    private val tagDetailsList: ArrayList<TemplateTagValue>
) : RecyclerView.Adapter<TagDetailsAdapter.TagViewHolder>() {

    /**
     * Opened once per adapter and read both by the holders' init blocks and by every bind.
     */
    val preferences: SharedPreferences =
        activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    override fun getItemCount(): Int {
        return tagDetailsList.size
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val item = tagDetailsList[position]

        val value = item.defaultName
        // A tag of "Client" is shown as "Client:".
        holder.tagView.text =
            String.format("%s:", item.tag)
        // A title stored under gartaLinKey wins; defaultName is shown only when nothing is
        // stored for that key.
        holder.valueView.text = preferences.getString(item.gartaLinKey, value)

        // When the stored theme matches the default, the value turns black and the tag gray,
        // replacing the theme colour set in init. Otherwise the colours are left as they were.
        if (preferences.getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            holder.valueView.setTextColor(activity.resources.getColor(R.color.black))
            holder.tagView.setTextColor(activity.resources.getColor(R.color.gray))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_tag_details, parent, false)
        return TagViewHolder(view)
    }


    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tagView: TextView = itemView.findViewById(R.id.txtTag)
        val valueView: TextView = itemView.findViewById(R.id.txtValue)

        init {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // stored value must be a valid colour. "#007aff" is used when nothing is stored.
            tagView.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))

        }
    }

}
