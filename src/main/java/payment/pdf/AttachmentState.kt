package payment.pdf

import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/** What AttachmentFragment publishes: the picked file, its uri or bitmap, or a remove request. */
data class AttachmentState(val file: File? = null, val uri: Uri? = null, val bitmap: Bitmap? = null, val isDeleteClicked: Boolean = false)
