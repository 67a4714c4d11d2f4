package app.document

/** Told when the screen hosting a ScannerFragment changes orientation. */
interface AttachmentListener {
    fun onOrientationChanged()
}
