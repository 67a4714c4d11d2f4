/*
 * Shows taxes as a checkable list for choosing which ones apply, with a single setup row when
 * there are none. The constructor sorts the items by name and preselects every default tax, and
 * getView draws each row's label and check state from selectedTaxes. A tap goes to toggleTax,
 * which adds or removes the tax and keeps the summed tax level count at three or less by dropping
 * earlier picks. It then redraws the list and reports the new selection through TaxCallback.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import constants.AppConstants
import app.detail.AppUtils
import app.detail.TaxItem
import com.evdedor.Taxes.NewTaxListActivity
import com.evdedor.timetracker.R

class TaxListAdapter(
    resource: Int,
    private val items: ArrayList<TaxItem>,
    private val activity: Activity,
    private val callBack: TaxCallback
) : ArrayAdapter<Any>(activity, resource, items) {

    private val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    private var decimalPlaces: String = ""
    private var roundingMode: String = ""
    private var roundingType: String = ""

    /**
     * Each selected tax is held as a string map keyed NAME, PK, TOTALTAX and so on. Rows are
     * matched to entries by PK, ignoring case, and this same list object is passed to TaxCallback.
     */
    @JvmField var selectedTaxes: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Running sum of taxLevelCount over the selected taxes; toggleTax trims the selection when an
     * addition pushes it above three.
     */
    private var totalTax: Int = 0

    init {

        // The comma-split fields are kept in order as decimal places, rounding type and rounding
        // mode, and all three are handed to the AppUtils formatters.
        val decimalPlacesRoundId = AppUtils.toDecimalPlacesRoundID().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        decimalPlaces = decimalPlacesRoundId[0]
        roundingMode = decimalPlacesRoundId[2]
        roundingType = decimalPlacesRoundId[1]

        // Sorting runs before buildSelectedList and before any row is drawn, so the positions
        // passed to toggleTax and the callback follow the sorted order.
        items.sortWith(Comparator { o1, o2 ->
            NameComparator.compare(o1, o2)
        })

        buildSelectedList()
    }

    /**
     * Seeds the selection with every item whose defaultFlag is set and adds each one's
     * taxLevelCount to totalTax; this sum is not trimmed here.
     */
    private fun buildSelectedList() {
        val total = items.size

        for (x in 0 until total) {
            if (items[x].defaultFlag) {
                val hashMap = HashMap<String, String>()

                hashMap["NAME"] = items[x].name ?: ""
                hashMap["PK"] = items[x].id ?: ""
                hashMap["PERCENTAGEDEC"] = items[x].percentageDec
                hashMap["PERCENTAGE"] = items[x].percentage
                hashMap["TYPE"] = items[x].type ?: ""
                hashMap["USEDTAXTOTAX"] = items[x].amount ?: ""
                hashMap["ISUSED"] = items[x].enabled.toString()
                hashMap["ENTRYDATE"] = items[x].createdDate?:""
                hashMap["EXTRA2"] = items[x].extra1?:""
                hashMap["EXTRA3"] = items[x].extra3?:""
                hashMap["TOTALTAX"] = items[x].taxLevelCount.toString()


                totalTax += items[x].taxLevelCount
                selectedTaxes.add(hashMap)
            }
        }
    }

    /**
     * onSelectionChanged receives the toggled position and the updated selection list. onEmpty
     * fires when the setup row is tapped, before the tax list screen opens.
     */
    interface TaxCallback {
        fun onSelectionChanged(parentPosition: Int, selectedTaxes: ArrayList<HashMap<String, String>>)
        fun onEmpty()
    }

    private class TaxViewHolder {
        var divider: View? = null
        var nameView: TextView? = null
        var checkBox: CheckBox? = null
        var layout: RelativeLayout? = null
    }

    // Sorts the tax items by name, ignoring case.
    private object NameComparator : Comparator<TaxItem> {
        override fun compare(o1: TaxItem, o2: TaxItem): Int {
            return (o1.name ?: "").compareTo(o2.name ?: "", true)
        }
    }

    override fun getCount(): Int {
        return if (items.size > 0) items.size else 1 // a single setup row when there are no taxes
    }

    /**
     * Returns null for the setup row shown when the list is empty.
     */
    override fun getItem(position: Int): Any? {
        var item: Any? = null
        if (items.size > 0) item = items[position]
        return item
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view: View? = null

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.tax_list_layout, parent, false)

        val holder = TaxViewHolder().apply {
            nameView = view.findViewById(R.id.txtTaxName)
            layout = view.findViewById(R.id.linearTaxList)
            divider = view.findViewById(R.id.taxView)
            checkBox = view.findViewById(R.id.chkTax)
        }

        view.tag = holder

        var taxName: String = ""

        // The blue theme value maps to the blue colour resource. Any other stored value is parsed
        // as a colour string, with "#007aff" used when none is stored.
        if (prefs.getString("themeSelectedColor", "") == AppUtils.themeBlue) {
            holder.checkBox?.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blue))
        } else {
            holder.checkBox?.buttonTintList =  ColorStateList.valueOf(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")))
        }

        // With no taxes this is the single row from getCount, shown as a title with no checkbox or
        // divider, using the stored SetupTaxTitleKey text or "Setup Tax".
        if (items.size == 0) {
            holder.checkBox?.visibility = View.GONE
            holder.divider?.visibility = View.GONE
            holder.nameView?.setPadding(0, 0, 0, 0)
            holder.nameView?.textSize = 16f
            holder.nameView?.text = prefs.getString("SetupTaxTitleKey", "Setup Tax")
        }




        if (items.size > position) {

            val data = items[position]
            val rateType = data.percentage
            val percentage = data.percentageDec.toDouble()

            val formattedPercentage: String = AppUtils.formatPercentage( percentage,decimalPlaces,roundingMode,roundingType)

            // The percentage field picks the label, compared ignoring case. "G" appends
            // AppUtils.formatAmount, "P" appends the value and a percent sign, and anything else
            // puts the currency symbol first, e.g. "VAT 5%" versus "VAT $5".
            if (rateType.equals("G", true)) {
                val amt: String = AppUtils.formatAmount(
                    items,
                    AppConstants.currencySymbol,
                    decimalPlaces,
                    roundingMode,
                    roundingType,
                    data.extra1
                )
                taxName = "${data.name} $amt"
            } else if (rateType.equals("P", true)) {
                taxName = "${data.name} $formattedPercentage%"
            } else {
                taxName = "${data.name} ${AppConstants.currencySymbol}$formattedPercentage"
            }


            holder.nameView?.text = taxName


            // The check state is rebuilt from selectedTaxes on every draw, so it survives
            // notifyDataSetChanged.
            var isChecked = false
            for (x in selectedTaxes.indices) {
                if (selectedTaxes[x]["PK"].equals(data.id, true)) {
                    isChecked = true
                    break
                }
            }

            holder.checkBox?.isChecked = isChecked

            holder.checkBox?.setOnClickListener { toggleTax(position) }


            if (position == items.size - 1) {
                holder.divider?.visibility = View.GONE
            } else {
                holder.divider?.visibility = View.VISIBLE
            }

        }



        // On a tax row the checkbox is flipped by hand before toggleTax, matching a direct
        // checkbox tap; toggleTax then redraws every row from selectedTaxes.
        view.setOnClickListener {
            if (items.size == 0) {
                callBack.onEmpty()
                val handler = Handler()
                // openTaxList is posted 10 milliseconds after onEmpty returns.
                handler.postDelayed({ openTaxList() }, 10)
            } else {
                if (holder.checkBox?.isChecked == true) {
                    holder.checkBox?.isChecked = false
                } else {
                    holder.checkBox?.isChecked = true
                }
                toggleTax(position)
            }
        }

        return view
    }

    /**
     * The screen receives the stored company key, defaulting to "1", and a marker naming
     * InvoiceActivity. Its result reaches the hosting activity's onActivityResult with request
     * code 109.
     */
    private fun openTaxList() {
        val intent = Intent(activity, NewTaxListActivity::class.java)
        intent.putExtra("companyPk", prefs.getString(AppConstants.companyPk, "1"))
        intent.putExtra("comingFrom", "InvoiceActivity")
        activity.startActivityForResult(intent, 109)
    }

    /**
     * A selected tax is removed and its count subtracted. A new tax joins after trimming. With
     * nothing selected, the total resets to that tax's count. Each case redraws and calls
     * onSelectionChanged.
     */
    private fun toggleTax(position: Int) {

        val data = items[position]

        if (selectedTaxes.size > 0) {

            val index = selectedTaxes.indexOfFirst { it["PK"].equals(data.id, true) }

            if (index != -1) {
                totalTax -= selectedTaxes[index]["TOTALTAX"]!!.toInt()
                selectedTaxes.removeAt(index)
            } else {
                totalTax += data.taxLevelCount

                // Above three tax levels, earlier selections are dropped until the total fits again.
                if (totalTax > 3) {

                    val removedTaxes = ArrayList<HashMap<String, String>>()

                    // Drops selections from the front until the total is three or less. Example:
                    // A(2) and B(1) give a total of 3, and adding C(2) makes 5. A is dropped to
                    // reach 3, B stays, and C is then added.
                    for (x in selectedTaxes.indices) {
                        if (totalTax > 3) {
                            totalTax -= selectedTaxes[x]["TOTALTAX"]!!.toInt()
                            removedTaxes.add(selectedTaxes[x])
                        }
                    }

                    // Removal waits until after the loop so that the indices walked above stay
                    // valid.
                    for (i in 0 until removedTaxes.size) {
                        selectedTaxes.remove(removedTaxes[i])
                    }
                }

                val hashMap = HashMap<String, String>()


                hashMap["NAME"] = data.name ?: ""
                hashMap["PK"] = data.id ?: ""
                hashMap["PERCENTAGEDEC"] = data.percentageDec
                hashMap["PERCENTAGE"] = data.percentage
                hashMap["TYPE"] = data.type ?: ""
                hashMap["USEDTAXTOTAX"] = data.amount ?: ""
                hashMap["ISUSED"] = data.enabled.toString();
                hashMap["ENTRYDATE"] = data.createdDate ?:""
                hashMap["EXTRA2"] = data.extra1 ?:""
                hashMap["EXTRA3"] = data.extra3 ?:""
                hashMap["TOTALTAX"] = data.taxLevelCount.toString();

                selectedTaxes.add(hashMap)

            }
        } else {

            totalTax = data.taxLevelCount



            val hashMap = HashMap<String, String>()

            hashMap["NAME"] = data.name ?: ""
            hashMap["PK"] = data.id ?: ""
            hashMap["PERCENTAGEDEC"] = data.percentageDec
            hashMap["PERCENTAGE"] = data.percentage
            hashMap["TYPE"] = data.type ?: ""
            hashMap["USEDTAXTOTAX"] = data.amount ?: ""
            hashMap["ISUSED"] = data.enabled.toString();
            hashMap["ENTRYDATE"] = data.createdDate?:""
            hashMap["EXTRA2"] = data.extra1?:""
            hashMap["EXTRA3"] = data.extra3?:""
            hashMap["TOTALTAX"] = data.taxLevelCount.toString();

            selectedTaxes.add(hashMap)
        }

        // Makes every visible row reread selectedTaxes, so checks cleared by trimming also
        // disappear from the screen.
        notifyDataSetChanged()

        callBack.onSelectionChanged(position, selectedTaxes)

    }


}
