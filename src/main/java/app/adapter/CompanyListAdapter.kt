/*
 * Binds a list of company records into rows that show either a loaded logo or a one-letter initial
 * badge, the company name, and a role label chosen by whether the row's pk is in
 * invitedCompanyIds. Each bind recomputes colors from the "MI_Pref" theme preference and the
 * dark-mode state, so assigning itemWidth or selectedPk rebinds every row through
 * notifyDataSetChanged. Outside selection mode, taps reach the listener as adapter positions. In
 * selectionMode, taps go through toggleSelection, which flips isChecked on every entry sharing the
 * tapped pk and hands the whole list back. Highlighting reads both the stored selected company pk
 * and SelectedIds.selectedPks, which live outside the adapter.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import constants.AppConstants
import app.databinding.ImageviewTextviewLayoutBinding
import app.detail.AppUtils
import com.bumptech.glide.Glide as ImageLoader
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import com.evdedor.Models.CompanyListModel
import com.evdedor.timetracker.R
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import app.category.SelectedIds
import java.util.Locale

/**
 * readOnly decides three things: whether the info button is hidden (it is when false), whether
 * rows get the stored-company background, and whether the landscape tablet highlight for
 * selectedPk applies (only when false).
 */
class CompanyListAdapter(
    val activity: Activity,
    private val companyList: ArrayList<CompanyListModel>,
    private val invitedCompanyIds: ArrayList<String>,
    val listener: CompanyListListener,
    val readOnly: Boolean
) : RecyclerView.Adapter<CompanyListAdapter.CompanyViewHolder>() {

    /**
     * When true, rows show a checkbox and taps toggle selection instead of reporting a position.
     * It has no setter, so rows already on screen keep their old look until the adapter is
     * notified.
     */
    var selectionMode = false

    /**
     * Holds the theme color, the stored selected company pk and the role label strings that every
     * bind reads.
     */
    val preferences: SharedPreferences =
        activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    val utils: AppUtils = AppUtils(activity)
    /**
     * Zero means no fixed width is applied; any other value forces each row to that width in
     * pixels. The setter rebinds all rows so the new width takes effect at once.
     */
    var itemWidth = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * The pk drawn with a solid highlight in the landscape tablet layout when not readOnly. The
     * setter rebinds every row so the previous highlight is also cleared.
     */
    var selectedPk = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * onPositionSelected fires for row and info taps, and onCompanyClick also fires for info taps.
     * onSelectionChanged receives the full backing list, so callers must filter it by isChecked
     * themselves.
     */
    interface CompanyListListener {
        fun onPositionSelected(position: Int)
        fun onCompanyClick(pk: String, companyName: String)
        fun onSelectionChanged(selectedList: ArrayList<CompanyListModel>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder {
        val binding = ImageviewTextviewLayoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CompanyViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return companyList.count()
    }

    /**
     * bind() reads absoluteAdapterPosition itself instead of using the position passed in here.
     */
    override fun onBindViewHolder(holder: CompanyViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * The init block runs once per created view, so the colors it sets persist across rebinds
     * unless bind() overwrites them for a given row.
     */
    inner class CompanyViewHolder(private val binding: ImageviewTextviewLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {

            // The badge background must be a GradientDrawable, because the cast throws on any
            // other drawable type.
            val background = binding.nameInitialLayout.background
            val shape: GradientDrawable = background as GradientDrawable
            // The black theme in light mode gets a black badge filter, black name text, a white
            // initial and a black info icon. Every other case tints the badge and info icon with
            // the stored theme color, falling back to "#007aff" when none is stored.
            // Color.parseColor throws if the stored string is not a valid color.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.BLACK &&
                !AppUtils.isDarkMode(activity)
            ) {
                shape.setColorFilter(
                    ContextCompat.getColor(activity, R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                binding.text.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.black
                    )
                )
                binding.nameInitial.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.white
                    )
                )
                binding.infoImage.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.black
                    )
                )
            } else {
                shape.setColor(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                )
                binding.infoImage.setColorFilter(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                )
            }
            binding.nameInitialLayout.background = shape
            // Forces a white background tint on the image frame and the info button, regardless of
            // theme.
            val colorPrimary = ContextColors.getColorStateList(activity, R.color.white)
            ViewCompat.setBackgroundTintList(binding.imageLayout, colorPrimary)
            ViewCompat.setBackgroundTintList(binding.infoImage, colorPrimary)
        }

        fun bind() {
            if (!readOnly){
                binding.infoImage.visibility = View.GONE
            }

            // Dark mode gives a blue badge with a white initial and divider. Light mode resolves
            // the theme's colorPrimary attribute: a nonzero resourceId means it points at a color
            // resource, which is loaded as a state list; otherwise the raw color in
            // typedValue.data is used.
            if (AppUtils.isDarkMode(activity)) {
                val colorPrimary = ContextColors.getColorStateList(activity, R.color.blue)
                ViewCompat.setBackgroundTintList(binding.nameInitialLayout, colorPrimary)
                binding.nameInitial.setTextColor(Color.WHITE)
                binding.bottomDivider.setBackgroundColor(Color.WHITE)
            } else {
                val typedValue = TypedValue()
                activity.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true)
                if (typedValue.resourceId != 0) {
                    val colorPrimary = ContextColors.getColorStateList(
                        activity,
                        typedValue.resourceId
                    )
                    ViewCompat.setBackgroundTintList(binding.nameInitialLayout, colorPrimary)
                } else {
                    val colorPrimary =
                        ColorStateList.valueOf(typedValue.data)
                    ViewCompat.setBackgroundTintList(binding.nameInitialLayout, colorPrimary)
                }
            }
            // Hides the divider only under the last row; for example, with 5 companies the row at
            // position 4 has none.
            if (absoluteAdapterPosition == companyList.count() - 1) {
                binding.bottomDivider.visibility = View.GONE
            } else {
                binding.bottomDivider.visibility = View.VISIBLE
            }

            // With no image, the initial badge is shown in place of the logo. It holds the first
            // character of the name uppercased with Locale.ROOT, so "acme" gives "A". A blank or
            // empty name gives "M".
            if (companyList[absoluteAdapterPosition].image == "") {
                binding.image.visibility = View.GONE
                binding.imageLayout.visibility = View.GONE
                binding.nameInitialLayout.visibility = View.VISIBLE
                if (companyList[absoluteAdapterPosition].companyName.trim() != "") {
                    binding.nameInitial.text = companyList[absoluteAdapterPosition].companyName.first().toString().uppercase(
                        Locale.ROOT)
                } else {
                    binding.nameInitial.text = "M"
                }
            } else {
                binding.image.visibility = View.VISIBLE
                binding.imageLayout.visibility = View.VISIBLE
                binding.nameInitialLayout.visibility = View.GONE

                // The logo is fetched with both memory and disk caching off and downscaled to 100
                // by 100, so every bind loads it again.
                ImageLoader.with(activity)
                    .load(AppUtils.getImageUrl(companyList[absoluteAdapterPosition].image))
                    .apply(
                        ImageRequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(CacheStrategy.NONE)
                            .override(100, 100)
                    )
                    .into(binding.image)
            }

            binding.text.text = companyList[absoluteAdapterPosition].companyName
            // A nonzero itemWidth replaces the row's params with AbsListView.LayoutParams of that
            // width. When it is zero, phones stretch the row to match its parent and set the
            // name's width to the first value from getScreenSize. Tablets keep the inflated layout
            // params.
            if (itemWidth != 0) {
                val item = AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                binding.llAllRow.layoutParams = item
            } else {
                if (!AppUtils.isTablet(activity)) {
                    binding.text.setWidth(AppUtils.getScreenSize(activity)[0])
                    val item =
                        AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT
                        )
                    binding.llAllRow.layoutParams = item
                }
            }
            // Only readOnly rows change background here. The row matching the stored selected
            // company pk gets blackBackground in dark mode. In light mode it gets a color passed
            // through AppUtils.withAlpha with 40: the black theme uses getThemeColor, and other
            // themes use the parsed stored color.
            if (preferences.getString(AppConstants.selectedCompanyPk, "") == companyList[absoluteAdapterPosition].pk) {
                if (readOnly) {
                    if (AppUtils.isDarkMode(activity)) {
                        binding.backgroundLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.blackBackground
                            )
                        )
                    } else {
                        val typedValue = if (preferences.getString(
                                "themeSelectedColor",
                                ""
                            ) ==
                            AppUtils.BLACK &&
                            AppUtils.isDarkMode(activity)
                        ) {
                            ContextCompat.getColor(
                                activity,
                                R.color.blackSelected
                            )
                        } else if (preferences.getString(
                                "themeSelectedColor",
                                ""
                            ) ==
                            AppUtils.BLACK
                        ) {
                            utils.getThemeColor(activity)
                        } else {
                            Color.parseColor(
                                preferences.getString(
                                    "themeSelectedColor",
                                    "#007aff"
                                )
                            )
                        }
                        binding.backgroundLayout.setBackgroundColor(
                            AppUtils.withAlpha(
                                40,
                                typedValue
                            )
                        )
                    }
                }
            } else {
                // Rows that do not match get a plain black or white background, which also clears
                // a highlight left on a recycled view.
                if (readOnly) {
                    if (AppUtils.isDarkMode(activity)) {
                        binding.backgroundLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.black
                            )
                        )
                    } else {
                        binding.backgroundLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                    }
                }
            }

            // The role label texts come from preferences, falling back to "User" for invited
            // companies and "Owner" for all others.
            if (invitedCompanyIds.contains(companyList[absoluteAdapterPosition].pk)) {
                binding.status.text = preferences.getString("UserKey", "User")
            } else {
                binding.status.text = preferences.getString("OwnerKey", "Owner")
            }

            // An info tap reports the position first, then the pk and name of the same row.
            binding.infoImage.setOnClickListener {
                listener.onPositionSelected(absoluteAdapterPosition)
                listener.onCompanyClick(companyList[absoluteAdapterPosition].pk,companyList[absoluteAdapterPosition].companyName)
            }
            binding.llAllRow.setOnClickListener {
                listener.onPositionSelected(absoluteAdapterPosition)
            }
            // Detaching the checked-change listener before isChecked is set below stops these
            // programmatic changes from firing a listener left over from an earlier bind.
            binding.checkBox.setOnCheckedChangeListener(null)
            if (selectionMode) {
                binding.checkBox.visibility = View.VISIBLE
                // Picks the selection tint the same three-way way as above: blackSelected for the
                // black theme in dark mode, getThemeColor for the black theme otherwise, and the
                // parsed stored color for every other theme.
                val color = if (preferences.getString("themeSelectedColor", "") == AppUtils.BLACK &&
                    AppUtils.isDarkMode(itemView.context)
                ) {
                    ContextCompat.getColor(activity, R.color.blackSelected)
                } else if (preferences.getString("themeSelectedColor", "") ==
                    AppUtils.BLACK
                ) {
                    utils.getThemeColor(binding.root.context as Activity)
                } else {
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                }
                // Membership in the shared SelectedIds.selectedPks, not the model flag, decides
                // the background here: a 40-alpha tint when the pk is present, white when it is
                // not.
                if (SelectedIds.selectedPks.contains(companyList[absoluteAdapterPosition].pk)) {
                    itemView.setBackgroundColor(
                        AppUtils.withAlpha(
                            40,
                            color
                        )
                    )
                    binding.checkBox.isChecked = true
                } else {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                    binding.checkBox.isChecked = false
                }
            } else {
                // Leaving selection mode clears isChecked on each model as its row is rebound, so
                // the models of rows not yet rebound keep their flags.
                binding.checkBox.visibility = View.GONE
                companyList[absoluteAdapterPosition].isChecked = false
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.white
                    )
                )
                binding.checkBox.isChecked = false
            }

            // This overrides the checkbox state set above with the model flag. The box therefore
            // follows isChecked, while the background follows SelectedIds.
            binding.checkBox.isChecked = companyList[absoluteAdapterPosition].isChecked
            // The condition holds whenever either selectedPk or the row's pk is non-empty. Only
            // landscape tablets outside readOnly restyle here. The row whose pk equals selectedPk,
            // when not in selection mode, gets a solid background with white texts and a white
            // badge. Every other row reverts to black name, pos_50_alpha status and a white
            // initial.
            if (selectedPk != "" || companyList[absoluteAdapterPosition].pk != "") {
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    AppUtils.isTablet(activity) && !readOnly
                ) {
                    if (selectedPk == companyList[absoluteAdapterPosition].pk) {
                        if(!selectionMode){
                            // The black theme highlights with getThemeColor; all other themes use
                            // a fully opaque gray from grayWithAlpha(255).
                            if (preferences.getString("themeSelectedColor", "") == AppUtils.BLACK) {
                                itemView.setBackgroundColor(utils.getThemeColor(itemView.context as Activity))
                            } else {
                                itemView.setBackgroundColor(
                                    AppUtils.grayWithAlpha(
                                        255
                                    )
                                )
                            }

                            binding.text.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            binding.status.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            val colorPrimary =
                                ContextColors.getColorStateList(activity, R.color.white)
                            ViewCompat.setBackgroundTintList(
                                binding.nameInitialLayout,
                                colorPrimary
                            )
                            // Inside the white badge, the initial takes the theme color so it
                            // stays readable against the white fill.
                            binding.nameInitial.setTextColor(
                                utils.getThemeColor(itemView.context as Activity)
                            )
                        }
                        else{
                            binding.nameInitial.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            binding.text.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.black
                                )
                            )
                            binding.status.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_50_alpha
                                )
                            )
                        }
                    } else {
                        binding.nameInitial.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        binding.text.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.black
                            )
                        )
                        binding.status.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_50_alpha
                            )
                        )
                    }
                }
            }

            // Whole-row taps either toggle selection or report the position, depending on
            // selectionMode at the moment of the tap rather than at bind time.
            itemView.setOnClickListener {
                if (selectionMode) {
                    toggleSelection(binding, absoluteAdapterPosition, itemView)
                } else {
                    listener.onPositionSelected(absoluteAdapterPosition)
                }
            }
            // The checkbox has already flipped itself on click; toggleSelection then sets it from
            // the model flag, so the model stays the source of truth.
            binding.checkBox.setOnClickListener {
                toggleSelection(binding, absoluteAdapterPosition, itemView)
            }
        }
    }

    /**
     * Takes its direction from the model flag at position: an unchecked entry becomes checked and
     * a checked one is cleared. The new value is written to every entry whose pk matches
     * case-insensitively, including the tapped one, so "ab" and "AB" change together. Only the
     * tapped row is rebound, so matching rows elsewhere show the new state only after their next
     * bind.
     */
    fun toggleSelection(
        binding: ImageviewTextviewLayoutBinding,
        position: Int,
        itemView: View
    ) {
        if (!companyList[position].isChecked) {
            binding.checkBox.isChecked = true
            companyList[position].isChecked = true
            for (i in companyList.indices) {
                if (companyList[position].pk.equals(companyList[i].pk, true)) {
                    companyList[i].isChecked = true
                }
            }
        } else {
            binding.checkBox.isChecked = false
            companyList[position].isChecked = false
            for (i in companyList.indices) {
                if (companyList[position].pk.equals(companyList[i].pk, true)) {
                    companyList[i].isChecked = false
                }
            }
        }
        // Reports the whole list, with the updated flags, before rebinding the tapped row.
        listener.onSelectionChanged(companyList)
        notifyItemChanged(position)
    }
}
