/*
 * Lists dashboard menu groups, each row showing a group name above its own nested vertical list.
 * onBindViewHolder passes the work to MenuViewHolder.bind, which builds a SlidingMenuAdapter2 over
 * that group's entries. It hands on the same MenuItemClickListener, so picks from every nested
 * list reach the one listener given to this adapter.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SummaryFloatingDialogBinding2
import app.detail.AppUtils
import com.evdedor.Models.DashboardMenuData

class DashboardMenuAdapter(val context: Context, private val menus: java.util.ArrayList<DashboardMenuData>, val itemClick: MenuItemClickListener) : RecyclerView.Adapter<DashboardMenuAdapter.MenuViewHolder>() {
    override fun getItemCount(): Int {
        return menus.size
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val binding = SummaryFloatingDialogBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return MenuViewHolder(binding)
    }

    interface MenuItemClickListener {
        fun onItemSelected(item: String)
    }

    inner class MenuViewHolder(private val binding: SummaryFloatingDialogBinding2) :
        RecyclerView.ViewHolder(binding.root) {
        private val prefs: SharedPreferences

        private val helper: AppUtils

        init {
            prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            // The cast needs the adapter's context to be an Activity; any other Context throws
            // ClassCastException when a holder is created.
            helper = AppUtils(context as Activity)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun bind(){
            // Reads the row from absoluteAdapterPosition and builds a new nested adapter and
            // layout manager on every bind.
            val currentItem = menus[absoluteAdapterPosition]

            binding.bottomText.text = currentItem.menuName
            val adapter = SlidingMenuAdapter2(context, currentItem.list, itemClick)
            val layoutManager = LinearLayoutManager(binding.root.context)
            binding.dashboardMenuRecyclerView.layoutManager = layoutManager
            binding.dashboardMenuRecyclerView.adapter = adapter
        }
    }


}
