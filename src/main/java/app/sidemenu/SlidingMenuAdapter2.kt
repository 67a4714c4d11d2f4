/*
 * Renders a list of menu entries as RecyclerView tiles. Each tile has a label, an optional icon,
 * an outline drawable chosen by its place in the list, and a tinted fill when it is the chosen
 * entry. onCreateViewHolder inflates StatusFilterItemBinding, and onBindViewHolder passes control
 * to MenuViewHolder.bind. bind reads theme values from SharedPreferences, calls setItemBackground
 * and setItemBackgroundTinted for the shapes, then applyIcon and applyTextColor. The chosen entry
 * comes from the fixed selectedItem or from the mutable selectedPosition, which a tap updates
 * before notifyDataSetChanged rebinds every row. Both background methods hold the same
 * size-and-position table, so a change to one needs the same change in the other.
 */
package app.sidemenu

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import app.databinding.StatusFilterItemBinding
import app.detail.AppUtils

import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

import java.util.ArrayList

/**
 * The adapter stores references to list and itemClick and does not copy them. getItemCount and
 * both background methods read list.size on every call, so changing the list without notifying the
 * adapter leaves rows drawn for the old count. context must be an Activity, because the holder's
 * fields and several calls cast it. selectedItem is fixed for the adapter's life and is matched
 * against each entry's defaultName.
 */
