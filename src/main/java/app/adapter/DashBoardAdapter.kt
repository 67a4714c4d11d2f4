/*
 * Feeds a RecyclerView with dashboard rows, where each outer list entry is one row and each inner
 * list holds that row's tiles. getItemViewType picks the same type for every position from
 * AppUtils.isTablet. Phones use FourItemViewHolder, which fills up to four tiles from one inner
 * list. Tablets use OneItemViewHolder, which shows only the first entry of each inner list and
 * spaces dividers by row width. In both layouts a tap passes the tapped entry's category to the
 * OnItemClickListener, which the three-argument constructor must supply together with the activity
 * and data that the binding code dereferences.
 */
package app.adapter

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DashboardAdapterPhoneBinding
import app.databinding.DashboardAdapterTabletBinding
import app.detail.AppUtils
import com.evdedor.Models.DashBoardModel

class DashBoardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only by the three-argument constructor; used for the tablet check, the dark-theme check
     * and the screen orientation.
     */
    var activity: Activity? = null
        private set
    /**
     * Each inner list is one row: the phone layout reads indexes 0 to 3 of it, the tablet layout
     * only index 0.
     */
    var dataList: List<List<DashBoardModel>>? = null
        private set
    private lateinit var screenUtils: AppUtils

    var itemClickListener: OnItemClickListener? = null
        private set

    constructor()

    constructor(
        activity: Activity,
        dataList: List<List<DashBoardModel>>,
        itemClickListener: OnItemClickListener
    ) {
        this.screenUtils = AppUtils(activity)
        this.activity = activity
        this.dataList = dataList
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }

    /**
     * The position is ignored, so all rows share one layout: 1 on tablets, 0 otherwise.
     * onCreateViewHolder maps 0 to the phone layout and any other value to the tablet layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (AppUtils.isTablet(activity)) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The holder's class decides which bind runs, and bind looks up its own row through
        // absoluteAdapterPosition instead of using the position argument.
        if (holder is FourItemViewHolder) {
            holder.bind()
        } else if (holder is OneItemViewHolder) {
            holder.bind()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the RecyclerView without attaching it, since the RecyclerView attaches it itself.
            val binding = DashboardAdapterPhoneBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            FourItemViewHolder(binding)
        } else {
            val binding = DashboardAdapterTabletBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            OneItemViewHolder(binding)
        }
    }


    /**
     * Phone row: up to four tiles, each a header, a value and a click area bound to one fixed
     * index of the inner list.
     */
    inner class FourItemViewHolder(private val binding: DashboardAdapterPhoneBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each handler reads a fixed index. bind leaves slots without an entry GONE or INVISIBLE,
         * and such views get no taps, so the index exists whenever a handler runs.
         */
        private fun onFirstItemClick(
            adapter: DashBoardAdapter,
            list: List<DashBoardModel>,
            v: View
        ) {
            adapter.itemClickListener!!.onItemClick(list[0].category)
        }

        private fun onSecondItemClick(
            adapter: DashBoardAdapter,
            list: List<DashBoardModel>,
            v: View
        ) {
            adapter.itemClickListener!!.onItemClick(list[1].category)
        }

        private fun onThirdItemClick(
            adapter: DashBoardAdapter,
            list: List<DashBoardModel>,
            v: View
        ) {
            adapter.itemClickListener!!.onItemClick(list[2].category)
        }

        private fun onFourthItemClick(
            adapter: DashBoardAdapter,
            list: List<DashBoardModel>,
            v: View
        ) {
            adapter.itemClickListener!!.onItemClick(list[3].category)
        }

        fun bind() {
            val adapter = this@DashBoardAdapter
            val list: List<DashBoardModel>? =
                adapter.dataList?.get(absoluteAdapterPosition)

            // Rows are recycled, so every branch below sets the visibility of each slot and
            // divider explicitly; otherwise a short row would keep tiles from the row bound before
            // it.
            list?.let { list ->
                if (list.isEmpty()) {
                    binding.layoutFirst.visibility = View.GONE
                } else {
                    binding.layoutFirst.visibility = View.VISIBLE
                    binding.tvFirstHeader.text = list[0].header
                    binding.tvFirstHeader.setTextColor(list[0].color)
                    binding.tvFirstValue.text = list[0].value
                }
                // Example for size 1: slot one is shown, and slot two and its divider are GONE, so
                // the single tile takes the row alone.
                if (list.size > 1) {
                    binding.layoutSecond.visibility = View.VISIBLE
                    binding.tvSecondHeader.text = list[1].header
                    binding.tvSecondHeader.setTextColor(list[1].color)
                    binding.tvSecondValue.text = list[1].value
                    binding.secondDivider.visibility = View.VISIBLE
                    binding.layoutSecond.isEnabled = true
                } else {
                    if (list.isNotEmpty()) {
                        binding.secondDivider.visibility = View.GONE
                        binding.layoutSecond.visibility = View.GONE
                    } else {
                        binding.secondDivider.visibility = View.INVISIBLE
                        binding.layoutSecond.visibility = View.INVISIBLE
                        binding.layoutSecond.isEnabled = false
                    }
                }
                if (list.size > 2) {
                    binding.layoutThird.visibility = View.VISIBLE
                    binding.tvThirdHeader.text = list[2].header
                    binding.tvThirdHeader.setTextColor(list[2].color)
                    binding.tvThirdValue.text = list[2].value
                } else {
                    binding.layoutThird.visibility = View.GONE
                }
                // firstDivider follows the fourth slot. With 4 entries it is shown. With 3, slot
                // four and the divider are INVISIBLE, so they keep their space and the third tile
                // is not stretched. With 2 or fewer, both are GONE.
                if (list.size > 3) {
                    binding.layoutFourth.visibility = View.VISIBLE
                    binding.tvFourHeader.text = list[3].header
                    binding.tvFourHeader.setTextColor(list[3].color)
                    binding.tvFourValue.text = list[3].value
                    binding.firstDivider.visibility = View.VISIBLE
                    binding.layoutFourth.isEnabled = true
                } else {
                    if (list.size > 2) {
                        binding.layoutFourth.visibility = View.INVISIBLE
                        binding.layoutFourth.isEnabled = false
                        binding.firstDivider.visibility = View.INVISIBLE
                    } else {
                        binding.layoutFourth.visibility = View.GONE
                        binding.layoutFourth.isEnabled = false
                        binding.firstDivider.visibility = View.GONE
                    }
                }
                // On API 29 and later in dark theme the values are forced to white. Nothing here
                // resets them otherwise, so their color comes from the layout.
                if (AppUtils.isDarkTheme(adapter.activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    binding.tvFirstValue.setTextColor(Color.WHITE)
                    binding.tvSecondValue.setTextColor(Color.WHITE)
                    binding.tvThirdValue.setTextColor(Color.WHITE)
                    binding.tvFourValue.setTextColor(Color.WHITE)
                }
                // The listeners capture this bind's list, so a rebind replaces them and a tap
                // always reports the row currently shown.
                binding.layoutFirst.setOnClickListener { v ->
                    onFirstItemClick(
                        adapter,
                        list,
                        v
                    )
                }
                binding.layoutSecond.setOnClickListener { v ->
                    onSecondItemClick(
                        adapter,
                        list,
                        v
                    )
                }
                binding.layoutThird.setOnClickListener { v ->
                    onThirdItemClick(
                        adapter,
                        list,
                        v
                    )
                }
                binding.layoutFourth.setOnClickListener { v ->
                    onFourthItemClick(
                        adapter,
                        list,
                        v
                    )
                }

            }

        }
    }

    /**
     * Tablet row: a single tile per adapter position, with a trailing divider that is hidden at
     * the end of each visual row.
     */
    inner class OneItemViewHolder(private val binding: DashboardAdapterTabletBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun onSingleItemClick(
            adapter: DashBoardAdapter,
            list: List<DashBoardModel>,
            v: View
        ) {
            adapter.itemClickListener!!.onItemClick(list[0].category)
        }


        fun bind() {
            val adapter = this@DashBoardAdapter
            val list: List<DashBoardModel>? =
                adapter.dataList?.get(absoluteAdapterPosition)

            list?.let { list ->

                binding.tvTabletHeader.text = list[0].header
                binding.tvTabletHeader.setTextColor(list[0].color)
                binding.tvTabletValue.text = list[0].value
                if (AppUtils.isDarkTheme(adapter.activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    binding.tvTabletValue.setTextColor(Color.WHITE)
                }
                // Hide the divider after the last item of a row (5 per row in landscape, 4 in portrait) and after the last item
                if (adapter.activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Example in landscape: positions 4, 9 and 14 satisfy (p + 1) % 5 == 0 and
                    // lose the divider. With 7 items, positions 0 to 3 and 5 show it, and 4 and 6
                    // (the last) hide it.
                    if (absoluteAdapterPosition > 0 && (absoluteAdapterPosition + 1) % 5 == 0) {
                        binding.tabletDivider.visibility = View.GONE
                    } else {
                        if (absoluteAdapterPosition < adapter.dataList!!.size - 1) {
                            binding.tabletDivider.visibility = View.VISIBLE
                        } else {
                            binding.tabletDivider.visibility = View.GONE
                        }
                    }
                } else {
                    // Example in portrait: positions 3, 7 and 11 end a row of four and hide the
                    // divider.
                    if (absoluteAdapterPosition > 0 && (absoluteAdapterPosition + 1) % 4 == 0) {
                        binding.tabletDivider.visibility = View.GONE
                    } else {
                        if (absoluteAdapterPosition < adapter.dataList!!.size - 1) {
                            binding.tabletDivider.visibility = View.VISIBLE
                        } else {
                            binding.tabletDivider.visibility = View.GONE
                        }
                    }
                }
                // The whole row is the tap target and reports the first entry's category.
                itemView.setOnClickListener { v -> onSingleItemClick(adapter, list, v) }

            }
        }
    }

    /**
     * Gets the category of the tapped DashBoardModel.
     */
    interface OnItemClickListener {
        fun onItemClick(category: Int)
    }


}
