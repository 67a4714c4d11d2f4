/*
 * Lists DetailHeaderModel header and value pairs in a RecyclerView and turns every run of digits
 * in a value into a link reported through DetailClickListener. With collapsible off, each header
 * gets its own compact row. With collapsible on, getItemCount and getItemViewType decide which
 * headers get compact rows and which are gathered into one expanded row. bindRows skips exactly
 * the headers that compact rows already show, so the index checks in getItemViewType and bindRows
 * must change together. Text colours follow the stored themeSelectedColor and switch to black for
 * the light theme.
 */
package app.adapter

import android.app.Activity
import android.content.SharedPreferences
import android.text.SpannableString
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.Models.DetailHeaderModel
import com.evdedor.timetracker.R
import app.databinding.DetailAddressAdapterLayoutBinding
import app.databinding.DetailAddressFooterLayoutBinding
import app.detail.AppUtils

class DetailHeaderAdapter (
    val activity: Activity,
    val headers: ArrayList<DetailHeaderModel>,
    private var collapsible: Boolean,
    val preferences: SharedPreferences,
    val showAll : Boolean,
    val clickListener: DetailClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * onValueClick receives an address value when its row is tapped. onDocumentClick receives the
     * model with either a tapped number, or "" when an invoice or bill row is tapped.
     */
    interface DetailClickListener {
        fun onValueClick(value: String)
        fun onDocumentClick(model: DetailHeaderModel, value: String)
    }

    /**
     * Example: collapsible with showAll gives 3 rows for five headers and 2 rows for two headers.
     * Collapsible without showAll gives 1 row, and not collapsible gives one row per header.
     */
    override fun getItemCount(): Int {
        // When collapsible, at most three rows are shown
        return if (collapsible) {
            // With showAll, more than three headers give three rows.
            if (showAll && headers.size > 3) {
                3
            } else if (showAll) {
                headers.size
            } else {
                1
            }
        } else {
            headers.size
        }
    }

    /**
     * Type 1 selects the expanded layout. Collapsible with showAll puts it at position 2, and
     * collapsible without showAll makes the only row expanded; every other row is type 0. Example:
     * five headers, collapsible with showAll, give types 0, 0, 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (collapsible && (position == 2 || !showAll)) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CompactViewHolder -> holder.bind()
            is ExpandedViewHolder -> holder.bindRows()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == 0) {
            val binding = DetailAddressAdapterLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            CompactViewHolder(binding)
        } else {
            val binding = DetailAddressFooterLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ExpandedViewHolder(binding)
        }

        return holder
    }

    inner class CompactViewHolder(private val binding: DetailAddressAdapterLayoutBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind() {
            // Compact rows only ever occupy positions that index headers directly, so the position
            // is the header index here.
            val detailHeaderModel = headers[absoluteAdapterPosition]
            binding.tvHeader.text = detailHeaderModel.header
            binding.tvValue.text = detailHeaderModel.value
            val html: String = detailHeaderModel.value
            val ss = SpannableString(detailHeaderModel.value)

            // Colour of the digit links: white by default, black under the light theme.
            var fontColor = ContextCompat.getColor(activity, R.color.white)
            if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME) {
                fontColor = ContextCompat.getColor(activity, R.color.black)
            }

            addClickableNumbers(ss, html, fontColor) { number ->
                clickListener.onDocumentClick(detailHeaderModel, number)
            }

            binding.tvValue.text = ss
            // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
            // highlight hides the press colour on a tapped link.
            binding.tvValue.movementMethod = LinkMovementMethod.getInstance()
            binding.tvValue.highlightColor = ContextCompat.getColor(activity, android.R.color.transparent)

            itemView.setOnClickListener {
                handleItemClick(detailHeaderModel)
            }

            // Apply theme colors
            if (preferences.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME)) {
                binding.tvHeader.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.tvValue.setTextColor(ContextCompat.getColor(activity, R.color.black))
            }
        }

        /**
         * Each maximal run of digits gets an underline and a ClickableSpan that reports that run's
         * text, and text without digits gets no spans. Example: "Invoice 1042 of 7" gets spans
         * over 8..12 and 16..17, and tapping the first calls onNumberClick("1042").
         */
        private fun addClickableNumbers(ss: SpannableString, html: String, fontColor : Int, onNumberClick: (String) -> Unit) {
            val regex = "\\d+".toRegex()
            regex.findAll(html).forEach { matchResult ->
                val start = matchResult.range.first
                // IntRange.last is inclusive but a span end is exclusive, hence the +1.
                val end = matchResult.range.last + 1
                val number = matchResult.value

                ss.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onNumberClick(number)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Overrides the paint's default link colour with the theme colour and
                        // keeps the underline.
                        ds.color = fontColor
                        ds.isUnderlineText = true
                    }
                }
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * Compares the header with labels stored in preferences, using the given defaults when a
         * key is absent. Address headers report their value, invoice and bill headers report the
         * model with an empty number, and other headers do nothing.
         */
        private fun handleItemClick(detailHeaderModel: DetailHeaderModel) {
            if (detailHeaderModel.header == preferences.getString("BillingAddKey", "Billing Address") || detailHeaderModel.header == preferences.getString(
                    "ShippingAddressKey", "Shipping Address")) {
                clickListener.onValueClick(detailHeaderModel.value)
            }
            if (detailHeaderModel.header == preferences.getString("InvoiceKey", "Invoice #") || detailHeaderModel.header == preferences.getString(
                    "BillNoTitlekey", "Bill #")
            ) {
                clickListener.onDocumentClick(detailHeaderModel, "")
            }
        }
    }

    inner class ExpandedViewHolder(private val binding: DetailAddressFooterLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindRows() {
            // The holder can be rebound, so columns added earlier are removed first to stop them
            // piling up.
            binding.rootContainer.removeAllViews()
            for (i in headers.indices) {
                // With showAll, the first two headers already have compact rows, so only index 2
                // onward is added. Without showAll this is the only row and it shows every header.
                // Example: five headers with showAll give columns for indices 2, 3 and 4.
                if (i > 1 || !showAll) {
                    val detailHeaderModel = headers[i]
                    val linearLayout = LinearLayout(activity)
                    val title = TextView(activity)
                    val subtitle = TextView(activity)
                    title.text = detailHeaderModel.header
                    title.textSize = 12F
                    title.setTextColor(ContextCompat.getColor(activity, R.color.white_m_tranparent))
                    subtitle.text = detailHeaderModel.value
                    subtitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    subtitle.textSize = 14F

                    val textParams : LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // The last header's column wraps its content. Earlier columns get zero width
                    // and weight 1, so their size comes from the container's leftover space.
                    val columnParams = if (headers.size - 1 == i) {
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    } else {
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            weight =  1f
                        }
                    }

                    // Under the light theme, black replaces the white title and value colours set
                    // above.
                    if (preferences.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME)) {
                        title.setTextColor(ContextCompat.getColor(activity, R.color.black))
                        subtitle.setTextColor(ContextCompat.getColor(activity, R.color.black))
                    }

                    linearLayout.layoutParams = columnParams
                    linearLayout.orientation = LinearLayout.VERTICAL

                    title.layoutParams = textParams
                    subtitle.layoutParams = textParams

                    val ss = SpannableString(detailHeaderModel.value)
                    var fontColor = ContextCompat.getColor(activity, R.color.white)
                    if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME){
                        fontColor = ContextCompat.getColor(activity, R.color.black)
                    }
                    // Uses the same digit links as compact rows, so a tapped number in any column
                    // reports that column's model.
                    addClickableNumbers(ss, detailHeaderModel.value, fontColor) { number ->
                        clickListener.onDocumentClick(detailHeaderModel, number)
                    }

                    subtitle.text = ss

                    subtitle.movementMethod = LinkMovementMethod.getInstance()
                    subtitle.highlightColor = ContextCompat.getColor(activity, android.R.color.transparent)

                    linearLayout.addView(title)
                    linearLayout.addView(subtitle)

                    binding.rootContainer.addView(linearLayout)
                }
            }
        }
        /**
         * A separate copy of CompactViewHolder.addClickableNumbers, so any change to link
         * behaviour must be made in both.
         */
        private fun addClickableNumbers(ss: SpannableString, html: String, fontColor : Int, onNumberClick: (String) -> Unit) {
            val regex = "\\d+".toRegex()
            regex.findAll(html).forEach { matchResult ->
                val start = matchResult.range.first
                val end = matchResult.range.last + 1
                val number = matchResult.value

                ss.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onNumberClick(number)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = fontColor
                        ds.isUnderlineText = true
                    }
                }
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
