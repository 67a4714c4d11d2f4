/*
 * Seeds the picker from the saved last_selected_color preference, if there is one, and waits for a
 * final selection. Only a selection reported with done true builds the result and finishes the
 * screen; intermediate colour changes are ignored. The result holds red, green and blue only, so
 * any alpha in the picked colour is dropped.
 */
package com.evdedor.Activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import app.databinding.ActivityColorPickerBinding
import app.detail.AppUtils
import com.evdedor.Signature.ColorPickerView11
import com.evdedor.StatusBarActivity

/**
 * Picks a colour. The start colour is the "r,g,b" string callers save under last_selected_color;
 * the result carries "color" as "r,g,b" and echoes the "actionBar" title the caller matches on.
 */
class ColorPicker : StatusBarActivity() {

    private lateinit var binding: ActivityColorPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate so that the views are inflated with
        // it.
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivityColorPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("actionBar") ?: ""

        val last = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString("last_selected_color", "") ?: ""
        // The saved string is parsed with "," as the separator; an empty preference leaves the
        // picker at its own starting colour.
        if (last.isNotEmpty()) binding.colorPicker.selectedColor = AppUtils.parseColor(last, ",")
        binding.colorPicker.listener = object : ColorPickerView11.OnColorSelectedListener {
            override fun onColorSelected(color: Int, done: Boolean) {
                if (!done) return
                val data = Intent()
                // For example, opaque red gives "255,0,0".
                data.putExtra("color", "${Color.red(color)},${Color.green(color)},${Color.blue(color)}")
                data.putExtra("actionBar", intent.getStringExtra("actionBar"))
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes without setting a result, so the caller receives a cancel.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
