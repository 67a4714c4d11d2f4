/*
 * Renders every page of a PDF into bitmaps and stacks them in a vertical list inside a scroll
 * view. It then offers an options menu for printing, sharing and, optionally, e-mailing the
 * document. onCreate resolves the source once: from a file path when the "path" extra is present,
 * and from the uri otherwise. The menu handlers reuse the stored file and uri. Menu labels come
 * from the MI_Pref preferences, with English text as the fallback.
 */
package com.evdedor.PDFActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.print.FilePrinter;

/**
 * Shows a rendered PDF (extras "path", "pathUri", title "text") page by page and offers print,
 * share and, when "showEmail" is set, e-mail. Finishing after a share or e-mail returns RESULT_OK.
 */
public class PDFViewer extends AppCompatActivity {
    private File file;
    private Uri pathUri;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        file = new File(String.valueOf(getIntent().getStringExtra("path")));
        pathUri = getIntent().getParcelableExtra("pathUri");
        // The uri used for sharing, and for reading when no path is given, is the pathUri extra
        // first and the intent's data otherwise.
        if (pathUri == null) pathUri = getIntent().getData();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ScrollView scrollView = new ScrollView(this);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        scrollView.addView(pages);
        setContentView(scrollView);
        // Each page becomes a bitmap as wide as the screen in pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Callers that pass no "path" (statements, payment receipts) are read through their uri.
        try (ParcelFileDescriptor descriptor = getIntent().getStringExtra("path") != null ? ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY) : getContentResolver().openFileDescriptor(pathUri, "r");
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // The try-with-resources closes the renderer and then the descriptor, either after the
            // loop or on failure. Each bitmap has already been drawn by then, so it stays usable.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio using integer math. For example, a 612
                // by 792 page on a 1080-pixel screen gives 1080*792/612 = 1397 rows. max(1, …)
                // stops a very wide page from producing a zero height, which createBitmap would
                // reject.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                // The bitmap is filled white first, so unpainted areas of the page show white
                // rather than the light grey container behind it.
                bitmap.eraseColor(Color.WHITE);
                // With a null clip and a null transform, the renderer scales the whole page to
                // fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each page fills the width and
                // takes its height from the bitmap. The 8-pixel bottom margin lets the grey
                // background show between pages.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.setMargins(0, 0, 0, 8);
                pages.addView(imageView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to open the PDF file", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches on ids 1, 2 and 3. Any id other than home and 1 is handled
        // as a share.
        menu.add(0, 1, 0, preferences.getString("PrintKey", "Print"));
        menu.add(0, 2, 0, preferences.getString("ShareKey", "Share"));
        // The e-mail item is added only when the caller sets showEmail.
        if (getIntent().getBooleanExtra("showEmail", false)) menu.add(0, 3, 0, preferences.getString("EmailKey", "Email"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the viewer
        // without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 1) {
            // Printing uses the file from the path extra, not the uri.
            new FilePrinter(this).printFile(file, getIntent().getStringExtra("text"));
        } else {
            // Share and e-mail both send the same ACTION_SEND with the uri as the stream. The
            // read-permission flag lets the receiving app open a content uri.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/pdf");
            send.putExtra(Intent.EXTRA_STREAM, pathUri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // E-mail adds the recipient when one is given, and uses the title as the subject.
            if (item.getItemId() == 3) {
                String email = getIntent().getStringExtra("email");
                if (email != null) send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                send.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("text"));
            }
            startActivity(Intent.createChooser(send, preferences.getString("ChooseKey", "Choose")));
            // RESULT_OK is set as soon as the chooser is launched, whether or not the user
            // completes the send.
            setResult(RESULT_OK);
        }
        return true;
    }
}
