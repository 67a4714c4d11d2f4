/*
 * Binds task or product line items into RecyclerView rows. Each row shows a name, quantity with
 * unit, rate, a line total after discount, optional discount, tax and code details, a returned
 * quantity and a thumbnail. Every bind opens DatabaseHelper2 for settings and DatabaseHelper for
 * the item's first image, and closes each after use. Label text comes from SharedPreferences,
 * which onCreateViewHolder loads, so binding depends on a holder having been created first. When
 * itemLineDBList is not empty it is read at the same position as taskProductList, so the two lists
 * must line up. Tapping a thumbnail puts the bitmap in AppConstants and opens PreviewImage.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import app.databinding.CurrencyAdapter as DetailAdapterBinding
import app.detail.AppUtils
import app.detail.LineItem
import com.evdedor.Models.TaskProductData
import com.evdedor.Utility.PreviewImage
import com.evdedor.timetracker.R

class TaskProductAdapter(
    val context: Context,
    private val taskProductList: ArrayList<TaskProductData>,
    val getDecimal: String,
    val langCode: String,
    val langCountry: String,
    val currencySymbol: String,
    val isDetail: Boolean,
    val moduleID: Int,
    val displayName: Int,
    val adapterType: Int,
    val itemLineDBList: ArrayList<LineItem>
) : RecyclerView.Adapter<TaskProductAdapter.TaskProductViewHolder>() {

    /**
     * Assigned in onCreateViewHolder and read in bind for labels such as the default task title
     * and the returned or cancelled wording.
     */
    lateinit var preferences: SharedPreferences

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskProductViewHolder {
        LayoutInflater.from(context).inflate(R.layout.detail_adapter_layout, parent, false)
        val itemBinding = DetailAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        return TaskProductViewHolder(itemBinding)
    }

    override fun getItemCount(): Int = taskProductList.size

    override fun onBindViewHolder(holder: TaskProductViewHolder, position: Int) {
        holder.bind()
    }

    inner class TaskProductViewHolder(private val binding: DetailAdapterBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Both taskProductList and itemLineDBList are read at absoluteAdapterPosition.
            val taskProduct = taskProductList[absoluteAdapterPosition]

            // Visibility is reset at the start because holders are recycled; the branches below
            // switch views on or off from this baseline.
            binding.tvDefaultTaskName.visibility = View.GONE
            binding.tvName.visibility = View.VISIBLE
            binding.layoutName.visibility = View.VISIBLE
            // With a name or item code, the name section is shown. With only notes, the notes take
            // the name slot. With neither, the whole name area is hidden.
            if (!taskProduct.name.isNullOrBlank() || taskProduct.itemCode != "") {
                if (isDetail) {
                    // In detail mode with displayName 1, the item code comes before the name: code
                    // "A12" and name "Bolt" give "A12 - Bolt". If the name is empty, the default
                    // task title from preferences follows the code in bold italic.
                    if (displayName == 1 && taskProduct.itemCode != "") {
                        if (taskProduct.name != "") {
                            binding.tvName.text = taskProduct.itemCode + " - " + taskProduct.name
                        } else {
                            binding.tvName.text = taskProduct.itemCode
                            binding.tvDefaultTaskName.visibility = View.VISIBLE
                            binding.tvDefaultTaskName.text = " - " + preferences.getString("DefaultTaskTitleKey", "Default Task")
                            binding.tvDefaultTaskName.setTypeface(binding.tvDefaultTaskName.typeface, Typeface.BOLD_ITALIC)
                        }
                    } else {
                        binding.tvName.text = taskProduct.name
                    }
                } else {
                    binding.tvName.text = taskProduct.name
                }

                /*Inline notes*/
                val dbSettingsHelper = DatabaseHelper2(context)
                dbSettingsHelper.open()
                // The inline notes setting is looked up for this row's module; only the value 1
                // shows notes under the name.
                val isInlineNote = dbSettingsHelper.getSetting(moduleID, 2, "app_setting_inline_notes")
                dbSettingsHelper.close()
                val isInlineNotes = isInlineNote == 1

                if (!taskProduct.notes.isNullOrBlank() && isInlineNotes) {
                    binding.layoutNotes.visibility = View.VISIBLE
                    binding.tvNotes.text = taskProduct.notes
                } else {
                    binding.layoutNotes.visibility = View.GONE
                }
            } else if (!taskProduct.notes.isNullOrBlank()) {
                binding.tvName.text = taskProduct.notes
                binding.layoutNotes.visibility = View.GONE
            } else {
                binding.layoutNotes.visibility = View.GONE
                binding.tvName.visibility = View.GONE
                binding.layoutName.visibility = View.GONE
            }

            // Quantity is formatted by AppUtils and followed by the unit text with a space, for
            // example "3 hrs" for quantity 3 and unit "hrs".
            binding.tvHoursQuantity.text = AppUtils.formatQuantity(taskProduct.quantity) + " " + taskProduct.unit
            binding.tvRate.text = AppUtils.formatCurrency(
                taskProduct.rate.toString(),
                "",
                false,
                true,
                currencySymbol,
                true,
                moduleID.toString(),
                getDecimal,
                langCode,
                langCountry
            )

            // Discount type "A" subtracts a flat amount and any other type subtracts a percentage.
            // With quantity 3, rate 20 and discount 10, type "A" gives 60 - 10 = 50, while a
            // percentage gives 60 - 6 = 54.
            val total = when {
                taskProduct.discount != 0.0 -> {
                    taskProduct.quantity * taskProduct.rate - if (taskProduct.discountType == "A") taskProduct.discount else taskProduct.quantity * taskProduct.rate * taskProduct.discount / 100
                }
                else -> taskProduct.quantity * taskProduct.rate
            }

            // Set return qty if available
            if (!isDetail && itemLineDBList.isNotEmpty() && itemLineDBList[absoluteAdapterPosition].dcReturnValue != "0.0" && itemLineDBList[absoluteAdapterPosition].dcReturnValue != "0") {
                // The returned amount is stored as text, and "0" or "0.0" means nothing was
                // returned. Other values are cut to a whole number, so "2.7" shows 2. Module 3
                // labels it cancelled; every other module labels it returned.
                val quantityReturn = itemLineDBList[absoluteAdapterPosition].dcReturnValue.toDouble().toInt()
                binding.tvReturnQty.visibility = View.VISIBLE
                if (moduleID == 3) {
                    binding.tvReturnQty.text = "(" + quantityReturn + " " + preferences.getString("CancelledKey", "Cancelled") + ")"
                } else {
                    binding.tvReturnQty.text = "(" + quantityReturn + " " + preferences.getString("ReturnedKey", "Returned") + ")"
                }
                binding.tvReturnQty.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else {
                binding.tvReturnQty.visibility = View.GONE
            }

            // The total uses the same currency formatting arguments as the rate, so both columns
            // match in symbol, separator and locale.
            binding.tvTotal.text = AppUtils.formatCurrency(
                total.toString(),
                "",
                false,
                true,
                currencySymbol,
                true,
                moduleID.toString(),
                getDecimal,
                langCode,
                langCountry
            )
            // The blank notes spacer is shown for every adapterType other than 1.
            if (adapterType == 1) {
                binding.tvNotesBlank.visibility = View.GONE
            } else {
                binding.tvNotesBlank.visibility = View.VISIBLE
            }

            /*Tax*/
            var taxDisplayName = ""
            // Picks the shortest tax name and adds how many other taxes there are: taxes "VAT" and
            // "City tax" give "VAT, (+1)".
            if (taskProduct.tax.size > 0) {
                taxDisplayName = taskProduct.tax[0].taxName
                for (i in taskProduct.tax) if (i.taxName.length < taxDisplayName.length) taxDisplayName = i.taxName
                if (taskProduct.tax.size > 1) taxDisplayName = "$taxDisplayName, (+${taskProduct.tax.size - 1})"
            }

            // The optional row and date text are cleared first so a recycled holder doesn't keep
            // another item's values.
            binding.layoutOptional.visibility = View.GONE
            binding.tvDate.text = ""
            // With a set, positive date, tvDate shows that date. Discount and tax then go to
            // option 1 and option 2 of the optional row, and the row is shown whenever either one
            // exists.
            if (taskProduct.date != "" && taskProduct.date.toLong() > 0) {
                binding.tvDate.text = AppUtils.formatDate(taskProduct.date.toLong(), 2, 1, 0, false, langCode, langCountry)

                // With both a discount and taxes, option 1 gets the discount and option 2 the tax
                // label. A type "A" discount is shown as currency; any other type is shown as a
                // number with "%".
                if (taskProduct.tax.size > 0 && taskProduct.discount != 0.0) {
                    binding.layoutOptional.visibility = View.VISIBLE
                    if (taskProduct.discountType == "A") {
                        binding.tvOption1.text = AppUtils.formatCurrency(
                            taskProduct.discount.toString(),
                            "",
                            false,
                            true,
                            currencySymbol,
                            true,
                            moduleID.toString(),
                            getDecimal,
                            langCode,
                            langCountry
                        )
                    } else {
                        binding.tvOption1.text =
                            AppUtils.formatNumber(taskProduct.discount, getDecimal, langCode, langCountry) + "%"
                    }
                    binding.tvOption2.text = taxDisplayName
                } else if (taskProduct.discount != 0.0) {
                    binding.layoutOptional.visibility = View.VISIBLE
                    if (taskProduct.discountType == "A") {
                        binding.tvOption1.text = AppUtils.formatCurrency(
                            taskProduct.discount.toString(),
                            "",
                            false,
                            true,
                            currencySymbol,
                            true,
                            moduleID.toString(),
                            getDecimal,
                            langCode,
                            langCountry
                        )
                    } else {
                        binding.tvOption1.text =
                            AppUtils.formatNumber(taskProduct.discount, getDecimal, langCode, langCountry) + "%"
                    }
                } else if (taskProduct.tax.size > 0) {
                    binding.layoutOptional.visibility = View.VISIBLE
                    binding.tvOption1.text = taxDisplayName

                }
            } else {
                // Without a date, a non-detail row that has an item code shows the code in tvDate
                // and moves the single discount or tax value into option 1. Otherwise that value
                // goes into tvDate.
                val tvVariableDate: TextView
                if (!isDetail && taskProduct.itemCode != "") {
                    tvVariableDate = binding.tvOption1
                    binding.layoutOptional.visibility = View.VISIBLE
                    binding.tvDate.text = taskProduct.itemCode
                } else {
                    tvVariableDate = binding.tvDate
                }

                // When both a discount and taxes exist, they always fill option 1 and option 2,
                // whichever view holds the single value.
                if (taskProduct.tax.size > 0 && taskProduct.discount != 0.0) {
                    binding.layoutOptional.visibility = View.VISIBLE
                    if (taskProduct.discountType == "A") {
                        binding.tvOption1.text = AppUtils.formatCurrency(
                            taskProduct.discount.toString(),
                            "",
                            false,
                            true,
                            currencySymbol,
                            true,
                            moduleID.toString(),
                            getDecimal,
                            langCode,
                            langCountry
                        )
                    } else {
                        binding.tvOption1.text =
                            AppUtils.formatNumber(taskProduct.discount, getDecimal, langCode, langCountry) + "%"
                    }
                    binding.tvOption2.text = taxDisplayName
                } else if (taskProduct.tax.size > 0) {
                    tvVariableDate.text = taxDisplayName
                } else if (taskProduct.discount != 0.0) {
                    if (taskProduct.discountType == "A") {
                        tvVariableDate.text = AppUtils.formatCurrency(
                            taskProduct.discount.toString(),
                            "",
                            false,
                            true,
                            currencySymbol,
                            true,
                            moduleID.toString(),
                            getDecimal,
                            langCode,
                            langCountry
                        )
                    } else {
                        tvVariableDate.text =
                            AppUtils.formatNumber(taskProduct.discount, getDecimal, langCode, langCountry) + "%"
                    }
                }
            }

            // The code in sac_hsn_code always fills option 3. It makes the optional row visible
            // only when nothing above already did.
            if (binding.layoutOptional.visibility == View.GONE && taskProduct.sac_hsn_code.length > 0) {
                binding.layoutOptional.visibility = View.VISIBLE
                binding.tvOption3.text = taskProduct.sac_hsn_code
            } else {
                binding.tvOption3.text = taskProduct.sac_hsn_code
            }


            /*line image*/
            val dbSettingsHelper2 = DatabaseHelper2(context)
            dbSettingsHelper2.open()
            // The line image setting is always read with module 5, whatever moduleID is, and
            // isSettingEnabled decides whether the image column shows.
            val mIsLineItemImage = dbSettingsHelper2.getSetting(5, 2, "line_image")
            dbSettingsHelper2.close()
            val isLineImage = AppUtils.isSettingEnabled(mIsLineItemImage)

            if (isLineImage) {
                binding.productImgView.visibility = View.VISIBLE
            } else {
                binding.productImgView.visibility = View.GONE
            }

            /*Handle tablet weight*/
            if (AppUtils.isTablet(context)) {
                // On tablets the image column's existing layout params get a weight of 0.07.
                val params: LinearLayout.LayoutParams = binding.productImgView.layoutParams as LinearLayout.LayoutParams
                params.weight = 0.07F
            }

            val dbHelper = DatabaseHelper(context)
            dbHelper.open()
            // The placeholder image and a cleared click listener are set first, so a recycled row
            // never shows or opens another item's picture.
            binding.imgProduct.setImageResource(R.drawable.no_preview)
            binding.productImgView.setOnClickListener(null)
            try {
                // Only the first stored image of the item's parentPk is used. Data of two bytes or
                // fewer counts as no image, and any exception while loading is swallowed, leaving
                // the placeholder.
                val imageList = dbHelper.getImageForItem(taskProduct.parentPk)
                if (imageList.isNotEmpty()) {
                    val iCurrentImage = imageList[0]
                    if (iCurrentImage.imageData != null && iCurrentImage.imageData!!.size > 2) {
                        val imagePathAdded = String(iCurrentImage.imageData!!)

                        if (!imagePathAdded.equals("", ignoreCase = true)) {
                            // decodeByteArray returns null for bytes it can't decode; tapping then
                            // does nothing, because openImagePreview ignores a null bitmap.
                            val bitmapImage = BitmapFactory.decodeByteArray(iCurrentImage.imageData!!, 0, iCurrentImage.imageData!!.size)
                            binding.imgProduct.setImageBitmap(bitmapImage)
                            binding.productImgView.setOnClickListener {
                                openImagePreview(bitmapImage, it)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }
            // The image database is closed after the lookup whether or not the lookup threw.
            dbHelper.close()
        }

        private fun openImagePreview(bitmapImage: Bitmap?, view: View) {
            if (bitmapImage != null) {
                // The bitmap goes through the shared AppConstants field rather than the intent, so
                // PreviewImage shows whatever bitmap was stored there last.
                AppConstants.previewBitmap = bitmapImage
                val previewIntent = Intent(context, PreviewImage::class.java)
                previewIntent.putExtra("title", "Attachment")
                context.startActivity(previewIntent)
            }
        }

    }
}
