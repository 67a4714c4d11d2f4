/*
 * Binds and animates the header row of an expandable list. bindHeader fills the title from shared
 * preferences. The base holder's onExpanded and onCollapsed callbacks turn the arrow and show or
 * hide the bottom view, so the row's look follows the group's state.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import app.detail.AppUtils
import app.expandable.BaseExpandableHolder
import com.evdedor.Models.AppSettingHeader
import com.evdedor.timetracker.R

class HeaderViewHolder (private val activity : Activity, view: View) : BaseExpandableHolder(view){

    private val headerText : TextView = view.findViewById(R.id.tvHeader)
    private val headerArrow : ImageView = view.findViewById(R.id.imgArrow)
    /**
     * Opened once per holder. bindHeader reads the title text from it, using the header's title as
     * the key.
     */
    private val prefs : SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    private val viewBottom : View = view.findViewById(R.id.viewBottom)
    private fun expand() {
        // Turns the arrow from 180 to 360 degrees about its centre over 250 ms; fillAfter keeps it
        // at the end angle instead of letting it snap back.
        val rotate = RotateAnimation(
            180f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 250
        rotate.fillAfter = true
        headerArrow.animation = rotate
        viewBottom.visibility = View.VISIBLE
    }

    private fun collapse() {
        // Mirror of expand, turning 360 back to 180 degrees, and the bottom view is removed from
        // layout with GONE rather than only hidden.
        val rotate = RotateAnimation(
            360f,
            180f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = 250
        rotate.fillAfter = true
        headerArrow.animation = rotate
        viewBottom.visibility = View.GONE
    }

    override fun onExpanded() {
        expand()
    }

    override fun onCollapsed() {
        collapse()
    }

    fun bindHeader(header : AppSettingHeader) {
        // Force dark exists only from Android Q, so below it the text colour is left as the layout
        // sets it; in dark mode the colour is fixed to white instead of being left to the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            headerText.setForceDarkAllowed(false)
            if (AppUtils.isDarkMode(activity))
                headerText.setTextColor(Color.WHITE)
        }
        // The header title is a preference key; its stored text is shown, falling back to the default
        headerText.text = prefs.getString(header.title,header.text)
    }
}
