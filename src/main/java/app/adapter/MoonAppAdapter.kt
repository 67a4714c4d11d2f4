/*
 * Feeds a list widget from a list of string maps, one row per map. Each row shows the map's "name"
 * and "sub_appname" values and treats its "image" value as a drawable resource id. Rows are
 * inflated once and then recycled, with their child views cached in a holder kept on the row's
 * tag, so later binds skip the findViewById lookups.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.evdedor.timetracker.R
import java.util.ArrayList
import java.util.HashMap

class MoonAppAdapter(
    private val mContext: Context,
    resId: Int,
    private val data: ArrayList<HashMap<String, String>>?
) : ArrayAdapter<HashMap<String, String>>(mContext, resId, data!!) {

    /**
     * The count comes from the same list handed to the superclass, so a null list already fails at
     * construction because of the !! there.
     */
    override fun getCount(): Int = data!!.size

    override fun getItem(position: Int): HashMap<String, String> = data!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.moonapp_layout, null)

            viewHolder = ViewHolder().apply {
                title = view.findViewById(R.id.title)
                subtitle = view.findViewById(R.id.subtitle)
                listImage = view.findViewById(R.id.list_image)
            }

            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // A missing key yields null, which leaves the TextView empty.
        viewHolder.title!!.text = data!![position]["name"]
        viewHolder.subtitle!!.text = data[position]["sub_appname"]


        // The "image" entry must hold a decimal integer such as "12"; a missing key becomes the
        // string "null" and toInt throws NumberFormatException.
        val image: Int = data[position]["image"].toString().toInt()
        viewHolder.listImage!!.setImageResource(image)

        return view
    }

    inner class ViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        var listImage: ImageView? = null
    }
}
