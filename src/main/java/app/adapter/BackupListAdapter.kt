/*
 * Shows backup files as rows in a list, one row per map in the supplied list, with the file name,
 * size and date/time read from the keys "filename", "filesize" and "filedatetime". getView
 * inflates layout_row_backuplist only when no recycled row is offered. It caches that row's three
 * TextViews in a ViewHolder stored as the view's tag, and on reuse takes them back from the tag
 * before writing the texts.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.evdedor.timetracker.R

class BackupListAdapter(private var activity: Activity, resource: Int, private var items: ArrayList<HashMap<String, String>>) : ArrayAdapter<HashMap<String, String>>(activity, resource, items) {


    /**
     * Holds one row's TextViews so a recycled row is filled without repeating the findViewById
     * lookups.
     */
    inner class ViewHolder {

        var fileNameView: TextView? = null
        var dateTimeView: TextView? = null
        var fileSizeView: TextView? = null
    }

    override fun getCount(): Int {
        return items.size
    }


    /**
     * The id is just the position, so an id follows the slot and not the backup entry when the
     * list changes.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View?
        val holder: ViewHolder

        if (convertView == null) {
            val vi = activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            view = vi.inflate(R.layout.layout_row_backuplist, null)

            holder = ViewHolder()
            holder.fileNameView = view.findViewById<View>(R.id.txtview_filename) as TextView
            holder.dateTimeView = view.findViewById<View>(R.id.txtview_file_date_time) as TextView
            holder.fileSizeView = view.findViewById<View>(R.id.txt_filesize) as TextView
            view.tag = holder

        } else {
            view = convertView
            // This cast depends on every row view being built by the branch above, which always
            // stores a ViewHolder as the tag.
            holder = view.tag as ViewHolder
        }
        val leadId = items[position]
        holder.fileNameView!!.text = leadId["filename"]
        holder.fileSizeView!!.text= leadId["filesize"]
        holder.dateTimeView!!.text= leadId["filedatetime"]


        return view
    }

}
