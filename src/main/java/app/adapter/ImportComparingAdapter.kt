/*
 * Builds the column-matching screen for CSV import: one row per database field of the section
 * chosen by importMode, plus one trailing footer row with instructions. Each field row shows its
 * label, read from preferences under the field key, and on the right either the mapped CSV column
 * name or a Required/Optional placeholder. Only lists[0] is ever read, and its customer, shipping,
 * payment or invoice field list supplies the rows. importMode lives in the companion object, so
 * all instances share it and the most recently constructed adapter sets it. Row taps go to
 * onItemClick, and in invoice mode a tap on the first row's date hint goes to onHeaderClick.
 */
package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import app.importexport.ImportComparingFragment
import app.model.ExportField
import com.evdedor.timetracker.R

class ImportComparingAdapter(private val context: Context, lists: ArrayList<ExportField>?,
                             importMode: Int, columnNames: ArrayList<String>?,private val listener : OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Becomes true in mode 0 once any of the first three customer fields is bound with a column
     * chosen, and never resets. After that, unmapped required fields at positions 0 to 2 show
     * Optional instead of Required. The result depends on which rows have already been bound.
     */
    private var optionalShown = false
    private var preferences : SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    private var lists: ArrayList<ExportField>
    private var columnNames: ArrayList<String>
    /**
     * Copies both lists into new ArrayLists, so adding or removing entries in the caller's lists
     * later does not change the rows here, though the ExportField objects are shared.
     */
    init {
        this.lists = ArrayList(lists)
        this.columnNames = ArrayList(columnNames)
        ImportComparingAdapter.importMode = importMode
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onHeaderClick()
    }

    /**
     * The dark theme recolour runs once when the holder is created, not on each bind.
     */
    inner class ComparingViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        private val mainLayout = view.findViewById<LinearLayout>(R.id.mainLayout) as LinearLayout
        val header = view.findViewById<TextView>(R.id.tvHeader) as TextView
        val date = view.findViewById<TextView>(R.id.tvDate) as TextView
        val required = view.findViewById<TextView>(R.id.tvRequired) as TextView
        private val arrow = view.findViewById<ImageView>(R.id.imgArrow) as ImageView

        init {
            if (preferences.getString("themeSelectedColor", "") == AppUtils.DARK_THEME) {
                date.setTextColor(ContextCompat.getColor(context, R.color.black))
                arrow.setColorFilter(ContextCompat.getColor(context, R.color.black))
            }
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val footer = view.findViewById<TextView>(R.id.tvBottom) as TextView
    }

    companion object {
        private var importMode = 0
    }

    /**
     * Row count is the current section's field count plus one footer. Modes 0 and 1 both use
     * customerFields, and an unknown mode shows only the footer. Example: mode 2 with 5 shipping
     * fields gives 6 rows, with the footer at position 5. lists must hold at least one entry.
     */
    override fun getItemCount(): Int {
        return when (importMode) {
            0, 1 -> {
                lists[0].customerFields.size + 1
            }

            2 -> {
                lists[0].shippingFields.size + 1
            }

            3 -> {
                lists[0].paymentFields.size + 1
            }

            4 -> {
                lists[0].invoiceFields.size + 1
            }

            else -> 1
        }
    }

    /**
     * The last position is always the footer, type 1; every other row is a field row, type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val view = if ((position == itemCount - 1)) {
            1
        }else {
            0
        }
        return view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (holder is ComparingViewHolder) {

           when (importMode) {
               0 -> {
                   val exportField = lists[0].customerFields[position]
                   holder.header.text =
                       preferences.getString(exportField.key, exportField.getDefaultName())
                   // An empty columnIndex means no CSV column is chosen yet, so a grey placeholder
                   // is shown. A null columnIndex fails this check and falls through to the mapped
                   // branch, which then shows columnNames[0].
                   if (exportField.columnIndex.equals("", true)) {
                       holder.required.setTextColor(context.resources.getColor(R.color.liggray))
                       if (exportField.required.equals("1", true)) {
                           if (optionalShown) {
                               // Example: a required first field stays Required until one of the
                               // first three fields has been bound with a column. After that, the
                               // first three fields show Optional if unmapped, while later
                               // required fields still show Required.
                               if (position == 0 || position == 1 || position == 2) {
                                   holder.required.text =
                                       preferences.getString("OptionalKey", "Optional")
                               } else {
                                   holder.required.text =
                                       preferences.getString("RequiredKey", "Required")
                               }
                           } else {
                               holder.required.text =
                                   preferences.getString("RequiredKey", "Required")
                           }

                       }else {
                           holder.required.text =
                               preferences.getString("OptionalKey", "Optional")
                       }
                   }else {
                       if (position == 0 || position == 1 || position == 2) {
                           optionalShown = true
                       }
                       // columnIndex is parsed as an index into the CSV header names, so "2" shows
                       // the third column's name; a non-numeric value throws
                       // NumberFormatException.
                       holder.required.text = columnNames[exportField.columnIndex?.toInt() ?: 0]
                       holder.required.setTextColor(context.resources.getColor(R.color.back))
                   }
               }

               // Mode 1 reads the same customerFields as mode 0 but always shows Required or
               // Optional from the field's own flag.
               1 -> {
                   val exportField = lists[0].customerFields[position]
                   holder.header.text =
                       preferences.getString(exportField.key, exportField.getDefaultName())
                   if (exportField.columnIndex.equals("", true)) {
                       holder.required.setTextColor(context.resources.getColor(R.color.liggray))
                       if (exportField.required.equals("1", true)) {
                           holder.required.text =
                               preferences.getString("RequiredKey", "Required")
                       }else {
                           holder.required.text =
                               preferences.getString("OptionalKey", "Optional")
                       }
                   }else {
                       holder.required.text = columnNames[exportField.columnIndex?.toInt() ?: 0]
                       holder.required.setTextColor(context.resources.getColor(R.color.back))
                   }
               }

               // Shipping and payment fields take the fallback label from defaultName, whereas
               // customer fields call getDefaultName().
               2 -> {
                   val customerField = lists[0].shippingFields[position]
                   holder.header.text =
                       preferences.getString(customerField.key, customerField.defaultName)
                   if (customerField.columnIndex.equals("", true)) {
                       holder.required.setTextColor(context.resources.getColor(R.color.liggray))
                       if (customerField.required.equals("1", true)) {
                           holder.required.text = preferences
                               .getString("RequiredKey", "Required")
                       }else {
                           holder.required.text = preferences
                               .getString("OptionalKey", "Optional")
                       }
                   }else {
                       holder.required.text =
                           columnNames[customerField.columnIndex?.toInt() ?: 0 ]
                       holder.required.setTextColor(context.resources.getColor(R.color.back))
                   }

               }

               3 -> {
                   val customerField = lists[0].paymentFields[position]
                   holder.header.text =
                       preferences.getString(customerField.key, customerField.defaultName)
                   if (customerField.columnIndex.equals("", true)) {
                       holder.required.setTextColor(context.resources.getColor(R.color.liggray))
                       if (customerField.required.equals("1", true)) {
                           holder.required.text = preferences
                               .getString("RequiredKey", "Required")
                       }else {
                           holder.required.text = preferences
                               .getString("OptionalKey", "Optional")
                       }
                   }else {
                       holder.required.text =
                           columnNames[customerField.columnIndex?.toInt() ?: 0 ]
                       holder.required.setTextColor(context.resources.getColor(R.color.back))
                   }
               }

               4 -> {
                   val customerField = lists[0].invoiceFields[position]
                   holder.header.text =
                       preferences.getString(customerField.key, customerField.defaultName)
                   // Visibility is set on every bind because holders are recycled; without the
                   // GONE branch, a reused holder would keep a hint from row 0 or 3.
                   if (position == 0 || position == 3) {
                       holder.date.visibility = View.VISIBLE
                   }else {
                       holder.date.visibility = View.GONE
                   }

                   when (position) {
                       0 -> {
                           holder.date.text = ImportComparingFragment.getDateFormat()
                           // The hint colour is parsed from the stored theme colour, which
                           // defaults to "#007aff" when the preference is missing.
                           holder.date.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                       }
                       3 -> {
                           // Row 3 shows example time formats, read as hours and minutes or
                           // decimal hours.
                           holder.date.text = "(e.g. 5:30 or 5.5)"
                           holder.date.setTextColor(context.resources.getColor(R.color.lightgrey))
                       }
                   }


                   if (customerField.columnIndex.equals("", true)) {
                       holder.required.setTextColor(context.resources.getColor(R.color.liggray))
                       if (customerField.required.equals("1", true)) {
                           holder.required.text = preferences
                               .getString("RequiredKey", "Required")
                       }else {
                           holder.required.text = preferences
                               .getString("OptionalKey", "Optional")
                       }
                   }else {

                       holder.required.text =
                           columnNames[customerField.columnIndex?.toInt() ?: 0]
                       holder.required.setTextColor(context.resources.getColor(R.color.back))
                   }


                   // The listener is set on all invoice rows, but only position 0 forwards the tap
                   // to onHeaderClick.
                   holder.date.setOnClickListener {
                       when (position) {
                           0 -> {
                               listener.onHeaderClick()
                           }
                       }
                   }
               }
           }
       }else {
           // Layout params and padding are reset on each bind; the text comes from the
           // "ChooseCSVFileKey" preference, with an English default.
           val footerViewHolder = holder as FooterViewHolder
           val params = LinearLayout
               .LayoutParams(
                   LinearLayout.LayoutParams.MATCH_PARENT,
                   LinearLayout.LayoutParams.WRAP_CONTENT
               )
           params.setMargins(0, 0, 0, 0)
           footerViewHolder.footer.setPadding(20, 20, 20, 20)
           footerViewHolder.footer.layoutParams = params
           footerViewHolder.footer.text = preferences.getString("ChooseCSVFileKey", "Here you need to choose CSV file columns respect to DB columns, To change/choose CSV column tap to right side of each cell.")
       }

        // Every row gets a listener, but only field rows report taps, using the position captured
        // at bind time.
        holder.itemView.setOnClickListener {
            if (holder is ComparingViewHolder){
                listener.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType ==  0){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.import_comparing_adapter_layout, parent, false)
            ComparingViewHolder(view)
        }else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.text_view_layout, parent, false)
            FooterViewHolder(view)
        }
    }

    /**
     * Uses the passed list directly, without copying it as the constructor does, and redraws
     * everything; columnNames and importMode stay unchanged.
     */
    fun updateLists(exportLists: java.util.ArrayList<ExportField>) {
        lists = exportLists
        notifyDataSetChanged()
    }
}
