/*
 * Backs a dropdown of countries. Each row shows a flag loaded by Glide from imagePath, the phone
 * code, and the country name in parentheses. The two find methods map a stored name or code back
 * to a list position so it can be selected.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.evdedor.Models.CountryListAll
import com.evdedor.timetracker.R
import com.bumptech.glide.Glide

class CountryCodeAdapter (private val context : Context, private val countryList : List<CountryListAll>) : BaseAdapter() {

    /**
     * Returns the first exact, case-sensitive match. An unknown name returns 0, which cannot be
     * told apart from a match on the first country.
     */
    fun findPositionByCountryName(item: String): Int {
        for (i in countryList.indices) {
            if (countryList[i].countryName == item) {
                return i
            }
        }
        return 0
    }

    fun findPositionByPhoneCode(item: String): Int {
        for (i in countryList.indices) {
            if (countryList[i].phoneCode == item) {
                return i
            }
        }
        return 0
    }

    override fun getCount(): Int = countryList.size

    override fun getItem(position: Int): Any = countryList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflates a new row on every call.
        val view = LayoutInflater.from(context).inflate(R.layout.country_code_dropdown_item, null)
        val countryFlag = view.findViewById<ImageView>(R.id.imgFlag)
        val countryCode = view.findViewById<TextView>(R.id.tvCode)
        val countryName = view.findViewById<TextView>(R.id.tvCountryName)

        Glide.with(context).load(countryList[position].imagePath).into(countryFlag)
        countryCode.text = countryList[position].phoneCode
        // Example: a country named "India" is shown as "(India)".
        countryName.text = "(" + countryList[position].countryName + ")"

        return view

    }
}
