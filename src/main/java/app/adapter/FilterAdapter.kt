/*
 * Shows the active filters as a horizontal list of chips, where the first row can instead appear
 * as a round filter button. Each bind reads the row's KeyValueData and the shared flags
 * isHighlight, keyValue, isExpands and isIncreasing to pick the layout, colours, chip text and
 * close icon. Callers change the flags through the update methods, which rebind either every row
 * or one row. Clicks go back through FilterListener with the row's position at click time, and
 * close clicks on the sort chip are ignored.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.databinding.FilterListRowBinding
import app.detail.AppUtils
import com.evdedor.Models.KeyValueData
import com.evdedor.timetracker.R

class FilterAdapter(
    val context: Context,
    private var filterList: ArrayList<KeyValueData>,
    private var isHighlight: Boolean,
    private var isIncreasing: Boolean,
    private var sortByLastPosition: Int,
    private val listener: FilterListener
): RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Read by bind to decide whether row 0 shows as the button or as a chip.
     */
    var isExpands = false
        private set
    var keyValue = false
        private set

    override fun getItemCount() = filterList.size

    /**
     * Does not notify the adapter, so the new value only shows on rows bound afterwards.
     */
    fun setExpands(isExpands: Boolean) {
        this.isExpands = isExpands
    }

    /**
     * Rebinds every row, because keyValue changes the text and close icon of every chip, not only
     * the first row.
     */
    fun updateHighlight(value: Boolean, keyValueStatus: Boolean) {
        isHighlight = value
        this.keyValue = keyValueStatus
        notifyDataSetChanged()
    }

    /**
     * Replaces the list reference and rebinds everything; the adapter keeps the caller's list
     * instead of copying it.
     */
    fun setFilterList(value: ArrayList<KeyValueData>) {
        filterList = value
        notifyDataSetChanged()
    }

    /**
     * Only the given row is rebound, so position must be the sort chip's row for its arrow to
     * flip.
     */
    fun updateDescending(value: Boolean, position: Int) {
        isIncreasing = value
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = FilterListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FilterViewHolder(view)
    }

    /**
     * Positions passed to both callbacks are absoluteAdapterPosition values read when the click
     * happens.
     */
    interface FilterListener {
        fun onItemSelected(position: Int)
        fun onClearClicked(position: Int)
    }

    inner class FilterViewHolder(private val binding: FilterListRowBinding): RecyclerView.ViewHolder(binding.root) {

        /**
         * Theme colour and the "Sort By" label come from this preferences file on each bind.
         */
        private val prefManager = binding.root.context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        private val utils = AppUtils(binding.root.context as Activity)

        fun bind() {
            val data = filterList[absoluteAdapterPosition]

            // Turns off automatic force-dark on API 29+ so the explicit dark-theme colours below
            // are the only ones applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.linearFilter.isForceDarkAllowed = false
                binding.imgFilter.isForceDarkAllowed = false
                binding.chip.isForceDarkAllowed = false
            }

            // Row 0 becomes the filter button only if the list has more than one entry, the list
            // is not expanded and keyValue is on; in every other case the row is a chip.
            if (absoluteAdapterPosition == 0 && filterList.size != 1 && !isExpands && keyValue) {
                binding.linearFilter.visibility = View.VISIBLE
                binding.chip.visibility = View.GONE

                if (isHighlight) {
                    // With the default theme a highlighted button is filled black. Otherwise it is
                    // filled with the stored theme colour, using the fallback #007aff, and given a
                    // white stroke in dark theme.
                    if (prefManager.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
                        val drawable: LayerDrawable = ContextCompat.getDrawable(context, R.drawable.bg_border)?.mutate() as LayerDrawable
                        val gradientDrawble = drawable.findDrawableByLayerId(R.id.gradientDrawble)
                        val shape = gradientDrawble as GradientDrawable
                        shape.cornerRadius = 100f
                        shape.setStroke(2, ContextCompat.getColor(context, R.color.filter_rounded_corner_button_color))
                        shape.setColor(Color.BLACK)
                        binding.linearFilter.background = shape
                    } else {
                        val drawable: LayerDrawable = ContextCompat.getDrawable(context, R.drawable.bg_border)?.mutate() as LayerDrawable
                        val gradientDrawble = drawable.findDrawableByLayerId(R.id.gradientDrawble)
                        val shape = gradientDrawble as GradientDrawable
                        shape.cornerRadius = 100f
                        shape.setStroke(2, ContextCompat.getColor(context, R.color.filter_rounded_corner_button_color))
                        shape.setColor(Color.parseColor(prefManager.getString("themeSelectedColor", "#007aff")))
                        if (AppUtils.isDarkTheme(context))
                            shape.setStroke(2, ContextCompat.getColor(context, R.color.white))
                        binding.linearFilter.background = shape
                    }
                    // The icon is white whenever the button is highlighted, whatever the fill.
                    binding.imgFilter.setColorFilter(ContextCompat.getColor(context, R.color.white))
                } else {
                    // An unhighlighted button is white with a dark icon, or black with a white
                    // stroke and icon in dark theme.
                    val drawable: LayerDrawable = ContextCompat.getDrawable(context, R.drawable.bg_border)?.mutate() as LayerDrawable
                    val gradientDrawble = drawable.findDrawableByLayerId(R.id.gradientDrawble)
                    val shape = gradientDrawble as GradientDrawable
                    shape.cornerRadius = 100f
                    shape.setStroke(2, ContextCompat.getColor(context, R.color.filter_rounded_corner_button_color))
                    shape.setColor(Color.WHITE)
                    if (AppUtils.isDarkTheme(context)) {
                        shape.setStroke(2, ContextCompat.getColor(context, R.color.white))
                        shape.setColor(Color.BLACK)
                    }
                    binding.linearFilter.background = shape
                    if (AppUtils.isDarkTheme(context))
                        binding.imgFilter.setColorFilter(ContextCompat.getColor(context, R.color.white))
                    else
                        binding.imgFilter.setColorFilter(ContextCompat.getColor(context, R.color.black))
                }
            } else {
                // The chip path still builds a background for linearFilter but hides it, so a
                // recycled row that was a button has its styling reset.
                val drawable: LayerDrawable = ContextCompat.getDrawable(context, R.drawable.bg_border)?.mutate() as LayerDrawable
                val gradientDrawble = drawable.findDrawableByLayerId(R.id.gradientDrawble)
                val shape = gradientDrawble as GradientDrawable
                shape.cornerRadius = 100f
                shape.setStroke(2, ContextCompat.getColor(context, R.color.filter_rounded_corner_button_color))
                shape.setColor(Color.WHITE)

                if (AppUtils.isDarkTheme(context)) {
                    shape.setStroke(2, ContextCompat.getColor(context, R.color.white))
                    shape.setColor(Color.BLACK)
                    binding.chip.chipBackgroundColor = AppCompatResources.getColorStateList(context, R.color.black)
                    binding.chip.setTextColor(Color.WHITE) // Text color for the chip
                    binding.chip.chipStrokeColor = AppCompatResources.getColorStateList(context, R.color.white)
                    binding.chip.closeIconTint = AppCompatResources.getColorStateList(context, R.color.white)
                }
                binding.linearFilter.background = shape
                binding.linearFilter.visibility = View.GONE
                binding.imgFilter.setColorFilter(ContextCompat.getColor(context, R.color.white))
                binding.chip.visibility = View.VISIBLE

                // Text choice, for example: in keyValue mode key "A B" with value "AB" match once
                // spaces are removed, so other is shown. A sort chip with other "Sort By" and
                // value "Name" shows "Sort By Name". Otherwise other is shown when key equals
                // value, and value when it does not.
                if (keyValue && data.key.replace(" ", "") == data.value.replace(" ", ""))
                    binding.chip.text = data.other.toString()
                else if (data.other!! == prefManager.getString("SortBykey", "Sort By"))
                    binding.chip.text = "${data.other} ${data.value}"
                else {
                    if (data.key == data.value)
                        binding.chip.text = data.other.toString()
                    else
                        binding.chip.text = data.value
                }
                // In keyValue mode the close icon appears only when key and value differ once
                // spaces are removed.
                if (keyValue) {
                    binding.chip.closeIcon = ContextCompat.getDrawable(context, com.google.android.material.R.drawable.ic_mtrl_chip_close_circle)
                    binding.chip.isCloseIconVisible = data.key.replace(" ", "") != data.value.replace(" ", "")
                } else {
                    // The sort chip turns its close icon into a direction arrow, down when
                    // isIncreasing and up otherwise, and always shows it.
                    if (data.other!! == prefManager.getString("SortBykey", "Sort By")) {
                        if (isIncreasing) {
                            binding.chip.closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down_black)
                        } else {
                            binding.chip.closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_black)
                        }
                        binding.chip.isCloseIconVisible = true
                    } else {
                        binding.chip.closeIcon = ContextCompat.getDrawable(context, com.google.android.material.R.drawable.ic_mtrl_chip_close_circle)
                        binding.chip.isCloseIconVisible = !(data.key == data.value)
                    }
                }
            }

            // In dark theme, chip text and any compound drawables are forced to white with SRC_IN
            // tinting.
            if(AppUtils.isDarkTheme(context)){
                binding.chip.setTextColor(Color.WHITE)
                val drawables = binding.chip.compoundDrawables
                for (drawable in drawables) {
                    drawable?.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN
                    )
                }
            }

            // Unchecks the chip so a tap never leaves it in a selected state, then reports the
            // selection.
            binding.chip.setOnClickListener {
                binding.chip.isChecked = false
                listener.onItemSelected(absoluteAdapterPosition)
            }

            // A tap on the sort chip's arrow does nothing; only the other chips report a clear.
            binding.chip.setOnCloseIconClickListener {
                if (data.other!! != prefManager.getString("SortBykey", "Sort By"))
                    listener.onClearClicked(absoluteAdapterPosition)
            }

            // A tap anywhere else on the row, including the filter button, counts as selecting it.
            itemView.setOnClickListener {
                listener.onItemSelected(absoluteAdapterPosition)
            }
        }
    }
}
