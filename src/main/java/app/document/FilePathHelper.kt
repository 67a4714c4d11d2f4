package app.document

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Image files picked or cropped by the user. */
object FilePathHelper {
    /** Absolute path of a file path that may carry a "file://" prefix; a relative name is taken under the app's files dir. */
    @JvmStatic
    fun resolveFilePath(context: Context, path: String?): String {
        val filePath = (path ?: "").removePrefix("file://")
        return (if (File(filePath).isAbsolute) File(filePath) else File(context.filesDir, filePath)).absolutePath
    }

    /** Writes a JPEG copy of the image at path, scaled to at most 1280 px a side at quality 80, and returns its path. */
    @JvmStatic
    fun compressImage(context: Context, path: String?): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
        val src = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return path ?: ""
        val scale = minOf(1f, 1280f / maxOf(src.width, src.height))
        val bmp = if (scale < 1f) Bitmap.createScaledBitmap(src, (src.width * scale).toInt(), (src.height * scale).toInt(), true) else src
        val out = File(context.getExternalFilesDir(null) ?: context.filesDir, "IMG_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out.absolutePath
    }
}
