/*
 * Shows attached files in a RecyclerView, one row per FileInfo with its name and type, and
 * forwards taps to the OnItemClickListener passed in. The adapter holds the caller's own list
 * rather than a copy, so the row count and bound data follow that list whenever the RecyclerView
 * next asks. Each tap hands the listener the row's position plus the type, name, path and uri of
 * the entry.
 */
package app.adapter

import android.app.Activity
import android.content.SharedPreferences
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import app.detail.FileInfo
import com.evdedor.timetracker.R

class AttachmentAdapter(context1: Activity, objAttachments: ArrayList<FileInfo>, onItemClickLister: OnItemClickListener) : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {
    private val activity = context1
    private val helper = AppUtils(activity)
    private lateinit var prefs: SharedPreferences
    val listener = onItemClickLister
    /**
     * This is the same list object the caller passed in; the caller's changes show up here once
     * the caller notifies the adapter.
     */
    val attachments: ArrayList<FileInfo> = objAttachments


    override fun getItemCount(): Int {
        return attachments.size
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        holder.fileNameView.text = attachments[position].getName()
        holder.fileTypeView.text = attachments[position].getType()
        // A close-icon tap goes through onItemClick below to the listener's onItemClick; the
        // lambda captures the position from bind time, which is the index used to read the file
        // data.
        holder.closeIcon.setOnClickListener { onItemClick(this,holder,position,it) }
        // A tap on the row body goes to the listener's onItemRemove. The position reported is the
        // holder's current absolute adapter position, while the file fields are read at the
        // bind-time position.
        holder.mainLayout.setOnClickListener { listener.onItemRemove(holder.absoluteAdapterPosition,attachments[position].getType(),attachments[position].getName(),attachments[position].getPath(),attachments[position].getUri()) }
    }

    private fun onItemClick(adapter: AttachmentAdapter, holder: AttachmentAdapter.AttachmentViewHolder, position: Int, it: View) {
        adapter.listener.onItemClick(holder.absoluteAdapterPosition,adapter.attachments[position].getType(),adapter.attachments[position].getName(),adapter.attachments[position].getPath(),adapter.attachments[position].getUri())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_raw_attachment, parent, false)
        val viewHolder = AttachmentViewHolder(view)
        prefs = activity.getSharedPreferences("MI_Pref", 0)

        return viewHolder
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int,type: String, fileName: String, path: String, uri: Uri)
        fun onItemRemove(pos: Int,type: String, fileName: String, path: String, uri: Uri)
    }

    /**
     * Looks up the four row views once for each inflated row, so binding only sets text and
     * listeners.
     */
    class AttachmentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val fileTypeView = itemView.findViewById<View>(R.id.tv_file_type) as TextView
        val fileNameView = itemView.findViewById<View>(R.id.tv_file_name) as TextView
        val closeIcon = itemView.findViewById<View>(R.id.ic_close) as ImageView
        val mainLayout = itemView.findViewById<View>(R.id.mainLayout) as LinearLayout

    }
}
