/*
 * Bottom sheet dialog whose window width is a fraction of the screen width, applied in onCreate
 * only when the hosting activity passes the app's validity check.
 */
package app.document

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import app.detail.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

class WidthBottomSheetDialog(
        context: FragmentActivity, theme: Int, private val widthRatio: Float = 2.0f
) : BottomSheetDialog(context, theme) {
    private lateinit var mContext: FragmentActivity

    init {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppUtils.isActivityValid(mContext)) {
            val container = RelativeLayout(mContext)
            container.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )

            val displayMetrics = DisplayMetrics()
            // Reads the display's pixel width through the activity's window manager.
            mContext.windowManager.defaultDisplay.getMetrics(displayMetrics)

            val screenWidth = displayMetrics.widthPixels
            val layoutParams = container.layoutParams

            // The width is the screen width minus the screen width divided by widthRatio,
            // truncated to whole pixels: the default 2.0 gives half the screen, and a 1080-pixel
            // screen with ratio 3 gives 1080 - 360 = 720.
            layoutParams.width = (screenWidth - screenWidth / widthRatio).toInt()

            container.apply {
                this.layoutParams = ViewGroup.LayoutParams(
                    layoutParams.width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // The computed width is applied to the dialog's window, with the height wrapping its
            // content.
            window!!.setLayout(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
