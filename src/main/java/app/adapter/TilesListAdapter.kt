/*
 * Lists EditTitleDetails tiles ordered by trimmed name, ignoring case, and can filter them by a
 * substring of the name or subname. When selectionCount is above 1, an extra apply-to-all row is
 * added at the end. The adapter keeps two lists: allTiles is the full sorted source that the
 * filter searches, and displayedTiles is what gets bound. Filtering replaces only displayedTiles,
 * while replaceTiles resets both. A tile tap hands the current displayedTiles and the row position
 * to TilesListener. The apply-to-all button disables itself and then calls onApplyToAllClicked.
 */
package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import app.detail.EditTitleDetails
import com.evdedor.timetracker.R
import java.util.Collections
import java.util.Locale

class TilesListAdapter(
    private val context: Context,
    private val selectionCount: Int,
    list: ArrayList<EditTitleDetails>?,
    private val listener: TilesListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Readable from outside but replaced only by replaceTiles. It is the list the filter searches.
     */
    var allTiles: ArrayList<EditTitleDetails>
        private set
    /**
     * Row view types: 1 for tiles and 0 for the apply-to-all row. onCreateViewHolder throws for
     * any other value.
     */
    private val tileViewType = 1
    private var applyToAllViewType = 0
    /**
     * The list that getItemCount and onBindViewHolder read. After filtering it may be a subset of
     * allTiles, or allTiles itself.
     */
    var displayedTiles: ArrayList<EditTitleDetails>
    val prefs: SharedPreferences

    interface TilesListener {

        fun onApplyToAllClicked()

        fun onTileClicked(list: ArrayList<EditTitleDetails>, position: Int)
    }

    inner class TilesApplyToAllViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {
        val applyButton : Button = view.findViewById(R.id.btnApplyToAll)
        val applyLayout : LinearLayout = view.findViewById(R.id.linearApplyToAll)

        /**
         * Reads the outer prefs field, which the init block assigns before any holder can be
         * created.
         */
        init {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = 10f
            if (prefs.getString("themeSelectedColor", "") == AppUtils.BLACK_THEME_COLOR)
                drawable.setColor(Color.BLACK)
            else
                drawable.setColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")))
            applyButton.background = drawable
        }

    }

    /**
     * Disables the button before notifying, so later taps do nothing. This adapter never
     * re-enables it. The cast holds because onBindViewHolder attaches this listener only to
     * TilesApplyToAllViewHolder.
     */
    class ApplyToAllClickListener(private val holder: RecyclerView.ViewHolder, private val adapter: TilesListAdapter) : View.OnClickListener {
        override fun onClick(v : View) {
            (holder as TilesApplyToAllViewHolder).applyButton.setEnabled(false)
            adapter.listener.onApplyToAllClicked()
        }
    }

    inner class TileViewHolder(val rowView:  View) : RecyclerView.ViewHolder(rowView) {
        val nameView : TextView = rowView.findViewById(R.id.tiles_name)
        val subnameView : TextView = rowView.findViewById(R.id.tiles_subname)
    }

    class TileNameComparator : Comparator<EditTitleDetails> {
        override fun compare(tiles1: EditTitleDetails, tiles2: EditTitleDetails): Int {
            // Trimming drops leading and trailing spaces and control characters (anything up to '
            // '), then compares ignoring case. For example, "  beta" against "Alpha" becomes
            // "beta" against "Alpha", so Alpha sorts first.
            return tiles1.name.trim { it <= ' ' }.toString().compareTo(tiles2.name.trim { it <= ' ' }.toString(), true)
        }
    }

    init {
        // Both lists are fresh copies of the input, so sorting them leaves the caller's list
        // untouched. A null list makes the ArrayList constructor throw NullPointerException.
        this.displayedTiles = ArrayList(list)
        this.allTiles = ArrayList(list)
        prefs = context.getSharedPreferences("MI_Pref", 0)
        // The lambda and TileNameComparator apply the same ordering, so both lists start out in
        // the same order.
        Collections.sort(displayedTiles) { tiles1, tiles2 -> compareTileNames(tiles1, tiles2) }
        Collections.sort(this.allTiles, TileNameComparator())
    }

    private fun compareTileNames(tiles1: EditTitleDetails, tiles2: EditTitleDetails): Int {
        return tiles1.name.trim { it <= ' ' }.toString().compareTo(tiles2.name.trim { it <= ' ' }.toString(), true)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results: Filter.FilterResults = Filter.FilterResults()
                var matchedTiles: ArrayList<EditTitleDetails> = ArrayList()
                // An empty constraint skips matching and shows everything.
                if (!constraint.toString().equals("", true)) {
                    val iterator: Iterator<EditTitleDetails> = allTiles.iterator()
                    while (iterator.hasNext()) {
                        val tiles : EditTitleDetails = iterator.next()
                        // Matching lowercases both sides in the default locale and checks for a
                        // substring in either name or subname. For example, "ab" matches the name
                        // "Cabin" or the subname "LAB".
                        if (tiles.name.lowercase(
                                    Locale.getDefault()
                                ).contains(constraint.toString().lowercase(
                                    Locale.getDefault()
                                )) || tiles.subname.lowercase(
                                    Locale.getDefault()
                                ).contains(constraint.toString().lowercase(
                                    Locale.getDefault()
                                ))
                        ) {
                            matchedTiles.add(tiles)
                        }
                    }
                } else {
                    // This assigns allTiles itself, not a copy, so displayedTiles and allTiles
                    // become the same list object.
                    matchedTiles = allTiles
                }
                results.values = matchedTiles
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                val values: Any? = results?.values
                if (values != null) {
                    // Filter runs performFiltering off the main thread and publishResults on it,
                    // so swapping the list and notifying happen on the UI thread.
                    displayedTiles = values as ArrayList<EditTitleDetails>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        if(selectionCount > 1)
            // The extra slot is the apply-to-all row. For example, 5 tiles with selectionCount 2
            // give 6 items, and position 5 is the button row.
            return displayedTiles.size+1
        else return displayedTiles.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position, and only when selectionCount > 1, uses the apply-to-all type.
        // All other positions index displayedTiles directly.
        return if (position == itemCount - 1 && selectionCount > 1) applyToAllViewType else tileViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TilesApplyToAllViewHolder) {
            val applyToAllHolder = holder as TilesApplyToAllViewHolder
            applyToAllHolder.applyLayout.setVisibility(View.VISIBLE)
            applyToAllHolder.applyButton.setOnClickListener(ApplyToAllClickListener(holder, this))
            return
        } else if (holder is TileViewHolder) {
            (holder.nameView as TextView).setText(displayedTiles[position].name.trim { it <= ' ' })
            (holder.subnameView as TextView).setText(displayedTiles[position].subname.trim { it <= ' ' })
            // The listener gets the filtered list and a position within it, so it must index
            // displayedTiles, not allTiles.
            holder.rowView.setOnClickListener { listener.onTileClicked(displayedTiles, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == applyToAllViewType) {
            val inflate =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.apply_to_all, parent, false)
            return TilesApplyToAllViewHolder(inflate)
        } else if (viewType == tileViewType) {
            return TileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tileslist_row, parent, false))
        }
        throw RuntimeException("No match for $viewType.")
    }

    /**
     * Both lists are copied but not sorted, so new tiles keep the caller's order. Any active
     * filter is dropped until the filter runs again.
     */
    fun replaceTiles(updatedTiles: ArrayList<EditTitleDetails>?) {
        allTiles = ArrayList(updatedTiles)
        displayedTiles = ArrayList(updatedTiles)
        notifyDataSetChanged()
    }
}
