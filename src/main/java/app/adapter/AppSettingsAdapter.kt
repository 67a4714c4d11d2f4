package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RowSettingHeaderBinding
import com.evdedor.Models.AppSettingsModel
import com.evdedor.timetracker.R

/**
 * Adapter for the settings list; a tap reports the row's setting type, not its position.
 */
class AppSettingsAdapter(
    private val context: Context,
    appSettingModelArrayList: ArrayList<AppSettingsModel>,
    listener: OnSettingSelectedListener,
) : RecyclerView.Adapter<AppSettingsAdapter.AppSettingViewHolder>() {


    /**
     * Held by reference, so changes the caller makes to this list show only after a notify call.
     */
    var appSettings: ArrayList<AppSettingsModel> = appSettingModelArrayList
        private set
    var listener: OnSettingSelectedListener = listener
        private set


    // this method is binding the data on the list
    override fun onBindViewHolder(holder: AppSettingViewHolder, position: Int) {
        holder.bind()
    }

    // this method is giving the size of the list
    override fun getItemCount(): Int {
        return appSettings.size
    }


    // this method creates the view holder for a setting row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSettingViewHolder {
        val binding = RowSettingHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AppSettingViewHolder(binding)
    }

    // View Holder class whose object is created for each setting row
    inner class AppSettingViewHolder(private val binding: RowSettingHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Reads the holder's current position instead of taking the position passed to
            // onBindViewHolder.
            val position = absoluteAdapterPosition
            binding.tvHeader.text = appSettings[position].moduleName
            binding.imgArrow.setImageResource(R.drawable.ic_arrow_for_app_setting)
            // The position is read again at tap time, so the reported type matches the row's
            // current place even if items moved after binding.
            itemView.setOnClickListener { listener.onSettingSelected(appSettings[absoluteAdapterPosition].type) }
        }
    }

    interface OnSettingSelectedListener {
        fun onSettingSelected(type: Int)
    }

}
