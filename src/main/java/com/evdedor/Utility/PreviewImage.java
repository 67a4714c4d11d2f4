/*
 * Picks a file and a bitmap from the static hand-over fields and clears every one of those fields.
 * It then shows the chosen image: an existing file is decoded, or for a PDF its first page is
 * rendered, replacing the bitmap. Otherwise the bitmap is shown as it is.
 */
package com.evdedor.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

import app.common.GlobalData;
import app.databinding.PreviewImageBinding;
import constants.AppConstants;

/**
 * Shows the image, or the first page of the PDF, that the calling screen left in the AppConstants
 * or GlobalData hand-over fields; they are cleared once read. The "title" extra is the screen title.
 */
public class PreviewImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewImageBinding binding = PreviewImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(getIntent().getStringExtra("title"));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Precedence: previewSource when it is a File, then sharedFile, selectedFile and
        // previewFile. The bitmap follows the same order and ends with GlobalData.sharedBitmap.
        Object source = AppConstants.previewSource;
        File file = source instanceof File ? (File) source : AppConstants.sharedFile != null ? AppConstants.sharedFile
                : AppConstants.selectedFile != null ? AppConstants.selectedFile : AppConstants.previewFile;
        Bitmap bitmap = source instanceof Bitmap ? (Bitmap) source : AppConstants.sharedBitmap != null ? AppConstants.sharedBitmap
                : AppConstants.selectedBitmap != null ? AppConstants.selectedBitmap
                : AppConstants.previewBitmap != null ? AppConstants.previewBitmap : GlobalData.sharedBitmap;
        // Clearing before the image is shown means the next opening sees only what its own caller
        // sets, so each start needs fresh values.
        AppConstants.previewSource = null;
        AppConstants.sharedFile = AppConstants.selectedFile = AppConstants.previewFile = null;
        AppConstants.sharedBitmap = AppConstants.selectedBitmap = AppConstants.previewBitmap = GlobalData.sharedBitmap = null;
        if (file != null && file.exists()) {
            // The extension test ignores case, so "A.PDF" renders as a PDF. A file that cannot be
            // decoded leaves a blank view.
            bitmap = file.getName().toLowerCase(Locale.ROOT).endsWith(".pdf") ? renderFirstPage(file) : BitmapFactory.decodeFile(file.getPath());
        }
        binding.pdfView.setVisibility(View.GONE);
        binding.imgPreview.setImageBitmap(bitmap);
    }

    private Bitmap renderFirstPage(File file) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page page = renderer.openPage(0)) {
            // The bitmap is twice the page size in points, so a 612 x 792 page becomes 1224 x 1584
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // A white fill comes first so pages that paint no background do not show as
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }
}
