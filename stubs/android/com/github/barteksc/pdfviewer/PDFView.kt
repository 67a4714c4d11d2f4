// Stand-in for com.github.barteksc:android-pdf-viewer: not served. Only the view the layout names; the app calls nothing on it.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
