/*
 * Backs a RecyclerView of status filter rows that the user can check and uncheck, drawing each row
 * as one cell of a grid whose outer cells get rounded corners. The adapter keeps displayList,
 * built from the constructor list, and bind() reads the row at the holder's current position to
 * choose corner shapes, highlight tint, padding, text color and an icon from SharedPreferences and
 * AppUtils. A click flips the item's checked flag, redraws that row and then calls
 * notifyDataSetChanged() so every row is bound again. setAllChecked() does the same for all items
 * at once. Corner shapes depend on both the item count and whether AppUtils reports a tablet, so
 * only the counts 2, 3, 4, 5, 8, 9 and 11 get shaped cells.
 */
package app.sidemenu

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.evdedor.Models.MultipleStatusModel
import com.evdedor.timetracker.R

import app.databinding.StatusFilterItemBinding
import app.detail.AppUtils

/**
 * The context must be an Activity, because the holder's fields, bind() and both corner helpers
 * cast it with as Activity, and that cast throws ClassCastException for any other Context. Items
 * are changed in place through setChecked(), so the caller's own objects carry the checked state
 * out of the adapter.
 */
class StatusAdapter(val context: Context, private val list: ArrayList<MultipleStatusModel>, private val itemClick: OnItemClickListener): RecyclerView.Adapter<StatusAdapter.StatusViewHolder>() {

    /**
     * A new ArrayList holding the same item objects as list, so toggling an item here also changes
     * it in list, while adding or removing entries here leaves list as it was. The row count,
     * bind() and both corner helpers all read this list.
     */
    val displayList = ArrayList(list)

