/*
 * Shows a flat list of rows where type 0 rows are section headers and every other type is a
 * single-child row, all kept in the one mutable items list. Expanding a header inserts one type 1
 * wrapper row per ChildData directly after it, and collapsing removes the same number of rows, so
 * every later position shifts. Header clicks go through toggleParent, which also records the
 * direction in expandedState so the click handler can swap the arrow icon at once. Child clicks
 * report the row position and trimmed text to ChildClickListener, and the "MI_Pref" theme
 * preference decides the header colours.
 */
package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import com.evdedor.Models.ChildData
import com.evdedor.Models.ParentData
import com.evdedor.timetracker.R

class ExpandableMenuAdapter(private val context: Context, private val items: MutableList<ParentData>, private val listener: ChildClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the direction of the most recent toggle of any header, not per header; the header
     * click handler reads it right after toggleParent to pick the arrow icon.
     */
    private var expandedState = false

    private val preferences: SharedPreferences =
        context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)


    /**
     * Removes one row per ChildData by repeatedly removing index position + 1, which depends on
     * expandParent having inserted exactly that many wrappers directly after the header. Example:
     * header at 2 with 3 children removes index 3 three times, dropping the rows at 3, 4 and 5.
     */
    private fun collapseParent(position: Int) {
        val parentData = items[position]
        val subList = parentData.subList
        items[position].isExpanded = false
        // isExpanded is cleared for any row, but rows are only removed for headers.
        if (items[position].type == 0){

            for (i in subList){
                items.removeAt(position + 1)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The stored isExpanded flag, not the arrow icon, decides whether this expands or collapses.
     */
    private fun toggleParent(data : ParentData, position: Int) {
        if (data.isExpanded) {
            collapseParent(position);
            expandedState = false
        } else {
            expandParent(position)
            expandedState = true;

        }
    }

    /**
     * Wraps each ChildData in a new type 1 ParentData with a one-element subList and inserts it at
     * position + 1, position + 2 and so on, keeping child order. Example: header at 0 with
     * children A, B gives [header, A, B, ...] with old row 1 now at 3.
     */
    private fun expandParent(position: Int) {
        val data = items[position];

        var index = position;

        // These will be the sub items of the parent data item.
        val subList: List<ChildData> = data.subList;

        data.isExpanded = true;

        if (data.type == 0){
            for (subData in subList){
                val subItem = ParentData();

                subItem.type = 1;
                val model = java.util.ArrayList<ChildData>();
                model.add(subData);
                subItem.subList = model;

                index++;
                items.add(index, subItem);

            }
            notifyDataSetChanged()
        }
    }

    interface ChildClickListener{
        fun onChildSelected(position: Int,title : String)
    }

    class ParentViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val title: TextView? = row.findViewById<TextView>(R.id.tvBusinessHeader)
        val headerLayout: LinearLayout? = row.findViewById<LinearLayout>(R.id.ll_header)
        val arrow: ImageView? = row.findViewById<ImageView>(R.id.imgBusinessHeader)
    }

    class ChildViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val childText: TextView? = row.findViewById<TextView>(R.id.tvBottom)
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    /**
     * Ids equal positions, so a row's id changes whenever rows above it are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return  position.toLong() ;
    }

    /**
     * The model type is used directly; onCreateViewHolder treats 0 as a header and any other value
     * as a child.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val data = items[position];
        when (data.type) {
            0 -> (holder as ParentViewHolder).apply {
                title?.text = data.parentTitle
                arrow?.setImageDrawable(ContextCompat.getDrawable(context,
                    if (data.isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more))
                // The captured position is the one from the last bind; this stays current because
                // every expand or collapse calls notifyDataSetChanged and rebinds all rows.
                headerLayout?.setOnClickListener {
                    toggleParent(data, position);

                    if (expandedState){
                        arrow?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand_less))
                    }else {
                        arrow?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand_more))
                    }
                }

                // A header with a title gets the AppUtils alpha-255 colour as background, with
                // black text and arrow in the dark theme and white otherwise; a null title uses
                // the fixed header_report colours.
                if ((data.parentTitle != null)) {
                    headerLayout!!.setBackgroundColor(AppUtils.getAlphaColor(255))
                    if (preferences.getString("themeSelectedColor", "").equals(AppUtils.DARK_THEME)) {
                        title!!.setTextColor (ContextCompat.getColor(context, R.color.black))
                        arrow!!.setColorFilter(ContextCompat.getColor(context, R.color.black))
                    }else {
                        title!!.setTextColor(ContextCompat.getColor(context, R.color.white))
                        arrow!!.setColorFilter(ContextCompat.getColor(context, R.color.white))
                    }

                }else {
                    headerLayout!!.setBackgroundColor(ContextCompat.getColor(context, R.color.header_report))
                    title!!.setTextColor(ContextCompat.getColor(context, R.color.sliding_menu_color))
                    arrow!!.setColorFilter(ContextCompat.getColor(context, R.color.sliding_menu_color))
                }

            } ;
            else -> (holder as ChildViewHolder).apply {
                // Child rows built by expandParent always hold exactly one ChildData; first()
                // throws on an empty subList.
                val subItem = data.subList.first();
                childText?.text = subItem.childTitle
                childText?.setOnClickListener {
                    // Sends the displayed text trimmed; position counts headers and other expanded
                    // rows, not the child's index inside its section.
                    listener.onChildSelected(position, childText.text.toString().trim())
                }
            } ;
        };

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_parent, parent, false)
            return  ParentViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.text_view_layout, parent, false)
            return ChildViewHolder(view)
        }
    }

    /**
     * Positions at or beyond the list size are ignored. A child row passed here is marked expanded
     * but gains no rows, because only type 0 rows insert children.
     */
    fun toggleItem(position: Int) {

        if (position < items.size) {
            toggleParent(items[position],position)
            notifyDataSetChanged()
        }

    }

}
