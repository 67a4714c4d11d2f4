/*
 * Backs a RecyclerView with collapsible groups. The flat positions run through each group row,
 * then its children while that group is expanded, and end with a fixed number of footer rows. The
 * only state is one BooleanArray of expanded flags indexed by group. locate maps a flat position
 * to a group index and child index by walking the groups, and the item count, view types and
 * binding all depend on that walk. Tapping a group row flips its flag, notifies the inserted or
 * removed child range and calls the holder's expand or collapse hook.
 */
package app.expandable

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.Utility.Expandable.models.ExpandableGroup

/** Group row holder; a tap on it expands or collapses its group. */
abstract class BaseExpandableHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun onExpanded() {}
    open fun onCollapsed() {}
}

/**
 * Flat list of groups (each followed by its children while expanded) and then [footerCount]
 * footer rows. All groups start collapsed.
 */
abstract class BaseExpandableAdapter<G : BaseExpandableHolder, C : RecyclerView.ViewHolder, F : RecyclerView.ViewHolder>(
    private val groups: List<ExpandableGroup<*>>, private val footerCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with one false flag per group. If the group list later changes size, isExpanded
     * treats any index past the end as collapsed.
     */
    private var expanded = BooleanArray(groups.size)

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): G
    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): C
    abstract fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): F
    abstract fun onBindGroupViewHolder(holder: G, flatPosition: Int, group: ExpandableGroup<*>?)
    abstract fun onBindChildViewHolder(holder: C, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int)
    abstract fun onBindFooterViewHolder(holder: F?, position: Int)

    /** Keeps the expanded flags in step with the group list, which its owner may have changed. */
    protected fun prepareGroupView() {
        // copyOf pads new slots with false or drops trailing ones, so flags follow the index, not
        // the group. Groups appended at the end start collapsed.
        if (expanded.size != groups.size) expanded = expanded.copyOf(groups.size)
    }

    private fun isExpanded(g: Int) = g < expanded.size && expanded[g]

    /** Group index and child index (-1 for the group row); group index == groups.size for a footer. */
    private fun locate(position: Int): IntArray {
        // Example: group A has 3 children and is expanded, group B is collapsed, and there is 1
        // footer. Position 0 gives (0,-1), 2 gives (0,1), 4 gives (1,-1) and 5 gives (2,0), the
        // footer.
        var p = position
        for (g in groups.indices) {
            if (p == 0) return intArrayOf(g, -1)
            p--
            val n = if (isExpanded(g)) groups[g].itemCount else 0
            if (p < n) return intArrayOf(g, p)
            p -= n
        }
        // Past the last group, the leftover count becomes the footer index, and groups.size in the
        // first slot marks the row as a footer.
        return intArrayOf(groups.size, p)
    }

    override fun getItemCount() =
        groups.indices.sumOf { 1 + if (isExpanded(it)) groups[it].itemCount else 0 } + footerCount

    override fun getItemViewType(position: Int): Int {
        val at = locate(position)
        return if (at[0] == groups.size) FOOTER else if (at[1] < 0) GROUP else CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The listener is set once per created holder and reads the holder's current position on
        // each tap, so a recycled holder toggles the group it now shows.
        GROUP -> onCreateGroupViewHolder(parent, viewType).also { holder ->
            holder.itemView.setOnClickListener { toggle(holder) }
        }
        CHILD -> onCreateChildViewHolder(parent, viewType)
        else -> onCreateFooterViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val at = locate(position)
        when {
            at[0] == groups.size -> onBindFooterViewHolder(holder as F, at[1])
            // The group and child binders receive the flat position, not the group index.
            at[1] < 0 -> onBindGroupViewHolder(holder as G, position, groups[at[0]])
            else -> onBindChildViewHolder(holder as C, position, groups[at[0]], at[1])
        }
    }

    private fun toggle(holder: G) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // Resizes the flags first so that the index written below exists.
        prepareGroupView()
        val g = locate(position)[0]
        val count = groups[g].itemCount
        expanded[g] = !expanded[g]
        if (expanded[g]) {
            // Children sit directly after their group row, so the changed range starts one past it
            // and spans the group's itemCount.
            notifyItemRangeInserted(position + 1, count)
            holder.onExpanded()
        } else {
            notifyItemRangeRemoved(position + 1, count)
            holder.onCollapsed()
        }
    }

    companion object {
        private const val GROUP = 1
        private const val CHILD = 2
        private const val FOOTER = 3
    }
}
