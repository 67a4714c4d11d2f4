/*
 * Lists selectable templates as image tiles. The tile whose templateId equals selectedTemplate
 * gets a thicker stroke in the theme color and more image padding. Changing showPreview or
 * selectedTemplate through their setters rebinds all rows. Each row loads its preview with Glide,
 * choosing the dark preview only when dark mode is on and showPreview is false. A tap reports the
 * row position and templateId to the TemplateClickListener.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TemplateRowBinding
import app.detail.AppUtils
import com.evdedor.timetracker.R
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.bumptech.glide.Glide as ImageLoader
import app.model.ApiTemplate

class TemplateAdapter(val activity: Activity
                      , val apiTemplates: ArrayList<ApiTemplate>
                      , showPreview: Boolean
                      , selectedTemplate: String
                      ,val callBack: TemplateClickListener) : RecyclerView.Adapter<TemplateAdapter.TemplateHolder>() {

    /**
     * Assigning either property redraws every row, so callers only need to set the new value.
     */
    var showPreview = showPreview
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedTemplate = selectedTemplate
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return apiTemplates.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: TemplateHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateHolder {
        val binding = TemplateRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TemplateHolder(binding)
    }

    inner class TemplateHolder(private val binding: TemplateRowBinding ) : RecyclerView.ViewHolder(binding.root) {

        private var helper: AppUtils = AppUtils(activity)
        private var preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        /**
         * Opting the tile out of force dark on Android 10 and later keeps the stroke and preview
         * colors exactly as set in bind.
         */
        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.contentLayout.isForceDarkAllowed =false
            }
        }
        fun bind() {
            val templateDetail = apiTemplates[absoluteAdapterPosition]
            // mutate gives this row its own drawable state, so changing the stroke does not alter
            // other views that share the same background resource.
            val shape = binding.contentLayout.background.mutate() as GradientDrawable

            var padding = AppUtils.dpToPx(1)
            if (templateDetail.templateId == selectedTemplate) {
                // Stroke color for the selected tile: the default theme uses the blue resource in
                // dark theme and the helper's theme color otherwise. Any other stored value is
                // parsed as a color string, and the #007aff default is used only when the key is
                // absent.
                if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor && AppUtils.isDarkTheme(activity)) {
                    shape.setStroke(6, ContextCompat.getColor(activity, R.color.blue))
                } else if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
                    shape.setStroke(6, helper.getThemeColor(activity))
                } else {
                    shape.setStroke(6, Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                }
                // The selected image gets 4dp padding, and every other tile keeps 1dp.
                padding = AppUtils.dpToPx(4)
            }
            else{
                shape.setStroke(2, ContextCompat.getColor(activity, R.color.dark_void))
            }
            binding.imgTemplate.setPadding(padding, padding, padding, padding)
            binding.contentLayout.background = shape

            // showPreview forces the light previewUrl; otherwise dark mode switches to
            // darkPreviewUrl.
            val url = if (showPreview) templateDetail.previewUrl
            else {
                if(!AppUtils.isDarkMode(activity))
                    templateDetail.previewUrl
                else
                    templateDetail.darkPreviewUrl
            }

            // An empty URL skips loading and clears the row's image.
            if (url != "") {
                ImageLoader.with(activity).load(url).apply(ImageRequestOptions().placeholder(R.drawable.no_preview))
                    .into(binding.imgTemplate)
            } else {
                ImageLoader.with(activity).clear(binding.imgTemplate)
            }

            // A null templateId is reported as an empty string, and the position is read when the
            // tap happens.
            binding.contentLayout.setOnClickListener { callBack.onTemplateClick(absoluteAdapterPosition, templateDetail.templateId ?: "") }
        }
    }

    interface TemplateClickListener {
        fun onTemplateClick(position: Int,templateId:String)
    }
}