    /**
     * Inner, so it can read the adapter's context, displayList and helper methods, and call
     * notifyDataSetChanged() from its click listener.
     */
    inner class StatusViewHolder(private val binding: StatusFilterItemBinding): RecyclerView.ViewHolder(binding.root) {
        // Opened once per holder. The same file supplies themeSelectedColor and the status label
        // keys, which bind() passes on to the color and icon helpers.
        private val preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        // Built once per holder from the Activity. bind() uses it for the theme color in the
        // default-theme case and passes it to setStatusTextColor().
        private val utils = AppUtils(context as Activity)

        fun bind() {
            // The position comes from the holder rather than from onBindViewHolder(), so the item,
            // the corner choice and the checked test all use the same index.
            val data = displayList[absoluteAdapterPosition]
            // Sets the untinted border shape on layoutContent first. The checked branch below then
            // puts a tinted copy of the matching shape on layoutBg.
            setCornerBackground(absoluteAdapterPosition,binding)
            val colorStateListG : ColorStateList
            // Picks the highlight color for checked rows. The default theme in dark mode uses the
            // fixed blackSelected color. The default theme otherwise uses the Activity's theme
            // color passed through AppUtils.adjustAlpha(). Any other stored value is parsed as a
            // color string. The result is computed on every bind and captured by the click
            // listener below, so a theme change shows up once the row is bound again.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme && AppUtils.isDarkMode(context)) {
                colorStateListG = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blackSelected))
            } else if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                colorStateListG = ColorStateList.valueOf(AppUtils.adjustAlpha(0x28, utils.getThemeColor(context as Activity)))
            } else {
                // This path needs themeSelectedColor to hold a string that Color.parseColor()
                // accepts, such as the "#RRGGBB" form of the fallback. Any other text makes
                // parseColor() throw IllegalArgumentException.
                colorStateListG = ColorStateList.valueOf(AppUtils.adjustAlpha(0x28, Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))))
            }
            // Checked rows get the tinted corner shape. Unchecked rows get a transparent
            // background, so a recycled holder does not keep the shape drawn for the item it
            // showed before.
            if (displayList[absoluteAdapterPosition].isChecked()){
                setCornerBackgroundTinted(absoluteAdapterPosition,binding,colorStateListG)
            }
            else{
                binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
            }

            // Padding goes to setPadding() in raw pixels and is chosen by device class. Tablets
            // always get 20 left and right and 40 top and bottom. Phones at 420 to 559 dpi get 20
            // and 50, and phones at 560 dpi or more get 40 and 80. For example, a phone at 480 dpi
            // gets 20, 50, 20, 50. A phone below 420 dpi matches no branch, so the row keeps the
            // padding from its layout.
            val densityDpi = context.resources.displayMetrics.densityDpi
            // AppUtils.isTablet() is asked on every bind and again in both corner helpers, so
            // padding and corner layout follow the same tablet test.
            if (AppUtils.isTablet(context as Activity)) {
                if ((context as Activity).resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.layoutBg.setPadding(20, 40, 20, 40)
                }
                else {
                    binding.layoutBg.setPadding(20, 40, 20, 40)
                }
            } else if (densityDpi in 420..559) {
                binding.layoutBg.setPadding(20, 50, 20, 50)
            } else if (densityDpi >= 560) {
                binding.layoutBg.setPadding(40, 80, 40, 80)
            }
            // The shown label is the item's preferenceKey, which setStatusTextColor() below also
            // matches against the stored status names.
            binding.txtName.text = data.preferenceKey
            binding.txtName.setTextColor(ContextCompat.getColor(context, data.color))
            // The icon depends on defaultName, while the text color depends on preferenceKey, so
            // the two helpers can react to different fields of the same item.
            updateStatusIcon(preferences,data.defaultName,binding)
            // Also resets the alpha that an earlier item may have lowered on this recycled view.
            setStatusTextColor(preferences,utils,binding,data.preferenceKey)
            // A new listener replaces the old one on each bind. It reads absoluteAdapterPosition
            // at click time, so it acts on whatever item the holder shows when tapped.
            itemView.setOnClickListener {
                // absoluteAdapterPosition is RecyclerView.NO_POSITION (-1) once the holder is
                // detached from its data, for example during a removal, and indexing displayList
                // with it would throw. Such taps are ignored.
                if (absoluteAdapterPosition !in displayList.indices){
                    return@setOnClickListener
                }
                // Flips the item's flag and updates this row's background at once, using the
                // highlight color captured when the row was bound.
                if (displayList[absoluteAdapterPosition].isChecked()){
                    displayList[absoluteAdapterPosition].setChecked(false)
                    binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
                }
                else{
                    displayList[absoluteAdapterPosition].setChecked(true)
                    setCornerBackgroundTinted(absoluteAdapterPosition,binding,colorStateListG)
                }
                // Rebinds every row, not just this one, so checked flags and corner shapes are
                // redrawn across the whole grid. It also gives this row a fresh listener with a
                // recomputed highlight color.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself. The
        // parent is passed so the root's layout params are built for it.
        val binding = StatusFilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StatusViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        // position is not used, because bind() reads the holder's own absoluteAdapterPosition.
        holder.bind()
    }

    /**
     * Counts displayList only. Entries that exist only in list produce no rows.
     */
    override fun getItemCount(): Int = displayList.size


    // Rounds the outer corners of the status grid; tablets lay the items out in wider rows.
    fun setCornerBackground(position: Int, binding: StatusFilterItemBinding) {
        // Sets only layoutContent's outline; the tinted highlight is drawn by
        // setCornerBackgroundTinted(). On a phone the corner positions match rows of three. For
        // example, 11 items give rows 0-2, 3-5, 6-8 and 9-10, so 0 and 2 are the top corners and 9
        // and 10 the bottom ones. Counts other than 2, 3, 4, 5, 8, 9 and 11 set nothing, so the
        // view keeps whatever background it already had, including one left by a recycled item.
        if (!AppUtils.isTablet(context as Activity)) {
            if (displayList.size == 11) {
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    9 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    10 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 9) {
                // Nine items form a full three-by-three grid, with corners at 0, 2, 6 and 8.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    6 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    8 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 8) {
                // Eight items leave the last row short (rows 0-2, 3-5 and 6-7), so the
                // bottom-right corner moves to 7.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    6 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    7 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 4) {
                // Four items on a phone sit in one row. The two end cells get shapes rounded at
                // both top and bottom, and the middle two stay square. The when covers all four
                // positions without an else.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    1 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                    3 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }
            } else if (displayList.size == 5) {
                // Five items form rows 0-2 and 3-4, so 3 and 4 take the bottom corners and only 1
                // falls to box_border.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    3 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    4 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 3) {
                // Three items make one row. Cells 0 and 2 are rounded at top and bottom on their
                // outer side, and 1 stays square.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 2) {
                // Two items make one row with two rounded ends. Positions beyond 1 match no branch
                // and keep their background.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    1 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }

            }
        } else {
            // On a tablet the corners for 11 items match rows of six, 0-5 and 6-10, so 5 is
            // top-right and 6 is bottom-left. Branches are matched by value, so their order in the
            // when does not change the result.
            if (displayList.size == 11) {
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    5 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    10 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    6 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 9) {
                // Nine items on a tablet form rows of five, 0-4 and 5-8, so 4 is top-right and 5
                // is bottom-left.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    4 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    8 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    5 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 8) {
                // Eight items form two rows of four, 0-3 and 4-7. This when has no subject and
                // tests position in each branch, which gives the same result as the subject form
                // used elsewhere.
                when {
                    position == 0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                    }
                    position == 3 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                    }
                    position == 7 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                    }
                    position == 4 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 4) {
                // Four, three and two items take the same single-row shapes as on a phone.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    1 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                    3 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }
            } else if (displayList.size == 5) {
                // Five items fit in one tablet row, so only the ends 0 and 4 are rounded. They use
                // the left_top_bottom and right_top_bottom drawables rather than the top_bottom_
                // ones used for the shorter rows.
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.left_top_bottom_corner)
                    }
                    4 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.right_top_bottom_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 3) {
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    2 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                    else -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }
            } else if (displayList.size == 2) {
                when (position) {
                    0 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    }
                    1 -> {
                        binding.layoutContent.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }

            }

        }
    }

    /**
     * Mirrors setCornerBackground() position for position, but draws on layoutBg and sets
     * colorStateListG as that view's background tint. bind() and the click listener call it only
     * for checked items. Each branch sets the drawable first and then the tint list on the same
     * view.
     */
    fun setCornerBackgroundTinted(position: Int, binding: StatusFilterItemBinding,colorStateListG : ColorStateList) {
        // It handles the same counts as the untinted version. Any other count leaves layoutBg
        // unchanged, so its earlier background and tint stay in place.
        if (!AppUtils.isTablet(context as Activity)) {
            if (displayList.size == 11) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    9 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    10 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 9) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    6 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    8 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 8) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    6 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    7 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 4) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 5) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    4 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 3) {
                // For three phone items, position 1 is named and the else takes the right end,
                // which gives positions 0-2 the same shapes as setCornerBackground().
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 2) {
                // With two items, every position other than 0 takes the right-end shape.
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }

            }
        } else {
            // Tablet counts use the same position mapping as the tablet half of
            // setCornerBackground(), for example rows 0-5 and 6-10 for 11 items.
            if (displayList.size == 11) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    5 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    10 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    6 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 9) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    4 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    8 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    5 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 8) {
                // Same four-column layout for eight tablet items: corners at 0, 3, 4 and 7, tested
                // through conditions rather than a subject.
                when {
                    position == 0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    position == 3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    position == 7 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    position == 4 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 4) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    2 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    3 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 5) {
                // Five tablet items form one row, with rounded ends only at 0 and 4.
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.left_top_bottom_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    4 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.right_top_bottom_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 3) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    1 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.box_border)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }
            } else if (displayList.size == 2) {
                when (position) {
                    0 -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                    else -> {
                        binding.layoutBg.background = ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        ViewCompat.setBackgroundTintList(binding.layoutBg, colorStateListG)
                    }
                }

            }
        }
    }

    interface OnItemClickListener

    /**
     * Colors the label by matching preferenceKey against the status names stored in preferences.
     * Each name falls back to its built-in text when no entry exists. when compares with equals()
     * and takes the first branch whose value matches, so if two stored names are equal the earlier
     * branch wins. For example, with no PaidKey entry a label of Paid matches the default and gets
     * white_paid. A label that matches none of the names is drawn black at 65% opacity.
     */
    private fun setStatusTextColor(
        preferences: SharedPreferences,
        appUtils: AppUtils,
        binding: StatusFilterItemBinding,
        preferenceKey: CharSequence?
    ) {
        // Reset first because holders are recycled. Without it, a row that once fell to the else
        // branch would keep 0.65 alpha after being bound to a recognised status.
        binding.txtName.alpha = 1f
        when (preferenceKey) {
            preferences.getString("AllKey", "All") -> {
                // The All entry follows the current theme color from AppUtils instead of a fixed
                // color resource.
                binding.txtName.setTextColor(appUtils.getThemeColor(context as Activity))
            }
            preferences.getString("DraftKey", "Draft") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_draft))
            }
            // These six names share the white_paid color. Since each value is read from
            // preferences on every call, renaming a status in preferences changes which label gets
            // this color.
            preferences.getString("PartialKey", "Partial"),
            preferences.getString("PaidKey", "Paid"),
            preferences.getString("ApprovedKey", "Approved"),
            preferences.getString("ReceivedKey", "Received"),
            preferences.getString("AppliedKey", "Applied"),
            preferences.getString("DeliveredKey", "Delivered") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_paid))
            }
            // These five names share white_overdue_due.
            preferences.getString("OverdueKey", "Overdue"),
            preferences.getString("TrashKey", "Trash"),
            preferences.getString("DeclinedKey", "Declined"),
            preferences.getString("CancelledKey", "Cancelled"),
            preferences.getString("ReturnedKey", "Returned") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_overdue_due))
            }
            preferences.getString("OnHoldKey", "On Hold"),
            preferences.getString("DisputedKey", "Disputed") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_on_hold))
            }
            preferences.getString("SentKey", "Sent") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.sent))
            }
            preferences.getString("InvoicedKey", "Invoiced") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.invoiced))
            }
            else -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.black))
                binding.txtName.alpha = 0.65f
            }
        }
    }

    /**
     * Shows an icon only when defaultName equals the localized recurring or menu_trash string,
     * which is fetched from the current resources on every call. Any other name, including null,
     * hides the image with GONE, so a recycled view does not keep the last icon and the image
     * takes no space.
     */
    private fun updateStatusIcon(
        preferences: SharedPreferences,
        defaultName: String?,
        binding: StatusFilterItemBinding
    ) {
        when (defaultName) {
            context.resources.getString(R.string.recurring) -> {
                binding.imgSymbol.background = ContextCompat.getDrawable(context, R.drawable.ic_clock)
                binding.imgSymbol.visibility = View.VISIBLE
                // The white MULTIPLY filter is applied only for the default theme in dark mode on
                // Android 10 (API 29, Q) or later.
                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme && AppUtils.isDarkMode(
                        context
                    ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ) {
                    // The filter is set on the drawable that was just assigned as the background,
                    // not on the view itself.
                    binding.imgSymbol.background.setColorFilter(
                        ContextCompat.getColor(context, R.color.white),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
            }
            context.resources.getString(R.string.menu_trash) -> {
                binding.imgSymbol.background = ContextCompat.getDrawable(context, R.drawable.ic_trash)
                binding.imgSymbol.visibility = View.VISIBLE
            }
            else -> {
                binding.imgSymbol.visibility = View.GONE
            }
        }
    }

    /**
     * Sets every item's flag to the given value, first through displayList and then through list,
     * and redraws all rows once at the end. Both lists start with the same objects, so the second
     * loop reaches the same items unless entries have been added to or removed from displayList
     * since construction.
     */
    fun setAllChecked(boolean: Boolean) {
        for (i in displayList.indices) {
            displayList[i].setChecked(boolean)
        }
        for (i in list.indices) {
            list[i].setChecked(boolean)
        }
        // One full refresh after both loops lets bind() redraw each row's highlight from the new
        // flags.
        notifyDataSetChanged()
    }

}
