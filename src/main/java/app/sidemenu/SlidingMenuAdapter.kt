/*
 * A RecyclerView adapter that draws a grid of filter cells from a list of SlidingMenuModel,
 * highlights at most one cell with a tint taken from the stored theme colour, and reports taps.
 * Which cell is highlighted depends on three fields together: selectedItem, which matches a
 * model's defaultName, the cleared flag, and selectedPosition. A tap, clearSelection and
 * selectItem each change those fields and then call notifyDataSetChanged, so every visible holder
 * runs bind again. Inside bind, the base corner shape goes on the outer container view, and the
 * tinted or transparent selection layer goes on the inner background view.
 */
package app.sidemenu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DateFilterAdapterBinding
import app.detail.AppUtils
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

/**
 * The context is cast to Activity in several places, so building this adapter with a non-Activity
 * context throws ClassCastException the first time a cell is bound.
 */
class SlidingMenuAdapter(
    val context: Context,
    val list: ArrayList<SlidingMenuModel>,
    var selectedItem: String,
    val itemClick: ItemClickListener
) : RecyclerView.Adapter<SlidingMenuAdapter.ItemViewHolder>() {

    /**
     * When true and selectedItem is empty, no cell is tinted. A tap and selectItem both set it
     * back to false.
     */
    private var cleared = false
    /**
     * Used only while selectedItem is empty and cleared is false. Because it starts at 0, a fresh
     * adapter highlights the first cell.
     */
    private var selectedPosition = 0

    override fun getItemCount() = list.size

    inner class ItemViewHolder(private val binding: DateFilterAdapterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The "themeSelectedColor" entry holds either the AppUtils.DARK_THEME marker or a colour
         * string. It is read again on every bind, so a changed theme shows up on the next rebind.
         */
        private val preferences: SharedPreferences =
            context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        /**
         * Used only to resolve the tint for the dark theme when the system is not in dark mode.
         */
        private var themeHelper = AppUtils(context as Activity)

        fun bind() {
            // absoluteAdapterPosition picks both the model and the corner shape, so the list order
            // must match the layout the corner table expects.
            val dateFilterData = list[absoluteAdapterPosition]
            applyCornerBackground(absoluteAdapterPosition, binding)

            // Only when the dark theme is chosen, the system is in dark mode and the API level is
            // 29 or higher does this stop force-dark on the cell and set the label to white.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.DARK_THEME) {
                if (AppUtils.isDarkMode(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        binding.background.setForceDarkAllowed(false)
                        binding.dateText.setTextColor(Color.WHITE)
                    }
                }
            }

            // The tint is chosen in priority order. Dark theme in night mode uses the
            // blackSelected colour resource. Dark theme otherwise uses the resolved theme colour
            // passed with 40 to AppUtils.withAlpha. Any other value is parsed as a colour, with
            // "#007aff" used when the key is absent. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            val backgroundTintList = when {
                (preferences.getString("themeSelectedColor", "") == AppUtils.DARK_THEME && AppUtils.isDarkMode(context)) -> {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blackSelected))
                }
                preferences.getString("themeSelectedColor", "") == AppUtils.DARK_THEME -> {
                    ColorStateList.valueOf(
                        AppUtils.withAlpha(
                            40,
                            themeHelper.resolveThemeColor(context as Activity),
                        )
                    )
                }
                else -> {
                    ColorStateList.valueOf(
                        AppUtils.withAlpha(
                            40,
                            Color.parseColor(
                                preferences.getString(
                                    "themeSelectedColor",
                                    "#007aff"
                                )
                            )
                        )

                    )
                }
            }

            // A non-empty selectedItem wins over the other two fields. For example, after
            // selectItem("x"), only the cell whose defaultName is "x" is tinted, whatever
            // selectedPosition holds.
            if (selectedItem != "") {
                if (dateFilterData.defaultName == selectedItem) {
                    applyCornerBackgroundWithTint(
                        absoluteAdapterPosition,
                        binding,
                        backgroundTintList
                    )
                } else {
                    // Cells that do not match get a transparent inner layer, so a recycled holder
                    // does not keep an earlier tint. The container keeps the shape set above.
                    binding.background.background =
                        ContextCompat.getDrawable(context, android.R.color.transparent)
                }
            } else if (cleared) {
                // Once cleared, every cell is reset to transparent and keeps only its plain corner
                // shape.
                binding.background.background =
                    ContextCompat.getDrawable(context, android.R.color.transparent)
                applyCornerBackground(absoluteAdapterPosition, binding)
            } else {
                // Fallback branch. With selectedItem empty and cleared false, only the cell at
                // selectedPosition is tinted.
                if (selectedPosition == absoluteAdapterPosition) {
                    applyCornerBackgroundWithTint(
                        selectedPosition,
                        binding,
                        backgroundTintList
                    )
                } else {
                    binding.background.background =
                        ContextCompat.getDrawable(context, android.R.color.transparent)
                    applyCornerBackground(absoluteAdapterPosition, binding)
                }
            }

            // Padding values are raw pixels. Tablets use 20/40 in both orientations.
            val metrics: DisplayMetrics = context.resources.displayMetrics
            val dpi = metrics.densityDpi
            if (AppUtils.isTablet(context as Activity)) {
                when (context.resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        binding.background.setPadding(20, 40, 20, 40)
                    }
                    else -> {
                        binding.background.setPadding(20, 40, 20, 40)
                    }
                }
            } else {

                // On phones, densityDpi 420 to 559 gives 20/50, and 560 or more gives 40/80. Below
                // 420 nothing is set, so the view keeps whatever padding it already has.
                when (dpi) {
                    in 420 until 560 -> {
                        binding.background.setPadding(20, 50, 20, 50)
                    }
                    in 560..Int.MAX_VALUE -> {
                        binding.background.setPadding(40, 80, 40, 80)
                    }
                }
            }

            // The label shows preferenceKey, while selection matching uses defaultName.
            binding.dateText.text = dateFilterData.preferenceKey
            // backgroundTintList is captured from this bind, so the tap tints with the colour that
            // was current when the cell was last bound.
            itemView.setOnClickListener {
                cleared = false
                // Emptying selectedItem before the rebind makes the rebind use the
                // selectedPosition branch. Otherwise a previously named selection would stay
                // highlighted.
                selectedItem = ""
                applyCornerBackgroundWithTint(
                    absoluteAdapterPosition,
                    binding,
                    backgroundTintList
                )
                // The listener always receives isCleared as false here, because cleared was reset
                // just above.
                itemClick.onItemClick(
                    dateFilterData.preferenceKey,
                    dateFilterData.defaultName, cleared, absoluteAdapterPosition
                )
                if (selectedPosition != absoluteAdapterPosition) {
                    selectedPosition =
                        absoluteAdapterPosition
                }
                // Rebinding every cell removes the tint from the previously selected cell and
                // tints the cell now stored in selectedPosition.
                notifyDataSetChanged()

            }
        }
    }

    // Cells at the corners of the grid get a drawable with the matching rounded corner.
    fun applyCornerBackground(
        position: Int,
        binding: DateFilterAdapterBinding
    ) {
        // Tablets map positions 0, 3, 8 and 11 to the four corner shapes. Every other position
        // gets box_border. Phones use a different table.
        if (AppUtils.isTablet(context as Activity)) {
            when (position) {
                0 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                }
                3 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                }
                8 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                }
                11 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                }
                else -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                }
            }
        } else {
            // On phones, 0 and 2 get the top corners and 12 gets the bottom-left corner. No
            // position gets the bottom-right shape.
            when (position) {
                0 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                }
                2 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                }
                // 9 and 11 get the same box_border as the default branch.
                9, 11 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                }
                12 -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                }
                else -> {
                    binding.container.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                }
            }
        }
    }

    /**
     * Same position table as applyCornerBackground, but it sets the shape on the inner background
     * view and tints it. On phones, position 12 gets the bottom-left shape here as well.
     */
    fun applyCornerBackgroundWithTint(
        position: Int,
        binding: DateFilterAdapterBinding,
        backgroundTintList: ColorStateList
    ) {
        // Each branch sets the shape and then the tint, so the tint always sits over the shape
        // chosen for that position.
        if (AppUtils.isTablet(context as Activity)) {
            when (position) {
                0 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                3 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                8 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                11 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                else -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
            }
        } else {
            when (position) {
                0 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                2 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                // 9 and 11 repeat the default box_border. They are tinted like every other branch.
                9 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                11 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                12 -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
                else -> {
                    binding.background.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                    ViewCompat.setBackgroundTintList(binding.background, backgroundTintList)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val binding = DateFilterAdapterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The position argument is not passed on. bind reads absoluteAdapterPosition from the
        // holder instead.
        holder.bind()
    }

    /**
     * With status true, no cell is highlighted. With status false, the highlight falls back to
     * selectedPosition. In both cases selectedItem is emptied, so no name match survives.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection(status: Boolean) {
        cleared = status
        selectedItem = ""
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectItem(item: String) {
        selectedItem = item
        cleared = false
        notifyDataSetChanged()
    }

    /**
     * Called from a cell tap with the cell's preferenceKey, defaultName, the cleared flag and its
     * adapter position.
     */
    interface ItemClickListener {
        fun onItemClick(
            preferenceKey: String,
            defaultName: String,
            isCleared: Boolean,
            adapterPosition: Int
        )
    }
}
