/*
 * Lets the notes field keep a scroll gesture: for edtNotes it stops the parent intercepting
 * touches and allows it again on ACTION_UP; returning false leaves normal handling to the view.
 */
package app.adapter

import android.view.MotionEvent
import android.view.View

import com.evdedor.timetracker.R

class NotesTouchListener: View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v!!.id) {
            R.id.edtNotes -> {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event!!.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return false
    }
}
