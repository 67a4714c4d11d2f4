package app.document;

/** Receives scanned codes; ScannerFragment calls onBarcodeScanned, which reaches the name a screen overrides. */
public interface BarcodeListener {
    default void onBarcodeScanned(String code) { onCodeScanned(code); }

    default void onCodeScanned(String code) { onItemCodeScanned(code); }

    default void onItemCodeScanned(String code) { }
}
