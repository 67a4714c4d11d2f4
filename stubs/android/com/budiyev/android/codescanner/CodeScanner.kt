// Stand-in for com.budiyev.android:code-scanner: not served. It runs the back camera's preview and decodes its frames with ZXing.
package com.budiyev.android.codescanner

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

@Suppress("DEPRECATION")
class CodeScanner(private val context: Context, private val view: CodeScannerView) {
    private val reader = MultiFormatReader()
    private val main = Handler(Looper.getMainLooper())
    private var camera: Camera? = null
    private var decodeCallback: DecodeCallback? = null

    fun setDecodeCallback(callback: DecodeCallback?) {
        decodeCallback = callback
    }

    fun startPreview() {
        val cam = camera ?: (try { Camera.open() } catch (e: RuntimeException) { null } ?: return).also {
            // The preview goes to an offscreen texture, so the CodeScannerView shows no picture
            // here, unlike the library, whose view shows the camera preview.
            it.setPreviewTexture(SurfaceTexture(0))
            camera = it
        }
        cam.setOneShotPreviewCallback { data, c -> decode(data, c) }
        cam.startPreview()
    }

    private fun decode(data: ByteArray?, cam: Camera) {
        val size = cam.parameters.previewSize
        val result = try {
            data?.let { reader.decodeWithState(BinaryBitmap(HybridBinarizer(
                PlanarYUVLuminanceSource(it, size.width, size.height, 0, 0, size.width, size.height, false)))) }
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
        if (result != null) main.post { decodeCallback?.onDecoded(result) }
        else if (camera === cam) cam.setOneShotPreviewCallback { d, c -> decode(d, c) }
    }

    fun stopPreview() {
        camera?.stopPreview()
    }

    fun releaseResources() {
        camera?.release()
        camera = null
    }
}
