/*
 * Shows sort choices as tiles and highlights the chosen one with a theme-tinted, rounded-corner
 * background. Each tile's corner shape depends on the list size and the tile's position.
 * onCreateViewHolder inflates a binding, and onBindViewHolder hands it to SortViewHolder.bind.
 * bind sets the base border on rootContainer, works out a tint color from SharedPreferences, then
 * tints layoutBg on the selected tile and clears it on the rest. A tap reports the choice to the
 * listener, switches the adapter from name-based to position-based selection, and redraws every
 * row.
 */
package app.sidemenu

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SortFilterAdapterBinding
import app.detail.AppUtils
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

/**
 * selectedItem holds a defaultName to highlight. While it is non-empty it decides the highlight;
 * once it is the empty string, selectedPosition decides instead. items is read by index on every
 * bind, so its size must match getItemCount at bind time.
 */
class SortMenuAdapter(
    val context: Context,
    val items: ArrayList<SlidingMenuModel>,
    var selectedItem: String,
    val itemClickListener: ItemClickListener ) : RecyclerView.Adapter<SortMenuAdapter.SortViewHolder>() {

    /**
     * Starts at 0, so when the adapter is built with an empty selectedItem, the first tile is
     * highlighted until the user taps another.
     */
    private var selectedPosition: Int = 0

    interface ItemClickListener {
        /**
         * Called on each tap with the tapped item's preferenceKey, which is the text shown, and
         * its defaultName, which is the value bind compares against selectedItem.
         */
        fun onItemSelected(preferenceKey: String, defaultName:String)
    }

    override fun getItemCount(): Int = items.size

    // Picks the corner drawable that matches the item's place in the grid
    fun applyCornerBackground(position: Int, binding: SortFilterAdapterBinding) {
        // Only lists of 8, 5, 4, 3 or 2 items get a background here. For any other size, nothing
        // is assigned to rootContainer.
        when (items.size) {
            // Eight items: positions 0 and 2 take the top corners and 6 and 7 the bottom corners.
            // Every other position, 1 and 3 to 5, gets the plain box border.
            8 -> {
                when (position) {
                    0 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_left_corner
                    )
                    2 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_right_corner
                    )
                    6 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_left_corner
                    )
                    7 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_right_corner
                    )
                    else -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.box_border
                    )
                }
            }
            // Five items: 0 and 2 are the top corners, 3 and 4 the bottom corners, and only
            // position 1 falls to the box border.
            5 -> {
                when (position) {
                    0 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_left_corner
                    )
                    2 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_right_corner
                    )
                    3 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_left_corner
                    )
                    4 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_right_corner
                    )
                    else -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.box_border
                    )
                }
            }
            // Four items: each position maps to its own corner, 0 and 1 on top and 2 and 3 below.
            // No else branch is needed because positions run only from 0 to 3.
            4 -> {
                when (position) {
                    0 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_left_corner
                    )
                    1 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_right_corner
                    )
                    2 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_left_corner
                    )
                    3 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bottom_right_corner
                    )
                }
            }
            // Three items form one row. The ends use shapes rounded on both top and bottom of
            // their outer side, and the middle tile gets the box border.
            3 -> {
                when (position) {
                    0 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_bottom_left_corner
                    )
                    1 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.box_border
                    )
                    2 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_bottom_right_corner
                    )
                }
            }
            // Two items: the left tile is rounded on its left side, top and bottom, and the right
            // tile on its right side.
            2 -> {
                when (position) {
                    0 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_bottom_left_corner
                    )
                    1 -> binding.rootContainer.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.top_bottom_right_corner
                    )
                }
            }
        }
    }

    /**
     * Uses the same size and position mapping as applyCornerBackground, but on layoutBg, the
     * highlight layer. It also sets selectedColor as that view's background tint in every branch,
     * so the highlight keeps the tile's corner shape. For sizes outside 8, 5, 4, 3 and 2, layoutBg
     * is left unchanged.
     */
    fun applyCornerBackgroundWithTint(position: Int, binding: SortFilterAdapterBinding, selectedColor: ColorStateList) {
        when (items.size) {
            8 -> {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    6 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    7 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.box_border
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                }
            }
            5 -> {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    4 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.box_border
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                }
            }
            4 -> {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.bottom_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                }
            }
            3 -> {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_bottom_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.box_border
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_bottom_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                }
            }
            2 -> {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_bottom_left_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.top_bottom_right_corner
                        )
                        ViewCompat.setBackgroundTintList(binding.layoutBg, selectedColor)
                    }
                }
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
        val binding = SortFilterAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SortViewHolder(binding)
    }

    /**
     * The position argument is not passed on; bind reads absoluteAdapterPosition from the holder
     * instead.
     */
    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        holder.bind()
    }

    inner class SortViewHolder(private val binding: SortFilterAdapterBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Mode 0 is Context.MODE_PRIVATE. Each holder looks up the preference file once, when it
         * is created.
         */
        private val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", 0)
        /**
         * Casting context to Activity means the adapter must be built with an Activity context;
         * any other Context throws ClassCastException when the first holder is created.
         */
        private val themeUtils = AppUtils(context as Activity)
        fun bind() {

            // Both the item and the corner lookups use absoluteAdapterPosition, so the layout
            // follows the holder's current place in the adapter.
            val sortByData = items[absoluteAdapterPosition]
            // The base border goes on rootContainer for every tile on every bind, before the
            // selection state is decided.
            applyCornerBackground(absoluteAdapterPosition, binding)

            // The choice has three branches. If the stored theme equals DEFAULT_THEME and dark
            // mode is on, the blackSelected color is used as is. If it is the default theme in
            // light mode, the activity's theme color is passed to AppUtils.withAlpha with 40.
            // Otherwise the stored string is parsed as a color and given the same alpha; when the
            // key is absent, that branch falls back to #007aff.
            val selectedColor =
                if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME && AppUtils.isDarkMode(context)) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blackSelected))
                } else if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
                    ColorStateList.valueOf(AppUtils.withAlpha(40, themeUtils.getThemeColor(context as Activity)))
                } else {
                    ColorStateList.valueOf(AppUtils.withAlpha(40, Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))))
                }

            // Name-based mode: the tile whose defaultName equals selectedItem is tinted. If
            // several items share that name, each of them is tinted.
            if(selectedItem != ""){
                if (sortByData.defaultName == selectedItem) {
                    applyCornerBackgroundWithTint(absoluteAdapterPosition, binding, selectedColor)
                } else {
                    // Unselected tiles get a transparent layoutBg, so only the rootContainer
                    // border set earlier shows.
                    binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
                }
            }else{
                // Position-based mode, used once selectedItem is empty: only the tile at
                // selectedPosition is tinted.
                if (selectedPosition == absoluteAdapterPosition) {
                    applyCornerBackgroundWithTint(selectedPosition, binding, selectedColor)
                } else {
                    binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
                    // Resets the rootContainer corner border after clearing the highlight, so a
                    // recycled view that was tinted before shows only the border.
                    applyCornerBackground(absoluteAdapterPosition, binding)
                }
            }

            val metrics = context.resources.displayMetrics
            // densityDpi is read only to pick phone padding below.
            val density: Int = metrics.densityDpi
            // Padding is given in raw pixels, not dp. Tablets always get 20 px horizontal and 40
            // px vertical, whatever the item count.
            if (AppUtils.isTablet(context as Activity)) {
                binding.layoutBg.setPadding(20, 40, 20, 40)
            } else {
                // On phones, a single row of two or three tiles gets the tightest vertical
                // padding, 18 px.
                if (items.size == 2 || items.size == 3) {
                    binding.layoutBg.setPadding(20, 18, 20, 18)
                } else {
                    // Phones at 560 dpi or more get double the horizontal padding and 80 px
                    // vertically. For example, a 480 dpi phone showing 5 tiles gets 20, 50, 20, 50
                    // instead.
                    if (density >= 560) {
                        binding.layoutBg.setPadding(40, 80, 40, 80)
                    } else {
                        binding.layoutBg.setPadding(20, 50, 20, 50)
                    }
                }
            }
            // The label shows preferenceKey; defaultName is kept only for matching and for the
            // callback.
            binding.txtName.text = sortByData.preferenceKey
            // On tap, the listener is told first, then the local selection state changes, then the
            // list is redrawn.
            itemView.setOnClickListener {
                itemClickListener.onItemSelected(sortByData.preferenceKey, sortByData.defaultName)
                // Clearing selectedItem moves every later bind to position-based selection, so the
                // name passed to the constructor no longer matters.
                selectedItem = ""
                // Tints the tapped tile at once, before the full rebind below repaints it.
                applyCornerBackgroundWithTint(absoluteAdapterPosition, binding, selectedColor)
                if(selectedPosition != absoluteAdapterPosition){
                    selectedPosition = absoluteAdapterPosition
                }
                // Rebinds every row so the previously highlighted tile is cleared to transparent
                // and only selectedPosition stays tinted.
                notifyDataSetChanged()
            }

        }
    }
}
