/*
 * Renders a list of contact type strings as rows in which one fixed position is drawn as selected.
 * getView reuses recycled rows through a holder kept in each view's tag. It then picks text and
 * background colours from dark mode, the stored theme colour and whether the row is the selected
 * one. setItemWidth stores a width and redraws the list so every row gets that width; zero leaves
 * the inflated width alone.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evdedor.timetracker.R

import app.detail.AppUtils

import java.util.ArrayList

class ContactTypeAdapter(private val activity: Activity, private val contactTypes: ArrayList<String>, private var selectedPosition:Int): BaseAdapter() {

    /**
     * Holds the "themeSelectedColor" value that decides the selected row's colours in light mode.
     */
    private val preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * Zero means no width override; the check near the end of getView skips the layout change
     * then.
     */
    private var itemWidth:Int = 0

    fun setItemWidth(width: Int) {
        itemWidth = width
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return contactTypes.size
    }

    override fun getItem(position: Int): Any {
        return contactTypes[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Both the selected and unselected branches set text and background colours on every call, so
     * a recycled row never keeps the colours of the item it showed before.
     */
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {
        var view = view
        val viewHolder :ContactTypeViewHolder
        if (view == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.list_contact_type, null)
            viewHolder = ContactTypeViewHolder(view)
            // Storing the holder in the tag lets later calls for a recycled view skip the
            // findViewById lookups.
            view!!.tag = viewHolder
        }else {
            viewHolder = view.tag as ContactTypeViewHolder
        }
        val text : TextView = viewHolder.getNameView()!!
        text.text = this.contactTypes[position]
        val linearLayout: LinearLayout = viewHolder.getContainer()!!
        if (position == selectedPosition) {
            if (AppUtils.isDarkMode(activity)) {
                text.setTextColor(ContextCompat.getColor(activity, R.color.white))
                linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.blackBackground))
            }else {
                // When the stored theme equals AppUtils.plainThemeColor, the selected row gets
                // black text on a gray background instead of the theme colour.
                if (preferences.getString("themeSelectedColor", "") == AppUtils.plainThemeColor) {
                    text.setTextColor(ContextCompat.getColor(activity, R.color.black))
                    linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_back_order))
                }else {
                    // The stored string must be one Color.parseColor accepts, such as the default
                    // "#007aff", or parsing throws IllegalArgumentException.
                    text.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                    linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                }
            }
        }else {
            if (AppUtils.isDarkMode(activity)) {
                text.setTextColor(ContextCompat.getColor(activity, R.color.white))
                // Unselected rows in dark mode use the white_sent colour passed through
                // AppUtils.colorWithAlpha with 30.
                linearLayout.setBackgroundColor(AppUtils.colorWithAlpha(30, ContextCompat.getColor(activity, R.color.white_sent)))
            }else {
                text.setTextColor(ContextCompat.getColor(activity, R.color.black))
                linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            }
        }

        if (itemWidth != 0) {
            // For example, setItemWidth(200) gives every container a width of 200 px and a
            // wrap-content height.
            val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            linearLayout.layoutParams = params
        }

        return view
    }

    /**
     * The lookups run once per inflated view; if the view were null both fields would stay null
     * and the !! calls in getView would throw.
     */
    private inner class ContactTypeViewHolder(view: View?) {
        private val nameView: TextView? = view?.findViewById(R.id.tv)
        private val container: LinearLayout? = view?.findViewById(R.id.mainLinear)

        fun getNameView() :TextView? {
            return nameView
        }

        fun getContainer() :LinearLayout? {
            return container
        }
    }
}