class SlidingMenuAdapter2(
    val context: Context, val list: ArrayList<SlidingMenuModel>,
    val selectedItem: String,
    val itemClick: ItemClickListener
) :
    RecyclerView.Adapter<SlidingMenuAdapter2.MenuViewHolder>() {

    /**
     * Position of the highlighted row when selectedItem is empty. It starts at 0, so the first row
     * is highlighted before any tap. Taps still update it when selectedItem is non-empty, but bind
     * then chooses the highlight by defaultName instead.
     */
    private var selectedPosition = 0

    /**
     * One holder per visible tile. As an inner class it reads the adapter's context, list,
     * selectedItem and selectedPosition directly. Its click handler writes selectedPosition and
     * calls the adapter's notifyDataSetChanged.
     */
    inner class MenuViewHolder(private val binding: StatusFilterItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Read on every bind, for the theme color key and for the status label texts that
         * applyTextColor matches against. Android returns the same SharedPreferences instance for
         * a given name within a process, so each holder shares one store.
         */
        private val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        /**
         * Built once per holder. Because the cast to Activity runs in this initializer, a
         * non-Activity context throws ClassCastException in onCreateViewHolder, before any bind.
         */
        private val themeHelper = AppUtils(context as Activity)

        fun bind() {
            // The position is read from the holder, not from onBindViewHolder's parameter. It
            // indexes list directly, so it must lie in 0 until list.size.
            val menuItem = list[absoluteAdapterPosition]

            // Every row gets its outline on layoutContent first. The selection fill chosen below
            // goes on layoutBg and never touches layoutContent, so the outline shows on selected
            // and unselected rows alike.
            setItemBackground(absoluteAdapterPosition, binding);

            // Builds the fill color for the selected row. If the stored themeSelectedColor equals
            // AppUtils.themeSelectedColor, dark theme uses the blackSelected resource and light
            // theme uses the activity's theme color passed to AppUtils.withAlpha with 40. Any
            // other stored value is parsed as a color string and passed to withAlpha with 40. It
            // is built on every bind, even for rows that end up transparent, because the click
            // handler below captures it.
            val tintList = if (preferences.getString("themeSelectedColor", "") == AppUtils.themeSelectedColor) {
                if (AppUtils.isDarkTheme(context)){
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blackSelected))
                }else{
                    ColorStateList.valueOf(
                        AppUtils.withAlpha(40, themeHelper.getThemeColor(context as Activity))
                    )
                }
            }else{
                // Color.parseColor throws IllegalArgumentException for text it cannot parse. The
                // "#007aff" fallback applies only to this second read, when the key is absent.
                ColorStateList.valueOf(
                    AppUtils.withAlpha(40, Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                )
            }

            // Two ways to pick the highlighted row. A non-empty selectedItem wins and is matched
            // by defaultName, so it highlights every row whose name is equal and none if no name
            // matches. Otherwise the row at selectedPosition is highlighted. Every other row gets
            // a transparent layoutBg, which clears a fill left on a recycled holder by an earlier
            // bind.
            if (selectedItem != ""){
                if (menuItem.defaultName == selectedItem) {
                    setItemBackgroundTinted(absoluteAdapterPosition, binding, tintList);
                } else {
                    binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
                }
            }else{
                // Example: with selectedItem empty, selectedPosition 2 and nine items on a phone,
                // row 2 gets top_right_corner on layoutBg tinted with tintList. Rows 0, 1 and 3 to
                // 8 go transparent and get their outline again.
                if (selectedPosition == absoluteAdapterPosition) {
                    setItemBackgroundTinted(selectedPosition, binding, tintList);
                } else {
                    binding.layoutBg.background = ContextCompat.getDrawable(context, android.R.color.transparent)
                    setItemBackground(absoluteAdapterPosition, binding)
                }
            }

            // densityDpi is the screen's density in dots per inch. Only the non-tablet branch
            // below uses it.
            val metrics = context.resources.displayMetrics
            val density = metrics.densityDpi

            // The padding values are raw pixels, passed to View.setPadding in left, top, right,
            // bottom order. On a tablet, both orientation branches apply the same 20, 40, 20, 40.
            if (AppUtils.isTablet(context as Activity)) {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.layoutBg.setPadding(
                        20, 40, 20, 40
                    )
                } else {
                    binding.layoutBg.setPadding(
                        20,
                        40, 20, 40
                    )
                }
            } else {
                // Phones choose padding by density. 420 to 559 dpi inclusive gives 20, 50, 20, 50,
                // and 560 dpi or more gives 40, 80, 40, 80. Below 420 neither call runs, so the
                // row keeps the padding from its layout. Example: a 480 dpi phone takes the first
                // range and a 640 dpi phone the second.
                if (density in 420..559) {
                    binding.layoutBg.setPadding(
                        20, 50, 20, 50
                    )
                } else if (density >= 560) {
                    binding.layoutBg.setPadding(
                        40, 80, 40, 80
                    )
                }
            }
            // The visible label is preferenceKey, and applyTextColor matches colors against this
            // same text. Selection and the icon are keyed on defaultName instead, so the two
            // fields must stay consistent for an entry to look and behave as one.
            binding.txtName.text = menuItem.preferenceKey
            binding.txtName.setTextColor(ContextCompat.getColor(context, menuItem.image))
            // The icon choice compares defaultName with string resources of the current locale.
            applyIcon(preferences, menuItem.defaultName, binding)
            applyTextColor(preferences, themeHelper, binding, menuItem.preferenceKey)

            // The listener is replaced on every bind, so it always uses the menuItem and tintList
            // from the latest bind. On a tap the listener is told first, then the row is tinted at
            // once, then selectedPosition is updated and every row rebinds. With selectedItem
            // empty, that rebind clears the old row's fill and keeps the new one. With
            // selectedItem non-empty, the rebind highlights by defaultName again, so the tapped
            // row keeps its fill only when its defaultName equals selectedItem.
            itemView.setOnClickListener {
                itemClick.onItemClick(menuItem.defaultName, menuItem.preferenceKey)
                // Tints the row immediately, before the rebind. absoluteAdapterPosition is read at
                // tap time, not at bind time.
                setItemBackgroundTinted(absoluteAdapterPosition, binding, tintList);

                if (selectedPosition != absoluteAdapterPosition) {
                    selectedPosition = absoluteAdapterPosition
                }
                // Rebinds every row, not only the old and new selections, so each visible row
                // repeats all the preference reads and drawable lookups in bind.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * position is not passed on, because bind reads absoluteAdapterPosition from the holder.
     */
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself. The parent is
        // still passed so the item layout's layout params are resolved against it.
        val binding = StatusFilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MenuViewHolder(binding)
    }

    /**
     * The size also selects the branch in both background methods, so sizes without a case there
     * still produce rows here.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Chooses the label color by comparing menuLabel with status names read from
     * SharedPreferences. Each read has an English default that is used when its key is absent.
     * Kotlin's when takes the first branch whose value equals menuLabel, so if two keys hold the
     * same text the earlier branch wins. A label that matches none falls to else. Every branch
     * sets the text color.
     */
    private fun applyTextColor(
        preferences: SharedPreferences,
        themeHelper: AppUtils,
        binding: StatusFilterItemBinding,
        menuLabel: CharSequence
    ) {
        // Reset first because the else branch can leave 0.65 on this view. Without the reset, a
        // recycled holder would carry that alpha into a label that matches a status branch.
        binding.txtName.alpha = 1f
        when (menuLabel) {
            // The All entry follows the theme. It uses the blue resource in dark theme with the
            // default theme color, and the activity's theme color otherwise.
            preferences.getString("AllKey", "All") -> {
                if (preferences.getString(
                        "themeSelectedColor",
                        ""
                    ) == AppUtils.themeSelectedColor && AppUtils.isDarkTheme(context)
                ) {
                    binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.blue))
                } else {
                    binding.txtName.setTextColor(themeHelper.getThemeColor(context as Activity))
                }
            }

            // Draft uses white_draft, the same resource the else branch uses for plain labels in
            // dark theme with the default theme color.
            preferences.getString("DraftKey", "Draft") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_draft))
            }

            // These six status names share white_paid. Matching is by displayed text, so a new
            // status needs both its preference key and its default text here.
            preferences.getString("PartialKey", "Partial"),
            preferences.getString("PaidKey", "Paid"),
            preferences.getString("ApprovedKey", "Approved"),
            preferences.getString("ReceivedKey", "Received"),
            preferences.getString("DeliveredKey", "Delivered"),
            preferences.getString("AppliedKey", "Applied") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_paid))
            }

            // These five status names share white_overdue_due.
            preferences.getString("OverdueKey", "Overdue"),
            preferences.getString("TrashKey", "Trash"),
            preferences.getString("DeclinedKey", "Declined"),
            preferences.getString("ReturnedKey", "Returned"),
            preferences.getString("CancelledKey", "Cancelled") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_overdue_due))
            }

            // On Hold and Disputed share white_on_hold. The default text for OnHoldKey contains a
            // space, and a stored value must match the label character for character.
            preferences.getString("OnHoldKey", "On Hold"), preferences.getString("DisputedKey", "Disputed") -> {
                binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_on_hold))
            }

            else -> {
                // Plain labels take full opacity in dark theme with the default theme color. In
                // every other case they are black at 0.65 alpha, so they read as secondary to the
                // status-colored labels. Only this branch lowers alpha.
                if (preferences.getString(
                        "themeSelectedColor",
                        ""
                    ) == AppUtils.themeSelectedColor && AppUtils.isDarkTheme(context)
                ) {
                    binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.white_draft))
                    binding.txtName.alpha = 1f
                } else {
                    binding.txtName.setTextColor(ContextCompat.getColor(context, R.color.black))
                    binding.txtName.alpha = 0.65f
                }
            }
        }
    }

    /**
     * Shows or hides imgSymbol by comparing defaultName with two string resources.
     * Resources.getString returns the text for the current locale, so an icon appears only when
     * defaultName holds that localized text.
     */
    private fun applyIcon(
        preferences: SharedPreferences,
        notification_type: String,
        binding: StatusFilterItemBinding
    ) {
        // The branch values are resolved on every call. If both resources held the same text, the
        // recurring branch would win because it comes first.
        when (notification_type) {
            // The recurring entry draws ic_clock as the image, colored white in dark theme and
            // black otherwise through setColorFilter.
            context.resources.getString(R.string.recurring) -> {
                binding.imgSymbol.setImageResource(R.drawable.ic_clock)
                // Clears a trash drawable that a recycled holder may still hold from showing the
                // trash entry.
                binding.imgSymbol.background = null
                binding.imgSymbol.visibility = View.VISIBLE
                if (AppUtils.isDarkTheme(context)) {
                    binding.imgSymbol.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    binding.imgSymbol.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.black
                        )
                    )
                }

            }

            // The trash entry draws ic_trash as the background instead. ImageView.setColorFilter
            // acts on the image drawable, so a filter left by the recurring branch does not
            // recolor this background.
            context.resources.getString(R.string.menu_trash) -> {
                binding.imgSymbol.background =
                    ContextCompat.getDrawable(context, R.drawable.ic_trash)
                // Removes a clock image left by a recycled holder. Without this, the clock would
                // draw on top of the trash background.
                binding.imgSymbol.setImageDrawable(null)
                binding.imgSymbol.visibility = View.VISIBLE
            }

            else -> {
                // GONE rather than INVISIBLE, so imgSymbol takes no layout space in rows without
                // an icon.
                binding.imgSymbol.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the outline on layoutContent from list.size and position, using separate tables for
     * phones and tablets. Only sizes 1, 2, 3, 4, 5, 6, 8, 9 and 11 have a case. For any other
     * size, including 0, 7, 10 and anything above 11, nothing is assigned and layoutContent keeps
     * its previous background. Within a listed size, a position that matches no branch is also
     * left unchanged.
     */
    fun setItemBackground(position: Int, binding: StatusFilterItemBinding) {
        // The tablet check runs on every call and casts context to Activity for AppUtils.isTablet.
        if (!AppUtils.isTablet(context as Activity)) {
            // Phone table. One item gets box_border. Two items get top_bottom_left_corner at 0 and
            // top_bottom_right_corner at 1. Three items put box_border between those two pieces.
            when (list.size) {
                1 -> {
                    binding.layoutContent.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                }

                2 -> {
                    if (position == 0) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 1) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }

                3 -> {
                    if (position == 0) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 2) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    } else {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }

                // Four items get one corner piece each: 0 top_left_corner, 1 top_right_corner, 2
                // bottom_left_corner, 3 bottom_right_corner. This branch has no else, and no
                // position lies outside 0 to 3 for this size.
                4 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        1 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }
                    }
                }

                // Five items: corners at 0, 2, 3 and 4, and position 1 takes box_border through
                // else. Example: position 3 gets bottom_left_corner.
                5 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        4 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Six items: top_left_corner at 0, bottom_left_corner at 3 and bottom_right_corner
                // at 5. Positions 1, 2 and 4 take box_border.
                6 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        5 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Eight items: top-left at 0, top-right at 2, bottom-left at 6 and bottom-right at
                // 7. Positions 1 and 3 to 5 take box_border.
                8 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        6 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        7 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Nine items: corners at 0, 2, 6 and 8, which are the four corners of a
                // three-by-three block filled row by row.
                9 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        6 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        8 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Eleven items: corners at 0, 2, 9 and 10. Positions 1 and 3 to 8 take box_border.
                11 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        9 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        10 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }
            }
        } else {
            // Tablet table. Sizes 1 to 3 match the phone table exactly.
            when (list.size) {
                1 -> {
                    binding.layoutContent.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                }

                2 -> {
                    if (position == 0) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 1) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                }

                3 -> {
                    if (position == 0) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 2) {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    } else {
                        binding.layoutContent.background =
                            ContextCompat.getDrawable(context, R.drawable.box_border)
                    }
                }

                // Four items on a tablet use the top_bottom end pieces at 0 and 3, with box_border
                // at 1 and 2, instead of the four corners used on a phone.
                4 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                        }

                        1 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }

                        2 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                        }
                    }
                }

                // Five items on a tablet use left_top_bottom_corner at 0 and
                // right_top_bottom_corner at 4. These are different drawables from the
                // top_bottom_* pieces used for sizes 2 to 4. Positions 1 to 3 take box_border.
                5 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.left_top_bottom_corner)
                        }

                        4 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.right_top_bottom_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Six items on a tablet use the same mapping as on a phone.
                6 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        5 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Eight items: top-left at 0, top-right at 3, bottom-left at 4 and bottom-right at
                // 7. The top-right piece lands at 3 here, against 2 on a phone.
                8 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        3 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        4 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        7 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Nine items: corners at 0, 4, 5 and 8. Example: position 4 gets top_right_corner
                // and position 5 gets bottom_left_corner.
                9 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        4 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        5 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        8 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }

                // Eleven items: corners at 0, 5, 6 and 10. Positions 1 to 4 and 7 to 9 take
                // box_border.
                11 -> {
                    when (position) {
                        0 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                        }

                        5 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                        }

                        6 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                        }

                        10 -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                        }

                        else -> {
                            binding.layoutContent.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the selection fill on layoutBg, then applies value as its background tint through
     * ViewCompat.setBackgroundTintList. For every listed size and position it picks the same
     * drawable as setItemBackground does for layoutContent. For a size with no case, layoutBg
     * keeps what bind or an earlier call left there, and no tint is set by this call.
     */
    fun setItemBackgroundTinted(
        position: Int,
        binding: StatusFilterItemBinding,
        value: ColorStateList
    ) {
        // Phone table. Every listed case ends by setting the tint, either once after its if chain
        // or inside each position branch.
        if (!AppUtils.isTablet(context as Activity)) {
            when (list.size) {
                1 -> {
                    binding.layoutBg.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)

                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                // With two items, any position other than 0 takes the right-hand piece, where
                // setItemBackground tests for 1 explicitly. For the only valid positions, 0 and 1,
                // the result is the same.
                2 -> {
                    if (position == 0) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }

                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                // Three items: 0 gets the left piece, 1 box_border and 2 the right piece. One tint
                // call covers all three.
                3 -> {
                    if (position == 0) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 1) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.box_border)
                    } else {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                // Four items have no else branch, so a position outside 0 to 3 would set neither
                // background nor tint. A list.size of 4 keeps every position in that range.
                4 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        1 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Five items use the same corner positions as setItemBackground. Position 1 gets a
                // tinted box_border.
                5 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        4 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Six items have corner pieces only at 0, 3 and 5. A selected row at 1, 2 or 4
                // shows a tinted box_border.
                6 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        5 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Eight items: corners at 0, 2, 6 and 7, as in setItemBackground's phone table.
                8 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        6 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        7 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Nine items: corners at 0, 2, 6 and 8.
                9 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        6 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        8 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Eleven items: corners at 0, 2, 9 and 10. Example: selecting position 9 tints a
                // bottom_left_corner.
                11 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        9 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        10 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }
            }
        } else {
            // Tablet table. It matches setItemBackground's tablet table case for case, so the fill
            // and the outline use the same drawable on every row.
            when (list.size) {
                1 -> {
                    binding.layoutBg.background =
                        ContextCompat.getDrawable(context, R.drawable.box_border)
                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                2 -> {
                    if (position == 0) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                3 -> {
                    if (position == 0) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                    } else if (position == 1) {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.box_border)
                    } else {
                        binding.layoutBg.background =
                            ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                    }
                    ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                }

                // Four items: end pieces at 0 and 3 and box_border at 1 and 2, each tinted.
                4 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        1 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        2 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Five items: left_top_bottom_corner at 0, right_top_bottom_corner at 4 and
                // box_border between them.
                5 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.left_top_bottom_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        4 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.right_top_bottom_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                6 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        5 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // The branches are in a different order than in setItemBackground, but the mapping
                // is the same: 0 top-left, 3 top-right, 4 bottom-left, 7 bottom-right. Each branch
                // tests a distinct constant, so their order does not change the result.
                8 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        7 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        3 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        4 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Nine items: top-left at 0, top-right at 4, bottom-left at 5 and bottom-right at
                // 8.
                9 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        8 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        4 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        5 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }

                // Eleven items: top-left at 0, top-right at 5, bottom-left at 6 and bottom-right
                // at 10. Other positions take box_border.
                11 -> {
                    when (position) {
                        0 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        10 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        5 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.top_right_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        6 -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.bottom_left_corner)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }

                        else -> {
                            binding.layoutBg.background =
                                ContextCompat.getDrawable(context, R.drawable.box_border)
                            ViewCompat.setBackgroundTintList(binding.layoutBg, value)
                        }
                    }
                }
            }
        }
    }

    // Callback Interface
    interface ItemClickListener {
        /**
         * Called on a tap with the row's defaultName as menuLabel and its preferenceKey as
         * menuIcon. It runs before the adapter tints the row and rebinds the list.
         */
        fun onItemClick(menuLabel: String, menuIcon: String)
    }
}
