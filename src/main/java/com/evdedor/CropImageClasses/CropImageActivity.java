/*
 * Builds the crop screen in code: a CropImageView takes all free height, and a row of three equal
 * buttons sits below it. Cancel finishes with no result. The shape button toggles the view's oval
 * outline and the shape string. Done asks the view for the cropped bitmap, writes it to the cache,
 * and returns its file Uri together with the current shape. The bitmap is read from
 * AppConstants.cropBitmap, so the caller must set it before starting this activity.
 */
package com.evdedor.CropImageClasses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedor.timetracker.R;

import java.io.File;
import java.io.FileOutputStream;

import constants.AppConstants;

/**
 * Crops AppConstants.cropBitmap. The "Shape" extra (Rectangle or oval) can be switched here and is
 * returned with the result; the cropped image is saved as a PNG whose Uri CropImageUtils reads.
 */
public class CropImageActivity extends AppCompatActivity {
    private CropImageView cropView;
    private String shape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        String oval = getString(R.string.oval);
        // A missing extra means "Rectangle". Any value that does not equal the localized oval
        // string, ignoring case, is also drawn as a rectangle.
        shape = getIntent().getStringExtra("Shape") == null ? "Rectangle" : getIntent().getStringExtra("Shape");
        cropView = new CropImageView(this);
        cropView.setImageBitmap(AppConstants.cropBitmap);
        cropView.setOval(shape.equalsIgnoreCase(oval));
        Button cancel = new Button(this), shapeButton = new Button(this), done = new Button(this);
        cancel.setText(prefs.getString("CancelKey", "Cancel"));
        // The button names the shape a tap would switch to, not the current one.
        shapeButton.setText(shape.equalsIgnoreCase(oval) ? "Rectangle" : oval);
        done.setText(prefs.getString("DoneKey", "Done"));
        cancel.setOnClickListener(v -> finish());
        shapeButton.setOnClickListener(v -> {
            // The label is set to the old shape before the toggle. Starting from "Rectangle", the
            // button first shows the oval name; after the tap it shows "Rectangle" and shape holds
            // the oval name.
            shapeButton.setText(shape);
            shape = shape.equalsIgnoreCase(oval) ? "Rectangle" : oval;
            cropView.setOval(shape.equalsIgnoreCase(oval));
        });
        done.setOnClickListener(v -> saveAndFinish());
        LinearLayout buttons = new LinearLayout(this);
        // Width 0 with weight 1 splits the row into three equal parts. The same params object
        // serves all three buttons.
        LinearLayout.LayoutParams third = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancel, third);
        buttons.addView(shapeButton, third);
        buttons.addView(done, third);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the crop view all the height that the button row leaves.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private void saveAndFinish() {
        Bitmap cropped = cropView.getCroppedImage();
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        if (cropped == null) { finish(); return; }
        // The millisecond timestamp gives each save its own file in the cache directory.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write also finishes without a result, so the caller sees a cancel, not a
            // broken Uri.
            e.printStackTrace();
            finish();
            return;
        }
        // The Uri goes under EXTRA_RESULT for getActivityResult. Shape is returned as either
        // "Rectangle" or the localized oval string.
        setResult(RESULT_OK, new Intent().putExtra(CropImageUtils.EXTRA_RESULT, Uri.fromFile(file)).putExtra("Shape", shape));
        finish();
    }
}
