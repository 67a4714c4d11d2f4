/*
 * Prints an existing PDF through Android's PrintManager, using a PrintDocumentAdapter that copies
 * the file's bytes unchanged into the destination the print framework supplies. onLayout reports
 * one document without a page count, and onWrite streams the file in 8 KB chunks, then reports all
 * pages, cancellation or failure.
 */
package app.print;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Hands a PDF file to the system print service. */
public class FilePrinter {
    private final Activity activity;

    public FilePrinter(Activity activity) {
        this.activity = activity;
    }

    /** Prints the file under jobName, or under the file's name when jobName is empty. */
    public void printFile(final File file, String jobName) {
        // A null or empty job name falls back to the file's name.
        final String name = jobName == null || jobName.isEmpty() ? file.getName() : jobName;
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(name, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // true marks the layout as changed, so the framework goes on to call onWrite.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0 && !cancellationSignal.isCanceled()) out.write(buffer, 0, read);
                    if (cancellationSignal.isCanceled()) callback.onWriteCancelled();
                    else callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any error, including a missing file, fails the job; try-with-resources has
                    // already closed both streams.
                    callback.onWriteFailed(e.toString());
                }
            }
        }, null);
    }
}
