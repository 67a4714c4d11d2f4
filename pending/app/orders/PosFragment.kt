package app.orders

import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConstants
import app.template.settings.ScannerFragment

class PosFragment : ScannerFragment() {

	class StartActivityRunnable(
		private val fragment: PosFragment,
		private val intent: Intent
	) : Runnable {
		override fun run() {
			fragment.startActivity(intent)
		}
	}
	class ResultRunnable : Runnable {
		override fun run() {
			if (productsListener != null) {
				productsListener!!.onProductsChanged(AppConstants.productsChanged)
			}
		}
	}

	class EmptyItemDecoration :
		RecyclerView.ItemDecoration() {
		/**
		 * Leaves outRect unchanged, so items get no extra offsets.
		 */
		override fun getItemOffsets(
			outRect: Rect, view: View, parent: RecyclerView,
			state: RecyclerView.State
		) {
		}
	}

	class ScrollInterceptTouchListener(
		private val editText: AppCompatEditText
	) : View.OnTouchListener {
		/**
		 * While the edit text has focus, the parent is asked not to intercept touches so the field
		 * can scroll itself. A scroll action hands interception back and is consumed here.
		 */
		override fun onTouch(v: View, event: MotionEvent): Boolean {
			if (editText.hasFocus()) {
				v.parent.requestDisallowInterceptTouchEvent(true)
				if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
					v.parent.requestDisallowInterceptTouchEvent(false)
					return true
				}
			}
			return false
		}
	}
}
